/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: told how
 * an authorisation (AuthService.startAuth) ended; on success with the token's lifetime and the token.
 */
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthComplte(int keepTime, String token);

    void onAuthError(int errorCode, String message);
}
