/*
 * Adapts an Rx stream of Gson JsonElement to callbacks that take org.json JSONObjects. onNext
 * parses the element's text into a JSONObject, and JsonNull becomes an empty object. An element
 * that is not an object, such as an array, fails to parse and is reported through onFailure with
 * status 0. onError builds an errorResponse object describing the failure.
 */
package cc.obnovo.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

import timber.log.Timber;

@Deprecated
public abstract class HttpResponseJSONObjectCompatSubscriber<T extends JsonElement> extends Subscriber<JsonElement> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        JSONObject errorResponse = new JSONObject();
        try {
            // For an HttpException the HTTP code is used as status, as code and as the statusCode
            // argument, together with the HTTP message.
            if (e instanceof HttpException) {
                errorResponse.put("status", ((HttpException) e).code());
                errorResponse.put("code", ((HttpException) e).code());
                errorResponse.put("message", ((HttpException) e).message());
                onFailure(((HttpException) e).code(), e, errorResponse);
            } else if (e instanceof ApiException) {
                // For an ApiException all five of its fields are copied into errorResponse, but
                // the statusCode argument is 0.
                errorResponse.put("status", ((ApiException) e).getStatus());
                errorResponse.put("code", ((ApiException) e).getCode());
                errorResponse.put("message", ((ApiException) e).getMessage());
                errorResponse.put("file", ((ApiException) e).getFile());
                errorResponse.put("error", ((ApiException) e).getError());
                onFailure(0, e, errorResponse);
            } else if (e instanceof IOException) {
                // I/O and other errors pass a null errorResponse.
                onFailure(0, e, null);
            } else {
                onFailure(0, e, null);
            }
        } catch (JSONException e1) {
            // If errorResponse cannot be built, the original error is still reported, with no
            // errorResponse.
            e1.printStackTrace();
            onFailure(0, e, null);
        }
    }

    @Override
    public void onNext(JsonElement jsonElement) {
        try {
            if (jsonElement instanceof JsonNull) {
                onSuccess(0, new JSONObject());
            } else {
                onSuccess(0, new JSONObject(jsonElement.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(0, e, null);
            Timber.e(e, "HttpResponseJSONObjectCompatSubscriber onNext exception");
        }
    }

    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onFailure(int statusCode, Throwable error, JSONObject errorResponse);
}
