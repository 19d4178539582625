/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: keeps a
 * recorder screen immersive (system bars hidden) whenever its window has focus.
 */
package com.duanqu.qupai.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ImmersiveSupport {

    public static void attachBaseContext(Activity activity, Context newBase) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
