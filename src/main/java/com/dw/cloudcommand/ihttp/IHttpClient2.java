package com.dw.cloudcommand.ihttp;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * One HTTP transport for CloudCommand2 (BTOkHttpClient2).
 */
public interface IHttpClient2 {
    void initHttpClient();

    /**
     * Sends the request and blocks until the answer arrives. Transport errors come back in the
     * response's throwable, not as exceptions.
     */
    Response2 doingRequest(Request2 request);

    void cancel(int requestId);

    void close();
}
