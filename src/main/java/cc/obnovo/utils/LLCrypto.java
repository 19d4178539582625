/*
 * Decrypts Base64 AES-CBC text in Java, and hands RSA work, an app ID and request MD5 values to a
 * native library loaded when the class initializes. The AES path zero-pads the key and IV to the
 * cipher block size before use, and turns any failure into a null result. The RSA wrappers reject
 * empty input before calling native code.
 */
package cc.obnovo.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LLCrypto {

    static {
        System.loadLibrary("llcrypto");
    }

    /**
     * 调用AES算法进行数据解密
     *
     * @param data     加密的数据
     * @param key      AES解密秘钥
     * @param vectorIv IV秘钥值
     * @return 解密后的数据
     */
    public static String decryptAes(String data, String key, String vectorIv) {
        String decryptData = null;
        try {
            Cipher ch = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = ch.getBlockSize();
            // A 20-byte key pads to 32 bytes and is used as a 256-bit key; a 17-byte key also
            // becomes 32.
            byte[] privateKey = padToBlockSize(key, blockSize);
            // The IV must come out exactly one block long: a 20-byte IV pads to 32, init throws,
            // and null is returned.
            byte[] iv = padToBlockSize(vectorIv, blockSize);
            SecretKeySpec secretKeySpec = new SecretKeySpec(privateKey, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            ch.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] mByte = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
            byte[] codeByte = ch.doFinal(mByte);
            decryptData = new String(codeByte, "UTF-8");
            // trim strips trailing zero bytes left by zero-padded plaintext, since it drops every
            // char at or below U+0020 from both ends.
            decryptData = decryptData.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptData;
    }

    /**
     * Copies the string's default-charset bytes into an array rounded up to the next multiple of
     * blockSize, leaving zero bytes at the tail. For 5 bytes and block 16 this gives 5 + (16 - 5)
     * = 16, while 16 stays 16 and an empty string stays empty.
     */
    public static byte[] padToBlockSize(String data, int blockSize) {
        byte[] arr = data.getBytes();
        int len = arr.length;
        byte[] out;
        if (len % blockSize != 0) {
            out = new byte[len + (blockSize - len % blockSize)];
        } else {
            out = new byte[len];
        }

        System.arraycopy(arr, 0, out, 0, arr.length);
        return out;
    }

    /*******************************以下为RSA加解密相关API**********************************************************/

    /**
     * RSA加密
     *
     * @param data 需要加密的字符串参数
     * @return 加密后的字符串
     */
    public static String rsaEncrypt(String data) {

        if (TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException("data can not be empty!");
        }
        return getRsaEncryptedData(data);
    }

    /**
     * RSA解密
     *
     * @param data 需要解密的字符串参数
     * @return 解密后的字符串
     */
    public static String rsaDecrypt(String data) {

        if (TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException("data can not be empty!");
        }
        return getRsaDecryptedData(data);
    }

    /*******************************以下方法为调用Native C代码**********************************************************/

    /**
     * 调用C函数获取AppsID
     */
    public static native String getAppId();

    /**
     * 调用C函数获取请求的MD5值
     */
    public static synchronized native String getRequestMd5(String appId, String signature, String timeApi, String timestamp);

    /**
     * 调用C函数获取RSA加解密数据
     */
    private static synchronized native String getRsaEncryptedData(String data);

    private static synchronized native String getRsaDecryptedData(String data);
}
