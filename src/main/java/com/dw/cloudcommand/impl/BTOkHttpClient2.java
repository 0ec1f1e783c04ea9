/*
 * Sends requests through OkHttp and returns every outcome, success or failure, as a Response2
 * rather than throwing. A single static base client is built once under a shared lock, with
 * timeouts chosen by whether Wi-Fi is available. createClient derives a per-instance client from
 * it, adding the HTTP DNS from HttpGlobalConfig and, when SSL downgrade applies, a hostname
 * verifier that defers to the platform default. doingRequest merges headers, serialises POST
 * bodies to JSON with optional gzip, executes synchronously and records the call by request id so
 * cancel can abort it. The reCreateClient and noSSL flags make a later request rebuild mClient
 * after an SSL failure, a DNS change or changeConfig.
 */
package com.dw.cloudcommand.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.cloudcommand.ihttp.IHttpClient2;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.GzipUtils;
import com.dw.core.utils.NetWorkUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BTOkHttpClient2 implements IHttpClient2 {
    /**
     * Shared by all instances; it guards the one-time creation of the base client and the rebuild
     * step in doingRequest.
     */
    private static final Object lock = new Object();

    /**
     * Built once per process and never replaced; each instance derives its client with newBuilder,
     * so all share its timeouts, interceptor and connection settings.
     */
    private static OkHttpClient mBaseOkHttpClient;
    /**
     * Set when mClient is stale (SSL failure, changed DNS, forced downgrade, changeConfig) and
     * cleared only by initHttpClient.
     */
    private AtomicBoolean reCreateClient = new AtomicBoolean(false);
    /**
     * True when mClient was built with the platform hostname verifier; doingRequest compares it
     * with the global downgrade setting.
     */
    private AtomicBoolean noSSL = new AtomicBoolean(false);
    private OkHttpClient mClient;

    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8"); //数据格式 json
    public final static MediaType BYTES = MediaType.parse("application/octet-stream");

    private Context mContext;
    /**
     * Never cleared once an SSLException sets it, so every later rebuild uses the platform
     * verifier if failed trust is allowed.
     */
    private boolean mIsSslException = false;
    private Dns mDns;
    /**
     * Maps request id to its in-flight call so cancel can reach it from another thread; Hashtable
     * synchronises each access.
     */
    private Hashtable<Integer, Call> mDoingCall;
    /**
     * Null means the global forceSSLDowngrade setting decides; a constructor value overrides it
     * for this instance.
     */
    private Boolean mInitForceSSLDown = null;

    /**
     * Only the application context is kept; a null context makes the base client use the Wi-Fi
     * timeouts.
     */
    public BTOkHttpClient2(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        initHttpClient();

        mDoingCall = new Hashtable<>();
    }

    public BTOkHttpClient2(Context context, boolean forceSSLDown) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        mInitForceSSLDown = forceSSLDown;
        initHttpClient();

        mDoingCall = new Hashtable<>();
    }

    @Override
    public void initHttpClient() {
        // The outer test skips the lock once the base exists; the inner test stops two threads
        // that both saw null from building it twice.
        if (mBaseOkHttpClient == null) {
            synchronized (lock) {
                if (mBaseOkHttpClient == null) {
                    createBaseOkHttpClient();
                }
            }
        }

        HttpGlobalConfig cfg = HttpGlobalConfig.getInstance();
        // The constructor override wins; otherwise the global setting read at this moment is used.
        boolean forceSSLDown = mInitForceSSLDown != null ? mInitForceSSLDown.booleanValue() : cfg.isForceSSLDowngrade();
        mClient = createClient(forceSSLDown,  cfg.isAllowHttpsFailedTrust());
        // Cleared after the rebuild so the next request does not rebuild again unless a new
        // trigger sets it.
        reCreateClient.set(false);
    }

    @Nullable
    @Override
    public Response2 doingRequest(Request2 request2) {
        if (request2 == null || TextUtils.isEmpty(request2.getUrl())) {
            return null;
        }

        HttpGlobalConfig cfg = HttpGlobalConfig.getInstance();

        // A rebuild is needed if downgrade is forced globally but this client was built without
        // it, or if the global DNS object differs by reference from the one last installed.
        if ((cfg.isForceSSLDowngrade() && !noSSL.get()) || mDns != cfg.getHttpDns()) {
            reCreateClient.set(true);
        }
        if (reCreateClient.get()) {
            synchronized (lock) {
                // The rebuild runs only when exactly one request is in progress; otherwise
                // reCreateClient stays true and a later request tries again.
                if (TaskManager.getInstance().getDoingRequestSize() == 1) {
                    //这行代码保证只有一个请求时才做重置方法
                    close();
                    initHttpClient();
                }
            }
        }

        // Values returned when the call fails: httpCode -1, length 0, and no headers or stream.
        int httpCode = -1;
        long contentLength = 0;
        Throwable exception = null;
        Map<String, String> responseHeaders = null;
        InputStream retStream = null;

        String url = request2.getCompleteUrl();
        ArrayMap<String, String> headers = request2.getHeaders();
        ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
        // Local copy, so a rebuild that replaces mClient during this request does not change the
        // client it uses.
        OkHttpClient client = mClient;

        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(url)) {
            builder.url(url);

            // Request headers are added after global ones, so a shared key takes the request's
            // value; a global "X: a" and a request "X: b" send "X: b".
            ArrayMap<String, String> allHeaders = new ArrayMap<>();
            if (globalHeaders != null && !globalHeaders.isEmpty()) {
                allHeaders.putAll((Map<String, String>) globalHeaders);
            }
            if (headers != null && !headers.isEmpty()) {
                allHeaders.putAll((Map<String, String>) headers);
            }
            if (!allHeaders.isEmpty()) {
                for (int i = 0, size = allHeaders.size(); i < size; i++) {
                    try {
                        String k = allHeaders.keyAt(i);
                        String v = allHeaders.valueAt(i);
                        // Empty keys or values are skipped; builder.header replaces any earlier
                        // value with the same name.
                        if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                            builder.header(k, v);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            try {
                if (request2.isPost()) {
                    String strBody = null;
                    Object reqBody = request2.getBody();
                    if (reqBody != null) {
                        strBody = GsonUtil.createGson().toJson(reqBody);
                    }

                    if (!TextUtils.isEmpty(strBody)) {
                        byte[] gzipData = null;
                        // Compression is decided only by the request's own headers, not by the
                        // global ones.
                        if (headers != null
                                && "gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                            gzipData = GzipUtils.compressGzipToBytes(strBody);
                        }

                        // If compression yields no bytes, the uncompressed JSON string is sent
                        // instead.
                        if (gzipData != null && gzipData.length > 0) {
                            RequestBody requestBody = RequestBody.create(JSON, gzipData);
                            builder.post(requestBody);
                        } else {
                            RequestBody requestBody = RequestBody.create(JSON, strBody);
                            builder.post(requestBody);
                        }

                    } else {
                        // A POST with no body, or one that serialises to an empty string, still
                        // sends an empty body, because OkHttp requires one for POST.
                        RequestBody requestBody = RequestBody.create(null, "");
                        builder.post(requestBody);
                    }

                }

                builder.tag(request2.getRequestId());
                Call call = client.newCall(builder.build());
                if (mDoingCall != null) {
                    // Registered before execute so cancel can abort the call while it blocks.
                    mDoingCall.put(request2.getRequestId(), call);
                }
                // Blocks this thread until the response headers arrive or the call fails or is
                // cancelled.
                Response response = call.execute();
                httpCode = response.code();
                responseHeaders = getResponseHeaders(response.headers());
                ResponseBody body = response.body();
                if (body != null) {
                    contentLength = body.contentLength();
                    retStream = body.byteStream();
                }

                // Setting Accept-Encoding by hand turns off OkHttp's transparent decompression, so
                // the stream is wrapped here when the server also replies with gzip.
                if (retStream != null && "gzip".equalsIgnoreCase(allHeaders.get("Accept-Encoding"))
                        && "gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                    retStream = new GZIPInputStream(body.byteStream());
                }

            } catch (SSLException e) {
                // Read by the next createClient, which installs the platform verifier when failed
                // trust is allowed.
                mIsSslException = true;
                exception = e;
                // 发生 SSLException 后，下次请求时重建客户端以便降级
                if (!noSSL.get()) {
                    reCreateClient.set(true);
                }
            } catch (Exception e) {
                // Any other failure, including cancellation, is returned in the Response2 instead
                // of being thrown.
                exception = e;
            }

        }

        // Removed whether the call succeeded or failed.
        if (mDoingCall != null) {
            mDoingCall.remove(request2.getRequestId());
        }

        // The response body is not closed here; whoever reads retStream must close it to release
        // the connection.
        Response2 response2 = new Response2();
        response2.setRequestId(request2.getRequestId());
        response2.setHttpCode(httpCode);
        response2.setHeaders(responseHeaders);
        response2.setRetStream(retStream);
        response2.setThrowable(exception);
        response2.setContentLength(contentLength);
        return response2;
    }

    @Override
    public void cancel(int requestId) {
        if (mDoingCall!=null) {
            // An unknown or already finished id finds no call, so nothing happens.
            Call call = mDoingCall.get(requestId);
            if (call != null) {
                try {
                    call.cancel();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Returns null when there are no headers; a name repeated in the response keeps only its last
     * value, because put overwrites.
     */
    private Map<String, String> getResponseHeaders(Headers headers) {
        if (null != headers) {
            int size = headers.size();
            if (size > 0) {
                ArrayMap<String, String> returnHeaders = new ArrayMap<>();
                for (int i = 0; i < size; i++) {
                    String key = headers.name(i);
                    String value = headers.value(i);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        returnHeaders.put(key, value);
                    }
                }
                return returnHeaders;
            }
        }
        return null;
    }

    @Override
    public void close() {
        // newBuilder shares the connection pool, so evicting here drops idle connections for every
        // client derived from the base.
        OkHttpClient client = mClient;
        if (client != null) {
            ConnectionPool connectionPool = client.connectionPool();
            if (connectionPool != null) {
                connectionPool.evictAll();
            }
        }
    }

    private void createBaseOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        boolean isWifiNet = false;
        // Chosen once, at first creation: Wi-Fi or no context gives 20/30/30 s connect/read/write,
        // otherwise 30/40/90 s. Later network changes do not alter them.
        if (mContext == null || NetWorkUtils.networkIsAvailable(mContext, ConnectivityManager.TYPE_WIFI)) {
            isWifiNet = true;
        }

        if (isWifiNet) {
            builder.connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS);

        } else {
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(40000, TimeUnit.MILLISECONDS)
                    .writeTimeout(90000, TimeUnit.MILLISECONDS);
        }

        builder
                .eventListenerFactory(OkHttpEventListener.FACTORY)
                .addInterceptor(new RetryInterceptor()) //重试拦截器
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));

        mBaseOkHttpClient = builder.build();
    }

    /**
     * Synchronised on this instance, not on the shared lock.
     */
    private synchronized OkHttpClient createClient(boolean forceSSLDown, boolean bAllowHttpsFailedTrust) {
        HttpGlobalConfig cfg = HttpGlobalConfig.getInstance();

        OkHttpClient.Builder builder = mBaseOkHttpClient.newBuilder();

        // An earlier SSLException triggers this branch only when failed trust is allowed.
        if (forceSSLDown || (bAllowHttpsFailedTrust && mIsSslException)) {
            // 降级：使用平台默认的主机名校验
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            noSSL.set(true);
        } else {
            noSSL.set(false);
        }

        // Remembered so doingRequest can spot a changed global DNS by reference; null keeps the
        // base client's resolver.
        mDns = cfg.getHttpDns();
        if (mDns != null) {
            builder.dns(mDns);
        }

        OkHttpClient modifiedClient = builder.build();
        return modifiedClient;
    }

    /**
     * Only marks the client stale; the rebuild happens in a later doingRequest.
     */
    public void changeConfig() {
        reCreateClient.set(true);
    }

}
