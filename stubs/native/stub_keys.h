/*
 * Stand-in ids and keys shared by the two JNI stand-ins (langland, llcrypto) and the server stand-in
 * (stubs/server/.../StubKeys.java holds the same values and the private half of the RSA pair).
 * They were made for the stand-ins; the real libraries' values are hidden and stay so.
 */
#define STUB_APP_ID "ll-stub-app"
#define STUB_CLIENT_ID "ll-stub-client"
#define STUB_CLIENT_SECRET "ll-stub-client-secret"
#define STUB_VENDER_ID "ll-stub-vender"
#define STUB_SIGN_KEY "ll-stub-sign-key"
#define STUB_RIGS_SIGN_KEY "ll-stub-rigs-sign-key"
#define STUB_SHARE_KEY "ll-stub-share-key"
/* X.509 (base64) public half of the stand-ins' RSA key pair. */
#define STUB_RSA_PUBLIC_KEY "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4/oz5BTKlB/VtNCqd3b5iVsPD6K18ooqw6luSQFXmMoxgfMAlzvrl1qkv2Sf2p7pM4CokiNCs47ya8VM6FlbPpsBcTFohY9Ti3Y27HWD7duL67tnG4bSNQWSvZ2FwEBb5coDfKOJFzvgcaw8A7lc+RiiImLu06gQ3DkT2KEsF6QIDAQAB"

/* Small JNI helpers both libraries use: they hand the work on to the JDK's own security classes. */
#include <jni.h>
#include <string.h>

static jbyteArray stub_bytes(JNIEnv *env, jstring s) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Lower-case hex MD5 of the concatenated strings (a NULL string counts as empty). */
static jstring stub_md5_hex(JNIEnv *env, jstring *parts, int n, const char *salt) {
    jclass mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID update = (*env)->GetMethodID(env, mdCls, "update", "([B)V");
    jmethodID digest = (*env)->GetMethodID(env, mdCls, "digest", "()[B");
    jobject md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, (*env)->NewStringUTF(env, "MD5"));
    for (int i = 0; i < n; i++) {
        if (parts[i] != NULL) (*env)->CallVoidMethod(env, md, update, stub_bytes(env, parts[i]));
    }
    (*env)->CallVoidMethod(env, md, update, stub_bytes(env, (*env)->NewStringUTF(env, salt)));
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, md, digest);
    jbyte d[16];
    (*env)->GetByteArrayRegion(env, out, 0, 16, d);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        static const char *digits = "0123456789abcdef";
        hex[2 * i] = digits[(d[i] >> 4) & 0xf];
        hex[2 * i + 1] = digits[d[i] & 0xf];
    }
    hex[32] = 0;
    return (*env)->NewStringUTF(env, hex);
}
