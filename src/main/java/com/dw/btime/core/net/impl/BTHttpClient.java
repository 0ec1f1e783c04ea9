/*
 * Runs API requests through one shared Apache HttpClient, built lazily under mHttpClientLock with
 * timeouts chosen from Wi-Fi availability. doingRequest sends a GET, or a POST carrying the JSON
 * form of request.requestBody (gzip-compressed when the caller set a gzip Content-Encoding
 * header), then decodes the text reply into request.resClass and asks CommandHelper for an error
 * code. close, switchNetworkType and a canceled request all shut the connection manager down and
 * null the client, so the next request rebuilds it. After an SSLException, when CommandHelper
 * allows failed HTTPS trust, mIsSslException is set and the request canceled, so the rebuild in
 * initHttpClient takes its SSL-failure branch.
 */
package com.dw.btime.core.net.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.net.CloudCommand;
import com.dw.btime.core.net.CommandHelper;
import com.dw.btime.core.net.HttpConstants;
import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.ihttp.IHttpClient;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.NetWorkUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BTHttpClient implements IHttpClient {
    /**
     * Application context taken in the constructor; read for the Wi-Fi and 2G checks.
     */
    public Context mContext;
    public HttpClient mHttpClient = null;
    /**
     * Built on the first init and reused by every later rebuild, so its timeouts reflect the
     * network at that first init, not the current one.
     */
    public HttpParams mHttpParameters = null;
    public Gson mGson;
    /**
     * Guards mHttpClient in close, switchNetworkType and doingRequest; initHttpClient takes no
     * lock itself, and doingRequest calls it while holding this one.
     */
    public final Object mHttpClientLock = new Object();
    /**
     * Set by doingRequest after an SSLException when failed trust is allowed; passed to the socket
     * factory on the next init and cleared only in the SSL-failure branch there.
     */
    public boolean mIsSslException = false;

    public BTHttpClient(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mGson = GsonUtil.createGson();
    }

    @Override
    public void initHttpClient(Object obj) {
        if (mHttpParameters == null) {
            mHttpParameters = createHttpParams(mContext);
        }

        if (mHttpClient != null) {
            try {
                mHttpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHttpClient = null;
        }

        try{
            SSLSocketFactory sslFactory;
            // Both conditions must hold; otherwise the flag is passed through unchanged and is not
            // cleared here.
            if (CommandHelper.getInstance().allowHttpsFailedTrust() && mIsSslException) {
                sslFactory = CommandHelper.getInstance().initBTSSLSocketFactory(mIsSslException);
                // after an SSL failure, hostname verification stays enabled
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                mIsSslException = false;
            } else {
                sslFactory = CommandHelper.getInstance().initBTSSLSocketFactory(mIsSslException);
            }

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslFactory, 443));
            // A thread-safe manager lets concurrent doingRequest calls share the one client after
            // each copies it out of the lock.
            final ClientConnectionManager conman = new ThreadSafeClientConnManager(mHttpParameters, schemeRegistry);
            mHttpClient = new DefaultHttpClient(conman, mHttpParameters);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Wi-Fi availability at call time picks the timeout pair; any other result gets the 2G
     * connection and socket timeouts.
     */
    public static HttpParams createHttpParams(Context context) {
        boolean isWifi = NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
        final HttpParams params = new BasicHttpParams();
        if (isWifi) {
            HttpConnectionParams.setConnectionTimeout(params, HttpConstants.TIMEOUT_CONNECTION_WIFI);
            HttpConnectionParams.setSoTimeout(params, HttpConstants.TIMEOUT_SOCKET_WIFI);
        } else {
            HttpConnectionParams.setConnectionTimeout(params, HttpConstants.TIMEOUT_CONNECTION_2G);
            HttpConnectionParams.setSoTimeout(params, HttpConstants.TIMEOUT_SOCKET_2G);
        }
        HttpConnectionParams.setSocketBufferSize(params, HttpConstants.SOCKET_BUFFER_SIZE);
        return params;
    }

    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        Map<String, String> headers = new HashMap<>();
        if(NetWorkUtils.is2GNetwork(mContext)) {
            headers.put("Connection", "Close");
        }
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        if(request != null && request.isUseHttpDNS) {
            headers.put("Host", request.oriHost);
        }
        return headers;
    }

    @Override
    public void close() {
        synchronized (mHttpClientLock) {
            if (mHttpClient != null) {
                try{
                    mHttpClient.getConnectionManager().shutdown();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mHttpClient = null;
            }
        }
    }

    @Override
    public void switchNetworkType() {
        synchronized (mHttpClientLock) {
            if (null != mHttpClient) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
            }
        }
    }

    @Nullable
    @Override
    public HttpResponse doingRequest(Request request, String url) {
        // A null request or empty URL returns null without touching the client or the network log.
        if (request == null || TextUtils.isEmpty(url)) {
            return null;
        }

        // stays 100 unless the response was received and handled
        int error = 100;
        int httpResCode = -1;
        long responseSize = 0;
        Object result = null;
        Object aliNetWorkLog = null;
        Exception exception = null;

        try {
            HttpClient client;
            // Copying the client under the lock lets the request run outside it; a concurrent
            // close only nulls the field while this call keeps its own reference.
            synchronized (mHttpClientLock) {
                if (null == mHttpClient) {
                    initHttpClient(null);
                }
                client = mHttpClient;
            }
            if (client == null) {
                throw new IllegalStateException("http client init failed");
            }

            HttpRequestBase httpRequest;
            HttpUriRequest httpUri;
            if (request.isGet) {
                HttpGet httpGet = new HttpGet(url);
                httpUri = httpRequest = httpGet;
                appendCustomHeaders(httpRequest, request.customHeaders);
            } else {
                HttpPost httpPost = new HttpPost(url);
                httpUri = httpRequest = httpPost;
                appendCustomHeaders(httpRequest, request.customHeaders);
                String requestBody = null;
                // A null requestBody sends a POST with no entity.
                if (request.requestBody != null) {
                    requestBody = mGson.toJson(request.requestBody);
                }
                if (requestBody != null) {
                    byte[] bytes = null;
                    // Only request.customHeaders have been applied at this point, so compression
                    // depends solely on a caller-supplied Content-Encoding header; any value equal
                    // to gzip, ignoring case, selects it.
                    Header[] headers = httpUri.getHeaders("Content-Encoding");
                    if (headers != null && headers.length > 0) {
                        for (Header h : headers) {
                            if ("gzip".equalsIgnoreCase(h.getValue())) {
                                bytes = GzipUtils.compressGzipToBytes(requestBody);
                            }
                        }
                    }

                    if (bytes != null) {
                        ByteArrayEntity entity = new ByteArrayEntity(bytes);
                        httpPost.setEntity(entity);
                    } else {
                        // Without gzip the JSON goes out as UTF-8 text.
                        StringEntity stringEntity = new StringEntity(requestBody,
                                "UTF-8");
                        httpPost.setEntity(stringEntity);
                    }
                }
            }

            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq",
                        "=== ===>\n" + httpRequest.getURI().toString() + "\n=== ===>");
            }

            // setHeader replaces same-named headers, so these defaults override caller headers set
            // earlier, for example a caller Accept value.
            Map<String, String> customHeaders = customRequestHeaders(request);
            if (customHeaders != null && !customHeaders.isEmpty()) {
                for (String key : customHeaders.keySet()) {
                    String v = customHeaders.get(key);
                    if (!TextUtils.isEmpty(v)) {
                        httpRequest.setHeader(key, v);
                    }
                }
            }

            ResponseHandler<String> responseHandler = new GzipResponseHandler();
            String host = CloudCommand.getUrlHost(url);
            // Created just before execute; if an earlier step throws, the error and finally hooks
            // receive null for it.
            aliNetWorkLog = CommandHelper.getInstance().logAliyunNetwork(host, request.isGet ? "GET" : "POST", false);

            org.apache.http.HttpResponse res = client.execute(httpUri);
            if (res != null && res.getStatusLine() != null) {
                // The status code is captured before the handler runs, so it is still reported if
                // handling throws.
                httpResCode = res.getStatusLine().getStatusCode();
            }

            result = responseHandler.handleResponse(res);

            if(!TextUtils.isEmpty((String)result)) {
                // Counts characters of the decoded string, not bytes on the wire.
                responseSize = ((String)result).length();
            }
            String json = (String) result;
            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes",
                        "=== ===>\n[" + request.getApiUrl() + "]\n" + json + "\n=== ===>");
            }
            // Typed results are parsed by Gson; a null or empty json yields null from fromJson,
            // which lands in the error = 100 branch.
            if (request.resClass != String.class) {
                result = mGson.fromJson(json, request.resClass);
            } else {
                result = json;
            }

            if (result == null) {
                //解析失败的情况
                error = 100;
            } else {
                // A non-null String result is success (0) at once; typed results get their code
                // from CommandHelper, with a separate handler for sync requests.
                if (request.resClass == String.class) {
                    error = 0;
                } else {
                    if (request.isSync) {
                        error = CommandHelper.getInstance().handleSycResponse(result);
                    } else {
                        error = CommandHelper.getInstance().handleResponse(result);
                    }
                }
            }
        } catch (SSLException e) {
            exception = e;
            // Only when failed trust is allowed: flag the next init for the SSL-failure branch and
            // mark the request canceled so the finally block discards the current client.
            if (CommandHelper.getInstance().allowHttpsFailedTrust()) {
                mIsSslException = true;
                request.canceled = true;
            }
            CommandHelper.getInstance().onSSLException(e);
            CommandHelper.getInstance().hitAliNetWorkError(aliNetWorkLog, request, url, e);
        } catch (Exception e) {
            exception = e;
            CommandHelper.getInstance().hitAliNetWorkError(aliNetWorkLog, request, url, e);
        } finally {
            // Runs on every path after the null check, with error still 100 unless a response was
            // handled.
            CommandHelper.getInstance().hitAliNetWorkFinally(aliNetWorkLog, request, responseSize, url, error, httpResCode);
            synchronized (mHttpClientLock) {
                // A canceled request shuts down the shared client, forcing a rebuild on the next
                // call, and sets error to -1 after the log hook already received the earlier
                // value.
                if (request.canceled) {
                    if (mHttpClient != null) {
                        try {
                            mHttpClient.getConnectionManager().shutdown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mHttpClient = null;
                    error = -1;
                }
            }
        }

        // An exception wins over any partial result; its error is then 100, or -1 when canceled.
        if(exception != null) {
            return new HttpResponse(error, httpResCode, exception);
        } else {
            return new HttpResponse(error, httpResCode, result);
        }
    }

    /**
     * Copies non-empty values with setHeader, skipping null or empty ones; a later setHeader of
     * the same name replaces them.
     */
    public final void appendCustomHeaders(HttpRequestBase httpReq, HashMap<String, String> customHeaders) {
        if (httpReq == null || customHeaders == null) {
            return;
        }
        for (String key : customHeaders.keySet()) {
            String v = customHeaders.get(key);
            if (!TextUtils.isEmpty(v)) {
                httpReq.setHeader(key, v);
            }
        }
    }
}
