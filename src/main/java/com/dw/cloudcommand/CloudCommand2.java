package com.dw.cloudcommand;

import android.content.Context;

import com.dw.cloudcommand.ihttp.IHttpClient2;
import com.dw.cloudcommand.impl.BTOkHttpClient2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;
import com.dw.cloudcommand.log.IHttpLogListener;
import com.dw.cloudcommand.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends Request2s. A request runs the request interceptors (its own first, then the ones added
 * here, in order; the first to return a response ends the chain and skips the server), then goes
 * through the HTTP client, then every response interceptor in the order added. callRequest does
 * this on TaskManager's worker threads, callRequestSync on the caller's thread.
 */
public class CloudCommand2 {
    private static final String TAG = "CloudCommand2";

    protected final String mServerUrl;
    protected Context mContext;
    private final List<IRequestInterceptor> mRequestInterceptors = new CopyOnWriteArrayList<>();
    private final List<IResponseInterceptor> mResponseInterceptors = new CopyOnWriteArrayList<>();
    private IHttpClient2 mHttpClient;
    private final java.util.Set<Integer> mCanceled = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public CloudCommand2(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public void init(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    public void addRequestInterceptor(IRequestInterceptor interceptor) {
        if (interceptor != null) {
            mRequestInterceptors.add(interceptor);
        }
    }

    public void addResponseInteceptor(IResponseInterceptor interceptor) {
        if (interceptor != null) {
            mResponseInterceptors.add(interceptor);
        }
    }

    /**
     * Queues the request and returns its id at once. When the response has been through the
     * response interceptors it is handed to callback (may be null), on the worker thread.
     */
    public int callRequest(final Request2 request, final IResponseInterceptor callback) {
        request.setSync(false);
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mCanceled.remove(request.getRequestId())) {
                    return;
                }
                Response2 response = doRequest(request);
                if (callback != null && !mCanceled.remove(request.getRequestId())) {
                    callback.handleResponse(request, response);
                }
            }
        });
        return request.getRequestId();
    }

    /**
     * Cancels a queued or running request: its callback is not called.
     */
    public void cancel(int requestId) {
        mCanceled.add(requestId);
        getHttpClient().cancel(requestId);
    }

    /**
     * Sends the request on this thread and returns the response after the response interceptors.
     */
    public Response2 callRequestSync(Request2 request) {
        request.setSync(true);
        return doRequest(request);
    }

    /**
     * Runs the response interceptors in order; each gets what the one before returned.
     */
    protected Response2 handleResponse(Request2 request, Response2 response) {
        Response2 ret = response;
        for (IResponseInterceptor interceptor : mResponseInterceptors) {
            ret = interceptor.handleResponse(request, ret);
        }
        return ret;
    }

    private Response2 doRequest(Request2 request) {
        TaskManager taskManager = TaskManager.getInstance();
        taskManager.onRequestStart();
        Response2 response;
        try {
            response = runRequestInterceptors(request);
            if (response == null) {
                response = send(request);
            }
        } catch (Exception e) {
            Logger.e(TAG, "request " + request.getUrl() + " failed", e);
            response = new Response2();
            response.setThrowable(e);
        } finally {
            taskManager.onRequestEnd();
        }
        response.setRequestId(request.getRequestId());
        return handleResponse(request, response);
    }

    private Response2 runRequestInterceptors(Request2 request) throws Exception {
        List<IRequestInterceptor> chain = new ArrayList<>();
        if (request.getRequestInterceptors() != null) {
            chain.addAll(request.getRequestInterceptors());
        }
        chain.addAll(mRequestInterceptors);
        for (IRequestInterceptor interceptor : chain) {
            Response2 response = interceptor.intercept(request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    private Response2 send(Request2 request) {
        List<IHttpLogListener> listeners = HttpGlobalConfig.getInstance().getHttpLogListeners();
        List<Object> starts = new ArrayList<>(listeners.size());
        for (IHttpLogListener listener : listeners) {
            starts.add(listener.onRequestStart(request));
        }
        Response2 response = getHttpClient().doingRequest(request);
        if (response == null) {
            // the client takes no request without url
            response = new Response2();
            response.setThrowable(new IllegalArgumentException("request has no url"));
        }
        for (int i = 0; i < listeners.size() && i < starts.size(); i++) {
            listeners.get(i).onRequestEnd(starts.get(i), request, response);
        }
        return response;
    }

    /**
     * The only transport is OkHttp (BTOkHttpClient2); requests not flagged newHttp use it too.
     */
    private synchronized IHttpClient2 getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new BTOkHttpClient2(mContext);
        }
        return mHttpClient;
    }
}
