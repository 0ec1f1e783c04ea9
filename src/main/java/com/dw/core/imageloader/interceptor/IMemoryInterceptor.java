/*
 * Supplies the key under which a request is cached in memory.
 */
package com.dw.core.imageloader.interceptor;

import com.dw.core.imageloader.request.Request;

public interface IMemoryInterceptor {

    String getMemoryKey(Request request);
}
