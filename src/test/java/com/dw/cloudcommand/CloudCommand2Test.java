/*
 * Drives CloudCommand2 end to end against a JDK HttpServer on a loopback port. Each test builds a
 * fresh client whose response chain turns a successful JSON body into CommonRes, may add a request
 * interceptor, and then blocks on a latch until a callback interceptor receives the Response2. The
 * server handler runs on its own thread and records the hit count, raw query and body in atomic
 * fields, which the test thread reads afterwards to check what crossed the wire. One test checks
 * that interceptor-added params reach the query and the map body arrives as JSON; the other checks
 * that a throwing request interceptor fails the call before anything is sent.
 */
package com.dw.cloudcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;
import com.dw.core.utils.GsonUtil;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CloudCommand2 sends a Request2 through BTOkHttpClient2 to a loopback server, runs the
 * interceptor chains and hands the parsed response to the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudCommand2Test {
    private HttpServer server;
    private String baseUrl;
    /**
     * Written by the server's handler thread and read by the test thread, so these fields are
     * atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds the raw, undecoded query, so the assertions match the encoded form such as token=t1.
     */
    private final AtomicReference<String> seenQuery = new AtomicReference<>();
    private final AtomicReference<String> seenBody = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default;
        // baseUrl is built later from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /edu/test are handled, so any other path gets the server's default
        // not-found reply.
        server.createContext("/edu/test", exchange -> {
            hits.incrementAndGet();
            seenQuery.set(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Drains the request body to end of stream so the recorded body is complete before the
            // reply is written.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            seenBody.set(body.toString("UTF-8"));
            byte[] answer = "{\"rc\":0,\"serverTime\":\"2023-11-14T22:13:20.000Z\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Giving the exact byte length lets the client read a fixed-length body instead of a
            // chunked one.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            // Closing the response stream completes the exchange.
            out.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private CloudCommand2 newClient() {
        // A new client per test keeps interceptors added in one test out of the other.
        CloudCommand2 client = new CloudCommand2(baseUrl);
        client.init(RuntimeEnvironment.getApplication());
        // parse the body into the result type, as the app's parse interceptor does
        client.addResponseInteceptor(new IResponseInterceptor() {
            @Override
            public Response2 handleResponse(Request2 request, Response2 response) {
                // Parsing only on success leaves getOther null on a failed call, which the
                // failing-interceptor test asserts.
                if (response.isSuccess()) {
                    response.setOther(GsonUtil.createGson().fromJson(response.getBodyString(), CommonRes.class));
                }
                return response;
            }

            @Override
            public void cancel() {
            }

            @Override
            public String getDescription() {
                return "parse";
            }
        });
        return client;
    }

    /**
     * Returns the Response2 seen by the callback interceptor, waiting up to 20 seconds, and checks
     * that callRequest returns the request's own id.
     */
    private static Response2 await(CloudCommand2 client, Request2 request) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        int id = client.callRequest(request, new IResponseInterceptor() {
            @Override
            public Response2 handleResponse(Request2 req, Response2 response) {
                result.set(response);
                done.countDown();
                return response;
            }

            @Override
            public void cancel() {
            }

            @Override
            public String getDescription() {
                return "callback";
            }
        });
        assertEquals(request.getRequestId(), id);
        // The timeout turns a call that never answers into a "no answer" failure instead of a hung
        // test.
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void postReachesServerAndParsedResponseReachesCallback() throws Exception {
        CloudCommand2 client = newClient();
        client.addRequestInterceptor(new IRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) {
                request.getParams().put("token", "t1");
                // Returning null lets the call go on, as shown by the server later receiving
                // token=t1.
                return null;
            }

            @Override
            public void cancel() {
            }

            @Override
            public String getDescription() {
                return "params";
            }
        });
        Request2 request = new Request2(baseUrl + "/edu/test");
        request.setMode(1);
        request.setNewHttp(true);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("bid", 7);
        request.setParams(params);
        Map<String, Object> body = new HashMap<>();
        body.put("name", "Tom");
        // The map is sent as the request body and arrives as the JSON object checked at the end.
        request.setBody(body);

        Response2 response = await(client, request);

        assertTrue(response.isSuccess());
        assertEquals(request.getRequestId(), response.getRequestId());
        CommonRes res = (CommonRes) response.getOther();
        assertEquals(0, res.getRc());
        // The serverTime string in the canned reply parses to 1700000000000 milliseconds since the
        // epoch.
        assertEquals(1700000000000L, res.getServerTime().getTime());
        // The query itself is the failure message, so a mismatch shows what the server received.
        assertTrue(seenQuery.get(), seenQuery.get().contains("token=t1"));
        assertTrue(seenQuery.get(), seenQuery.get().contains("bid=7"));
        assertEquals("{\"name\":\"Tom\"}", seenBody.get());
    }

    @Test
    public void failingRequestInterceptorFailsTheCallWithoutSending() throws Exception {
        CloudCommand2 client = newClient();
        final IllegalStateException noToken = new IllegalStateException("token is null");
        client.addRequestInterceptor(new IRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) {
                // Throws one fixed instance so assertSame can check that the very same exception
                // reaches the response.
                throw noToken;
            }

            @Override
            public void cancel() {
            }

            @Override
            public String getDescription() {
                return "params";
            }
        });
        Request2 request = new Request2(baseUrl + "/edu/test");
        request.setNewHttp(true);

        Response2 response = await(client, request);

        assertFalse(response.isSuccess());
        assertSame(noToken, response.getThrowable());
        assertNull(response.getOther());
        // Zero hits proves the request never reached the server.
        assertEquals(0, hits.get());
    }
}
