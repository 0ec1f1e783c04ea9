package com.dw.cloudcommand.log;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * Network log hook (HttpGlobalConfig.addHttpLogListener). CloudCommand2 calls onRequestStart just
 * before a request goes to the server and onRequestEnd with its answer; the object returned by
 * onRequestStart (e.g. a hit builder) is handed back to onRequestEnd.
 */
public interface IHttpLogListener {
    Object onRequestStart(Request2 request);

    void onRequestEnd(Object start, Request2 request, Response2 response);
}
