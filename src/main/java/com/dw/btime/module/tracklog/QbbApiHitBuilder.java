/*
 * Builds the log event with id 6002 for a failed API call: each setter writes one key into the
 * inherited map and returns this for chaining, and numbers go in as decimal strings.
 */
package com.dw.btime.module.tracklog;

import com.dw.loghub.builder.QbbBaseHitBuilder;

/**
 * An API call the server answered with an error: url, http status, body size, rc and the error
 * text.
 */
public class QbbApiHitBuilder extends QbbBaseHitBuilder {
    public static final String EVENT_ID_API = "6002";

    public QbbApiHitBuilder() {
        eventId(EVENT_ID_API);
    }

    public QbbApiHitBuilder url(String url) {
        map.put("url", url);
        return this;
    }

    public QbbApiHitBuilder statusCode(int statusCode) {
        map.put("status_code", String.valueOf(statusCode));
        return this;
    }

    public QbbApiHitBuilder bodySize(long bodySize) {
        map.put("body_size", String.valueOf(bodySize));
        return this;
    }

    public QbbApiHitBuilder rcCode(int rc) {
        map.put("rc", String.valueOf(rc));
        return this;
    }

    public QbbApiHitBuilder errorInfo(String errorInfo) {
        map.put("error_info", errorInfo);
        return this;
    }

    public QbbApiHitBuilder otherInfo(String otherInfo) {
        map.put("other_info", otherInfo);
        return this;
    }
}
