/*
 * Stand-in for Agora's RTC SDK (old 1.x API), written from the app's callers. No native code and
 * no media: the engine keeps its switches (speakerphone, mutes) and answers 0 (success); muting the
 * local audio or video is told to the other members of its channel (io.agora.AgoraAPI). create()
 * throws no checked exception, as the callers expect.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.AgoraAPI;
import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private boolean speakerphone;
    private boolean videoEnabled;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Stand-in only: the handler given to create(), for the in-process signalling. */
    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int switchCamera() {
        return videoEnabled ? 0 : -1;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        AgoraAPI.notifyMute(this, true, muted);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        AgoraAPI.notifyMute(this, false, muted);
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }
}
