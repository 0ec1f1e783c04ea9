/*
 * Computes an HMAC-SHA1 of a string with a string key and returns it as Base64 text. Any failure
 * during key setup or hashing is rethrown as SignatureException with the cause's message.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1签名方法
 */
public class Sha1Util {
    public static String calculateRFC2104HMAC(String data, String key) throws SignatureException {
        String result;
        try {
            SecretKeySpec signingKey = new
                    SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            // NO_WRAP keeps the Base64 output on one line with no newline characters.
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
        return result;
    }
}
