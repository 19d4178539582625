/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the QQ platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
