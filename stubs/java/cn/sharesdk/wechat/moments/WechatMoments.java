/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the WechatMoments platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
