package com.dw.cloudcommand.upload;

/**
 * Result of a file upload: resultCode 0 when the server answered (whatever its status), -1 when
 * the call failed; statusCode is the HTTP status (-1 without one); the body is the answer text,
 * or null with the error in throwable.
 */
public class HttpResponse {
    private final int mResultCode;
    private final int mStatusCode;
    private final Object mResponseBody;
    private final Throwable mThrowable;

    public HttpResponse(int resultCode, int statusCode, Object responseBody) {
        mResultCode = resultCode;
        mStatusCode = statusCode;
        mResponseBody = responseBody;
        mThrowable = null;
    }

    public HttpResponse(int resultCode, int statusCode, Throwable throwable) {
        mResultCode = resultCode;
        mStatusCode = statusCode;
        mResponseBody = null;
        mThrowable = throwable;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Object getResponseBody() {
        return mResponseBody;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
