/*
 * Drives the order-rating screen: it fetches the selectable reasons into the shared static
 * CrashData.allLabels, then posts a rating for an order. On success it records locally that this
 * side has commented and opens the share page the server returns. Both requests read the access
 * token from the activity's cached app data and append it as a query parameter, so that cache must
 * be filled before either call. All UI work, meaning loading indicators, navigation and toasts,
 * goes back through the held EvaluationActivity.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.activity.EvaluationActivity;
import cc.obnovo.activity.ShareCommentWebActivity;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivityPresenter {
    /**
     * Supplies the access token, the loading indicator, showType and navigation; the callbacks
     * report back through it.
     */
    private EvaluationActivity evaluationActivity;

    public EvaluationActivityPresenter(EvaluationActivity evaluationActivity) {
        this.evaluationActivity = evaluationActivity;
    }

    public void loadLabels() {
        String getUrl = HttpConstants.EVALUATE_REASON_URL + "?access_token=" + evaluationActivity.getLangLandApp().getCacheData().getAccessToken();
        evaluationActivity.showLoading("");
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(getUrl, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONArray response) {
                evaluationActivity.dismissLoading();
                try {
                    // Clearing first makes each successful load replace the shared list instead of
                    // appending a second copy of the reasons.
                    CrashData.allLabels.clear();
                    CrashData.allLabels.addAll(parseLabels(response));
                    // Runs after the new labels are stored, so the activity sets score 5 with the
                    // fresh list in place.
                    evaluationActivity.setScore(5);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                evaluationActivity.dismissLoading();
            }
        });
    }

    /**
     * Converts each array element to a Label by turning it back into JSON text and handing that to
     * Gson. A null or empty array yields an empty list; an exception at any element ends parsing
     * and returns the labels read before it.
     */
    private List<Label> parseLabels(JSONArray array) {
        Gson gson = new Gson();
        List<Label> list = new ArrayList<Label>();
        if (array != null) {
            try {
                if (array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        list.add(gson.fromJson(object.toString(), Label.class));
                    }
                }
            } catch (Exception e) {

            }
        }
        return list;
    }

    /**
     * For score 4 and labels {2, 7} this builds {"order_sn":..., "score":4, "reason":[2,7],
     * "comment":"..."} and posts it as the raw JSON request body.
     */
    public void submitEvaluation(final OrderChat orderChat, int score, int[] labelArray, String content) {
        String getUrl = HttpConstants.EVALUATE_ALT_URL + "?access_token=" + evaluationActivity.getLangLandApp().getCacheData().getAccessToken();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_sn", orderChat.getOrder_sn());
            jsonObject.put("score", score);
            // A null labelArray leaves out the reason key entirely, while an empty array sends an
            // empty list.
            if (labelArray != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i : labelArray) {
                    jsonArray.put(i);
                }
                try {
                    jsonObject.put("reason", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonObject.put("comment", content);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            NetworkManager.getInstance().compatAsyncHttpPostText(getUrl, body, new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                    evaluationActivity.dismissLoading();
                    // showType picks which side's comment field is set; it is filled with that
                    // side's user id, and the order is saved before the screen is left.
                    if ("buyer".equals(evaluationActivity.showType)) {
                        orderChat.setBuyer_comment(orderChat.getBuyer_user_id());
                    } else {
                        orderChat.setSeller_comment(orderChat.getSeller_user_id());
                    }
                    DataHelper.getInstance().insertOrderChat(orderChat);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                        // If the reply has no url, getString throws before navigation, so the
                        // screen neither opens the share page nor finishes.
                        String url = jsonObject.getString("url");
                        Intent intent = new Intent(evaluationActivity, ShareCommentWebActivity.class);
                        intent.putExtra("url", url);
                        evaluationActivity.startIntentSlideRight(intent);
                        evaluationActivity.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String content) {
                    evaluationActivity.dismissLoading();
                    try {
                        // The error body must be JSON with a message field; otherwise no toast
                        // appears after the loading indicator is dismissed.
                        JSONObject json = new JSONObject(content);
                        String errorMessage = json.getString("message");
                        evaluationActivity.showToast(errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


}
