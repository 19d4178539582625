package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMLocalService;
import com.tencent.TIMMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server (the real one cannot be had). It serves, from state held in memory, every
 * endpoint the app calls (Retrofit services in cc.obnovo.http.apiservices and the HttpConstants URLs, see
 * ../shared/notes/backend.md) on 127.0.0.1, plus the server-side web pages the app opens, as plain HTML.
 *
 * This file: start/stop, routing, the JSON envelope {status, code, message, data, extra}, errors (non-2xx
 * {status, code, message, error}), list paging (data = {resp_data, next_page}) and the request checks:
 * the access token (query {@code access_token}, possibly repeated; 401 when missing, unknown or expired) and,
 * for a signed-in request, the {@code ll-check} fingerprint = lower-hex MD5(timestamp + access_token + body
 * text + token_sign + sign key), as RetrofitFactory and the llcrypto stand-in make it (403 when wrong).
 * The areas live in Accounts, Social, Topics, Orders and Pages; the state and its seed in Store; the Qiniu upload
 * host (langland.qiniu.up_url = this server's /qiniu/upload) in Qiniu; the uploaded files are served back at
 * /&lt;key&gt; (keys start "uploads/"), as the bucket's domain serves them.
 *
 * Start: {@code java -cp <app classpath> stubserver.StubServer [port]} (or -Dstubserver.port=N; default 8080),
 * then run the app with -Dlangland.api.base_url=http://127.0.0.1:N/. Tests: {@code StubServer.start(0)} returns
 * the bound port, {@code StubServer.stop()} ends it. Settings (system properties): stubserver.token_ttl
 * (access-token lifetime in seconds, default 7200), stubserver.sms_code (an SMS code also accepted when the
 * SMSSDK stand-in of this JVM has issued none for the number, for a server run in its own process).
 */
public final class StubServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static DatagramSocket presence;

    private StubServer() {
    }

    public static void main(String[] args) {
        int port = Integer.getInteger("stubserver.port", 8080);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        int bound = start(port);
        System.out.println("stub API server on http://127.0.0.1:" + bound + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with fresh seeded state; returns the bound port. */
    public static synchronized int start(int port) {
        if (server != null) {
            stop();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Store.reset();
            executor = Executors.newFixedThreadPool(8);
            server.setExecutor(executor);
            server.createContext("/", StubServer::handle);
            Qiniu.serve(server);
            server.createContext("/uploads/", StubServer::uploaded);
            server.start();
            startPresence();
            return server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            presence.close();
            server = null;
            executor = null;
            presence = null;
        }
    }

    /** Lets every session of the user expire now, so the app's next request meets a 401 and refreshes; for tests. */
    public static void expireSessions(int userId) {
        Store.tokens.values().stream().filter(t -> t.userId == userId).forEach(t -> t.expiresAt = 0);
    }

    /** The activation link last made for an email address (no mail leaves the machine), or null; for tests. */
    public static String activationLink(String email) {
        return Accounts.lastActivationLink(base(), email);
    }

    /** The UDP port of the presence heartbeat (server/ip_list hands it out). */
    static int presencePort() {
        DatagramSocket p = presence;
        return p == null ? 0 : p.getLocalPort();
    }

    /**
     * Receives the app's UDP heartbeat "2:uid:unixSec:md5(uid + sign key + unixSec):android:1:state" (state 1
     * foreground, 2 background) and keeps the sender's online status.
     */
    private static void startPresence() throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        presence = socket;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String[] f = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim().split(":");
                    if (f.length >= 7 && "2".equals(f[0]) && md5Hex(f[1] + StubKeys.SIGN_KEY + f[2]).equalsIgnoreCase(f[3])) {
                        synchronized (Store.LOCK) {
                            Store.Account a = Store.accounts.get(Integer.parseInt(f[1]));
                            if (a != null) {
                                a.onlineState = "2".equals(f[6]) ? 2 : 1;
                                a.lastSeen = System.currentTimeMillis();
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // closed, or a malformed packet
                }
            }
        }, "stub-presence");
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ routing

    /** A route handler: returns the envelope's data (a JsonElement, or a Reply / Html). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** NONE: no caller; OPTIONAL/REQUIRED: token and ll-check; PAGE: a web page, token in the URL, no signature. */
    enum Auth { NONE, OPTIONAL, REQUIRED, PAGE }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || parts.length != path.length) {
                return null;
            }
            List<String> args = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    args.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return args;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    /** Registers a route; "*" in the pattern matches one path segment, passed on in {@link Req#args}. */
    static void on(String method, String pattern, Auth auth, Handler handler) {
        ROUTES.add(new Route(method, pattern, auth, handler));
    }

    static {
        Accounts.routes();
        Social.routes();
        Topics.routes();
        Orders.routes();
        Pages.routes();
    }

    // ------------------------------------------------------------------ request

    /** One request: path, query and form fields (each possibly repeated), raw body, caller. */
    static final class Req {
        String method;
        String path;
        String host;
        String rawQuery;
        String body = "";
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        JsonObject json;
        List<String> args;
        HttpExchange exchange;
        /** The signed-in account, or null. */
        Store.Account me;
        /** The token the request was accepted with. */
        Store.Token token;

        /** A form field, else a query parameter, else a top-level JSON body member; null when absent. */
        String p(String name) {
            List<String> v = form.get(name);
            if (v == null) {
                v = query.get(name);
            }
            if (v != null && !v.isEmpty()) {
                return v.get(v.size() - 1);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        /** A required field; 422 when missing or empty. */
        String need(String name) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(422, 10022, "missing field: " + name);
            }
            return v;
        }

        int i(String name, int def) {
            String v = p(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(422, 10022, "not a number: " + name);
            }
        }

        double d(String name, double def) {
            String v = p(name);
            try {
                return v == null || v.isEmpty() ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(422, 10022, "not a number: " + name);
            }
        }

        int argInt(int index) {
            try {
                return Integer.parseInt(args.get(index));
            } catch (NumberFormatException e) {
                throw new ApiError(404, 10004, "not found");
            }
        }

        Store.Account me() {
            if (me == null) {
                throw new ApiError(401, 10009, "please log in");
            }
            return me;
        }

        int uid() {
            return me == null ? 0 : me.id;
        }

        /** Base URL of this server as the caller reached it, without a trailing "/". */
        String base() {
            return "http://" + host;
        }
    }

    // ------------------------------------------------------------------ replies

    /** Error answered as a non-2xx envelope {status, code, message, error}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final int code;
        final JsonElement error;

        ApiError(int http, int code, String message) {
            this(http, code, message, null);
        }

        ApiError(int http, int code, String message, JsonElement error) {
            super(message);
            this.http = http;
            this.code = code;
            this.error = error;
        }
    }

    /** Data plus the envelope's extra. */
    static final class Reply {
        final JsonElement data;
        final JsonObject extra;

        Reply(JsonElement data, JsonObject extra) {
            this.data = data;
            this.extra = extra;
        }
    }

    /** A web page. */
    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    // ------------------------------------------------------------------ handling

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.exchange = ex;
        int http;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        try {
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            r.host = ex.getRequestHeaders().getFirst("Host") == null
                    ? "127.0.0.1:" + server.getAddress().getPort() : ex.getRequestHeaders().getFirst("Host");
            r.rawQuery = ex.getRequestURI().getRawQuery();
            parseForm(r.rawQuery, r.query);
            r.body = readBody(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("json") && !r.body.isEmpty()) {
                JsonElement e = new JsonParser().parse(r.body);
                r.json = e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (!r.body.isEmpty() && (ct == null || ct.contains("form-urlencoded"))) {
                parseForm(r.body, r.form);
            }
            String p = r.path.replaceAll("^/+|/+$", "");
            String[] path = p.isEmpty() ? new String[]{""} : p.split("/+");
            for (int k = 0; k < path.length; k++) {
                path[k] = URLDecoder.decode(path[k], StandardCharsets.UTF_8);
            }
            Route route = null;
            for (Route candidate : ROUTES) {
                List<String> args = candidate.match(r.method, path);
                if (args != null) {
                    route = candidate;
                    r.args = args;
                    break;
                }
            }
            if (route == null) {
                throw new ApiError(404, 10004, "no such endpoint: " + r.method + " /" + p);
            }
            Object result;
            synchronized (Store.LOCK) {
                authenticate(r, route.auth);
                result = route.handler.handle(r);
            }
            http = 200;
            if (result instanceof Html) {
                contentType = "text/html; charset=utf-8";
                out = ((Html) result).text.getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject env = new JsonObject();
                env.addProperty("status", 200);
                env.addProperty("code", 0);
                env.addProperty("message", "ok");
                if (result instanceof Reply) {
                    env.add("data", ((Reply) result).data == null ? JsonNull.INSTANCE : ((Reply) result).data);
                    if (((Reply) result).extra != null) {
                        env.add("extra", ((Reply) result).extra);
                    }
                } else {
                    env.add("data", result == null ? JsonNull.INSTANCE : (JsonElement) result);
                }
                out = env.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            http = e.http;
            out = errorBody(e.http, e.code, e.getMessage(), e.error);
        } catch (Exception e) {
            e.printStackTrace();
            http = 500;
            out = errorBody(500, 10500, "server error: " + e, null);
        }
        send(ex, http, contentType, out);
    }

    /** Answers with the given status, content type and body (none when empty). */
    static void send(HttpExchange ex, int http, String contentType, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sends a custom IM message (the app's LL:* notices) from one account to another, one-to-one. */
    static void notice(String from, int to, JsonObject content) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.toString().getBytes(StandardCharsets.UTF_8));
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMLocalService.post(from, TIMConversationType.C2C, String.valueOf(to), message);
    }

    private static byte[] errorBody(int http, int code, String message, JsonElement error) {
        JsonObject env = new JsonObject();
        env.addProperty("status", http);
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("file", JsonNull.INSTANCE);
        env.add("error", error == null ? new JsonObject() : error);
        return env.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Finds the caller from the access_token parameters (the client may send an old and a new one after a
     * refresh: any live one is taken) and checks the request fingerprint against each timestamp/ll-check pair.
     */
    private static void authenticate(Req r, Auth auth) {
        List<String> tokens = r.query.get("access_token");
        if (auth == Auth.NONE) {
            return;
        }
        Store.Token found = null;
        boolean expired = false;
        if (tokens != null) {
            for (int k = tokens.size() - 1; k >= 0; k--) {
                Store.Token t = Store.tokens.get(tokens.get(k));
                if (t == null) {
                    continue;
                }
                if (t.expiresAt < System.currentTimeMillis()) {
                    expired = true;
                    continue;
                }
                found = t;
                break;
            }
        }
        if (found == null) {
            // an expired session is answered 401 (so the client refreshes it) wherever it is sent
            if (auth == Auth.REQUIRED || expired && auth == Auth.OPTIONAL) {
                throw new ApiError(401, 10009, expired ? "access token expired" : "invalid access token");
            }
            return;
        }
        if (auth == Auth.PAGE) {
            r.token = found;
            r.me = Store.accounts.get(found.userId);
            return;
        }
        List<String> checks = r.exchange.getRequestHeaders().get("ll-check");
        List<String> stamps = r.exchange.getRequestHeaders().get("timestamp");
        boolean signed = false;
        if (checks != null && stamps != null) {
            for (String stamp : stamps) {
                String md5 = md5Hex(stamp + found.access + r.body + found.sign + StubKeys.SIGN_KEY);
                for (String check : checks) {
                    signed |= md5.equalsIgnoreCase(check.trim());
                }
            }
        }
        if (!signed) {
            throw new ApiError(403, 10013, "request signature (ll-check) does not match");
        }
        r.token = found;
        r.me = Store.accounts.get(found.userId);
    }

    // ------------------------------------------------------------------ helpers

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * One page of a list (newest first) as {resp_data, next_page}. Paging by {@code last_id} (items after the
     * one with that id) or by {@code page} (1-based); next_page is this URL for the next page (without the
     * access token, which the client adds), or null at the end.
     */
    static JsonObject page(Req r, List<? extends JsonElement> all, int size) {
        int from = 0;
        int lastId = r.i("last_id", 0);
        if (lastId > 0) {
            for (int k = 0; k < all.size(); k++) {
                JsonElement e = all.get(k);
                if (e.isJsonObject() && e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsInt() == lastId) {
                    from = k + 1;
                    break;
                }
            }
        } else {
            from = Math.max(0, r.i("page", 1) - 1) * size;
        }
        JsonArray items = new JsonArray();
        for (int k = from; k < Math.min(all.size(), from + size); k++) {
            items.add(all.get(k));
        }
        JsonObject o = new JsonObject();
        o.add("resp_data", items);
        if (from + size < all.size() && lastId <= 0) {
            StringBuilder url = new StringBuilder(r.base()).append(r.path).append("?page=").append(from / size + 2);
            for (Map.Entry<String, List<String>> q : r.query.entrySet()) {
                if (!q.getKey().equals("page") && !q.getKey().equals("access_token")) {
                    for (String v : q.getValue()) {
                        url.append('&').append(enc(q.getKey())).append('=').append(enc(v));
                    }
                }
            }
            o.addProperty("next_page", url.toString());
        } else {
            o.add("next_page", JsonNull.INSTANCE);
        }
        return o;
    }

    static JsonObject page(Req r, List<? extends JsonElement> all) {
        return page(r, all, 20);
    }

    /** A JSON object from name/value pairs (null values left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            put(o, (String) kv[k], kv[k + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) {
            return;
        }
        if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.add(key, new JsonPrimitive((Number) v));
        } else if (v instanceof Boolean) {
            o.add(key, new JsonPrimitive((Boolean) v));
        } else {
            o.addProperty(key, v.toString());
        }
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** An uploaded file by its key (the path without its leading "/"); 404 when there is none. */
    private static void uploaded(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        byte[] file;
        synchronized (Store.LOCK) {
            file = Store.files.get(key);
        }
        send(ex, file == null ? 404 : 200, key.endsWith(".amr") ? "audio/amr" : key.endsWith(".png") ? "image/png"
                : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream",
                file == null ? new byte[0] : file);
    }

    /** This server's own base URL (for links it hands out), without a trailing "/". */
    static String base() {
        HttpServer s = server;
        return "http://127.0.0.1:" + (s == null ? Integer.getInteger("stubserver.port", 8080) : s.getAddress().getPort());
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Now in the server's own zone, Asia/Shanghai, where the app reads it so (DateUtil.parseServerDate: likes). */
    static String nowInShanghai() {
        return java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Shanghai")).withNano(0).toString().replace('T', ' ');
    }
}
