/*
 * Stand-in for Agora's signalling SDK, written from the app's callers: the signalling calls and
 * the callback interface (ICallBack) the app implements. AgoraAPI is the in-process implementation.
 */
package io.agora;

/**
 * The in-process AgoraAPI raises only the login, logout, channel join and leave, member join and
 * leave, and invite callbacks declared here; it never raises the message, log, user-list or
 * user-count ones.
 */
public interface IAgoraAPI {

    interface ICallBack {
        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLoginFailed(int ecode);

        void onChannelJoined(String channelID);

        void onChannelJoinFailed(String channelID, int ecode);

        void onChannelLeaved(String channelID, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channelID, int ecode, int num);

        void onInviteReceived(String channelID, String account, int uid);

        void onInviteReceivedByPeer(String channelID, String account, int uid);

        void onInviteAcceptedByPeer(String channelID, String account, int uid);

        void onInviteRefusedByPeer(String channelID, String account, int uid);

        void onInviteFailed(String channelID, String account, int uid, int ecode);

        void onInviteEndByPeer(String channelID, String account, int uid);

        void onInviteEndByMyself(String channelID, String account, int uid);

        void onMessageSendError(String messageID, int ecode);

        void onMessageSendSuccess(String messageID);

        void onMessageAppReceived(String msg);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);

        void onLog(String txt);

        void onInvokeRet(String name, int ofu, String reason, String resp);

        void onMsg(String from, String t, String msg);
    }

    void callbackSet(ICallBack callback);

    int isOnline();

    void login(String vendorKey, String account, String token, int uid, String deviceID);

    void logout();

    void channelJoin(String channelID);

    void channelLeave(String channelID);

    void channelInviteUser(String channelID, String account, int uid);

    void channelInviteAccept(String channelID, String account, int uid);

    void channelInviteRefuse(String channelID, String account, int uid);

    void channelInviteEnd(String channelID, String account, int uid);
}
