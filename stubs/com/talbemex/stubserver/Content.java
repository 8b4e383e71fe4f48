// Stand-in for the app's backend, which can't be had here: operator content from data.json (articles, ads, panoramas, demos, app version, web pages).
package com.talbemex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbemex.stubserver.StubServer.Fail;
import com.talbemex.stubserver.StubServer.Reply;
import com.talbemex.stubserver.StubServer.Req;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbemex.stubserver.StubServer.obj;

/**
 * data.json is read once from the class path; "{base}" in it becomes the server's base URL. Its "images" are
 * rendered into the media store, and its APK is generated there too. Article views (pages/articles/{id}) count pv.
 */
final class Content {
    static final String RESOURCE = "/com/talbemex/stubserver/data.json";
    static final String[] HOTSPOT_FIELDS = {"id", "title", "type", "targetSceneId", "url", "images", "videoData",
            "videoUrl", "text", "audioUrl", "data", "html"};

    private final String base;
    private final JsonObject data;
    private final Map<Integer, Long> articlePv = new HashMap<>();

    Content(String base, Media media) {
        this.base = base;
        String text;
        try (InputStream in = Content.class.getResourceAsStream(RESOURCE)) {
            if (in == null) throw new IllegalStateException(RESOURCE + " is not on the class path");
            text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        for (JsonObject img : list(data, "images")) {
            String path = img.get("path").getAsString();
            String ext = path.substring(path.lastIndexOf('.') + 1);
            media.put(path, Media.picture(img.get("width").getAsInt(), img.get("height").getAsInt(),
                    Color.decode(img.get("color").getAsString()), ext), Media.typeOf(path, null));
        }
        JsonObject v = data.getAsJsonObject("appVersion");
        String apk = v.get("apk").getAsString();
        media.put(apk, Media.apk("Stand-in update package, version " + v.get("version").getAsInt()), Media.typeOf(apk, null));
        for (JsonObject a : list(data, "articles")) articlePv.put(a.get("id").getAsInt(), a.get("pv").getAsLong());
        for (JsonObject pano : list(data, "panos")) normalizeScenes(pano);
    }

    int maxMember() {
        return data.getAsJsonObject("settings").get("maxMember").getAsInt();
    }

    long maxDuration() {
        return data.getAsJsonObject("settings").get("maxDuration").getAsLong();
    }

    long imSdkAppId() {
        return data.getAsJsonObject("settings").get("imSdkAppId").getAsLong();
    }

    // ---------------------------------------------------------------- panoramas and demos

    /** The catalogue entry of an 11-character pano id, or null. */
    JsonObject panoSource(String pid) {
        for (JsonObject p : list(data, "panos")) {
            if (p.get("pid").getAsString().equals(pid)) return p;
        }
        return null;
    }

    /** A fresh ProductBean.PanoBean for pid, or null when the catalogue has no such pano. */
    JsonObject panoBean(String pid) {
        JsonObject src = panoSource(pid);
        if (src == null) return null;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"author", "name", "scenes", "pid", "isVip", "logoUrl"}) o.add(k, src.get(k).deepCopy());
        return o;
    }

    private JsonObject demo(int id) {
        for (JsonObject cat : list(data, "demos")) {
            for (JsonObject d : list(cat, "items")) {
                if (d.get("id").getAsInt() == id) return d;
            }
        }
        return null;
    }

    /** The pano id of a demo, or a failure. */
    String demoPid(int id) {
        JsonObject d = demo(id);
        if (d == null) throw new Fail("示例不存在: " + id);
        return d.get("pid").getAsString();
    }

    /** GET products/demo: ArrayList&lt;ExamplePanoBean&gt;. */
    Object demoList() {
        List<Object> out = new ArrayList<>();
        for (JsonObject cat : list(data, "demos")) {
            String category = cat.get("category").getAsString();
            List<Object> products = new ArrayList<>();
            for (JsonObject d : list(cat, "items")) {
                JsonObject p = panoSource(d.get("pid").getAsString());
                products.add(obj("createdAt", p.get("createdAt").getAsLong(), "dataHash", p.get("pid").getAsString(),
                        "name", p.get("name").getAsString(), "updateAt", p.get("updatedAt").getAsLong(),
                        "id", d.get("id").getAsInt(), "sort", d.get("sort").getAsInt(), "type", Rooms.TYPE_PANO,
                        "thumbUrl", p.get("thumbUrl").getAsString(), "author", p.get("author").getAsString(),
                        "panoTypeName", category));
            }
            out.add(obj("name", category, "products", products));
        }
        return out;
    }

    /** GET products/demo/{id}: ProductBean.PanoBean. */
    Object demoPano(int id) {
        return panoBean(demoPid(id));
    }

    /** Every scene carries sandMap, thumbUrl, hotspotsData and hotspotsGroup, and every hotspot all its fields. */
    private static void normalizeScenes(JsonObject pano) {
        for (JsonObject top : list(pano, "scenes")) {
            for (JsonObject group : list(top, "groups")) {
                for (JsonObject scene : list(group, "scenes")) {
                    if (!scene.has("sandMap")) scene.add("sandMap", JsonNull.INSTANCE);
                    if (!scene.has("thumbUrl")) scene.addProperty("thumbUrl", "");
                    if (!scene.has("hotspotsData")) scene.add("hotspotsData", new JsonArray());
                    if (!scene.has("hotspotsGroup")) scene.add("hotspotsGroup", new JsonArray());
                    for (JsonObject h : list(scene, "hotspotsData")) {
                        for (String k : HOTSPOT_FIELDS) if (!h.has(k)) h.add(k, JsonNull.INSTANCE);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- OmsApi and YunApi

    Object handle(Req r) {
        if (r.is("GET", "advertisements")) {
            List<JsonObject> ads = list(data, "advertisements");
            ads.sort(Comparator.comparingLong((JsonObject a) -> a.get("createdAt").getAsLong()).reversed());
            List<Object> out = new ArrayList<>();
            for (JsonObject a : ads) {
                out.add(obj("id", a.get("id").getAsInt(), "title", a.get("title").getAsString(),
                        "imageUrl", a.get("imageUrl").getAsString(), "link", a.get("link").getAsString(),
                        "createdAt", a.get("createdAt").getAsLong(), "updatedAt", a.get("updatedAt").getAsLong()));
            }
            return out;
        }
        if (r.is("GET", "articles")) return articles(r.qInt("page", 1), r.qInt("pageSize", 30), r.qInt("categoryId", 0));
        return null;
    }

    int addArticle(String title, int categoryId, long createdAt) {
        int id = 1;
        for (JsonObject a : list(data, "articles")) id = Math.max(id, a.get("id").getAsInt() + 1);
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("title", title);
        a.addProperty("imageUrl", "");
        a.addProperty("description", "");
        a.addProperty("categoryId", categoryId);
        a.addProperty("status", 1);
        a.addProperty("pv", 0);
        a.addProperty("createdAt", createdAt);
        a.addProperty("updatedAt", createdAt);
        a.addProperty("body", "<p>" + esc(title) + "</p>");
        data.getAsJsonArray("articles").add(a);
        articlePv.put(id, 0L);
        return id;
    }

    void removeArticle(int id) {
        for (JsonObject a : list(data, "articles")) if (a.get("id").getAsInt() == id) a.addProperty("status", 0);
    }

    /** ArticlesBean: every category, and one page (1-based) of the published articles, newest first. */
    private Object articles(int page, int pageSize, int categoryId) {
        if (page < 1 || pageSize < 1) throw new Fail("分页参数错误");
        Map<Integer, String> names = new HashMap<>();
        List<Object> categories = new ArrayList<>();
        for (JsonObject c : list(data, "articleCategories")) {
            names.put(c.get("id").getAsInt(), c.get("title").getAsString());
            categories.add(obj("id", c.get("id").getAsInt(), "title", c.get("title").getAsString(),
                    "status", c.get("status").getAsInt(), "isSelected", false));
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject a : list(data, "articles")) {
            if (a.get("status").getAsInt() == 1 && (categoryId == 0 || a.get("categoryId").getAsInt() == categoryId)) matching.add(a);
        }
        matching.sort(Comparator.comparingLong((JsonObject a) -> a.get("createdAt").getAsLong())
                .thenComparingInt(a -> a.get("id").getAsInt()).reversed());
        List<Object> articles = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            JsonObject a = matching.get(i);
            int id = a.get("id").getAsInt(), cat = a.get("categoryId").getAsInt();
            articles.add(obj("id", id, "title", a.get("title").getAsString(), "imageUrl", a.get("imageUrl").getAsString(),
                    "description", a.get("description").getAsString(), "categoryId", cat,
                    "url", base + "pages/articles/" + id, "status", 1, "pv", articlePv.get(id),
                    "createdAt", a.get("createdAt").getAsLong(), "updatedAt", a.get("updatedAt").getAsLong(),
                    "categoryName", names.containsKey(cat) ? names.get(cat) : ""));
        }
        return obj("categories", categories, "articles", articles);
    }

    void setAppVersion(int version, int launchTip, int upgradeType) {
        JsonObject v = data.getAsJsonObject("appVersion");
        v.addProperty("version", version);
        v.addProperty("launchTip", launchTip);
        v.addProperty("upgradeType", upgradeType);
    }

    /** YunApi: GET api/android/get/version?appType=2 → CheckForUpdateResult. */
    Object yun(Req r) {
        if (!r.is("GET", "api/android/get/version")) return null;
        String appType = r.need("appType").trim();
        if (!appType.equals("2")) throw new Fail("不支持的 appType: " + appType);
        JsonObject v = data.getAsJsonObject("appVersion");
        return obj("version", v.get("version").getAsInt(), "launchTip", v.get("launchTip").getAsInt(),
                "upgradeType", v.get("upgradeType").getAsInt(), "title", v.get("title").getAsString(),
                "desc", v.get("desc").getAsString(), "url", base + "media/" + v.get("apk").getAsString());
    }

    // ---------------------------------------------------------------- web pages

    Reply page(Req r, Rooms rooms) {
        for (String name : new String[]{"agreement", "privacy", "guide"}) {
            if (r.is("GET", name)) {
                JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(name);
                return Reply.html(200, html(p.get("title").getAsString(), p.get("body").getAsString()));
            }
        }
        if (r.is("GET", "articles/*")) {
            Integer id = parse(r.args[0]);
            for (JsonObject a : list(data, "articles")) {
                if (id != null && a.get("id").getAsInt() == id && a.get("status").getAsInt() == 1) {
                    articlePv.put(id, articlePv.get(id) + 1);
                    return Reply.html(200, html(a.get("title").getAsString(), a.get("body").getAsString()));
                }
            }
        }
        if (r.is("GET", "room/*")) {
            Integer liveId = parse(r.args[0]);
            String[] page = liveId == null ? null : rooms.roomPage(liveId);
            if (page != null) return Reply.html(200, html(page[0], page[1]));
        }
        if (r.is("GET", "pano/*")) {
            JsonObject p = panoSource(r.args[0]);
            if (p != null) {
                StringBuilder body = new StringBuilder("<p>" + esc(p.get("author").getAsString()) + "</p><ul>");
                for (JsonObject top : list(p, "scenes"))
                    for (JsonObject g : list(top, "groups"))
                        for (JsonObject s : list(g, "scenes")) body.append("<li>").append(esc(s.get("name").getAsString())).append("</li>");
                return Reply.html(200, html(p.get("name").getAsString(), body + "</ul>"));
            }
        }
        return Reply.html(404, html("页面不存在", "<p>/pages/" + esc(r.path) + "</p>"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }
}
