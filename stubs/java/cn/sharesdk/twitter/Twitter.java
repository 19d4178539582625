/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: the Twitter platform; behaves as
 * cn.sharesdk.framework.Platform describes.
 */
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter(Context context) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
