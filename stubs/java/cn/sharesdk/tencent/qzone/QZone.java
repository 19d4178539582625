/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the QZone platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
