/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written for the app's AuthTest: grants
 * every app key a local access token (nothing leaves the machine) and reports it to the listener
 * on the main looper.
 */
package com.duanqu.qupai.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthService {
    /** Lifetime in seconds reported with each token. */
    public static final int KEEP_TIME = 24 * 60 * 60;

    private static final AuthService instance = new AuthService();
    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return instance;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        final QupaiAuthListener l = listener;
        if (l == null) {
            return;
        }
        final boolean ok = appKey != null && appKey.length() > 0 && appSecret != null && appSecret.length() > 0;
        final String token = "qupai-standin-" + UUID.randomUUID();
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    l.onAuthComplte(KEEP_TIME, token);
                } else {
                    l.onAuthError(1, "app key or secret missing");
                }
            }
        };
        if (Looper.getMainLooper() == null) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
