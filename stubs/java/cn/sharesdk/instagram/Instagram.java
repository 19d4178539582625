/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the Instagram platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.instagram;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
