/*
 * Adds a check that treats codes 200, 201 and 202 as network errors, on top of the core helpers.
 */
package com.dw.edu.maths.baselibrary.utils;

import com.dw.core.utils.NetWorkUtils;

public class BTNetWorkUtils extends NetWorkUtils {

    public static boolean isNetworkError(int error) {
        if (200 == error
                || 201 == error
                || 202 == error) {
            return true;
        }
        return false;
    }

}
