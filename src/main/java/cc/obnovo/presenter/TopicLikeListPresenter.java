/*
 * Loads a page of topic likes and reports it to a LoadDataCallBack held in a field, so
 * detachCallback can stop delivery. Each call replaces the stored callback, so responses to
 * earlier calls report to the newest one. A 401 failure is never reported.
 */
package cc.obnovo.presenter;

import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.TopicLike;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.LoadDataCallBack;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题动态的喜欢列表的Presenter
 */
public class TopicLikeListPresenter {

    LoadDataCallBack<List<TopicLike>> callback;

    public TopicLikeListPresenter() {
    }

    public void loadTopicLikes(final int last_id, final LoadDataCallBack<List<TopicLike>> callback, final boolean isRefresh, String access_token) {
        this.callback = callback;

        String url = HttpConstants.TOPIC_LIKE_URL;
        // A refresh sends no last_id, and a next page adds it, for example ?last_id=20.
        if (!isRefresh) {
            url += "?last_id=" + last_id;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {

            @Override
            public void onSuccess(int statusCode, String nextPage, JSONArray jsonArray) {
                try {
                    Gson gson = new Gson();
                    // Gson parses the JSON into an array, and Arrays.asList wraps it as a
                    // fixed-size list, so receivers cannot add or remove items.
                    List<TopicLike> topicLikeList = Arrays.asList(gson.fromJson(jsonArray.toString(), TopicLike[].class));
                    if (TopicLikeListPresenter.this.callback != null) {
                        // A refresh result goes to onDataLoaded, and a next page goes to
                        // onDataRefreshed.
                        if (isRefresh) {
                            TopicLikeListPresenter.this.callback.onDataLoaded(topicLikeList);
                        } else {
                            TopicLikeListPresenter.this.callback.onDataRefreshed(topicLikeList);
                        }
                    }
                } catch (Exception e) {
                    onFailure(statusCode, e, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {

                // A parse error arrives here with its exception, so getMessage has a Throwable to
                // read. A 401 is passed over without a report, and so is every failure once the
                // callback is detached.
                if (401 != statusCode && TopicLikeListPresenter.this.callback != null) {
                    if (isRefresh) {
                        TopicLikeListPresenter.this.callback.onRefreshError(statusCode, error.getMessage());
                    } else {
                        TopicLikeListPresenter.this.callback.onLoadError(statusCode, error.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Clearing the callback makes in-flight responses report nothing; a later load attaches a new
     * one.
     */
    public void detachCallback() {
        this.callback = null;
    }

}
