/*
 * Stand-in for the Meipai share SDK, written from the app's callers: a request to the Meipai app,
 * written into the intent extras by toBundle.
 */
package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseRequest {
    protected String transaction;
    protected int meipaiSupportApi;

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setMeipaiSupportApi(int meipaiSupportApi) {
        this.meipaiSupportApi = meipaiSupportApi;
    }

    /** False when the request lacks what it must carry. */
    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("mp_command_type", getType());
        bundle.putString("mp_transaction", transaction);
        bundle.putInt("mp_support_api", meipaiSupportApi);
    }

    protected abstract int getType();
}
