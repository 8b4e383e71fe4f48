// Stand-in for the app's backend, which can't be had here: one in-memory HTTP server for every base URL the app calls.
package com.talbemex.stubserver;

/*
 * Path prefixes under StubServer.getBaseUrl() ("http://127.0.0.1:PORT/"); the app's Constants build each base as
 * getBaseUrl() + prefix:
 *   ""         URL_TALBEMEX_BASE: UserApi, RoomApi, ProductApi, PlaybackApi, LiveApi, loopj assets/uptoken and assets
 *   "oms/"     OmsApi: advertisements, articles, timeline (the root serves these three too)
 *   "yun/"     YunApi: api/android/get/version?appType=2
 *   "legacy/"  TalbemexApi: member/my/daikan/..., room/usersig
 *   "media/"   URL_MEDIA_BASE (photos, avatars, thumbnails) and URL_OMS_DATA_BASE: uploaded keys (images, playback .gz, audio), operator images (oms/...), the
 *              update APK; Qiniu "?imageView2/..." queries are ignored
 *   "upload"   Qiniu form-upload host: FixedZone domain "127.0.0.1:PORT/upload" (a POST to the bare root works too)
 *   "pages/"   web pages: room/{liveId} (URL_ROOM; URL_TALBEMEX_HOST = pages/), pano/{pid} (URL_PANO),
 *              agreement, privacy, guide, articles/{id} (URL_OMS_ARTICLE_BASE = pages/articles/)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Auth: the raw token in "Authorization" (no "Bearer"), on the calls whose Retrofit/loopj code sends it;
 * "App-Authorization" on legacy/. A missing or unknown token is HTTP 401. Everything else is HTTP 200 with
 * {"success":1|0,"message","data"}; data is never null.
 * Product types (EnumProductType is missing from the app): pano 0, album 1, web 2.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Accounts accounts;
    private final Rooms rooms;
    private final Content content;
    private final Media media;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        media = new Media();
        content = new Content(baseUrl, media);
        accounts = new Accounts(media);
        rooms = new Rooms(baseUrl, accounts, content, media);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/", ending with "/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to this mobile (sign-up or password reset), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return accounts.lastSmsCode(mobile);
    }

    /** The code drawn on the most recently served login captcha, or null. */
    public synchronized String captchaCode() {
        return accounts.captchaCode();
    }

    /** Publishes an article as the operator would (categoryId as in data.json, createdAt in seconds); returns its id. */
    public synchronized int addArticle(String title, int categoryId, long createdAt) {
        return content.addArticle(title, categoryId, createdAt);
    }

    /** Takes an article down (status 0): it leaves the list and its page is gone. */
    public synchronized void removeArticle(int id) {
        content.removeArticle(id);
    }

    /** Registers a user as sign-up would and returns a login token for it. */
    public synchronized String addUser(String mobile, String password, String nickname) {
        return accounts.addUser(mobile, password, nickname);
    }

    /** The push registration id the token's user last saved (users/deviceInfo), or "" if none. */
    public synchronized String deviceId(String token) {
        return accounts.byToken(token).deviceId;
    }

    /** Sets the version the version check answers, as the operator would publish an update. */
    public synchronized void setAppVersion(int version, int launchTip, int upgradeType) {
        content.setAppVersion(version, launchTip, upgradeType);
    }

    /**
     * A room of the token's user as a recorded live leaves it once recommended: on the Find timeline, with one
     * ready playback, newer than every room added before. Returns its liveId.
     */
    public synchronized int addTimelineRoom(String token, String name) {
        return rooms.addTimelineRoom(accounts.byToken(token), name);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stubserver] listening on " + s.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, wrap(0, "服务器内部错误: " + t, new JsonObject()));
        }
        try {
            reply.send(ex);
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) {
        String p = r.path;
        if (p.startsWith("media/")) return media.serve(r, p.substring(6));
        if (p.equals("upload") || p.startsWith("upload/") || (p.isEmpty() && r.method.equals("POST"))) return media.formUpload(r);
        if (p.startsWith("pages/")) return content.page(r.sub(6), rooms);
        try {
            if (r.is("GET", "users/login/captcha")) return new Reply(200, "image/gif", accounts.captcha(r));
            Object data;
            if (p.startsWith("yun/")) {
                data = content.yun(r.sub(4));
            } else if (p.startsWith("legacy/")) {
                data = rooms.legacy(r.sub(7));
            } else if (p.startsWith("oms/")) {
                Req o = r.sub(4);
                data = content.handle(o);
                if (data == null) data = rooms.timeline(o);
            } else {
                data = accounts.handle(r);
                if (data == null) data = rooms.handle(r);
                if (data == null) data = content.handle(r);
            }
            if (data == null) return Reply.json(404, wrap(0, "接口不存在: " + r.method + " /" + p, new JsonObject()));
            return Reply.json(200, wrap(1, "", data));
        } catch (Fail f) {
            return Reply.json(200, wrap(0, f.getMessage(), f.data));
        } catch (Unauthorized u) {
            return Reply.json(401, wrap(0, "登录已失效，请重新登录", new JsonObject()));
        }
    }

    static Map<String, Object> wrap(int success, String message, Object data) {
        return obj("success", success, "message", message, "data", data);
    }

    // ---------------------------------------------------------------- small shared helpers

    /** An ordered JSON object from key, value pairs; null values are sent as null. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int toInt(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail("参数 " + what + " 不是整数: " + s);
        }
    }

    static long toLong(String s, String what) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new Fail("参数 " + what + " 不是整数: " + s);
        }
    }

    static boolean toBool(String s, String what) {
        String v = s.trim();
        if (v.equals("true") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("0")) return false;
        throw new Fail("参数 " + what + " 应为 true 或 false: " + s);
    }

    /** Comma-joined ids ("3,7") as a list. */
    static List<Long> ids(String s) {
        List<Long> out = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) out.add(toLong(part, "ids"));
        }
        if (out.isEmpty()) throw new Fail("ids 为空");
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static JsonElement field(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) throw new Fail("缺少字段 " + k);
        return e;
    }

    static int jInt(JsonObject o, String k) {
        try {
            return field(o, k).getAsInt();
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            throw new Fail("字段 " + k + " 不是整数");
        }
    }

    static String jStr(JsonObject o, String k) {
        JsonElement e = field(o, k);
        if (!e.isJsonPrimitive()) throw new Fail("字段 " + k + " 不是字符串");
        return e.getAsString();
    }

    static boolean jBool(JsonObject o, String k) {
        JsonElement e = field(o, k);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw new Fail("字段 " + k + " 不是布尔值");
        return e.getAsBoolean();
    }

    /** The objects of the array field k; it must exist and be non-empty. */
    static List<JsonObject> jList(JsonObject o, String k) {
        JsonElement e = field(o, k);
        if (!e.isJsonArray() || e.getAsJsonArray().size() == 0) throw new Fail("字段 " + k + " 应为非空数组");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            if (!x.isJsonObject()) throw new Fail("字段 " + k + " 的元素应为对象");
            out.add(x.getAsJsonObject());
        }
        return out;
    }

    static JsonArray jArray(JsonObject o, String k) {
        JsonElement e = field(o, k);
        if (!e.isJsonArray()) throw new Fail("字段 " + k + " 应为数组");
        return e.getAsJsonArray();
    }

    /** A business failure: HTTP 200 with success 0, this message, and data (an empty object unless given). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Object data;

        Fail(String message) {
            this(message, new JsonObject());
        }

        Fail(String message, Object data) {
            super(message, null, false, false);
            this.data = data;
        }
    }

    /** A missing or unknown token: HTTP 401. */
    static final class Unauthorized extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Unauthorized() {
            super(null, null, false, false);
        }
    }

    /** One request: method, decoded path without the leading "/", query (plus form body) parameters, body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> q;
        final byte[] body;
        final Headers headers;
        String[] args = new String[0];

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            headers = ex.getRequestHeaders();
            body = readAll(ex.getRequestBody());
            q = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
        }

        private Req(Req o, String path) {
            method = o.method;
            this.path = path;
            q = o.q;
            body = o.body;
            headers = o.headers;
        }

        Req sub(int prefixLength) {
            return new Req(this, path.substring(prefixLength));
        }

        /** Matches method and path ("*" matches one segment, captured in args); a trailing "/" is ignored. */
        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            String[] a = p.split("/", -1), b = pattern.split("/", -1);
            if (a.length != b.length) return false;
            List<String> caps = new ArrayList<>();
            for (int i = 0; i < a.length; i++) {
                if (b[i].equals("*")) {
                    if (a[i].isEmpty()) return false;
                    caps.add(a[i]);
                } else if (!b[i].equals(a[i])) {
                    return false;
                }
            }
            args = caps.toArray(new String[0]);
            return true;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String q(String k) {
            return q.get(k);
        }

        String need(String k) {
            String v = q.get(k);
            if (v == null) throw new Fail("缺少参数 " + k);
            return v;
        }

        int qInt(String k) {
            return toInt(need(k), k);
        }

        int qInt(String k, int dflt) {
            return q.get(k) == null ? dflt : toInt(q.get(k), k);
        }

        int argInt(int i) {
            return toInt(args[i], "id");
        }

        long argLong(int i) {
            return toLong(args[i], "id");
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // reported below
            }
            throw new Fail("请求体应为 JSON 对象");
        }

        private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

    }

    /** One response. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }

        void send(HttpExchange ex) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}
