/*
 * Follows or unfollows a topic poly and acts as its own HttpCallBack for both requests. follow and
 * unfollow each set status before sending, and onSuccess reads it to mark the activity followed or
 * unfollowed, so the mode of the latest call decides the outcome.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTopicLabel extends HttpCallBack {
    private TopicLabelListActivity topicLabelActivity;
    private int status = 0;// 0为关注，1为取消关注

    public FollowTopicLabel(TopicLabelListActivity topicLabelActivity) {
        this.topicLabelActivity = topicLabelActivity;
    }

    @Override
    public void onSuccess(String content) {
        topicLabelActivity.dismissLoading();
        if (status == 0) {
            topicLabelActivity.markFollowed();
        } else {
            topicLabelActivity.markUnfollowed();
        }
    }

    public void follow(int topicPolyId) {
        status = 0;
        topicLabelActivity.showLoading("");
        String url = HttpConstants.TOPIC_POLY_FOLLOW_URL + "?access_token=" + topicLabelActivity.getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> map = new HashMap<String, String>();
        // Follow sends the id as the form field topic_poly_id to the base URL.
        map.put("topic_poly_id", String.valueOf(topicPolyId));
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, this);
    }

    public void unfollow(int topicPolyId) {
        status = 1;
        topicLabelActivity.showLoading("");
        // Unfollow puts the id in the path and uses DELETE; for example id 42 gives
        // TOPIC_POLY_FOLLOW_URL + /42?access_token=T.
        String url = HttpConstants.TOPIC_POLY_FOLLOW_URL + "/" + topicPolyId + "?access_token=" + topicLabelActivity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpDeleteText(url, this);
    }

    /**
     * Shows the server's message field when the body is JSON that has one; an empty, non-JSON or
     * message-less body is shown as it is, under the tip title.
     */
    @Override
    public void onFailure(int errorNo, String content) {
        topicLabelActivity.dismissLoading();
        String errorMessage = content;
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("message")) {
                    errorMessage = json.getString("message");
                } else {
                    errorMessage = content;
                }
            } catch (JSONException e) {
                errorMessage = content;
            }
        }
        topicLabelActivity.showMessageDialog(topicLabelActivity.getString(R.string.tip), errorMessage, null);
    }
}
