/*
 * Stand-in for the native library "langland" behind cc.obnovo.config.LangLandInit: it returns the ids and
 * keys made for the stand-ins (stub_keys.h, shared with the server stand-in) and signs requests with them.
 * The real library's values are hidden; nothing here decodes or restates them.
 */
#include "stub_keys.h"

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_getRequestMd5(JNIEnv *env, jclass cls,
        jstring path, jstring query, jstring timestamp) {
    jstring parts[] = {path, query, timestamp};
    return stub_md5_hex(env, parts, 3, STUB_SIGN_KEY);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_signKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_SIGN_KEY);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_venderId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_VENDER_ID);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_clientId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_CLIENT_ID);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_clientSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_CLIENT_SECRET);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_rigsSignKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_RIGS_SIGN_KEY);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_config_LangLandInit_shareKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STUB_SHARE_KEY);
}
