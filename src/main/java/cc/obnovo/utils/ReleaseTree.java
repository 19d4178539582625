/*
 * Sends release-build logging to Android Log, dropping levels below WARN, and also reports ERROR
 * entries that carry a throwable to Bugly.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import timber.log.Timber;

/**
 * Timber tree for release builds: logs warnings and errors and reports
 * caught exceptions to Bugly.
 */
public class ReleaseTree extends Timber.Tree {

    private Context mContext;

    public ReleaseTree(Context context) {
        mContext = context;
    }

    @Override
    protected boolean isLoggable(int priority) {
        // VERBOSE, DEBUG and INFO are dropped. WARN, ERROR and ASSERT pass.
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return false;
        }

        return true;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(priority)) {
            // Report caught exceptions
            if (priority == Log.ERROR && t != null) {
                CrashReport.postCatchedException(t);
            }
            // Messages shorter than 4000 characters go out as one entry. ASSERT goes through
            // Log.wtf and every other level through Log.println.
            if (message.length() < 4000) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message);
                } else {
                    Log.println(priority, tag, message);
                }
            } else {
                // Split at line breaks, and within a line into pieces of at most 4000 chars
                int start = 0;
                int length = message.length();
                while (start < length) {
                    // Each line is cut into pieces of at most 4000 characters. For example, a
                    // 9000-character message with no newline logs 0–4000, 4000–8000 and 8000–9000.
                    int newline = message.indexOf('\n', start);
                    if (newline == -1) {
                        newline = length;
                    }
                    while (true) {
                        int end = Math.min(newline, start + 4000);
                        String part = message.substring(start, end);
                        if (priority == Log.ASSERT) {
                            Log.wtf(tag, part);
                        } else {
                            Log.println(priority, tag, part);
                        }
                        if (end >= newline) {
                            // Skips the newline character itself. When there is no newline, start
                            // goes past length and the outer loop ends.
                            start = end + 1;
                            break;
                        }
                        start = end;
                    }
                }
            }
        }
    }
}
