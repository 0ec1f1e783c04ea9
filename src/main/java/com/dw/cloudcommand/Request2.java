package com.dw.cloudcommand;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.interceptors.IRequestInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: url, mode (0 GET, 1 POST), query params, JSON body, headers and "others"
 * (extras for the interceptors, e.g. callback, api and result type). Each request gets its id
 * from TaskManager when it is made.
 */
public class Request2 {
    public static final int MODE_GET = 0;
    public static final int MODE_POST = 1;

    private final String mUrl;
    private final int mRequestId;
    private int mMode = MODE_GET;
    private Object mBody;
    private ArrayMap<String, Object> mParams;
    private Map<String, Object> mOthers;
    private final ArrayMap<String, String> mHeaders = new ArrayMap<>();
    private boolean mNewHttp;
    private boolean mSync;
    private List<IRequestInterceptor> mRequestInterceptors;

    public Request2(String url) {
        mUrl = url;
        mRequestId = TaskManager.getInstance().generateRequestID();
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The url with every param with a non-empty key and value appended as key=value, joined by
     * '&' in the map's order. Values are sent as they are: callers encode what needs it (the
     * signature is computed over the URI-decoded values).
     */
    public String getCompleteUrl() {
        if (TextUtils.isEmpty(mUrl) || mParams == null || mParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder sb = new StringBuilder(mUrl);
        char sep = mUrl.indexOf('?') >= 0 ? '&' : '?';
        for (int i = 0, size = mParams.size(); i < size; i++) {
            String key = mParams.keyAt(i);
            Object value = mParams.valueAt(i);
            if (TextUtils.isEmpty(key) || value == null || TextUtils.isEmpty(value.toString())) {
                continue;
            }
            sb.append(sep).append(key).append('=').append(value);
            sep = '&';
        }
        return sb.toString();
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public boolean isGet() {
        return mMode == MODE_GET;
    }

    public boolean isPost() {
        return mMode == MODE_POST;
    }

    public Object getBody() {
        return mBody;
    }

    public void setBody(Object body) {
        mBody = body;
    }

    public ArrayMap<String, Object> getParams() {
        return mParams;
    }

    public void setParams(ArrayMap<String, Object> params) {
        mParams = params;
    }

    public Map<String, Object> getOthers() {
        return mOthers;
    }

    public void setOthers(Map<String, Object> others) {
        mOthers = others;
    }

    /**
     * The request's own headers (never null); put into it to add one. They win over the global
     * headers of HttpGlobalConfig.
     */
    public ArrayMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getHeader(String name) {
        return mHeaders.get(name);
    }

    public boolean isNewHttp() {
        return mNewHttp;
    }

    public void setNewHttp(boolean newHttp) {
        mNewHttp = newHttp;
    }

    /**
     * True for a request sent by CloudCommand2.callRequestSync.
     */
    public boolean isSync() {
        return mSync;
    }

    void setSync(boolean sync) {
        mSync = sync;
    }

    /**
     * Adds an interceptor for this request only (e.g. a cache); it runs before the client's own
     * request interceptors.
     */
    public void addRequestInterceptor(IRequestInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        if (mRequestInterceptors == null) {
            mRequestInterceptors = new ArrayList<>();
        }
        mRequestInterceptors.add(interceptor);
    }

    List<IRequestInterceptor> getRequestInterceptors() {
        return mRequestInterceptors;
    }
}
