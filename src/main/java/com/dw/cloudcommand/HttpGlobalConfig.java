package com.dw.cloudcommand;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.log.IHttpLogListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dns;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Settings shared by every client: headers sent with each request (e.g. User-Agent), the Dns the
 * OkHttp client resolves with, the SSL socket factory for the Apache client, the TLS fallbacks
 * and the network log listeners.
 */
public class HttpGlobalConfig {
    private static final HttpGlobalConfig sInstance = new HttpGlobalConfig();

    private volatile ArrayMap<String, String> mGlobalHeaders;
    private volatile Dns mHttpDns;
    private volatile SSLSocketFactory mSSLSocketFactory;
    private volatile boolean mForceSSLDowngrade = false;
    private volatile boolean mAllowHttpsFailedTrust = false;
    private final List<IHttpLogListener> mLogListeners = new CopyOnWriteArrayList<>();

    public static HttpGlobalConfig getInstance() {
        return sInstance;
    }

    private HttpGlobalConfig() {
    }

    public ArrayMap<String, String> getGlobalHeaders() {
        return mGlobalHeaders;
    }

    public void setGlobalHeaders(ArrayMap<String, String> headers) {
        mGlobalHeaders = headers;
    }

    /**
     * Null means the system resolver.
     */
    public Dns getHttpDns() {
        return mHttpDns;
    }

    public void setHttpDns(Dns dns) {
        mHttpDns = dns;
    }

    public SSLSocketFactory getHttpClientSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public void setHttpClientSSLSocketFactory(SSLSocketFactory factory) {
        mSSLSocketFactory = factory;
    }

    /**
     * When true, clients fall back to the platform's default host name check.
     */
    public boolean isForceSSLDowngrade() {
        return mForceSSLDowngrade;
    }

    /**
     * When true, a client that hit an SSLException falls back to the platform's default host name
     * check.
     */
    public boolean isAllowHttpsFailedTrust() {
        return mAllowHttpsFailedTrust;
    }

    public void addHttpLogListener(IHttpLogListener listener) {
        if (listener != null) {
            mLogListeners.add(listener);
        }
    }

    public void clearHttpLogListener() {
        mLogListeners.clear();
    }

    public List<IHttpLogListener> getHttpLogListeners() {
        return mLogListeners;
    }
}
