/*
 * Builds random strings from 62 letters and digits, drawing each character uniformly with a shared
 * SecureRandom.
 */
package com.dw.core.utils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new SecureRandom();

    /**
     * length random letters and digits, e.g. the 32-character nonce_str of a request.
     */
    public static String getRandomString(int length) {
        // A zero or negative length skips the loop and returns "", and Math.max keeps the capacity
        // from going negative.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
