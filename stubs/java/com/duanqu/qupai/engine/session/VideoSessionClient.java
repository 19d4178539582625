/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: the
 * app-side client of the recorder. The app's VideoSessionClientImpl supplies the project options
 * and create info; sessions made here record and export with them.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

public abstract class VideoSessionClient {
    private final UISettings uiSettings = new UISettings();

    public UISettings getUISettings() {
        return uiSettings;
    }

    public abstract ProjectOptions getProjectOptions();

    public abstract VideoSessionCreateInfo getCreateInfo();

    /** A new recording project in its own folder. */
    public VideoSession createSession(Context context) {
        return new VideoSession(context, getProjectOptions(), getCreateInfo());
    }
}
