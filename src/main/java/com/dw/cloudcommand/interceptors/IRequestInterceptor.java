package com.dw.cloudcommand.interceptors;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * Runs on the request before it is sent (headers, common params, signature, cache). Returning a
 * response ends the chain and that response is used instead of calling the server; null goes on.
 * An exception fails the request with that exception as its throwable.
 */
public interface IRequestInterceptor {
    Response2 intercept(Request2 request) throws Exception;

    void cancel();

    String getDescription();
}
