package com.dw.edu.maths.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's backend (the UC, BABY/qbb, AUC, FILE and edu API hosts that
 * {@code CloudCommand} talks to, plus the log hub upload URL): a plain JDK HTTP server on a
 * loopback port, test scope only. State lives in memory, seeded from {@code data/*.json} beside
 * this file. The SMS gateway is a stand-in too: {@link #sms(String, String)} writes each code to
 * the log ({@code SMS to <phone>: <code>}).
 *
 * <p>Start and stop: {@code Server s = new Server().start(); s.getPort(); s.getBaseUrl(); s.stop();}
 * ({@code start()} takes a free port; {@code start(port)} a given one).
 *
 * <p>How to add a path: in your module file ({@link CommonApi}, {@link UserApi}, {@link StudyApi},
 * {@link MallApi}, {@link ImApi}, {@link FileApi}), inside {@code register(Server s)}:
 * <pre>
 *   s.get("/edu/some/thing/get", req -&gt; Server.ok().with("thing", lookup(req.param("id"))));
 *   s.post("/edu/some/thing/update", req -&gt; { JsonObject body = req.jsonObject(); ...; return Server.ok(); });
 *   s.get("/edu/course/v2/some/get", req -&gt; Server.data(page));   // Response&lt;T&gt;: {"rc":0,"data":...}
 *   return Server.rc(2012);                                        // an error rc
 * </pre>
 * A handler returns a {@link Res} (a map: fields at top level, as the client's XxxRes beans read
 * them), a bean/map/JsonElement (turned into JSON; {@code rc} 0 is added when missing), or a
 * String (sent as it is), or {@link Bytes} (a file; GET paths under a prefix: {@link #getUnder}).
 * Every JSON object answer also gets {@code serverTime} (see
 * {@link #DATE_FORMAT}). Every path needs a known {@code token} query parameter (none: rc 1009,
 * unknown: rc 1008) unless registered with {@link #open(String)}. The request: {@link Req}
 * (query params, JSON body un-gzipped, multipart parts, the caller's {@link Session}). Seeds:
 * {@link #seed(String)} reads {@code data/<name>.json}, {@link #dataFile(String)} any other file
 * there; {@link #pictures(String)} serves the seed's picture urls under a prefix. Keep module state in fields of the module
 * object and reach another module with {@link #module(Class)}. New ids: {@link #nextId()}.
 */
public class Server {

    /** A module file: adds its paths to the server. */
    public interface Module {
        void register(Server s);
    }

    /** Computes the answer of one path. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /**
     * Dates go out (and seeds hold them) as ISO-8601 UTC text: the default Gson Date adapter and
     * any {@code setDateFormat(...)} Gson fall back to ISO-8601 when parsing.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final int RC_OK = 0;
    public static final int RC_NEED_SIGNIN = 1006;
    public static final int RC_INVALID_TOKEN = 1008;
    public static final int RC_NO_TOKEN = 1009;
    public static final int RC_USER_EXISTS = 2012;
    public static final int RC_NEED_BIND = 2017;
    public static final int RC_NOT_STUDY_BABY = 10001003;
    /** Bad or missing request data. */
    public static final int RC_BAD_PARAM = 1001;
    /** The thing asked for is not there. */
    public static final int RC_NOT_FOUND = 1004;

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .disableHtmlEscaping()
            .create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private final Set<String> openPaths = ConcurrentHashMap.newKeySet();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final Map<Class<?>, Module> modules = new LinkedHashMap<>();
    private final Map<String, JsonElement> seeds = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    public Server() {
        add(new CommonApi());
        add(new FileApi());
        add(new UserApi());
        add(new StudyApi());
        add(new MallApi());
        add(new ImApi());
        add(new WeChatApi());
    }

    private void add(Module m) {
        modules.put(m.getClass(), m);
        m.register(this);
    }

    // ---------------------------------------------------------------- lifecycle

    public Server start() throws IOException {
        return start(0);
    }

    public synchronized Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        log("listening on " + getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            log("stopped");
        }
    }

    public int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:40123 - every host of the app points here. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    // ---------------------------------------------------------------- registration

    public void get(String path, Handler h) {
        routes.put("GET " + path, h);
    }

    public void post(String path, Handler h) {
        routes.put("POST " + path, h);
    }

    /** Every GET path under the prefix (e.g. "/file/farm/") that has no route of its own. */
    public void getUnder(String prefix, Handler h) {
        prefixRoutes.put(prefix, h);
    }

    /** The path (or prefix of {@link #getUnder}) is answered without a token (the client sends none there). */
    public void open(String path) {
        openPaths.add(path);
    }

    @SuppressWarnings("unchecked")
    public <T extends Module> T module(Class<T> type) {
        return (T) modules.get(type);
    }

    // ---------------------------------------------------------------- state

    /** A signed-in or anonymous client, keyed by the token that /auth issued. */
    public static class Session {
        public final String token;
        public final long created = System.currentTimeMillis();
        /** Device id the client sent to /auth. */
        public volatile String device;
        /** The signed-in user, null while anonymous. */
        public volatile Long uid;
        /** Per-session values of the modules (e.g. the chosen baby). */
        public final Map<String, Object> attrs = new ConcurrentHashMap<>();

        Session(String token) {
            this.token = token;
        }
    }

    public Session newSession() {
        String token;
        do {
            token = randomHex(16);
        } while (sessions.containsKey(token));
        Session s = new Session(token);
        sessions.put(token, s);
        return s;
    }

    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Makes the token unknown (logout). */
    public void dropSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A random code of the given number of digits. */
    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** The SMS gateway stand-in: the code goes to the log, where a user reads it. */
    public void sms(String phone, String code) {
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** The last code sent to the phone, or null. */
    public String lastSms(String phone) {
        return lastSms.get(phone);
    }

    /**
     * A fresh copy of {@code data/<name>.json}: from the class path beside this class, else from
     * the source folder ({@code stubs/server/...} under the working directory, or the folder named
     * by the system property {@code stubserver.data}).
     */
    public JsonElement seed(String name) {
        JsonElement e = seeds.computeIfAbsent(name, this::loadSeed);
        return e.deepCopy();
    }

    private JsonElement loadSeed(String name) {
        byte[] data = dataFile(name + ".json");
        if (data == null) {
            throw new IllegalStateException("seed not found: " + name + ".json");
        }
        return JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
    }

    /** The bytes of {@code data/<name>} (found as the seeds are), or null when there is none. */
    public byte[] dataFile(String name) {
        try (InputStream in = Server.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return readAll(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("data " + name, e);
        }
        String dir = System.getProperty("stubserver.data",
                "stubs/server/" + Server.class.getPackage().getName().replace('.', '/') + "/data");
        File f = new File(dir, name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException("data " + f.getAbsolutePath(), e);
        }
    }

    /**
     * The seed's pictures: every GET {@code <prefix><kind>/<name>} answers the placeholder of its
     * kind, {@code data/picture/<kind>.png} (one file per kind; no such kind: 404), without a token.
     */
    public void pictures(String prefix) {
        open(prefix);
        getUnder(prefix, req -> {
            String rest = req.path.substring(prefix.length());
            return picture(rest.indexOf('/') < 0 ? "" : rest.substring(0, rest.indexOf('/')));
        });
    }

    /** The placeholder picture of a kind (data/picture/<kind>.png). */
    public Bytes picture(String kind) {
        return new Bytes("image/png", kind.isEmpty() ? null : dataFile("picture/" + kind + ".png"));
    }

    public static Gson gson() {
        return GSON;
    }

    public static void log(String s) {
        System.out.println("[server] " + s);
    }

    // ---------------------------------------------------------------- answers

    /** A JSON object answer; fields sit at the top level. */
    public static class Res extends LinkedHashMap<String, Object> {
        public Res with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    public static Res ok() {
        return new Res().with("rc", RC_OK);
    }

    public static Res rc(int rc) {
        return new Res().with("rc", rc);
    }

    /** A file answer: the bytes as they are, with their content type; no bytes answer 404. */
    public static class Bytes {
        public final String type;
        public final byte[] data;

        public Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** The v2 form read into {@code Response<T>}: {"rc":0,"data":...}. */
    public static Res data(Object data) {
        return ok().with("data", data);
    }

    // ---------------------------------------------------------------- the request

    /** One request as the client sends it: every param in the query, a JSON or multipart body. */
    public static class Req {
        public final Server server;
        public final String method;
        public final String path;
        public final Headers headers;
        /** URL-decoded query parameters (token, appKey, channel, versionCode, ..., sign, own params). */
        public final Map<String, String> params;
        /** The body, un-gzipped when the request says Content-Encoding: gzip. */
        public final byte[] body;
        /** The caller's session (null only on open paths without a known token). */
        public final Session session;
        private List<Part> parts;

        Req(Server server, String method, String path, Headers headers, Map<String, String> params,
                byte[] body, Session session) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.body = body;
            this.session = session;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public Long paramLong(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            try {
                return Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public long paramLong(String name, long def) {
            Long v = paramLong(name);
            return v == null ? def : v;
        }

        public int paramInt(String name, int def) {
            Long v = paramLong(name);
            return v == null ? def : v.intValue();
        }

        public boolean paramBool(String name) {
            String v = params.get(name);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or null when there is none. */
        public JsonElement json() {
            String t = bodyText().trim();
            return t.isEmpty() ? null : JsonParser.parseString(t);
        }

        /** The JSON object body; an empty object when there is no object. */
        public JsonObject jsonObject() {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The JSON body read into a type, null when there is none. */
        public <T> T body(Class<T> type) {
            JsonElement e = json();
            return e == null ? null : GSON.fromJson(e, type);
        }

        /** The signed-in user of the session, or null. */
        public Long uid() {
            return session == null ? null : session.uid;
        }

        /** The parts of a multipart/form-data body (empty for other bodies). */
        public List<Part> parts() {
            if (parts == null) {
                parts = Multipart.parse(header("Content-Type"), body);
            }
            return parts;
        }

        public Part part(String name) {
            for (Part p : parts()) {
                if (name.equals(p.name)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** One part of a multipart/form-data body. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    // ---------------------------------------------------------------- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        int status = 200;
        String out;
        Object rcForLog = "-";
        try {
            byte[] body = readAll(ex.getRequestBody());
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (enc != null && enc.toLowerCase(Locale.ROOT).contains("gzip") && body.length > 0) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            Handler h = routes.get(method + " " + path);
            if (h == null) {
                h = routes.get(("GET".equals(method) ? "POST " : "GET ") + path);
            }
            String route = path;
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (h == null && "GET".equals(method) && path.startsWith(e.getKey())) {
                    route = e.getKey();
                    h = e.getValue();
                }
            }
            JsonElement answer;
            if (h == null) {
                status = 404;
                answer = GSON.toJsonTree(rc(RC_NOT_FOUND).with("error", "no handler for " + path));
            } else {
                String token = params.get("token");
                Session session = session(token);
                if (!openPaths.contains(route) && (token == null || token.isEmpty())) {
                    answer = GSON.toJsonTree(rc(RC_NO_TOKEN));
                } else if (!openPaths.contains(route) && session == null) {
                    answer = GSON.toJsonTree(rc(RC_INVALID_TOKEN));
                } else {
                    Object r = h.handle(new Req(this, method, path, ex.getRequestHeaders(), params, body, session));
                    if (r instanceof Bytes) {
                        Bytes b = (Bytes) r;
                        status = b.data == null ? 404 : 200;
                        if (b.type != null) {
                            ex.getResponseHeaders().set("Content-Type", b.type);
                        }
                        ex.sendResponseHeaders(status, b.data == null || b.data.length == 0 ? -1 : b.data.length);
                        try (OutputStream os = ex.getResponseBody()) {
                            os.write(b.data == null ? new byte[0] : b.data);
                        }
                        log(method + " " + path + " -> " + status + " file");
                        return;
                    }
                    if (r instanceof String) {
                        answer = null;
                        out = (String) r;
                        send(ex, status, out);
                        log(method + " " + path + " -> text");
                        return;
                    }
                    answer = r == null ? GSON.toJsonTree(ok()) : GSON.toJsonTree(r);
                }
            }
            if (answer.isJsonObject()) {
                JsonObject o = answer.getAsJsonObject();
                if (!o.has("rc")) {
                    o.addProperty("rc", RC_OK);
                }
                if (!o.has("serverTime")) {
                    o.add("serverTime", GSON.toJsonTree(new Date(), Date.class));
                }
                rcForLog = o.get("rc");
            }
            out = GSON.toJson(answer);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            log("error on " + method + " " + path + ": " + sw);
            status = 500;
            out = GSON.toJson(rc(100).with("error", String.valueOf(e)));
        }
        send(ex, status, out);
        log(method + " " + path + " -> " + status + " rc=" + rcForLog);
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Query values are decoded where they are encoded; the client may also send them raw. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** multipart/form-data parsing (the client's upload bodies). */
    static final class Multipart {
        static List<Part> parse(String contentType, byte[] body) {
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                return Collections.emptyList();
            }
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return Collections.emptyList();
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipCrlf(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd >= 0 && headEnd < end) {
                    Part part = new Part();
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase(Locale.ROOT);
                        if (lower.startsWith("content-disposition:")) {
                            part.name = attr(line, "name");
                            part.filename = attr(line, "filename");
                        } else if (lower.startsWith("content-type:")) {
                            part.contentType = line.substring(13).trim();
                        }
                    }
                    int dataStart = headEnd + 4;
                    part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
                    parts.add(part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attr(String line, String key) {
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int skipCrlf(byte[] b, int i) {
            if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
            return i;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** Writes Dates as {@link #DATE_FORMAT}; reads that, other ISO text or epoch millis. */
    static final class DateAdapter extends TypeAdapter<Date> {
        private static SimpleDateFormat format() {
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f;
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(format().format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String s = in.nextString();
            try {
                return format().parse(s);
            } catch (ParseException e) {
                try {
                    return Date.from(java.time.OffsetDateTime.parse(s).toInstant());
                } catch (Exception e2) {
                    throw new IOException("bad date " + s);
                }
            }
        }
    }
}
