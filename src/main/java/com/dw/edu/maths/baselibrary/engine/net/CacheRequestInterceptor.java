/*
 * Request interceptor that adds nothing of its own: both overrides call SimpleRequestInterceptor,
 * so intercept returns null and the description is null.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public class CacheRequestInterceptor extends SimpleRequestInterceptor {
    @Override
    public Response2 intercept(Request2 request) throws Exception {
        return super.intercept(request);
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }
}
