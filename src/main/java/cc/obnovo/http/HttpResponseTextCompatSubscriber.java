/*
 * Adapts an Rx stream of Gson JsonElement to callbacks that take plain strings. A response is
 * passed on as the element's JSON text, or as "" for null or JsonNull. On an HttpException the raw
 * error body text is passed with the HTTP code. On an ApiException its code is passed with the
 * text of its error element, or "" when that is null. Other errors pass 0 and the exception
 * message, which may be null.
 */
package cc.obnovo.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

import timber.log.Timber;

@Deprecated
public abstract class HttpResponseTextCompatSubscriber<T extends JsonElement> extends Subscriber<JsonElement> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            try {
                // If reading the error body throws, the HTTP code is dropped and status 0 is
                // reported with the exception message.
                onFailure(((HttpException) e).code(), ((HttpException) e).response().errorBody().string());
            } catch (IOException e1) {
                e1.printStackTrace();
                onFailure(0, e.getMessage());
                Timber.e(e, "HttpException errorBody IOException");
            }
        } else if (e instanceof ApiException) {
            onFailure(((ApiException) e).getCode(), ((ApiException) e).getError() == null ? "" : ((ApiException) e).getError().toString());
        } else if (e instanceof IOException) {
            onFailure(0, e.getMessage());
        } else {
            onFailure(0, e.getMessage());
        }
    }

    @Override
    public void onNext(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement instanceof JsonNull) {
            onSuccess("");
        } else {
            onSuccess(jsonElement.toString());
        }
    }

    public abstract void onSuccess(String string);

    public abstract void onFailure(int statusCode, String error);
}
