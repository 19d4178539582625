/*
 * Drives the wallet flows for PaymentActivity. fetchBalance reads the balance and frozen cash. The
 * Alipay and WeChat requests post a recharge order, and the returned link and order number go to
 * startPayment, which opens the link with an ACTION_VIEW intent. After that, the activity is
 * either told of success at once (finishOnSuccess) or queryPayResult polls the order. order_sn and
 * pollCount are shared state across startPayment, queryPayResult and retryOrFail.
 */
package cc.obnovo.presenter;

import android.content.Intent;
import android.net.Uri;

import cc.obnovo.R;
import cc.obnovo.activity.PaymentActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.ApiServicesFactory;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseFunc;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.http.apiservices.PaymentService;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Wallet balance and top-up through Alipay or WeChat: asks the server for a recharge order, hands
 * its link to the payment app, then polls the order until it is paid.
 */
public class PaymentPresenter {

    // Payment type codes, as PaymentActivity sends them
    public static final int PAY_TYPE_ALIPAY = 2;
    public static final int PAY_TYPE_WECHAT = 3;

    /**
     * pollCount starts at 0 and retries are allowed while it is below 4, so one order is checked
     * at most five times: once at once, then four more at 3-second intervals, about 12 seconds in
     * all.
     */
    private static final int MAX_POLL_COUNT = 4;
    private static final int POLL_INTERVAL_SECONDS = 3;

    private PaymentActivity activity;
    /**
     * The order being polled; queryPayResult does nothing while this is null.
     */
    private String order_sn;
    private int pollCount = 0;
    /**
     * Set for course purchases, whose result PaymentActivity checks itself once the payment app
     * is done; recharges are polled here first.
     */
    private boolean finishOnSuccess = false;

    public PaymentPresenter(PaymentActivity activity) {
        this.activity = activity;
    }

    public interface MyWallPresenterListener {

        void onBalanceLoaded(double balance, double freeze);

        void onFailure(int statusCode, String errorMessage);
    }

    public void fetchBalance(final MyWallPresenterListener listener) {
        String url = HttpConstants.USER_WALLET_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();

        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject resp = new JSONObject(responseString);
                    // Any error here, including a missing key, an unparsable body or a throw from
                    // the listener, is swallowed, and then the listener gets no callback at all.
                    listener.onBalanceLoaded(resp.getDouble("balance"), resp.getDouble("freeze_cash"));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                listener.onFailure(statusCode, responseString);
            }
        });
    }

    public void requestAlipayOrder(double amount) {
        requestRechargeOrder(HttpConstants.ALIPAY_PAYMENT_URL, PAY_TYPE_ALIPAY, amount);
    }

    public void requestWechatOrder(double amount) {
        requestRechargeOrder(HttpConstants.WECHAT_PAYMENT_URL, PAY_TYPE_WECHAT, amount);
    }

    /**
     * Order type 1 is a custom amount top-up; the reply carries the order number and the link to
     * pay it.
     */
    private void requestRechargeOrder(String baseUrl, final int payType, double amount) {
        String url = baseUrl + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
        Map<String, String> params = new HashMap<>();
        // The amount is sent as String.valueOf of a double, so 10 becomes "10.0".
        params.put("amount", String.valueOf(amount));
        params.put("is_return_url", "1");
        params.put("order_type", "1");
        // Both callbacks dismiss this loading indicator before doing anything else.
        activity.showLoading("");
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                activity.dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Both link_url and order_sn must be present; if either is missing, the
                    // generic failure toast is shown and no payment starts.
                    startPayment(payType, jsonObject.getString("link_url"), jsonObject.getString("order_sn"));
                } catch (Exception e) {
                    activity.showToast(activity.getString(R.string.pay_fail));
                }
            }

            @Override
            public void onFailure(int errorCode, String json) {
                activity.dismissLoading();
                try {
                    // Shows the server's message field in a dialog; if the body is not JSON with a
                    // message, a generic toast is shown instead.
                    activity.showMessageDialog(activity.getString(R.string.fail_msg),
                            new JSONObject(json).getString("message"), null);
                } catch (Exception e) {
                    activity.showToast(activity.getString(R.string.pay_fail));
                }
            }
        });
    }

    /**
     * Hands the payment link to the Alipay or WeChat app (or the browser), then checks the result.
     */
    public void startPayment(int payType, String link, String orderSn) {
        // The order and the counter are reset before launching, so a new payment never inherits an
        // earlier order's retry count.
        this.order_sn = orderSn;
        this.pollCount = 0;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            // If opening the link throws, for example because no app handles it, WeChat payments
            // report the app as missing and others a generic failure, and no polling starts.
            activity.showToast(activity.getString(payType == PAY_TYPE_WECHAT ? R.string.wechat_not_installed : R.string.pay_fail));
            return;
        }
        // In the polling case the first check runs at once after the external app is launched; the
        // retries spread further checks over about 12 seconds.
        if (finishOnSuccess) {
            activity.onPaySuccess();
        } else {
            queryPayResult();
        }
    }

    /**
     * Asks whether the order is paid, retrying every 3 s up to 4 times before reporting failure.
     */
    public void queryPayResult() {
        if (order_sn == null) {
            return;
        }
        // The first check has no delay and later ones wait 3 seconds. Results are observed on the
        // main thread, where the activity is touched.
        Observable.timer(pollCount == 0 ? 0 : POLL_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(Long aLong) {
                        // HttpResponseFunc turns a nonzero response code into an ApiException, so
                        // server-side errors take the error path instead of reaching onSuccess.
                        return ApiServicesFactory.getFactory().getApiService(PaymentService.class)
                                .isPaid(order_sn)
                                .map(new HttpResponseFunc<JsonObject>());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResponseSubscriber<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // Only status 1 means paid. A missing status or any other value counts as
                        // not paid yet and uses up one retry.
                        if (result.has("status") && result.get("status").getAsInt() == 1) {
                            activity.onPaySuccess();
                        } else {
                            retryOrFail();
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        retryOrFail();
                    }
                });
    }

    /**
     * Each retry raises the counter before checking again. Once the counter has reached 4, the
     * next failure shows the failure toast and polling stops.
     */
    private void retryOrFail() {
        if (pollCount < MAX_POLL_COUNT) {
            pollCount++;
            queryPayResult();
        } else {
            activity.showToast(activity.getString(R.string.pay_fail));
        }
    }

    /**
     * When true, startPayment reports success as soon as the payment app is launched and never
     * polls.
     */
    public void setFinishOnSuccess(boolean finishOnSuccess) {
        this.finishOnSuccess = finishOnSuccess;
    }

    /**
     * Together with setPollCount, this lets a caller poll an order without startPayment. Setting
     * pollCount to 0 makes the first queryPayResult check immediate.
     */
    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setPollCount(int pollCount) {
        this.pollCount = pollCount;
    }
}
