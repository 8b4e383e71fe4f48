// Stand-in for the app's backend, which can't be had here: rooms, appointments, products, assets, playbacks, the viewer side (lives/), the Find timeline and the legacy TalbemexApi.
package com.talbemex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talbemex.stubserver.Accounts.User;
import com.talbemex.stubserver.StubServer.Fail;
import com.talbemex.stubserver.StubServer.Req;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.Deflater;

import static com.talbemex.stubserver.StubServer.blank;
import static com.talbemex.stubserver.StubServer.ids;
import static com.talbemex.stubserver.StubServer.jBool;
import static com.talbemex.stubserver.StubServer.jInt;
import static com.talbemex.stubserver.StubServer.jList;
import static com.talbemex.stubserver.StubServer.jStr;
import static com.talbemex.stubserver.StubServer.now;
import static com.talbemex.stubserver.StubServer.obj;
import static com.talbemex.stubserver.StubServer.toBool;
import static com.talbemex.stubserver.StubServer.toInt;
import static com.talbemex.stubserver.StubServer.toLong;

/**
 * Rooms belong to the user of the token; another user's room, product, asset, appointment or playback is
 * "not found" (success 0). RoomBean.id is the internal id (rooms/{id}), RoomBean.liveId a unique 9-digit number
 * (lives/{liveId}, share pages). A playback is created by PATCH rooms/{id}/status?status=1&enablePlayback=true,
 * gets its data key with status=2&playbackId&playbackDataKey, and becomes ready (status 1) at the first
 * GET playbacks/{id}/complete after that key has been uploaded; only ready playbacks are listed or played.
 * Ending the live with its playbackId (status=2) stores the recording of the audio room, as the cloud would, as
 * media/<playbackId>.wav: silence of the live's length. A live ended without it has no recording (no audioUrl).
 * A recommended room (allowRecommend) with a ready playback is on the Find timeline; its timeline id is the room id.
 */
final class Rooms {
    static final int TYPE_PANO = 0, TYPE_ALBUM = 1, TYPE_WEB = 2;
    static final int TIMELINE_PAGE_SIZE = 30;
    static final String[] AUDIO_EXTENSIONS = {".m4a", ".mp3", ".aac", ".wav"};

    static final class Room {
        int id, ownerId, liveId, status = 2, memberCount, defaultProductId, legacyGoodsId;
        String name, presenter, password = "", sharedTitle, sharedDescription;
        boolean appointmentEnabled, allowRecommend, showProductsList = true;
        long nextLiveAt, createdAt, updatedAt, modifiedAt, defaultPlaybackId, timelinePv;
        final List<Session> sessions = new ArrayList<>();
    }

    /** One live broadcast of a room. */
    static final class Session {
        int id, peak;
        long startedAt, endedAt;
    }

    static final class Product {
        int id, roomId, sort, type;
        String name, dataHash, thumbUrl;
        JsonObject pano;
        long createdAt, updateAt;
    }

    static final class Asset {
        int id, productId, sort, width, height, size;
        String name, url;
        long createdAt, updateAt;
    }

    static final class Playback {
        long id, createdAt, updatedAt;
        int roomId, status;
        String title, dataKey;
        float duration;
        boolean isRead;
    }

    static final class Appointment {
        int id, roomId;
        String name, mobile;
        long date;
        boolean isRead;
    }

    /** Legacy "goods": a user's saved panos (TalbemexApi). */
    static final class Goods {
        int id, ownerId, type, dataId;
        String dataHash, name, thumb, authorName;
    }

    private final String base;
    private final Accounts accounts;
    private final Content content;
    private final Media media;
    private final Random random = new SecureRandom();
    private final byte[] userSigKey = new byte[32];
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Asset> assets = new LinkedHashMap<>();
    private final Map<Long, Playback> playbacks = new LinkedHashMap<>();
    private final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private int nextRoomId = 1, nextProductId = 1, nextAssetId = 1, nextAppointmentId = 1, nextSessionId = 1, nextGoodsId = 1;
    private long nextPlaybackId = 1;

    Rooms(String base, Accounts accounts, Content content, Media media) {
        this.base = base;
        this.accounts = accounts;
        this.content = content;
        this.media = media;
        random.nextBytes(userSigKey);
    }

    // ---------------------------------------------------------------- routing

    Object handle(Req r) {
        Object o = viewer(r);
        if (o == null) o = timeline(r);
        if (o != null) return o;
        String family = r.path.split("/")[0];
        if (!Arrays.asList("rooms", "appointments", "products", "assets", "playbacks").contains(family)) return null;
        User u = accounts.auth(r);
        o = roomCalls(r, u);
        if (o == null) o = productCalls(r, u);
        if (o == null) o = assetCalls(r, u);
        if (o == null) o = playbackCalls(r, u);
        return o;
    }

    // ---------------------------------------------------------------- RoomApi

    private Object roomCalls(Req r, User u) {
        if (r.is("GET", "rooms")) {
            List<Object> out = new ArrayList<>();
            for (Room room : rooms.values()) if (room.ownerId == u.id) out.add(roomBean(room));
            return out;
        }
        if (r.is("POST", "rooms")) {
            String name = r.need("name").trim();
            String presenter = r.q("presenter");
            return roomBean(createRoom(u, name, blank(presenter) ? u.nickname : presenter.trim()));
        }
        if (r.is("GET", "rooms/*")) return roomBean(room(u, r.argInt(0)));
        if (r.is("PATCH", "rooms/*")) return roomBean(editRoom(room(u, r.argInt(0)), r.q));
        if (r.is("DELETE", "rooms/*")) {
            deleteRoom(room(u, r.argInt(0)));
            return new JsonObject();
        }
        if (r.is("PATCH", "rooms/*/status")) return liveStatus(room(u, r.argInt(0)), r);
        if (r.is("GET", "appointments")) {
            Room room = room(u, r.qInt("roomId"));
            List<Appointment> list = new ArrayList<>();
            for (Appointment a : appointments.values()) if (a.roomId == room.id) list.add(a);
            list.sort(Comparator.comparingLong((Appointment a) -> a.date).thenComparingInt(a -> a.id).reversed());
            List<Object> out = new ArrayList<>();
            for (Appointment a : list) out.add(appointmentBean(a));
            return out;
        }
        if (r.is("PATCH", "appointments/batch")) {
            List<JsonObject> entries = jList(r.json(), "appointments");
            List<Runnable> changes = new ArrayList<>();
            for (JsonObject e : entries) {
                Appointment a = appointment(u, jInt(e, "id"));
                boolean read = jBool(e, "isRead");
                changes.add(() -> a.isRead = read);
            }
            changes.forEach(Runnable::run);
            return new JsonObject();
        }
        if (r.is("DELETE", "appointments/batch")) {
            List<Appointment> list = new ArrayList<>();
            for (long id : ids(r.need("ids"))) list.add(appointment(u, (int) id));
            for (Appointment a : list) appointments.remove(a.id);
            return new JsonObject();
        }
        return null;
    }

    private Room createRoom(User u, String name, String presenter) {
        if (name.isEmpty()) throw new Fail("房间名称不能为空");
        if (presenter.isEmpty()) throw new Fail("主讲人不能为空");
        Room room = new Room();
        room.id = nextRoomId++;
        room.ownerId = u.id;
        room.liveId = newLiveId();
        room.name = name;
        room.presenter = presenter;
        room.createdAt = room.updatedAt = room.modifiedAt = now();
        rooms.put(room.id, room);
        return room;
    }

    int addTimelineRoom(User u, String name) {
        Room room = createRoom(u, name, u.nickname);
        room.allowRecommend = true;
        Playback p = new Playback();
        p.id = nextPlaybackId++;
        p.roomId = room.id;
        p.title = room.name;
        p.status = 1;
        // Newest first on the timeline: each added room is a second newer than the newest playback so far.
        long newest = now();
        for (Playback o : playbacks.values()) newest = Math.max(newest, o.createdAt + 1);
        p.createdAt = p.updatedAt = newest;
        playbacks.put(p.id, p);
        return room.liveId;
    }

    private int newLiveId() {
        while (true) {
            int id = 100_000_000 + random.nextInt(900_000_000);
            if (roomByLiveId(id) == null) return id;
        }
    }

    /** PATCH rooms/{id}: only the fields sent change; all are checked before any is applied. */
    private Room editRoom(Room room, Map<String, String> q) {
        List<Runnable> changes = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            switch (k) {
                case "name":
                    if (v.trim().isEmpty()) throw new Fail("房间名称不能为空");
                    changes.add(() -> room.name = v.trim());
                    break;
                case "presenter":
                    if (v.trim().isEmpty()) throw new Fail("主讲人不能为空");
                    changes.add(() -> room.presenter = v.trim());
                    break;
                case "defaultProductId": {
                    int id = toInt(v, k);
                    Product p = products.get(id);
                    if (id != 0 && (p == null || p.roomId != room.id)) throw new Fail("该内容不在此房间中");
                    changes.add(() -> room.defaultProductId = id);
                    break;
                }
                case "allowRecommend": {
                    boolean b = toBool(v, k);
                    changes.add(() -> room.allowRecommend = b);
                    break;
                }
                case "showProductsList": {
                    boolean b = toBool(v, k);
                    changes.add(() -> room.showProductsList = b);
                    break;
                }
                case "appointmentEnabled": {
                    boolean b = toBool(v, k);
                    changes.add(() -> room.appointmentEnabled = b);
                    break;
                }
                case "password":
                    changes.add(() -> room.password = v.trim());
                    break;
                case "nextLiveAt": {
                    long t = toLong(v, k);
                    if (t < 0) throw new Fail("预告时间不正确");
                    changes.add(() -> room.nextLiveAt = t);
                    break;
                }
                case "sharedTitle":
                    changes.add(() -> room.sharedTitle = v);
                    break;
                case "sharedDescription":
                    changes.add(() -> room.sharedDescription = v);
                    break;
                case "defaultPlaybackId": {
                    long id = toLong(v, k);
                    Playback p = playbacks.get(id);
                    if (id != 0 && (p == null || p.roomId != room.id || p.status != 1)) throw new Fail("回放不存在");
                    changes.add(() -> room.defaultPlaybackId = id);
                    break;
                }
                default:
                    throw new Fail("不支持修改的字段: " + k);
            }
        }
        changes.forEach(Runnable::run);
        room.updatedAt = room.modifiedAt = now();
        return room;
    }

    private void deleteRoom(Room room) {
        for (Product p : productsOf(room)) deleteProduct(p);
        playbacks.values().removeIf(p -> p.roomId == room.id);
        appointments.values().removeIf(a -> a.roomId == room.id);
        rooms.remove(room.id);
    }

    /** PATCH rooms/{id}/status?status&memberCount&enablePlayback&playbackId&playbackDataKey → RoomPlaybackBean. */
    private Object liveStatus(Room room, Req r) {
        Integer status = r.q("status") == null ? null : r.qInt("status");
        Integer members = r.q("memberCount") == null ? null : r.qInt("memberCount");
        boolean record = r.q("enablePlayback") != null && toBool(r.q("enablePlayback"), "enablePlayback");
        String playbackId = blank(r.q("playbackId")) ? null : r.q("playbackId").trim();
        String dataKey = blank(r.q("playbackDataKey")) ? null : r.q("playbackDataKey").trim();
        if (status != null && status != 1 && status != 2) throw new Fail("直播状态只能是 1 或 2");
        if (members != null && members < 0) throw new Fail("人数不正确");
        if (dataKey != null && playbackId == null) throw new Fail("缺少参数 playbackId");
        Playback pb = null;
        if (playbackId != null) {
            pb = playbacks.get(toLong(playbackId, "playbackId"));
            if (pb == null || pb.roomId != room.id) throw new Fail("回放不存在");
        }
        long now = now();
        String resultId = playbackId;
        if (status != null) setStatus(room, status);
        if (status != null && status == 1 && record) {
            Playback p = new Playback();
            p.id = nextPlaybackId++;
            p.roomId = room.id;
            p.title = room.name;
            p.createdAt = p.updatedAt = now;
            playbacks.put(p.id, p);
            resultId = String.valueOf(p.id);
        }
        if (members != null) {
            room.memberCount = members;
            Session s = openSession(room);
            if (s != null) s.peak = Math.max(s.peak, members);
        }
        if (pb != null) {
            if (dataKey != null) pb.dataKey = dataKey;
            if (status != null && status == 2) {
                pb.duration = now - pb.createdAt;
                // The cloud's recording of the audio room; the TRTC stand-in carries no sound, so it is silence.
                media.put(pb.id + ".wav", Media.silence((long) pb.duration), "audio/wav");
            }
            pb.updatedAt = now;
        }
        return obj("playbackId", resultId);
    }

    private void setStatus(Room room, int status) {
        long now = now();
        Session open = openSession(room);
        if (open != null) open.endedAt = now;
        if (status == 1) {
            Session s = new Session();
            s.id = nextSessionId++;
            s.startedAt = now;
            room.sessions.add(s);
        }
        room.status = status;
        room.memberCount = 0;
    }

    private static Session openSession(Room room) {
        Session last = room.sessions.isEmpty() ? null : room.sessions.get(room.sessions.size() - 1);
        return last != null && last.endedAt == 0 ? last : null;
    }

    private static Session lastClosedSession(Room room) {
        for (int i = room.sessions.size() - 1; i >= 0; i--) if (room.sessions.get(i).endedAt != 0) return room.sessions.get(i);
        return null;
    }

    // ---------------------------------------------------------------- ProductApi (products)

    private Object productCalls(Req r, User u) {
        if (r.is("GET", "products")) return productBeans(productsOf(room(u, r.qInt("roomId"))));
        if (r.is("POST", "products")) {
            Room room = room(u, r.qInt("roomId"));
            String name = r.q("name") == null ? "" : r.q("name").trim();
            String hash = r.q("dataHash") == null ? "" : r.q("dataHash").trim();
            return productBean(createProduct(room, r.qInt("type"), name, hash));
        }
        if (r.is("GET", "products/demo")) return content.demoList();
        if (r.is("GET", "products/demo/*")) return content.demoPano(r.argInt(0));
        if (r.is("PATCH", "products/batch")) {
            List<Product> changed = new ArrayList<>();
            List<Integer> sorts = new ArrayList<>();
            for (JsonObject e : jList(r.json(), "products")) {
                changed.add(product(u, jInt(e, "id")));
                sorts.add(jInt(e, "sort"));
            }
            for (int i = 0; i < changed.size(); i++) {
                changed.get(i).sort = sorts.get(i);
                changed.get(i).updateAt = now();
                touch(changed.get(i).roomId);
            }
            changed.sort(Comparator.comparingInt((Product p) -> p.sort).thenComparingInt(p -> p.id));
            return productBeans(changed);
        }
        if (r.is("DELETE", "products/batch")) {
            List<Product> list = new ArrayList<>();
            for (long id : ids(r.need("ids"))) list.add(product(u, (int) id));
            for (Product p : list) deleteProduct(p);
            return new JsonObject();
        }
        if (r.is("POST", "products/batch")) {
            JsonObject body = r.json();
            List<Product> created = new ArrayList<>();
            if (body.has("products")) {
                List<Room> targets = new ArrayList<>();
                List<Product> sources = new ArrayList<>();
                for (JsonObject e : jList(body, "products")) {
                    targets.add(room(u, jInt(e, "roomId")));
                    sources.add(product(u, jInt(e, "sourceProductId")));
                }
                for (int i = 0; i < sources.size(); i++) created.add(copyProduct(sources.get(i), targets.get(i)));
            } else if (body.has("demoIds")) {
                Room room = room(u, jInt(body, "roomId"));
                List<String> pids = new ArrayList<>();
                for (JsonElement id : StubServer.jArray(body, "demoIds")) pids.add(content.demoPid(id.getAsInt()));
                if (pids.isEmpty()) throw new Fail("demoIds 为空");
                for (String pid : pids) created.add(createProduct(room, TYPE_PANO, "", pid));
            } else {
                throw new Fail("请求体应含 products 或 roomId 和 demoIds");
            }
            return productBeans(created);
        }
        if (r.is("POST", "products/*/refresh")) {
            Product p = product(u, r.argInt(0));
            if (p.type != TYPE_PANO) throw new Fail("只有全景可以刷新");
            JsonObject pano = content.panoBean(p.dataHash);
            if (pano == null) throw new Fail("全景不存在或已下架: " + p.dataHash);
            p.pano = pano;
            p.thumbUrl = content.panoSource(p.dataHash).get("thumbUrl").getAsString();
            p.updateAt = now();
            touch(p.roomId);
            return productBean(p);
        }
        if (r.is("GET", "products/*")) return productBean(product(u, r.argInt(0)));
        if (r.is("PATCH", "products/*")) return productBean(editProduct(u, product(u, r.argInt(0)), r.q));
        if (r.is("DELETE", "products/*")) {
            deleteProduct(product(u, r.argInt(0)));
            return new JsonObject();
        }
        return null;
    }

    /** pano: dataHash is an 11-character pano id from the catalogue; album: a name; web: dataHash is the page URL. */
    private Product createProduct(Room room, int type, String name, String hash) {
        Product p = new Product();
        p.type = type;
        p.dataHash = hash;
        p.name = name;
        if (type == TYPE_PANO) {
            p.pano = content.panoBean(hash);
            if (p.pano == null) throw new Fail("全景不存在: " + hash);
            if (name.isEmpty()) p.name = p.pano.get("name").getAsString();
            p.thumbUrl = content.panoSource(hash).get("thumbUrl").getAsString();
        } else if (type == TYPE_ALBUM) {
            if (name.isEmpty()) throw new Fail("相册名称不能为空");
        } else if (type == TYPE_WEB) {
            if (!hash.matches("https?://\\S+")) throw new Fail("网页地址不正确");
            if (name.isEmpty()) p.name = hash;
        } else {
            throw new Fail("不支持的内容类型: " + type);
        }
        p.id = nextProductId++;
        p.roomId = room.id;
        p.sort = nextSort(room.id);
        p.createdAt = p.updateAt = now();
        products.put(p.id, p);
        touch(room.id);
        return p;
    }

    private Product copyProduct(Product src, Room target) {
        Product p = new Product();
        p.id = nextProductId++;
        p.roomId = target.id;
        p.sort = nextSort(target.id);
        p.type = src.type;
        p.name = src.name;
        p.dataHash = src.dataHash;
        p.thumbUrl = src.thumbUrl;
        p.pano = src.pano == null ? null : src.pano.deepCopy();
        p.createdAt = p.updateAt = now();
        products.put(p.id, p);
        for (Asset a : assetsOf(src.id)) {
            Asset c = newAsset(p.id, a.name, a.url, a.width, a.height, a.size);
            c.sort = a.sort;
        }
        touch(target.id);
        return p;
    }

    /** PATCH products/{id}?name&roomId&thumbUrl. */
    private Product editProduct(User u, Product p, Map<String, String> q) {
        List<Runnable> changes = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            switch (k) {
                case "name":
                    if (v.trim().isEmpty()) throw new Fail("名称不能为空");
                    changes.add(() -> p.name = v.trim());
                    break;
                case "roomId": {
                    Room target = room(u, toInt(v, k));
                    changes.add(() -> moveProduct(p, target));
                    break;
                }
                case "thumbUrl":
                    changes.add(() -> p.thumbUrl = v.trim().isEmpty() ? null : v.trim());
                    break;
                default:
                    throw new Fail("不支持修改的字段: " + k);
            }
        }
        changes.forEach(Runnable::run);
        p.updateAt = now();
        touch(p.roomId);
        return p;
    }

    private void moveProduct(Product p, Room target) {
        if (p.roomId == target.id) return;
        Room old = rooms.get(p.roomId);
        if (old.defaultProductId == p.id) old.defaultProductId = 0;
        touch(old.id);
        p.roomId = target.id;
        p.sort = nextSort(target.id);
    }

    private void deleteProduct(Product p) {
        assets.values().removeIf(a -> a.productId == p.id);
        products.remove(p.id);
        Room room = rooms.get(p.roomId);
        if (room.defaultProductId == p.id) room.defaultProductId = 0;
        touch(room.id);
    }

    private int nextSort(int roomId) {
        int max = 0;
        for (Product p : products.values()) if (p.roomId == roomId) max = Math.max(max, p.sort);
        return max + 1;
    }

    private void touch(int roomId) {
        Room room = rooms.get(roomId);
        if (room != null) room.modifiedAt = now();
    }

    // ---------------------------------------------------------------- ProductApi (assets) and loopj assets

    private Object assetCalls(Req r, User u) {
        if (r.is("GET", "assets/uptoken")) {
            List<Object> out = new ArrayList<>();
            for (String key : r.need("keys").split(",")) {
                String k = key.trim();
                if (k.isEmpty() || k.startsWith("/") || k.contains("..")) throw new Fail("文件名不正确: " + key);
                out.add(obj("key", k, "token", media.uptoken(k)));
            }
            return out;
        }
        if (r.is("GET", "assets")) return assetBeans(assetsOf(album(u, r.qInt("productId")).id));
        if (r.is("POST", "assets")) {
            Product album = album(u, r.qInt("productId"));
            String url = r.need("url").trim();
            if (!media.has(url)) throw new Fail("文件未上传: " + url);
            String name = blank(r.q("name")) ? url.substring(url.lastIndexOf('/') + 1) : r.q("name").trim();
            Asset a = newAsset(album.id, name, url, r.qInt("width", 0), r.qInt("height", 0), r.qInt("size", 0));
            touch(album.roomId);
            return assetBean(a);
        }
        if (r.is("PATCH", "assets/batch")) {
            List<JsonObject> entries = jList(r.json(), "assets");
            boolean sorting = entries.get(0).has("sort");
            if (!sorting && !entries.get(0).has("name")) throw new Fail("assets 的元素应含 sort 或 name");
            List<Asset> changed = new ArrayList<>();
            List<Runnable> changes = new ArrayList<>();
            for (JsonObject e : entries) {
                Asset a = asset(u, jInt(e, "id"));
                Product target = album(u, jInt(e, "productId"));
                changed.add(a);
                if (sorting) {
                    int sort = jInt(e, "sort");
                    changes.add(() -> {
                        a.productId = target.id;
                        a.sort = sort;
                    });
                } else {
                    String name = jStr(e, "name").trim();
                    changes.add(() -> {
                        if (a.productId != target.id) {
                            touch(products.get(a.productId).roomId);
                            a.sort = nextAssetSort(target.id);
                            a.productId = target.id;
                        }
                        if (!name.isEmpty()) a.name = name;
                    });
                }
            }
            for (Runnable c : changes) c.run();
            for (Asset a : changed) {
                a.updateAt = now();
                touch(products.get(a.productId).roomId);
            }
            return assetBeans(changed);
        }
        if (r.is("POST", "assets/batch")) {
            List<Object[]> todo = new ArrayList<>();
            for (JsonObject e : jList(r.json(), "assets")) {
                Product target = album(u, jInt(e, "productId"));
                String url = jStr(e, "url").trim();
                Integer size = null;
                for (Asset a : assets.values()) if (a.url.equals(url) && owner(a) == u.id) size = a.size;
                if (size == null && !media.has(url)) throw new Fail("文件不存在: " + url);
                todo.add(new Object[]{target, jStr(e, "name"), url, jInt(e, "width"), jInt(e, "height"), size == null ? media.size(url) : size});
            }
            List<Asset> created = new ArrayList<>();
            for (Object[] t : todo) {
                Product target = (Product) t[0];
                created.add(newAsset(target.id, (String) t[1], (String) t[2], (Integer) t[3], (Integer) t[4], (Integer) t[5]));
                touch(target.roomId);
            }
            return assetBeans(created);
        }
        if (r.is("DELETE", "assets/batch")) {
            List<Asset> list = new ArrayList<>();
            for (long id : ids(r.need("ids"))) list.add(asset(u, (int) id));
            for (Asset a : list) {
                assets.remove(a.id);
                touch(products.get(a.productId).roomId);
            }
            return new JsonObject();
        }
        return null;
    }

    private Asset newAsset(int productId, String name, String url, int width, int height, int size) {
        Asset a = new Asset();
        a.id = nextAssetId++;
        a.productId = productId;
        a.sort = nextAssetSort(productId);
        a.name = name;
        a.url = url;
        a.width = width;
        a.height = height;
        a.size = size;
        a.createdAt = a.updateAt = now();
        assets.put(a.id, a);
        return a;
    }

    private int nextAssetSort(int productId) {
        int max = 0;
        for (Asset a : assets.values()) if (a.productId == productId) max = Math.max(max, a.sort);
        return max + 1;
    }

    private int owner(Asset a) {
        return rooms.get(products.get(a.productId).roomId).ownerId;
    }

    // ---------------------------------------------------------------- PlaybackApi

    private Object playbackCalls(Req r, User u) {
        if (r.is("GET", "playbacks/uptoken")) {
            List<Object> out = new ArrayList<>();
            for (String key : r.need("keys").split(",")) {
                String k = key.trim();
                int dot = k.indexOf('.');
                if (dot <= 0) throw new Fail("文件名应为 <回放id>.<扩展名>: " + key);
                playback(u, toLong(k.substring(0, dot), "keys"));
                out.add(obj("key", k, "token", media.uptoken(k)));
            }
            return out;
        }
        if (r.is("GET", "playbacks")) {
            Room room = room(u, r.qInt("roomId"));
            List<Object> out = new ArrayList<>();
            for (Playback p : readyPlaybacks(room)) out.add(playbackBean(p));
            return out;
        }
        if (r.is("PATCH", "playbacks/batch")) {
            List<Runnable> changes = new ArrayList<>();
            for (JsonObject e : jList(r.json(), "playbacks")) {
                Playback p = playback(u, jInt(e, "id"));
                boolean read = jBool(e, "isRead");
                changes.add(() -> p.isRead = read);
            }
            changes.forEach(Runnable::run);
            return new JsonObject();
        }
        if (r.is("DELETE", "playbacks/batch")) {
            List<Playback> list = new ArrayList<>();
            for (long id : ids(r.need("ids"))) list.add(playback(u, id));
            for (Playback p : list) {
                playbacks.remove(p.id);
                Room room = rooms.get(p.roomId);
                if (room.defaultPlaybackId == p.id) room.defaultPlaybackId = 0;
            }
            return new JsonObject();
        }
        if (r.is("GET", "playbacks/*/complete")) {
            Playback p = playback(u, r.argLong(0));
            if (p.status != 1) {
                if (p.dataKey == null || !media.has(p.dataKey)) throw new Fail("回放生成中");
                p.status = 1;
                p.updatedAt = now();
            }
            return new JsonObject();
        }
        return null;
    }

    private List<Playback> readyPlaybacks(Room room) {
        List<Playback> list = new ArrayList<>();
        for (Playback p : playbacks.values()) if (p.roomId == room.id && p.status == 1) list.add(p);
        list.sort(Comparator.comparingLong((Playback p) -> p.createdAt).thenComparingLong(p -> p.id).reversed());
        return list;
    }

    /** The playback a viewer sees: the default one, else the newest ready one, else null. */
    private Playback featured(Room room) {
        Playback d = playbacks.get(room.defaultPlaybackId);
        if (d != null && d.status == 1) return d;
        List<Playback> ready = readyPlaybacks(room);
        return ready.isEmpty() ? null : ready.get(0);
    }

    // ---------------------------------------------------------------- LiveApi (no auth) and the timeline

    private Object viewer(Req r) {
        if (r.is("GET", "lives/usersig")) {
            String userId = r.need("userId").trim();
            if (userId.isEmpty()) throw new Fail("userId 为空");
            return obj("sdkAppid", content.imSdkAppId(), "userSig", userSig(userId));
        }
        if (r.is("POST", "lives/appointments")) {
            JsonObject body = r.json();
            Room room = roomByLiveId(toInt(jStr(body, "liveId"), "liveId"));
            if (room == null) throw new Fail("房间不存在");
            if (!room.appointmentEnabled) throw new Fail("该房间未开启预约");
            String name = jStr(body, "name").trim(), mobile = jStr(body, "mobile").trim();
            if (name.isEmpty()) throw new Fail("请输入姓名");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            Appointment a = new Appointment();
            a.id = nextAppointmentId++;
            a.roomId = room.id;
            a.name = name;
            a.mobile = mobile;
            a.date = now();
            appointments.put(a.id, a);
            return appointmentBean(a);
        }
        if (r.is("GET", "lives/timeline/*")) {
            Room room = rooms.get(r.argInt(0));
            Playback p = room == null || !room.allowRecommend ? null : featured(room);
            if (p == null) throw new Fail("内容已下架");
            room.timelinePv++;
            return playbackBean(p);
        }
        if (r.is("GET", "lives/*/status")) return liveStatusBean(live(r.argInt(0)));
        if (r.is("GET", "lives/*/playback")) {
            Room room = live(r.argInt(0));
            checkPassword(room, r.q("password"));
            Playback p = featured(room);
            if (p == null) throw new Fail("暂无回放");
            return playbackBean(p);
        }
        if (r.is("GET", "lives/*")) {
            Room room = live(r.argInt(0));
            checkPassword(room, r.q("password"));
            return liveBean(room);
        }
        return null;
    }

    /** A room password applies while the room is not live (the app sends "" to a live room). */
    private static void checkPassword(Room room, String password) {
        if (!room.password.isEmpty() && room.status != 1 && !room.password.equals(password == null ? "" : password.trim())) {
            throw new Fail(blank(password) ? "请输入房间密码" : "房间密码错误");
        }
    }

    /** GET timeline?page: recommended rooms with a ready playback, newest playback first, 30 a page. */
    Object timeline(Req r) {
        if (!r.is("GET", "timeline")) return null;
        int page = r.qInt("page", 1);
        if (page < 1) throw new Fail("分页参数错误");
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) if (room.allowRecommend && featured(room) != null) list.add(room);
        list.sort(Comparator.comparingLong((Room room) -> featured(room).createdAt).thenComparingInt(room -> room.id).reversed());
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * TIMELINE_PAGE_SIZE; i < Math.min(list.size(), page * TIMELINE_PAGE_SIZE); i++) {
            Room room = list.get(i);
            String avatar = accounts.user(room.ownerId).avatar;
            out.add(obj("presenter", room.presenter, "thumbUrl", cover(room), "avatarUrl", avatar == null ? "" : avatar,
                    "id", room.id, "liveId", room.liveId, "name", room.name, "pv", room.timelinePv));
        }
        return out;
    }

    /** Tencent IM UserSig, version 2 format, signed with this server's own key. */
    private String userSig(String userId) {
        try {
            long appId = content.imSdkAppId(), time = now(), expire = 180L * 24 * 3600;
            String text = "TLS.identifier:" + userId + "\nTLS.sdkappid:" + appId + "\nTLS.time:" + time + "\nTLS.expire:" + expire + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(userSigKey, "HmacSHA256"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            String json = StubServer.GSON.toJson(obj("TLS.ver", "2.0", "TLS.identifier", userId, "TLS.sdkappid", appId,
                    "TLS.expire", expire, "TLS.time", time, "TLS.sig", sig));
            Deflater deflater = new Deflater();
            deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            return Base64.getEncoder().encodeToString(out.toByteArray()).replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** pages/room/{liveId}: title and HTML body of the share page, or null. */
    String[] roomPage(int liveId) {
        Room room = roomByLiveId(liveId);
        if (room == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder b = new StringBuilder();
        b.append("<p>主讲人：").append(Content.esc(room.presenter)).append("</p>");
        b.append("<p>房间号：").append(room.liveId).append("　").append(room.status == 1 ? "直播中" : "未开播").append("</p>");
        if (room.nextLiveAt > 0) b.append("<p>下次直播：").append(f.format(new Date(room.nextLiveAt * 1000))).append("</p>");
        if (room.sharedDescription != null) b.append("<p>").append(Content.esc(room.sharedDescription)).append("</p>");
        if (room.showProductsList) {
            b.append("<ul>");
            for (Product p : productsOf(room)) b.append("<li>").append(Content.esc(p.name)).append("</li>");
            b.append("</ul>");
        }
        return new String[]{room.sharedTitle != null && !room.sharedTitle.isEmpty() ? room.sharedTitle : room.name, b.toString()};
    }

    // ---------------------------------------------------------------- legacy TalbemexApi (App-Authorization)

    Object legacy(Req r) {
        if (r.is("GET", "room/usersig")) return obj("sdkAppid", content.imSdkAppId(), "userSig", userSig(r.need("user").trim()));
        if (!r.path.startsWith("member/my/daikan/")) return null;
        User u = accounts.authLegacy(r);
        Req m = r.sub("member/my/daikan/".length());
        if (m.is("GET", "rooms")) {
            List<Object> out = new ArrayList<>();
            for (Room room : rooms.values()) if (room.ownerId == u.id) out.add(roomListBean(room));
            return out;
        }
        if (m.is("GET", "room/*")) {
            Room room = room(u, m.argInt(0));
            return obj("id", room.id, "roomId", room.liveId, "name", room.name, "nickname", room.presenter,
                    "maxUsers", (long) content.maxMember(), "maxDuration", content.maxDuration(), "defaultGoods", goodsBean(goods.get(room.legacyGoodsId)));
        }
        if (m.is("POST", "room")) {
            String nickname = m.q("nickname");
            Room room = createRoom(u, m.need("name").trim(), blank(nickname) ? u.nickname : nickname.trim());
            Map<String, Object> bean = roomListBean(room);
            bean.put("nickname", room.presenter);
            bean.put("defaultGoods", goodsBean(null));
            return bean;
        }
        if (m.is("POST", "room/*")) {
            Room room = room(u, m.argInt(0));
            Map<String, String> q = new LinkedHashMap<>(m.q);
            String goodsId = q.remove("goodsId");
            if (q.containsKey("nickname")) q.put("presenter", q.remove("nickname"));
            if (goodsId != null) {
                Goods g = goods.get(toInt(goodsId, "goodsId"));
                if (toInt(goodsId, "goodsId") != 0 && (g == null || g.ownerId != u.id)) throw new Fail("商品不存在");
            }
            editRoom(room, q);
            if (goodsId != null) room.legacyGoodsId = toInt(goodsId, "goodsId");
            return new JsonObject();
        }
        if (m.is("POST", "room/*/status")) {
            Room room = room(u, m.argInt(0));
            int status = m.qInt("status");
            if (status != 1 && status != 2) throw new Fail("直播状态只能是 1 或 2");
            setStatus(room, status);
            return new JsonObject();
        }
        if (m.is("DELETE", "room/*")) {
            deleteRoom(room(u, m.argInt(0)));
            return new JsonObject();
        }
        if (m.is("GET", "goods")) {
            List<Object> out = new ArrayList<>();
            for (Goods g : goods.values()) if (g.ownerId == u.id) out.add(goodsBean(g));
            return out;
        }
        if (m.is("POST", "goods")) {
            int type = m.qInt("type");
            String hash = m.need("dataHash").trim();
            if (type != TYPE_PANO) throw new Fail("只支持全景: type 0");
            JsonObject pano = content.panoSource(hash);
            if (pano == null) throw new Fail("全景不存在: " + hash);
            Goods g = new Goods();
            g.id = nextGoodsId++;
            g.ownerId = u.id;
            g.type = type;
            g.dataId = pano.get("id").getAsInt();
            g.dataHash = hash;
            g.name = pano.get("name").getAsString();
            g.thumb = pano.get("thumbUrl").getAsString();
            g.authorName = pano.get("author").getAsString();
            goods.put(g.id, g);
            return goodsBean(g);
        }
        if (m.is("DELETE", "goods/*")) {
            Goods g = goods.get(m.argInt(0));
            if (g == null || g.ownerId != u.id) throw new Fail("商品不存在");
            goods.remove(g.id);
            for (Room room : rooms.values()) if (room.legacyGoodsId == g.id) room.legacyGoodsId = 0;
            return new JsonObject();
        }
        return null;
    }

    private Map<String, Object> roomListBean(Room room) {
        long totalTime = 0, totalCount = 0;
        for (Session s : room.sessions) {
            if (s.endedAt != 0) totalTime += s.endedAt - s.startedAt;
            totalCount += s.peak;
        }
        Session last = lastClosedSession(room);
        return obj("id", room.id, "roomId", room.liveId, "name", room.name, "status", room.status,
                "totalTime", totalTime, "totalCount", totalCount, "createDate", room.createdAt,
                "updateDate", last == null ? 0L : last.endedAt,
                "record", obj("id", last == null ? 0 : last.id, "startTime", last == null ? 0L : last.startedAt,
                        "endTime", last == null ? 0L : last.endedAt, "memberCount", last == null ? 0 : last.peak));
    }

    private static Map<String, Object> goodsBean(Goods g) {
        return obj("id", g == null ? 0 : g.id, "type", g == null ? 0 : g.type, "dataId", g == null ? 0 : g.dataId,
                "dataHash", g == null ? "" : g.dataHash, "name", g == null ? "" : g.name,
                "thumb", g == null ? "" : g.thumb, "authorName", g == null ? "" : g.authorName);
    }

    // ---------------------------------------------------------------- lookups (another user's things are "not found")

    private Room room(User u, int id) {
        Room room = rooms.get(id);
        if (room == null || room.ownerId != u.id) throw new Fail("房间不存在");
        return room;
    }

    private Room live(int liveId) {
        Room room = roomByLiveId(liveId);
        if (room == null) throw new Fail("房间不存在");
        return room;
    }

    private Room roomByLiveId(int liveId) {
        for (Room room : rooms.values()) if (room.liveId == liveId) return room;
        return null;
    }

    private Product product(User u, int id) {
        Product p = products.get(id);
        if (p == null || rooms.get(p.roomId).ownerId != u.id) throw new Fail("内容不存在");
        return p;
    }

    private Product album(User u, int id) {
        Product p = product(u, id);
        if (p.type != TYPE_ALBUM) throw new Fail("相册不存在");
        return p;
    }

    private Asset asset(User u, int id) {
        Asset a = assets.get(id);
        if (a == null || owner(a) != u.id) throw new Fail("图片不存在");
        return a;
    }

    private Appointment appointment(User u, int id) {
        Appointment a = appointments.get(id);
        if (a == null || rooms.get(a.roomId).ownerId != u.id) throw new Fail("预约不存在");
        return a;
    }

    private Playback playback(User u, long id) {
        Playback p = playbacks.get(id);
        if (p == null || rooms.get(p.roomId).ownerId != u.id) throw new Fail("回放不存在");
        return p;
    }

    /** A room's products in display order: by sort, then id. */
    private List<Product> productsOf(Room room) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) if (p.roomId == room.id) list.add(p);
        list.sort(Comparator.comparingInt((Product p) -> p.sort).thenComparingInt(p -> p.id));
        return list;
    }

    private List<Asset> assetsOf(int productId) {
        List<Asset> list = new ArrayList<>();
        for (Asset a : assets.values()) if (a.productId == productId) list.add(a);
        list.sort(Comparator.comparingInt((Asset a) -> a.sort).thenComparingInt(a -> a.id));
        return list;
    }

    /** The default product if set, else the first one, else null. */
    private Product defaultProduct(Room room) {
        Product p = products.get(room.defaultProductId);
        if (p != null) return p;
        List<Product> list = productsOf(room);
        return list.isEmpty() ? null : list.get(0);
    }

    private String cover(Room room) {
        Product p = defaultProduct(room);
        return p == null || p.thumbUrl == null ? "" : p.thumbUrl;
    }

    // ---------------------------------------------------------------- beans (every field present)

    /** currentTime is what the room list's "最近修改" order sorts by, so it is the room's last edit. */
    private Map<String, Object> roomBean(Room room) {
        int panos = 0, albums = 0, unreadAppointments = 0, unreadPlaybacks = 0;
        Long lastAppointmentAt = null;
        long latestNewAppointment = 0;
        for (Product p : products.values()) {
            if (p.roomId != room.id) continue;
            if (p.type == TYPE_PANO) panos++;
            if (p.type == TYPE_ALBUM) albums++;
        }
        for (Appointment a : appointments.values()) {
            if (a.roomId != room.id) continue;
            lastAppointmentAt = lastAppointmentAt == null ? a.date : Math.max(lastAppointmentAt, a.date);
            if (!a.isRead) {
                unreadAppointments++;
                latestNewAppointment = Math.max(latestNewAppointment, a.date);
            }
        }
        List<Playback> ready = readyPlaybacks(room);
        for (Playback p : ready) if (!p.isRead) unreadPlaybacks++;
        Product def = defaultProduct(room);
        Playback defPlayback = room.defaultPlaybackId == 0 ? null : playbacks.get(room.defaultPlaybackId);
        Session open = openSession(room), closed = lastClosedSession(room);
        Session latest = open != null ? open : closed;
        return obj("id", room.id, "liveId", room.liveId, "name", room.name, "presenter", room.presenter,
                "nickname", room.presenter, "status", room.status, "password", room.password,
                "sharedTitle", room.sharedTitle, "sharedDescription", room.sharedDescription,
                "appointmentEnabled", room.appointmentEnabled, "allowRecommend", room.allowRecommend,
                "showProductsList", room.showProductsList, "nextLiveAt", room.nextLiveAt,
                "defaultProduct", def == null ? null : productBean(def),
                "defaultPlaybackId", room.defaultPlaybackId,
                "defaultPlayback", defPlayback == null ? null : playbackBean(defPlayback),
                "playbackCount", ready.size(), "unreadPlaybackCount", unreadPlaybacks,
                "unreadAppointmentCount", unreadAppointments, "panoCount", panos, "albumCount", albums,
                "createdAt", room.createdAt, "updatedAt", room.updatedAt, "modifiedAt", room.modifiedAt,
                "lastAppointmentAt", lastAppointmentAt, "latestNewAppointmentTime", latestNewAppointment,
                "latestLiveStartTime", latest == null ? 0L : latest.startedAt, "currentTime", room.modifiedAt,
                "latestRecord", closed == null ? null : obj("endedAt", closed.endedAt),
                "hasControlRight", false);
    }

    private List<Object> productBeans(List<Product> list) {
        List<Object> out = new ArrayList<>();
        for (Product p : list) out.add(productBean(p));
        return out;
    }

    private Map<String, Object> productBean(Product p) {
        return obj("createdAt", p.createdAt, "assets", assetBeans(assetsOf(p.id)), "dataHash", p.dataHash,
                "name", p.name, "updateAt", p.updateAt, "id", p.id, "sort", p.sort, "type", p.type,
                "thumbUrl", p.type == TYPE_ALBUM && p.thumbUrl == null ? albumThumb(p) : p.thumbUrl,
                "pano", p.pano, "isChecked", false, "selectCount", 0);
    }

    /** An album without its own thumbUrl shows its first picture. */
    private String albumThumb(Product p) {
        List<Asset> list = assetsOf(p.id);
        return list.isEmpty() ? null : list.get(0).url;
    }

    private static List<Object> assetBeans(List<Asset> list) {
        List<Object> out = new ArrayList<>();
        for (Asset a : list) out.add(assetBean(a));
        return out;
    }

    private static Map<String, Object> assetBean(Asset a) {
        return obj("createdAt", a.createdAt, "productId", a.productId, "name", a.name, "updateAt", a.updateAt,
                "id", a.id, "sort", a.sort, "url", a.url, "width", a.width, "height", a.height, "size", a.size,
                "isChecked", false);
    }

    private Map<String, Object> playbackBean(Playback p) {
        String audio = "";
        for (String ext : AUDIO_EXTENSIONS) if (audio.isEmpty() && media.has(p.id + ext)) audio = base + "media/" + p.id + ext;
        return obj("id", p.id, "title", p.title, "status", p.status, "audioUrl", audio,
                "dataUrl", p.dataKey == null ? "" : base + "media/" + p.dataKey, "duration", p.duration,
                "isRead", p.isRead, "createdAt", p.createdAt, "updatedAt", p.updatedAt,
                "liveId", rooms.get(p.roomId).liveId, "isSelected", false, "isDefauit", false);
    }

    private static Map<String, Object> appointmentBean(Appointment a) {
        return obj("date", a.date, "name", a.name, "mobile", a.mobile, "isRead", a.isRead, "id", a.id, "isChecked", false);
    }

    private Map<String, Object> liveBean(Room room) {
        List<Product> list = productsOf(room);
        Product def = defaultProduct(room);
        if (def != null) {
            list.remove(def);
            list.add(0, def);
        }
        User owner = accounts.user(room.ownerId);
        return obj("presenter", room.presenter, "presenterAvatar", owner.avatar, "maxMember", content.maxMember(),
                "memberCount", room.memberCount, "name", room.name, "id", room.liveId, "status", room.status,
                "products", productBeans(list), "appointmentEnabled", room.appointmentEnabled,
                "hasPlayback", featured(room) != null, "thumbUrl", cover(room), "nextLiveAt", room.nextLiveAt,
                "showProductsList", room.showProductsList, "sharedTitle", room.sharedTitle,
                "sharedDescription", room.sharedDescription);
    }

    private Map<String, Object> liveStatusBean(Room room) {
        return obj("status", room.status, "appointmentEnabled", room.appointmentEnabled, "maxMember", content.maxMember(),
                "memberCount", room.memberCount, "needPassword", !room.password.isEmpty(), "nextLiveAt", room.nextLiveAt,
                "presenter", room.presenter, "name", room.name, "thumbUrl", cover(room),
                "sharedTitle", room.sharedTitle, "sharedDescription", room.sharedDescription);
    }
}
