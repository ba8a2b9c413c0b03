/*
 * Stand-in for the ad server: the mediation config, the ad fetch endpoints (each ad unit filled with
 * one plain house ad built from the catalogue, with a video creative (the app's promo clip) where
 * stubs/ads.json sets "video" and an HTML one where it sets "html", or left unfilled where it says so), the
 * app ad link, the lock-screen house ads and the float-ball apps. Reports and trackers are answered
 * and recorded by StoreServer. Requests come in the app's encrypted form and answers go out the
 * way the app's decoder reads them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AdServer {

    public static final String MEDIATION_PATH = "/api/adserver/mediation/get/";
    public static final String ADX_PATH = "/api/adx/adx/get";
    public static final String WELCOME_PATH = "/api/welcome/dsp/ad";
    public static final String AD_INFO_PATH = "/api/dsp/appstore/ad_info";
    public static final String HOUSE_ADS_PATH = "/banner/ruleBannerList";
    public static final String FLOAT_BALL_PATH = "/floatingBall/ad";
    public static final String AD_REPORT_PATH = "/api/tracker/tracking/ad_report";

    public final Catalogue catalogue;
    public final JsonObject config;
    private final AtomicInteger next = new AtomicInteger();

    public AdServer(Catalogue catalogue, JsonObject config) {
        this.catalogue = catalogue;
        this.config = config;
    }

    /** stubs/ads.json (or the file named by -Dstubs.ads), looked up from the working folder up. */
    public static AdServer load(Catalogue catalogue) throws IOException {
        Path p = Paths.get(System.getProperty("stubs.ads", "stubs/ads.json"));
        if (!Files.exists(p)) p = Paths.get("..").resolve(p);
        JsonObject config;
        try (InputStream in = Files.newInputStream(p)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return new AdServer(catalogue, config);
    }

    /** Answers the ad paths; false for any other path. */
    public boolean route(HttpExchange ex, String path, Map<String, String> p, String base) throws IOException {
        switch (path) {
            case MEDIATION_PATH: {
                JsonObject d = new JsonObject();
                d.addProperty("versioncode", config.get("versioncode").getAsString());
                d.add("placements", config.get("placements"));
                sendEncrypted(ex, d);
                return true;
            }
            case ADX_PATH:
            case WELCOME_PATH:
                sendEncrypted(ex, ads(requestFields(p), base));
                return true;
            case AD_INFO_PATH: {
                JsonObject a = catalogue.byPackage(p.get("bundle"));
                JsonObject d = new JsonObject();
                if (a != null) {
                    long id = a.get("id").getAsLong();
                    d.addProperty("bundle", a.get("packageName").getAsString());
                    d.addProperty("url", base + "/download/" + id + ".apk");
                    d.add("imp_tracking_url", trackers(base, "imp", "link_" + id));
                    d.add("click_tracking_url", trackers(base, "click", "link_" + id));
                }
                sendPlain(ex, d);
                return true;
            }
            case HOUSE_ADS_PATH: {
                JsonArray banners = new JsonArray();
                for (JsonElement e : config.getAsJsonArray("houseAds")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("picture", base + b.get("picture").getAsString());
                    b.addProperty("appIconUrl", base + b.get("appIconUrl").getAsString());
                    banners.add(b);
                }
                JsonObject d = new JsonObject();
                d.add("banners", banners);
                sendPlain(ex, d);
                return true;
            }
            case AD_REPORT_PATH:
                // the feedback report: recorded by StoreServer, printed (its fields decrypted), answered empty
                System.out.println("stat: " + path + " " + requestFields(p));
                sendEncrypted(ex, new JsonObject());
                return true;
            case FLOAT_BALL_PATH:
                sendPlain(ex, catalogue.appsJson(catalogue.apps.subList(0, Math.min(4, catalogue.apps.size())), base));
                return true;
            default:
                return false;
        }
    }

    /**
     * The request's fields: the encrypted "data" (ad requests) or "request_data" (reports) field
     * when sent, else the plain fields.
     */
    public static JsonObject requestFields(Map<String, String> p) {
        String data = p.containsKey("data") ? p.get("data") : p.get("request_data");
        if (data != null && !data.isEmpty()) {
            String plain = decrypt(data);
            if (plain != null) {
                try {
                    return JsonParser.parseString(plain).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: the plain fields below
                }
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** One house ad per requested ad (at most count), or none when the unit is set to no fill. */
    JsonObject ads(JsonObject req, String base) {
        String unit = req.has("unitid") ? req.get("unitid").getAsString() : "";
        JsonObject u = config.getAsJsonObject("units").getAsJsonObject(unit);
        JsonArray ads = new JsonArray();
        if (u != null && u.get("fill").getAsBoolean()) {
            int count = 1;
            try {
                count = Math.max(1, Integer.parseInt(req.get("count").getAsString()));
            } catch (RuntimeException ignored) {
                // count missing: one ad
            }
            String appType = req.has("app_type") ? req.get("app_type").getAsString() : "";
            List<JsonObject> apps = "game".equals(appType) ? catalogue.ofType("game")
                    : "soft".equals(appType) ? catalogue.ofType("app") : catalogue.apps;
            String reqId = req.has("req_id") ? req.get("req_id").getAsString() : UUID.randomUUID().toString();
            boolean video = u.has("video") && u.get("video").getAsBoolean();
            if (video) {
                // a video creative plays the app's promo clip, so its ads are of the apps that have one
                apps = apps.stream().filter(a -> a.has("video")).collect(java.util.stream.Collectors.toList());
            }
            for (int i = 0; i < count && !apps.isEmpty(); i++) {
                JsonObject ad = ad(apps.get(next.getAndIncrement() % apps.size()), unit, reqId, base);
                if (video) {
                    ad.add("video", video(ad, base));
                }
                if (u.has("html") && u.get("html").getAsBoolean()) {
                    ad.addProperty("html", html(ad));
                }
                ads.add(ad);
            }
        }
        JsonObject d = new JsonObject();
        d.add("ads", ads);
        return d;
    }

    public JsonObject ad(JsonObject a, String unit, String reqId, String base) {
        long id = a.get("id").getAsLong();
        String impId = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("desc", a.get("description").getAsString());
        JsonObject icon = new JsonObject();
        icon.addProperty("url", base + "/img/icon/" + id + ".png");
        icon.addProperty("w", 48);
        icon.addProperty("h", 48);
        o.add("icon", icon);
        JsonArray image = new JsonArray();
        JsonObject shot = new JsonObject();
        shot.addProperty("url", base + "/img/shot/" + id + "_1.png");
        shot.addProperty("w", 90);
        shot.addProperty("h", 160);
        image.add(shot);
        o.add("image", image);
        o.addProperty("link", base + "/download/" + id + ".apk");
        o.addProperty("action", "apk");
        o.addProperty("ad_btn", "Install");
        o.addProperty("platform", "house");
        o.addProperty("app_bundle", a.get("packageName").getAsString());
        o.addProperty("app_name", a.get("title").getAsString());
        o.addProperty("app_icon", base + "/img/icon/" + id + ".png");
        o.addProperty("app_ver", a.get("versionName").getAsString());
        o.addProperty("app_size", Catalogue.sizeText(a.get("fileSize").getAsLong()));
        o.addProperty("app_category", a.get("category").getAsString());
        o.addProperty("rating", a.get("rateScore").getAsFloat());
        o.addProperty("download_num", String.valueOf(a.get("downloads").getAsLong()));
        o.addProperty("advertiser_name", a.get("title").getAsString());
        o.addProperty("req_id", reqId);
        o.addProperty("imp_id", impId);
        o.addProperty("unitid", unit);
        o.addProperty("campaign_id", "c" + id);
        o.addProperty("creative_id", "cr" + id);
        o.add("imp_trackers", trackers(base, "imp", impId));
        o.add("click_trackers", trackers(base, "click", impId));
        return o;
    }

    /** The video creative of a unit set to video in ads.json: the app's clip as the store serves it, and its trackers. */
    static JsonObject video(JsonObject ad, String base) {
        String impId = ad.get("imp_id").getAsString();
        JsonObject v = new JsonObject();
        v.addProperty("url", base + "/video/" + ad.get("campaign_id").getAsString().substring(1) + ".wav");
        v.addProperty("duration", 15);
        v.addProperty("ad_btn_jump_type", 0);
        v.add("imp_trackers", trackers(base, "play", impId));
        return v;
    }

    /** The HTML creative of a unit set to html in ads.json: the ad's image linked to its link. */
    static String html(JsonObject ad) {
        String image = ad.getAsJsonArray("image").get(0).getAsJsonObject().get("url").getAsString();
        return "<a href=\"" + ad.get("link").getAsString() + "\"><img src=\"" + image + "\" width=\"100%\"></a>";
    }

    static JsonArray trackers(String base, String kind, String impId) {
        JsonArray a = new JsonArray();
        a.add(base + "/api/tracker/tracking/" + kind + "?imp_id=" + impId);
        return a;
    }

    private static void sendEncrypted(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "ok");
        o.addProperty("data", StoreServer.encrypt(data.toString()));
        send(ex, o);
    }

    private static void sendPlain(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("status", 1);
        o.addProperty("msg", "ok");
        o.add("data", data);
        send(ex, o);
    }

    private static void send(HttpExchange ex, JsonObject o) throws IOException {
        byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Reverse of StoreServer.encrypt (and of the app's AesUtils): the key id is the last byte. */
    @SuppressWarnings("unchecked")
    static String decrypt(String cipherText) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(cipherText);
            java.lang.reflect.Field f = StoreServer.class.getDeclaredField("KEYS");
            f.setAccessible(true);
            String key = ((Map<Character, String>) f.get(null)).get((char) all[all.length - 1]);
            if (key == null) return null;
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            byte[] plain = c.doFinal(all, 0, all.length - 1);
            int n = 0;
            while (n < plain.length && plain[n] != 0) n++;
            return new String(plain, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
