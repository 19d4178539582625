package cc.obnovo;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import cc.obnovo.app.LangLandApp;

/** The app as a phone starts it, for the tests (robolectric.properties): its external storage is mounted before it starts. */
public class DeviceLangLandApp extends LangLandApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
