/*
 * Computes MD5 digests and turns each 16-byte result into 32 lower-case hex characters through the
 * shared toHex. The static methods catch failures and return null, while md5crypt lets the
 * exception through.
 */
package com.dw.core.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex: of a string, of bytes, or of a file.
 */
public class MD5Digest {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Encodes the string with the platform default charset, so the result for non-ASCII text can
     * differ from MD5Encode(s, "UTF-8").
     */
    public String md5crypt(String s) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return toHex(md.digest(s.getBytes()));
    }

    /**
     * Returns null when charset is unknown or md5 is unavailable.
     */
    public static String MD5Encode(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is caught below
            // and gives null.
            return MD5Encode(s.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String MD5Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMD5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            // Reads the file in 8192-byte chunks, so memory use does not grow with the file size.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether reading succeeded or failed. in is still null when opening the file
            // threw.
            CommUtils.closeSilently(in);
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops the sign bits of negative bytes. For byte 0xAB (-85), >> 4 gives
            // -6, and masking that gives 10 ('a'); the low nibble 0x0B gives 'b'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
