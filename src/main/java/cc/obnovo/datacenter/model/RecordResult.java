/*
 * Wraps the extras Bundle of a recorder result Intent and reads the video path, thumbnail paths,
 * duration and frame size by fixed keys. Absent keys give null for the string getters and 0 for
 * the numeric ones.
 */
package cc.obnovo.datacenter.model;

import android.content.Intent;
import android.os.Bundle;

/**
 * 趣拍录制的结果, read from the result Intent of the recorder.
 */
public class RecordResult {

    public static final String XTRA_PATH = "qupai.edit.result.video";
    public static final String XTRA_THUMBNAIL = "qupai.edit.result.thumbnail";
    public static final String XTRA_DURATION = "qupai.edit.result.duration";
    public static final String XTRA_VIDEO_WIDTH = "qupai.edit.result.video_width";
    public static final String XTRA_VIDEO_HEIGHT = "qupai.edit.result.video_height";

    private final Bundle bundle;

    public RecordResult(Intent intent) {
        // Falls back to an empty Bundle, so an Intent without extras makes every getter return
        // null or 0 instead of failing on a null bundle. The intent itself must not be null.
        bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
    }

    public String getPath() {
        return bundle.getString(XTRA_PATH);
    }

    public String[] getThumbnail() {
        return bundle.getStringArray(XTRA_THUMBNAIL);
    }

    /**
     * 时长 (微秒)
     */
    public long getDuration() {
        return bundle.getLong(XTRA_DURATION);
    }

    public int getVideoWidth() {
        return bundle.getInt(XTRA_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return bundle.getInt(XTRA_VIDEO_HEIGHT);
    }
}
