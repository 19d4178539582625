/*
 * Base subscriber for Retrofit/Rx calls. Subclasses implement onSuccess and may override onFailure
 * and isShowToast. onError turns every error into an ApiException before calling onFailure, and
 * shows a network-failure toast when no usable server error is found. An exception thrown by
 * onSuccess is logged and swallowed in onNext, so it never reaches onError.
 */
package cc.obnovo.http;

import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

import timber.log.Timber;

public abstract class HttpResponseSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(T data);

    public void onFailure(ApiException e) {

    }

    /**
     * Subclasses return false to suppress the network-failure toast.
     */
    protected boolean isShowToast() {
        return true;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (e instanceof HttpException) {
                e.printStackTrace();
                Timber.e(e, "Http Response error");
                ResponseBody responseBody = ((HttpException) e).response().errorBody();
                try {
                    // Gson maps the error body's fields onto ApiException by name. For example, a
                    // body with code 1001 and a message gives getCode() 1001. An empty body makes
                    // fromJson return null, which is turned into an exception so the fallback
                    // below runs.
                    ApiException apiException = new Gson().fromJson(responseBody.string(), ApiException.class);
                    if (apiException == null)
                        throw new IllegalStateException("Empty error body");
                    onFailure(apiException);
                } catch (Exception ee) {

                    ee.printStackTrace();
                    Timber.e(ee, "HttpResponseSubscriber onError HttpException");
                    // If the body is unreadable or unparsable, the HttpException itself is
                    // wrapped, giving status 0 and OTHER_EXCEPTION_CODE.
                    onFailure(new ApiException(e));
                    if (isShowToast())
                        Toast.makeText(LangLandApp.instance, LangLandApp.instance.getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (e instanceof ApiException) {
                onFailure((ApiException) e);
            } else {
                onFailure(new ApiException(e));
                if (isShowToast())
                    Toast.makeText(LangLandApp.instance, LangLandApp.instance.getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            onFailure(new ApiException(e));
            Timber.e(ee, "HttpResponseSubscriber onError Exception");
        }
    }

    @Override
    public void onNext(T data) {
        try {
            onSuccess(data);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, "HttpResponseSubscriber onNext Exception");
        }
    }
}
