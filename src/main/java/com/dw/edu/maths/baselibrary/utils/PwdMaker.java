package com.dw.edu.maths.baselibrary.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Field and response encoding shared with the server.
 *
 * Scheme "PwdMaker v1":
 *   encode(text) = Base64( UTF-8(text) XOR KEY ), standard alphabet with '=' padding, no line
 *                  breaks, where KEY is the ASCII bytes of "PwdMaker" repeated over the data
 *                  (byte i is XORed with KEY[i % 8]).
 *   decode(code) = the reverse; null for null/empty input or input that is not valid Base64.
 * encodePhone/decodePhone use the same scheme. The server sends a body encoded this way with the
 * response header "enctype: 1" (CloudCommand decodes it), and reads encoded fields (pwd, phone,
 * unionID) the same way.
 */
public class PwdMaker {

    private static final byte[] KEY = "PwdMaker".getBytes(StandardCharsets.US_ASCII);

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(code, Base64.NO_WRAP);
            return new String(xor(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodePhone(String phone) {
        return encode(phone);
    }

    public static String decodePhone(String code) {
        return decode(code);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
