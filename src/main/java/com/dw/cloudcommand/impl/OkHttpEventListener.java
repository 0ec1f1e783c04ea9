/*
 * Times the phases of OkHttp calls and logs each phase with the milliseconds since its call began
 * and the call's URL. FACTORY builds a new listener for each call, so every call gets its own
 * start time. callStart sets that time, and the later events measure against it.
 */
package com.dw.cloudcommand.impl;

import android.os.SystemClock;

import com.dw.cloudcommand.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * Logs the phases of each OkHttp call (dns, connect, first response byte, end) with the time
 * since the call started, through the cloudcommand Logger.
 */
public class OkHttpEventListener extends EventListener {
    private static final String TAG = "OkHttpEvent";

    /**
     * A new instance per call keeps mStart apart for calls that run at the same time.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new OkHttpEventListener(call.request().url().toString());
        }
    };

    private final String mUrl;
    private long mStart;

    public OkHttpEventListener(String url) {
        mUrl = url;
    }

    /**
     * Builds lines such as "dns example.org +12ms " followed by the URL.
     */
    private void log(String phase) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, phase + " +" + (SystemClock.elapsedRealtime() - mStart) + "ms " + mUrl);
        }
    }

    @Override
    public void callStart(Call call) {
        // elapsedRealtime does not jump when the wall clock is changed, so the differences stay
        // correct.
        mStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        log("dns " + domainName);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        log("connected " + inetSocketAddress);
    }

    @Override
    public void responseHeadersStart(Call call) {
        // Headers starting to arrive is logged as the first byte of the answer.
        log("first byte");
    }

    @Override
    public void callEnd(Call call) {
        log("end");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        log("failed " + ioe);
    }
}
