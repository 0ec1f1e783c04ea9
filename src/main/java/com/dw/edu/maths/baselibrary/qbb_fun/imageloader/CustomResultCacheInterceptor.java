/*
 * Works the same way for the result cache: getResultCacheFilePath returns the fixed filePath when
 * it is set, else the inherited per-request path, so every request through one instance shares a
 * single result file.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import android.text.TextUtils;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.Request;

public class CustomResultCacheInterceptor extends DefaultCacheInterceptor {

    public String filePath;

    public CustomResultCacheInterceptor(String filePath) {
        this.filePath = filePath;
    }


    @Override
    public String getResultCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getResultCacheFilePath(request);
        } else {
            return filePath;
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
