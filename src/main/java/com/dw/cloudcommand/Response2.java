package com.dw.cloudcommand;

import com.dw.core.utils.CommUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * The answer to a Request2: http code, headers, the body (an open stream until getBodyString
 * reads it), the error if the call failed, and "other", the parsed result the response
 * interceptors put there.
 */
public class Response2 {
    private int mRequestId;
    private int mHttpCode = -1;
    private Map<String, String> mHeaders;
    private InputStream mRetStream;
    private long mContentLength;
    private String mRetString;
    private Throwable mThrowable;
    private Object mOther;

    /**
     * No error and an http code of 2xx.
     */
    public boolean isSuccess() {
        return mThrowable == null && mHttpCode >= 200 && mHttpCode < 300;
    }

    /**
     * The body as UTF-8 text. The first call reads and closes the stream; a failed read sets the
     * throwable and gives null.
     */
    public synchronized String getBodyString() {
        if (mRetString == null && mRetStream != null) {
            InputStream in = mRetStream;
            mRetStream = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                mRetString = out.toString("UTF-8");
            } catch (Exception e) {
                mThrowable = e;
            } finally {
                CommUtils.closeSilently(in);
            }
        }
        return mRetString;
    }

    public void setRetString(String retString) {
        mRetString = retString;
    }

    public void setRetStream(InputStream retStream) {
        mRetStream = retStream;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    /**
     * The header's value, name matched ignoring case; null when missing.
     */
    public String getHeader(String name) {
        if (mHeaders == null || name == null) {
            return null;
        }
        String value = mHeaders.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    public void setThrowable(Throwable throwable) {
        mThrowable = throwable;
    }

    public Object getOther() {
        return mOther;
    }

    public void setOther(Object other) {
        mOther = other;
    }
}
