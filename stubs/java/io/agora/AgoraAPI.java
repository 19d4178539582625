/*
 * Stand-in for Agora's signalling SDK, written from the app's callers. No network and no media:
 * every instance made by getInstanceWithMedia is one client; clients logged in to different
 * accounts in the same JVM reach each other through a static registry. Invites, their answers and
 * ends go to the peer account's ICallBack; joining or leaving a channel is told to the members'
 * ICallBack and to their RtcEngine handlers (onJoinChannelSuccess, onUserJoined, onUserOffline,
 * onLeaveChannel). Callbacks run on the main looper.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Keeps two static maps, both guarded by the lock on online: each account to its logged-in client,
 * and each channel id to its member clients in join order; each call changes them under that lock,
 * copies what it needs, then posts the callbacks.
 */
public class AgoraAPI implements IAgoraAPI {
    /** Code passed to onInviteFailed when the invited account is not online. */
    public static final int ECODE_PEER_OFFLINE = 1;

    private static final Map<String, AgoraAPI> online = new HashMap<String, AgoraAPI>();
    private static final Map<String, Set<AgoraAPI>> channels = new HashMap<String, Set<AgoraAPI>>();

    private final RtcEngine media;
    private ICallBack callback;
    private String account;
    private int uid;

    private AgoraAPI(RtcEngine media) {
        this.media = media;
    }

    public static AgoraAPI getInstanceWithMedia(Context context, RtcEngine media) {
        return new AgoraAPI(media);
    }

    public RtcEngine getMedia() {
        return media;
    }

    @Override
    public void callbackSet(ICallBack callback) {
        this.callback = callback;
    }

    /** 1 while logged in, else 0. */
    @Override
    public int isOnline() {
        synchronized (online) {
            return account != null && online.get(account) == this ? 1 : 0;
        }
    }

    /** Logs the account in; a uid of 0 is taken from a numeric account or its hash. */
    @Override
    public void login(String vendorKey, String account, String token, int uid, String deviceID) {
        // The vendor key, token and device id are ignored and any account that is not empty logs
        // in, unlike the real SDK, which checks them with Agora's servers; an empty account fails
        // with ECODE_PEER_OFFLINE.
        if (account == null || account.length() == 0) {
            final ICallBack cb = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) cb.onLoginFailed(ECODE_PEER_OFFLINE);
                }
            });
            return;
        }
        if (uid == 0) {
            try {
                uid = Integer.parseInt(account);
            } catch (NumberFormatException e) {
                // Account "1024" with uid 0 becomes uid 1024; a non-numeric account takes its
                // String hash with the sign bit cleared, so a hashed uid is never negative.
                uid = account.hashCode() & 0x7fffffff;
            }
        }
        synchronized (online) {
            this.account = account;
            this.uid = uid;
            // A second login of the same account replaces the earlier client here, and the earlier
            // one then reports isOnline 0.
            online.put(account, this);
        }
        final ICallBack cb = callback;
        final int u = uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onLoginSuccess(u, 0);
            }
        });
    }

    @Override
    public void logout() {
        synchronized (online) {
            if (account != null && online.get(account) == this) {
                online.remove(account);
            }
            for (Set<AgoraAPI> members : channels.values()) {
                members.remove(this);
            }
            account = null;
        }
        final ICallBack cb = callback;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onLogout(0);
            }
        });
    }

    @Override
    public void channelJoin(final String channelID) {
        final List<AgoraAPI> others;
        synchronized (online) {
            Set<AgoraAPI> members = channels.get(channelID);
            if (members == null) {
                members = new LinkedHashSet<AgoraAPI>();
                channels.put(channelID, members);
            }
            others = new ArrayList<AgoraAPI>(members);
            others.remove(this);
            members.add(this);
        }
        final ICallBack cb = callback;
        final IRtcEngineEventHandler handler = handler(this);
        final String myAccount = account;
        final int myUid = uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onChannelJoined(channelID);
                if (handler != null) handler.onJoinChannelSuccess(channelID, myUid, 0);
                for (AgoraAPI other : others) {
                    if (other.callback != null) other.callback.onChannelUserJoined(myAccount, myUid);
                    IRtcEngineEventHandler h = handler(other);
                    if (h != null) h.onUserJoined(myUid, 0);
                    if (handler != null) handler.onUserJoined(other.uid, 0);
                }
            }
        });
    }

    @Override
    public void channelLeave(final String channelID) {
        final List<AgoraAPI> others;
        synchronized (online) {
            Set<AgoraAPI> members = channels.get(channelID);
            if (members == null || !members.remove(this)) {
                return;
            }
            others = new ArrayList<AgoraAPI>(members);
            if (members.isEmpty()) {
                channels.remove(channelID);
            }
        }
        final ICallBack cb = callback;
        final IRtcEngineEventHandler handler = handler(this);
        final String myAccount = account;
        final int myUid = uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onChannelLeaved(channelID, 0);
                if (handler != null) handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                for (AgoraAPI other : others) {
                    if (other.callback != null) other.callback.onChannelUserLeaved(myAccount, myUid);
                    IRtcEngineEventHandler h = handler(other);
                    if (h != null) h.onUserOffline(myUid, 0);
                }
            }
        });
    }

    /** The peer hears onInviteReceived; this client onInviteReceivedByPeer, or onInviteFailed when the peer is offline. */
    @Override
    public void channelInviteUser(final String channelID, final String account, final int uid) {
        final AgoraAPI peer = peer(account);
        final ICallBack cb = callback;
        final String myAccount = this.account;
        final int myUid = this.uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (peer == null) {
                    if (cb != null) cb.onInviteFailed(channelID, account, uid, ECODE_PEER_OFFLINE);
                    return;
                }
                if (peer.callback != null) peer.callback.onInviteReceived(channelID, myAccount, myUid);
                if (cb != null) cb.onInviteReceivedByPeer(channelID, account, uid);
            }
        });
    }

    @Override
    public void channelInviteAccept(String channelID, String account, int uid) {
        answerInvite(channelID, account, true);
    }

    @Override
    public void channelInviteRefuse(String channelID, String account, int uid) {
        answerInvite(channelID, account, false);
    }

    /** The inviting peer hears onInviteAcceptedByPeer or onInviteRefusedByPeer. */
    private void answerInvite(final String channelID, String account, final boolean accepted) {
        final AgoraAPI peer = peer(account);
        final String myAccount = this.account;
        final int myUid = this.uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (peer == null || peer.callback == null) return;
                if (accepted) peer.callback.onInviteAcceptedByPeer(channelID, myAccount, myUid);
                else peer.callback.onInviteRefusedByPeer(channelID, myAccount, myUid);
            }
        });
    }

    @Override
    public void channelInviteEnd(final String channelID, final String account, final int uid) {
        final AgoraAPI peer = peer(account);
        final ICallBack cb = callback;
        final String myAccount = this.account;
        final int myUid = this.uid;
        post(new Runnable() {
            @Override
            public void run() {
                if (peer != null && peer.callback != null) peer.callback.onInviteEndByPeer(channelID, myAccount, myUid);
                if (cb != null) cb.onInviteEndByMyself(channelID, account, uid);
            }
        });
    }

    /**
     * Stand-in only (no counterpart in the maker's SDK): tells the other members of the channels
     * the engine's client is in that its audio or video was muted or unmuted.
     */
    public static void notifyMute(RtcEngine media, final boolean video, final boolean muted) {
        final List<AgoraAPI> peers = new ArrayList<AgoraAPI>();
        int myUid = 0;
        synchronized (online) {
            for (Set<AgoraAPI> members : channels.values()) {
                AgoraAPI me = null;
                for (AgoraAPI a : members) {
                    if (a.media == media) {
                        me = a;
                    }
                }
                if (me != null) {
                    myUid = me.uid;
                    for (AgoraAPI a : members) {
                        if (a != me) {
                            peers.add(a);
                        }
                    }
                }
            }
        }
        final int uid = myUid;
        post(new Runnable() {
            @Override
            public void run() {
                for (AgoraAPI peer : peers) {
                    IRtcEngineEventHandler h = handler(peer);
                    if (h == null) {
                        continue;
                    }
                    if (video) {
                        h.onUserMuteVideo(uid, muted);
                    } else {
                        h.onUserMuteAudio(uid, muted);
                    }
                }
            }
        });
    }

    private static IRtcEngineEventHandler handler(AgoraAPI api) {
        return api.media != null ? api.media.getEventHandler() : null;
    }

    private static AgoraAPI peer(String account) {
        synchronized (online) {
            return account != null ? online.get(account) : null;
        }
    }

    private static void post(Runnable r) {
        // With no main looper the callback runs at once on the calling thread, before the method
        // returns.
        if (Looper.getMainLooper() == null) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
