/*
 * Stand-in for the Meipai share SDK, written from the app's callers: the Meipai app's answer;
 * errCode 0 is success, negative codes are failures described by errStr.
 */
package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResponse {
    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("mp_resp_errcode");
        errStr = bundle.getString("mp_resp_errstr");
        transaction = bundle.getString("mp_transaction");
    }
}
