/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: sets an
 * activity's content view from a layout; the stand-in has no font of its own to apply, so the
 * layout keeps the theme's font.
 */
package com.duanqu.qupai.utils;

import android.app.Activity;

public class FontUtil {

    public static void applyFontByContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
    }
}
