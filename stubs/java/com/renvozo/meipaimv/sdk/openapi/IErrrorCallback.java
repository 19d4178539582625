/*
 * Stand-in for the Meipai share SDK, written from the app's callers: told why a request could not
 * be sent (app missing, too old, wrong signature).
 */
package com.renvozo.meipaimv.sdk.openapi;

public interface IErrrorCallback {
    void errorCall(String msg);
}
