/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the Wechat platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
