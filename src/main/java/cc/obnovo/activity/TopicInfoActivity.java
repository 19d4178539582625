/*
 * Shows one topic, chosen by the "topic_id" intent extra, and lets the user share it as a chat
 * message. initData reads the id. initView2 then builds a TopicView over three layout sections and
 * asks the local database for the topic. A network fetch always follows that lookup, so a cached
 * copy can appear first and then be replaced by the server copy. A successful fetch overwrites the
 * shared topic field, redraws the view, and stores the topic and its author profile from a
 * background thread.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.TopicView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.TopicMessageElement;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.MessageManager;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import rx.Subscription;

import timber.log.Timber;

public class TopicInfoActivity extends BaseActivity {

    private TopicView topicView;

    /**
     * Written by both the database and network callbacks and read by sendTopicMessage; it stays
     * null until one of the loads delivers a topic.
     */
    private Topic topic;

    /**
     * This is 0 when the extra is missing, and initView2 loads nothing unless it is positive.
     */
    private int topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_info);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
        topicId = getIntent().getIntExtra("topic_id", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 13 expects "type" to be "group" or "friend", with "data" holding
                // the matching Group or User parcelable.
                case 13:
                    sendTopicMessage(data.getStringExtra("type"), data.getParcelableExtra("data"));
                    break;
            }
        }
    }

    /**
     * Does nothing until a topic has loaded. Groups get a Group conversation keyed by the group id
     * as a string, and friends get a C2C conversation keyed by the user id.
     */
    public void sendTopicMessage(String type, Parcelable parcelable) {
        if (topic != null) {
            String title = topic.getContent();
            int topicId = topic.getId();
            int type_topic = topic.getShow_type();

            // The element's cover URL comes from the topic's image URL, while its user URL comes
            // from the topic's cover URL.
            String cover_url = topic.getImage_url();
            String user_url = topic.getCover_url();

            TIMConversation conversation = null;
            if ("group".equals(type)) {
                Group group = (Group) parcelable;
                conversation = TIMManager.getInstance().getConversation(
                        TIMConversationType.Group, group.getId() + "");
            } else if ("friend".equals(type)) {
                User user = (User) parcelable;
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                        user.getUser_id());
            }

            MessageManager.getInstance().sendMessage(conversation
                    , TopicMessageElement.buildCustomElem(topicId
                            , type_topic, title, cover_url, user_url), null);
            // The success toast is shown right after sendMessage is called, without waiting for a
            // delivery result.
            Toast.makeText(getApplicationContext(), getString(R.string.share_success),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.topic));

        topicView = new TopicView(this);
        topicView.initUserInfo(findViewById(R.id.user_info_root));
        topicView.initTopicInfo(findViewById(R.id.topic_info_root));
        topicView.initOtherInfo(findViewById(R.id.other_info_root));

        // Ids of 0 or below skip all loading, so the views stay without topic data.
        if (topicId > 0) {
            // 先查询数据库
            DataHelper.getInstance().getTopic(topicId, new DatabaseCallBack() {
                @Override
                public void onSuccess(Object result) {
                    // The database result is cast to Topic without a type check.
                    handleTopic((Topic)result);
                }

                @Override
                public void onError(String error) {
                    // A database error still falls back to the network, the same as a successful
                    // lookup does.
                    loadTopicFromNetwork();
                }

                // Only a non-null cached topic is drawn, but the network fetch runs in both cases.
                public void handleTopic(Topic tmpTopic){
                    if (tmpTopic != null) {
                        topic = tmpTopic;
                        refreshTopicView();

                    }
                    loadTopicFromNetwork();
                }
            });
        }
    }

    private void loadTopicFromNetwork() {
        // Anonymous users hit the plain endpoint, for example TOPIC_SINGLE_URL + "/42" for topic
        // 42. A signed-in user hits the alternate endpoint with the access token appended as a
        // query parameter.
        String url = HttpConstants.TOPIC_SINGLE_URL + "/" + topicId;
        if (getLangLandApp().getCurrentUser() != null) {
            url = HttpConstants.TOPIC_SINGLE_ALT_URL + "/" + topicId + "?access_token=" + getLangLandApp().getCacheData().getAccessToken();
        }
        Subscription subscription = NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = GsonManager.getInstance().createGson();
                try {
                    final Topic parsed = gson.fromJson(result, Topic.class);
                    // A null parse result leaves whatever the database supplied on screen and
                    // skips all storage.
                    if (parsed == null) {
                        return;
                    }
                    topic = parsed;
                    refreshTopicView();
                    // The database writes run on a new thread, which reads the topic field when it
                    // runs rather than the local parsed value.
                    new Thread() {
                        @Override
                        public void run() {
                            DataHelper.getInstance().insertTopic(topic);

                            // 把 profile 信息存下来
                            DataHelper.getInstance().hasUser(String.valueOf(topic.getUser_id()),
                                new DatabaseCallBack<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    if (topic.getProfile() != null) {
                                        if (result) {
                                            DataHelper.getInstance().updateUser(topic.getProfile());
                                        } else {
                                            DataHelper.getInstance().insertUser(topic.getProfile());
                                        }
                                    }
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                        }
                    }.start();
                } catch (Exception e) {
                    Timber.e(e, "TopicInfoActivity parse error");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Timber.e("TopicInfoActivity error:" + errorMessage);
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View v) {
    }

    private void refreshTopicView() {
        // Exceptions from TopicView are logged and swallowed, so a malformed topic leaves the
        // screen open instead of crashing it.
        try{
            if (topic != null) {
                topicView.setT(topic);
                topicView.updateView();
            }
        }catch (Exception e){
            Timber.e(e,"TopicInfo");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is reached only once some load has set the topic.
        if (topic != null) {
            stop();
        }
    }

    public void stop() {
        if (topic == null) {
        }
    }
}
