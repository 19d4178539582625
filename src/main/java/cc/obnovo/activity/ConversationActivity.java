/*
 * Runs the chat screen for one instant-messaging conversation, either one-to-one (C2C) or group,
 * on the Tencent TIM SDK. init reads the peer and type from the launching Intent, opens the
 * TIMConversation, fills the toolbar from cached or freshly loaded profiles and loads the newest
 * 50 messages into the ConversationFrameLayout. Older pages are then fetched backwards from
 * oldestMessage while hasMoreHistory holds. The layout drives the activity through
 * ConversationDelegate callbacks, which send text, voice, image and vCard messages, start VoIP
 * calls and launch pickers whose results come back through onActivityResult by request code.
 * Incoming messages and group quit or clear events arrive through the onEventMainThread handlers,
 * and selectedMessage ties a long-pressed message to the context menu and to forwarding.
 */
package cc.obnovo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.CrashData;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.asynctask.FileTaskCallBack;
import cc.obnovo.component.ConversationFrameLayout;
import cc.obnovo.component.MessageListView;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.component.tourguide.Overlay;
import cc.obnovo.component.tourguide.Pointer;
import cc.obnovo.component.tourguide.TourGuide;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.ConversationAttrs;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.flux.voip.VOIPActionCreator;
import cc.obnovo.http.ApiException;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.im.model.ImageMessageElement;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.im.model.SoundMessageElement;
import cc.obnovo.im.model.VCardMessageElement;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.presenter.IMTopicsPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.OrderChatManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.PushUtil;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.SoundManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ConversationActivity extends BaseActivity implements SelectionDialog.SelectionDialogListener, ConversationDelegate {
    /**
     * String resource ids for accepting or refusing an invitation, filled in the static
     * initializer.
     */
    public static final int[] INVITATION_OPTIONS;
    /**
     * String resource ids for the two picture sources, album then camera, filled in the static
     * initializer.
     */
    public static final int[] PICTURE_SOURCE_OPTIONS;
    private static final String TAG;
    /**
     * Non-null only while a tutorial overlay is on screen; the overlay click handler and onKeyDown
     * clean it up and reset it to null.
     */
    TourGuide mTutorialHandler;
    /**
     * Either "C2C" or "Group" once init has passed its check, and used as the type key for the
     * conversation attributes and unlistened-sound lookups.
     */
    private String conversationTypeName;
    private String peerId;
    private TIMConversationType conversationType;
    private TIMConversation conversation;
    private ConversationFrameLayout mConversationFrameLayout;
    private TextView nameView;
    private LinearLayout timeContainer;
    private TextView timeView;
    private TextView onlineStatusView;
    /**
     * Absolute path of the file the camera was asked to write, kept until the capture result
     * (request code 0) sends it.
     */
    private String cameraImagePath;
    private Topic topic;
    private OrderChat orderChat;
    /**
     * Message most recently tapped; the context menu, copy, delete and forward (request code 5)
     * all act on it.
     */
    private MessageElement selectedMessage;
    private IMTopicsPresenter topicsPresenter;
    /**
     * Paging cursor: the oldest message of the last page fetched, whether or not that message was
     * shown.
     */
    private TIMMessage oldestMessage;
    /**
     * Cleared once a page returns fewer than 50 messages, which stops further history requests.
     */
    private boolean hasMoreHistory;
    /**
     * Guards the profile callbacks: init sets it to true, and the network callbacks set it to
     * false so a later cached-load callback no longer touches the toolbar.
     */
    private boolean isActive;
    private ChatOperationPresenter chatOperationPresenter;
    private User user;
    private String tutorialTipKey;
    /**
     * Set by init for C2C chats other than the official notification account, so initView2 knows a
     * tutorial may apply.
     */
    private boolean tutorialPending;

    public ConversationActivity() {
        this.topicsPresenter = new IMTopicsPresenter();
        this.hasMoreHistory = true;
        this.isActive = true;
        this.chatOperationPresenter = new ChatOperationPresenter();
        // TAG is already set here because the static initializer runs before any instance is
        // built, so the key is "show tip " plus the simple class name.
        this.tutorialTipKey = "show tip " + TAG;
        this.tutorialPending = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.conversation_activity);
        // Registers this activity with the default EventBus; onDestroy unregisters the same
        // instance.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows a click-to-dismiss tour-guide tip over one toolbar control. Stage 1 points at the
     * reward view with the reward text, and any other stage points at the dial view with the
     * video-chat text. The tip only appears when the target view is VISIBLE, with the tooltip
     * on top (Gravity.TOP). Showing it writes false under tutorialTipKey, so a later
     * initView2 will not show it again.
     */
    private void showTutorialTip(final int stage) {
        String normalString = this.getResources().getString(R.string.video_chat_tip);
        String goldString = this.getResources().getString(R.string.a_reward_tips_2);
        String desc = stage == 1 ? goldString : normalString;
        final View view = this.findViewById(stage == 1 ? R.id.reward : R.id.dial);
        if (view.getVisibility() == View.VISIBLE) {
            this.mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click).setPointer(new Pointer()).setToolTipGravity(Gravity.TOP).setToolTipShadow(false).setToolTipDescription(desc).setOverlayBackgroundColor(this.getResources().getColor(R.color.design_fab_shadow_start_color)).overlayDisableClick(false).overlayDisableClickThroughHole(false).setOverlayStyle(Overlay.Style.RoundRectangle).setOverlayOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConversationActivity.this.mTutorialHandler != null) {
                        ConversationActivity.this.mTutorialHandler.cleanUp();
                    }
                    ConversationActivity.this.mTutorialHandler = null;
                    // Stage 0 chains into stage 1 when dismissed, so the two tips appear one after
                    // the other; dismissing stage 1 ends the tour.
                    if (stage == 0) {
                        ConversationActivity.this.showTutorialTip(1);
                    }
                }
            }).playOn(view);
            SharedPreferencesUtil.putBoolean(this, this.tutorialTipKey, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are cleared on every resume, so returning to the chat removes anything
        // posted while it was in the background.
        PushUtil.clearNotifications();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        this.mConversationFrameLayout = (ConversationFrameLayout) this.findViewById(R.id.conversation);
        // init must run first, because it is what sets tutorialPending.
        this.init();
        // The preference defaults to true, so the tip shows on first use and never again once
        // showTutorialTip has stored false.
        if (this.tutorialPending && SharedPreferencesUtil.getBoolean(this, this.tutorialTipKey, true)) {
            this.showTutorialTip(0);
        }

    }

    /**
     * Fills the toolbar for a one-to-one chat and keeps the user for the gift screen opened from
     * openPresentMoney.
     */
    private void showUserInfo(User user) {
        this.user = user;
        TimeZone localTimezone;
        // "10004" is the customer service account
        if (LangLandApp.instance.getCurrentUser() != null && TextUtils.equals("10004", LangLandApp.instance.getCurrentUser().getUser_id())) {
            this.nameView.setText(user.getFull_name());
            this.timeView.setVisibility(View.GONE);
            this.onlineStatusView.setText(user.getUser_id());
        } else {
            if (TextUtils.equals("10004", this.peerId)) {
                this.nameView.setText(R.string.custom_service);
            } else {
                this.nameView.setText(user.getFull_name());
            }

            // The peer's clock is shown in their own zone and falls back to Asia/Shanghai when the
            // profile has none, so the label reflects the time where the peer is.
            if (user.getTimezone() != null) {
                localTimezone = TimeZone.getTimeZone(user.getTimezone());
            } else {
                localTimezone = TimeZone.getTimeZone("Asia/Shanghai");
            }

            this.timeView.setVisibility(View.VISIBLE);
            this.timeView.setText(DateUtil.formatTime(new Date(), localTimezone));
            // Only -1, 0 and 1 are mapped; any other status leaves the previous text in place.
            switch (user.getOnline_status()) {
                case -1:
                    this.onlineStatusView.setText(R.string.online_status_offline);
                    break;
                case 0:
                    this.onlineStatusView.setText(R.string.online_status_busy);
                    break;
                case 1:
                    this.onlineStatusView.setText(R.string.online_status_free);
            }
        }

    }

    private void showGroupInfo(Group group) {
        this.nameView.setText(group.getGroup_name());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.init();
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    /**
     * Rebuilds all per-conversation state from the current Intent. Order matters: the conversation
     * must exist before setReadMessage and the delegate must be set before any message list
     * reaches the layout. loadRecentMessages runs last. Throws IllegalArgumentException when the
     * type extra is neither "C2C" nor "Group".
     */
    private void init() {
        this.isActive = true;
        this.hasMoreHistory = true;
        Intent intent = this.getIntent();
        this.conversationTypeName = intent.getStringExtra("conversation_type");
        this.peerId = intent.getStringExtra("peer");
        Topic topicExtra = intent.getParcelableExtra("topic");
        // A topic with pay type 3 is not kept, and when the new Intent carries no usable topic,
        // any topic from an earlier init remains.
        if (topicExtra != null && topicExtra.getPay_type() != 3) {
            this.topic = topicExtra;
        }

        // Runs before the type check, so even a conversation that is about to be rejected gets its
        // attributes row checked.
        this.ensureConversationAttrs(this.conversationTypeName, this.peerId);
        if ("C2C".equals(this.conversationTypeName)) {
            this.conversationType = TIMConversationType.C2C;
            // Only C2C chats look up an order; in a group chat orderChat keeps whatever value it
            // already had.
            this.orderChat = OrderChatManager.getInstance().findChatWithUser(this.peerId);
        } else {
            if (!"Group".equals(this.conversationTypeName)) {
                throw new IllegalArgumentException("Conversation type must be C2C or Group!");
            }

            this.conversationType = TIMConversationType.Group;
        }

        this.conversation = TIMManager.getInstance().getConversation(this.conversationType, this.peerId);
        this.setReadMessage();
        this.mConversationFrameLayout.setConversationDelegate(this);
        // "10000" is the official notification account
        if (TIMConversationType.C2C.equals(this.conversationType) && "10000".equals(this.peerId)) {
            this.setToolbarTitle(this.getString(R.string.official_notification));
        } else {
            this.setToolbarCenterLayout(R.layout.conversation_toolbar_centerview);
            this.nameView = (TextView) this.findViewById(R.id.conversation_toolbar_profile_name);
            this.timeContainer = (LinearLayout) this.findViewById(R.id.conversation_toolbar_user_time_container);
            this.timeView = (TextView) this.findViewById(R.id.conversation_toolbar_user_time);
            this.onlineStatusView = (TextView) this.findViewById(R.id.conversation_toolbar_user_online_status);
            if (TIMConversationType.Group.equals(this.conversationType)) {
                this.timeContainer.setVisibility(View.GONE);
            }
        }

        User user;
        Group group;
        if (TIMConversationType.C2C.equals(this.conversationType)) {
            if (!"10000".equals(this.peerId)) {
                this.tutorialPending = true;
                // A cached profile is shown at once. Otherwise a local load and a network fetch
                // start together; whichever network callback returns clears isActive, so a later
                // local result cannot overwrite fresher network data.
                user = ProfileManager.getInstance().getCachedUser(this.peerId);
                if (user != null) {
                    this.showUserInfo(user);
                } else {
                    ProfileManager.getInstance().loadUser(this.peerId, new DataCallBack<User>() {
                        @Override
                        public void onSuccess(User data) {
                            if (ConversationActivity.this.isActive) {
                                ConversationActivity.this.showUserInfo(data);
                            }

                        }

                        @Override
                        public void onError(String message) {
                            if (ConversationActivity.this.isActive) {
                                // When the profile cannot be loaded the raw peer id stands in for
                                // the name.
                                ConversationActivity.this.nameView.setText(ConversationActivity.this.peerId);
                            }

                        }
                    });
                    ProfileManager.getInstance().fetchUserFromNetwork(this.peerId, new DataCallBack<User>() {
                        @Override
                        public void onSuccess(User data) {
                            ConversationActivity.this.isActive = false;
                            ConversationActivity.this.showUserInfo(data);
                        }

                        @Override
                        public void onError(String message) {
                            ConversationActivity.this.isActive = false;
                            ConversationActivity.this.nameView.setText(ConversationActivity.this.peerId);
                        }
                    });
                }
            }
        } else {
            // Mirrors the user path: a cached group is shown directly, otherwise a local load and
            // a network fetch race, and the network result wins by clearing isActive.
            group = ProfileManager.getInstance().getCachedGroup(this.peerId);
            if (group != null) {
                this.showGroupInfo(group);
            } else {
                ProfileManager.getInstance().loadGroup(this.peerId, new DataCallBack<Group>() {
                    @Override
                    public void onSuccess(Group data) {
                        this.bindGroup(data);
                    }

                    @Override
                    public void onError(String message) {
                        if (ConversationActivity.this.isActive) {
                            ConversationActivity.this.nameView.setText(ConversationActivity.this.peerId);
                        }

                    }

                    public void bindGroup(Group data) {
                        if (ConversationActivity.this.isActive) {
                            ConversationActivity.this.showGroupInfo(data);
                        }

                    }
                });
                ProfileManager.getInstance().fetchGroupFromNetwork(this.peerId, new DataCallBack<Group>() {
                    @Override
                    public void onSuccess(Group data) {
                        this.bindGroup(data);
                    }

                    @Override
                    public void onError(String message) {
                        ConversationActivity.this.isActive = false;
                        ConversationActivity.this.nameView.setText(ConversationActivity.this.peerId);
                    }

                    public void bindGroup(Group data) {
                        ConversationActivity.this.isActive = false;
                        ConversationActivity.this.showGroupInfo(data);
                    }
                });
            }
        }

        this.loadRecentMessages();
    }

    /**
     * Marks every message in the conversation as read and posts an
     * UpdateTotalUnreadMessageCountEvent. It is called after each load and after each
     * batch of matching incoming messages, so the chat stays read while it is open.
     */
    private void setReadMessage() {
        this.conversation.setReadMessage();
        EventBus.getDefault().post(new cc.obnovo.utils.MessageManager.UpdateTotalUnreadMessageCountEvent(true));
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before teardown so no voice message keeps playing after the screen
        // closes.
        SoundManager.getInstance().stopPlayback();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The layout gets to close its own panels first, but its result is ignored here
                // and the base back handling always runs.
                this.mConversationFrameLayout.onBackPressed();
                handled = super.navigateUp();
                break;
            case R.id.conversation_info:
                // The official account has no settings screen; for every other peer the screen
                // depends on the type, user settings for C2C and group settings otherwise.
                if (!"10000".equals(this.peerId)) {
                    Intent intent = new Intent(this, TIMConversationType.C2C.equals(this.conversationType) ? ConversationUserSettingActivity.class : GroupSetActivity.class);
                    intent.putExtra("targetId", this.peerId);
                    this.startActivity(intent);
                }
            // The settings case has no break, so it also falls through to the base handler.
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean navigateUp() {
        // Back closes an open panel in the layout first; only when the layout reports nothing to
        // close does the base activity handle it.
        return !this.mConversationFrameLayout.onBackPressed() ? super.navigateUp() : true;
    }

    private void addNewMessages(List<MessageElement> elements) {
        this.mConversationFrameLayout.addNewMessageElementList(elements);
    }

    /**
     * Fetches the newest 50 messages and replaces the whole list in the layout. The SDK list is
     * walked from its last index to its first, so the last entry becomes the paging cursor and the
     * list handed on runs oldest first. Deleted, invalid, empty, unparsable and hidden messages
     * are skipped. A fetch error leaves the list unchanged.
     */
    private void loadRecentMessages() {
        this.conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> messageList) {
                ConversationActivity.this.setReadMessage();
                final ArrayList data = new ArrayList();
                int size = messageList.size();
                // For example, 30 returned messages mean this was the whole history, so
                // hasMoreHistory becomes false and no page is requested later.
                if (size < 50) {
                    ConversationActivity.this.hasMoreHistory = false;
                }

                final ArrayList soundMessageUuids = new ArrayList();

                for (int i = size - 1; i >= 0; --i) {
                    TIMMessage message = messageList.get(i);
                    if (i == size - 1) {
                        ConversationActivity.this.oldestMessage = message;
                    }

                    if (!TIMMessageStatus.HasDeleted.equals(message.status()) && !TIMMessageStatus.Invalid.equals(message.status()) && message.getElementCount() > 0L) {
                        MessageElement messageElement = MessageElement.fromMessage(message);
                        if (messageElement != null && !messageElement.isHidden()) {
                            data.add(messageElement);
                            if (messageElement instanceof SoundMessageElement) {
                                ((SoundMessageElement) messageElement).setState(1);
                                soundMessageUuids.add(((SoundMessageElement) messageElement).getUuid());
                            }
                        }
                    }
                }

                if (soundMessageUuids.size() > 0) {
                    // The list is only handed to the layout after the lookup returns. When the
                    // lookup fails, the list is still shown, with every voice message left in
                    // state 1.
                    DataHelper.getInstance().getUnlistenedUuids(ConversationActivity.this.conversationTypeName, ConversationActivity.this.peerId, soundMessageUuids, new DatabaseCallBack<List<String>>() {
                        @Override
                        public void onSuccess(List<String> unlistenedUuids) {
                            Iterator elementIterator = data.iterator();

                            while (elementIterator.hasNext()) {
                                MessageElement messageElement = (MessageElement) elementIterator.next();
                                if (messageElement instanceof SoundMessageElement) {
                                    Iterator uuidIterator = unlistenedUuids.iterator();

                                    while (uuidIterator.hasNext()) {
                                        String uuid = (String) uuidIterator.next();
                                        if (uuid.equals(((SoundMessageElement) messageElement).getUuid())) {
                                            ((SoundMessageElement) messageElement).setState(0);
                                        }
                                    }
                                }
                            }

                            ConversationActivity.this.mConversationFrameLayout.setMessageElementList(data);
                        }

                        @Override
                        public void onError(String message) {
                            ConversationActivity.this.mConversationFrameLayout.setMessageElementList(data);
                        }
                    });
                } else {
                    ConversationActivity.this.mConversationFrameLayout.setMessageElementList(data);
                }

            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    @Override
    public void loadMoreHistory() {
        if (this.hasMoreHistory) {
            this.conversation.getMessage(50, this.oldestMessage, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onSuccess(List<TIMMessage> messageList) {
                    final ArrayList data = new ArrayList();
                    int size = messageList.size();
                    if (size < 50) {
                        ConversationActivity.this.hasMoreHistory = false;
                    }

                    final ArrayList soundMessageUuids = new ArrayList();

                    for (int i = size - 1; i >= 0; --i) {
                        TIMMessage message = messageList.get(i);
                        if (i == size - 1) {
                            ConversationActivity.this.oldestMessage = message;
                        }

                        if (!TIMMessageStatus.HasDeleted.equals(message.status()) && !TIMMessageStatus.Invalid.equals(message.status()) && message.getElementCount() > 0L) {
                            MessageElement messageElement = MessageElement.fromMessage(message);
                            if (messageElement != null && !messageElement.isHidden()) {
                                data.add(messageElement);
                                if (messageElement instanceof SoundMessageElement) {
                                    ((SoundMessageElement) messageElement).setState(1);
                                    soundMessageUuids.add(((SoundMessageElement) messageElement).getUuid());
                                }
                            }
                        }
                    }

                    if (soundMessageUuids.size() > 0) {
                        DataHelper.getInstance().getUnlistenedUuids(ConversationActivity.this.conversationTypeName, ConversationActivity.this.peerId, soundMessageUuids, new DatabaseCallBack<List<String>>() {
                            @Override
                            public void onSuccess(List<String> unlistenedUuids) {
                                Iterator elementIterator = data.iterator();

                                while (elementIterator.hasNext()) {
                                    MessageElement messageElement = (MessageElement) elementIterator.next();
                                    if (messageElement instanceof SoundMessageElement) {
                                        Iterator uuidIterator = unlistenedUuids.iterator();

                                        while (uuidIterator.hasNext()) {
                                            String uuid = (String) uuidIterator.next();
                                            if (uuid.equals(((SoundMessageElement) messageElement).getUuid())) {
                                                ((SoundMessageElement) messageElement).setState(0);
                                            }
                                        }
                                    }
                                }

                                ConversationActivity.this.mConversationFrameLayout.addHistoryMessageElementList(data);
                            }

                            @Override
                            public void onError(String message) {
                                ConversationActivity.this.mConversationFrameLayout.addHistoryMessageElementList(data);
                            }
                        });
                    } else {
                        ConversationActivity.this.mConversationFrameLayout.addHistoryMessageElementList(data);
                    }

                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }

    }

    @Override
    public boolean hasMoreHistory() {
        return this.hasMoreHistory;
    }

    @Override
    public void sendTextMessage(String message) {
        // Sends the given string as a plain text message in the current conversation.
        TIMTextElem elem = new TIMTextElem();
        elem.setText(message);
        MessageManager.getInstance().sendMessage(this.conversation, elem, null);
    }

    @Override
    public void sendFile(File file, final long duration) {
        final TIMSoundElem elem = new TIMSoundElem();
        AndroidUtilities.readFile(file, new FileTaskCallBack<byte[]>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(byte[] bytes) {
                this.sendSoundData(bytes);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCancelled(byte[] bytes) {
                this.ignoreSoundData(bytes);
            }

            public void sendSoundData(byte[] bytes) {
                if (bytes != null) {
                    elem.setData(bytes);
                    elem.setDuration(duration);
                    MessageManager.getInstance().sendMessage(ConversationActivity.this.conversation, elem, null);
                }

            }

            public void ignoreSoundData(byte[] bytes) {
            }
        });
    }

    public void openPictureChooser() {
        Intent intent = new Intent(this, ChoosePictureActivity.class);
        // Request code 1; the chosen paths come back in the "data" string list handled by
        // onActivityResult.
        this.startActivityForResult(intent, 1);
    }

    @Override
    public void takePhoto() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File imageFile = AndroidUtilities.createImageFile();
            // If no file could be created the camera still opens without an output target, and
            // cameraImagePath keeps its previous value.
            if (imageFile != null) {
                intent.putExtra("output", Uri.fromFile(imageFile));
                this.cameraImagePath = imageFile.getAbsolutePath();
            }

            this.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void selectUserOrGroup() {
        Intent intent = new Intent(this, SelectUserOrGroupActivity.class);
        this.startActivityForResult(intent, 2);
    }

    @Override
    public void startCall() {
        boolean startVideoCall = false;
        if (this.app.getAgoraApi() != null && this.app.getAgoraApi().isOnline() == 0) {
            this.showMessageDialog(this.getString(R.string.alert_dialog_title), this.getString(R.string.voip_error), null);
            CrashData.labelsLoaded = true;
            VOIPActionCreator.getInstance().onChannelInfo(this.app.getVenderId(), this.app.getCurrentUser().getUser_id(), this.app.getCacheData().getSwToken());
        } else if (this.app.isAutoLogin()) {
            this.startVoipCall();
        } else if (this.orderChat == null) {
            this.showToast(this.getString(R.string.allow_call_tips));
        } else {
            int payType = this.orderChat.getTopic().getPay_type();
            int payStatus = this.orderChat.getPay_status();
            int orderStatus = this.orderChat.getOrder_status();
            // A call is only allowed for orders in one of these pay/order states
            if (payType == 3 && payStatus == 0 && orderStatus == 3 || (payType == 2 || payType == 1) && (payStatus == 1 || payStatus == 5) && orderStatus == 3) {
                startVideoCall = true;
            }

            if (startVideoCall) {
                this.startVoipCall();
            } else {
                this.showToast(this.getString(R.string.allow_call_tips));
            }
        }

    }

    private void startVoipCall() {
        // A call to one's own id is silently skipped. Both ids must parse as int, otherwise
        // parseInt throws NumberFormatException.
        if (!this.peerId.equals(this.app.getCurrentUser().getUser_id())) {
            // The smaller user id goes first so both sides build the same channel name
            String channel;
            // For example, peer "25" and self "7" give "7-25" from either side.
            if (Integer.parseInt(this.peerId) > Integer.parseInt(this.app.getCurrentUser().getUser_id())) {
                channel = this.app.getCurrentUser().getUser_id() + "-" + this.peerId;
            } else {
                channel = this.peerId + "-" + this.app.getCurrentUser().getUser_id();
            }

            VOIPActionCreator.getInstance().channelInviteUser(channel, this.peerId, 0);
        }
    }

    @Override
    public String getConversationTypeName() {
        // Returns the conversation type name from the Intent, "C2C" or "Group".
        return this.conversationTypeName;
    }

    @Override
    public String getPeer() {
        return this.peerId;
    }

    @Override
    public Topic getTopic() {
        return this.topic;
    }

    @Override
    public OrderChat getOrderChat() {
        return this.orderChat;
    }

    @Override
    public void setOrderChat(OrderChat orderChat) {
        // Replaces the order the call checks in startCall use.
        this.orderChat = orderChat;
    }

    @Override
    public IMTopicsPresenter getTopicsPresenter() {
        return this.topicsPresenter;
    }

    @Override
    public void openInvitation(int requestCode, String elementKey, Parcelable data) {
        Intent intent = new Intent(this, ConversationInvitationActivity.class);
        intent.putExtra(elementKey, data);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openBill(OrderChat orderChat) {
        Intent intent = new Intent(this, BillActivity.class);
        intent.putExtra("order_chat", orderChat);
        // Both the bill and the refund screen use request code 4, which onActivityResult leaves to
        // its default branch.
        this.startActivityForResult(intent, 4);
    }

    @Override
    public void openRefund(OrderChat orderChat) {
        Intent intent = new Intent(this, RefundActivity.class);
        intent.putExtra("order", orderChat);
        this.startActivityForResult(intent, 4);
    }

    @Override
    public void onMessageItemLongClick(MessageListView messageListView, int which, MessageElement messageElement) {
        this.selectedMessage = messageElement;
        this.openContextMenu(messageListView);
    }

    @Override
    public void onMessageItemClick(MessageListView messageListView, int which, MessageElement messageElement) {
        // Only image messages react to a tap, by opening their large version; every other
        // type does nothing.
        switch (messageElement.getType()) {
            case IMAGE:
                this.showLargeImage((ImageMessageElement) messageElement);
            default:
        }
    }

    @Override
    public void registerContextMenu(View view) {
        this.registerForContextMenu(view);
    }

    @Override
    public void openPresentMoney() {
        Intent intent = new Intent(this, PresentMoneyActivity.class);
        intent.putExtra("user", this.user);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled pickers and the camera are ignored.
        // The request codes match the launchers: 0 camera, 1 album, 2 vCard pick and 5 forward
        // target, while 3 and 4 fall into default.
        if (resultCode == RESULT_OK) {
            List imagePaths;
            Iterator pathIterator;
            String value;
            TIMImageElem imageElem;
            TIMConversationType targetType;
            String name;
            switch (requestCode) {
                case 0:
                    imageElem = new TIMImageElem();
                    imageElem.setPath(this.cameraImagePath);
                    MessageManager.getInstance().sendMessage(this.conversation, imageElem, null);
                    // The path is cleared after sending so a later capture cannot resend this
                    // image.
                    this.cameraImagePath = null;
                    break;
                case 1:
                    imagePaths = data.getStringArrayListExtra("data");
                    pathIterator = imagePaths.iterator();

                    // Each selected image is sent as its own message, in the order the chooser
                    // returned them.
                    while (pathIterator.hasNext()) {
                        value = (String) pathIterator.next();
                        imageElem = new TIMImageElem();
                        imageElem.setPath(value);
                        MessageManager.getInstance().sendMessage(this.conversation, imageElem, null);
                    }
                    break;
                case 2:
                    String type = data.getStringExtra("type");
                    name = "";
                    String avatar = "";
                    value = "";
                    Group group;
                    // A type other than "group" or "friend" still sends a vCard, with empty name,
                    // avatar and value.
                    if ("group".equals(type)) {
                        group = data.getParcelableExtra("data");
                        name = group.getGroup_name();
                        avatar = group.getIcon_original() + "";
                        value = group.getId() + "";
                    } else if ("friend".equals(type)) {
                        User user = data.getParcelableExtra("data");
                        name = user.getFull_name();
                        avatar = user.getAvatar_original();
                        value = user.getUser_id();
                    }

                    MessageManager.getInstance().sendMessage(this.conversation, VCardMessageElement.buildCustomElem(type, name, avatar, value), null);
                    break;
                default:
                    break;
                case 5:
                    targetType = null;
                    value = null;
                    String forwardType = data.getStringExtra("type");
                    if ("group".equals(forwardType)) {
                        Group targetGroup = data.getParcelableExtra("data");
                        targetType = TIMConversationType.Group;
                        value = targetGroup.getId() + "";
                    } else if ("friend".equals(forwardType)) {
                        User targetUser = data.getParcelableExtra("data");
                        targetType = TIMConversationType.C2C;
                        value = targetUser.getUser_id();
                    }

                    // Forwards the element of the message chosen in the context menu to the picked
                    // group or user as a new custom message; the target type and id stay null for
                    // any other picker type.
                    MessageManager.getInstance().sendNewMessage(targetType, value, MessageElement.findElem(this.selectedMessage.getMessage()), null);
            }
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives every new message batch on the main thread and keeps only messages of this
     * conversation's type and peer. Nothing happens unless at least one matches; then they are
     * appended and the conversation is marked read again.
     */
    public void onEventMainThread(MessageManager.NewMessagesEvent event) {
        List data = new ArrayList();
        Iterator elementIterator = event.list.iterator();

        while (elementIterator.hasNext()) {
            MessageElement messageElement = (MessageElement) elementIterator.next();
            if (this.conversationType.equals(messageElement.getConversationType()) && this.peerId.equals(messageElement.getPeer())) {
                data.add(messageElement);
            }
        }

        if (data.size() > 0) {
            this.addNewMessages(data);
            this.setReadMessage();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // Neither the official notification account nor customer service gets the extra menu,
        // which is the entry point to the settings screen.
        if (!"10000".equals(this.peerId) && !"10004".equals(this.peerId)) {
            this.getMenuInflater().inflate(R.menu.menu_more, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clearing first keeps items from an earlier opening from piling up. Item ids 3, 4 and 5
        // are copy, forward and delete, read back in onContextItemSelected.
        menu.clear();
        if (this.selectedMessage != null) {
            // Only text can be copied; image, vCard and topic messages can also be forwarded,
            // while voice and unknown messages can only be deleted.
            switch (this.selectedMessage.getType()) {
                case IMAGE:
                case VCARD:
                case TOPIC:
                    menu.add(0, 4, 0, R.string.forward);
                    menu.add(0, 5, 0, R.string.delete);
                    break;
                case TEXT:
                    menu.add(0, 3, 0, R.string.copy);
                    menu.add(0, 4, 0, R.string.forward);
                    menu.add(0, 5, 0, R.string.delete);
                    break;
                case SOUND:
                case UNKNOWN:
                    menu.add(0, 5, 0, R.string.delete);
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
                // The cast holds because copy is only offered for text messages.
                TIMTextElem textElem = (TIMTextElem) this.selectedMessage.getElem();
                this.copyToClipboard(textElem.getText());
                break;
            case 4:
                // The forward target comes back through onActivityResult with request code 5.
                this.startActivityForResult(new Intent(this, SelectUserOrGroupActivity.class), 5);
                break;
            case 5:
                MessageManager.getInstance().deleteMessage(this.selectedMessage);
        }

        // The base handler runs after every item, including the ones handled above.
        return super.onContextItemSelected(item);
    }

    public void copyToClipboard(String text) {
        // "clipboard" is Context.CLIPBOARD_SERVICE; the clip is stored with an empty label.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService("clipboard");
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    private void showLargeImage(ImageMessageElement elem) {
        // Downloads each image of type Large and opens PhotoActivity with its raw bytes for every
        // one that succeeds. A download error shows nothing.
        Iterator imageIterator = elem.getImageList().iterator();

        while (imageIterator.hasNext()) {
            final TIMImage image = (TIMImage) imageIterator.next();
            if (TIMImageType.Large.equals(image.getType())) {
                image.getImage(new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        Intent intent = new Intent(ConversationActivity.this, PhotoActivity.class);
                        intent.putExtra("image", data);
                        ConversationActivity.this.startIntentSlideRight(intent);
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }
        }

    }

    public void onEventMainThread(GroupSetActivity.QuitGroupEvent event) {
        // Leaving the group closes this screen only when it is the group being shown.
        if (event.groupId.equals(this.peerId)) {
            this.navigateUp();
        }

    }

    public void onEventMainThread(GroupSetActivity.ClearGroupMsgEvent event) {
        // Clearing the group's messages reloads the newest page, replacing the list in the layout.
        if (event.groupId.equals(this.peerId)) {
            this.loadRecentMessages();
        }

    }

    /**
     * Creates the local attributes row for this conversation when it does not exist yet, with an
     * empty draft, not pinned, not blocked and owned by the signed-in account. The check and the
     * insert are asynchronous, and errors and the new row id are ignored.
     */
    private void ensureConversationAttrs(final String type, final String peer) {
        DataHelper.getInstance().hasConversationAttrs(type, peer, new DatabaseCallBack<Boolean>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(Boolean exist) {
                if (!exist) {
                    ConversationAttrs attrs = new ConversationAttrs();
                    attrs.setConversation_type(type);
                    attrs.setPeer(peer);
                    attrs.setDraft("");
                    attrs.setIs_top(0);
                    attrs.setIs_block(0);
                    attrs.setUser_id(ConversationActivity.this.app.getCacheData().getUserId() + "");
                    DataHelper.getInstance().insertConversationAttrs(attrs, new DatabaseCallBack<Long>() {
                        @Override
                        public void onError(String message) {
                        }

                        @Override
                        public void onSuccess(Long data) {
                            this.onInserted(data);
                        }

                        public void onInserted(Long data) {
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onSelected(int requestCode, int[] options, int groupId, Bundle data) {
        switch (groupId) {
            case 0:
                if (data != null) {
                    OrderChat orderChat = data.getParcelable("order");
                    if (orderChat != null) {
                        if (requestCode == 0) {
                            switch (orderChat.getTopic().getPay_type()) {
                                case 1:
                                    this.openInvitation(3, "order", orderChat);
                                    break;
                                case 2:
                                case 3:
                                    this.showLoading("");
                                    this.chatOperationPresenter.invitationHandle(orderChat.getOrder_sn(), 3, new ChatOperationPresenter.ChatOperationPresenterNewsListener() {
                                        @Override
                                        public void onSuccess() {
                                            ConversationActivity.this.dismissLoading();
                                        }

                                        @Override
                                        public void onFailure(ApiException e) {
                                            ConversationActivity.this.dismissLoading();
                                        }
                                    });
                            }
                        } else if (requestCode == 1) {
                            this.showLoading("");
                            this.chatOperationPresenter.invitationHandle(orderChat.getOrder_sn(), 4, new ChatOperationPresenter.ChatOperationPresenterNewsListener() {
                                @Override
                                public void onSuccess() {
                                    ConversationActivity.this.dismissLoading();
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    ConversationActivity.this.dismissLoading();
                                }
                            });
                        }
                    }
                }
                break;
            case 1:
                // Request code 0 opens the album chooser; any other code opens the camera.
                if (requestCode == 0) {
                    this.openPictureChooser();
                } else {
                    this.takePhoto();
                }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While a tutorial tip is showing, back only dismisses the tip and the key is consumed.
        if (this.mTutorialHandler != null && keyCode == KeyEvent.KEYCODE_BACK) {
            this.mTutorialHandler.cleanUp();
            this.mTutorialHandler = null;
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    static {
        INVITATION_OPTIONS = new int[]{R.string.accept_invitation, R.string.refuse_invitation};
        PICTURE_SOURCE_OPTIONS = new int[]{R.string.take_from_the_album, R.string.takephoto};
        TAG = ConversationActivity.class.getSimpleName();
    }
}
