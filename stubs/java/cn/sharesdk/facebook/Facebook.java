/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the Facebook platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
