/*
 * Stand-in for the Meipai share SDK, written from the app's callers: the API the tree's
 * MeipaiApiImpl implements.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;
import com.renvozo.meipaimv.sdk.modelbase.TypeSupportEnum;

public interface IMeipaiAPI {
    boolean handleIntent(Intent intent, IMeipaiAPIEventHandler handler);

    boolean isMeipaiAppInstalled();

    boolean isMeipaiAppSupportAPI(TypeSupportEnum type);

    boolean sendRequest(Activity activity, BaseRequest request);

    String getMeipaiAppInstallUrl();

    void setIErrorCallbackInterface(IErrrorCallback callback);
}
