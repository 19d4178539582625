/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the SinaWeibo platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
