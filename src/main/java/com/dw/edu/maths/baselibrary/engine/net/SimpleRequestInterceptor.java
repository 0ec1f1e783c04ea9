/*
 * Base request interceptor whose methods do nothing: intercept returns null, cancel is empty and
 * the description is null, so subclasses override only what they need.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;

public class SimpleRequestInterceptor implements IRequestInterceptor {

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        return null;
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getDescription() {
        return null;
    }

}
