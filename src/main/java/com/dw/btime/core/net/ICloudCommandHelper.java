/*
 * Declares the hooks a networking layer needs from its host. They cover building request and file
 * URLs from an api path, https flag, parameters and url type, and handling async and sync
 * responses and token errors. They also cover adding request headers, supplying a message looper,
 * reacting to SSL errors and building SSL socket factories.
 */
package com.dw.btime.core.net;

import com.dw.btime.core.BTMessageLooper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public interface ICloudCommandHelper {
    /**
     * urlType takes a UrlType constant: Request passes TYPE_NOR and IMRequest passes TYPE_IM.
     */
    String getApiUrl(Request request, String api, boolean needHttsp, HashMap<String, Object> requestParam, int urlType);

    String getFileApiUrl(Request request, String api, String fileName, boolean needHttsp, HashMap<String, Object> requestParam, int urlType, boolean isFileUpload);

    String getFileApiUrl(Request request, String api, boolean needHttsp, HashMap<String, Object> requestParam, int urlType);

    int handleResponse(Object o);

    <T> int handleSycResponse(T o);

    int onTokenException();

    void customRequestHeaders(Request request);

    BTMessageLooper getMessageLooper();

    void onSSLException(Exception e);

    boolean isTestCustomIp();

    boolean isNewHttp();

    boolean allowHttpsFailedTrust();

    /**
     * Returns the Apache HTTP client factory, while the overload below returns a javax.net.ssl
     * one.
     */
    org.apache.http.conn.ssl.SSLSocketFactory initBTSSLSocketFactory(boolean allowHttpsFailedTrust) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException;

    SSLSocketFactory initBTSSLSocketFactory(Request request, boolean useOKHttp) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException;

}
