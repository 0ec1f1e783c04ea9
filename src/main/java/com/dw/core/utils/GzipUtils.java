/*
 * Converts text to and from gzip. Two methods compress a string's bytes, returning either the raw
 * gzip bytes or those bytes passed through Base64.encodeToString; one reads a gzip stream back
 * into a string. Each returns null for empty input or on failure instead of throwing. Text is
 * encoded and decoded with the platform default charset.
 */
package com.dw.core.utils;

import android.text.TextUtils;

import com.dw.core.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * Null or empty content gives null, not an empty gzip stream.
     */
    public static byte[] compressGzipToBytes(String content){
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(content.getBytes());
            // close must come before toByteArray, since it writes the remaining compressed data
            // and the gzip trailer. The second close in finally then has no effect.
            gzip.close();
            byte[] bytes = baos.toByteArray();
            baos.flush();
            baos.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String compressGzip(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(content.getBytes());
            gzip.close();
            byte[] bytes = baos.toByteArray();
            baos.flush();
            baos.close();
            // Same steps as compressGzipToBytes, then the bytes are turned into a String.
            return Base64.encodeToString(bytes, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String decodeGzipStream(InputStream is) {
        if (is == null) {
            return null;
        }
        GZIPInputStream in = null;
        ByteArrayOutputStream baos = null;
        String str = null;
        try {
            in = new GZIPInputStream(is);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Stops at end of stream, when read returns -1.
            while ((len = in.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            // toString decodes with the platform default charset, the same one getBytes uses in
            // the compress methods.
            str = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    // Closing the GZIPInputStream also closes the caller's stream.
                    in.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        }
        return str;
    }
}
