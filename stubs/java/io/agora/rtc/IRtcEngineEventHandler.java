/*
 * Stand-in for Agora's RTC SDK (old 1.x callbacks), written from the app's callers: the engine's
 * event callbacks, all empty here; the app overrides the ones it needs. The stand-in engine sends
 * join, leave, user joined/offline and mute events (see io.agora.AgoraAPI); there is no media.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics handed to onLeaveChannel and onRtcStats. */
    public static class RtcStats {
    }

    /** One speaker's volume, handed to onAudioVolumeIndication. */
    public static class AudioVolumeInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onNetworkQuality(int quality) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }
}
