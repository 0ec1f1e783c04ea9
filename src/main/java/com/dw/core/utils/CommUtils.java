package com.dw.core.utils;

import java.io.Closeable;

public class CommUtils {
    /**
     * Closes c, ignoring null and any error from close.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // ignore
        }
    }
}
