/*
 * Stand-in for the Meipai share SDK, written from the app's callers: the content of a share, one
 * image or one video.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

public class MeipaiMessage {
    private String imagePath;
    private String videoPath;

    public void setMediaObject(MeipaiImageObject object) {
        imagePath = object.imagePath;
        videoPath = null;
    }

    public void setMediaObject(MeipaiVideoObject object) {
        videoPath = object.videoPath;
        imagePath = null;
    }

    boolean checkArgs() {
        return !TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(videoPath);
    }

    void toBundle(Bundle bundle) {
        bundle.putString("mp_message_image_path", imagePath);
        bundle.putString("mp_message_video_path", videoPath);
    }
}
