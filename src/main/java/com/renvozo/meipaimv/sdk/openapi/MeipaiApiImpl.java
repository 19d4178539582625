/*
 * Sends share requests from the host app to another installed app and parses that app's replies,
 * after confirming that the other app is installed, signed as expected and new enough. checkValid
 * chains an install check, a version check and a signature check. The version check reads a
 * content provider through getSupportApi and caches the answer in mSupportInfo, which sendRequest
 * then copies into the outgoing request, so checkValid must run before that copy. sendRequest
 * packs the request with the caller's package, label, app id, SDK version and own signature digest
 * into an explicit intent, and failures are logged and passed to the optional error callback.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;
import com.renvozo.meipaimv.sdk.modelbase.TypeSupportEnum;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageResponse;
import com.renvozo.meipaimv.sdk.utils.MPLog;
import com.renvozo.meipaimv.sdk.utils.SignatureUtil;

/***
 * mp_api 的实现
 */
public class MeipaiApiImpl implements IMeipaiAPI {

    /**
     * These are the minimum support_api values the provider must report. checkValid gates every
     * send and every reply on the video minimum; the image minimum is used only when
     * isMeipaiAppSupportAPI is asked about images.
     */
    private static final int MP_SUPPORT_SHARE_SDK_MIN_API_VIDEO = 0x0000008e;
    private static final int MP_SUPPORT_SHARE_SDK_MIN_API_IMAGE = 0x000001d6;
    private static final int MP_SUPPORT_SHARE_SDK_MIN_API = 0x00000069;

    private static final String CONSTNT_SUPPORT_PAK = "package_name";
    private static final String CONSTNT_SUPPORT_API = "support_api";
    /**
     * This listener is optional; when it is null, failures are only logged.
     */
    private IErrrorCallback errorCallback;
    private boolean checkSignature;
    private String appId;
    private Context context;
    /**
     * Holds the last provider answer stored by isMeipaiAppSupportAPI. It is null until that method
     * runs, or when the provider gave no usable row.
     */
    private Pair<Integer, String> mSupportInfo;

    private static final String ERROR_SUPPORT_INFO_1 = "support info is null";
    private static final String ERROR_SUPPORT_INFO_2 = "support api is not fit";

    public MeipaiApiImpl(Context context, String appId, boolean check) {
        // Keeps the application context so the SDK does not hold on to an Activity passed in by
        // the caller.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.checkSignature = check;
    }

    @Override
    public boolean handleIntent(Intent intent, IMeipaiAPIEventHandler handler) {
        if (null == intent) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return false;
        }
        // getInt returns 0 when the key is absent, which falls to the default branch and ends in
        // false.
        int cmd = bundle.getInt("mp_command_type");
        String transaction = bundle.getString("mp_transaction");
        String packageName = bundle.getString("mp_package_name");
        String signature = bundle.getString("mp_signature");
        // A reply is handled only when it names a transaction and carries the expected package
        // name and signature string. Anything else returns false without running the checks.
        if (!TextUtils.isEmpty(transaction) && "com.renvozo.meipaimv".equals(packageName) && "8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(signature))
            try {
                // Runs the full install, version and signature checks before any reply is parsed;
                // a failure jumps to the catch below.
                checkValid();
                switch (cmd) {
                    case 1:
                        MeipaiSendMessageResponse response = new MeipaiSendMessageResponse();
                        response.fromBundle(intent.getExtras());
                        if (null != handler)
                            handler.onResponse(response);
                        // Returns true once the response is parsed, even when no handler was
                        // given.
                        return true;
                    default:
                        break;
                }
            } catch (MeipaiSdkException e) {
                MPLog.e(e.getMessage());
                callErrorBack(e.getMessage());
            }

        // Reached for unknown command types, rejected extras and failed checks.
        return false;
    }

    @Override
    public boolean isMeipaiAppInstalled() {
        boolean isInstalled = false;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = mPackageManager
                    .getPackageInfo("com.renvozo.meipaimv",
                            PackageManager.GET_SIGNATURES);
            if (null != packageInfo) {
                // With checkSignature false, validateAppSignature returns true, so being installed
                // is enough.
                isInstalled = SignatureUtil.validateAppSignature(context, packageInfo.signatures, checkSignature);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing package leaves isInstalled false.
        return isInstalled;
    }

    @Override
    public boolean isMeipaiAppSupportAPI(TypeSupportEnum type) {
        // Queries the provider again on each call and overwrites the cached pair that sendRequest
        // reads later.
        mSupportInfo = getSupportApi(context);
        if (mSupportInfo != null) {
            int curSupportApi = mSupportInfo.first;
            if (type == TypeSupportEnum.TYPE_VIDEO) {
                // A reported api at or above the video minimum passes; one below it falls through
                // to the log and returns false. Types other than video and image also return
                // false.
                if (curSupportApi >= MP_SUPPORT_SHARE_SDK_MIN_API_VIDEO) {
                    return true;
                } else
                    MPLog.e("isMeipaiAppSupportAPI -> support api is not fit " + "curSupportApi " + MP_SUPPORT_SHARE_SDK_MIN_API_VIDEO + " MP_SupportApi:" + curSupportApi);
            } else if (type == TypeSupportEnum.TYPE_IMAGE) {
                if (curSupportApi >= MP_SUPPORT_SHARE_SDK_MIN_API_IMAGE) {
                    return true;
                } else
                    MPLog.e("isMeipaiAppSupportAPI -> support api is not fit " + "curSupportApi " + MP_SUPPORT_SHARE_SDK_MIN_API_IMAGE + " MP_SupportApi:" + curSupportApi);
            }
        } else {
            MPLog.e("isMeipaiAppSupportAPI -> support info is null");
        }
        return false;
    }

    // 检测签名
    private boolean isMeipaiSignatureFit() {
        // Uses a local copy and leaves the field untouched. The package name reported by the
        // provider is the one whose signature gets checked.
        Pair<Integer, String> mSupportInfo = getSupportApi(context);
        if (mSupportInfo != null) {
            return SignatureUtil.matchesSignature(context, mSupportInfo.second, "8e1d5ad9ea79e1b3068afa19c8e07ebe");
        }
        MPLog.e("isMeipaiSignatureFit -> support info is null");
        return false;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        // checkArgs is the request's own validation. When it fails, nothing is sent and no error
        // callback fires.
        if (null == activity || null == request || !request.checkArgs())
            return false;
        try {
            // Besides validating, this refreshes mSupportInfo through isMeipaiAppSupportAPI, and
            // the next step depends on that refresh.
            checkValid();
        } catch (MeipaiSdkException e) {
            MPLog.e(e.getMessage());
            callErrorBack(e.getMessage());
            return false;
        }
        if (mSupportInfo != null) {
            request.setMeipaiSupportApi(mSupportInfo.first);
        }
        Bundle bundle = new Bundle();
        // The request writes its own fields first, so the host-app keys added below replace any
        // keys of the same name that it set.
        request.toBundle(bundle);
        Intent intent = new Intent();
        bundle.putString("3trd_package_name", activity.getApplicationContext().getPackageName());
        bundle.putString("3trd_app_name", getAppName(activity));
        bundle.putString("3trd_app_key", appId);
        bundle.putString("meipai_sdk_version_name", "1.4.0");
        bundle.putInt("meipai_sdk_version_code", 140);
        bundle.putString("3trd_keystore_signature", SignatureUtil.getSignatureDigest(activity));
        intent.setAction("com.renvozo.mp.sdk.action.ACTION_SHARE");
        // Setting the package makes the intent explicit, so only that app can receive the share
        // action.
        intent.setPackage("com.renvozo.meipaimv");
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MPLog.e(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public String getMeipaiAppInstallUrl() {
        // Always returns null; no install address is provided.
        return null;
    }

    @Override
    public void setIErrorCallbackInterface(IErrrorCallback errorcall) {
        errorCallback = errorcall;
    }

    private static final String getAppName(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the label the package manager holds for the calling app, cast to String.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * The order matters: the install check runs first, so the later provider queries target an app
     * that is present. Each failing step throws with its own message, so the method never returns
     * false.
     */
    private boolean checkValid() throws MeipaiSdkException {
        if (!isMeipaiAppInstalled()) throw new MeipaiSdkException(
                "meipai application is not installed");
        if (!isMeipaiAppSupportAPI(TypeSupportEnum.TYPE_VIDEO))
            throw new MeipaiSdkException(
                    "meipai current version do not support share api");
        if (!isMeipaiSignatureFit())
            throw new MeipaiSdkException("meipai signature is incorrect");
        return true;
    }

    /**
     * Synchronized on the instance, so concurrent callers run their provider queries one at a
     * time.
     */
    public final synchronized Pair<Integer, String> getSupportApi(
            Context context) {
        ContentResolver cr = context.getContentResolver();
        final Uri URI_QUERY_SUPPORT = Uri.parse("content://com.meipai.sdkProvider/query/support");
        Cursor cursor = cr.query(URI_QUERY_SUPPORT, null, null, null, null);
        // A null cursor, which the resolver can return when no provider answers, leads to a null
        // result.
        if (cursor != null) {
            try {
                final int idx_api = cursor.getColumnIndex(CONSTNT_SUPPORT_API);
                final int idx_pk = cursor.getColumnIndex(CONSTNT_SUPPORT_PAK);
                // Only the first row is read.
                if (cursor.moveToFirst()) {
                    int api = cursor.getInt(idx_api);
                    String pk = cursor.getString(idx_pk);
                    // For example, an api of 0 or an empty package name gives null, which callers
                    // treat as unsupported.
                    if (api > 0 && !TextUtils.isEmpty(pk)) {
                        return new Pair<Integer, String>(api, pk);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released both on the early return inside try
                // and on any exception.
                cursor.close();
            }
        }
        return null;
    }

    private void callErrorBack(String msg) {
        // Does nothing when no callback was registered.
        if (errorCallback != null)
            errorCallback.errorCall(msg);
    }


}
