/*
 * Tracks whether any activity of the app is started by counting lifecycle start and stop
 * callbacks. Constructing it registers it with the Application and makes it the static instance,
 * so getInstance returns null until then. When the last started activity stops, the time is
 * recorded and freshLaunch is set; a first start within 200 ms of that stop clears it again.
 */
package cc.obnovo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    private static ForegroundDetector instance = null;
    /**
     * Started minus stopped activities; zero means the app is in the background.
     */
    private int startedCount;
    private boolean freshLaunch = true;
    private long lastStopTime = 0;

    public ForegroundDetector(Application application) {
        instance = this;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ForegroundDetector getInstance() {
        return instance;
    }

    public boolean isBackground() {
        return startedCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

        if (startedCount == 1) {
            // Example: last stop at 1000 ms and a start at 1150 ms gives 150 < 200, so freshLaunch
            // becomes false; a start at 1300 ms leaves it true.
            long now = System.currentTimeMillis();

            // 距离上次onActivityStopped少于200ms
            if (now - lastStopTime < 200) {
                freshLaunch = false;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;

        if (startedCount == 0) { // 最后一次
            lastStopTime = System.currentTimeMillis();
            freshLaunch = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
