/*
 * Turns each api request into a network log hit: onRequestStart opens a QbbNetHitBuilder named by
 * the url without its query, and onRequestEnd fills in result, status, size, error text and HTTP
 * DNS use, then sends it through AliAnalytics.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import android.net.Uri;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.log.IHttpLogListener;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.util.Map;

/**
 * Logs every api call as a network hit (url without query, method, http status, size, ok) through
 * AliAnalytics.
 */
public class ApiNetLogListener implements IHttpLogListener {

    @Override
    public Object onRequestStart(Request2 request) {
        String url = request.getUrl();
        Uri uri = Uri.parse(url);
        String name = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        return new QbbNetHitBuilder(name, request.isPost() ? "POST" : "GET").requestStart();
    }

    @Override
    public void onRequestEnd(Object start, Request2 request, Response2 response) {
        // start is whatever onRequestStart returned; anything but a builder is ignored and nothing
        // is logged.
        if (!(start instanceof QbbNetHitBuilder)) {
            return;
        }
        QbbNetHitBuilder builder = (QbbNetHitBuilder) start;
        // A null response counts as a failure and leaves status and size unset.
        boolean ok = response != null && response.isSuccess();
        builder.ok(ok);
        if (response != null) {
            builder.statusCode(response.getHttpCode()).loadBytes(response.getContentLength());
            if (response.getThrowable() != null) {
                builder.property("other_info", String.valueOf(response.getThrowable().getMessage()));
            }
        }
        addHttpDNSLog(builder, request);
        AliAnalytics.logNetworkEvent(builder, "API", ok);
    }

    /**
     * Marks whether the request went to an HTTP DNS address, and for which host.
     */
    public static void addHttpDNSLog(QbbNetHitBuilder builder, Request2 request) {
        if (builder == null || request == null) {
            return;
        }
        Map<String, Object> others = request.getOthers();
        if (others == null) {
            return;
        }
        Object useDns = others.get(CloudCommandUtils.KEY_USEDNS);
        // Only a stored Boolean TRUE gives "1"; a missing key or any other value gives "0".
        builder.property("httpdns", Boolean.TRUE.equals(useDns) ? "1" : "0");
        Object oriHost = others.get(CloudCommandUtils.KEY_ORI_HOST);
        if (oriHost != null) {
            builder.property("ori_host", oriHost.toString());
        }
    }
}
