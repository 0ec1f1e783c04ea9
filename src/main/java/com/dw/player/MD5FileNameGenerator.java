/*
 * Turns a url into a 32-character hex MD5 name, or into null for a null url.
 */
package com.dw.player;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names cache files after the hex MD5 of their url.
 */
public class MD5FileNameGenerator {

    public String generator(String url) {
        if (url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String hex = new BigInteger(1, digest).toString(16);
            StringBuilder sb = new StringBuilder();
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f gives 31 hex
            // digits and one '0' is put in front.
            for (int i = hex.length(); i < 32; i++) {
                sb.append('0');
            }
            return sb.append(hex).toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback name is the decimal hashCode, which may start with a minus sign.
            return String.valueOf(url.hashCode());
        }
    }
}
