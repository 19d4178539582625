/*
 * Starts Qupai authentication through the shared AuthService and reports the outcome to the
 * caller's listener.
 */
package com.duanqu.qupaicustomui.Auth;

import android.content.Context;

import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;

/**
 * 趣拍认证：把监听交给AuthService并开始认证，结果回调给调用者的listener。
 */
public class AuthTest {
    private static AuthTest instance = new AuthTest();

    public static AuthTest getInstance() {
        return instance;
    }

    private AuthTest() {
    }

    public void initAuth(Context context, QupaiAuthListener listener, String appKey, String appSecret, String space) {
        AuthService service = AuthService.getInstance();
        // The listener is registered before startAuth so it is already in place when
        // authentication begins.
        service.setQupaiAuthListener(listener);
        service.startAuth(context, appKey, appSecret, space);
    }
}
