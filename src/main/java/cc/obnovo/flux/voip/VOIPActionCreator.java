/*
 * Singleton that turns call and signalling callbacks and UI requests into VOIPAction objects and
 * posts them through the Dispatcher's event bus. Its constructor registers the VOIPStore instance
 * on that bus before any action can be dispatched from here. Each method packs its arguments into
 * a Bundle under fixed string keys and dispatches one action whose type string names the event;
 * the invitation methods share the channel, account and uid keys, so a subscriber can read every
 * invite action the same way.
 */
package cc.obnovo.flux.voip;

import android.os.Bundle;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.flux.core.Dispatcher;

public class VOIPActionCreator {
    /**
     * Created eagerly at class load, so the constructor, and with it the store registration, runs
     * exactly once.
     */
    private static VOIPActionCreator instance = new VOIPActionCreator();
    private final Dispatcher dispatcher = Dispatcher.getInstance();

    public static VOIPActionCreator getInstance() {
        return instance;
    }

    private VOIPActionCreator() {
        dispatcher.post(VOIPStore.getInstance());
    }

    /**
     * Signs the user in to the call service (vendor id, user id, sw token), creating the engine first
     * when there is none yet.
     */
    public void onChannelInfo(String vendorId, String userId, String swToken) {
        Bundle data = new Bundle();
        data.putString("vendor_id", vendorId);
        data.putString("login_user_id", userId);
        data.putString("login_sw_token", swToken);
        // voip_init is dispatched ahead of voip_login and both actions share the same Bundle
        // instance, so the init handler sees the same vendor and user values as the login.
        if (LangLandApp.instance.getAgoraApi() == null) {
            dispatcher.dispatch(new VOIPAction("voip_init", data));
        }
        dispatcher.dispatch(new VOIPAction("voip_login", data));
    }

    public void logout() {
        // The signalling session of the user who leaves ends with the app's.
        if (LangLandApp.instance.getAgoraApi() != null) {
            LangLandApp.instance.getAgoraApi().logout();
        }
        // Dispatched even when there was no engine to log out of; it carries the same type as
        // onLogout, so subscribers cannot tell the two apart.
        dispatcher.dispatch(new VOIPAction("voip_logout", null));
    }

    /**
     * The parameter named uid holds the quality value, and it is stored under network_quality, not
     * under uid.
     */
    public void onNetworkQuality(int uid) {
        Bundle data = new Bundle();
        data.putInt("network_quality", uid);
        dispatcher.dispatch(new VOIPAction("voip_network_quality", data));
    }

    public void onUserMuteVideo(int uid, boolean muted) {
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        data.putBoolean("remote_user_mute_video", muted);
        dispatcher.dispatch(new VOIPAction("voip_remote_user_mute_video", data));
    }

    /**
     * Only uid goes into the Bundle; width, height and elapsed are not passed on.
     */
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Bundle data = new Bundle();
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_first_remote_video_decoded", data));
    }

    /**
     * Dispatched with null extras; uid and fd are not passed on, so handlers of this type must not
     * read extras.
     */
    public void onLoginSuccess(int uid, int fd) {
        dispatcher.dispatch(new VOIPAction("voip_login_success", null));
    }

    /**
     * err is not passed on; extras are null.
     */
    public void onLoginFailed(int err) {
        dispatcher.dispatch(new VOIPAction("voip_login_failed", null));
    }

    public void onLogout(int i) {
        dispatcher.dispatch(new VOIPAction("voip_logout", null));
    }

    public void channelInviteUser(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_channel_invite_user", data));
    }

    public void onInviteReceived(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_received", data));
    }

    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_received_by_peer", data));
    }

    public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_accepted_by_peer", data));

    }

    public void onInviteRefusedByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_refused_by_peer", data));

    }

    /**
     * Same keys as the other invite actions, plus error_code.
     */
    public void onInviteFailed(String channelID, String account, int uid, int error) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        data.putInt("error_code", error);
        dispatcher.dispatch(new VOIPAction("voip_invite_failed", data));

    }

    public void onInviteEndByPeer(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_end_by_peer", data));
    }

    public void onInviteEndByMyself(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_invite_end_by_myself", data));

    }

    public void acceptInvitation(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_accept_invitation", data));
    }
 
    public void channelInviteEnd(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_channel_invite_end", data));
    }
 
    public void channelInviteRefuse(String channelID, String account, int uid) {
        Bundle data = new Bundle();
        data.putString("channel", channelID);
        data.putString("account", account);
        data.putInt("uid", uid);
        dispatcher.dispatch(new VOIPAction("voip_channel_invite_refuse", data));
    }

    /**
     * This and the next two carry null extras: the type alone is the message, with no on or off
     * value attached.
     */
    public void enableCamera() {
        dispatcher.dispatch(new VOIPAction("voip_enable_camera", null));
    }

    public void enableSpeakerphone() {
        dispatcher.dispatch(new VOIPAction("voip_enable_speakerphone", null));
    }

    public void muteLocalAudio() {
        dispatcher.dispatch(new VOIPAction("voip_mute_local_audio", null));
    }
}
