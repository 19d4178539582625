/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: hands the
 * application context to the engine (the stand-in engine keeps it for its files).
 */
package com.duanqu.qupai.jni;

import android.content.Context;

public class ApplicationGlue {
    private static Context context;

    public static void initialize(Context context) {
        ApplicationGlue.context = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
