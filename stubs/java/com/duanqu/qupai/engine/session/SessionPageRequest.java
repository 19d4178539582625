/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: what
 * starts a recorder screen: the factory of its session client and the caller's data. It rides in
 * the screen's intent as a Serializable extra; from() reads it back as the subclass it was sent as.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class SessionPageRequest implements Serializable {
    private static final String EXTRA = "com.duanqu.qupai.engine.session.SessionPageRequest";

    private final SessionClientFactory factory;
    private final Serializable data;

    public SessionPageRequest(SessionPageRequest other) {
        this(other.factory, other.data);
    }

    public SessionPageRequest(SessionClientFactory factory, Serializable data) {
        this.factory = factory;
        this.data = data;
    }

    /** The request an activity was started with, or null. */
    public static SessionPageRequest from(Activity activity) {
        return (SessionPageRequest) activity.getIntent().getSerializableExtra(EXTRA);
    }

    public VideoSessionClient getVideoSessionClient(Activity activity) {
        return factory.createSessionClient(activity, data);
    }

    /** Puts this request into the intent that starts its screen. */
    public Intent attachTo(Intent intent) {
        return intent.putExtra(EXTRA, this);
    }
}
