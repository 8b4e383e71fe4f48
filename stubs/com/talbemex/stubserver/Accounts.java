// Stand-in for the app's backend, which can't be had here: users, tokens, SMS codes and the login captcha.
package com.talbemex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talbemex.stubserver.StubServer.Fail;
import com.talbemex.stubserver.StubServer.Req;
import com.talbemex.stubserver.StubServer.Unauthorized;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.talbemex.stubserver.StubServer.blank;
import static com.talbemex.stubserver.StubServer.now;
import static com.talbemex.stubserver.StubServer.obj;

/**
 * Login is GET users/login?mobile&password&captcha. After 3 failed logins in one session (the value of the
 * "*_session" cookie the app sends) the failure data says needCaptcha 1, and the next login must carry the code
 * drawn on the latest GET users/login/captcha image of that session; each image is good for one attempt.
 * SMS codes: 6 digits, valid 10 minutes, printed to stdout instead of being sent.
 */
final class Accounts {
    static final int CAPTCHA_AFTER_FAILURES = 3;
    static final long SMS_TTL_SECONDS = 600;

    static final class User {
        int id;
        String mobile, nickname, avatar, unionId = "", deviceId = "", salt, passwordHash;
        long createdAt, updateAt;
    }

    private static final class Sms {
        String code;
        long expiresAt;
    }

    private static final class Session {
        int failures;
        boolean needCaptcha;
        String captcha;
    }

    private final Media media;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();          // "signup:<mobile>" or "reset:<mobile>"
    private final Map<String, String> lastSms = new HashMap<>();   // mobile -> last code sent
    private final Map<String, Session> sessions = new HashMap<>(); // session cookie value -> captcha state
    private String lastCaptcha;
    private int nextUserId = 1;

    Accounts(Media media) {
        this.media = media;
    }

    // ---------------------------------------------------------------- used by the server and other parts

    String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    String captchaCode() {
        return lastCaptcha;
    }

    String addUser(String mobile, String password, String nickname) {
        if (byMobile(mobile) != null) throw new IllegalArgumentException("mobile already registered: " + mobile);
        return newToken(create(mobile, password, nickname));
    }

    User user(int id) {
        return users.get(id);
    }

    /** The user of the "Authorization" token, or HTTP 401. */
    User auth(Req r) {
        return byToken(r.header("Authorization"));
    }

    /** The user of the legacy "App-Authorization" token, or HTTP 401. */
    User authLegacy(Req r) {
        return byToken(r.header("App-Authorization"));
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) throw new Unauthorized();
        return users.get(id);
    }

    // ---------------------------------------------------------------- UserApi

    Object handle(Req r) {
        if (r.is("GET", "users/login")) return login(r);
        if (r.is("GET", "users/login/wechat")) return wechat(r);
        if (r.is("GET", "users/signup/smscode")) {
            String mobile = mobile(r.need("mobile"));
            if (byMobile(mobile) != null) throw new Fail("该手机号已注册，请直接登录");
            sendSms("signup", mobile);
            return new JsonObject();
        }
        if (r.is("POST", "users/signup")) return signUp(r);
        if (r.is("GET", "users/passwordReset/smscode")) {
            String mobile = mobile(r.need("mobile"));
            if (byMobile(mobile) == null) throw new Fail("该手机号未注册");
            sendSms("reset", mobile);
            return new JsonObject();
        }
        if (r.is("POST", "users/passwordReset")) return resetPassword(r);
        if (r.is("POST", "users")) return editUser(r);
        if (r.is("GET", "users/logout")) {
            auth(r);
            tokens.remove(r.header("Authorization"));
            return new JsonObject();
        }
        if (r.is("POST", "users/deviceInfo")) {
            User u = auth(r);
            JsonElement id = r.json().get("deviceId");
            u.deviceId = id == null || id.isJsonNull() ? "" : id.getAsString();
            return new JsonObject();
        }
        return null;
    }

    private Object login(Req r) {
        Session s = session(r);
        String mobile = r.q("mobile"), password = r.q("password"), captcha = r.q("captcha");
        if (blank(mobile) || blank(password)) throw loginFailed(s, "请输入手机号和密码");
        if (s.needCaptcha) {
            String expected = s.captcha;
            s.captcha = null;
            if (blank(captcha)) throw loginFailed(s, "请输入图片验证码");
            if (expected == null || !expected.equalsIgnoreCase(captcha.trim())) throw loginFailed(s, "图片验证码错误");
        }
        User u = byMobile(mobile.trim());
        if (u == null || !u.passwordHash.equals(hash(u.salt, password))) {
            if (++s.failures >= CAPTCHA_AFTER_FAILURES) s.needCaptcha = true;
            throw loginFailed(s, "手机号或密码错误");
        }
        s.failures = 0;
        s.needCaptcha = false;
        s.captcha = null;
        return userBean(u, newToken(u), null);
    }

    /** A failed login still sends a UserBean, because the app reads data.needCaptcha without a null check. */
    private Fail loginFailed(Session s, String message) {
        Map<String, Object> data = userBean(null, "", null);
        data.put("needCaptcha", s.needCaptcha ? 1 : 0);
        return new Fail(message, data);
    }

    byte[] captcha(Req r) {
        Session s = session(r);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(random.nextInt(10));
        s.captcha = lastCaptcha = code.toString();
        System.out.println("[stubserver] login captcha: " + s.captcha);
        return Media.captchaGif(s.captcha);
    }

    private Session session(Req r) {
        String cookie = r.header("Cookie");
        String key = cookie == null ? "" : cookie.trim();
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].endsWith("_session")) key = kv[1];
            }
        }
        return sessions.computeIfAbsent(key, k -> new Session());
    }

    /** WeChat: a bound unionId logs in (isNew null); an unknown one answers isNew 1 and no token. */
    private Object wechat(Req r) {
        String unionId = r.need("unionId").trim();
        if (unionId.isEmpty()) throw new Fail("微信授权信息为空");
        for (User u : users.values()) {
            if (u.unionId.equals(unionId)) return userBean(u, newToken(u), null);
        }
        return userBean(null, "", 1);
    }

    private Object signUp(Req r) {
        String mobile = mobile(r.need("mobile"));
        String code = r.need("smsCode"), password = r.need("password"), nickname = r.need("nickname").trim();
        String unionId = r.q("unionId") == null ? "" : r.q("unionId").trim();
        if (byMobile(mobile) != null) throw new Fail("该手机号已注册，请直接登录");
        checkSms("signup", mobile, code);
        checkPassword(password);
        if (nickname.isEmpty()) throw new Fail("请输入昵称");
        if (!unionId.isEmpty()) {
            for (User other : users.values()) {
                if (other.unionId.equals(unionId)) throw new Fail("该微信已绑定其他账号");
            }
        }
        sms.remove("signup:" + mobile);
        User u = create(mobile, password, nickname);
        u.unionId = unionId;
        return userBean(u, newToken(u), null);
    }

    private Object resetPassword(Req r) {
        String mobile = mobile(r.need("mobile"));
        String code = r.need("smsCode"), password = r.need("password");
        User u = byMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        checkSms("reset", mobile, code);
        checkPassword(password);
        sms.remove("reset:" + mobile);
        u.salt = salt();
        u.passwordHash = hash(u.salt, password);
        u.updateAt = now();
        for (Iterator<Integer> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == u.id) it.remove();
        }
        return new JsonObject();
    }

    /** POST users?nickname=… or ?avatar=<uploaded key or http URL>. */
    private Object editUser(Req r) {
        User u = auth(r);
        String nickname = r.q("nickname"), avatar = r.q("avatar");
        if (nickname == null && avatar == null) throw new Fail("缺少参数 nickname 或 avatar");
        if (nickname != null && nickname.trim().isEmpty()) throw new Fail("昵称不能为空");
        if (avatar != null && !avatar.startsWith("http") && !media.has(avatar.trim())) throw new Fail("头像文件未上传: " + avatar);
        if (nickname != null) u.nickname = nickname.trim();
        if (avatar != null) u.avatar = avatar.trim();
        u.updateAt = now();
        return userBean(u, r.header("Authorization"), null);
    }

    // ---------------------------------------------------------------- helpers

    /** UserBean; for u == null every field is present but empty (failed login, new WeChat user). */
    Map<String, Object> userBean(User u, String token, Integer isNew) {
        return obj("createdAt", u == null ? 0L : u.createdAt,
                "nickname", u == null ? "" : u.nickname,
                "mobile", u == null ? "" : u.mobile,
                "updateAt", u == null ? 0L : u.updateAt,
                "id", u == null ? 0 : u.id,
                "avatar", u == null ? null : u.avatar,
                "token", token,
                "needCaptcha", 0,
                "isNew", isNew);
    }

    private User create(String mobile, String password, String nickname) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.nickname = nickname;
        u.salt = salt();
        u.passwordHash = hash(u.salt, password);
        u.createdAt = u.updateAt = now();
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private String newToken(User u) {
        String token = hex(bytes(16));
        tokens.put(token, u.id);
        return token;
    }

    private void sendSms(String purpose, String mobile) {
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expiresAt = now() + SMS_TTL_SECONDS;
        sms.put(purpose + ":" + mobile, s);
        lastSms.put(mobile, s.code);
        System.out.println("[stubserver] SMS to " + mobile + " (" + purpose + "): " + s.code);
    }

    private void checkSms(String purpose, String mobile, String code) {
        Sms s = sms.get(purpose + ":" + mobile);
        if (s == null || s.expiresAt < now()) throw new Fail("短信验证码已失效，请重新获取");
        if (!s.code.equals(code.trim())) throw new Fail("短信验证码错误");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw new Fail("密码至少 6 位");
    }

    private static String mobile(String m) {
        String v = m.trim();
        if (!v.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return v;
    }

    private String salt() {
        return hex(bytes(8));
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
