/*
 * Stand-in for Agora's RTC SDK (old 1.x callbacks), written from the app's callers: the extra
 * engine callbacks, all empty; the stand-in engine never sends them.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {

    public void onApiCallExecuted(String api, int error) {
    }

    public void onMediaEngineEvent(int code) {
    }

    public void onVendorMessage(int uid, byte[] data) {
    }

    public void onAudioTransportQuality(int uid, short delay, short lost) {
    }

    public void onVideoTransportQuality(int uid, short delay, short lost) {
    }

    public void onRecap(byte[] data) {
    }

    public void onReconnecting(int nretry) {
    }

    public void onReconnected(int fd) {
    }
}
