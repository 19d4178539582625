/*
 * Fetches a single topic by id with the signed-in user's token, parses it into a Topic with the
 * shared Gson and reports through a DataCallBack. Every failure path, including a missing session,
 * calls onError with an empty string.
 */
package cc.obnovo.presenter;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponseJSONObjectCompatSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.GsonManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class GetTopicByIdPresenter {

    public void getTopicById(final int topicId, final DataCallBack<Topic> callBack) {
        // Without cached data there is no token, so the error is reported at once, synchronously,
        // and no request is made.
        if (LangLandApp.instance.getCacheData() == null) {
            callBack.onError("");
        } else {
            // For topic 15 this builds TOPIC_SINGLE_ALT_URL + /15?access_token=T.
            String getUrl = new StringBuilder(HttpConstants.TOPIC_SINGLE_ALT_URL)
                    .append("/")
                    .append(topicId)
                    .append("?access_token=").append(LangLandApp.instance.getCacheData().getAccessToken()).toString();

            NetworkManager.getInstance().compatAsyncHttpGetJSONObject(getUrl, new HttpResponseJSONObjectCompatSubscriber<JsonObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    Gson gson = GsonManager.getInstance().createGson();
                    try {
                        Topic topic = gson.fromJson(jsonObject.toString(), Topic.class);
                        callBack.onSuccess(topic);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError("");
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                    callBack.onError("");
                }


            });
        }
    }
}
