/*
 * Renders a topic-like notification row showing the sender's avatar, badges, time, text and a
 * topic thumbnail. bindView draws from whatever User and Topic the element already holds. When
 * either is missing, it shows placeholders and starts an asynchronous load that stores the result
 * on the element and posts MessageElementContentNeedRefreshEvent, so a later bind draws the loaded
 * data. The user comes from ProfileManager's cache or a fetch. The topic comes from DataHelper,
 * with GetTopicByIdPresenter as the fallback when the local lookup reports an error.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.presenter.GetTopicByIdPresenter;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class TopicLikeMessageElementProvider implements MessageElementProvider {
    
    private CircleImageView user_avatar;
    private CircleImageView auth_identity;
    private CircleImageView country_icon;
    private ImageView topic_avatar;
    private TextView time;
    private TextView topic_like;
    /**
     * A single presenter per provider instance serves every server fallback.
     */
    private GetTopicByIdPresenter topicPresenter = new GetTopicByIdPresenter();

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        View view = inflater.inflate(R.layout.topic_like_notification, parent, false);
        user_avatar = (CircleImageView) view.findViewById(R.id.user_avatar);
        auth_identity = (CircleImageView) view.findViewById(R.id.auth_identity);
        country_icon = (CircleImageView) view.findViewById(R.id.country_icon);
        topic_avatar = (ImageView) view.findViewById(R.id.topic_avatar);
        time = (TextView) view.findViewById(R.id.time);
        topic_like = (TextView) view.findViewById(R.id.topic_like);
        return view;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        final TopicLikeMessageElement element = (TopicLikeMessageElement) messageElement;
        // The cached user is looked up on every bind; when found, it is stored on the element so
        // getContent can build the localized text.
        User user = ProfileManager.getInstance().getCachedUser(element.getFromAccount());
        time.setText(DateUtil.formatTimestampSeconds(element.getTimeStamp()));
        if (user != null) {
            element.setUser(user);
            topic_like.setText(element.getContent());
            Glide.with(LangLandApp.instance).load(user.getAvatar_small()).dontAnimate().placeholder(R.mipmap.default_head).into(user_avatar);
            UserUtil.setAuthBadge(LangLandApp.instance, user, auth_identity);
            UserUtil.loadCountryFlag(LangLandApp.instance, user, country_icon);
        } else {
            // The text, avatar and badges are cleared so the row does not keep what an earlier
            // bind drew while the fetch runs.
            topic_like.setText("");
            Glide.with(LangLandApp.instance).load(R.mipmap.default_head).into(user_avatar);
            auth_identity.setImageDrawable(null);
            country_icon.setImageDrawable(null);
            ProfileManager.getInstance().loadUserOrFetch(element.getFromAccount(), new DataCallBack<User>() {
                @Override
                public void onSuccess(User data) {
                    element.setUser(data);
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(element));
                }

                // A failed fetch is ignored, so the placeholders remain until a later bind finds
                // the user.
                @Override
                public void onError(String error) {

                }
            });
        }
        Topic topic = element.getTopic();
        if (topic != null) {
            // Image topics load image_url; any other show type loads cover_url.
            Glide.with(LangLandApp.instance).load(topic.getShow_type() == Topic.SHOW_TYPE_IMAGE ? topic.getImage_url() : topic.getCover_url()).placeholder(R.mipmap.default_head).into(topic_avatar);
        } else {
            Glide.with(LangLandApp.instance).load(R.mipmap.default_head).into(topic_avatar);
            // Look the topic up locally first, then fall back to the server
            DataHelper.getInstance().getTopic(element.getTopic_id(), new DatabaseCallBack() {
                @Override
                public void onSuccess(Object object) {
                    // Both the database path and the server path go through onTopicLoaded, so they
                    // store the topic and request a refresh in the same way.
                    onTopicLoaded((Topic) object);
                }

                @Override
                public void onError(String error) {
                    topicPresenter.getTopicById(element.getTopic_id(), new DataCallBack() {

                        @Override
                        public void onSuccess(Object data) {
                            onTopicLoaded((Topic) data);
                        }

                        // On a server error the topic stays null, so the next bind starts the
                        // lookup again.
                        @Override
                        public void onError(String error) {
                        }
                    });

                }

                public void onTopicLoaded(Topic topic) {
                    element.setTopic(topic);
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(element));
                }
            });
        }
    }
}
