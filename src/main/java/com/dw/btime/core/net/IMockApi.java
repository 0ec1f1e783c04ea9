/*
 * Declares one hook that returns a string for a given request.
 */
package com.dw.btime.core.net;

public interface IMockApi {
    String mockRequest(Request request);
}
