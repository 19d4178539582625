/*
 * Fetches topics for one user id from the server, capped by limit, and returns them through a
 * DataCallBack without storing them.
 */
package cc.obnovo.presenter;

import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.GsonManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMTopicsPresenter {


    public void loadUserTopics(String userId, final int limit, final DataCallBack<List<Topic>> callBack) {
        // The id is a path segment and limit a query value: user 42 with limit 10 gives
        // TOPIC_PREFIX_URL followed by 42?limit=10.
        String query = new StringBuilder(HttpConstants.TOPIC_PREFIX_URL).append(userId).append("?limit=").append(limit).toString();
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(query, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String status, JSONArray result) {
                int len = result.length();
                List<Topic> topics = new ArrayList<>();
                // One bad element aborts the whole batch. The caller gets onError with an empty
                // message and no partial list.
                try {
                    Gson gson = GsonManager.getInstance().createGson();
                    for (int i = 0; i < len; i++) {
                        topics.add(gson.fromJson(result.getJSONObject(i).toString(), Topic.class));
                    }
                    callBack.onSuccess(topics);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError("");
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {
                // Network failures report the same empty message as parse failures.
                callBack.onError("");
            }
        });

    }

}
