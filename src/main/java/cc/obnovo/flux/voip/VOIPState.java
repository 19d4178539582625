/*
 * Mutable snapshot of call state held in public fields. copy makes a shallow field-by-field clone
 * through Object.clone, which is allowed because State extends Cloneable; String fields end up
 * shared, which Strings' immutability makes harmless. clone delegates to copy, so both return the
 * same kind of copy. toString joins every field into one semicolon-separated line.
 */
package cc.obnovo.flux.voip;

import cc.obnovo.flux.core.State;

public class VOIPState implements State {
    public boolean loggedIn;
    public String channel;
    public String account;
    public int uid;
    public String inviter;
    public int callState;

    public int networkQuality;

    public int cameraNumber;
    public boolean cameraReady;
    public boolean cameraEnabled;

    public boolean speakerphoneEnabled;
    public boolean localAudioMuted;
    /**
     * Starts true, so remote video counts as muted until a state says otherwise.
     */
    public boolean remoteVideoMuted = true;

    public long callTimeBegin;

    public VOIPState(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public VOIPState copy() {
        VOIPState s;
        try {
            // If cloning ever failed, this falls back to a fresh logged-out state instead of
            // throwing.
            s = (VOIPState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            s = new VOIPState(false);
        }
        return s;
    }

    @Override
    public String toString() {
        String str = "";

        str += "login = " + loggedIn;
        str += "; call_state = " + callState;
        str += "; channel = " + channel;
        str += "; account = " + account;
        str += "; uid = " + uid;
        str += "; inviter = " + inviter;
        str += "; network_quality = " + networkQuality;
        str += "; call_time_begin = " + callTimeBegin;
        str += "; camera_number = " + cameraNumber;
        str += "; isCameraReady = " + cameraReady;
        str += "; isCameraEnable = " + cameraEnabled;
        str += "; isSpeakerphoneEnabled = " + speakerphoneEnabled;
        str += "; isLocalAudioMuted = " + localAudioMuted;
        str += "; isRemoteVideoMuted = " + remoteVideoMuted;

        return str;
    }
}
