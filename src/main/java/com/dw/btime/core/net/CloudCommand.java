/*
 * Runs HTTP GET and POST calls against named APIs, either queued on one static thread pool with
 * listener callbacks or synchronously on the caller's thread. Each run* method builds a Request
 * with a fresh id and this instance's task name and hands it to the pool. schedule resolves the
 * URL through CommandHelper, sends the request with a lazily built client, maps the outcome to a
 * result code and always ends in onResponse. onResponse calls the listener at once, then posts to
 * mHandler, which calls afterResponse and forwards a Message to the looper under the API name.
 * cancel and cancelAll touch only requests carrying this instance's task name.
 */
package com.dw.btime.core.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.ihttp.IHttpClient;
import com.dw.btime.core.net.impl.BTHttpClient;
import com.dw.btime.core.net.impl.BTOkHttpClient;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.core.utils.GsonUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class CloudCommand {
    /**
     * onResponse runs on the thread that calls onResponse (a pool thread, or the canceling
     * thread); afterResponse runs later through mHandler and gets the mapped code plus a Bundle of
     * the request params.
     */
    public interface OnResponseListener {
        void onResponse(int requestId, int resultCode, Object body);
        void afterResponse(int requestId, int resultCode, Object body, Bundle params);
    }

    /**
     * Called in schedule before any network work; a non-null return becomes the body with result
     * code -2 and no HTTP call is made. Only the GET variants set it.
     */
    public interface OnRunGetListener {
        Object onRunGet(HashMap<String, Object> param);
    }

    public BTMessageLooper btMessageLooper;
    public Context mContext;
    public Gson mGson = GsonUtil.createGson();

    /**
     * Never below 6, so the pool always has at least 12 threads; with 8 cores this gives 8 and a
     * pool of 16.
     */
    public static final int AVAILABLE_CPU_NUMBERS = Math.max(Runtime.getRuntime().availableProcessors(), 6);
    /**
     * Static and shared by every instance; cancel and cancelAll walk it to drop requests that have
     * not started yet.
     */
    public static final LinkedBlockingQueue<Runnable> mRequestQueue = new LinkedBlockingQueue<>();
    /**
     * Built by the first constructor that finds it null and then shared by all instances.
     */
    public static ExecutorService mWorkThreadPool;
    /**
     * Requests currently inside schedule, across all instances; cancelAll flags the matching ones
     * instead of removing them.
     */
    public static List<Request> mDoingRequests = Collections.synchronizedList(new ArrayList<Request>());
    /**
     * Built lazily in schedule and rebuilt when the preferred client kind changes; closed by
     * uninit and cancelAll.
     */
    public IHttpClient httpClient;

    /**
     * Static, so ids are unique across all instances; read and written only under mRequestIDLock.
     */
    public static int mRequestID = 0;
    public static final Object mRequestIDLock = new Object();

    /**
     * Static mock hook; when it returns a non-empty file path, schedule answers from that file
     * instead of the network.
     */
    public static IMockApi iMockApi;

    /**
     * the task name of mine, if do some operations, will check task name when do the create or cancel job.
     */
    public String mTaskName;

    /**
     * Subclass hook: in schedule's client these headers form the base map, and the client's own
     * headers are put over them, so on a duplicate key the client's value wins. Null means no
     * defaults.
     */
    public Map<String, String> customDefaultHttpHeaders() {
        return null;
    }

    public CloudCommand(String taskName){
        if (taskName != null)
            this.mTaskName = taskName;
        else
            this.mTaskName = "RPCClient";

        if (mWorkThreadPool == null) {
            // Core and maximum sizes are equal and the queue is unbounded, so extra requests wait
            // in mRequestQueue rather than adding threads; idle threads, core ones included, end
            // after 60 seconds.
            mWorkThreadPool = new ThreadPoolExecutor(2*AVAILABLE_CPU_NUMBERS, 2*AVAILABLE_CPU_NUMBERS,
                    60L, TimeUnit.SECONDS, mRequestQueue,
                    new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Threads are named RPCClient1, RPCClient2 and so on, and are forced
                            // non-daemon at normal priority whatever the creating thread's
                            // settings.
                            Thread t = new Thread(r, "RPCClient" + threadNumber.getAndIncrement());
                            if (t.isDaemon())
                                t.setDaemon(false);
                            if (t.getPriority() != Thread.NORM_PRIORITY)
                                t.setPriority(Thread.NORM_PRIORITY);
                            return t;
                        }
                    }
            );
            ((ThreadPoolExecutor) mWorkThreadPool).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Records which client kind httpClient is, so schedule can tell when isNewHttpClient has
     * changed; callCommandSync also reads it, and until the first schedule it is false, so sync
     * calls use BTHttpClient.
     */
    public boolean mUseOkHttp;
    /**
     * Must run before schedule builds a client, since the context goes into it; the looper
     * receives the forwarded messages, and if it is null they are dropped.
     */
    public void init(Context context) {
        mContext = context;
        btMessageLooper = CommandHelper.getInstance().getMessageLooper();
    }

    public boolean isNewHttpClient() {
        return CommandHelper.getInstance().isNewHttp();
    }

    /**
     * Cancels this task's requests, closes the shared client and removes messages with what 0 from
     * mHandler.
     */
    public void uninit() {
        cancelAll();
        if (httpClient != null) {
            httpClient.close();
        }
        mHandler.removeMessages(0);
    }

    public void switchNetworkType() {
        if (this.httpClient != null) {
            this.httpClient.switchNetworkType();
        }
    }

    /**
     * Pre-increment makes the first id 1. Once the counter passes 2147483632 it resets to 0,
     * keeping ids positive: at 2147483632 the call returns 2147483633, sets the counter to 0, and
     * the next call returns 1.
     */
    public int generateRequestID() {
        synchronized (mRequestIDLock) {
            int requestID = ++mRequestID;

            if (mRequestID > 2147483632) {
                mRequestID = 0;
            }
            return requestID;
        }
    }

    /**
     * With no pool the request is dropped with no callback; any constructor sets the pool, so this
     * happens only if it was cleared.
     */
    public final void addRequestQueue(Request request) {
        if (mWorkThreadPool != null) {
            mWorkThreadPool.execute(request);
        }
    }

    /**
     * Two phases: queued requests of this task get onResponse with -1 and leave the queue. Then,
     * if any request is running, whatever its task, this instance's client is closed and running
     * requests of this task are flagged canceled.
     */
    public void cancelAll() {
        synchronized (mRequestQueue) {
            Iterator<Runnable> iterator = mRequestQueue.iterator();
            while (iterator.hasNext()) {
                Runnable request = iterator.next();
                if (request != null && request instanceof Request) {
                    if (((Request) request).taskName.equals(mTaskName)){
                        OnResponseListener listener = ((Request) request).listener;
                        if (listener != null) {
                            // Cancellation reaches the listener as result code -1, both in
                            // onResponse and later in afterResponse.
                            onResponse((Request) request, -1, null, false);
                        }
                        iterator.remove();
                    }
                }
            }
        }

        synchronized (mCurRequestLock) {
            if (mDoingRequests != null && !mDoingRequests.isEmpty()) {
                if (httpClient != null) {
                    httpClient.close();
                }

                for (Request doingRequest : mDoingRequests) {
                    if (doingRequest != null && doingRequest.taskName.equals(mTaskName)) {
                        // Running requests are only flagged; schedule still finishes them and
                        // delivers a response through its finally block.
                        doingRequest.canceled = true;
                    }
                }
            }
        }
    }

    /**
     * Affects only queued requests; a running one is left alone. Stops at the first match, since
     * ids are unique.
     */
    public void cancel(int id) {
        synchronized (mRequestQueue) {
            Iterator<Runnable> iterator = mRequestQueue.iterator();
            while (iterator.hasNext()) {
                Runnable request = iterator.next();
                if (request != null && request instanceof Request) {
                    if (((Request) request).id == id && ((Request) request).taskName.equals(mTaskName)) {
                        OnResponseListener listener = ((Request) request).listener;
                        if (listener != null) {
                            onResponse((Request) request, -1, null, false);
                        }
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the id at once; the result arrives through the listener. Unlike runGetHttps it
     * leaves needHttps as the Request sets it.
     */
    public int runGet(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener,
                      OnRunGetListener runGetListener) {
        int requestID = generateRequestID();
        Request request = new Request(requestID, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = runGetListener;
        request.taskName = mTaskName;
        addRequestQueue(request);
        return requestID;
    }

    public int runPost(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass, OnResponseListener listener) {
        int requestID = generateRequestID();
        Request request = new Request(requestID, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = mTaskName;
        addRequestQueue(request);
        return requestID;
    }

    /**
     * HTTPS is forced unless CommandHelper reports the test custom IP mode, in which case plain
     * HTTP is used.
     */
    public int runGetHttps(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener, OnRunGetListener runGetListener) {
        int requestID = generateRequestID();
        Request request = new Request(requestID, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = runGetListener;
        request.taskName = mTaskName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        addRequestQueue(request);
        return requestID;
    }

    public int runPostHttps(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                            OnResponseListener listener) {
        int requestID = generateRequestID();
        Request request = new Request(requestID, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = mTaskName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        addRequestQueue(request);
        return requestID;
    }

    /**
     * Same as runGetHttps except that it builds an IMRequest, so URL building follows that class.
     */
    public int runImGetHttps(String api, HashMap<String, Object> requestParam, Type resClass, OnResponseListener listener, OnRunGetListener runGetListener) {
        int requestID = generateRequestID();
        Request request = new IMRequest(requestID, this);
        request.isGet = true;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.listener = listener;
        request.onRunGetListener = runGetListener;
        request.taskName = mTaskName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        addRequestQueue(request);
        return requestID;
    }

    public int runImPostHttps(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass,
                              OnResponseListener listener) {
        int requestID = generateRequestID();
        Request request = new IMRequest(requestID, this);
        request.isGet = false;
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.requestBody = requestBody;
        request.listener = listener;
        request.taskName = mTaskName;
        if (CommandHelper.getInstance().isTestCustomIp()) {
            request.needHttps = false;
        } else {
            request.needHttps = true;
        }
        addRequestQueue(request);
        return requestID;
    }

    /**
     * Blocks the calling thread; the test custom IP mode overrides needHttps to false, and retry
     * only picks the URL type.
     */
    @Nullable
    public <T> T runGetSync(String api, HashMap<String, Object> requestParam, Type resClass, boolean needHttps, boolean retry) {
        return callCommandSync(api, requestParam, null, resClass, true,
                CommandHelper.getInstance().isTestCustomIp() ? false : needHttps, retry);
    }

    @Nullable
    public <T> T runPostSync(String api, HashMap<String, Object> requestParam, Object requestBody, Type resClass, boolean needHttps, boolean retry) {
        return callCommandSync(api, requestParam, requestBody, resClass, false,
                CommandHelper.getInstance().isTestCustomIp() ? false : needHttps, retry);
    }

    /**
     * Returns "" for an empty or unparseable api and the URL's host otherwise; parse errors are
     * printed, not thrown.
     */
    public static String getUrlHost(final String api) {
        String host = "";
        if (!TextUtils.isEmpty(api)) {
            try {
                URL apiUrl = new URL(api);
                host = apiUrl.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    @Nullable
    public final <T> T callCommandSync(String api, HashMap<String, Object> requestParam, @Nullable Object requestBody,
                                  Type resClass, boolean isGet, boolean needHttps, boolean retry) {
        // Id 0 and a null owner: sync requests never enter the queue or mDoingRequests, so cancel,
        // cancelAll and uninit cannot reach them.
        Request request = new Request(0, null);
        request.api = api;
        request.resClass = resClass;
        request.requestParam = requestParam;
        request.isGet = isGet;
        request.needHttps = needHttps;
        request.requestBody = requestBody;
        request.isSync = true;
        Object retBody = null;
        Throwable exp = null;
        try {
            int urlType;
            // The urlType is passed only to getApiUrl: TYPE_IM when retry is set, otherwise
            // TYPE_NOR.
            if (retry) {
                urlType = UrlType.TYPE_IM;
            } else {
                urlType = UrlType.TYPE_NOR;
            }
            String url = CommandHelper.getInstance().getApiUrl(request, api, needHttps, requestParam, urlType);
            IHttpClient client;
            // A new client is built on each call instead of sharing httpClient; it is chosen by
            // mUseOkHttp's last value.
            if (mUseOkHttp) {
                client = new BTOkHttpClient(mContext);
            } else {
                client = new BTHttpClient(mContext);
            }
            HttpResponse response = client.doingRequest(request, url);
            if (response != null){
                exp = response.getThrowable();
                retBody = response.getResponseBody();
            }
        } catch (Exception e) {
            exp = e;
        }
        // Errors are only printed; the caller sees just the body, which is null on failure, and
        // the result code is discarded.
        if (exp != null) {
            exp.printStackTrace();
        }

        // Unchecked cast: a body of another type surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) retBody;
    }

    /**
     * Per-instance lock around building httpClient and updating mDoingRequests; cancelAll holds it
     * while flagging requests.
     */
    public final Object mCurRequestLock = new Object();
    /**
     * Every path that passes the null and mock checks ends in the finally block, which calls
     * onResponse once and then drops the request from mDoingRequests. Code 100 is the default
     * failure, -2 means the OnRunGetListener supplied the body, and other codes come from the
     * response or the exception mapping.
     */
    public void schedule(final Request request) {
        if (request == null) {
            return;
        }
        //custom the request headers
        CommandHelper.getInstance().customRequestHeaders(request);

        int resultCode = 100;     // response result code
        Object retBody = null;
        Throwable exp = null;
        /*
         * if mock specified, read the mocked json file and deliver it as the response.
         */
        if (iMockApi != null) {
            // A mock with a String resClass returns the raw text with code 0; otherwise the text
            // is parsed with Gson and handleResponse picks the code, and a parse failure leaves a
            // null body with code 100. Mocked requests never enter mDoingRequests.
            String filePath = iMockApi.mockRequest(request);
            if (!TextUtils.isEmpty(filePath)) {
                String retJson = FileUtils.readTxtFile(filePath);
                if (request.resClass == String.class) {
                    retBody = retJson;
                    resultCode = 0;
                } else {
                    try {
                        retBody = mGson.fromJson(retJson, request.resClass);
                        resultCode = CommandHelper.getInstance().handleResponse(retBody);
                    } catch (Exception e){
                        resultCode = 100;
                        e.printStackTrace();
                    }
                }
                onResponse(request, resultCode, retBody, false);
                return;
            }
        }

        boolean useNew = isNewHttpClient();
        IHttpClient client;
        synchronized (mCurRequestLock) {
        // BTHttpClient gets initHttpClient(null) right after it is built; the OkHttp branch calls
        // no init here.
        if (httpClient == null || mUseOkHttp != useNew) {
            mUseOkHttp = useNew;
            if (!mUseOkHttp) {
                httpClient = new BTHttpClient(mContext) {
                    @Override
                    public Map<String, String> customRequestHeaders(Request request) {
                        Map<String, String> result = CloudCommand.this.customDefaultHttpHeaders();
                        Map<String, String> result2 = super.customRequestHeaders(request);
                        if (result == null) {
                            result = new HashMap<>();
                        }
                        if (result2 != null) {
                            result.putAll(result2);
                        }
                        return result;
                    }
                };
                httpClient.initHttpClient(null);
            } else {
                httpClient = new BTOkHttpClient(mContext) {
                    @Override
                    public Map<String, String> customRequestHeaders(Request request) {
                        Map<String, String> result = CloudCommand.this.customDefaultHttpHeaders();
                        Map<String, String> result2 = super.customRequestHeaders(request);
                        if (result == null) {
                            result = new HashMap<>();
                        }
                        if (result2 != null) {
                            result.putAll(result2);
                        }
                        return result;
                    }
                };
            }
        }
        // The client is copied under the lock so that a rebuild by another thread does not swap
        // clients in the middle of this request.
        client = httpClient;
        }
        if (mDoingRequests == null)
            mDoingRequests = Collections.synchronizedList(new ArrayList<Request>());
        synchronized (mCurRequestLock) {
            mDoingRequests.add(request);
        }

        try {
            // 外部方法运行前请求
            if (request.onRunGetListener != null) {
                retBody = request.onRunGetListener.onRunGet(request.requestParam);
            }
            if (retBody != null) {
                // the listener has already provided the result
                resultCode = -2;
            } else {
                String url = request.getApiUrl();
                // No request is sent; onTokenException decides the result code.
                if (url == null) {
                    // when token exception happens.
                    resultCode = CommandHelper.getInstance().onTokenException();
                } else {
                    HttpResponse response = client.doingRequest(request, url);
                    if (response != null) {
                        retBody = response.getResponseBody();
                        exp = response.getThrowable();
                    }

                    if (exp == null) {
                        //success or should handle the response.
                        if (retBody == null) {
                            // A call that threw nothing but returned no body still counts as
                            // failure 100.
                            resultCode = 100;
                        } else {
                            resultCode = response.getResultCode();
                        }
                    } else {
                        // Order matters because ConnectTimeoutException, HttpResponseException,
                        // UnknownHostException and SocketException are all IOException subclasses.
                        // A connect timeout therefore gives 201, not 200, and an unknown host
                        // gives 202. Any other IOException gives 200, IllegalStateException gives
                        // 101, and anything else gives 100.
                        if (exp instanceof ConnectTimeoutException) {
                            resultCode = 201;
                        } else if (exp instanceof HttpResponseException
                                || exp instanceof UnknownHostException) {
                            resultCode = 202;
                        } else if (exp instanceof SocketException
                                || exp instanceof IOException) {
                            resultCode = 200;
                        } else if (exp instanceof IllegalStateException) {
                            resultCode = 101;
                        } else {
                            resultCode = 100;
                        }
                        exp.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            resultCode = 100;
            e.printStackTrace();
        } finally {
            // The SSL flag is true for SSLException and its subclasses. A thrown exception leaves
            // exp null, so the flag is then false.
            onResponse(request, resultCode, retBody, exp instanceof SSLException);
            synchronized (mCurRequestLock) {
                if (mDoingRequests != null) {
                    mDoingRequests.remove(request);
                }
            }
        }
    }

    /**
     * handle the http response in inner thread
     *
     * @param request       request
     * @param resultCode    result code return from server
     * @param retBody       result body
     * @param retSSLError   if there is a ssl error happened.
     */
    public void onResponse(final Request request, final int resultCode, final Object retBody, boolean retSSLError) {
        // Without a listener nothing is delivered, not even the looper message.
        if (request != null && request.listener != null) {
            request.listener.onResponse(request.id, resultCode, retBody);

            ///Handle the responses in main thread, because http thread is too many.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Message message = Message.obtain();
                    // -2 becomes 0 for afterResponse and the looper message, so a
                    // listener-supplied result looks like success downstream, while the earlier
                    // onResponse call still sees -2.
                    if (resultCode == -2) {
                        //-2 代表已经处理过了
                        message.arg1 = 0;
                    } else {
                        message.arg1 = resultCode;
                    }
                    // Params are stored as toString() values, skipping nulls; the id is put last,
                    // so a param named requestId is overwritten.
                    Bundle bundle = message.getData();
                    addRequestParamtoBundle(bundle, request.requestParam);

                    bundle.putInt(KEY_REQUEST_ID, request.id);
                    request.listener.afterResponse(request.id, message.arg1, retBody, bundle);
                    message.obj = retBody;

                    // message.obj is set only after afterResponse returns, so the looper gets the
                    // body too.
                    sendCloudCommandMessage(request.api, message);
                }

                private void addRequestParamtoBundle(Bundle data, HashMap<String, Object> reqParams) {
                    if (reqParams == null) {
                        return;
                    }

                    for (Map.Entry<String, Object> entry : reqParams.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value != null) {
                            data.putString(key, value.toString());
                        }
                    }
                }
            });
        }
    }

    public static final String KEY_REQUEST_ID = "requestId";

    /**
     * Drops the message when init was not called or the helper returned no looper.
     */
    public void sendCloudCommandMessage(String api, Message message) {
        if (btMessageLooper != null)
            btMessageLooper.sendMessage(api, message);
    }

    /**
     * Handler() binds to the Looper of the thread that creates this object, and that construction
     * throws if the thread has no Looper.
     */
    public final Handler mHandler = new Handler();

    /**
     * Static, so it affects every instance; null turns mocking off.
     */
    public static void setMockApi(IMockApi mockApi){
        iMockApi = mockApi;
    }

}
