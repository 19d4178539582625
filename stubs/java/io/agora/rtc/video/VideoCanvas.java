/*
 * Stand-in for Agora's RTC SDK, written from the app's callers: where a video is drawn (no video
 * is drawn by the stand-in).
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view) {
        this.view = view;
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
