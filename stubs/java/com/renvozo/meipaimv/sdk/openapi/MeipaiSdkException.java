/*
 * Stand-in for the Meipai share SDK, written from the app's callers: why a request to the Meipai
 * app cannot go out.
 */
package com.renvozo.meipaimv.sdk.openapi;

public class MeipaiSdkException extends Exception {
    public MeipaiSdkException(String message) {
        super(message);
    }
}
