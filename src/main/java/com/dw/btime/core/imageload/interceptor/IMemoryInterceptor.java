package com.dw.btime.core.imageload.interceptor;

import com.dw.btime.core.imageload.request.Request;

/**
 * Supplies the key under which a request is held in the memory cache.
 */
public interface IMemoryInterceptor {

    String getMemoryKey(Request request);
}
