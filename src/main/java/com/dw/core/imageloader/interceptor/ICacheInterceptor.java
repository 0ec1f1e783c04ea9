/*
 * Supplies a request's original and result cache file paths.
 */
package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request;

public interface ICacheInterceptor {

    String getOriginalCacheFilePath(Request request);

    String getResultCacheFilePath(Request request);
}
