package com.dw.core.utils;

/**
 * Standard Base64 ('+' and '/', '=' padding). With crlf the text is broken into 76-character
 * lines separated by CRLF, as in MIME.
 */
public class Base64 {
    public static String encodeToString(byte[] bytes, boolean crlf) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        if (crlf) {
            return java.util.Base64.getMimeEncoder().encodeToString(bytes);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
