/*
 * Fetches one topic label by id and hands the parsed TopicLabel to TopicLabelListActivity, serving
 * as the request's own callback. Parse failures and request failures leave the activity untouched.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import com.google.gson.Gson;

/**
 * 话题标签的Presenter
 */

public class TopicLabelInfoPresenter extends HttpCallBack {

    private TopicLabel topicLabel;

    private TopicLabelListActivity activity;

    public TopicLabelInfoPresenter(TopicLabelListActivity activity) {
        this.activity = activity;
    }

    public void loadTopicLabel(int label_id) {
        // Without cache data, the alternate URL is used with no token. Otherwise the token is
        // appended; for example, label 3 gives TOPIC_POLY_SINGLE_URL/3?access_token=...
        String url = activity.getLangLandApp().getCacheData() == null ?
                HttpConstants.TOPIC_POLY_SINGLE_ALT_URL + "/" + label_id :
                HttpConstants.TOPIC_POLY_SINGLE_URL + "/" + label_id + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();

        NetworkManager.getInstance().compatAsyncHttpGetText(url,
                this);
    }

    @Override
    public void onSuccess(String content) {
        try {
            Gson gson = new Gson();
            topicLabel = gson.fromJson(content, TopicLabel.class);
            activity.setTopicLabel(topicLabel);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
    }
}
