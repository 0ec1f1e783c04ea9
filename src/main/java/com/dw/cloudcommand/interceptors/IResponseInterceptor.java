package com.dw.cloudcommand.interceptors;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * Runs on every response in the order added (decrypt, parse, dispatch ...). The returned response
 * goes to the next interceptor.
 */
public interface IResponseInterceptor {
    Response2 handleResponse(Request2 request, Response2 response);

    void cancel();

    String getDescription();
}
