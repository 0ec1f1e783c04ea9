package com.dw.edu.maths.baselibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Signs "uid_token" for media (AUC) urls with the public key the server hands out in AucRes.key;
 * the server reads it back with its private key.
 *
 * encrypt(source, key): key is a Base64 X.509 (SubjectPublicKeyInfo) RSA public key; the result is
 * RSA/ECB/PKCS1Padding over UTF-8(source), as URL-safe Base64 without padding or line breaks, so it
 * goes into a query string as it is.
 */
public class RSAEncrypt {

    public static String encrypt(String source, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] data = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
