/*
 * Encodes and decodes url parameters in UTF-8, giving null back for null input.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL parameter coding in UTF-8. Text that cannot be coded is returned unchanged.
 */
public class BTUriUtils {

    public static String paramURIEncode(String params) {
        if (params == null) {
            return null;
        }
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return params;
        }
    }

    public static String paramURIDecode(String params) {
        if (params == null) {
            return null;
        }
        try {
            // Also turns "+" into a space; a bad escape such as "%zz" throws
            // IllegalArgumentException, and the input then comes back unchanged.
            return URLDecoder.decode(params, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return params;
        }
    }
}
