/*
 * Loads the topic list shown by a channel fragment, either from the local database or from the
 * server, and hands the results back through the fragment's callbacks. loadTopics builds the
 * request URL from the token, a language filter, the last saved location, the channel and a paging
 * marker. It then decides whether the answer replaces the list or is appended to it. Server topics
 * are tagged with the request type and stored before they reach the fragment. The refresh flag is
 * the only state kept between calls.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.fragment.ChannelFragment;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragmentPresenter {
    /**
     * Written on each server request to say whether the response starts a fresh list or adds a
     * page.
     */
    private boolean refresh = false;
    private BaseActivity baseActivity;
    private ChannelFragment fragment;

    public HomeFragmentPresenter(BaseActivity baseActivity, ChannelFragment fragment) {
        this.baseActivity = baseActivity;
        this.fragment = fragment;
    }

    /**
     * Reads cached topics, passing 1 to getTopics, and gives them to the fragment as the initial
     * list. A database error is ignored.
     */
    public void loadTopicsFromDb() {
        DataHelper.getInstance().getTopics(new DatabaseCallBack<List<Topic>>() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(List<Topic> obj) {
                fragment.onInitialTopicsLoaded(obj,null);
            }
        }, 1);
    }

    /**
     * Loads topics of the given type from the server.
     *
     * @param type      topic list type
     * @param lastId    id of the last loaded topic
     * @param channelId channel id, -1 for none
     * @param times     optional reset time used for paging type 1
     */
    public void loadTopics(int type, int lastId, int channelId, String... times) {
        GPSUtil.refreshLocation(baseActivity);
        // Type 3 needs a current user. Without one, the fragment gets an empty fresh list at once
        // and no request is sent.
        if (3 == type && baseActivity.getLangLandApp().getCurrentUser() == null) {
            fragment.onTopicsLoaded(new ArrayList<>(), null,  type);
        } else {
            String url = HttpConstants.TOPIC_URL;
            String lang = SharedPreferencesUtil.getString(baseActivity, "topic_filter_lang", "");
            // The token is added only when cache data exists, so an anonymous request carries just
            // the type.
            if (baseActivity.getLangLandApp().getCacheData() != null) {
                url += "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&type=" + type;
            } else {
                url += "?type=" + type;

            }
            // The saved language filter applies only to type 2. The value other sends negate=1
            // instead of a lang value.
            if (!StringUtil.isEmpty(lang) && 2 == type) {
                if ("other".equals(lang)) {
                    url += "&negate=1";
                } else {
                    url += "&lang=" + lang;
                }
            }
            String latlong = GPSUtil.getSavedLocation();
            if (!StringUtil.isEmpty(latlong)) {
                // The saved location holds lng first, then lat: 12.5,41.9 gives
                // &lng=12.5&lat=41.9. A value with no comma adds nothing.
                String[] array = latlong.split(",");
                if (array.length > 1)
                    url += "&lng=" + array[0] + "&lat=" + array[1];
            }
            // -1 means no channel, so the parameter is left out.
            if (-1 != channelId) {
                url += "&channel_id=" + channelId;
            }
            // Paging decision, traced: type 2 with lastId 0 is a fresh list with no marker. Type 2
            // with lastId 57 appends &last_id=57 and loads more. Type 1 ignores lastId: it pages
            // by reset_time when times[0] is non-empty, and is a fresh list when times is null or
            // times[0] is empty.
            if (lastId == 0 && 1 != type) {
                /**
                 * 类型1分页使用reset_time
                 */
                refresh = true;
            } else {
                if ((times == null || StringUtil.isEmpty(times[0])) && 1 == type) {
                    refresh = true;
                } else {
                    if (1 == type) {
                        if (times != null && !StringUtil.isEmpty(times[0])) {
                            url += "&reset_time=" + times[0];
                        }
                    } else {
                        url += "&last_id=" + lastId;
                    }
                    refresh = false;
                }
            }
            final boolean isRefresh = refresh;
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                @Override
                public void onSuccess(int statusCode, String status, JSONArray result) {
                    try {

                        Gson gson = GsonManager.getInstance().createGson();
                        List<Topic> topics = new ArrayList<>();
                        // Each element is parsed on its own, so one malformed topic is dropped
                        // without losing the rest. The batch is stored only when the server
                        // returned elements.
                        if (result != null && result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    JSONObject topicObject = result.getJSONObject(i);
                                    Topic topic = gson.fromJson(topicObject.toString(), Topic.class);
                                    // Tags each topic with the type it was requested under, before
                                    // it is stored.
                                    topic.setData_type(type);
                                    topics.add(topic);
                                } catch (Exception ex) {
                                }
                            }

                            DataHelper.getInstance().insertTopics(topics);
                        }
                        // refresh is captured when the request is made, so a newer loadTopics call
                        // cannot change it before this callback runs.
                        if (isRefresh) {
                            fragment.onTopicsLoaded(topics, null, type);
                        } else {
                            fragment.onMoreTopicsLoaded(topics);
                        }
                    } catch (Exception ex) {
                        // Any other error still answers the fragment, with an empty list on the
                        // same refresh or append path.
                        if (isRefresh) {
                            fragment.onTopicsLoaded(new ArrayList<>(), null, type);
                        } else {
                            fragment.onMoreTopicsLoaded(new ArrayList<>());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {
                    // A network failure passes null rather than an empty list, on the same refresh
                    // or append path.
                    if (isRefresh) {
                        fragment.onTopicsLoaded(null, null, type);
                    } else {
                        fragment.onMoreTopicsLoaded(null);
                    }
                }
            });

        }
    }

}
