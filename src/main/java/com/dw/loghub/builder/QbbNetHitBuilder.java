/*
 * Records one network request as a net event. requestStart() and build() bracket the request, and
 * build() adds the elapsed time to the fields the other methods set.
 */
package com.dw.loghub.builder;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * A network request: its url and method, result, status, error code, size and the time from
 * requestStart() to build().
 */
public class QbbNetHitBuilder extends QbbBaseHitBuilder {
    /**
     * Stays 0 until requestStart() runs, and build() adds request_time only after that.
     */
    private long mStartTime;

    public QbbNetHitBuilder(String url, String method) {
        eventId(EVENT_ID_NET);
        map.put("url", url);
        map.put("method", method);
    }

    public QbbNetHitBuilder requestStart() {
        // elapsedRealtime keeps counting through wall-clock changes, so the measured time can't
        // jump with them.
        mStartTime = SystemClock.elapsedRealtime();
        return this;
    }

    public QbbNetHitBuilder ok(boolean ok) {
        map.put("ok", ok ? "1" : "0");
        return this;
    }

    public QbbNetHitBuilder statusCode(int statusCode) {
        map.put("status_code", String.valueOf(statusCode));
        return this;
    }

    public QbbNetHitBuilder errorCode(int errorCode) {
        map.put("error_code", String.valueOf(errorCode));
        return this;
    }

    public QbbNetHitBuilder loadBytes(long loadBytes) {
        map.put("load_bytes", String.valueOf(loadBytes));
        return this;
    }

    @Override
    public HashMap<String, String> build() {
        if (mStartTime > 0) {
            // Stored into map, so each build() measures again from the same start; built 300 ms
            // after requestStart(), request_time is "300".
            map.put("request_time", String.valueOf(SystemClock.elapsedRealtime() - mStartTime));
        }
        return super.build();
    }
}
