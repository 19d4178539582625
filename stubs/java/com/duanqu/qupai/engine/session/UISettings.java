/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: the
 * look of the recorder screens. The stand-in brings no theme, so screens keep the app's theme.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;

public class UISettings {

    public void applyTheme(Activity activity) {
    }
}
