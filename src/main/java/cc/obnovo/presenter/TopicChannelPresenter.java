/*
 * Loads a channel's topic feed and reports the result to TopicChannelActivity, acting as its own
 * response handler. Each call builds the URL from the type, channel id, optional token and saved
 * location. It also records in isRefresh whether this is a fresh load or a next page. Responses
 * are parsed into topics, stored in the database when non-empty, and routed by that flag to the
 * refresh or load-more callback; failures and parse errors send null to the same callback. Because
 * isRefresh is a shared field, each response is routed by the flag of the most recent call.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.TopicChannelActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题频道的Presenter
 */
public class TopicChannelPresenter extends HttpResponseJSONArrayCompatSubscriber<ListResultCompat> {

    TopicChannelActivity activity;

    private boolean isRefresh = false;

    public TopicChannelPresenter(TopicChannelActivity activity) {
        this.activity = activity;
    }

    /**
     * type 为1时传 reset_time，否则传 last_id；两者都没有时为刷新
     */
    public void loadChannelTopics(int channelId, int type, int lastId,
                                  String resetTime) {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpConstants.TOPIC_URL).append("?type=" + type)
                .append("&channel_id=" + channelId);
        // The access token is added only when cache data exists, so the feed can be requested
        // without one.
        if (activity.getLangLandApp().getCacheData() != null) {
            builder.append("&access_token=")
                    .append(activity.getLangLandApp().getCacheData().getAccessToken());
        }
        // The saved location is read as "lng,lat". For example, "1.5,2.5" adds &lng=1.5&lat=2.5,
        // while a value without a comma adds nothing.
        String savedLocation = GPSUtil.getSavedLocation();
        if (!StringUtil.isEmpty(savedLocation)) {
            String[] items = savedLocation.split(",");
            if (items.length > 1) {
                builder.append("&lng=").append(items[0]).append("&lat=")
                        .append(items[1]);
            }
        }

        // With lastId at zero or below and no resetTime, this is a refresh. Otherwise type 1 pages
        // by reset_time and every other type pages by last_id; for example, type 2 with lastId 40
        // appends &last_id=40.
        if (lastId <= 0 && StringUtil.isEmpty(resetTime)) {
            isRefresh = true;
        } else {
            isRefresh = false;
            if (1 == type) {
                builder.append("&reset_time=" + resetTime);
            } else {
                builder.append("&last_id=" + lastId);
            }
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(builder.toString(), this);
    }


    @Override
    public void onSuccess(int statusCode, String nextPage, JSONArray jsonArray) {
        try {
            Gson gson = new Gson();
            Type collection = new TypeToken<List<Topic>>() {
            }.getType();
            List<Topic> result = gson.fromJson(jsonArray.toString(), collection);
            // A null or empty result skips the insert but is still passed to the activity.
            if (result != null && result.size() > 0) {
                DataHelper.getInstance().insertTopics(result);
            }
            if (isRefresh) {
                activity.onTopicsRefreshed(result);
            } else {
                activity.onTopicsLoadedMore(result);
            }
        } catch (Exception ex) {
            if (isRefresh) {
                activity.onTopicsRefreshed(null);
            } else {
                activity.onTopicsLoadedMore(null);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {
        if (isRefresh) {
            activity.onTopicsRefreshed(null);
        } else {
            activity.onTopicsLoadedMore(null);
        }
    }


}
