package com.dw.edu.maths.baselibrary.engine.net;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * Adds the per-request headers: "Accept-Encoding: gzip" on every request, and with gzipBody a POST
 * body is sent gzipped ("Content-Encoding: gzip"; the bodySign then covers the gzip bytes, so this
 * runs before AddParamsRequestInterceptor). Returns null, so the chain goes on.
 */
public class AddHeadersRequestInterceptor extends SimpleRequestInterceptor {
    private final boolean mGzipBody;

    public AddHeadersRequestInterceptor() {
        this(false);
    }

    public AddHeadersRequestInterceptor(boolean gzipBody) {
        mGzipBody = gzipBody;
    }

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request != null) {
            request.getHeaders().put("Accept-Encoding", "gzip");
            if (mGzipBody && request.isPost() && request.getBody() != null) {
                request.getHeaders().put("Content-Encoding", "gzip");
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "1:添加请求头";
    }
}
