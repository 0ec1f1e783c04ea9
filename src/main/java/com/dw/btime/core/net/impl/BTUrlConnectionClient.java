/*
 * Sends JSON GET or POST requests described by a Request over HttpURLConnection and wraps the
 * outcome in an HttpResponse. In doingRequest, a new connection and its request go through
 * initHttpClient, packed in an HttpSet, to get timeouts, the socket factory and the hostname
 * verifier. Headers from customRequestHeaders are merged with request.customHeaders, then the body
 * is written, the reply is read and parsed into request.resClass, and CommandHelper maps it to a
 * result code. mIsSslException is state shared across calls: an allowed SSLException sets it, and
 * later connections pass it to initBTSSLSocketFactory. The static methods form a separate path:
 * createHttpURLConnection builds a configured connection with query parameters, and doHttpAction
 * then runs it.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class BTUrlConnectionClient implements IHttpClient {

    public Context mContext;
    /**
     * Refreshed from the current Wi-Fi state on each initHttpClient call; it stays true until the
     * first request.
     */
    public boolean isWifi = true;
    public Gson mGson;

    /**
     * Set by doingRequest after an SSLException when CommandHelper allows it; nothing here resets
     * it, so every later request on this instance builds its socket factory with true.
     */
    public boolean mIsSslException = false;

    /**
     * Keeps the application context rather than the caller's, so the client's lifetime is not tied
     * to the caller's component.
     */
    public BTUrlConnectionClient(Context context){
        mGson = GsonUtil.createGson();
        mContext = context.getApplicationContext();
    }

    @Override
    public void close() {

    }

    @Override
    public void switchNetworkType() {

    }

    @Override
    public void initHttpClient(Object obj) {
        // Acts only on an HttpSet; null or any other object leaves the connection untouched.
        if (obj != null) {
            if(obj instanceof HttpSet){
                HttpSet httpSet = (HttpSet) obj;
                HttpURLConnection httpURLConnection = httpSet.urlConnection;
                final Request request = httpSet.request;
                // Timeouts must be set before connect(), which is why doingRequest calls this
                // right after openConnection.
                isWifi = NetWorkUtils.networkIsAvailable(mContext, ConnectivityManager.TYPE_WIFI);
                if (isWifi) {
                    httpURLConnection.setConnectTimeout(HttpConstants.TIMEOUT_CONNECTION_WIFI); //连接超时
                    httpURLConnection.setReadTimeout(HttpConstants.TIMEOUT_READ_WIFI);//读取超时
                } else {
                    httpURLConnection.setConnectTimeout(HttpConstants.TIMEOUT_CONNECTION_2G);
                    httpURLConnection.setReadTimeout(HttpConstants.TIMEOUT_READ_2G);
                }
                httpURLConnection.setDoInput(true);
                // The SSL setup is applied only when the scheme is https and the connection really
                // is an HttpsURLConnection.
                if (httpURLConnection.getURL() != null && "https".equals(httpURLConnection.getURL().getProtocol())
                        && httpURLConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
                    try {
                        httpsURLConnection.setSSLSocketFactory(CommandHelper.getInstance().initBTSSLSocketFactory(request, mIsSslException));
                        // With HTTP DNS the connection's hostname is whatever the URL was built
                        // with, so the certificate is checked against request.oriHost when it is
                        // non-null, and otherwise against the given hostname, using the platform
                        // default verifier.
                        httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                String originHost = hostname;
                                if(request.isUseHttpDNS){
                                    String oriHost = request.oriHost;
                                    if(oriHost != null){
                                        originHost = oriHost;
                                    }
                                }
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(originHost, session);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the custom factory cannot be built, the platform default factory is
                        // used so the request can still go ahead.
                        httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                    }
                }

            }
        }

    }

    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        // Connection: Close disables keep-alive for each request. Entries from
        // request.customHeaders are merged in after this map, so they replace any of these keys,
        // Host included.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Connection", "Close");
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json");
        if(request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)){
            header.put("Host", request.oriHost);
        }
        return header;
    }

    @Nullable
    @Override
    public HttpResponse doingRequest(Request request, String url) {
        // Returns null rather than an HttpResponse here, and also when the request is canceled
        // before connecting.
        if (request == null || TextUtils.isEmpty(url))
            return null;

        // 未得到正常结果时的默认结果码
        int resultCode = 100;
        Exception exception = null;
        long resDataLen = 0;
        Object mResponseData = null;

        // Stays -1 if the request fails before a status line is read.
        int httpCode = -1;
        HttpURLConnection httpURLConnection = null;
        Object httpLog = null;
        try {
            String mRawResponseData;
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Must run before connect(); timeouts, the socket factory and the hostname verifier
            // have no effect once the connection is open.
            initHttpClient(new HttpSet(httpURLConnection, request));
            if (request.isGet) {
                httpURLConnection.setRequestMethod("GET");
            } else {
                // setDoOutput is needed for getOutputStream to accept the POST body.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
            }

            Map<String, String> headerMap = customRequestHeaders(request);
            if (request.customHeaders != null) {
                // Covers a customRequestHeaders override that returns null; the extra 3 leaves
                // room beyond the custom entries.
                if (headerMap == null) {
                    headerMap = new HashMap<String, String>(request.customHeaders.size() + 3);
                }
                headerMap.putAll(request.customHeaders);
            }
            if (headerMap != null && !headerMap.isEmpty()) {
                Set<String> keys = headerMap.keySet();
                for (String key : keys) {
                    String value = headerMap.get(key);
                    // Null or empty values are skipped, so a custom header can't send an empty
                    // value.
                    if (!TextUtils.isEmpty(value))
                        httpURLConnection.addRequestProperty(key, value);
                }
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "=== ===>\n" + url + "\n=== ===>");
            }
            String host = CloudCommand.getUrlHost(url);
            // httpLog stays null if an exception happens before this line, and the error and
            // finally hooks then receive null.
            httpLog = CommandHelper.getInstance().logAliyunNetwork(host, request.isGet ? "GET" : "POST", false);
            // The early return still runs the finally block: the connection is disconnected,
            // resultCode becomes -1 and the finally hook fires, but the caller gets null.
            if(request.canceled){
                return null;
            }
            httpURLConnection.connect();

            String requestString = null;
            if (request != null) {
                // Serialized whenever requestBody is non-null, whichever method was set.
                if (request.requestBody != null) {//POST提交数据
                    requestString = mGson.toJson(request.requestBody);
                }
            }

            if (requestString != null) {//POST提交数据
                byte[] gzipBytes = null;
                // Gzip is used only when the caller put Content-Encoding: gzip among the request
                // headers; if compression returns null, the plain UTF-8 text is sent instead.
                String con_encoding = httpURLConnection.getRequestProperty("Content-Encoding");
                if ("gzip".equalsIgnoreCase(con_encoding)) {
                    gzipBytes = GzipUtils.compressGzipToBytes(requestString);
                }
                if (gzipBytes != null) {
                    OutputStream os = httpURLConnection.getOutputStream();
                    os.write(gzipBytes);
                    os.flush();
                    os.close();
                } else {
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                            httpURLConnection.getOutputStream(), "UTF-8"));
                    writer.write(requestString);
                    writer.flush();
                    writer.close();
                }

            }
            httpCode = httpURLConnection.getResponseCode();
            InputStream is;
            // For status 400 and above, getInputStream throws, so the error stream is read to keep
            // the server's error body.
            if (httpCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = httpURLConnection.getErrorStream();
            } else {
                is = httpURLConnection.getInputStream();
            }

            // A gzip response is decoded as a whole; otherwise it is read line by line, and since
            // readLine drops line breaks, "a\nb" becomes "ab".
            String con_encoding = httpURLConnection.getHeaderField("Content-Encoding");
            if ("gzip".equalsIgnoreCase(con_encoding)) {
                mRawResponseData = GzipUtils.decodeGzipStream(is);
            } else {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader r = new BufferedReader(isr);
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    strBuilder.append(line);
                }
                r.close();
                is.close();
                mRawResponseData = strBuilder.toString();
            }

            // A count of characters, not bytes; it stays 0 for an empty body.
            if (!TextUtils.isEmpty(mRawResponseData))
                resDataLen = mRawResponseData.length();
            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes", "=== ===>\n" + "[" + request.getApiUrl() + "]\n" + mRawResponseData
                        + "\n=== ===>");
            }

            // With resClass String the raw text is returned as is; any other class goes through
            // Gson, which yields null for an empty body, so resultCode stays 100.
            Object object = mRawResponseData;
            if (request != null) {
                Class resClass = request.resClass;
                if (resClass != String.class) {
                    object = mGson.fromJson(mRawResponseData, resClass);
                }
            }
            mResponseData = object;
            // 100 means no data, 0 means raw text accepted, and anything else comes from
            // CommandHelper inspecting the parsed object.
            if (mResponseData == null) {
                resultCode = 100;
            } else if (request != null && request.resClass == String.class) {
                resultCode = 0;
            } else {
                // isSync selects the synchronous handler.
                if (request != null && request.isSync) {
                    resultCode = CommandHelper.getInstance().handleSycResponse(mResponseData);
                } else {
                    resultCode = CommandHelper.getInstance().handleResponse(mResponseData);
                }
            }
        }catch (SSLException e){
            // An SSLException is caught ahead of the general handler, so it alone can set the flag
            // and cancel.
            exception = e;
            if(CommandHelper.getInstance().allowHttpsFailedTrust()){
                // 出现 ssl 信任问题 则使用BTrack 自带的校验规则
                mIsSslException = true;
                // Canceling makes the finally block report -1, and the flag changes the socket
                // factory used on the next request.
                request.canceled = true;//这次就不在处理了
            }
            CommandHelper.getInstance().onSSLException(e);
            CommandHelper.getInstance().hitAliNetWorkError(httpLog, request, url, e);
        } catch (Exception e) {
            // Also catches Gson parse errors and I/O failures; resultCode keeps its last value,
            // normally 100.
            exception = e;
            CommandHelper.getInstance().hitAliNetWorkError(httpLog, request, url, e);
        }finally {
            if (httpURLConnection != null) {
                try {
                    // Runs on every path; failures while disconnecting are ignored.
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                }
            }
            if (request.canceled) {
                // Cancellation overrides any code computed above, including one from
                // CommandHelper.
                resultCode = -1;
            }
           CommandHelper.getInstance().hitAliNetWorkFinally(httpLog, request, resDataLen, url, resultCode, httpCode);
        }

        if (exception == null) {
            // The response carries either the parsed data or the exception, never both.
            return new HttpResponse(resultCode, httpCode, mResponseData);
        } else {
            return new HttpResponse(resultCode, httpCode, exception);
        }
    }

    /**
     * Expects a connection already set up, as createHttpURLConnection does. A status of 400 or
     * above throws IOException to the caller, because only the input stream is read. Response gzip
     * is not decoded, and the result code is 0 whenever reading succeeds.
     */
    public static HttpResponse doHttpAction(HttpURLConnection httpURLConnection, Request request) throws IOException {
        if (httpURLConnection == null) {
            // A null connection yields -1/-1 with an exception instead of throwing.
            return new HttpResponse(-1, -1, new NullPointerException("httpURLConnection is null"));
        }
        httpURLConnection.connect();

        if (request != null) {
            // Only a POST with a body writes anything; a GET never touches the output stream.
            if (!request.isGet && request.requestBody != null) {
                try {
                    String requestString = GsonUtil.createGson().toJson(request.requestBody);
                    if (requestString != null) {
                        byte[] gzipBytes = null;
                        String con_encoding = httpURLConnection.getRequestProperty("Content-Encoding");
                        if ("gzip".equalsIgnoreCase(con_encoding)) {
                            gzipBytes = GzipUtils.compressGzipToBytes(requestString);
                        }
                        if (gzipBytes != null) {
                            OutputStream os = httpURLConnection.getOutputStream();
                            os.write(gzipBytes);
                            os.flush();
                            os.close();
                        } else {
                            PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                                    httpURLConnection.getOutputStream(), "UTF-8"));
                            writer.write(requestString);
                            writer.flush();
                            writer.close();
                        }
                    }
                } catch (Exception e) {
                    // Body write failures are printed and swallowed, and the response is still
                    // read.
                    e.printStackTrace();
                }

            }
        }


        // Lines are joined without their breaks, as in doingRequest.
        int httpCode = httpURLConnection.getResponseCode();
        InputStream is = httpURLConnection.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader r = new BufferedReader(isr);
        StringBuilder strBuilder = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            strBuilder.append(line);
        }
        // Each close is guarded on its own, so one failure doesn't skip the rest.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mRawResponseData = strBuilder.toString();

        return new HttpResponse(0, httpCode, mRawResponseData);
    }

    @NonNull
    public static HttpURLConnection createHttpURLConnection(@NonNull String url, @NonNull final Request request) throws IOException{
        // requestParam goes onto the query string for GET and POST alike.
        String urlStr = dealWithUrlAndParams(url, request.requestParam);

        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
        httpURLConnection.setConnectTimeout(20000); //连接超时
        httpURLConnection.setReadTimeout(20000);//读取超时
        httpURLConnection.addRequestProperty("Connection", "Close");
        httpURLConnection.addRequestProperty("Accept", "application/json");
        httpURLConnection.addRequestProperty("Content-Type", "application/json");
        httpURLConnection.setDoInput(true);

        if (request.isGet) {
            httpURLConnection.setRequestMethod("GET");
        } else {
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
        }
        if(request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)){
            httpURLConnection.addRequestProperty("Host", request.oriHost);
        }
        // Without HTTP DNS, HTTPS connections keep the platform factory and verifier.
        if(httpURLConnection instanceof HttpsURLConnection && request.isUseHttpDNS){
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            try {
                httpsURLConnection.setSSLSocketFactory(CommandHelper.getInstance().initBTSSLSocketFactory(request, false));
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String originHost = hostname;
                        if(request.isUseHttpDNS){
                            String oriHost = request.oriHost;
                            if(oriHost != null){
                                originHost = oriHost;
                            }
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(originHost, session);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            }
        }
       return httpURLConnection;
    }

    public static String dealWithUrlAndParams(String url, HashMap<String, Object> param) {
        if (param != null && !param.isEmpty()) {
            if (!TextUtils.isEmpty(url)) {
                // The last '#' marks the fragment, which is cut off so it can be put back after
                // the parameters.
                int index = url.lastIndexOf("#");
                String url_tag = "";
                String baseUrl = url;
                if (index != -1) {
                    url_tag = url.substring(index, url.length());
                    baseUrl = url.substring(0, index);

                }
                Set<String> keys = param.keySet();
                Iterator<String> iterator = keys.iterator();
                StringBuilder sb = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Empty keys and null values are skipped; if every pair is skipped, the url is
                    // returned unchanged.
                    if (!TextUtils.isEmpty(key)) {
                        Object obj = param.get(key);
                        String value = null;
                        if (obj != null) {
                            value = obj.toString();
                            sb.append(key);
                            sb.append("=");
                            sb.append(value);
                            sb.append("&");
                        }
                    }
                }
                if (sb.length() > 0) {
                    // Drops the trailing '&' left by the loop.
                    sb.deleteCharAt(sb.length() - 1);
                    // '?' starts the query if none exists; otherwise '&' joins the new pairs to
                    // the existing ones unless the url already ends with '&'.
                    if (!baseUrl.contains("?")) {
                        baseUrl += "?";
                    } else if (!baseUrl.endsWith("&")) {
                        baseUrl += "&";
                    }
                    url = baseUrl + sb.toString() + url_tag;
                }
            }
        }
        return url;
    }

    /**
     * 用于 设置相关信息
     */
    static class HttpSet {
        /**
         * Carries both objects through initHttpClient's untyped Object parameter.
         */
        public HttpURLConnection urlConnection;
        public Request request;
        public HttpSet(HttpURLConnection urlConnection, Request request){
            this.urlConnection = urlConnection;
            this.request = request;
        }
    }
}
