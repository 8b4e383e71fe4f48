// Stand-in for the app's backend, which can't be had here: Qiniu-style upload tokens and form upload, the media host, generated images.
package com.talbemex.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbemex.stubserver.StubServer.Reply;
import com.talbemex.stubserver.StubServer.Req;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.talbemex.stubserver.StubServer.now;
import static com.talbemex.stubserver.StubServer.obj;

/**
 * Upload tokens have the SDK's form "accessKey:urlsafeB64(hmacSha1(encodedPolicy)):encodedPolicy" with the policy
 * {"scope":"talbemex:<key>","deadline":<unix seconds>}. The form upload (multipart fields token, key, file, crc32,
 * x:*) checks the token, the key against the scope, the deadline and crc32, stores the bytes under the key and
 * answers {"key","hash"} (hash = Qiniu etag) with an X-Reqid header, as the SDK expects.
 */
final class Media {
    static final String ACCESS_KEY = "stub-access-key";
    static final String BUCKET = "talbemex";
    static final long TOKEN_TTL_SECONDS = 3600;

    private static final class Stored {
        final byte[] bytes;
        final String type;

        Stored(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final byte[] secretKey = new byte[20];
    private final Map<String, Stored> files = new HashMap<>();

    Media() {
        new SecureRandom().nextBytes(secretKey);
    }

    boolean has(String key) {
        return files.containsKey(key);
    }

    int size(String key) {
        Stored s = files.get(key);
        return s == null ? 0 : s.bytes.length;
    }

    void put(String key, byte[] bytes, String type) {
        files.put(key, new Stored(bytes, type));
    }

    /** GET media/<key>: the stored bytes as they were uploaded (a .gz is sent as is, without Content-Encoding). */
    Reply serve(Req r, String key) {
        Stored s = files.get(key);
        if (!r.method.equals("GET") || s == null) return new Reply(404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
        return new Reply(200, s.type, s.bytes);
    }

    String uptoken(String key) {
        String policy = StubServer.GSON.toJson(obj("scope", BUCKET + ":" + key, "deadline", now() + TOKEN_TTL_SECONDS));
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    Reply formUpload(Req r) {
        if (!r.method.equals("POST")) return qiniuError(405, "only POST is allowed");
        Map<String, Part> parts;
        try {
            parts = multipart(r.body, r.header("Content-Type"));
        } catch (IllegalArgumentException e) {
            return qiniuError(400, e.getMessage());
        }
        Part tokenPart = parts.get("token"), file = parts.get("file"), keyPart = parts.get("key"), crc = parts.get("crc32");
        if (tokenPart == null) return qiniuError(401, "token not specified");
        if (file == null) return qiniuError(400, "file not specified");
        String[] t = tokenPart.text().split(":");
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !t[1].equals(sign(t[2]))) return qiniuError(401, "bad token");
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < now()) return qiniuError(401, "expired token");
        String scope = policy.get("scope").getAsString();
        int colon = scope.indexOf(':');
        String scopeKey = colon < 0 ? null : scope.substring(colon + 1);
        if (!(colon < 0 ? scope : scope.substring(0, colon)).equals(BUCKET)) return qiniuError(401, "bad token scope");
        String key = keyPart != null ? keyPart.text() : scopeKey != null ? scopeKey : etag(file.data);
        if (scopeKey != null && !scopeKey.equals(key)) return qiniuError(403, "key doesn't match with scope");
        if (scopeKey == null && files.containsKey(key)) return qiniuError(614, "file exists");
        if (crc != null) {
            CRC32 c = new CRC32();
            c.update(file.data);
            if (!crc.text().trim().equals(String.valueOf(c.getValue()))) return qiniuError(406, "crc32 not match");
        }
        put(key, file.data, typeOf(key, file.contentType));
        return Reply.json(200, obj("key", key, "hash", etag(file.data))).header("X-Reqid", reqId());
    }

    private static Reply qiniuError(int status, String message) {
        return Reply.json(status, obj("error", message)).header("X-Reqid", reqId());
    }

    private static String reqId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** Qiniu's etag: 0x16 + sha1(data) up to 4 MB, else 0x96 + sha1(sha1 of each 4 MB block). */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] out = new byte[21];
            if (data.length <= block) {
                out[0] = 0x16;
                System.arraycopy(sha1.digest(data), 0, out, 1, 20);
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int off = 0; off < data.length; off += block) {
                    all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, off, Math.min(data.length, off + block))));
                }
                out[0] = (byte) 0x96;
                System.arraycopy(sha1.digest(all.toByteArray()), 0, out, 1, 20);
            }
            return b64(out);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String typeOf(String key, String fallback) {
        String k = key.toLowerCase();
        String ext = k.contains(".") ? k.substring(k.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "gz": return "application/gzip";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "aac": return "audio/aac";
            case "wav": return "audio/wav";
            case "apk": return "application/vnd.android.package-archive";
            case "json": return "application/json";
            default: return fallback != null ? fallback : "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- multipart/form-data

    static final class Part {
        String name, filename, contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) throw new IllegalArgumentException("expected multipart/form-data");
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new IllegalArgumentException("no multipart boundary");
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart boundary not found");
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headerStart = pos + 2;
            int headerEnd = indexOf(body, blankLine, headerStart);
            if (headerEnd < 0) throw new IllegalArgumentException("malformed multipart part");
            int end = indexOf(body, next, headerEnd + 4);
            if (end < 0) throw new IllegalArgumentException("unterminated multipart part");
            Part part = new Part();
            for (String line : new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
            if (part.name != null) parts.put(part.name, part);
            pos = end + next.length;
        }
        return parts;
    }

    private static String param(String header, String name) {
        for (String p : header.split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) return kv[1].trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- generated files

    /** 5x7 digit glyphs, one int per row, the high bit of five on the left. */
    private static final int[][] DIGITS = {
            {0b01110, 0b10001, 0b10011, 0b10101, 0b11001, 0b10001, 0b01110},
            {0b00100, 0b01100, 0b00100, 0b00100, 0b00100, 0b00100, 0b01110},
            {0b01110, 0b10001, 0b00001, 0b00010, 0b00100, 0b01000, 0b11111},
            {0b11110, 0b00001, 0b00001, 0b01110, 0b00001, 0b00001, 0b11110},
            {0b00010, 0b00110, 0b01010, 0b10010, 0b11111, 0b00010, 0b00010},
            {0b11111, 0b10000, 0b11110, 0b00001, 0b00001, 0b10001, 0b01110},
            {0b00110, 0b01000, 0b10000, 0b11110, 0b10001, 0b10001, 0b01110},
            {0b11111, 0b00001, 0b00010, 0b00100, 0b01000, 0b01000, 0b01000},
            {0b01110, 0b10001, 0b10001, 0b01110, 0b10001, 0b10001, 0b01110},
            {0b01110, 0b10001, 0b10001, 0b01111, 0b00001, 0b00010, 0b01100},
    };

    /** A GIF of the digits in code, with noise lines (drawn without fonts, so it works headless). */
    static byte[] captchaGif(String code) {
        int scale = 3, w = 20 + code.length() * 6 * scale, h = 36;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D g = img.createGraphics();
        Random rnd = new Random();
        g.setColor(new Color(238, 238, 238));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(160) + 60, rnd.nextInt(160) + 60, rnd.nextInt(160) + 60));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        for (int c = 0; c < code.length(); c++) {
            int[] glyph = DIGITS[code.charAt(c) - '0'];
            int x0 = 10 + c * 6 * scale, y0 = 4 + rnd.nextInt(8);
            g.setColor(new Color(rnd.nextInt(100), rnd.nextInt(100), rnd.nextInt(140)));
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) == 1) g.fillRect(x0 + col * scale, y0 + row * scale, scale, scale);
                }
            }
        }
        g.dispose();
        return write(img, "gif");
    }

    /** A plain picture (gradient of one colour) for operator images; format is "jpg", "png" or "gif". */
    static byte[] picture(int w, int h, Color color, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int y = 0; y < h; y++) {
            float f = 0.6f + 0.4f * y / Math.max(1, h - 1);
            g.setColor(new Color((int) (color.getRed() * f), (int) (color.getGreen() * f), (int) (color.getBlue() * f)));
            g.drawLine(0, y, w, y);
        }
        g.dispose();
        return write(img, format.equals("jpeg") ? "jpg" : format);
    }

    /** A small zip standing in for the update APK. */
    static byte[] apk(String note) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(note.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WAV (8 kHz mono 16-bit PCM) of this many seconds of silence: the recording of an audio room that carries no sound. */
    static byte[] silence(long seconds) {
        int rate = 8000, data = (int) (seconds * rate * 2);
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    private static byte[] write(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, out)) throw new IllegalStateException("no ImageIO writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
