/*
 * Retries an OkHttp call that fails with an SSLException whose message contains "I/O error during
 * system call". It allows up to max_retry_count extra attempts and sleeps 80 ms times the attempt
 * number, capped at 500 ms, before each one. Other exceptions pass straight through.
 */
package com.dw.cloudcommand.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.cloudcommand.log.Logger;

import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*
    OkHttp重试拦截器
 */
public class RetryInterceptor implements Interceptor {
    /**
     * Extra attempts after the first; the default of 1 gives two tries in total.
     */
    private int max_retry_count = 1;

    public RetryInterceptor() {
    }

    public RetryInterceptor(int retry_count) {
        this.max_retry_count = retry_count;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        // 仅对 "I/O error during system call" 的 SSLException 重试
        for (int run_time = 0; run_time < (max_retry_count + 1); ) {
            try {
                response = chain.proceed(request);
                break;
            } catch (SSLException exception) {
                // When no attempts remain, the SSL failure is rethrown to the caller.
                if (run_time == max_retry_count) {
                    throw exception;
                }

                // delay 80ms per retry, at most 500ms
                run_time++;
                // With one retry the single pause is 80 ms; the 500 ms cap applies from the
                // seventh retry (80 × 7 = 560).
                SystemClock.sleep(Math.min(80 * run_time, 500));

                String errMsg = exception.getMessage();
                // The sleep comes before this check, so a non-matching SSLException is also
                // rethrown only after the delay.
                if (TextUtils.isEmpty(errMsg)
                        || !errMsg.contains("I/O error during system call")) {
                    throw exception;
                } else {
                    // 继续请求
                    String url = request != null && request.url() != null ? request.url().toString() : null;
                    Logger.i("RetryInterceptor", "receive SSLException and will retry :"+url);
                }
            }
        }

        return response;
    }

}
