/*
 * Stand-in for the Meipai share SDK, written from the app's callers: receives the Meipai app's
 * answer found in an intent (IMeipaiAPI.handleIntent).
 */
package com.renvozo.meipaimv.sdk.openapi;

import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;

public interface IMeipaiAPIEventHandler {
    void onResponse(BaseResponse response);
}
