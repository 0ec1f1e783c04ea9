/*
 * Exercises the in-process test backend over real HTTP with HttpURLConnection. Each test starts a
 * fresh Server, stops it afterwards, and usually authenticates at /auth for a token before
 * checking replies to token checks, the app-update check and a multipart upload. The call helpers
 * send an optional body and parse the reply body as a JSON object, so every endpoint called here
 * must answer with JSON.
 */
package com.dw.edu.maths.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerTest {

    /**
     * Each test gets a new server, so tokens and stored files do not carry over between tests.
     */
    private Server server;

    @Before
    public void setUp() throws IOException {
        server = new Server().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pathsNeedAKnownToken() throws IOException {
        // With no token the rc is 1009, and with an unknown token it is 1008. Both arrive as
        // readable JSON bodies, because getInputStream throws on an HTTP error status and the test
        // would fail.
        assertEquals(1009, get("/commons/intlphonecode/get?versionCode=25").get("rc").getAsInt());
        assertEquals(1008, get("/commons/intlphonecode/get?token=nope").get("rc").getAsInt());

        // A POST to /auth with a UUID body returns the token, which later requests pass as the
        // token query parameter.
        String token = call("POST", "/auth?device=d1", "{\"UUID\":\"d1\"}", null).get("token").getAsString();
        JsonObject codes = get("/commons/intlphonecode/get?token=" + token);
        assertEquals(0, codes.get("rc").getAsInt());
        assertTrue(codes.has("serverTime"));
        assertTrue(codes.getAsJsonArray("intlPhoneCodes").size() > 0);
    }

    @Test
    public void updateCheckComparesVersionCodes() throws IOException {
        String token = call("POST", "/auth", "{}", null).get("token").getAsString();
        // q ends with appVCode= so that each case appends its own version code.
        String q = "/commons/check/app/update/v2?token=" + token + "&appName=qbb6.maths.android&appVCode=";
        // Version 3 is below the server's 25, so isNewVersion is true and versionCode reports 25;
        // sending 25 itself gives false.
        JsonObject older = get(q + "3");
        assertTrue(older.get("isNewVersion").getAsBoolean());
        assertEquals(25, older.get("versionCode").getAsInt());
        assertFalse(get(q + "25").get("isNewVersion").getAsBoolean());
    }

    @Test
    public void uploadIsStored() throws IOException {
        String token = call("POST", "/auth", "{}", null).get("token").getAsString();
        byte[] bytes = "hello avatar".getBytes(StandardCharsets.UTF_8);
        String boundary = "==================================";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand: a boundary line, the part headers, a blank line
        // (\r\n\r\n), the raw bytes, and then the closing boundary with two trailing dashes. The
        // header text is encoded as ISO-8859-1, so each character becomes exactly one byte.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(bytes);
        body.write(("\r\n--" + boundary + "--").getBytes(StandardCharsets.ISO_8859_1));
        JsonObject res = call("POST", "/file/upload?type=file&farm=avatar&token=" + token, body.toByteArray(),
                "multipart/form-data; boundary=" + boundary);
        assertEquals(0, res.get("rc").getAsInt());
        // The fid in fileData keys the stored file. The test reads that file straight from the
        // server's FileApi module to compare its bytes and farm.
        long fid = res.getAsJsonObject("fileData").get("fid").getAsLong();
        FileApi.StoredFile stored = server.module(FileApi.class).file(fid);
        assertArrayEquals(bytes, stored.data);
        assertEquals("avatar", stored.farm);
    }

    /**
     * The (byte[]) cast selects the byte overload, because a bare null would be ambiguous between
     * the String and byte[] versions of call.
     */
    private JsonObject get(String path) throws IOException {
        return call("GET", path, (byte[]) null, null);
    }

    /**
     * Encodes the JSON as UTF-8 and sends the JSON content type unless the caller gives another
     * type.
     */
    private JsonObject call(String method, String path, String json, String type) throws IOException {
        return call(method, path, json.getBytes(StandardCharsets.UTF_8),
                type == null ? "application/json; charset=utf-8" : type);
    }

    private JsonObject call(String method, String path, byte[] body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Output is turned on only when there is a body, because setDoOutput makes
        // HttpURLConnection send a GET as a POST.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        // try-with-resources closes the stream, and readAllBytes reads the whole reply before it
        // is parsed.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
