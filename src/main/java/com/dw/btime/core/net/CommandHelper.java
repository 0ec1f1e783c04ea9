/*
 * Holds one lazily created instance that forwards URL building, client choice, SSL socket
 * factories, response handling and header changes to an ICloudCommandHelper, and network logging
 * to an optional OnAliNetworkLogListener. Forwarders handle a missing helper in different ways.
 * isNewHttp, the URL methods, getMessageLooper, allowHttpsFailedTrust, both socket factory methods
 * and isTestCustomIp call it directly, so they throw NullPointerException before
 * initCloudCommandHelper. handleResponse, handleSycResponse and onTokenException return 0, and
 * onSSLException and customRequestHeaders do nothing. Logging calls do nothing without a logger,
 * and logAliyunNetwork returns null.
 */
package com.dw.btime.core.net;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OnAliNetworkLogListener;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CommandHelper {
    public static CommandHelper mInstance;
    /**
     * Created on the first call and returned on every later call.
     */
    public static CommandHelper getInstance() {
        if (mInstance == null)
            mInstance = new CommandHelper();
        return mInstance;
    }

    public ICloudCommandHelper helper;
    public OnAliNetworkLogListener logger;

    /**
     * Rejects null at once with a message, so a missing helper is reported here rather than at the
     * first request.
     */
    public void initCloudCommandHelper(ICloudCommandHelper helper) {
        if (helper == null)
            throw new NullPointerException("ICloudCommandHelper can't be null");
        this.helper = helper;
    }

    public void initAliNetworkLogListener(OnAliNetworkLogListener listener) {
        this.logger = listener;
    }

    public boolean isNewHttp() {
        return helper.isNewHttp();
    }

    /**
     * @param api            the method name
     * @return the url of http request
     */
    public String getApiUrl(Request request, String api, boolean needHttps, HashMap<String, Object> requestParams, int urlType) {
        return helper.getApiUrl(request, api, needHttps, requestParams, urlType);
    }

    public String getFileApiUrl(Request request, String api, boolean needHttps, HashMap<String, Object> requestParams, int urlType) {
        return helper.getFileApiUrl(request, api, needHttps, requestParams, urlType);
    }

    /**
     * Differs from getFileApiUrl in letter case and in also passing fileName and useStaticUrl to
     * the helper's longer overload.
     */
    public String getFileAPIUrl(Request request, String api, String fileName, boolean needHttps, HashMap<String, Object> requestParams, int urlType, boolean useStaticUrl) {
        return helper.getFileApiUrl(request, api, fileName, needHttps, requestParams, urlType, useStaticUrl);
    }

    public BTMessageLooper getMessageLooper() {
        return helper.getMessageLooper();
    }

    public boolean allowHttpsFailedTrust() {
        return helper.allowHttpsFailedTrust();
    }

    public SSLSocketFactory initBTSSLSocketFactory(boolean allowFailedTrust) throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {
        return helper.initBTSSLSocketFactory(allowFailedTrust);
    }

    /**
     * The overload with a Request returns the javax factory; the one above returns the Apache
     * factory.
     */
    public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean allowFailedTrust) throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {
        return helper.initBTSSLSocketFactory(request, allowFailedTrust);
    }

    public boolean isTestCustomIp() {
        return helper.isTestCustomIp();
    }

    public Object logAliyunNetwork(String api, String url, boolean useFile) {
        return logger != null ? logger.logAliyunNetwork(api, url, useFile) : null;
    }

    public void hitAliNetWorkError(Object logObj, Request request, String api, Throwable exception) {
        if (logger != null) {
            logger.hitAliNetWorkError(logObj, request, api, exception);
        }
    }

    public void hitAliNetWorkFinally(Object logObj, Request request, long start, String url, int resultCode, int httpCode) {
        if (logger != null) {
            logger.hitAliNetWorkFinally(logObj, request, start, url, resultCode, httpCode);
        }
    }

    public void hitAliNetWorkError(Object logObj, Request request, String api, String result) {
        if (logger != null) {
            logger.hitAliNetWorkError(logObj, request, api, result);
        }
    }

    /**
     * With no helper every response scores 0; schedule's mock path uses this value as the result
     * code.
     */
    public int handleResponse(Object response) {
        return helper != null ? helper.handleResponse(response) : 0;
    }

    public <T> int handleSycResponse(T response) {
        return helper != null ? helper.handleSycResponse(response) : 0;
    }

    public int onTokenException() {
        return helper != null ? helper.onTokenException() : 0;
    }

    public void onSSLException(Exception e) {
        if (helper != null) {
            helper.onSSLException(e);
        }
    }

    public void customRequestHeaders(Request request) {
        if (helper != null) {
            helper.customRequestHeaders(request);
        }
    }

}
