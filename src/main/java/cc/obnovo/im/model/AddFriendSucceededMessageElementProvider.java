/*
 * Builds and fills the row view for a friend-added notice. createView inflates the layout and
 * keeps the avatar and text views in fields, so createView must run before bindView on the same
 * instance. bindView resolves the sender's User through ProfileManager, then writes the name-based
 * text and avatar into those fields.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class AddFriendSucceededMessageElementProvider implements MessageElementProvider {

    private CircleImageView avatarView;
    private TextView messageView;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.add_friend_succeeded_notification, parent, false);
        avatarView = (CircleImageView) view.findViewById(R.id.add_friend_succeeded_notification_avatar);
        messageView = (TextView) view.findViewById(R.id.add_friend_succeeded_notification_message);
        return view;
    }

    /**
     * A cached user is drawn at once. Otherwise the profile is loaded in the background and a
     * refresh event is posted, so the list rebinds this element and then takes the cached branch.
     * Until then, and if the load fails, the view shows no text and the default head image.
     */
    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate itemDelegate) {
        final AddFriendSucceededMessageElement addFriendSucceededMessageElement = (AddFriendSucceededMessageElement) messageElement;
        User user = ProfileManager.getInstance().getCachedUser(addFriendSucceededMessageElement.getFromAccount());
        if (user != null) {
            // The user is stored on the element before getContent is read, because getContent uses
            // the name-based text only once a user is set.
            addFriendSucceededMessageElement.setUser(user);
            setContentText(addFriendSucceededMessageElement.getContent());
            Glide.with(LangLandApp.instance).load(user.getAvatar_original()).dontAnimate().placeholder(R.mipmap.default_head).into(avatarView);
        } else {
            setContentText("");
            // Clearing first cancels any Glide load still aimed at this view from an earlier bind,
            // so a late image cannot replace the default head.
            Glide.clear(avatarView);
            avatarView.setImageResource(R.mipmap.default_head);
            ProfileManager.getInstance().loadUserOrFetch(addFriendSucceededMessageElement.getFromAccount(), new DataCallBack<User>() {
                @Override
                public void onSuccess(User data) {
                    addFriendSucceededMessageElement.setUser(data);
                    // Posting the element, rather than drawing here, leaves avatarView alone,
                    // because this provider may have bound it to another element by the time the
                    // callback runs.
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(addFriendSucceededMessageElement));
                }

                @Override
                public void onError(String errorMessage) {

                }
            });
        }

    }

    private void setContentText(String text) {
        messageView.setText(text);
    }

}
