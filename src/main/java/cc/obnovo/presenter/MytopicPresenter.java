/*
 * Builds the topic-list URL for a user, fetches a JSON array of topics, removes those recorded
 * locally as hidden for that user, and passes the rest to the attached View. The URL depends on
 * visitorMode, on whether cached session data exists, and on whether userId matches the signed-in
 * user. Results reach the screen only through view.showTopics, so setView must be called before a
 * response arrives. HTTP failures and parse errors show an empty list. On success the list is
 * shown from inside the DataHelper hidden-topic callback, so it appears only once that lookup
 * answers.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MytopicPresenter {

    /**
     * Fixed at construction. When true, the type argument selects the list and userId plays no
     * part in the URL.
     */
    private  boolean visitorMode=false;
    private BaseActivity activity;

    /**
     * Receives every result; it must be set through setView before loadTopics is called.
     */
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public MytopicPresenter(BaseActivity activity,boolean visitorMode){
            this.activity=activity;
            this.visitorMode=visitorMode;
    }

    public void loadTopics(final String userId, int lastId,int type) {
            String url;
            // Without cached data, visitor mode uses the /visitor path; for example, type 2 gives
            // TOPIC_URL/visitor?type=2. With cached data, the same type is requested with the
            // access token.
            if(visitorMode) {
                url = HttpConstants.TOPIC_URL;
                if(activity.getLangLandApp().getCacheData()==null) {
                    url += "/visitor?type="+type;
                }else{
                    url += "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&type=" + type;
                }
            }else{
                // Selects the self endpoint when userId equals the cached user id, which is turned
                // into text by appending an empty string. userId must not be null once cached data
                // exists.
                if(LangLandApp.instance.getCacheData()!=null&&userId.equals(LangLandApp.instance.getCacheData().getUserId()+"")) {
                    url=HttpConstants.TOPIC_SELF_URL+"?access_token="+activity.getLangLandApp().getCacheData().getAccessToken();
                    if (lastId > 0) {
                        url += "&last_id=" + lastId;
                    }
                }else{
                    // For another user's topics, the token is sent when a session exists. Without
                    // one, TOPIC_ROOT_URL is used and last_id becomes the first query parameter,
                    // so it starts with '?' instead of '&'.
                    if(LangLandApp.instance.getCacheData()!=null) {
                        url = HttpConstants.TOPIC_URL + "/" + userId + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
                        if (lastId > 0) {
                            url += "&last_id=" + lastId;
                        }
                    }else{
                        url = HttpConstants.TOPIC_ROOT_URL+ "/" + userId ;
                        if (lastId > 0) {
                            url+= "?last_id=" + lastId;
                        }
                    }
                }
            }
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,
                    new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                        @Override
                        public void onSuccess(int statusCode, String result, JSONArray object) {

                            try {
                                // Declared final so the nested database callback can filter this
                                // same list in place.
                                final List<Topic> topics = JsonUtils.parseList(object.toString(), Topic.class);
                                //获取用户屏蔽的Topic
                                DataHelper.getInstance().getHideTopics(userId, new DatabaseCallBack<List<HideTopic>>() {
                                    @Override
                                    public void onError(String error) {

                                    }

                                    @Override
                                    public void onSuccess(List<HideTopic> data) {
                                        //过滤已经屏蔽的topic
                                        if (data != null && data.size() > 0) {
                                            for (HideTopic ht : data) {
                                                Iterator<Topic> litr = topics.listIterator();
                                                while (litr.hasNext()) {
                                                    Topic mTopic = litr.next();
                                                    if (mTopic.getId() == ht.getBroadcast_id()) {
                                                        litr.remove();
                                                    }
                                                }
                                            }
                                        }
                                        view.showTopics(topics);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse error still answers the view, with an empty list.
                                view.showTopics(new ArrayList<Topic>());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                            view.showTopics(new ArrayList<Topic>());
                        }
                    });
    }

    public interface View{
        public void showTopics(List<Topic> topics);
    }
}
