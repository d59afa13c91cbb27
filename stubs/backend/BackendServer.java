// Stand-in for the app's backend server, which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that keeps every user, session, article, relation, gift, order and push record in memory
// (nothing is persisted) and computes each answer from that state. It sends no SMS: the codes it issues are printed
// on System.out and readable through smsCode(phone).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every API call is {@code POST /<relative path>} with an {@code application/x-www-form-urlencoded} UTF-8 body and is
 * answered with HTTP 200 and {@code {"status": 1|0|-1, "info": "...", "data": ...}}: 1 success, 0 failure (info is the
 * reason shown to the user), -1 not signed in. The session is the cookie {@value #COOKIE}, set only by
 * secure/register, secure/login and secure/editpwdlost. Uploaded images are served by {@code GET /img/<id>.<ext>}
 * (thumbnail: {@code /img/<id>_s.<ext>}, the same bytes), share pages by {@code GET /share/<uid>}. Unknown paths: 404.
 */
public final class BackendServer {
    static final String COOKIE = "sessid";

    interface Handler {
        Object handle(Call c);
    }

    private static final class Route {
        final boolean session;
        final Handler handler;

        Route(boolean session, Handler handler) {
            this.session = session;
            this.handler = handler;
        }
    }

    /** One request: its form parameters, the signed-in user (or null) and what the answer carries besides data. */
    static final class Call {
        final Map<String, String> params;
        final Store s;
        final Store.User user;
        String info = "ok";
        String setCookie;

        Call(Map<String, String> params, Store s, Store.User user) {
            this.params = params;
            this.s = s;
            this.user = user;
        }

        /** The parameter, or null when the app left it out. */
        String str(String key) {
            return params.get(key);
        }

        String str(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        /** The parameter, trimmed; fails with "label不能为空" when missing or blank. */
        String need(String key, String label) {
            String v = params.get(key);
            if (v == null || v.isBlank()) {
                throw new Store.Fail(label + "不能为空");
            }
            return v.trim();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** Opens a new session for the user and sends its cookie. */
        void signIn(Store.User u) {
            String id = randomHex(16);
            s.sessions.put(id, u.uid);
            u.lastActive = s.now();
            setCookie = COOKIE + "=" + id + "; Path=/";
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            java.lang.Thread t = new java.lang.Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        store.base = "http://127.0.0.1:" + getPort() + "/";
        UserApi.register(this);
        FeedApi.register(this);
        LoveApi.register(this);
    }

    void route(String path, boolean session, Handler h) {
        routes.put(path, new Route(session, h));
    }

    // ---- public API for tests and the start ----

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.http.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL the app joins relative paths to, e.g. {@code http://127.0.0.1:8080/}. */
    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for the phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            String[] c = store.smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** The uid registered with the phone, or null. */
    public String uidOf(String phone) {
        synchronized (store) {
            return store.byPhone.get(phone);
        }
    }

    /** Holds a release: common/checkver answers it (with status 1) until clearRelease. */
    public void setRelease(int versionCode, String versionName, String info, boolean must, String date, String url) {
        synchronized (store) {
            store.release = Json.obj("vesion_code", versionCode, "vesion_name", versionName, "info", info,
                    "must", must ? 1 : 0, "date", date, "url", url);
        }
    }

    public void clearRelease() {
        synchronized (store) {
            store.release = null;
        }
    }

    /** The images common/startimg hands out: [0] the splash logo, [1..] guide pages. Each call raises the version. */
    public void setStartImages(String... urls) {
        synchronized (store) {
            store.startImages = Arrays.asList(urls.clone());
            store.startVer++;
        }
    }

    /** Stores image bytes (JPEG, PNG, GIF, WebP) and returns the absolute URL that serves them. */
    public String putImage(byte[] bytes) {
        synchronized (store) {
            return store.imgUrl(store.saveImage(bytes.clone()));
        }
    }

    /**
     * Queues a push-list record for the user, as the server's own events do (type: see the app's push types, e.g. -1
     * forced logout, 23 head photo rejected); suid, aid, pid and gid may be null. Returns the new mid.
     */
    public String push(String uid, int type, String suid, String aid, String pid, String gid) {
        synchronized (store) {
            store.needUser(uid);
            return String.valueOf(store.push(uid, type, suid, aid, pid, gid).mid);
        }
    }

    /** Ends the review of the user's head photo: img_status 1, or 2 plus a push of type 23. */
    public void reviewHead(String uid, boolean approved) {
        synchronized (store) {
            Store.User u = store.needUser(uid);
            u.imgStatus = approved ? 1 : 2;
            if (!approved) {
                store.push(uid, 23, null, null, null, null);
            }
        }
    }

    /** How long a confession stays pending before it times out (status 4); default 72 hours. */
    public void setConfessTimeout(long millis) {
        synchronized (store) {
            store.confessTimeout = millis;
        }
    }

    /** {@code java backend.BackendServer [port]}: serves on 127.0.0.1 (default port 8080) until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer b = start(port);
        System.out.println("backend stand-in listening on " + b.baseUrl());
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/share/")) {
                serveShare(ex, path.substring(7));
                return;
            }
            Route route = routes.get(path.length() > 1 ? path.substring(1) : "");
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(method)) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            Map<String, Object> answer;
            String setCookie;
            synchronized (store) {
                store.expireConfessions();
                Store.User user = sid == null ? null : store.user(store.sessions.get(sid));
                Call call = new Call(params, store, user);
                if (user != null) {
                    user.lastActive = store.now();
                }
                if (route.session && user == null) {
                    answer = Json.obj("status", -1, "info", "登录已失效，请重新登录");
                } else {
                    try {
                        Object data = route.handler.handle(call);
                        answer = Json.obj("status", 1, "info", call.info, "data", data);
                    } catch (Store.Fail f) {
                        answer = Json.obj("status", 0, "info", f.getMessage());
                    }
                }
                setCookie = call.setCookie;
            }
            if (setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        int dot = name.indexOf('.');
        String id = (dot < 0 ? name : name.substring(0, dot)).replace("_s", "");
        Store.Image im;
        synchronized (store) {
            im = store.images.get(Store.parseId(id));
        }
        if (im == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
            send(ex, 200, im.type, im.bytes);
        }
    }

    private void serveShare(HttpExchange ex, String uid) throws IOException {
        String html;
        synchronized (store) {
            Store.User u = store.user(uid);
            html = u == null ? null : UserApi.shareHtml(u);
        }
        if (html == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such user".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) {
                return p.substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
