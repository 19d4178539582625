/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's
 * callers: the handle the payment screens register. There is no WeChat app here, so no payment can
 * start or succeed: isWXAppInstalled() is always false.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();
}
