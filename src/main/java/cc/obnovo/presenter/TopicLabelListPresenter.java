/*
 * Loads the topic feed for one label and starts publishing a topic under that label, with
 * TopicLabelListActivity as the screen. loadLabelTopics builds the URL and sets isRefresh. The
 * success and failure handlers read that flag to choose between the activity's refresh and append
 * callbacks, and success first stores non-empty results in the database. publishTopicWithLabel
 * records an analytics event, then requires a login and a ready location before handing off to the
 * release flow.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.ReleaseUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题标签动态
 */

public class TopicLabelListPresenter extends HttpResponseJSONArrayCompatSubscriber<ListResultCompat> {

    private boolean isRefresh = false;

    private TopicLabelListActivity activity;

    public TopicLabelListPresenter(TopicLabelListActivity activity) {
        this.activity = activity;
    }

    /* labelId:标签Id */
    public void loadLabelTopics(int labelId, String type, int last_id) {
        StringBuilder builder = new StringBuilder();
        // No access token is sent with this request.
        builder.append(HttpConstants.TOPIC_POLY_INSIDE_URL).append("/" + labelId)
                .append("?type=" + type);

        // Location is added only when the saved value splits into at least two comma-separated
        // parts, taken as longitude then latitude.
        String savedLocation = GPSUtil.getSavedLocation();
        if (!StringUtil.isEmpty(savedLocation)) {
            String[] items = savedLocation.split(",");
            if (items.length > 1) {
                builder.append("&lng=").append(items[0]).append("&lat=")
                        .append(items[1]);
            }
        }
        // Zero or below means a refresh. Otherwise, for pop the number is sent as heat_time, so
        // pop with 1200 appends &heat_time=1200; any other type sends it as last_id.
        if (last_id > 0) {//加载更多
            isRefresh = false;
            if ("pop".equals(type)) {
                builder.append("&heat_time=" + last_id);
            } else {
                builder.append("&last_id=" + last_id);
            }
        } else {
            isRefresh = true;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(builder.toString(), this);
    }

    /**
     * Like the failure path, a parse error here notifies the activity with a null result.
     */
    @Override
    public void onSuccess(int statusCode, String nextPage, JSONArray jsonArray) {
        try {
            Gson gson = new Gson();
            Type collection = new TypeToken<List<Topic>>() {
            }.getType();
            List<Topic> result = gson.fromJson(jsonArray.toString(), collection);
            if (result != null && result.size() > 0) {
                DataHelper.getInstance().insertTopics(result);
            }
            if (isRefresh) {
                activity.onTopicsRefreshed(result);
            } else {
                activity.onTopicsAppended(result);
            }
        } catch (Exception e) {
            // onFailure reads only the status code and the shared flag, so a null JSON object is
            // enough here.
            onFailure(statusCode, e, null);
        }

    }

    /**
     * 发布话题动态
     */
    public void publishTopicWithLabel(TopicLabel topicLabel) {
        // The event is recorded before the login check, so it counts every attempt, whether or not
        // the user is logged in.
        MobclickAgentEvent.onEvent(activity, "topics_post");
        // checkLogin already starts the login screen when the user is not logged in.
        if (checkLogin()) {
            // The location is refreshed only when it is already ready. When it is not ready, the
            // user sees a failure dialog and nothing is published.
            if (GPSUtil.isLocationReady(activity)) {
                GPSUtil.refreshLocation(activity);
                ReleaseUtil.releaseWithSchoolCheck(activity, topicLabel);
            } else {
                activity.showMessageDialog(activity.getString(R.string.tip),
                        activity.getString(R.string.location_fail), null);
            }
        }
    }

    /**
     * 检查是否登录
     */
    private boolean checkLogin() {
        boolean isLogin = true;
        // Login is judged only by whether cache data exists.
        if (activity.getLangLandApp().getCacheData() == null) {
            isLogin = false;
        }
        if (!isLogin) {
            activity.startActivitySlideUp(LoginActivity.class);
        }
        return isLogin;
    }

    @Override
    public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {
        if (isRefresh) {
            activity.onTopicsRefreshed(null);
        } else {
            activity.onTopicsAppended(null);
        }
    }
}
