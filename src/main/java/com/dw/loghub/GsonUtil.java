/*
 * Builds a Gson that writes characters such as <, >, & and = as they are instead of escaping them.
 */
package com.dw.loghub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    public static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
