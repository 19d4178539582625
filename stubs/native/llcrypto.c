/*
 * Stand-in for the native library "llcrypto" behind cc.obnovo.utils.LLCrypto: the app id, the request
 * fingerprint (MD5 over the four arguments and the stand-ins' sign key) and RSA with the public half of a
 * key pair made for the stand-ins (stub_keys.h); the server stand-in holds the private half. The RSA work is
 * handed on to the JDK's javax.crypto through JNI.
 */
#include "stub_keys.h"

/* RSA/ECB/PKCS1Padding with the stand-ins' public key; mode 1 = encrypt, 2 = decrypt. Base64 text in and out. */
static jstring stub_rsa(JNIEnv *env, jstring data, int mode) {
    jclass b64 = (*env)->FindClass(env, "java/util/Base64");
    jobject decoder = (*env)->CallStaticObjectMethod(env, b64,
            (*env)->GetStaticMethodID(env, b64, "getMimeDecoder", "()Ljava/util/Base64$Decoder;"));
    jobject encoder = (*env)->CallStaticObjectMethod(env, b64,
            (*env)->GetStaticMethodID(env, b64, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    jclass decCls = (*env)->GetObjectClass(env, decoder);
    jmethodID decode = (*env)->GetMethodID(env, decCls, "decode", "(Ljava/lang/String;)[B");
    jclass encCls = (*env)->GetObjectClass(env, encoder);
    jmethodID encode = (*env)->GetMethodID(env, encCls, "encodeToString", "([B)Ljava/lang/String;");

    jclass specCls = (*env)->FindClass(env, "java/security/spec/X509EncodedKeySpec");
    jobject spec = (*env)->NewObject(env, specCls, (*env)->GetMethodID(env, specCls, "<init>", "([B)V"),
            (*env)->CallObjectMethod(env, decoder, decode, (*env)->NewStringUTF(env, STUB_RSA_PUBLIC_KEY)));
    jclass kfCls = (*env)->FindClass(env, "java/security/KeyFactory");
    jobject kf = (*env)->CallStaticObjectMethod(env, kfCls,
            (*env)->GetStaticMethodID(env, kfCls, "getInstance", "(Ljava/lang/String;)Ljava/security/KeyFactory;"),
            (*env)->NewStringUTF(env, "RSA"));
    jobject key = (*env)->CallObjectMethod(env, kf,
            (*env)->GetMethodID(env, kfCls, "generatePublic", "(Ljava/security/spec/KeySpec;)Ljava/security/PublicKey;"), spec);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jclass cipherCls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherCls,
            (*env)->GetStaticMethodID(env, cipherCls, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "RSA/ECB/PKCS1Padding"));
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherCls, "init", "(ILjava/security/Key;)V"), mode, key);
    jbyteArray in = mode == 1 ? stub_bytes(env, data) : (jbyteArray) (*env)->CallObjectMethod(env, decoder, decode, data);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, cipher,
            (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B"), in);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (mode == 1) return (jstring) (*env)->CallObjectMethod(env, encoder, encode, out);
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    return (jstring) (*env)->NewObject(env, strCls, (*env)->GetMethodID(env, strCls, "<init>", "([BLjava/lang/String;)V"),
            out, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_utils_LLCrypto_getAppId(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STUB_APP_ID);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_utils_LLCrypto_getRequestMd5(JNIEnv *env, jclass cls,
        jstring appId, jstring signature, jstring timeApi, jstring timestamp) {
    jstring parts[] = {appId, signature, timeApi, timestamp};
    return stub_md5_hex(env, parts, 4, STUB_SIGN_KEY);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_utils_LLCrypto_getRsaEncryptedData(JNIEnv *env, jclass cls, jstring data) {
    return stub_rsa(env, data, 1);
}

JNIEXPORT jstring JNICALL Java_cc_obnovo_utils_LLCrypto_getRsaDecryptedData(JNIEnv *env, jclass cls, jstring data) {
    return stub_rsa(env, data, 2);
}
