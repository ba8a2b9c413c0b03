/*
 * Stand-in for the app store's own server (api, msg, portal, share, ninegame and download hosts),
 * which can't be had here. JDK com.sun.net.httpserver on 127.0.0.1 with a free port; every answer
 * is computed from the catalogue (stubs/catalogue.json) and the request's parameters, in the
 * shapes the app's parsers read. Every request is recorded (stats and action logs are checked
 * through it), and each stat received is printed as one line: its path and parameters.
 *
 * Start API: StoreServer s = StoreServer.start(); s.baseUrl() gives http://127.0.0.1:PORT;
 * s.pointApp(context) (or StoreServer.startForApp(context)) writes the host preferences the app
 * reads (api_host, msg_host, portal_host, share_host, ninegame_host, cur_valid_api_host_name);
 * s.recorded(path) lists the requests received; s.stop().
 * From the command line: java stubs.server.StoreServer [port] prints the base URL and serves.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StoreServer {

    /** One request as received: method, path, merged query and form parameters, raw body. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** The stored preference keys through which the app reads its hosts. */
    public static final String[] HOST_KEYS = {"api_host", "msg_host", "portal_host", "share_host",
            "ninegame_host", "cur_valid_api_host_name", "captive_portal_host"};

    public final Catalogue catalogue;
    public final AdServer ads;
    public final AccountServer accounts;
    private final HttpServer server;
    private final List<Recorded> recorded = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();

    private StoreServer(Catalogue catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        this.ads = AdServer.load(catalogue);
        this.accounts = new AccountServer(catalogue);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static StoreServer start() throws IOException {
        return start(0);
    }

    public static StoreServer start(int port) throws IOException {
        return new StoreServer(Catalogue.load(), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Each host preference the app reads, pointed at this server. */
    public Map<String, String> hostPrefs() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : HOST_KEYS) m.put(k, baseUrl());
        return m;
    }

    /** The file of the app's own preferences, where it reads its hosts from. */
    public static final String APP_PREFS = "9apps";

    /**
     * Starts the stand-in and points the app at it: each host preference is set to this server
     * and the app's HostConfig (when built) re-reads them. Returns the base URL.
     */
    public static String startForApp(android.content.Context context) throws IOException {
        StoreServer s = start();
        s.pointApp(context);
        return s.baseUrl();
    }

    public void pointApp(android.content.Context context) {
        android.content.SharedPreferences.Editor e = context.getSharedPreferences(APP_PREFS, android.content.Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> h : hostPrefs().entrySet()) e.putString(h.getKey(), h.getValue());
        e.commit();
        try {
            // also through the app's own preference store, which may hold its file open already
            java.lang.reflect.Method put = Class.forName("app.util2.PrefsStore").getMethod("putStringInAppPrefs",
                    android.content.Context.class, String.class, String.class);
            for (Map.Entry<String, String> h : hostPrefs().entrySet()) put.invoke(null, context, h.getKey(), h.getValue());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // store not built: the file written above is what the app reads
        }
        try {
            Class.forName("app.net.host.HostConfig").getMethod("refreshHosts").invoke(null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // HostConfig not built yet, or the app not started: it reads the preferences itself.
        }
        try {
            // a remote config set up before this point fetches from here too
            Object companion = Class.forName("com.ixnobex.feature.remoteconfig.ConfigPresenter")
                    .getField("Companion").get(null);
            Object setting = companion.getClass().getMethod("getConfigSetting").invoke(companion);
            if (setting != null) setting.getClass().getField("host").set(setting, baseUrl());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // no remote config in this build
        }
    }

    public void stop() {
        server.stop(0);
    }

    public List<Recorded> recorded() {
        return Collections.unmodifiableList(recorded);
    }

    /** Requests received on a path (exact), oldest first. */
    public List<Recorded> recorded(String path) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : recorded) if (r.path.equals(path)) out.add(r);
        return out;
    }

    /** The next n requests on the path get an HTTP 503 (to exercise the app's retry and failover). */
    public void failNext(String path, int n) {
        failures.put(path, new AtomicInteger(n));
    }

    public static void main(String[] args) throws Exception {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String type = headers.getOrDefault("content-type", "");
            if ("2".equals(params.get("gzip")) || "gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = gunzip(body);
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            recorded.add(new Recorded(ex.getRequestMethod(), path, params, headers, body));

            AtomicInteger fail = failures.get(path);
            if (fail != null && fail.getAndDecrement() > 0) {
                send(ex, 503, "text/plain", "busy, try again".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = headers.get("host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            route(ex, path, params, body, base);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final Pattern APP_JSON = Pattern.compile("/(?:v3/)?(?:app|appdownload)/([^/]+)\\.json");
    private static final Pattern DOWNLOAD = Pattern.compile("/download/(\\d+)\\.x?apk");
    private static final Pattern DATA_PACK = Pattern.compile("/datapack/(\\d+)\\.zip");
    private static final Pattern ICON = Pattern.compile("/img/icon/(\\d+)\\.png");
    private static final Pattern SHOT = Pattern.compile("/img/shot/(\\d+)_(\\d+)\\.png");
    private static final Pattern H5 = Pattern.compile("/(?:h5/game|(img)/h5)/(\\d+)(?:\\.png)?");
    private static final Pattern VIDEO = Pattern.compile("/video/(\\d+)\\.(wav|html)");
    private static final Pattern TOP_LIST = Pattern.compile("/v3/(app|game|\\w+)/(topList|newListSub|newList)");
    private static final Pattern CATEGORY_LIST = Pattern.compile("/(?:apk/)?\\w+/(\\d+)/(top\\.json|topNewList)");

    private void route(HttpExchange ex, String path, Map<String, String> p, byte[] body, String base) throws IOException {
        if (ads.route(ex, path, p, base)) return;
        if (accounts.route(ex, path, p, body, base)) return;
        Matcher m;
        if ((m = DOWNLOAD.matcher(path)).matches()) {
            download(ex, catalogue.byId(Long.parseLong(m.group(1))));
            return;
        }
        if ((m = DATA_PACK.matcher(path)).matches()) {
            JsonObject a = catalogue.byId(Long.parseLong(m.group(1)));
            if (a == null || !a.has("dataPack")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                serveFile(ex, Catalogue.dataPack(a), a.get("packageName").getAsString() + ".zip", "application/zip");
            }
            return;
        }
        if ("/generate_204".equals(path)) {
            // the connectivity check: no portal in between
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        if (path.equals("/story/story.skin")) {
            send(ex, 200, "application/octet-stream", Catalogue.storyPack(catalogue.root.getAsJsonObject("story")));
            return;
        }
        if ((m = ICON.matcher(path)).matches()) {
            JsonObject a = catalogue.byId(Long.parseLong(m.group(1)));
            if (a == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", Catalogue.image(a, 0, 48, 48));
            return;
        }
        if ((m = SHOT.matcher(path)).matches()) {
            JsonObject a = catalogue.byId(Long.parseLong(m.group(1)));
            if (a == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", Catalogue.image(a, Integer.parseInt(m.group(2)), 90, 160));
            return;
        }
        if ((m = H5.matcher(path)).matches()) {
            JsonObject g = null;
            for (JsonElement e : catalogue.array("h5games")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(m.group(2))) g = e.getAsJsonObject();
            }
            if (g == null) send(ex, 404, "text/plain", new byte[0]);
            else if (m.group(1) != null) send(ex, 200, "image/png", Catalogue.image(g, 0, 96, 96));
            else send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + g.get("title").getAsString()
                    + "</title></head><body><h1>" + g.get("title").getAsString() + "</h1><p>" + g.get("desc").getAsString()
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/h5/center")) {
            // the drawer's web entry: the online H5 games, each linked to its page
            StringBuilder html = new StringBuilder("<html><head><title>My Games</title></head><body><h1>My Games</h1>");
            for (JsonElement e : catalogue.array("h5games")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("online").getAsInt() == 1) html.append("<p><a href=\"/h5/game/").append(g.get("id").getAsString())
                        .append("\">").append(g.get("title").getAsString()).append("</a></p>");
            }
            send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ((m = VIDEO.matcher(path)).matches()) {
            JsonObject a = catalogue.byId(Long.parseLong(m.group(1)));
            if (a == null || !a.has("video")) send(ex, 404, "text/plain", new byte[0]);
            else if (m.group(2).equals("wav")) send(ex, 200, "audio/wav", Catalogue.clip(a));
            else send(ex, 200, "text/html; charset=utf-8", ("<html><body><video controls src=\"" + m.group(1)
                    + ".wav\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ((m = APP_JSON.matcher(path)).matches()) {
            String key = p.containsKey("app_id") ? p.get("app_id") : m.group(1);
            detail(ex, catalogue.find(key), base, p);
            return;
        }
        if ((m = CATEGORY_LIST.matcher(path)).matches() || path.equals("/realTimeCategoryNewList")) {
            // a category's tabs: Top most downloaded first, Trends best rated first, New last updated first
            String cat = m.matches() ? m.group(1) : p.get("categoryId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : catalogue.apps) {
                if (a.get("categoryId").getAsString().equals(cat)) list.add(a);
            }
            String key = !m.matches() ? "updateTime" : m.group(2).startsWith("top.") ? "downloads" : "rateScore";
            list.sort((x, y) -> key.equals("updateTime") ? y.get(key).getAsString().compareTo(x.get(key).getAsString())
                    : Double.compare(y.get(key).getAsDouble(), x.get(key).getAsDouble()));
            ok(ex, p, page(list, p, base));
            return;
        }
        if ((m = TOP_LIST.matcher(path)).matches()) {
            String type = "game".equals(m.group(1)) ? "game" : "app";
            List<JsonObject> list = catalogue.ofType(type);
            if (m.group(2).startsWith("new")) {
                // the new list's rankType: 1 daily new (last updated first), 2 weekly noteworthy (best rated first),
                // 3 update hits (most downloaded first)
                String rank = p.getOrDefault("rankType", "1");
                String key = "2".equals(rank) ? "rateScore" : "3".equals(rank) ? "downloads" : "updateTime";
                list.sort((x, y) -> key.equals("updateTime") ? y.get(key).getAsString().compareTo(x.get(key).getAsString())
                        : Double.compare(y.get(key).getAsDouble(), x.get(key).getAsDouble()));
            }
            ok(ex, p, page(list, p, base));
            return;
        }
        switch (path) {
            case "/config.get": {
                JsonObject d = configData(p.get("keys"));
                if (p.get("keys") != null && p.get("keys").contains("configUrl")) {
                    // the backup hosts are this server itself
                    JsonObject urls = new JsonObject();
                    JsonArray api = new JsonArray();
                    api.add(base);
                    urls.add("api", api);
                    urls.add("log", api);
                    d.add("configUrl", urls);
                }
                if (d.has("H5UserCenterEntry")) {
                    // the drawer's web entry: its icon and link are pages of this server
                    JsonObject entry = d.getAsJsonObject("H5UserCenterEntry").deepCopy();
                    for (String k : new String[] {"icon", "url"}) {
                        if (entry.has(k)) entry.addProperty(k, base + entry.get(k).getAsString());
                    }
                    d.add("H5UserCenterEntry", entry);
                }
                ok(ex, p, d);
                return;
            }
            case "/api/appstore_api/page/home/":
                ok(ex, p, home(p, base));
                return;
            case "/app/downloadAddress": {
                JsonObject a = catalogue.find(first(p, "app_id", "packageName", "package_name", "id"));
                detail(ex, a, base, p);
                return;
            }
            case "/app/searchV4":
            case "/app/search":
                ok(ex, p, search(p, base));
                return;
            case "/api/appstore_api/redirect/down": {
                JsonObject a = appForUrl(p.get("old_url"));
                // read whole by the app (RedirectInfo), so the address is at the top level
                JsonObject d = new JsonObject();
                d.addProperty("code", a == null ? 404 : 200);
                d.addProperty("download_url", encrypt(a == null ? p.get("old_url")
                        : base + "/download/" + a.get("id").getAsLong() + ".apk"));
                // an address it has no file for is refused: the app then ends the download failed
                sendJson(ex, a == null ? 404 : 200, d, p);
                return;
            }
            case "/validateURL":
                ok(ex, p, validateUrl(p.get("url"), base));
                return;
            case REMOTE_CONFIG_PATH:
                remoteConfig(ex, p);
                return;
            case "/app_debug/": {
                // debug 1 for a test device: the catalogue's testDevices names it by its id (utdid) or its model (mod)
                JsonArray testDevices = catalogue.array("testDevices");
                JsonObject d = new JsonObject();
                d.addProperty("debug", testDevices.contains(new com.google.gson.JsonPrimitive(p.getOrDefault("utdid", "")))
                        || testDevices.contains(new com.google.gson.JsonPrimitive(p.getOrDefault("mod", ""))) ? 1 : 0);
                sendJson(ex, 200, d, p);
                return;
            }
            case "/downloadinfo.html": {
                // the game's file, read whole by GameDownloadInfoRequest (no envelope)
                JsonObject g = catalogue.find(p.get("gameId"));
                JsonObject d = new JsonObject();
                if (g != null) {
                    long id = g.get("id").getAsLong();
                    d.addProperty("appUrl", base + "/download/" + id + ".apk");
                    d.addProperty("appName", g.get("title").getAsString());
                    d.addProperty("pkgName", g.get("packageName").getAsString());
                    d.addProperty("versionCode", String.valueOf(g.get("versionCode").getAsInt()));
                    d.addProperty("fileSize", String.valueOf(g.get("fileSize").getAsLong()));
                    d.addProperty("appIconUrl", base + "/img/icon/" + id + ".png");
                }
                sendJson(ex, 200, d, p);
                return;
            }
            case "/story.package": {
                // the catalogue's story package: its md5 as id, its version and where it is downloaded
                JsonObject story = catalogue.root.getAsJsonObject("story");
                JsonObject pack = new JsonObject();
                pack.addProperty("id", Catalogue.md5(Catalogue.storyPack(story)));
                pack.addProperty("downloadUrl", base + "/story/story.skin");
                pack.addProperty("skinVersionCode", story.get("version").getAsInt());
                ok(ex, p, pack);
                return;
            }
            case "/pop/download":
            case "/fansFestival/tipPop": {
                // the catalogue's portal pop-up of that key; 10102 says there is none
                JsonElement pop = catalogue.root.getAsJsonObject("portal").get(p.getOrDefault("key", "tipPop"));
                if (pop != null) {
                    ok(ex, p, pop);
                } else {
                    JsonObject none = new JsonObject();
                    none.addProperty("code", 10102);
                    none.addProperty("msg", "no pop-up");
                    sendJson(ex, 200, none, p);
                }
                return;
            }
            case "/fb.fansShare": {
                // the fan share of that type (FansShareRequest): its text, the picture of its app, a link per channel
                JsonElement share = catalogue.root.getAsJsonObject("portal").getAsJsonObject("fansShare").get(p.getOrDefault("type", ""));
                JsonObject a = share == null ? null : catalogue.byId(share.getAsJsonObject().get("appId").getAsLong());
                if (a == null) {
                    JsonObject none = new JsonObject();
                    none.addProperty("code", 10102);
                    none.addProperty("msg", "no share");
                    sendJson(ex, 200, none, p);
                    return;
                }
                long id = a.get("id").getAsLong();
                JsonObject d = new JsonObject();
                d.addProperty("title", share.getAsJsonObject().get("title").getAsString() + a.get("title").getAsString());
                d.addProperty("desc", share.getAsJsonObject().get("desc").getAsString());
                d.addProperty("imgUrl", base + "/img/shot/" + id + "_1.png");
                JsonObject link = new JsonObject();
                for (String channel : new String[] {"facebook", "twitter", "messenger", "whatsapp"}) {
                    link.addProperty(channel, base + "/share?publishId=" + id + "&channel=" + channel);
                }
                d.add("link", link);
                ok(ex, p, d);
                return;
            }
            case "/app/silentBindPackList":
                // the apps the catalogue binds, with where each shows
                ok(ex, p, catalogue.array("boundApps"));
                return;
            case "/upload":
            case "/uac/app/complete/loginfirst":
                ok(ex, p, new JsonObject());
                return;
            case "/user/check-increment-update.json":
                ok(ex, p, updates(body, p, base));
                return;
            case "/selfTrigger.getMsg":
                ok(ex, p, localMessages(base));
                return;
            case "/get/msg":
                pullMessages(ex, p, base);
                return;
            case "/show/msg": {
                // lock-screen messages stay showable until the user closed three of them
                JsonObject d = new JsonObject();
                d.addProperty("code", 200);
                int closed = intParam(p, 0, "closeNumber");
                d.addProperty("closeCount", closed);
                d.addProperty("showable", closed < 3 ? 1 : 0);
                sendJson(ex, 200, d, p);
                return;
            }
            default:
                break;
        }
        if (detailExtras(ex, path, p, base)) return;
        if (path.equals("/app/keywordWithTag")) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonElement> g : catalogue.root.getAsJsonObject("hotKeywords").entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("tag", g.getKey());
                JsonArray words = new JsonArray();
                for (JsonElement w : g.getValue().getAsJsonArray()) {
                    JsonObject word = new JsonObject();
                    word.addProperty("word", w.getAsString());
                    words.add(word);
                }
                group.add("keywords", words);
                groups.add(group);
            }
            ok(ex, p, groups);
            return;
        }
        if (path.equals("/searchHit")) {
            // suggestions: the apps whose words start with what was typed
            String typed = p.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
            JsonArray words = new JsonArray();
            JsonArray apps = new JsonArray();
            for (JsonObject a : catalogue.search(typed, null)) {
                words.add(a.get("title").getAsString());
                if (apps.size() < 3) apps.add(catalogue.appJson(a, base));
            }
            JsonObject d = new JsonObject();
            d.add("searchHintWords", words);
            d.add("searchHintAppList", apps);
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            JsonObject common = new JsonObject();
            common.addProperty("batchId", "hint-" + typed);
            o.add("common", common);
            o.add("data", d);
            sendJson(ex, 200, o, p);
            return;
        }
        if (path.contains("AlsoLike") || path.contains("Recommend") || path.contains("recommend") || path.contains("U2I")) {
            // apps of the same kind as the one named (or most downloaded), without it
            JsonObject named = catalogue.find(first(p, "packageName", "app_id", "id"));
            JsonArray apps = new JsonArray();
            for (JsonObject a : catalogue.ofType(named == null ? null : named.get("type").getAsString())) {
                if (a != named && apps.size() < intParam(p, 12, "size", "count")) apps.add(catalogue.appJson(a, base));
            }
            JsonObject d = new JsonObject();
            d.add("recommendApps", apps);
            d.add("apps", apps);
            ok(ex, p, d);
            return;
        }
        if (path.contains("eatured")) {
            ok(ex, p, featured(p, base, path.contains("game") ? 7 : 6));
            return;
        }
        if (path.contains("List") || path.contains("list")) {
            // any other list: the catalogue's apps, by category or kind when asked, a page at a time
            List<JsonObject> list = new ArrayList<>();
            String cat = first(p, "categoryId", "category_id");
            String kind = path.contains("game") || "game".equals(p.get("type")) ? "game"
                    : path.contains("soft") || "app".equals(p.get("type")) ? "app" : null;
            for (JsonObject a : catalogue.ofType(kind)) {
                if (cat == null || cat.equals(a.get("categoryId").getAsString())) list.add(a);
            }
            ok(ex, p, page(list, p, base));
            return;
        }
        if (isStatPath(path)) {
            System.out.println("stat: " + path + " " + p);
            JsonObject d = new JsonObject();
            d.addProperty("received", recorded(path).size());
            ok(ex, p, d);
            return;
        }
        JsonObject err = new JsonObject();
        err.addProperty("code", 404);
        err.addProperty("status", 0);
        err.addProperty("msg", "no such path: " + path);
        sendJson(ex, 404, err, p);
    }

    /** Stats, action logs and other reports: answered with success and recorded. */
    static boolean isStatPath(String path) {
        String l = path.toLowerCase();
        return l.contains("stat") || l.contains("log") || l.contains("report") || l.contains("send_action")
                || l.contains("track");
    }

    // ---------------------------------------------------------------- answers

    /**
     * The detail page's side requests (versions, news, videos, tag apps), categories, the installer
     * check and the share lookup. Returns false for any other path.
     */
    private boolean detailExtras(HttpExchange ex, String path, Map<String, String> p, String base) throws IOException {
        JsonObject a = catalogue.find(first(p, "publishId", "packageName", "urlTag", "pId", "app_id", "id"));
        switch (path) {
            case "/app.historyVersion": {
                // the current version first, then the older ones the catalogue lists; start/size page it
                List<JsonObject> versions = new ArrayList<>();
                if (a != null) {
                    versions.add(version(a, a, base, 1));
                    if (a.has("history")) {
                        for (JsonElement h : a.getAsJsonArray("history")) versions.add(version(a, h.getAsJsonObject(), base, 0));
                    }
                }
                int start = Math.min(versions.size(), Math.max(0, intParam(p, 0, "start")));
                int end = Math.min(versions.size(), start + Math.max(1, intParam(p, 10, "size")));
                JsonArray arr = new JsonArray();
                for (JsonObject v : versions.subList(start, end)) arr.add(v);
                JsonObject d = new JsonObject();
                d.add("version", arr);
                ok(ex, p, d);
                return true;
            }
            case "/v3/app/detail/news":
            case "/v3/app/detail/video":
            case "/v3/app/detail/gameSpecial": {
                // news are the app's release notes; videos the app's promo clip
                JsonObject d = new JsonObject();
                JsonArray news = new JsonArray();
                if (a != null && intParam(p, 1, "page") == 1) news.add(news(a, base));
                if (!path.endsWith("video")) d.add("news", news);
                JsonArray videos = new JsonArray();
                if (a != null && a.has("video") && intParam(p, 1, "page") == 1) videos.add(video(a, base));
                if (!path.endsWith("news")) d.add("videos", videos);
                if (path.endsWith("gameSpecial")) {
                    JsonObject welfare = new JsonObject();
                    welfare.addProperty("size", 0);
                    d.add("welfare", welfare);
                }
                ok(ex, p, d);
                return true;
            }
            case "/app.smartTagApps": {
                // apps sharing a tag with the one named
                JsonArray apps = new JsonArray();
                for (JsonObject o : catalogue.apps) {
                    if (o == a || a == null) continue;
                    for (JsonElement t : o.getAsJsonArray("tags")) {
                        if (a.getAsJsonArray("tags").contains(t)) {
                            apps.add(catalogue.appJson(o, base));
                            break;
                        }
                    }
                }
                JsonObject d = new JsonObject();
                d.add("apps", apps);
                ok(ex, p, d);
                return true;
            }
            case "/api/appstore_api/category/home_new": {
                String t = p.getOrDefault("type", "");
                String kind = t.contains("game") || "2".equals(t) ? "game" : t.isEmpty() ? null : "app";
                JsonArray cats = new JsonArray();
                for (JsonElement e : catalogue.array("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    if (kind == null || kind.equals(c.get("type").getAsString())) cats.add(c);
                }
                ok(ex, p, cats);
                return true;
            }
            case "/api/appstore_api/category/list": {
                // one page of a category's apps from "from"; "from" comes back only while more are left
                List<JsonObject> list = new ArrayList<>();
                String cat = first(p, "categoryId", "category_id");
                for (JsonObject o : catalogue.apps) {
                    if (cat == null || cat.equals(o.get("categoryId").getAsString())) list.add(o);
                }
                int from = Math.min(list.size(), Math.max(0, intParam(p, 0, "from")));
                int to = Math.min(list.size(), from + Math.max(1, intParam(p, 30, "size")));
                JsonObject d = new JsonObject();
                d.add("apps", catalogue.appsJson(list.subList(from, to), base));
                if (to < list.size()) d.addProperty("from", to);
                ok(ex, p, d);
                return true;
            }
            case "/installer/check": {
                // a package the catalogue holds is included; white-listed when its md5 is the catalogue's;
                // isLatestVersion is 1 when the catalogue has a higher version (InstallerCheckResult.canUpdate)
                JsonObject c = catalogue.byPackage(p.getOrDefault("checkPackageName", ""));
                JsonObject d = new JsonObject();
                d.addProperty("reqStatus", 0);
                d.addProperty("malwareCount", 0);
                d.addProperty("business", 0);
                d.addProperty("isIncluded", c == null ? 0 : 1);
                d.addProperty("whiteList", c != null && c.get("md5").getAsString().equalsIgnoreCase(p.getOrDefault("checkMD5", "")) ? 1 : 0);
                d.addProperty("isLatestVersion", c != null && c.get("versionCode").getAsInt() > intParam(p, 0, "checkVersionCode") ? 1 : 0);
                if (c != null) d.add("app", catalogue.appJson(c, base));
                ok(ex, p, d);
                return true;
            }
            case "/installer/whitelist": {
                // every catalogue package is trusted; its files are not signed, so the file's md5 stands in
                JsonArray list = new JsonArray();
                for (JsonObject o : catalogue.apps) {
                    JsonObject item = new JsonObject();
                    item.addProperty("packageName", o.get("packageName").getAsString());
                    item.addProperty("apkSignature", o.get("md5").getAsString());
                    list.add(item);
                }
                ok(ex, p, list);
                return true;
            }
            case "/share": {
                // the shared resource, as ResourceDetail reads it (data.data)
                JsonObject d = new JsonObject();
                if (a != null) {
                    long id = a.get("id").getAsLong();
                    JsonObject r = new JsonObject();
                    r.addProperty("downloadAddress", base + "/download/" + id + ".apk");
                    r.addProperty("fileName", a.get("title").getAsString() + ".apk");
                    r.addProperty("icon", base + "/img/icon/" + id + ".png");
                    r.addProperty("packageName", a.get("packageName").getAsString());
                    r.addProperty("publishId", id);
                    r.addProperty("versionCode", String.valueOf(a.get("versionCode").getAsInt()));
                    r.addProperty("size", Catalogue.sizeText(a.get("fileSize").getAsLong()));
                    r.addProperty("uniqueId", a.get("packageName").getAsString() + "_" + a.get("versionCode").getAsInt());
                    d.add("data", r);
                }
                ok(ex, p, d);
                return true;
            }
            case "/api/appstore_api/h5game/category": {
                // one tab per category of the H5 games
                JsonArray tabs = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (JsonElement e : catalogue.array("h5games")) {
                    String c = e.getAsJsonObject().get("category").getAsString();
                    if (seen.contains(c)) continue;
                    seen.add(c);
                    JsonObject t = new JsonObject();
                    t.addProperty("id", seen.size());
                    t.addProperty("title", Character.toUpperCase(c.charAt(0)) + c.substring(1));
                    t.addProperty("category", c);
                    tabs.add(t);
                }
                ok(ex, p, tabs);
                return true;
            }
            case "/api/appstore_api/h5game/list":
            case "/api/appstore_api/h5game/check": {
                // list: the online games of a category (all when none named), ten a page;
                // check: the asked ids as they stand now (is_online tells a game taken down)
                String cat = p.get("category");
                List<String> ids = java.util.Arrays.asList(p.getOrDefault("ids", "").split(","));
                boolean check = path.endsWith("check");
                List<JsonObject> games = new ArrayList<>();
                for (JsonElement e : catalogue.array("h5games")) {
                    JsonObject g = e.getAsJsonObject();
                    if (check ? ids.contains(g.get("id").getAsString())
                            : g.get("online").getAsInt() == 1 && (cat == null || cat.isEmpty() || cat.equals(g.get("category").getAsString()))) {
                        games.add(g);
                    }
                }
                int from = check ? 0 : Math.min(games.size(), (Math.max(1, intParam(p, 1, "page")) - 1) * 10);
                JsonArray arr = new JsonArray();
                for (JsonObject g : games.subList(from, check ? games.size() : Math.min(games.size(), from + 10))) {
                    arr.add(miniGame(g, base));
                }
                ok(ex, p, arr);
                return true;
            }
            case "/api/appstore_api/game_zone/feed":
            case "/api/appstore_api/game_zone/similar": {
                // a post per catalogue game (its release note); similar leaves out the one asked about
                String skip = p.getOrDefault("item_id", "");
                List<JsonObject> games = new ArrayList<>();
                for (JsonObject g : catalogue.ofType("game")) {
                    if (!("p" + g.get("id").getAsLong()).equals(skip)) games.add(g);
                }
                int size = Math.max(1, intParam(p, 10, "size"));
                int from = path.endsWith("feed") ? Math.min(games.size(), (Math.max(1, intParam(p, 1, "page")) - 1) * size) : 0;
                JsonArray arr = new JsonArray();
                for (JsonObject g : games.subList(from, Math.min(games.size(), from + size))) arr.add(post(g, base));
                ok(ex, p, arr);
                return true;
            }
            case "/api/appstore_api/game_zone/detail": {
                String item = p.getOrDefault("item_id", "");
                JsonObject g = catalogue.find(first(p, "app_id"));
                if (g == null && item.startsWith("p")) g = catalogue.find(item.substring(1));
                JsonObject d = new JsonObject();
                if (g != null) {
                    d.add("post", post(g, base));
                    d.add("app", catalogue.appJson(g, base));
                }
                ok(ex, p, d);
                return true;
            }
            case "/api/appstore_api/comment/info": {
                // how many comments the catalogue holds for each post asked about
                JsonObject count = new JsonObject();
                for (String vid : p.getOrDefault("vids", "").split(",")) {
                    if (!vid.isEmpty()) count.addProperty(vid, String.valueOf(comments(vid).size()));
                }
                JsonObject d = new JsonObject();
                d.add("count", count);
                ok(ex, p, d);
                return true;
            }
            case "/fapi/comment/comment/list_stack": {
                // a post's comments from the catalogue, num at a time, after the comment cid_start (first page when empty)
                List<JsonObject> all = comments(p.getOrDefault("vid", ""));
                int from = 0;
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).get("cid").getAsString().equals(p.get("cid_start"))) from = i + 1;
                }
                JsonArray arr = new JsonArray();
                for (JsonObject c : all.subList(from, Math.min(all.size(), from + Math.max(1, intParam(p, 10, "num"))))) arr.add(c);
                ok(ex, p, arr);
                return true;
            }
            case "/special.detail": {
                // one special of the catalogue: its name and cover, and its apps as one titled group
                JsonObject s = special(first(p, "specialId", "id"));
                if (s == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return true;
                }
                JsonObject group = new JsonObject();
                group.addProperty("title", s.get("title").getAsString());
                group.add("apps", catalogue.appsJson(specialApps(s), base));
                JsonArray groups = new JsonArray();
                groups.add(group);
                JsonObject d = new JsonObject();
                d.addProperty("id", s.get("id").getAsInt());
                d.addProperty("specialName", s.get("title").getAsString());
                d.addProperty("icon", base + "/img/shot/" + s.getAsJsonArray("appIds").get(0).getAsLong() + "_1.png");
                d.add("titleList", groups);
                ok(ex, p, d);
                return true;
            }
            case "/special.multiPage": {
                // a special with pages (its pageNext): a tab for all its apps and one per kind, the tab's apps a page at a time
                JsonObject s = special(p.getOrDefault("cardId", ""));
                if (s == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return true;
                }
                String kind = p.getOrDefault("type", "");
                List<JsonObject> apps = new ArrayList<>();
                JsonArray tabs = new JsonArray();
                tabs.add(specialTab(s, "All", ""));
                for (JsonObject app : specialApps(s)) {
                    String t = app.get("type").getAsString();
                    if (kind.isEmpty() || kind.equals(t)) apps.add(app);
                    boolean listed = false;
                    for (JsonElement tab : tabs) listed |= t.equals(tab.getAsJsonObject().getAsJsonObject("args").get("type").getAsString());
                    if (!listed) tabs.add(specialTab(s, t.equals("game") ? "Games" : "Apps", t));
                }
                int size = Math.max(1, intParam(p, 10, "size"));
                int from = Math.min(apps.size(), (Math.max(1, intParam(p, 1, "page")) - 1) * size);
                JsonObject d = new JsonObject();
                d.addProperty("id", s.get("id").getAsInt());
                d.addProperty("title", s.get("title").getAsString());
                d.add("apps", catalogue.appsJson(apps.subList(from, Math.min(apps.size(), from + size)), base));
                d.add("tabs", tabs);
                ok(ex, p, d);
                return true;
            }
            case "/discovery/specials": {
                // the specials list, a page at a time: cover, number of apps, the first app as the best one
                int size = Math.max(1, intParam(p, 10, "size"));
                ok(ex, p, specialsPage((Math.max(1, intParam(p, 1, "page")) - 1) * size, size, false, base));
                return true;
            }
            case "/app.listBySpecial": {
                // a topic's apps, the topic named by the request's urlTag: the story's topic lists the story's appIds
                JsonObject story = catalogue.root.getAsJsonObject("story");
                JsonObject d = new JsonObject();
                if (story.get("urlTag").getAsString().equals(p.get("urlTag"))) {
                    JsonObject topic = new JsonObject();
                    topic.add("apps", catalogue.appsJson(specialApps(story), base));
                    d.add("topic", topic);
                }
                ok(ex, p, d);
                return true;
            }
            case "/special.list": {
                // the specials centre: the same items from `start`, under "specials"; hot=1 puts the most downloaded first
                JsonObject d = new JsonObject();
                d.add("specials", specialsPage(intParam(p, 0, "start"), Math.max(1, intParam(p, 20, "size")),
                        "1".equals(p.get("hot")), base));
                ok(ex, p, d);
                return true;
            }
            case "/special.alsoLike": {
                // the other specials, as SpecialRecommendData reads them
                String id = first(p, "specialId", "id");
                JsonArray others = new JsonArray();
                for (JsonElement e : catalogue.array("specials")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("id").getAsString().equals(id)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.get("id").getAsString());
                    o.addProperty("name", s.get("title").getAsString());
                    o.addProperty("icon", base + "/img/icon/" + s.getAsJsonArray("appIds").get(0).getAsLong() + ".png");
                    others.add(o);
                }
                JsonObject d = new JsonObject();
                d.addProperty("specialId", id);
                d.add("specials", others);
                ok(ex, p, d);
                return true;
            }
            case "/app.mustHaveColumns": {
                // the must-have screen: a column per category, its apps most downloaded first
                JsonArray columns = new JsonArray();
                for (JsonElement e : catalogue.array("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    List<JsonObject> apps = new ArrayList<>();
                    for (JsonObject o : catalogue.apps) {
                        if (o.get("categoryId").getAsInt() == c.get("id").getAsInt()) apps.add(o);
                    }
                    if (apps.isEmpty()) continue;
                    apps.sort((x, y) -> Long.compare(y.get("downloads").getAsLong(), x.get("downloads").getAsLong()));
                    JsonObject col = new JsonObject();
                    col.addProperty("title", c.get("name").getAsString());
                    col.addProperty("description", "");
                    col.add("apps", catalogue.appsJson(apps, base));
                    columns.add(col);
                }
                JsonObject d = new JsonObject();
                d.add("columns", columns);
                ok(ex, p, d);
                return true;
            }
            case "/basic.businessAd.moneyShield":
                ok(ex, p, page(catalogue.ofType("app"), p, base));
                return true;
            case "/install/app":
            case "/fapi/fcm/device/sub_fcm_topic_async":
                // reports: recorded, answered with success
                ok(ex, p, new JsonObject());
                return true;
            default:
                return false;
        }
    }

    /** The catalogue's comments on a post (vid "p" + game id), oldest first, as BraroRiaCommentBean reads them. */
    private List<JsonObject> comments(String vid) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = catalogue.array("comments");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (!vid.equals("p" + c.get("appId").getAsLong())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("cid", "c" + (i + 1));
            o.addProperty("vid", vid);
            o.addProperty("body", c.get("body").getAsString());
            o.addProperty("tm", c.get("time").getAsString());
            o.addProperty("uid", "u" + c.get("user").getAsString().toLowerCase(java.util.Locale.ROOT));
            JsonObject user = new JsonObject();
            user.addProperty("uid", "u" + c.get("user").getAsString().toLowerCase(java.util.Locale.ROOT));
            user.addProperty("nickname", c.get("user").getAsString());
            user.addProperty("avatar_url", "");
            o.add("userinfo", user);
            out.add(o);
        }
        return out;
    }

    /** A multi-page special's tab (SpecialTag), or its pageNext when name is null: its path and the arguments it asks with. */
    private static JsonObject specialTab(JsonObject special, String name, String type) {
        JsonObject args = new JsonObject();
        args.addProperty("cardId", special.get("id").getAsString());
        args.addProperty("cardType", "special");
        args.addProperty("type", type);
        JsonObject tab = new JsonObject();
        // relative to the api host: the app sends it as a path segment
        tab.addProperty("url", "special.multiPage");
        if (name != null) tab.addProperty("name", name);
        tab.add("args", args);
        return tab;
    }

    /** One entry of the version history, as AppOldVersionBean reads it. */
    private static JsonObject version(JsonObject app, JsonObject v, String base, int latest) {
        long id = app.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("packageId", id);
        o.addProperty("packageName", app.get("packageName").getAsString());
        o.addProperty("title", app.get("title").getAsString());
        o.addProperty("icon", base + "/img/icon/" + id + ".png");
        o.addProperty("versionName", v.get("versionName").getAsString());
        o.addProperty("versionCode", v.get("versionCode").getAsInt());
        o.addProperty("size", Catalogue.sizeText(app.get("fileSize").getAsLong()));
        o.addProperty("updateTime", v.get("updateTime").getAsString());
        o.addProperty("downloadUrl", base + "/download/" + id + ".apk");
        o.addProperty("islatest", latest);
        return o;
    }

    /** An H5 game as MiniGame reads it; it opens the page this server serves under /h5/game/. */
    private static JsonObject miniGame(JsonObject g, String base) {
        long id = g.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", g.get("title").getAsString());
        o.addProperty("desc", g.get("desc").getAsString());
        o.addProperty("category", g.get("category").getAsString());
        o.addProperty("icon", base + "/img/h5/" + id + ".png");
        o.addProperty("image", base + "/img/h5/" + id + ".png");
        o.addProperty("is_online", g.get("online").getAsInt());
        o.addProperty("ad_btn", "Play");
        JsonObject jump = new JsonObject();
        jump.addProperty("url", base + "/h5/game/" + id);
        o.addProperty("jump_info", jump.toString());
        return o;
    }

    /**
     * A game's release note as a game-zone post (GamePostItem), by the store's own account; a game with a promo clip
     * posts it as a video (its attachment plays the clip, its cover is the first screenshot).
     */
    private JsonObject post(JsonObject g, String base) {
        long id = g.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("item_id", "p" + id);
        o.addProperty("item_gid", "g" + id);
        o.addProperty("postType", g.has("video") ? "video" : "text");
        o.addProperty("title", g.get("title").getAsString() + ": " + g.get("changelog").getAsString());
        o.addProperty("packageName", g.get("packageName").getAsString());
        JsonArray attachments = new JsonArray();
        if (g.has("video")) {
            JsonObject clip = new JsonObject();
            clip.addProperty("cover", base + "/img/shot/" + id + "_1.png");
            clip.addProperty("duration", g.getAsJsonObject("video").get("seconds").getAsInt());
            clip.addProperty("ctype", "video");
            clip.addProperty("resource_id", "v" + id);
            clip.addProperty("video_url", base + "/video/" + id + ".wav");
            attachments.add(clip);
        }
        o.add("attachments", attachments);
        JsonObject author = new JsonObject();
        author.addProperty("uid", "store");
        author.addProperty("nickname", "App Store");
        author.addProperty("avatar_url", base + "/img/icon/" + id + ".png");
        author.addProperty("gc_type", "ogc");
        o.add("author", author);
        o.addProperty("views", String.valueOf(g.get("downloads").getAsLong()));
        o.addProperty("tags", String.join(",", tagNames(g)));
        o.addProperty("likes", "0");
        o.addProperty("comment", String.valueOf(comments("p" + id).size()));
        o.addProperty("repost", "0");
        o.addProperty("publish", g.get("updateTime").getAsString());
        o.addProperty("dislikes", "0");
        o.addProperty("score", String.valueOf(g.get("rateScore").getAsFloat()));
        o.addProperty("dowloads", String.valueOf(g.get("downloads").getAsLong()));
        return o;
    }

    private static List<String> tagNames(JsonObject a) {
        List<String> names = new ArrayList<>();
        for (JsonElement t : a.getAsJsonArray("tags")) names.add(t.getAsString());
        return names;
    }

    /** The app's promo clip as one BraroRia item. */
    private static JsonObject video(JsonObject a, String base) {
        long id = a.get("id").getAsLong();
        JsonObject v = a.getAsJsonObject("video");
        JsonObject o = new JsonObject();
        o.addProperty("name", v.get("name").getAsString());
        o.addProperty("thumbImageUrl", base + "/img/shot/" + id + "_1.png");
        o.addProperty("giftVideoId", id);
        o.addProperty("resourceUrl", base + "/video/" + id + ".wav");
        o.addProperty("duration", v.get("seconds").getAsInt());
        o.addProperty("publishTime", java.time.LocalDate.parse(a.get("updateTime").getAsString())
                .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
        return o;
    }

    /** The app's release note as one GameInformation item. */
    private static JsonObject news(JsonObject a, String base) {
        long id = a.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("title", a.get("title").getAsString() + " " + a.get("versionName").getAsString());
        o.addProperty("desc", a.get("changelog").getAsString());
        o.addProperty("picture", base + "/img/shot/" + id + "_1.png");
        o.addProperty("publishTime", java.time.LocalDate.parse(a.get("updateTime").getAsString())
                .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
        o.addProperty("link", base + "/v3/app/" + id + ".json");
        return o;
    }

    /** Where the app's remote config (ConfigSetting host + path) fetches its sections. */
    public static final String REMOTE_CONFIG_PATH = "/api/appstore_api/config/remote";

    /**
     * The sections changed since the update times the app sent ("section_utimes", a JSON object
     * section to time), encrypted as the app's decoder reads them.
     */
    private void remoteConfig(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject held = new JsonObject();
        try {
            String t = p.get("section_utimes");
            if (t != null && !t.isEmpty()) held = com.google.gson.JsonParser.parseString(t).getAsJsonObject();
        } catch (RuntimeException ignored) {
            // an unreadable list counts as none held
        }
        JsonObject changed = new JsonObject();
        // the ad sections of stubs/ads.json stand over the catalogue's sections of the same name
        JsonObject sections = catalogue.root.getAsJsonObject("remoteConfig").deepCopy();
        if (ads.config.has("remoteConfig")) {
            for (Map.Entry<String, JsonElement> e : ads.config.getAsJsonObject("remoteConfig").entrySet()) {
                sections.add(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> e : sections.entrySet()) {
            long utime = e.getValue().getAsJsonObject().get("utime").getAsLong();
            long have = held.has(e.getKey()) ? held.get(e.getKey()).getAsLong() : -1;
            if (utime > have) changed.add(e.getKey(), e.getValue());
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("data", encrypt(changed.toString()));
        sendJson(ex, 200, o, p);
    }

    private JsonObject configData(String keys) {
        JsonObject cfg = catalogue.config();
        if (keys == null || keys.isEmpty()) return cfg;
        JsonObject d = new JsonObject();
        for (String k : keys.split(",")) {
            JsonElement v = cfg.get(k.trim());
            if (v != null) d.add(k.trim(), v);
        }
        return d;
    }

    /** Home feed: one page is two specials; page 1 also carries the banners and the head tabs. */
    private JsonObject home(Map<String, String> p, String base) {
        int page = intParam(p, 1, "page", "p");
        JsonArray specials = catalogue.array("specials");
        int per = 2;
        JsonObject d = new JsonObject();
        d.addProperty("batchId", "b" + page + "-" + specials.size());
        d.addProperty("page", page);
        JsonArray banners = new JsonArray();
        if (page == 1) {
            for (JsonElement e : catalogue.array("banners")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject a = catalogue.byId(b.get("appId").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("id", b.get("id").getAsLong());
                o.addProperty("title", b.get("title").getAsString());
                o.addProperty("picture", base + "/img/shot/" + a.get("id").getAsLong() + "_1.png");
                o.addProperty("publishId", a.get("id").getAsLong());
                o.addProperty("jumpUrl", base + "/v3/app/" + a.get("id").getAsLong() + ".json");
                // what a tap opens: the app's detail page
                o.addProperty("newVersionContent", "nineapps://AppDetail?id=" + a.get("packageName").getAsString());
                banners.add(o);
            }
        }
        d.add("banner", banners);
        // the head tabs above the feed, each with its app's icon and the link a tap opens
        JsonArray heads = new JsonArray();
        for (JsonElement e : page == 1 ? catalogue.array("headAgility") : new JsonArray()) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("iconUrl", base + "/img/icon/" + h.remove("appId").getAsLong() + ".png");
            h.addProperty("bigIconUrl", h.get("iconUrl").getAsString());
            heads.add(h);
        }
        d.add("headAgility", heads);
        JsonArray items = new JsonArray();
        JsonArray cards = page == 1 ? catalogue.array("contentCards") : new JsonArray();
        int first = (page - 1) * per;
        int end = Math.min(specials.size(), page * per);
        for (int i = first; i <= end; i++) {
            // page 1's content cards stand after as many specials as their `after` says (0: the top of the feed)
            for (JsonElement c : cards) {
                if (Math.min(c.getAsJsonObject().get("after").getAsInt(), end - first) == i - first) items.add(contentCard(c.getAsJsonObject(), base));
            }
            if (i == end) break;
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("special", special(specials.get(i).getAsJsonObject(), base));
            items.add(item);
        }
        d.add("items", items);
        d.addProperty("hasNext", page * per < specials.size());
        return d;
    }

    /**
     * A content card item of the home feed (item type 28 video, 29 app, 40 banner, 41 avatar card): its background is
     * the app's first screenshot, a card marked `video` plays the app's clip, an `author` shows with the app's icon.
     */
    private JsonObject contentCard(JsonObject c, String base) {
        JsonObject a = catalogue.byId(c.get("appId").getAsLong());
        long id = a.get("id").getAsLong();
        JsonObject card = new JsonObject();
        card.addProperty("id", c.get("id").getAsInt());
        card.addProperty("title", c.get("title").getAsString());
        card.addProperty("cardBg", base + "/img/shot/" + id + "_1.png");
        card.add("app", catalogue.appJson(a, base));
        if (c.has("video") && a.has("video")) {
            int seconds = a.getAsJsonObject("video").get("seconds").getAsInt();
            card.addProperty("videoUrl", base + "/video/" + id + ".html");
            card.addProperty("videoTotalTime", String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
        }
        if (c.has("author")) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("picUrl", base + "/img/icon/" + id + ".png");
            avatar.addProperty("name", c.get("author").getAsString());
            card.add("avatar", avatar);
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", c.get("type").getAsInt());
        item.add("contentCard", card);
        return item;
    }

    /** A featured tab (FeatureData): the specials of that kind (appType 6 apps, 7 games) as type-1 items, two a page. */
    private JsonObject featured(Map<String, String> p, String base, int appType) {
        int page = Math.max(1, intParam(p, 1, "page"));
        List<JsonObject> of = new ArrayList<>();
        for (JsonElement e : catalogue.array("specials")) {
            if (e.getAsJsonObject().get("appType").getAsInt() == appType) of.add(e.getAsJsonObject());
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 2; i < Math.min(of.size(), page * 2); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("special", special(of.get(i), base));
            items.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("batchId", "f" + appType + "-" + page);
        d.add("items", items);
        return d;
    }

    /** Specials of the catalogue from `from`: cover, number of apps, the first app as the best one. */
    private JsonArray specialsPage(int from, int size, boolean hot, String base) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : catalogue.array("specials")) all.add(e.getAsJsonObject());
        if (hot) {
            java.util.function.ToLongFunction<JsonObject> downloads =
                    s -> specialApps(s).stream().mapToLong(a -> a.get("downloads").getAsLong()).sum();
            all.sort(java.util.Comparator.comparingLong(downloads).reversed());
        }
        JsonArray list = new JsonArray();
        for (int i = Math.min(all.size(), from); i < Math.min(all.size(), from + size); i++) {
            JsonObject s = all.get(i);
            List<JsonObject> apps = specialApps(s);
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("id").getAsInt());
            o.addProperty("icon", base + "/img/shot/" + apps.get(0).get("id").getAsLong() + "_1.png");
            o.addProperty("haveBest", 1);
            o.addProperty("appSize", apps.size());
            o.add("app", catalogue.appsJson(apps.subList(0, 1), base).get(0));
            list.add(o);
        }
        return list;
    }

    private JsonObject special(JsonObject s, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsLong());
        o.addProperty("title", s.get("title").getAsString());
        o.addProperty("appType", s.get("appType").getAsInt());
        // where its page reads the special from (AppSpecial's data-source; the page takes the id from its digits)
        o.addProperty("data-source", "/special/" + s.get("id").getAsLong() + ".json");
        if (s.has("multiPage")) o.add("pageNext", specialTab(s, null, ""));
        JsonArray apps = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("appIds")) {
            apps.add(catalogue.appJson(catalogue.byId(id.getAsLong()), base));
        }
        o.add("apps", apps);
        return o;
    }

    private void detail(HttpExchange ex, JsonObject a, String base, Map<String, String> p) throws IOException {
        if (a == null) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 404);
            err.addProperty("msg", "no such app");
            sendJson(ex, 200, err, p);
            return;
        }
        JsonObject d = new JsonObject();
        d.add("app", catalogue.appJson(a, base));
        JsonArray related = new JsonArray();
        for (JsonObject o : catalogue.ofType(a.get("type").getAsString())) {
            if (o != a && related.size() < 4) related.add(catalogue.appJson(o, base));
        }
        d.add("relatedApps", related);
        for (JsonElement e : catalogue.array("specials")) {
            // the first special that lists the app is its topic
            if (e.getAsJsonObject().getAsJsonArray("appIds").contains(a.get("id")) && !d.has("topic")) {
                JsonObject topic = new JsonObject();
                topic.addProperty("id", e.getAsJsonObject().get("id").getAsLong());
                topic.addProperty("title", e.getAsJsonObject().get("title").getAsString());
                topic.add("apps", catalogue.appsJson(specialApps(e.getAsJsonObject()), base));
                d.add("topic", topic);
            }
        }
        ok(ex, p, d);
    }

    /**
     * Update check: the body lists installed packages ([{"package_name", "version_code"}]); each
     * catalogue app with a higher version code comes back as an update, forced when the installed
     * version is below the app's minVersionCode. The asking client itself (its appPackageName and
     * versionCode parameters) is checked with them, as the store offers the client its own update.
     */
    private JsonObject updates(byte[] body, Map<String, String> p, String base) {
        JsonArray updates = new JsonArray();
        JsonArray installed;
        try {
            installed = com.google.gson.JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            installed = new JsonArray();
        }
        if (p.containsKey("appPackageName") && p.containsKey("versionCode") && !listed(installed, p.get("appPackageName"))) {
            JsonObject self = new JsonObject();
            self.addProperty("package_name", p.get("appPackageName"));
            self.addProperty("version_code", Integer.parseInt(p.get("versionCode")));
            installed.add(self);
        }
        for (JsonElement e : installed) {
            JsonObject i = e.getAsJsonObject();
            JsonObject a = catalogue.byPackage(i.get("package_name").getAsString());
            if (a == null || a.get("versionCode").getAsInt() <= i.get("version_code").getAsInt()) continue;
            JsonObject u = new JsonObject();
            long id = a.get("id").getAsLong();
            u.addProperty("package_name", a.get("packageName").getAsString());
            u.addProperty("download_address", base + "/download/" + id + ".apk");
            u.addProperty("size", a.get("fileSize").getAsLong());
            u.addProperty("version_code", String.valueOf(a.get("versionCode").getAsInt()));
            u.addProperty("version_name", a.get("versionName").getAsString());
            u.addProperty("description", a.get("changelog").getAsString());
            u.addProperty("icon", base + "/img/icon/" + id + ".png");
            u.addProperty("appName", a.get("title").getAsString());
            u.addProperty("publishId", id);
            // below the lowest version the catalogue still allows, the update is forced
            u.addProperty("forceUpdate", a.has("minVersionCode") && i.get("version_code").getAsInt() < a.get("minVersionCode").getAsInt());
            updates.add(u);
        }
        JsonObject d = new JsonObject();
        d.add("updateApps", updates);
        d.add("replaceApps", new JsonArray());
        return d;
    }

    /** Whether the update check's list names that package. */
    private static boolean listed(JsonArray installed, String pkg) {
        for (JsonElement e : installed) {
            if (e.getAsJsonObject().get("package_name").getAsString().equals(pkg)) return true;
        }
        return false;
    }

    /**
     * Search: keyword filter, page "p" (10 a page). searchType is the app's filter type: 1 searches the keyword as
     * typed; otherwise a keyword without hits is corrected to the nearest word of the catalogue's titles (at most two
     * letters apart), whose hits are served with that word as correctKeyword.
     */
    private JsonObject search(Map<String, String> p, String base) {
        String keyword = p.getOrDefault("keyword", "");
        List<JsonObject> hits = catalogue.search(keyword, null);
        String corrected = "";
        if (hits.isEmpty() && !"1".equals(p.get("searchType"))) {
            int best = 3;
            for (JsonObject a : catalogue.ofType(null)) {
                for (String word : a.get("title").getAsString().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
                    int d = distance(keyword.toLowerCase(java.util.Locale.ROOT).trim(), word);
                    if (d < best) {
                        best = d;
                        corrected = word;
                    }
                }
            }
            if (!corrected.isEmpty()) hits = catalogue.search(corrected, null);
        }
        JsonObject d = page(hits, p, base);
        d.add("specialApps", new JsonArray());
        d.add("specialStyleApps", new JsonArray());
        d.addProperty("correctKeyword", corrected);
        return d;
    }

    /** Edit distance of two words (insertions, deletions, changes). */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diag = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int up = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diag = up;
            }
        }
        return row[b.length()];
    }

    /** A page of apps: "page" or "p" (1-based) and "size" or "pageSize" (default 10). */
    private JsonObject page(List<JsonObject> list, Map<String, String> p, String base) {
        int page = Math.max(1, intParam(p, 1, "page", "p"));
        int size = Math.max(1, intParam(p, 10, "size", "pageSize", "count"));
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        JsonObject d = new JsonObject();
        d.add("apps", catalogue.appsJson(list.subList(from, to), base));
        d.addProperty("page", page);
        d.addProperty("total", list.size());
        d.addProperty("hasNext", to < list.size());
        return d;
    }

    private JsonObject validateUrl(String url, String base) {
        JsonObject a = appForUrl(url);
        JsonObject d = new JsonObject();
        if (a == null) return d;
        JsonObject f = new JsonObject();
        f.addProperty("downloadAddress", base + "/download/" + a.get("id").getAsLong() + ".apk");
        f.addProperty("name", a.get("title").getAsString());
        f.addProperty("publishId", a.get("id").getAsLong());
        f.addProperty("packageName", a.get("packageName").getAsString());
        f.addProperty("size", a.get("fileSize").getAsLong());
        f.addProperty("md5", a.get("md5").getAsString());
        f.addProperty("icon", base + "/img/icon/" + a.get("id").getAsLong() + ".png");
        f.addProperty("versionCode", a.get("versionCode").getAsInt());
        f.addProperty("versionName", a.get("versionName").getAsString());
        d.add("fileInfo", f);
        d.add("app", catalogue.appJson(a, base));
        return d;
    }

    /** The catalogue app a URL names: /download/ID.apk, an id= or package= parameter, or a package name in it. */
    private JsonObject appForUrl(String url) {
        if (url == null) return null;
        Matcher m = DOWNLOAD.matcher(url);
        if (m.find()) return catalogue.byId(Long.parseLong(m.group(1)));
        Map<String, String> q = new LinkedHashMap<>();
        int i = url.indexOf('?');
        if (i >= 0) parseQuery(url.substring(i + 1), q);
        JsonObject a = catalogue.find(first(q, "id", "app_id", "package", "packageName", "pkg"));
        if (a != null) return a;
        for (JsonObject o : catalogue.apps) {
            if (url.contains(o.get("packageName").getAsString())) return o;
        }
        return null;
    }

    /** Self-triggered (local) messages: every catalogue message with its app, as data.msgs. */
    private JsonObject localMessages(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject a = catalogue.byId(m.get("appId").getAsLong());
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsLong());
            o.addProperty("title", m.get("title").getAsString());
            o.addProperty("content", m.get("content").getAsString());
            o.addProperty("beginTime", m.get("beginTime").getAsLong());
            o.addProperty("endTime", m.get("endTime").getAsLong());
            o.addProperty("updateTime", m.get("updateTime").getAsLong());
            o.addProperty("weight", m.get("type").getAsInt());
            // how often the dialog may show it: once, unless the catalogue says otherwise
            o.addProperty("displayCount", m.has("displayCount") ? m.get("displayCount").getAsInt() : 1);
            if (a != null) {
                long id = a.get("id").getAsLong();
                o.addProperty("pictureUrl", base + "/img/shot/" + id + "_1.png");
                o.addProperty("appTitle", a.get("title").getAsString());
                o.addProperty("packageName", a.get("packageName").getAsString());
                o.addProperty("appIcon", base + "/img/icon/" + id + ".png");
                o.addProperty("downloadUrl", base + "/download/" + id + ".apk");
                o.addProperty("publishId", id);
                o.addProperty("appDesc", a.get("description").getAsString());
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("msgs", list);
        return d;
    }

    /**
     * Pulled (push) messages newer than the app's "updateTime", as a top-level data array, with the
     * newest update time to send next time.
     */
    private void pullMessages(HttpExchange ex, Map<String, String> p, String base) throws IOException {
        long since = 0;
        try {
            since = Long.parseLong(p.getOrDefault("updateTime", "0"));
        } catch (NumberFormatException ignored) {
            // none held
        }
        JsonArray list = new JsonArray();
        long newest = since;
        for (JsonElement e : catalogue.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            long updated = m.get("updateTime").getAsLong();
            if (updated <= since) continue;
            newest = Math.max(newest, updated);
            JsonObject a = catalogue.byId(m.get("appId").getAsLong());
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsInt());
            o.addProperty("type", m.get("type").getAsInt());
            o.addProperty("channel", m.get("channel").getAsInt());
            o.addProperty("position", m.get("position").getAsInt());
            o.addProperty("startTime", m.get("beginTime").getAsLong());
            o.addProperty("endTime", m.get("endTime").getAsLong());
            o.addProperty("updateTime", updated);
            o.addProperty("frequency", 1);
            // the hours of the day it may show in: all day unless the catalogue says otherwise
            o.addProperty("startHour", m.has("startHour") ? m.get("startHour").getAsString() : "0:00");
            o.addProperty("endHour", m.has("endHour") ? m.get("endHour").getAsString() : "23:59");
            JsonObject extra = new JsonObject();
            extra.addProperty("title", m.get("title").getAsString());
            extra.addProperty("content", m.get("content").getAsString());
            extra.addProperty("summary", m.get("content").getAsString());
            if (a != null) {
                long id = a.get("id").getAsLong();
                extra.addProperty("pictureUrl", base + "/img/icon/" + id + ".png");
                extra.addProperty("targetContent", a.get("packageName").getAsString());
                extra.addProperty("publishId", String.valueOf(id));
                extra.addProperty("protocol", "nineapps://AppDetail?id=" + a.get("packageName").getAsString());
                // the lock-screen card's size and rating row (the rating out of ten)
                extra.addProperty("fileSize", Catalogue.sizeText(a.get("fileSize").getAsLong()));
                extra.addProperty("rate", String.valueOf(a.get("rateScore").getAsFloat() * 2));
                if (m.has("splashType")) {
                    // a splash message (position 3): its picture is the app's first screenshot
                    extra.addProperty("splashType", m.get("splashType").getAsString());
                    extra.addProperty("bigPicUrl", base + "/img/shot/" + id + "_1.png");
                }
            }
            // the message's type is the app's (4 app, 5 update, 6 updates, 13 landing); its extras as MessageParser reads them
            o.add("extraData", extra);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("code", 200);
        d.addProperty("updateTime", newest);
        d.add("data", list);
        sendJson(ex, 200, d, p);
    }

    /** Serves the app's file; honours "Range: bytes=N-" so interrupted downloads can resume. */
    private void download(HttpExchange ex, JsonObject a) throws IOException {
        if (a == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-MD5", a.get("md5").getAsString());
        serveFile(ex, Catalogue.fileBytes(a), a.get("packageName").getAsString() + (a.has("xapk") ? ".xapk" : ".apk"), "application/vnd.android.package-archive");
    }

    /** Serves a file's bytes; honours "Range: bytes=N-" so interrupted downloads can resume. */
    private void serveFile(HttpExchange ex, byte[] bytes, String fileName, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(r[1]));
            if (from < bytes.length) {
                byte[] part = new byte[to - from + 1];
                System.arraycopy(bytes, from, part, 0, part.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                send(ex, 206, type, part);
                return;
            }
        }
        send(ex, 200, type, bytes);
    }

    // ---------------------------------------------------------------- protocol helpers

    private static final Map<Character, String> KEYS = new LinkedHashMap<>();

    static {
        // The key table the app's SecureStringDecoder reads the last byte against.
        String[][] k = {{"a", "rz18efAXUbdiaO7k"}, {"b", "rz18efAXUbdiaE7k"}, {"c", "rz28efAXUbdiaO7k"},
                {"d", "rz38efAXUbdiaE7k"}, {"e", "rU18efAXUbdiaE7k"}, {"f", "Rz18efAXybdiaE7k"},
                {"0", "Rz18efBXUbdia07k"}, {"1", "Rz18efBXUbdiaE7k"}, {"2", "Rz18efBXUbdiaE8k"},
                {"3", "Rz18efBXGbdiaE8k"}, {"4", "Rz19efBXGbdiaE8k"}, {"5", "Rz16efBXGbdiaE8k"},
                {"6", "Rz12efBXGbdiaE8k"}, {"7", "Rz16efBXGEdiaE8k"}, {"8", "Rz16efBXGEdiaE9k"},
                {"9", "Rz16efBXGEdiaZ9k"}};
        for (String[] e : k) KEYS.put(e[0].charAt(0), e[1]);
    }

    /**
     * The scheme SecureStringDecoder reads: AES/CBC/NoPadding over the zero-padded text, key and IV
     * the table entry of the key id, Base64 of cipher text followed by the key id byte.
     */
    public static String encrypt(String plain) {
        if (plain == null) return null;
        try {
            char id = "0123456789abcdef".charAt(Math.abs(plain.hashCode()) % 16);
            byte[] key = KEYS.get(id).getBytes(StandardCharsets.UTF_8);
            byte[] text = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(text.length + 15) / 16 * 16];
            System.arraycopy(text, 0, padded, 0, text.length);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] enc = c.doFinal(padded);
            byte[] out = new byte[enc.length + 1];
            System.arraycopy(enc, 0, out, 0, enc.length);
            out[enc.length] = (byte) id;
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalogue's special with this id, or null. */
    private JsonObject special(String id) {
        for (JsonElement e : catalogue.array("specials")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> specialApps(JsonObject special) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement id : special.getAsJsonArray("appIds")) apps.add(catalogue.byId(id.getAsLong()));
        return apps;
    }

    private void ok(HttpExchange ex, Map<String, String> p, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("status", 1);
        o.addProperty("msg", "ok");
        o.add("data", data);
        sendJson(ex, 200, o, p);
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o, Map<String, String> p) throws IOException {
        // GET answers may be cached by the client for a minute; others not at all.
        ex.getResponseHeaders().set("Cache-Control",
                "GET".equals(ex.getRequestMethod()) && status == 200 ? "public, max-age=60" : "no-cache");
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gzips the body when the client asked for it; an APK goes at -Dstubs.rate bytes a second when
     * that is set (a download slow enough to pause).
     */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && body.length > 0 && !type.startsWith("image/") && !type.startsWith("audio/") && status != 206
                && !type.startsWith("application/vnd.android")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(body);
            }
            body = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                long rate = Long.getLong("stubs.rate", 0);
                if (rate > 0 && type.startsWith("application/vnd.android")) {
                    for (int at = 0; at < body.length; at += 4096) {
                        os.write(body, at, Math.min(4096, body.length - at));
                        os.flush();
                        try {
                            Thread.sleep(4096 * 1000L / rate);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    os.write(body);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static byte[] gunzip(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(data))) {
            return readAll(in);
        } catch (IOException e) {
            return data;
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception e) {
                into.put(pair, "");
            }
        }
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static int intParam(Map<String, String> p, int def, String... keys) {
        String v = first(p, keys);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
