/*
 * Stand-in for the Meipai share SDK, written from the app's callers: makes the tree's
 * MeipaiApiImpl; the two-argument form checks the Meipai app's signature.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;

public class MeipaiAPIFactory {

    public static IMeipaiAPI createMeipaiApi(Activity activity, String appId) {
        return createMeipaiApi(activity, appId, true);
    }

    public static MeipaiApiImpl createMeipaiApi(Activity activity, String appId, boolean checkSignature) {
        return new MeipaiApiImpl(activity, appId, checkSignature);
    }
}
