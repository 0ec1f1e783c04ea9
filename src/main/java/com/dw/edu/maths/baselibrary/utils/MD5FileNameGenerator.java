package com.dw.edu.maths.baselibrary.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Names a cached file after a url: the url's MD5 as 32 lowercase hex digits, so one url always maps
 * to the same file.
 */
public class MD5FileNameGenerator {

    public String generator(String url) {
        if (url == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // MD5 is always present; the hash code keeps the name stable anyway.
            return String.valueOf(url.hashCode());
        }
    }
}
