/*
 * Loads the user's deal-type topics page by page for MyTradeActivity, using TOPIC_SELF_URL with
 * the cached access token and type=deal. A lastId of zero or less marks the first page, and its
 * result replaces the activity's list; a positive lastId requests a later page whose result is
 * appended. Parse errors and HTTP failures are reported the same way, by passing null to whichever
 * of replaceTopics or appendTopics the page kind selects.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.MyTradeActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTradePresenter {

    private MyTradeActivity activity;
    /**
     * This is shared by every request; each response is routed by the value captured when its
     * request was made.
     */
    private boolean firstPage = true;

    public MyTradePresenter(MyTradeActivity activity) {
        this.activity = activity;
    }

    public void loadDeals(int lastId) {
        // getCacheData() is dereferenced without a null check, so loadDeals requires cached
        // session data.
        String dealTopicsUrl = HttpConstants.TOPIC_SELF_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&type=deal";
        if (lastId > 0) {
            //非第一页
            dealTopicsUrl += "&last_id=" + lastId;
            firstPage = false;
        } else {
            //第一页
            firstPage = true;
        }
        // A final local is needed because the anonymous subscriber can only capture effectively
        // final values. For example, loadDeals(0) followed by loadDeals(57) leaves the field
        // false, yet the response to the first call still calls replaceTopics.
        final boolean requestFirstPage = firstPage;
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(dealTopicsUrl, new HttpResponseJSONArrayCompatSubscriber() {
            @Override
            public void onSuccess(int statusCode, String result, JSONArray object) {
                try {
                    List<Topic> tradeTopics = JsonUtils.parseList(object.toString(), Topic.class);
                    if (requestFirstPage) {
                        activity.replaceTopics(tradeTopics);
                    } else {
                        activity.appendTopics(tradeTopics);
                    }
                } catch (Exception e) {
                    if (requestFirstPage) {
                        activity.replaceTopics(null);
                    } else {
                        activity.appendTopics(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                if (requestFirstPage) {
                    activity.replaceTopics(null);
                } else {
                    activity.appendTopics(null);
                }
            }
        });
    }
}
