/*
 * Checks which SSLExceptions RetryInterceptor sends again, using a loopback server that answers
 * 204 and a helper interceptor that fails only the first attempt. RetryInterceptor is added before
 * the failing interceptor, so it sits outside it in OkHttp's application-interceptor chain and any
 * retry passes through the failing interceptor again. The shared attempts counter therefore shows
 * how many times the call was tried: 2 means one retry, and 1 means the error went straight out of
 * execute.
 */
package com.dw.cloudcommand.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * RetryInterceptor sends a call again after an "I/O error during system call" SSLException, and
 * gives up at once on other SSL errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryInterceptorTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // 204 with length -1 sends headers only, with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Fails the first call with the given SSL error, then lets calls through.
     */
    private static Interceptor failOnce(final String message, final AtomicInteger attempts) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                // The counter is shared across attempts, so only the first pass throws and later
                // passes go on to the server.
                if (attempts.incrementAndGet() == 1) {
                    throw new SSLException(message);
                }
                return chain.proceed(chain.request());
            }
        };
    }

    @Test
    public void retriesSystemCallIoError() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Order matters: RetryInterceptor first, so its retry goes back through failOnce.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(failOnce("Read error: I/O error during system call, Connection reset", attempts))
                .build();

        Response response = client.newCall(new Request.Builder().url(url).build()).execute();

        assertEquals(204, response.code());
        // One failed attempt plus one retry gives 2.
        assertEquals(2, attempts.get());
    }

    @Test
    public void otherSslErrorIsNotRetried() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(failOnce("handshake failed", attempts))
                .build();
        try {
            client.newCall(new Request.Builder().url(url).build()).execute();
            fail("SSLException expected");
        } catch (SSLException expected) {
            // A count of 1 shows the handshake error was not retried and reached the caller
            // unchanged.
            assertEquals(1, attempts.get());
        }
    }
}
