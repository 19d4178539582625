/*
 * Adapts an Rx stream of ListResultCompat to an older callback style that uses org.json types.
 * onNext copies the Gson resp_data array into a JSONArray and passes it with next_page. A missing
 * result or missing array produces an empty JSONArray.
 */
package cc.obnovo.http;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

import timber.log.Timber;

@Deprecated
public abstract class HttpResponseJSONArrayCompatSubscriber<T extends ListResultCompat> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // An HttpException reports its HTTP code, for example 404, and an ApiException reports its
        // app code. Every other error reports 0, and errorResponse is always null.
        if (e instanceof HttpException) {
            onFailure(((HttpException) e).code(), e, null);
        } else if (e instanceof ApiException) {
            onFailure(((ApiException) e).getCode(), e, null);
        } else if (e instanceof IOException) {
            onFailure(0, e, null);
        } else {
            onFailure(0, e, null);
        }
    }

    @Override
    public void onNext(ListResultCompat listResult) {
        JSONArray respData = null;
        try {
            if (listResult != null && listResult.getResp_data() != null) {
                // The array is converted by printing it to text and parsing that text. A parse
                // failure goes to onFailure with status 0.
                respData = new JSONArray(listResult.getResp_data().toString());
                onSuccess(0, listResult.getNext_page(), respData);
            } else {
                // The success statusCode is always 0, and next_page is null when there is no
                // result object.
                onSuccess(0, listResult == null ? null : listResult.getNext_page(), new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(0, e, null);
            Timber.e(e, "Json decode error");
        }
    }

    public abstract void onSuccess(int statusCode, String next_page, JSONArray response);

    public abstract void onFailure(int statusCode, Throwable error, JSONObject errorResponse);
}
