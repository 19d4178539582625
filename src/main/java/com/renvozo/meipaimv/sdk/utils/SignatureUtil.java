/*
 * Turns a package's signing certificates into one comparison string by joining the hexDigest of
 * each certificate's bytes in array order. It uses that string in three ways: to compare another
 * installed package against an expected value, to check a given signature array against a fixed
 * value, and to report the calling app's own value. An app with two signers therefore yields two
 * digests joined end to end, and only an exact match of the whole string passes.
 */
package com.renvozo.meipaimv.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

public class SignatureUtil {

    /**
     * 检查签名是否匹配
     */
    public static boolean matchesSignature(Context context,
                                           String packageName, String signature) {
        // A null context or an empty expected signature fails at once, before any package lookup.
        if (context == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES);
            Signature[] signaturesTmp = packageInfo.signatures;
            if (signaturesTmp != null && signaturesTmp.length > 0) {
                StringBuffer sbTmp = new StringBuffer();
                for (int key = 0; key < signaturesTmp.length; key++)
                    sbTmp.append(MD5.hexDigest(signaturesTmp[key].toByteArray()));
                // The comparison is exact and case-sensitive, so a digest in a different letter
                // case fails.
                if (signature.equals(sbTmp.toString()))
                    return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as a mismatch.
            return false;
        }
        return false;
    }

    /**
     * 检查美拍app的签名是否匹配
     */
    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
        // When checking is off, any signature array, even a null one, passes.
        if (!check)
            return true;
        if (signatures != null && signatures.length > 0) {
            StringBuffer sbTmp = new StringBuffer();
            for (int key = 0; key < signatures.length; key++)
                sbTmp.append(MD5.hexDigest(signatures[key].toByteArray()));
            if ("8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(sbTmp.toString()))
                return true;
        }
        return false;
    }

    /**
     * 得到本应用签名
     */
    public static String getSignatureDigest(Context context) {
        // Stays null for a null context or for a package that has no signatures.
        String strSignature = null;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                Signature[] signaturesTmp = packageInfo.signatures;
                if (signaturesTmp != null && signaturesTmp.length > 0) {
                    StringBuffer sbTmp = new StringBuffer();
                    for (int key = 0; key < signaturesTmp.length; key++)
                        sbTmp.append(MD5.hexDigest(signaturesTmp[key].toByteArray()));
                    strSignature = sbTmp.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup of the app's own package also gives null.
                return null;
            }
        }
        return strSignature;
    }
}
