/*
 * Loads the recommended and popular topic labels for the label search screen. initData() shows a
 * loading indicator and requests either the guest "/visitor" path or the URL with the access
 * token, depending on cached login data, with this object as the HTTP callback. onSuccess() parses
 * the response, shows the recommended labels and copies both groups into the static lists on
 * CrashData.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.TopicLabelSearchActivity;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTopicLabelPresenter extends HttpCallBack {
    TopicLabelSearchActivity activity;

    public SearchTopicLabelPresenter(TopicLabelSearchActivity activity) {
            this.activity = activity;
    }

    public void initData() {
        // Both outcomes, success and failure, dismiss this indicator.
        activity.showLoading("");
        String url = HttpConstants.TOPIC_POLY_URL;
        if (activity.getLangLandApp().getCacheData() == null) {
            url = url + "/visitor";
        } else {
            url += "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        }
        NetworkManager.getInstance().compatAsyncHttpGetText(url, SearchTopicLabelPresenter.this);
    }

    @Override
    public void onSuccess(String response) {
        activity.dismissLoading();
        try {
            JSONObject object = new JSONObject(response);
            List<TopicLabel> labels = new ArrayList<>();
            // If the key is missing, showLabels is still called, with an empty list.
            if (object.has("topicPolyRecommend")) {
                JSONArray array = object.getJSONArray("topicPolyRecommend");
                labels.addAll(JsonUtils.parseList(array.toString(), TopicLabel.class));
                for (TopicLabel item : labels){
                    item.setType(TopicLabel.TYPE_RECOMMEND);
                }
                // Appends to the static list; nothing here clears it first.
                CrashData.recommendTopicLabels.addAll(labels);
            }
            activity.showLabels(labels);
            if (object.has("topicPolyPopular")) {
                // The same list object is reused, so the recommended entries are cleared from it
                // before the popular ones are parsed; the popular labels are not passed to the
                // activity here.
                labels.clear();
                JSONArray array1 = object.getJSONArray("topicPolyPopular");
                labels.addAll(JsonUtils.parseList(array1.toString(), TopicLabel.class));
                CrashData.hotTopicLabels.addAll(labels);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {
        activity.dismissLoading();
    }
}
