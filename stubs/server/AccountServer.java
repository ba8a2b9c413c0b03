/*
 * Stand-in for the account server (api/accounts/...: recaptcha, SMS code, phone login, bind phone,
 * third-party login, logout, the login config with its country list) and the album server
 * (/ugc/..., /checkPublishStatus), which can't be had here. State lives in memory: a code is the
 * one this stand-in issued for the phone (read it with issuedCode, as the phone would get it by
 * SMS), a session token is one it gave out, albums are the ones created through it. Answers are
 * in the shapes the app's parsers read; StoreServer hands these paths here first.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountServer {

    public static final String ACCOUNTS = "/api/accounts/";

    private final Catalogue catalogue;
    private final Random random = new Random();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** phone (national code + number) -> code sent to it */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** session token -> user */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** uid -> user, so the same phone or social id signs in as the same user */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** album id -> album (id, title, desc, uid, apps, likes, comments, viewNum) */
    private final Map<Integer, JsonObject> albums = new ConcurrentHashMap<>();

    public AccountServer(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** The code last sent to the phone (national code + number), or null. */
    public String issuedCode(String phone) {
        return codes.get(phone);
    }

    /** Answers the account and album paths; false for any other path. */
    public boolean route(HttpExchange ex, String path, Map<String, String> p, byte[] body, String base)
            throws IOException {
        if (path.startsWith(ACCOUNTS)) {
            send(ex, account(path.substring(ACCOUNTS.length()), p));
            return true;
        }
        if (path.startsWith("/ugc/") || path.equals("/checkPublishStatus")) {
            send(ex, ugc(path, p, body, base));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject account(String call, Map<String, String> p) {
        switch (call) {
            case "recaptcha/get_recaptcha": {
                JsonObject d = new JsonObject();
                d.addProperty("recaptcha", "rc-" + Integer.toHexString(random.nextInt()));
                d.addProperty("key", "stand-in");
                JsonObject o = status(1, null);
                o.add("data", d);
                return o;
            }
            case "sms/send_code": {
                String phone = p.get("phone");
                if (empty(phone)) return status(4001, "Enter a phone number");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                return status(1, "Code sent");
            }
            case "account/login": {
                JsonObject wrong = checkCode(p);
                if (wrong != null) return wrong;
                return userAnswer(user("phone:" + p.get("phone"), p.get("phone")));
            }
            case "account/bind_phone": {
                JsonObject user = sessions.get(String.valueOf(p.get("token")));
                if (user == null) return status(4009, "Session expired, sign in again");
                JsonObject wrong = checkCode(p);
                if (wrong != null) return wrong;
                user.addProperty("phone", p.get("phone"));
                user.addProperty("phoneBind", true);
                return userAnswer(user);
            }
            case "account/third_login": {
                String type = p.get("identity_type");
                String id = p.get("identifier");
                if (empty(type) || empty(id)) return status(4002, "Sign-in was not completed");
                JsonObject user = user(type + ":" + id, null);
                try {
                    // the profile as the app sends it: JSON in Base64
                    String json = new String(Base64.getDecoder().decode(p.getOrDefault("info_json_b64", "")), StandardCharsets.UTF_8);
                    JsonObject info = JsonParser.parseString(json).getAsJsonObject();
                    // Facebook's keys, then Google's (GoogleLoginHelper sends displayName and photoUrl)
                    if (info.has("name")) user.addProperty("nickName", info.get("name").getAsString());
                    if (info.has("displayName")) user.addProperty("nickName", info.get("displayName").getAsString());
                    if (info.has("profilePictureUri")) user.add("avatarUrl", info.get("profilePictureUri"));
                    if (info.has("photoUrl")) user.add("avatarUrl", info.get("photoUrl"));
                } catch (RuntimeException ignored) {
                    // the name is optional
                }
                return userAnswer(user);
            }
            case "account/logout":
                sessions.remove(String.valueOf(p.get("token")));
                return status(1, null);
            case "config/get": {
                JsonArray countries = new JsonArray();
                String[][] list = {{"IN", "+91", "India"}, {"ID", "+62", "Indonesia"},
                        {"BR", "+55", "Brazil"}, {"US", "+1", "United States"}};
                for (String[] c : list) {
                    JsonObject item = new JsonObject();
                    item.addProperty("code", c[0]);
                    item.addProperty("mcc", c[1]);
                    item.addProperty("name", c[2]);
                    countries.add(item);
                }
                JsonObject entry = new JsonObject();
                entry.add("value", countries);
                JsonObject lazy = new JsonObject();
                lazy.add("item", entry);
                JsonObject data = new JsonObject();
                data.add("lazy_load", lazy);
                JsonObject o = status(1, null);
                o.add("data", data);
                return o;
            }
            default:
                return status(404, "no such call: " + call);
        }
    }

    /** null when the code is the one issued for the phone; else the refusal. */
    private JsonObject checkCode(Map<String, String> p) {
        String issued = codes.get(String.valueOf(p.get("phone")));
        if (issued == null) return status(4005, "Ask for a code first");
        if (!issued.equals(p.get("sms_code"))) return status(4003, "Wrong verification code");
        codes.remove(p.get("phone"));
        return null;
    }

    private JsonObject user(String key, String phone) {
        JsonObject user = users.computeIfAbsent(key, k -> {
            JsonObject u = new JsonObject();
            u.addProperty("uid", "u" + (users.size() + 1));
            u.addProperty("nickName", phone != null ? "User " + phone.substring(Math.max(0, phone.length() - 4)) : "User");
            return u;
        });
        if (phone != null) {
            user.addProperty("phone", phone);
            user.addProperty("phoneBind", true);
        }
        // a new session on each sign-in
        String token = "t" + Long.toHexString(random.nextLong());
        user.addProperty("token", token);
        sessions.put(token, user);
        return user;
    }

    private static JsonObject userAnswer(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("userInfo", user.deepCopy());
        JsonObject o = status(1, null);
        o.add("data", data);
        return o;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", status == 1 ? 200 : status);
        if (msg != null) o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- albums

    private JsonObject ugc(String path, Map<String, String> p, byte[] body, String base) {
        JsonObject user = sessions.get(String.valueOf(p.get("sessionId")));
        switch (path) {
            case "/ugc/album/popular": {
                List<JsonObject> list = new ArrayList<>(albums.values());
                list.sort((a, b) -> likes(b) - likes(a));
                JsonArray infos = new JsonArray();
                int page = Math.max(1, intOf(p.get("page"), 1)), size = Math.max(1, intOf(p.get("size"), 10));
                for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
                    infos.add(homeInfo(list.get(i), base));
                }
                JsonObject d = new JsonObject();
                d.addProperty("title", "Popular albums");
                d.add("albumsInfo", infos);
                return ok(d);
            }
            case "/ugc/user/albums": {
                if (user == null) return codeOnly(401);
                JsonArray mine = new JsonArray();
                for (JsonObject a : albums.values()) {
                    if (a.get("uid").getAsString().equals(user.get("uid").getAsString())) mine.add(listItem(a, base));
                }
                JsonObject my = new JsonObject();
                my.add("albumList", mine);
                JsonObject d = new JsonObject();
                JsonObject info = profile(user);
                info.add("likeNum", stats(user).get("likeNum"));
                info.add("viewNum", stats(user).get("viewNum"));
                info.add("commentNum", stats(user).get("commentNum"));
                d.add("userInfo", info);
                d.addProperty("sessionId", p.get("sessionId"));
                d.add("myAlbums", my);
                return ok(d);
            }
            case "/ugc/album/create":
            case "/ugc/album/update": {
                if (user == null) return codeOnly(401);
                JsonObject a = path.endsWith("create") ? new JsonObject() : albums.get(intOf(p.get("albumId"), -1));
                if (a == null) return codeOnly(404);
                if (!a.has("id")) {
                    a.addProperty("id", nextId.getAndIncrement());
                    a.addProperty("uid", user.get("uid").getAsString());
                    a.add("likes", new JsonArray());
                    a.add("comments", new JsonArray());
                    a.addProperty("viewNum", 0);
                }
                if (p.containsKey("title")) a.addProperty("title", p.get("title"));
                if (p.containsKey("desc")) a.addProperty("desc", p.get("desc"));
                JsonObject sent = JsonParser.parseString(body.length == 0 ? "{}"
                        : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (sent.has("pkgList")) a.add("apps", sent.get("pkgList"));
                albums.put(a.get("id").getAsInt(), a);
                JsonObject d = new JsonObject();
                d.add("newAlbumInfo", listItem(a, base));
                return ok(d);
            }
            case "/ugc/album/delete": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                if (user == null || a == null || !a.get("uid").equals(user.get("uid"))) return codeOnly(403);
                albums.remove(a.get("id").getAsInt());
                return codeOnly(200);
            }
            case "/ugc/album/updatePage": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                if (a == null) return codeOnly(404);
                JsonObject d = new JsonObject();
                d.addProperty("id", a.get("id").getAsInt());
                d.addProperty("title", a.get("title").getAsString());
                d.addProperty("desc", a.get("desc").getAsString());
                d.add("appInfo", apps(a));
                return ok(d);
            }
            case "/ugc/album/detail": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                if (a == null) return codeOnly(404);
                a.addProperty("viewNum", a.get("viewNum").getAsInt() + 1);
                JsonObject owner = owner(a);
                JsonObject ui = new JsonObject();
                ui.addProperty("uid", a.get("uid").getAsString());
                ui.addProperty("nickname", owner == null ? "" : owner.get("nickName").getAsString());
                JsonObject info = new JsonObject();
                info.addProperty("id", a.get("id").getAsInt());
                info.addProperty("title", a.get("title").getAsString());
                info.addProperty("description", a.get("desc").getAsString());
                info.addProperty("likeNum", String.valueOf(likes(a)));
                info.addProperty("commentNum", String.valueOf(a.getAsJsonArray("comments").size()));
                info.addProperty("viewNum", String.valueOf(a.get("viewNum").getAsInt()));
                info.addProperty("likeStatus", user != null && a.getAsJsonArray("likes").contains(user.get("uid")) ? 1 : 0);
                JsonArray list = new JsonArray();
                for (JsonElement e : apps(a)) {
                    JsonObject app = new JsonObject();
                    JsonObject c = catalogue.byPackage(e.getAsJsonObject().get("packageName").getAsString());
                    if (c == null) continue;
                    app.add("desc", e.getAsJsonObject().get("desc"));
                    app.add("appInfo", catalogue.appJson(c, base));
                    list.add(app);
                }
                JsonObject d = new JsonObject();
                d.add("userInfo", ui);
                d.add("albumInfo", info);
                d.add("apps", list);
                return ok(d);
            }
            case "/ugc/album/like": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                if (user == null || a == null) return codeOnly(404);
                JsonArray likes = a.getAsJsonArray("likes");
                likes.remove(user.get("uid"));
                if ("1".equals(p.get("status"))) likes.add(user.get("uid"));
                return codeOnly(200);
            }
            case "/ugc/album/comment": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                if (user == null || a == null || empty(p.get("content"))) return codeOnly(400);
                JsonObject c = new JsonObject();
                c.addProperty("commentId", a.getAsJsonArray("comments").size() + 1);
                c.addProperty("content", p.get("content"));
                c.addProperty("nickName", user.get("nickName").getAsString());
                a.getAsJsonArray("comments").add(c);
                return ok(c.deepCopy());
            }
            case "/ugc/album/commentList": {
                JsonObject a = albums.get(intOf(p.get("albumId"), -1));
                // newest first, a page at a time
                JsonArray all = a == null ? new JsonArray() : a.getAsJsonArray("comments");
                JsonArray list = new JsonArray();
                int page = Math.max(1, intOf(p.get("page"), 1)), size = Math.max(1, intOf(p.get("size"), 20));
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    list.add(all.get(all.size() - 1 - i).deepCopy());
                }
                JsonObject d = new JsonObject();
                d.add("commentInfo", list);
                return ok(d);
            }
            case "/ugc/user/interactiveStat": {
                JsonObject owner = null;
                for (JsonObject u : users.values()) {
                    if (u.get("uid").getAsString().equals(p.get("uid"))) owner = u;
                }
                return ok(stats(owner));
            }
            case "/ugc/loginWithThirdPartyAccount": {
                if (empty(p.get("token"))) return codeOnly(401);
                JsonObject u = user(p.getOrDefault("type", "facebook") + ":" + p.get("token"), null);
                JsonObject d = new JsonObject();
                d.add("userInfo", profile(u));
                d.addProperty("sessionId", u.get("token").getAsString());
                return ok(d);
            }
            case "/ugc/logout":
                sessions.remove(String.valueOf(p.get("sessionId")));
                return codeOnly(200);
            case "/checkPublishStatus": {
                // every package named: publishable (status 1) when the store lists it, and how many albums hold it
                JsonArray out = new JsonArray();
                JsonObject sent = JsonParser.parseString(body.length == 0 ? "{}"
                        : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (sent.has("pkgNameList")) {
                    for (JsonElement e : sent.getAsJsonArray("pkgNameList")) {
                        String pkg = e.getAsJsonObject().get("packageName").getAsString();
                        int count = 0;
                        for (JsonObject a : albums.values()) {
                            for (JsonElement app : apps(a)) {
                                if (pkg.equals(app.getAsJsonObject().get("packageName").getAsString())) count++;
                            }
                        }
                        JsonObject s = new JsonObject();
                        s.addProperty("packageName", pkg);
                        s.addProperty("albumNum", count);
                        s.addProperty("status", catalogue.byPackage(pkg) != null ? 1 : 0);
                        out.add(s);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("pkgPublishStatus", out);
                return ok(d);
            }
            default:
                return codeOnly(404);
        }
    }

    /** Likes, views and comments of all the user's albums. */
    private JsonObject stats(JsonObject user) {
        int like = 0, view = 0, comment = 0;
        for (JsonObject a : albums.values()) {
            if (user != null && a.get("uid").equals(user.get("uid"))) {
                like += likes(a);
                view += a.get("viewNum").getAsInt();
                comment += a.getAsJsonArray("comments").size();
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("likeNum", like);
        d.addProperty("viewNum", view);
        d.addProperty("commentNum", comment);
        return d;
    }

    private JsonObject owner(JsonObject album) {
        for (JsonObject u : users.values()) {
            if (u.get("uid").equals(album.get("uid"))) return u;
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", user.get("uid").getAsString());
        u.addProperty("nickname", user.get("nickName").getAsString());
        return u;
    }

    private static JsonArray apps(JsonObject album) {
        return album.has("apps") ? album.getAsJsonArray("apps") : new JsonArray();
    }

    private static int likes(JsonObject album) {
        return album.getAsJsonArray("likes").size();
    }

    private JsonObject listItem(JsonObject a, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.get("id").getAsInt());
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("desc", a.get("desc").getAsString());
        o.addProperty("appNum", apps(a).size());
        o.addProperty("likeNum", likes(a));
        o.addProperty("viewNum", a.get("viewNum").getAsInt());
        o.addProperty("commentNum", a.getAsJsonArray("comments").size());
        String icon = icon(a, base);
        if (icon != null) o.addProperty("iconUrl", icon);
        return o;
    }

    private JsonObject homeInfo(JsonObject a, String base) {
        JsonObject o = listItem(a, base);
        o.addProperty("description", a.get("desc").getAsString());
        o.addProperty("likeNum", String.valueOf(likes(a)));
        o.addProperty("viewNum", String.valueOf(a.get("viewNum").getAsInt()));
        o.addProperty("commentNum", String.valueOf(a.getAsJsonArray("comments").size()));
        JsonObject owner = owner(a);
        if (owner != null) o.addProperty("userNickName", owner.get("nickName").getAsString());
        return o;
    }

    /** The icon of the album's first app the catalogue knows. */
    private String icon(JsonObject a, String base) {
        for (JsonElement e : apps(a)) {
            JsonObject c = catalogue.byPackage(e.getAsJsonObject().get("packageName").getAsString());
            if (c != null) return base + "/img/icon/" + c.get("id").getAsLong() + ".png";
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = codeOnly(200);
        o.add("data", data);
        return o;
    }

    private static JsonObject codeOnly(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange ex, JsonObject o) throws IOException {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
