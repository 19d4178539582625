/*
 * Fetches the refund reason labels as a JSON array and stores them in the static
 * CrashData.refundLabels list shared with the screen. It then calls loadReasons and, after it,
 * restoreSelectedReasons. On failure, only the loading indicator is dismissed and the list keeps
 * its previous contents.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.RefundActivity;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the refund reason labels into CrashData.refundLabels, then lets the screen show them and
 * restore the order's chosen reasons.
 */
public class RefundActivityPresenter {
    private RefundActivity activity;

    public RefundActivityPresenter(RefundActivity activity) {
        this.activity = activity;
    }

    public void loadRefundLabels() {
        String url = HttpConstants.REFUND_REASON_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        activity.showLoading("");
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONArray response) {
                activity.dismissLoading();
                Gson gson = new Gson();
                // The list is cleared before parsing. A reply that fails partway leaves only the
                // labels read so far, the error is swallowed, and the screen is still refreshed.
                CrashData.refundLabels.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // Each array item is converted back to text and decoded by Gson into a
                        // Label.
                        CrashData.refundLabels.add(gson.fromJson(response.getJSONObject(i).toString(), Label.class));
                    }
                } catch (Exception ignored) {
                }
                activity.loadReasons();
                activity.restoreSelectedReasons();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                activity.dismissLoading();
            }
        });
    }
}
