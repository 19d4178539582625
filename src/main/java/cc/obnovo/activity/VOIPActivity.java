/*
 * Shows the call screen and redraws it from the shared VOIP store. onCreate renders the current
 * state, and both store-change events and onNewIntent call updateUi again, which picks a layout
 * from the state's callState. Button taps never change the screen directly: they send actions
 * through VOIPActionCreator, and the screen waits for the store event that follows. The activity
 * owns the ringtone player, the local and remote renderer views, and five UI-thread runnables;
 * onDestroy cancels every runnable and releases the player. Pressing back during a call moves the
 * task to the background and posts an ongoing notification whose timer and avatar keep updating.
 */
package cc.obnovo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.NotToolbarBaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.flux.voip.VOIPActionCreator;
import cc.obnovo.flux.voip.VOIPState;
import cc.obnovo.flux.voip.VOIPStore;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.OrderChatManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * VOIP通话界面
 */
public class VOIPActivity extends NotToolbarBaseActivity {

    /**
     * Holds the waiting or invitation text before the call is answered, and the elapsed call time
     * once the call is up.
     */
    private TextView timeText;
    /**
     * Taken from the application object in onCreate; used to switch the camera and to bind the
     * local and remote renderer views.
     */
    private RtcEngine rtcEngine;
    private CircleImageView user_avatar;
    private RelativeLayout operatorsLayout;
    private FrameLayout localViewContainer;
    private FrameLayout remoteViewContainer;
    private LinearLayout buttonsContainer;
    private TextView user_name;
    private ImageView refuseButton, hangupButton, answerButton, webcamButton, speakerButton, muteButton,
            switchCameraButton, switchToBackgroundButton;
    /**
     * Looping ringtone, or null when nothing rings. Each path that stops it also resets, releases
     * and nulls it, so the next ringing state can create a fresh player.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Created when the camera is turned on and dropped when it is turned off, so each enable
     * builds a new renderer.
     */
    private SurfaceView localView;
    /**
     * Created the first time remote video is unmuted and kept after that; later muting only hides
     * its container.
     */
    private SurfaceView remoteView;
    private TextView otherSideTipsText;
    private TextView networkTipsText;
    /**
     * Starts true, so the first in-call state with remote video on counts as a change and shows
     * the "video opened" tip.
     */
    private boolean lastRemoteVideoMuted = true;
    /**
     * Non-null only while the backgrounded-call notification is posted; onKeyDown checks it so the
     * notification is not posted twice.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Kept after the first load so later state events reuse it and do not fetch the profile again.
     */
    private User user;
    /**
     * Kept in a field so onDestroy can cancel a retry that is still pending.
     */
    private Runnable remoteVideoRetryTask;
    /**
     * Looked up again on every updateUi for the account in the call.
     */
    private OrderChat order;
    private TextView orderStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip);
        rtcEngine = LangLandApp.instance.getAgoraApi().getMedia();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // updateUi uses the views assigned in initView2, so those must already exist here. The
        // first render uses whatever state the store holds now, and registering afterwards
        // delivers only later changes.
        updateUi(VOIPStore.getInstance().getState());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // With the callback nulled, a profile fetch that finishes after destruction makes
        // showUserInfo do nothing. notification is nulled next so late callbacks and pending Glide
        // targets also skip the notification.
        userCallback = null;
        AndroidUtilities.cancelOnUIThread(updateNotificationTimeTask);
        notification = null;
        // Removes the call notification; every notify in this class uses the same id.
        notificationManager.cancel(Integer.MAX_VALUE);
        AndroidUtilities.cancelOnUIThread(remoteVideoRetryTask);
        AndroidUtilities.cancelOnUIThread(updateTimeTask);
        AndroidUtilities.cancelOnUIThread(hideButtonsTask);
        AndroidUtilities.cancelOnUIThread(hideOtherSideTipsTask);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        buttonsContainer = (LinearLayout) findViewById(R.id.voip_buttons_container);
        switchToBackgroundButton = (ImageView) findViewById(R.id.switch_to_background);
        switchToBackgroundButton.setOnClickListener(this);
        switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);

        // 语音聊天模式下标题
        user_name = (TextView) findViewById(R.id.user_name);
        timeText = (TextView) findViewById(R.id.voip_time);
        // 用户头像
        user_avatar = (CircleImageView) findViewById(R.id.user_avatar);

        refuseButton = (ImageView) findViewById(R.id.voip_refuse);
        refuseButton.setOnClickListener(this);

        hangupButton = (ImageView) findViewById(R.id.voip_hangup);
        hangupButton.setOnClickListener(this);
        answerButton = (ImageView) findViewById(R.id.voip_answer);
        answerButton.setOnClickListener(this);

        operatorsLayout = (RelativeLayout) findViewById(R.id.voip_operators);
        webcamButton = (ImageView) findViewById(R.id.webcam);
        webcamButton.setOnClickListener(this);
        speakerButton = (ImageView) findViewById(R.id.speaker);
        speakerButton.setOnClickListener(this);
        muteButton = (ImageView) findViewById(R.id.mute);
        muteButton.setOnClickListener(this);

        orderStatusText = (TextView) findViewById(R.id.order_status);

        localViewContainer = (FrameLayout) findViewById(
                R.id.local_view_container);
        remoteViewContainer = (FrameLayout) findViewById(
                R.id.remote_view_container);
        otherSideTipsText = (TextView) findViewById(R.id.other_side_enable_video_tips);
        networkTipsText = (TextView) findViewById(R.id.network_tips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webcam:
                VOIPActionCreator.getInstance().enableCamera();
                break;
            case R.id.speaker:
                VOIPActionCreator.getInstance().enableSpeakerphone();
                break;
            case R.id.mute:
                VOIPActionCreator.getInstance().muteLocalAudio();
                break;
            case R.id.switch_camera:
                rtcEngine.switchCamera();
                break;
            case R.id.switch_to_background:
                // Goes through onKeyDown so this button behaves exactly like the back key,
                // including posting the notification during a call.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case R.id.voip_hangup:
                // Stops the ringtone at once instead of waiting for the store event that ends the
                // call.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Hang-up, refuse and answer each pass the channel, account and uid from the
                // current store state. The screen changes only when the store later posts its
                // change event.
                VOIPState state = VOIPStore.getInstance().getState();
                VOIPActionCreator.getInstance().channelInviteEnd(state.channel,
                        state.account, state.uid);
                break;
            case R.id.voip_refuse:
                VOIPState state3 = VOIPStore.getInstance().getState();
                VOIPActionCreator.getInstance().channelInviteRefuse(
                        state3.channel, state3.account, state3.uid);
                break;
            case R.id.voip_answer:
                VOIPState state2 = VOIPStore.getInstance().getState();
                VOIPActionCreator.getInstance().acceptInvitation(state2.channel,
                        state2.account, state2.uid);
                break;
        }
    }

    /**
     * Called on the main thread for each store change. Shows the event's message as a toast if it
     * has one, then re-renders from the store's state, not from the event.
     */
    public void onEventMainThread(VOIPStore.VOIPStoreChangeEvent e) {
        if (!TextUtils.isEmpty(e.message)) {
            showToast(e.message);
        }
        updateUi(VOIPStore.getInstance().getState());
    }

    private Runnable hideOtherSideTipsTask = new Runnable() {

        @Override
        public void run() {
            otherSideTipsText.setVisibility(View.GONE);
        }
    };

    private Runnable hideButtonsTask = new Runnable() {

        @Override
        public void run() {
            buttonsContainer.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Elapsed time is now minus callTimeBegin. For example, 65 seconds after the call began, 65000
     * ms goes to the formatter.
     */
    private Runnable updateTimeTask = new Runnable() {

        @Override
        public void run() {
            timeText.setText(DateUtil.formatDurationMillisecond(System.currentTimeMillis() - VOIPStore.getInstance().getState().callTimeBegin));
            // updateUi posts this task again on every in-call event, so queued copies are
            // cancelled before reposting to keep a single one-second loop.
            AndroidUtilities.cancelOnUIThread(this);
            AndroidUtilities.runOnUIThread(this, 1000);
        }
    };

    private Runnable updateNotificationTimeTask = new Runnable() {

        @Override
        public void run() {
            // Uses notification without a null check, so onDestroy cancels this task before it
            // nulls notification.
            notification.contentView.setTextViewText(R.id.call_time, DateUtil.formatDurationMillisecond(System.currentTimeMillis() - VOIPStore.getInstance().getState().callTimeBegin));
            // Notifying again with the same id replaces the posted notification with the updated
            // time.
            notificationManager.notify(Integer.MAX_VALUE, notification);
            AndroidUtilities.runOnUIThread(this, 1000);
        }
    };

    /**
     * If the user is not logged in, the activity finishes. If logged in, the layout follows
     * callState 0–4 as labelled below; any other value leaves the screen unchanged.
     */
    private void updateUi(final VOIPState state) {
        if (state.loggedIn) {
            // Refreshed on every render, which overwrites any order set by the order-status event.
            order = OrderChatManager.getInstance().findChatWithUser(state.account);
            switch (state.callState) {
                // 没有通话
                case 0:
                    AndroidUtilities.cancelOnUIThread(updateTimeTask);
                    this.finish();
                    break;
                // 拨打方：呼叫中
                case 1:
                    // The caller's first stage plays no ringtone; ringing starts only once the
                    // other side reports it is ringing.
                    loadUser(state.account);
                    switchToBackgroundButton.setVisibility(View.GONE);
                    switchCameraButton.setVisibility(View.GONE);
                    operatorsLayout.setVisibility(View.GONE);
                    answerButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    hangupButton.setVisibility(View.VISIBLE);
                    user_avatar.setVisibility(View.VISIBLE);
                    // 等待对方接听
                    timeText.setText(R.string.voip_waiting_for_received);
                    orderStatusText.setVisibility(View.GONE);
                    otherSideTipsText.setVisibility(View.GONE);
                    networkTipsText.setVisibility(View.GONE);
                    break;
                // 拨打方收到了对方正在振铃的消息
                case 2:
                    loadUser(state.account);
                    switchToBackgroundButton.setVisibility(View.GONE);
                    switchCameraButton.setVisibility(View.GONE);
                    operatorsLayout.setVisibility(View.GONE);
                    answerButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    hangupButton.setVisibility(View.VISIBLE);
                    user_avatar.setVisibility(View.VISIBLE);
                    // Cases 2 and 3 each release any playing ringtone before creating their own,
                    // so a move from one to the other switches the sound without leaking a player.
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(this, R.raw.voip_ring_call);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(this, R.raw.voip_ring_call);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    }
                    // 等待对方接听
                    timeText.setText(R.string.voip_waiting_for_received);
                    orderStatusText.setVisibility(View.GONE);
                    otherSideTipsText.setVisibility(View.GONE);
                    networkTipsText.setVisibility(View.GONE);
                    break;
                // 被呼叫方,有邀请未接受
                case 3:
                    loadUser(state.account);
                    switchToBackgroundButton.setVisibility(View.GONE);
                    switchCameraButton.setVisibility(View.GONE);
                    operatorsLayout.setVisibility(View.GONE);
                    answerButton.setVisibility(View.VISIBLE);
                    refuseButton.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hang-up button's space in the layout
                    // while answer and refuse are shown.
                    hangupButton.setVisibility(View.INVISIBLE);
                    user_avatar.setVisibility(View.VISIBLE);
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(this, R.raw.voip_ring_called);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(this, R.raw.voip_ring_called);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.start();
                    }
                    timeText.setText(R.string.voip_invitation_received);
                    orderStatusText.setVisibility(View.GONE);
                    otherSideTipsText.setVisibility(View.GONE);
                    networkTipsText.setVisibility(View.GONE);
                    break;
                // 通话中
                case 4:
                    loadUser(state.account);
                    // Posted again on every in-call event; the task's own cancel-then-repost keeps
                    // this to one loop.
                    AndroidUtilities.runOnUIThread(updateTimeTask);
                    switchToBackgroundButton.setVisibility(View.VISIBLE);
                    operatorsLayout.setVisibility(View.VISIBLE);
                    answerButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    hangupButton.setVisibility(View.VISIBLE);
                    user_avatar.setVisibility(View.GONE);
                    // chat_time is scaled by 60·60·1000. For example, chat_time 2 gives 7,200,000
                    // ms, so the status text shows once more than that has passed since
                    // accept_time. With no order or an empty accept time, the visibility is left
                    // as it was.
                    if (order != null && !StringUtil.isEmpty(order.getAccept_time())) {
                        long acceptTime = DateUtil.parseServerDate(order.getAccept_time()).getTime();
                        if (System.currentTimeMillis() - acceptTime > order.getChat_time() * 60.0 * 60.0 * 1000.0) {
                            orderStatusText.setVisibility(View.VISIBLE);
                        } else {
                            orderStatusText.setVisibility(View.GONE);
                        }
                    }
                    // 按钮状态
                    speakerButton.setImageResource(state.speakerphoneEnabled ? R.drawable.speaker_enable : R.drawable.speaker_disable);
                    webcamButton.setImageResource(state.cameraEnabled ? R.drawable.webcam_enable : R.drawable.webcam_disable);
                    muteButton.setImageResource(state.localAudioMuted ? R.drawable.mute_enable : R.drawable.mute_disable);

                    // setZOrderOnTop and setZOrderMediaOverlay draw the local SurfaceView above
                    // the remote one that fills the other container.
                    if (state.cameraEnabled) {
                        // 设置本地画面显示
                        if (localView == null) {
                            localView = RtcEngine.CreateRendererView(this.getApplicationContext());
                            localViewContainer.addView(localView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            localView.setZOrderOnTop(true);
                            localView.setZOrderMediaOverlay(true);
                            rtcEngine.setupLocalVideo(new VideoCanvas(localView));
                        }
                    } else {
                        // Turning the camera off removes and unbinds the preview, so the next
                        // enable goes through the creation branch again.
                        localViewContainer.removeAllViews();
                        localView = null;
                        rtcEngine.setupLocalVideo(null);
                    }
                    localViewContainer.setVisibility(state.cameraEnabled ? View.VISIBLE : View.GONE);
                    switchCameraButton.setVisibility(state.cameraEnabled ? View.VISIBLE : View.GONE);
                    localViewContainer.setVisibility(state.cameraEnabled ? View.VISIBLE : View.GONE);
                    // Tips appear only when the muted flag differs from lastRemoteVideoMuted. Each
                    // new tip cancels the pending hide first, so it gets its full 2000 ms.
                    if (state.remoteVideoMuted) {
                        // 从开启到关闭视频
                        if (!lastRemoteVideoMuted) {
                            lastRemoteVideoMuted = true;
                            AndroidUtilities.cancelOnUIThread(hideOtherSideTipsTask);
                            AndroidUtilities
                                    .runOnUIThread(hideOtherSideTipsTask, 2000);
                            otherSideTipsText
                                    .setText(R.string.other_side_remote_video_muted);
                            otherSideTipsText.setVisibility(View.VISIBLE);
                        }
                        // With no remote video, the buttons stay visible and any pending auto-hide
                        // is dropped.
                        AndroidUtilities.cancelOnUIThread(hideButtonsTask);
                        buttonsContainer.setVisibility(View.VISIBLE);
                        networkTipsText.setVisibility(View.GONE);
                    } else {
                        // 从关闭到开启视频
                        if (lastRemoteVideoMuted) {
                            lastRemoteVideoMuted = false;
                            AndroidUtilities.cancelOnUIThread(hideOtherSideTipsTask);
                            AndroidUtilities.runOnUIThread(hideOtherSideTipsTask, 2000);
                            otherSideTipsText
                                    .setText(R.string.other_side_remote_video_opened);
                            otherSideTipsText.setVisibility(View.VISIBLE);
                        }
                        // 网络差时，提示
                        if (state.networkQuality >= 3) {
                            networkTipsText.setVisibility(View.VISIBLE);
                        } else {
                            networkTipsText.setVisibility(View.GONE);
                        }
                        // 收到视频时显示视频
                        if (remoteView == null) {
                            remoteView = RtcEngine.CreateRendererView(this.getApplicationContext());
                            remoteViewContainer.addView(remoteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            if (rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, state.uid)) < 0) {
                                remoteVideoRetryTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 3, state.uid));
                                        remoteView.invalidate();
                                    }
                                };
                                AndroidUtilities.runOnUIThread(remoteVideoRetryTask, 500);
                            }
                        }
                        // While remote video is shown, the buttons appear and hide again after 5
                        // s.
                        showButtonsTemporarily();
                    }
                    remoteViewContainer.setVisibility(state.remoteVideoMuted ? View.GONE : View.VISIBLE);
                    // Entering the call silences any ringtone still playing.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    break;
            }
        } else {
            // Not being logged in ends the screen whatever the callState is.
            this.finish();
        }
    }

    public void onEventMainThread(OrderChatManager.UpdateOrderStatusEvent e) {
        // Takes the chat only when its finish status is non-zero; the next updateUi replaces it
        // with the manager's lookup.
        if (e.chat.getFinish_status() != 0) {
            order = e.chat;
        }
    }

    /**
     * Uses the field first, then ProfileManager's cache, then an async fetch that reports to
     * userCallback. If the fetch fails, nothing is shown, and the next state event calls this
     * again because user is still null.
     */
    private void loadUser(String account) {
        if (user == null) {
            user = ProfileManager.getInstance().getCachedUser(account);
        }
        if (user != null) {
            showUserInfo(user);
        } else {
            ProfileManager.getInstance().loadUserOrFetch(account, userCallback);
        }
    }

    private DataCallBack<User> userCallback = new DataCallBack<User>() {

        @Override
        public void onSuccess(User result) {
            user = result;
            // If the call has already been backgrounded, the notification's avatar is filled in as
            // well.
            if (notification != null) {
                setNotificationAvatar(result);
            }
            showUserInfo(result);
        }

        @Override
        public void onError(String message) {
        }
    };

    private void showUserInfo(User info) {
        // userCallback is null only after onDestroy, so this check stops view updates on a
        // destroyed activity.
        if (userCallback != null) {
            user_name.setText(info.getFull_name());
            Glide.with(getApplicationContext()).load(info.getAvatar_small()).dontAnimate().into(user_avatar);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-renders from the store when the activity is brought back, for example from the
        // notification.
        super.onNewIntent(intent);
        updateUi(VOIPStore.getInstance().getState());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restarts the 5 s hide timer, but only while in a call with remote video.
        showButtonsTemporarily();
        return super.onTouchEvent(event);
    }

    private void showButtonsTemporarily() {
        AndroidUtilities.cancelOnUIThread(hideButtonsTask);
        // Outside a call, or with remote video muted, only the pending hide is cancelled and the
        // buttons keep their current visibility.
        if (VOIPStore.getInstance().getState().callState == 4
                && !VOIPStore.getInstance().getState().remoteVideoMuted) {
            buttonsContainer.setVisibility(View.VISIBLE);
            AndroidUtilities.runOnUIThread(hideButtonsTask, 5000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If no call is active, or the notification is already posted, the activity just goes
            // to the background.
            if (!(VOIPStore.getInstance().getState().callState == 4
                    && notification == null)) {
                moveTaskToBack(true);
                return true;
            }
            //UI to notification
            Intent intent = new Intent(LangLandApp.instance, VOIPActivity.class);
            Notification.Builder builder = new Notification.Builder(LangLandApp.instance);
            // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent slot, so
            // posting again updates it instead of adding another.
            PendingIntent contentIntent = PendingIntent.getActivity(LangLandApp.instance, Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent).setContent(new RemoteViews(getPackageName(), R.layout.call_notification)).
                    setTicker("VOIP").setSmallIcon(R.mipmap.ic_stat_logo_top).setAutoCancel(true).setOngoing(true);
            notification = builder.getNotification();
            notificationManager.notify(Integer.MAX_VALUE, notification);
            // The notification timer first ticks 1 s after posting and then reposts itself each
            // second.
            AndroidUtilities.runOnUIThread(updateNotificationTimeTask, 1000);
            // Fills in the avatar now if the profile is loaded; otherwise userCallback does it
            // when the fetch succeeds.
            setNotificationAvatar(user);
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setNotificationAvatar(User info) {
        if (info != null) {
            Glide.with(getApplicationContext()).load(info.getAvatar_small()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bitmap can arrive after onDestroy has nulled notification; this check
                    // skips the update in that case.
                    if (notification != null) {
                        notification.contentView.setImageViewBitmap(R.id.user_head_pic, resource);
                        notificationManager.notify(Integer.MAX_VALUE, notification);
                    }
                }
            });
        }
    }
}
