/*
 * Routes SDK log messages to android.util.Log at a level the caller chooses, with e as the
 * shortcut for error level under a fixed tag. Every message is dropped unless logEnabled is true.
 */
package com.renvozo.meipaimv.sdk.utils;

import android.util.Log;

public class MPLog {

    private static boolean logEnabled = false;

    public static final void e(String msg) {
        log("MP_SDK_LOG", Log.ERROR, msg);
    }

    public static final void log(String tag, int level, String msg) {
        if (logEnabled) {
            // Levels other than the five handled here are ignored.
            switch (level) {
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }
}
