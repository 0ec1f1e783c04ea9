/*
 * Sends JSON API requests over OkHttp. A static base client is shared by every instance, built
 * once with timeouts chosen by whether Wi-Fi is available. Each doingRequest call derives its own
 * client from that base, with its own SSL socket factory and hostname verifier. It then merges
 * default and per-request headers, sends a GET or a JSON POST (gzip-compressed on request),
 * decodes the body, maps it to request.resClass and turns it into a result code through
 * CommandHelper. switchNetworkType replaces the base client with timeouts for the current network
 * and needs initHttpClient to have run first.
 */
package com.dw.btime.core.net.impl;

import android.content.Context;
import android.net.ConnectivityManager;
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

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 1、在initHttpclient()中设置超时时间
 * 2、OkHttpClient是一个单例对象
 * 3、根据网络情况修改超时时间
 */
public class BTOkHttpClient implements IHttpClient {
    /**
     * Used only for the Wi-Fi check; a null context is treated as Wi-Fi.
     */
    public Context mContext;
    /**
     * Set to true only by the SSLException handler when allowHttpsFailedTrust is on, and never
     * reset here, so every later request from this instance passes true to initBTSSLSocketFactory
     * and takes the first verifier branch.
     */
    public boolean mIsSslException = false;

    public BTOkHttpClient(Context context) {
        mContext = context;
    }

    //全局使用的基类okHttpClient；发送请求应该使用newBuilder()创建；避免创建多个OkHttpClient
    public static OkHttpClient mBaseOkHttpClient;

    /**
     * Static, so the one lock guards creation and replacement of the shared base client across all
     * instances.
     */
    public static final Object lock = new Object();

    /**
     * Builds the shared base client at most once by checking for null both outside and inside the
     * lock, so concurrent first calls do not build two clients; the argument is ignored.
     */
    @Override
    public void initHttpClient(Object object) {
        if (mBaseOkHttpClient == null) {
            synchronized (lock) {
                if (mBaseOkHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // With Wi-Fi or no context the whole call is limited to 20 seconds, otherwise
                    // to 30 seconds; the other three timeouts come from HttpConstants.
                    boolean isWifi = mContext == null || NetWorkUtils.networkIsAvailable(mContext, ConnectivityManager.TYPE_WIFI);
                    if (isWifi) {
                        builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_WIFI, TimeUnit.MILLISECONDS)
                                .callTimeout(20000L, TimeUnit.MILLISECONDS)
                                .readTimeout(HttpConstants.TIMEOUT_READ_WIFI, TimeUnit.MILLISECONDS)
                                .writeTimeout(HttpConstants.TIMEOUT_WRITE_WIFI, TimeUnit.MILLISECONDS);
                    } else {
                        builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_2G, TimeUnit.MILLISECONDS)
                                .callTimeout(30000L, TimeUnit.MILLISECONDS)
                                .readTimeout(HttpConstants.TIMEOUT_READ_2G, TimeUnit.MILLISECONDS)
                                .writeTimeout(HttpConstants.TIMEOUT_WRITE_2G, TimeUnit.MILLISECONDS);
                    }
                    // Every client later derived with newBuilder inherits this retry setting and
                    // the timeouts above.
                    builder.retryOnConnectionFailure(true);
                    mBaseOkHttpClient = builder.build();
                }
            }
        }
    }

    @Nullable
    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        if (request != null && request.isUseHttpDNS) {
            headers.put("Host", request.oriHost);
        }
        return headers;
    }

    @Nullable
    @Override
    public HttpResponse doingRequest(Request request, String url) {
        if (request == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // Stays -1 when no HTTP response arrives, and is passed on as is to the finally hook and
        // the HttpResponse.
        int httpRet = -1;//默认请求失败
        OkHttpClient okHttpClient = null;
        Object result = null;
        // Starts at the parse-failure value, so an exception before parsing also reports 100
        // unless the request is canceled.
        int code = 100;
        String logTicket = null;
        long responseLength = 0;
        Exception ioException = null;
        try {
            // Guarantees the base client exists even when no caller initialised it; after the
            // first call this is only a null check.
            initHttpClient(null);
            //通过newBuilder扩展设置项；也可以设置请求域名自定义header
            OkHttpClient.Builder builder = mBaseOkHttpClient.newBuilder()
                    .sslSocketFactory(CommandHelper.getInstance().initBTSSLSocketFactory(request, mIsSslException), new X509TrustManager() {
                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }
                    });
            //域名校验按httpDNS的原始域名进行
            if (CommandHelper.getInstance().allowHttpsFailedTrust() && mIsSslException) {
                // Under HttpDNS with a known oriHost, the certificate is checked against that
                // original domain instead of the connection hostname, using the platform default
                // verifier.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String checkHost = (request.isUseHttpDNS && request.oriHost != null) ? request.oriHost : hostname;
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(checkHost, session);
                    }
                });
            } else {
                // Same rule as the branch above: oriHost replaces the hostname only when HttpDNS
                // is on and oriHost is non-null.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (request.isUseHttpDNS) {
                            String newHostname = request.oriHost;
                            if (newHostname != null) {
                                hostname = newHostname;
                            }
                        }
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                });
            }
            // newBuilder shares the base client's connection pool and dispatcher, so building a
            // client per request does not open separate pools.
            okHttpClient = builder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            Map<String, String> mCallbackheaders = customRequestHeaders(request);
            // The request's own headers are applied after the defaults, so a caller's value wins
            // for the same key.
            Map<String, String> headers = request.customHeaders;
            if (headers != null) {
                if (mCallbackheaders == null) {
                    mCallbackheaders = new HashMap<>();
                }
                mCallbackheaders.putAll(headers);
            }
            if (mCallbackheaders != null && !mCallbackheaders.isEmpty()) {
                for (String key : mCallbackheaders.keySet()) {
                    String v = mCallbackheaders.get(key);
                    // Null or empty values are skipped, so customHeaders {"Accept": ""} removes
                    // the default Accept header instead of sending it empty.
                    if (!TextUtils.isEmpty(v)) {
                        requestBuilder.addHeader(key, v);
                    }
                }
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "=== ===>\n" + url + "\n=== ===>");
            }
            if (request.isGet) {
                requestBuilder.get();
            } else {
                String inputStr = null;
                if (request.requestBody != null) {
                    inputStr = GsonUtil.createGson().toJson(request.requestBody);
                }
                if (!TextUtils.isEmpty(inputStr)) {
                    //开启gzip压缩
                    byte[] gzipBytes = null;
                    // Compression is asked for by the caller setting Content-Encoding to gzip;
                    // that header is also sent with the request, telling the server the body is
                    // compressed.
                    if (mCallbackheaders != null && "gzip".equalsIgnoreCase(mCallbackheaders.get("Content-Encoding"))) {
                        gzipBytes = GzipUtils.compressGzipToBytes(inputStr);
                    }
                    RequestBody requestBody;
                    // Falls back to the uncompressed string when compression gives null or no
                    // bytes.
                    if (gzipBytes != null && gzipBytes.length > 0) {
                        requestBody = RequestBody.create(JSON, gzipBytes);
                    } else {
                        requestBody = RequestBody.create(JSON, inputStr);
                    }
                    requestBuilder.post(requestBody);
                } else {
                    // Reached when requestBody is null, sending an empty POST whose body has no
                    // content type.
                    RequestBody requestBody = RequestBody.create(null, ""); //post不能传入null
                    requestBuilder.post(requestBody);
                }
            }
            okhttp3.Request getRequest = requestBuilder.build();
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "=== ===>\n" + getRequest.toString() + "\n=== ===>");
            }
            // The ticket is taken just before executing; if anything throws earlier, the error and
            // finally hooks receive a null ticket.
            logTicket = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(url), request.isGet ? "GET" : "POST", false);
            // Blocks the calling thread until the response headers arrive or a timeout fires.
            Response response = okHttpClient.newCall(getRequest).execute();
            // Any status, including 4xx and 5xx, is kept here and the body is still read and
            // parsed.
            httpRet = response.code();

            ResponseBody responseBody = response.body();
            // Once a caller sets Accept-Encoding itself, OkHttp no longer decompresses
            // transparently, so a body the server marks as gzip must be inflated here.
            boolean isGzip = mCallbackheaders != null && "gzip".equalsIgnoreCase(mCallbackheaders.get("Accept-Encoding"));
            String strBody = null;
            if (responseBody != null) {
                if (isGzip) {
                    String encoding = response.header("Content-Encoding");
                    if ("gzip".equalsIgnoreCase(encoding)) {
                        strBody = GzipUtils.decodeGzipStream(responseBody.byteStream());
                    } else {
                        strBody = responseBody.string();
                    }
                } else {
                    strBody = responseBody.string();
                }
            }
            // The body has already been read fully into strBody, so closing only releases the
            // connection.
            try {
                response.close();
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(strBody)) {
                // Counts decoded characters, not bytes received; a 200-byte gzip body inflating to
                // 1000 characters reports 1000.
                responseLength = strBody.length();
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes", "=== ===>\n[" + request.getApiUrl() + "]\n" + strBody + "\n=== ===>");
            }
            // A JSON syntax error from Gson is thrown and caught below as ioException, while a
            // null body gives a null result and code 100.
            if (request.resClass == null || request.resClass == String.class) {
                result = strBody;
            } else {
                result = GsonUtil.createGson().fromJson(strBody, request.resClass);
            }
            if (result == null) { //数据解析失败
                code = 100;
            } else {
                // A null resClass also yields the raw string, but it still goes through the
                // CommandHelper handlers; only an explicit String.class skips them with code 0.
                if (request.resClass == String.class) { //响应支持非Mapping String。
                    code = 0;
                } else { //通过服务端返回的数据判断是否成功
                    if (request.isSync) {
                        code = CommandHelper.getInstance().handleSycResponse(result);
                    } else {
                        code = CommandHelper.getInstance().handleResponse(result);
                    }
                }
            }
        } catch (SSLException sslException) {
            // Caught before the general handler because SSLException is itself an Exception
            // subtype.
            ioException = sslException;
            if (CommandHelper.getInstance().allowHttpsFailedTrust()) {
                // Switches later requests from this instance into the fallback SSL setup and marks
                // this request canceled, so its returned code becomes -1.
                mIsSslException = true;
                request.canceled = true;
                CommandHelper.getInstance().onSSLException(sslException);
                CommandHelper.getInstance().hitAliNetWorkError(logTicket, request, url, sslException);
            } else {
                CommandHelper.getInstance().onSSLException(sslException);
                CommandHelper.getInstance().hitAliNetWorkError(logTicket, request, url, sslException);
            }
        } catch (Exception e) {
            ioException = e;
            CommandHelper.getInstance().hitAliNetWorkError(logTicket, request, url, e);
        } finally {
            // Runs on success and failure alike with the pre-cancel values; an SSL failure reports
            // code 100 and httpRet -1 here, while the returned code is -1.
            CommandHelper.getInstance().hitAliNetWorkFinally(logTicket, request, responseLength, url, code, httpRet);
        }

        // Applies whether canceled was set by the SSL branch above or was already set on the
        // request.
        code = request.canceled ? -1 : code; //当前回调被取消
        // An exception takes precedence, and any partial result is dropped.
        if (ioException != null) {
            return new HttpResponse(code, httpRet, ioException);
        } else {
            return new HttpResponse(code, httpRet, result);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void switchNetworkType() {
        // Dereferences the base client without a null check, so initHttpClient must have run
        // first; clients already derived for requests in flight keep their old timeouts.
        synchronized (lock) {
            OkHttpClient.Builder builder = mBaseOkHttpClient.newBuilder();
            boolean isWifi = mContext == null || NetWorkUtils.networkIsAvailable(mContext, ConnectivityManager.TYPE_WIFI);
            if (isWifi) {
                builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_WIFI, TimeUnit.MILLISECONDS)
                        .callTimeout(20000L, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConstants.TIMEOUT_READ_WIFI, TimeUnit.MILLISECONDS)
                        .writeTimeout(HttpConstants.TIMEOUT_WRITE_WIFI, TimeUnit.MILLISECONDS);
            } else {
                builder.connectTimeout(HttpConstants.TIMEOUT_CONNECTION_2G, TimeUnit.MILLISECONDS)
                        .callTimeout(30000L, TimeUnit.MILLISECONDS)
                        .readTimeout(HttpConstants.TIMEOUT_READ_2G, TimeUnit.MILLISECONDS)
                        .writeTimeout(HttpConstants.TIMEOUT_WRITE_2G, TimeUnit.MILLISECONDS);
            }
            mBaseOkHttpClient = builder.build();
        }
    }

    /**
     * Used for both plain and gzip-compressed POST bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType BYTES = MediaType.parse("application/octet-stream");
}
