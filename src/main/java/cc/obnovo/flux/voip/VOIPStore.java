/*
 * Holds the single voice/video call state for the app and changes it in response to VOIPAction
 * events, driving the Agora signaling (AgoraAPI) and media (RtcEngine) objects as it goes. Actions
 * arrive through onEventMainThread, which switches on the action type, reads channel, account and
 * uid from the extras, calls the SDK, and then replaces the state and posts a VOIPStoreChangeEvent
 * so screens can re-read getState(). "voip_init" must run before any other action that touches the
 * engine, since it creates rtcEngine and agoraApi. A delayed inviteTimeoutTask ends an outgoing
 * invite that the peer has received but not answered.
 */
package cc.obnovo.flux.voip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.VOIPActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.CallEndTips;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.LLTipsMessageElement;
import cc.obnovo.listener.VOIPEventHandler;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.MessageManager;

import com.tencent.TIMConversationType;

import de.greenrobot.event.EventBus;

import io.agora.AgoraAPI;
import io.agora.rtc.RtcEngine;

/**
 * Eager singleton: the instance is built when the class loads and the private constructor blocks
 * other copies, so every caller shares one state and one pair of SDK handles.
 */
public class VOIPStore {
    //单例Store
    private static VOIPStore instance = new VOIPStore();
    /**
     * Replaced wholesale on each change rather than edited in place; starts as VOIPState(false),
     * the same form used after logout or a failed login.
     */
    private VOIPState state = new VOIPState(false);
    /**
     * Both SDK handles stay null until "voip_init" succeeds; the handlers other than init, login,
     * logout and login results dereference them directly.
     */
    private AgoraAPI agoraApi;
    private RtcEngine rtcEngine;

    /**
     * Returns whatever object is current; after any change event, callers must call this again to
     * see the new state, because handlers swap the reference.
     */
    public VOIPState getState() {
        return state;
    }

    public static VOIPStore getInstance() {
        return instance;
    }

    private VOIPStore() {
    }

    // callState: 0 idle, 1 inviting, 2 invitation received by peer, 3 invited, 4 in call
    public void onEventMainThread(VOIPAction action) {
        String type = action.actionType;
        Bundle extras = action.extras;
        switch (type) {
            case "voip_init":
                String rtcAppID = extras.getString("vendor_id");
                // On Android M and later, init stops without creating anything when RECORD_AUDIO
                // is not granted, leaving agoraApi null so a later "voip_login" shows the
                // not-granted toast instead of logging in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            LangLandApp.instance.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // One handler object receives both media callbacks from RtcEngine and signaling
                // callbacks from AgoraAPI.
                VOIPEventHandler voipEventHandler = new VOIPEventHandler();
                this.rtcEngine = RtcEngine.create(LangLandApp.instance, rtcAppID, voipEventHandler);
                // Video is enabled on the engine once here; each call later only mutes or unmutes
                // streams.
                rtcEngine.enableVideo();
                agoraApi = AgoraAPI.getInstanceWithMedia(LangLandApp.instance, rtcEngine);
                agoraApi.callbackSet(voipEventHandler);
                // Stores the signaling handle on the application object too, which is where
                // "voip_channel_invite_user" reads it back from.
                LangLandApp.instance.setAgoraApi(agoraApi);
                break;
            case "voip_login":
                String signVendorKey = extras.getString("vendor_id");
                String signID = extras.getString("login_user_id");
                String signToken = extras.getString("login_sw_token");
                // Null here means init never ran or returned early on the permission check.
                if (agoraApi == null) {
                    Toast.makeText(LangLandApp.instance, R.string.voip_permission_not_granted, Toast.LENGTH_LONG).show();
                    return;
                }
                // Login is only sent when isOnline() returns 0, so repeated login actions do not
                // start a second session.
                if (agoraApi.isOnline() == 0) {
                    agoraApi.login(signVendorKey, signID, signToken, 0, "0");
                }
                break;
            case "voip_logout":
            case "voip_login_failed":
                // Logout and login failure share one path: a fresh VOIPState(false) drops any call
                // data together with the login flag.
                state = new VOIPState(false);
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            case "voip_login_success":
                // Keeps the other fields of the current state and only flips loggedIn.
                VOIPState loginSuccess = state.copy();
                loginSuccess.loggedIn = true;
                state = loginSuccess;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            case "voip_channel_invite_user":
                String inviteChannelName = extras.getString("channel");
                String inviteAccount = extras.getString("account");
                int inviteUID = extras.getInt("uid");
                // A new outgoing invite is only started from idle; while any call or invite is
                // active, the request is either ignored or just reopens the call screen.
                if (state.callState == 0) {
                    LangLandApp.instance.getAgoraApi().channelInviteUser(inviteChannelName, inviteAccount, inviteUID);
                    VOIPState inviteBegin = state.copy();
                    inviteBegin.callState = 1;
                    inviteBegin.channel = inviteChannelName;
                    inviteBegin.account = inviteAccount;
                    inviteBegin.uid = inviteUID;
                    // For outgoing calls the inviter is the current user's id; for incoming calls
                    // it is the peer's account.
                    inviteBegin.inviter = LangLandApp.instance.getCurrentUser().getUser_id();
                    state = inviteBegin;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    Intent intent = new Intent(LangLandApp.instance, VOIPActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LangLandApp.instance.startActivity(intent);
                    // The returned stream is subscribed with no handlers, so its result is
                    // ignored.
                    NetworkManager.getInstance().wakeupVoip(inviteAccount).subscribe();
                } else {
                    // Same peer and channel as the call in progress: only bring the existing call
                    // screen forward; a request for a different peer does nothing.
                    if (TextUtils.equals(inviteChannelName, state.channel)
                            && TextUtils.equals(inviteAccount, state.account)) {
                        Intent intent = new Intent(LangLandApp.instance, VOIPActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        LangLandApp.instance.startActivity(intent);
                    }
                }
                break;
            case "voip_channel_leave":
                String channelLeaveChannelName = extras.getString("channel");
                String channelLeaveAccount = extras.getString("account");
                int channelLeaveUID = extras.getInt("uid");
                // Ends the invite and leaves the channel, then resets and posts the same
                // "voip_channel_invite_end" type as the explicit end action, but without muting
                // any streams first.
                agoraApi.channelInviteEnd(channelLeaveChannelName, channelLeaveAccount, channelLeaveUID);
                agoraApi.channelLeave(channelLeaveChannelName);
                state = new VOIPState(true);
                EventBus.getDefault().post(new VOIPStoreChangeEvent("voip_channel_invite_end", null));
                break;
            case "voip_invite_received":
                String channelInviteReceivedChannelName = extras.getString("channel");
                String channelInviteReceivedAccount = extras.getString("account");
                int channelInviteReceivedUID = extras.getInt("uid");
                // Idle: record the incoming invite as state 3 and open the call screen so the user
                // can accept or refuse.
                if (state.callState == 0) {
                    VOIPState beginReceive = state.copy();
                    beginReceive.callState = 3;
                    beginReceive.channel = channelInviteReceivedChannelName;
                    beginReceive.account = channelInviteReceivedAccount;
                    beginReceive.uid = channelInviteReceivedUID;
                    beginReceive.inviter = channelInviteReceivedAccount;
                    state = beginReceive;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                    Intent intent = new Intent(LangLandApp.instance, VOIPActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LangLandApp.instance.startActivity(intent);
                } else if ((state.callState == 1 || state.callState == 2 || state.callState == 4)
                        && TextUtils.equals(channelInviteReceivedAccount, state.account)
                        && TextUtils.equals(channelInviteReceivedChannelName, state.channel)) {
                    if (state.callState != 4) {
                        // Call media starts as audio-only from this side: local video muted, local
                        // audio and remote video unmuted; the same three steps precede every join
                        // in this switch.
                        rtcEngine.muteLocalVideoStream(true);
                        rtcEngine.muteLocalAudioStream(false);
                        rtcEngine.muteAllRemoteVideoStreams(false);
                        agoraApi.channelInviteAccept(channelInviteReceivedChannelName, channelInviteReceivedAccount, channelInviteReceivedUID);
                        agoraApi.channelJoin(channelInviteReceivedChannelName);
                        VOIPState channelJoined = state.copy();
                        channelJoined.channel = channelInviteReceivedChannelName;
                        channelJoined.account = channelInviteReceivedAccount;
                        channelJoined.uid = channelInviteReceivedUID;
                        channelJoined.inviter = channelInviteReceivedAccount;
                        channelJoined.callState = 4;
                        // Call duration is later measured from this timestamp, in milliseconds.
                        channelJoined.callTimeBegin = System.currentTimeMillis();
                        state = channelJoined;
                        EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                    } else {
                        agoraApi.channelInviteAccept(channelInviteReceivedChannelName, channelInviteReceivedAccount, channelInviteReceivedUID);
                    }
                } else {
                    // Any other case, such as already being in state 3 or busy with a different
                    // peer, refuses the new invite so the caller is not left waiting.
                    agoraApi.channelInviteRefuse(channelInviteReceivedChannelName, channelInviteReceivedAccount, channelInviteReceivedUID);
                }
                break;
            case "voip_invite_received_by_peer":
                String channelInviteReceivedByPeerChannelName = extras.getString("channel");
                String channelInviteReceivedByPeerAccount = extras.getString("account");
                int channelInviteReceivedByPeerUID = extras.getInt("uid");
                // Ignored once the call is live, so a late delivery notice cannot drop state 4
                // back to 2.
                if (state.callState != 4) {
                    VOIPState beginReceiveByPeer = state.copy();
                    beginReceiveByPeer.callState = 2;
                    beginReceiveByPeer.account = channelInviteReceivedByPeerAccount;
                    beginReceiveByPeer.channel = channelInviteReceivedByPeerChannelName;
                    beginReceiveByPeer.uid = channelInviteReceivedByPeerUID;
                    state = beginReceiveByPeer;
                    // Cancelling before rescheduling keeps at most one pending timeout, so a
                    // repeated notice restarts the 30 second window instead of adding a second
                    // task.
                    AndroidUtilities.cancelOnUIThread(inviteTimeoutTask);
                    AndroidUtilities.runOnUIThread(inviteTimeoutTask, 30000L);
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_invite_accepted_by_peer":
                String channelInviteAcceptedByPeerChannelName = extras.getString("channel");
                String channelInviteAcceptedByPeerAccount = extras.getString("account");
                int channelInviteAcceptedByPeerUID = extras.getInt("uid");
                // The peer answered, so the unanswered-invite timeout must not fire.
                AndroidUtilities.cancelOnUIThread(inviteTimeoutTask);
                // Guard against a duplicate accept: once in state 4 the channel is not joined
                // again and callTimeBegin is not reset.
                if (state.callState != 4) {
                    rtcEngine.muteLocalVideoStream(true);
                    rtcEngine.muteLocalAudioStream(false);
                    rtcEngine.muteAllRemoteVideoStreams(false);
                    agoraApi.channelJoin(channelInviteAcceptedByPeerChannelName);
                    VOIPState channelJoinedAccept = state.copy();
                    channelJoinedAccept.callState = 4;
                    channelJoinedAccept.callTimeBegin = System.currentTimeMillis();
                    state = channelJoinedAccept;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_invite_refused_by_peer":
                String channelInviteRefuseChannelName = extras.getString("channel");
                String channelInviteRefuseAccount = extras.getString("account");
                // Cancelled first so the timeout cannot fire against the reset idle state; it
                // would do nothing then anyway, since it checks for state 2.
                AndroidUtilities.cancelOnUIThread(inviteTimeoutTask);
                // The event carries a type and a localized message so the call screen can tell the
                // user why the call ended.
                VOIPState refused = new VOIPState(true);
                state = refused;
                EventBus.getDefault().post(new VOIPStoreChangeEvent("voip_invite_refused_by_peer",
                        LangLandApp.instance.getString(R.string.refused_invite)));
                break;
            case "voip_invite_failed":
                String channelInviteFailedChannelName = extras.getString("channel");
                String channelInviteFailedAccount = extras.getString("account");
                int channelInviteFailedUID = extras.getInt("uid");
                int errorCode = extras.getInt("error_code");
                // Only a failure for the current channel and peer resets the state; a failure
                // reported for some other invite leaves the active call alone.
                if (TextUtils.equals(channelInviteFailedChannelName, state.channel)
                        && TextUtils.equals(channelInviteFailedAccount, state.account)) {
                    state = new VOIPState(true);
                    EventBus.getDefault().post(new VOIPStoreChangeEvent("voip_invite_failed",
                            LangLandApp.instance.getString(R.string.invite_failed)));
                }
                break;
            case "voip_invite_end_by_peer":
                String channelInviteEndByPeerChannelName = extras.getString("channel");
                String channelInviteEndByPeerAccount = extras.getString("account");
                int channelInviteEndByPeerUID = extras.getInt("uid");
                // A call-end tip is only sent when a call was actually connected; duration is
                // whole seconds by integer division, e.g. 125400 ms elapsed gives 125.
                if (state.callState == 4) {
                    long time = (System.currentTimeMillis() - state.callTimeBegin) / 1000;
                    CallEndTips tips = new CallEndTips();
                    tips.setTime(time);
                    // Sent as a one-to-one message to the peer's account, tagged "call_end", so
                    // the conversation shows the call's length.
                    MessageManager.getInstance().sendNewMessage(TIMConversationType.C2C,
                            channelInviteEndByPeerAccount,
                            LLTipsMessageElement.buildCustomElem(tips, CallEndTips.class, "call_end"),
                            null);
                }
                // Local and remote video are muted before leaving the channel; local audio is left
                // as it was.
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
                agoraApi.channelLeave(channelInviteEndByPeerChannelName);
                VOIPState ended = new VOIPState(true);
                state = ended;
                EventBus.getDefault().post(new VOIPStoreChangeEvent("voip_invite_end_by_peer", null));
                break;
            case "voip_invite_end_by_myself":
                String channelInviteEndByMyselfChannelName = extras.getString("channel");
                String channelInviteEndByMyselfAccount = extras.getString("account");
                int channelInviteEndByMyselfUID = extras.getInt("uid");
                // Ending our own call here only resets the store and posts a plain change; no SDK
                // call is made in this branch.
                VOIPState idle = new VOIPState(true);
                state = idle;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            // User tapped accept on an incoming invite (state 3): set up media, accept, join, and
            // enter state 4 while keeping the channel, account and uid recorded when the invite
            // arrived.
            case "voip_accept_invitation":
                String channelAcceptChannelName = extras.getString("channel");
                String channelAcceptAccount = extras.getString("account");
                int channelAcceptUID = extras.getInt("uid");
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteLocalAudioStream(false);
                rtcEngine.muteAllRemoteVideoStreams(false);
                agoraApi.channelInviteAccept(channelAcceptChannelName, channelAcceptAccount, channelAcceptUID);
                agoraApi.channelJoin(channelAcceptChannelName);
                VOIPState channelJoinedThree = state.copy();
                channelJoinedThree.callState = 4;
                channelJoinedThree.callTimeBegin = System.currentTimeMillis();
                state = channelJoinedThree;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            // Hang-up from this side: notify the peer that the invite ended, leave the channel,
            // reset, and post a typed event so the call screen can close.
            case "voip_channel_invite_end":
                String channelInviteEndChannelName = extras.getString("channel");
                String channelInviteEndAccount = extras.getString("account");
                int channelInviteEndUID = extras.getInt("uid");
                rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
                agoraApi.channelInviteEnd(channelInviteEndChannelName, channelInviteEndAccount, channelInviteEndUID);
                agoraApi.channelLeave(channelInviteEndChannelName);
                VOIPState ensureIdle = new VOIPState(true);
                state = ensureIdle;
                EventBus.getDefault().post(new VOIPStoreChangeEvent("voip_channel_invite_end", null));
                break;
            case "voip_channel_invite_refuse":
                String channelRefuseChannelName = extras.getString("channel");
                String channelRefuseAccount = extras.getString("account");
                int channelRefuseUID = extras.getInt("uid");
                // Declining an incoming invite tells the peer and returns to a fresh idle state.
                agoraApi.channelInviteRefuse(channelRefuseChannelName, channelRefuseAccount, channelRefuseUID);
                VOIPState refusedChannel = new VOIPState(true);
                state = refusedChannel;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            case "voip_network_quality":
                int quality = extras.getInt("network_quality");
                // Posting only when the value changes keeps frequent quality callbacks from
                // flooding subscribers with identical states.
                if (quality != state.networkQuality) {
                    VOIPState qualityChanged = state.copy();
                    qualityChanged.networkQuality = quality;
                    state = qualityChanged;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_camera_ready":
                boolean cameraReady = extras.getBoolean("camera_ready");
                VOIPState cameraReadyChanged = state.copy();
                cameraReadyChanged.cameraReady = cameraReady;
                state = cameraReadyChanged;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            case "voip_enable_camera":
                // Toggles the local camera: the new value only flips when the mute call returns 0.
                // E.g. enabled and muteLocalVideoStream(true) returns 0 gives false; if it returns
                // non-zero the value stays true and no event is posted.
                boolean enabledCamera = state.cameraEnabled;
                if (enabledCamera) {
                    enabledCamera = rtcEngine.muteLocalVideoStream(true) == 0;
                    if (enabledCamera) {
                        enabledCamera = false;
                    } else {
                        enabledCamera = true;
                    }
                } else {
                    enabledCamera = rtcEngine.muteLocalVideoStream(false) == 0;
                    if (enabledCamera) {
                        enabledCamera = true;
                    } else {
                        enabledCamera = false;
                    }
                }
                // Skips the copy and event when the engine call did not change the outcome.
                if (enabledCamera != state.cameraEnabled) {
                    VOIPState cameraEnabledChanged = state.copy();
                    cameraEnabledChanged.cameraEnabled = enabledCamera;
                    state = cameraEnabledChanged;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_enable_speakerphone":
                // Reads the current speakerphone setting from the engine, not from the stored
                // state, so the toggle follows the real audio route; the state is only updated
                // when the engine accepts the change.
                boolean enabledSpeakerphone = rtcEngine.isSpeakerphoneEnabled();
                if (rtcEngine.setEnableSpeakerphone(!enabledSpeakerphone) == 0) {
                    VOIPState speakerphoneChanged = state.copy();
                    speakerphoneChanged.speakerphoneEnabled = !enabledSpeakerphone;
                    state = speakerphoneChanged;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_mute_local_audio":
                boolean localAudioMuted = state.localAudioMuted;
                // Toggles from the stored flag; the state and event only change when the engine
                // returns 0.
                if (rtcEngine.muteLocalAudioStream(!localAudioMuted) == 0) {
                    VOIPState localAudioMutedChanged = state.copy();
                    localAudioMutedChanged.localAudioMuted = !localAudioMuted;
                    state = localAudioMutedChanged;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            case "voip_remote_user_mute_video":
                boolean remoteUserMuteVideo = extras.getBoolean("remote_user_mute_video");
                int remoteUID = extras.getInt("uid");
                // The remote user's own mute choice is mirrored locally by stopping or resuming
                // that uid's incoming video.
                rtcEngine.muteRemoteVideoStream(remoteUID, remoteUserMuteVideo);
                VOIPState remoteUserMuteVideoChanged = state.copy();
                remoteUserMuteVideoChanged.remoteVideoMuted = remoteUserMuteVideo;
                state = remoteUserMuteVideoChanged;
                EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                break;
            case "voip_first_remote_video_decoded":
                // When decoded video arrives while the store marks remote video muted, the stream
                // is unmuted and the flag cleared; if not muted, nothing is posted.
                if (state.remoteVideoMuted) {
                    int firstRemoteDecodedUID = extras.getInt("uid");
                    rtcEngine.muteRemoteVideoStream(firstRemoteDecodedUID, false);
                    VOIPState firstRemoteUserMuteVideoChanged = state.copy();
                    firstRemoteUserMuteVideoChanged.remoteVideoMuted = false;
                    state = firstRemoteUserMuteVideoChanged;
                    EventBus.getDefault().post(new VOIPStoreChangeEvent(null, null));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posted after every state change; type is null for plain updates and names the ending for
     * terminal events, with message set only for refused and failed invites.
     */
    public static class VOIPStoreChangeEvent {
        public String type;
        public String message;

        public VOIPStoreChangeEvent(String type, String message) {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * Scheduled for 30000 ms after the peer receives our invite; if the state is still 2 then (no
     * accept or refusal arrived), it ends the invite through VOIPActionCreator and shows the
     * refused toast.
     */
    private Runnable inviteTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state.callState == 2) {
                VOIPActionCreator.getInstance().channelInviteEnd(state.channel, state.account, state.uid);
                Toast.makeText(LangLandApp.instance, R.string.refused_invite, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
