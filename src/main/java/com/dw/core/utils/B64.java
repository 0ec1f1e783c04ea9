/*
 * Turns bytes into a Base64-style char array by packing every three input bytes into four 6-bit
 * alphabet indices, with optional CRLF line breaks. The static block builds a reverse lookup table
 * from the same alphabet.
 */
package com.dw.core.utils;

import java.util.Arrays;

/**
 * A base64 like encoding that uses '.' and '_' on index 62/63
 * instead of '+' and '/'.
 */
class B64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".toCharArray();
    private static final int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);
        int count = ALPHABET.length;
        for (int i = 0; i < count; ++i) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        // padding character '='
        DECODE_TABLE[61] = 0;
    }

    public static char[] encodeToChar(byte[] bytes, boolean crlf) {
        final int inputLength = bytes != null ? bytes.length : 0;
        if (inputLength == 0) {
            return new char[0];
        }

        // len covers the whole 3-byte groups, and lenE rounds the group count up. For 58 bytes,
        // len is 57 and lenE is 20, so the output is 80 chars plus (79 / 76) << 1 = 2 for one
        // CRLF, giving a destLen of 82.
        final int len = inputLength / 3 * 3;
        final int lenE = (inputLength - 1) / 3 + 1;
        final int outputLength = lenE << 2;
        final int outputLengthP = crlf ? (((outputLength - 1) / 76) << 1) : 0;
        final int destLen = outputLength + outputLengthP;

        final char[] dest = new char[destLen];
        final char[] map = ALPHABET;

        int p = 0, op = 0, lineCount = 0;
        while (p < len) {
            int n = (bytes[p++] & 0xff) << 16;
            n = n | ((bytes[p++] & 0xff) << 8);
            n = n | (bytes[p++] & 0xff);
            dest[op++] = map[(n >>> 18) & 0x3f];
            dest[op++] = map[(n >>> 12) & 0x3f];
            dest[op++] = map[(n >>> 6) & 0x3f];
            dest[op++] = map[n & 0x3f];
            // A CRLF follows each 19th group (76 chars), but only when more than two output chars
            // still follow. So 57 bytes give exactly 76 chars with no trailing break.
            if (crlf && ++lineCount == 19 && op < destLen - 2) {
                dest[op++] = '\r';
                dest[op++] = '\n';
                lineCount = 0;
            }
        }

        int remain = inputLength - len;
        // The one or two leftover bytes are shifted so their bits line up with 6-bit slots, then
        // written into the last four positions with '=' padding. For example, one byte 0xFF gives
        // n = 0x3FC00, then alphabet indices 63 and 48, then "==".
        if (remain > 0) {
            int n = (bytes[len] & 0xff) << 10;
            n = n | ((remain == 2 ? (bytes[inputLength - 1] & 0xff) : 0) << 2);

            dest[destLen - 4] = map[n >> 12];
            dest[destLen - 3] = map[(n >>> 6) & 0x3f];
            dest[destLen - 2] = remain == 2 ? map[n & 0x3f] : '=';
            dest[destLen - 1] = '=';
        }
        return dest;
    }

    public static String encodeToString(byte[] bytes, boolean crlf) {
        return new String(encodeToChar(bytes, crlf));
    }
}
