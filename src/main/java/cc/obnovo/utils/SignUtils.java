/*
 * Signs text with RSA over SHA-1, using a PKCS#8 private key passed as a Base64 string, and
 * returns the signature as Base64.
 */
package cc.obnovo.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils{  
	  
    public static String sign(String content, String privateKey) {        
        String charset = "utf-8";    
        try {    
            // The key string is Base64-decoded into PKCS#8 bytes before KeyFactory builds the RSA
            // private key.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(   
                    Base64.decode(privateKey));    
            KeyFactory keyf = KeyFactory.getInstance("RSA");    
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);    
    
            java.security.Signature signature = java.security.Signature    
                    .getInstance("SHA1WithRSA");    
    
            signature.initSign(priKey);    
            // The content is signed as its UTF-8 bytes.
            signature.update(content.getBytes(charset));    
    
            byte[] signed = signature.sign();    
            return Base64.encode(signed);    
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
          
        return null;    
    }    
  
}
