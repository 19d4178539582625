/*
 * Shows an instant-messaging conversation as a RecyclerView whose rows share one base layout, with
 * content specific to each message type supplied by a MessageElementProvider. The adapter maps
 * each MessageElement's type ordinal to a view type. In onCreateViewHolder it creates the matching
 * provider once per ViewHolder and puts the provider's view into the row's message_content frame.
 * On each bind, the holder first applies the visibility and alignment rules read from the provider
 * class's MessageElementProviderLayoutRule annotation, then the provider fills its content, and
 * the adapter sets the send-status indicators and the sender's avatar and name. Group members
 * missing from the cache are fetched asynchronously, and an EventBus event asks for the row to be
 * refreshed once a member arrives.
 */
package cc.obnovo.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.im.model.CourseMessageElementProvider;
import cc.obnovo.im.model.GroupTipsMessageElementProvider;
import cc.obnovo.im.model.ImageMessageElementProvider;
import cc.obnovo.im.model.LLRewardTipsMessageElementProvider;
import cc.obnovo.im.model.LLTipsMessageElementProvider;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.im.model.MessageElementProvider;
import cc.obnovo.im.model.MessageElementProviderLayoutRule;
import cc.obnovo.im.model.NewAuthMessageElementProvider;
import cc.obnovo.im.model.OrderOperationMessageElementProvider;
import cc.obnovo.im.model.OrderStatusTipsMessageElementProvider;
import cc.obnovo.im.model.PresentMessageElementProvider;
import cc.obnovo.im.model.SoundMessageElementProvider;
import cc.obnovo.im.model.TextMessageElementProvider;
import cc.obnovo.im.model.TopicMessageElementProvider;
import cc.obnovo.im.model.UnknownMessageElementProvider;
import cc.obnovo.im.model.VCardMessageElementProvider;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessageStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The only constructors declared take an AttributeSet, so instances come from layout inflation or
 * from callers that pass attributes; the list behaviour is plain RecyclerView.
 */
public class MessageListView extends RecyclerView {
    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds the ArrayList passed to the constructor by reference, so later changes the caller
     * makes to that list are what getItemCount and onBindViewHolder see; the caller must notify
     * the adapter after changing it.
     */
    public static class MessageElementListAdapter extends Adapter<MessageElementListAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<MessageElement> mMessageElements;

        /**
         * Supplies the conversation type name and peer id, is handed to every provider's bindView,
         * and starts UserInfoActivity when a group avatar is tapped.
         */
        private ConversationDelegate mConversationDelegate;

        /**
         * RecyclerView recycles holders only within one view type, and the view type is the
         * element's type ordinal, so the provider stored here always matches the kind of element
         * bound to this holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            MessageElementProvider messageElementProvider;
            TextView message_timestamp;
            LinearLayout message_user_info;
            TextView message_user_info_title;
            TextView message_user_info_name;

            CircleImageView message_avatar_left;
            CircleImageView message_avatar_right;
            FrameLayout message_content;
            FrameLayout message_send_status;
            ProgressBar message_sending_progressbar;
            ImageView message_sending_failed_icon;

            public ViewHolder(View itemView, MessageElementProvider provider) {
                super(itemView);

                message_timestamp = (TextView) itemView.findViewById(R.id.message_timestamp);
                message_user_info = (LinearLayout) itemView.findViewById(R.id.message_user_info);
                message_user_info_title = (TextView) itemView.findViewById(R.id.message_user_info_title);
                message_user_info_name = (TextView) itemView.findViewById(R.id.message_user_info_name);
                message_avatar_left = (CircleImageView) itemView.findViewById(R.id.message_avatar_left);
                message_avatar_right = (CircleImageView) itemView.findViewById(R.id.message_avatar_right);
                message_content = (FrameLayout) itemView.findViewById(R.id.message_content);
                message_send_status = (FrameLayout) itemView.findViewById(R.id.message_send_status);
                message_sending_progressbar = (ProgressBar) itemView.findViewById(R.id.message_sending_progressbar);
                message_sending_failed_icon = (ImageView) itemView.findViewById(R.id.message_sending_failed_icon);

                messageElementProvider = provider;
            }

            /**
             * The annotation is read by reflection on every bind; getAnnotation returns null when
             * the provider class lacks it, and the first rule access would then throw, so every
             * provider class must carry MessageElementProviderLayoutRule.
             */
            public void applyMessageElementProviderAndLayoutRule(MessageElement messageElement) {
                final MessageElementProviderLayoutRule rule = messageElementProvider.getClass()
                        .getAnnotation(MessageElementProviderLayoutRule.class);

                // The timestamp header shows on a message that starts a new time group, when the
                // provider shows times.
                if (rule.showTime() && messageElement.isSameAsParent()) {
                    // Both branches set visibility because holders are recycled; a header shown
                    // for an earlier element must be hidden again explicitly.
                    message_timestamp.setVisibility(View.VISIBLE);
                    message_timestamp
                            .setText(DateUtil.formatTimestampSeconds(messageElement.getTimeStamp()));
                } else {
                    message_timestamp.setVisibility(View.GONE);
                }

                // Avatars follow showName rather than showAvatar: your own messages show only the
                // right avatar, incoming ones only the left, and with showName off both are
                // hidden.
                if (rule.showName()) {
                    if (messageElement.isSelf()) {
                        message_avatar_right.setVisibility(View.VISIBLE);
                        message_avatar_left.setVisibility(View.GONE);
                    } else {
                        message_avatar_right.setVisibility(View.GONE);
                        message_avatar_left.setVisibility(View.VISIBLE);
                    }
                } else {
                    message_avatar_left.setVisibility(View.GONE);
                    message_avatar_right.setVisibility(View.GONE);
                }

                // The sender strip shows only for incoming group messages whose provider has
                // showTime set. For example, an incoming text in a group shows it, while the same
                // message in a C2C conversation hides it even though onBindViewHolder may still
                // set the name text.
                if (rule.showTime() && !messageElement.isSelf()) {
                    if (TIMConversationType.Group.equals(messageElement.getConversationType())) {
                        message_user_info_title.setVisibility(View.VISIBLE);
                        message_user_info_name.setVisibility(View.VISIBLE);

                        message_user_info.setVisibility(View.VISIBLE);
                    } else {
                        message_user_info_title.setVisibility(View.GONE);
                        message_user_info_name.setVisibility(View.GONE);

                        message_user_info.setVisibility(View.GONE);
                    }
                } else {
                    // Title and name keep whatever visibility they had before, but hiding their
                    // container hides them as well.
                    message_user_info.setVisibility(View.GONE);
                }

                // This frame holds the progress bar and the failed icon, whose own visibility
                // onBindViewHolder sets from the message status; the frame itself shows only for
                // your own messages.
                if (rule.showStatus() && messageElement.isSelf()) {
                    message_send_status.setVisibility(View.VISIBLE);
                } else {
                    message_send_status.setVisibility(View.GONE);
                }

                // message_content must sit in a RelativeLayout for this cast to work.
                // addRule(verb, 0) removes a rule, so each branch clears the two rules it does not
                // want; without that, a recycled row could keep conflicting alignments such as
                // both left and right.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message_content.getLayoutParams();
                // Providers with showAvatar set get centred content; otherwise your own messages
                // align right and incoming ones align left.
                if (rule.showAvatar()) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (messageElement.isSelf()) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                }
            }
        }

        /**
         * The context is used to build the inflater and to start every Glide load in
         * onBindViewHolder.
         */
        public MessageElementListAdapter(Context mContext, ArrayList<MessageElement> messageElements, ConversationDelegate conversationDelegate) {
            super();

            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
            mMessageElements = messageElements;

            mConversationDelegate = conversationDelegate;
        }

        /**
         * messageElementChatType is the ordinal returned by getItemViewType. Each listed ordinal
         * maps to one provider class, for example LLREWARDOPERATION maps to
         * PresentMessageElementProvider, and UNKNOWN or any unlisted ordinal gets
         * UnknownMessageElementProvider.
         */
        @Override
        public MessageElementListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int messageElementChatType) {
            final View itemView;
            // Inflated against the parent without attaching, so layout params declared on the
            // root of base_message_item are applied.
            itemView = mInflater.inflate(R.layout.base_message_item, parent, false);

            MessageElementProvider messageElementProvider;
            if (messageElementChatType == MessageElement.MessageElementType.UNKNOWN.ordinal()) {
                messageElementProvider = new UnknownMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.TEXT.ordinal()) {
                messageElementProvider = new TextMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.IMAGE.ordinal()) {
                messageElementProvider = new ImageMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.SOUND.ordinal()) {
                messageElementProvider = new SoundMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.GROUPTIPS.ordinal()) {
                messageElementProvider = new GroupTipsMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.VCARD.ordinal()) {
                messageElementProvider = new VCardMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.TOPIC.ordinal()) {
                messageElementProvider = new TopicMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.ORDEROPERATION.ordinal()) {
                messageElementProvider = new OrderOperationMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.ORDERSTATUSTIPS.ordinal()) {
                messageElementProvider = new OrderStatusTipsMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.LLTIPS.ordinal()) {
                messageElementProvider = new LLTipsMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.LLREWARDOPERATION.ordinal()) {
                messageElementProvider = new PresentMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.LLREWARDTIPS.ordinal()) {
                messageElementProvider = new LLRewardTipsMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.COURSEORDER.ordinal()) {
                messageElementProvider = new CourseMessageElementProvider();
            } else if (messageElementChatType == MessageElement.MessageElementType.NEWAUTH.ordinal()) {
                messageElementProvider = new NewAuthMessageElementProvider();
            } else {
                messageElementProvider = new UnknownMessageElementProvider();
            }

            // The content view is created once per holder and reused on every later bind of that
            // holder. It is built against the RecyclerView parent but added to the row's own
            // frame.
            View content = messageElementProvider.createView(
                    mInflater,
                    parent.getContext(),
                    parent);

            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.message_content);
            frameLayout.addView(content);

            return new ViewHolder(itemView, messageElementProvider);
        }

        /**
         * Order matters here. The layout rule sets shared visibility first, then the provider
         * binds its content, then this method sets status and sender details, and some of these
         * (the title) override what the rule set.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final MessageElement messageElement = mMessageElements.get(position);
            holder.applyMessageElementProviderAndLayoutRule(messageElement);
            holder.messageElementProvider.bindView(messageElement, mConversationDelegate);

            // At most one indicator shows: Sending shows the progress bar, SendFail shows the
            // failed icon, and any other status hides both.
            holder.message_sending_progressbar
                    .setVisibility(TIMMessageStatus.Sending.equals(messageElement.getStatus())
                            ? View.VISIBLE
                            : View.GONE);
            holder.message_sending_failed_icon
                    .setVisibility(TIMMessageStatus.SendFail.equals(messageElement.getStatus())
                            ? View.VISIBLE
                            : View.GONE);

            // A new listener is set on every bind so that it captures the element now in this row
            // and not one from an earlier bind; the resend passes no callback.
            holder.message_sending_failed_icon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageManager.getInstance()
                                    .resendMessage(messageElement, null);
                        }
                    });

            if (messageElement.isSelf()) {
                // Your own avatar always comes from the current user's profile, with dontAnimate
                // turning off Glide's fade so recycled rows do not flicker between images.
                Glide.with(mContext)
                        .load(LangLandApp.instance.getCurrentUser().getAvatar_original())
                        .dontAnimate()
                        .placeholder(R.mipmap.default_head)
                        .into(holder.message_avatar_right);
            } else {
                final String senderIdentifier = messageElement.getSender();
                final String conversationTypeName = mConversationDelegate.getConversationTypeName();

                // The branch is chosen by comparing getConversationTypeName() against the literals
                // "C2C" and "Group". Any other value leaves the left avatar and name as they were,
                // which may be content from a recycled row.
                if ("C2C".equals(conversationTypeName)) {
                    // "10000" is the system account
                    if ("10000".equals(senderIdentifier)) {
                        holder.message_avatar_left.setImageResource(R.drawable.icon_sysim);
                    } else {
                        // Only the cache is checked; on a miss nothing is fetched, and the name
                        // and left avatar stay as they were.
                        User user = ProfileManager.getInstance().getCachedUser(senderIdentifier);
                        if (user != null) {
                            holder.message_user_info_name.setText(user.getFull_name());
                            Glide.with(mContext)
                                    .load(user.getAvatar_original())
                                    .dontAnimate()
                                    .placeholder(R.mipmap.default_head)
                                    .into(holder.message_avatar_left);
                        }
                    }
                } else if ("Group".equals(conversationTypeName)) {
                    // The avatar is reset to the default head first so that, until the member is
                    // known, a recycled row does not show the previous sender's picture.
                    holder.message_avatar_left
                            .setImageResource(R.mipmap.default_head);

                    // This listener is set only in the group branch; it opens the sender's profile
                    // with the sender id under the "userid" extra.
                    holder.message_avatar_left.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mConversationDelegate.startActivityWithExtra(
                                            UserInfoActivity.class,
                                            "userid",
                                            senderIdentifier);
                                }
                            });

                    // The member is looked up by the group's peer id together with the sender id.
                    GroupMember groupMember = ProfileManager.getInstance().getGroupMember(mConversationDelegate.getPeer(), senderIdentifier);
                    if (groupMember != null) {
                        holder.message_user_info_name.setText(groupMember.getUser_name());
                        // Role type "1" shows the title with the lord string; any other role hides
                        // it, overriding the visibility the layout rule gave it.
                        if ("1".equals(groupMember.getRole_type())) {
                            holder.message_user_info_title.setVisibility(View.VISIBLE);
                            holder.message_user_info_title.setText(R.string
                                    .lord);
                        } else {
                            holder.message_user_info_title.setVisibility(View.GONE);
                        }
                        Glide.with(mContext)
                                .load(groupMember.getAvatar_original())
                                .dontAnimate()
                                .placeholder(R.mipmap.default_head)
                                .into(holder.message_avatar_left);
                    } else {
                        // On a cache miss the member is fetched. On success the first returned
                        // member is cached and an event carrying this element is posted so that
                        // subscribers rebind it, and the next getGroupMember call then hits the
                        // cache. An empty or null list and any error do nothing, which leaves the
                        // default head in place.
                        ProfileManager.getInstance().loadGroupMembers(mConversationDelegate.getPeer(), senderIdentifier, new DataCallBack<List<GroupMember>>() {
                            @Override
                            public void onSuccess(List<GroupMember> data) {
                                if (data != null && data.size() > 0) {
                                    ProfileManager.getInstance().cacheGroupMember(data.get(0));

                                    // Notify those views to refresh
                                    EventBus.getDefault()
                                            .post(new MessageManager.MessageElementContentNeedRefreshEvent(messageElement));
                                }
                            }

                            @Override
                            public void onError(String errMessage) {
                            }
                        });
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mMessageElements.size();
        }

        /**
         * The view type is the ordinal of getType(), which is why onCreateViewHolder compares
         * against ordinal() values; getType() must not return null.
         */
        @Override
        public int getItemViewType(int position) {
            return mMessageElements.get(position).getType().ordinal();
        }
    }
}
