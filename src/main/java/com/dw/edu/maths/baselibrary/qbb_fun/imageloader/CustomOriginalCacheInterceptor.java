/*
 * Replaces the original-image cache path with one fixed file for every request this interceptor
 * serves, and falls back to the inherited per-request path while filePath is null or empty.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request;

public class CustomOriginalCacheInterceptor extends DefaultCacheInterceptor {

    public String filePath;

    public CustomOriginalCacheInterceptor(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getOriginalCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getOriginalCacheFilePath(request);
        } else {
            return filePath;
        }
    }

    /**
     * Takes effect on the next path lookup made through this instance.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
