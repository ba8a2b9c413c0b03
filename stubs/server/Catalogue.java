/*
 * Stand-in for the app store's server data: the catalogue (stubs/catalogue.json) that the
 * StoreServer computes its answers from, plus the file bytes and images it serves.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Catalogue {

    public final JsonObject root;
    public final List<JsonObject> apps = new ArrayList<>();

    public Catalogue(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            // the md5 sent is that of the APK the stand-in links for the app
            app.addProperty("md5", md5(fileBytes(app)));
            apps.add(app);
        }
    }

    /** Reads stubs/catalogue.json (or the file named by -Dstubs.catalogue). */
    public static Catalogue load() throws IOException {
        String path = System.getProperty("stubs.catalogue", "stubs/catalogue.json");
        File f = new File(path);
        if (!f.exists()) {
            f = new File(System.getProperty("user.dir"), path);
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return new Catalogue(JsonParser.parseString(text).getAsJsonObject());
    }

    public JsonObject byId(long id) {
        for (JsonObject a : apps) {
            if (a.get("id").getAsLong() == id) return a;
        }
        return null;
    }

    public JsonObject byPackage(String pkg) {
        for (JsonObject a : apps) {
            if (a.get("packageName").getAsString().equals(pkg)) return a;
        }
        return null;
    }

    /** Looks an app up by numeric id or by package name. */
    public JsonObject find(String idOrPackage) {
        if (idOrPackage == null || idOrPackage.isEmpty()) return null;
        try {
            return byId(Long.parseLong(idOrPackage));
        } catch (NumberFormatException e) {
            return byPackage(idOrPackage);
        }
    }

    /** Apps of one type ("app", "game"), or all for null, most downloaded first. */
    public List<JsonObject> ofType(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : apps) {
            if (type == null || type.equals(a.get("type").getAsString())) out.add(a);
        }
        out.sort((x, y) -> Long.compare(y.get("downloads").getAsLong(), x.get("downloads").getAsLong()));
        return out;
    }

    /** Apps whose title, package, category or tags contain the keyword (case-insensitive). */
    public List<JsonObject> search(String keyword, String type) {
        List<JsonObject> out = new ArrayList<>();
        if (keyword == null) return out;
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        for (JsonObject a : ofType(type)) {
            StringBuilder hay = new StringBuilder();
            hay.append(a.get("title").getAsString()).append(' ').append(a.get("packageName").getAsString())
                    .append(' ').append(a.get("category").getAsString());
            for (JsonElement t : a.getAsJsonArray("tags")) hay.append(' ').append(t.getAsString());
            String h = hay.toString().toLowerCase(Locale.ROOT);
            boolean all = !k.isEmpty();
            for (String word : k.split("\\s+")) {
                if (!h.contains(word)) all = false;
            }
            if (all) out.add(a);
        }
        return out;
    }

    /**
     * The file served for an app: a real APK with its package, version and label, of its stated size; for an app
     * marked xapk, an XAPK of that size (see xapk).
     */
    public static byte[] fileBytes(JsonObject app) {
        if (app.has("xapk")) {
            return xapk(app);
        }
        return apk(app.get("packageName").getAsString(), app.get("versionCode").getAsInt(),
                app.get("versionName").getAsString(), app.get("title").getAsString(), app.get("fileSize").getAsInt());
    }

    /**
     * An XAPK as the app's reader takes it: a zip (entries stored) of manifest.json (package_name and split_apks, the
     * base APK's id and file), the app's minimal APK as base.apk and its data, an OBB under Android/obb/PACKAGE/ (its
     * package and ":obb" repeated) that fills the zip to the app's fileSize.
     */
    public static byte[] xapk(JsonObject app) {
        String pkg = app.get("packageName").getAsString();
        int code = app.get("versionCode").getAsInt();
        byte[] base = apk(pkg, code, app.get("versionName").getAsString(), app.get("title").getAsString(), 0);
        String manifest = "{\"package_name\":\"" + pkg + "\",\"split_apks\":[{\"id\":\"base\",\"file\":\"base.apk\"}]}";
        String obb = "Android/obb/" + pkg + "/main." + code + "." + pkg + ".obb";
        byte[] zip = storedZip(new String[] {"manifest.json", "base.apk", obb},
                new byte[][] {manifest.getBytes(StandardCharsets.UTF_8), base, new byte[0]});
        int rest = Math.max(0, app.get("fileSize").getAsInt() - zip.length);
        return storedZip(new String[] {"manifest.json", "base.apk", obb},
                new byte[][] {manifest.getBytes(StandardCharsets.UTF_8), base, repeated(pkg + ":obb\n", rest)});
    }

    /** A zip of those entries stored uncompressed (so its size is theirs and fixed headers), at a fixed time. */
    private static byte[] storedZip(String[] names, byte[][] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(names[i]);
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(contents[i]);
                entry.setMethod(java.util.zip.ZipEntry.STORED);
                entry.setSize(contents[i].length);
                entry.setCrc(crc.getValue());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(contents[i]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The APKs linked so far, by package, version, label and size. */
    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();

    /**
     * A minimal real APK: aapt2 (Debian's aapt package, as the build runs it) links a manifest with that package,
     * version and label; an uncompressed asset of the package and version repeated fills it to size bytes.
     */
    public static byte[] apk(String pkg, int versionCode, String versionName, String label, int size) {
        return APKS.computeIfAbsent(pkg + ":" + versionCode + ":" + versionName + ":" + label + ":" + size, k -> {
            try {
                Path dir = Files.createTempDirectory("apk");
                Files.createDirectories(dir.resolve("assets"));
                Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                        + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + xml(versionName)
                        + "\"><application android:label=\"" + xml(label) + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
                // linked once with an empty asset to learn its own size, then with the asset that makes up the rest
                byte[] apk = link(dir, new byte[0]);
                apk = apk.length < size ? link(dir, repeated(pkg + ":" + versionCode + "\n", size - apk.length)) : apk;
                delete(dir);
                return apk;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("aapt2 (Debian's aapt package) could not link an APK of " + pkg, e);
            }
        });
    }

    private static byte[] link(Path dir, byte[] filler) throws IOException, InterruptedException {
        Files.write(dir.resolve("assets/filler.bin"), filler);
        run(dir, "aapt2", "link", "--manifest", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-A", "assets", "--no-compress", "-o", "app.apk");
        return Files.readAllBytes(dir.resolve("app.apk"));
    }

    /**
     * The story resource package (story.skin) of the catalogue's story: aapt2 links a package of that version whose
     * asset storyConfig.config lists the pages, each page's image a raw resource story_page_N, a solid PNG in the
     * page's colour, and the last page in the story's colour, its top image story_last_top.
     */
    public static byte[] storyPack(JsonObject story) {
        return APKS.computeIfAbsent("story:" + story, k -> {
            try {
                Path dir = Files.createTempDirectory("story");
                Files.createDirectories(dir.resolve("assets"));
                Files.createDirectories(dir.resolve("res/raw"));
                JsonArray pages = new JsonArray();
                for (JsonElement e : story.getAsJsonArray("pages")) {
                    JsonObject page = new JsonObject();
                    page.addProperty("pageImg", "story_page_" + (pages.size() + 1));
                    page.add("shareString", e.getAsJsonObject().get("share"));
                    Files.write(dir.resolve("res/raw/story_page_" + (pages.size() + 1) + ".png"), image(e.getAsJsonObject(), 0, 360, 640));
                    pages.add(page);
                }
                JsonObject last = new JsonObject();
                last.add("backgroundColor", story.get("color"));
                last.add("shareString", story.get("share"));
                last.addProperty("storyBgTop", "story_last_top");
                Files.write(dir.resolve("res/raw/story_last_top.png"), image(story, 0, 360, 320));
                JsonObject config = new JsonObject();
                config.add("pageNormalList", pages);
                config.add("pageLast", last);
                Files.write(dir.resolve("assets/storyConfig.config"), config.toString().getBytes(StandardCharsets.UTF_8));
                Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                        + " package=\"" + story.get("packageName").getAsString() + "\" android:versionCode=\""
                        + story.get("version").getAsInt() + "\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
                run(dir, "aapt2", "compile", "--dir", "res", "-o", "res.zip");
                run(dir, "aapt2", "link", "--manifest", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                        "-A", "assets", "-o", "story.skin", "res.zip");
                byte[] pack = Files.readAllBytes(dir.resolve("story.skin"));
                delete(dir);
                return pack;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("aapt2 (Debian's aapt package) could not link the story package", e);
            }
        });
    }

    /** Removes that folder with everything in it. */
    private static void delete(Path dir) throws IOException {
        try (var files = Files.walk(dir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static void run(Path dir, String... command) throws IOException, InterruptedException {
        Process aapt2 = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(aapt2.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt2.waitFor() != 0) throw new IOException(String.join(" ", command) + ": " + out);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** The text's bytes repeated to that many bytes. */
    private static byte[] repeated(String text, int size) {
        byte[] unit = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = unit[i % unit.length];
        return out;
    }

    /**
     * A game's data pack: a zip holding its OBB file (its package name and ":obb" repeated to the
     * pack's size) under Android/obb/PACKAGE/, as the app unzips it into external storage.
     */
    public static byte[] dataPack(JsonObject app) {
        String pkg = app.get("packageName").getAsString();
        byte[] obb = repeated(pkg + ":obb\n", app.getAsJsonObject("dataPack").get("size").getAsInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(
                    "Android/obb/" + pkg + "/main." + app.get("versionCode").getAsInt() + "." + pkg + ".obb");
            // a fixed time keeps the bytes the same between requests, so a resumed range fits
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(obb);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A solid square PNG in the app's colour (icons and screenshots; shade varies by index). */
    public static byte[] image(JsonObject app, int index, int w, int h) {
        Color c = Color.decode(app.get("color").getAsString());
        for (int i = 0; i < index; i++) c = c.brighter();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = c.getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The app's promo clip: a WAV (8 kHz mono 16-bit PCM) tone of the video's length in seconds. */
    public static byte[] clip(JsonObject app) {
        int samples = 8000 * app.getAsJsonObject("video").get("seconds").getAsInt();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(i / 8.0) * 8000));
        return b.array();
    }

    public static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Human size as the app shows it, e.g. 48000 gives "46.9 KB". */
    public static String sizeText(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** The catalogue entry in the shape of the app's AppDetails bean (its JSON keys). */
    public JsonObject appJson(JsonObject a, String base) {
        long id = a.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("publishId", id);
        o.addProperty("packageName", a.get("packageName").getAsString());
        // the detail page asks for the version history by this tag
        o.addProperty("url_tag", a.get("packageName").getAsString());
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("category", a.get("category").getAsString());
        o.addProperty("category_id", a.get("categoryId").getAsInt());
        if (a.has("developer")) {
            // the header's company line
            o.addProperty("cp_name", a.get("developer").getAsString());
        }
        o.addProperty("type", a.get("type").getAsString());
        // the names AppDetails gives its kinds (TYPE_APP_GAME, TYPE_APP_SOFT)
        o.addProperty("app_type", "game".equals(a.get("type").getAsString()) ? "game" : "soft");
        o.addProperty("description", a.get("description").getAsString());
        o.addProperty("changelog", a.get("changelog").getAsString());
        // the description overlay's "What's new" and "Requirements"
        o.addProperty("aWordDetail", a.get("changelog").getAsString());
        o.addProperty("requirements", a.get("requirements").getAsString());
        if (a.has("updateTimeType")) {
            // the detail's "Updated ..." tag: 1 today, 2 yesterday, 3 this week
            o.addProperty("updateTimeType", a.get("updateTimeType").getAsInt());
        }
        o.addProperty("version_name", a.get("versionName").getAsString());
        o.addProperty("version_code", String.valueOf(a.get("versionCode").getAsInt()));
        o.addProperty("size", sizeText(a.get("fileSize").getAsLong()));
        o.addProperty("fileSize", a.get("fileSize").getAsLong());
        o.addProperty("fileMd5", a.get("md5").getAsString());
        // the app halves the score it shows (a 10-point scale); the catalogue keeps 5 stars
        o.addProperty("rate_score", a.get("rateScore").getAsFloat() * 2);
        o.addProperty("download_total", String.valueOf(a.get("downloads").getAsLong()));
        o.addProperty("update_time", a.get("updateTime").getAsString());
        o.addProperty("updateTime", a.get("updateTime").getAsString());
        o.addProperty("icon", base + "/img/icon/" + id + ".png");
        StringBuilder shots = new StringBuilder();
        StringBuilder big = new StringBuilder();
        for (int i = 1; i <= a.get("screenshots").getAsInt(); i++) {
            if (i > 1) {
                shots.append(';');
                big.append(';');
            }
            shots.append(base).append("/img/shot/").append(id).append('_').append(i).append(".png");
            big.append(base).append("/img/shot/").append(id).append('_').append(i).append(".png?big=1");
        }
        o.addProperty("screenshots", shots.toString());
        o.addProperty("big_screenshots", big.toString());
        String download = base + "/download/" + id + (a.has("xapk") ? ".xapk" : ".apk");
        o.addProperty("download_address", download);
        o.addProperty("is_xapk", a.has("xapk") ? 1 : 0);
        o.addProperty("apkDownloadUrl", download);
        o.addProperty("price", "0");
        o.addProperty("signature", "");
        JsonArray tags = new JsonArray();
        for (JsonElement t : a.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag", t.getAsString());
            tags.add(tag);
        }
        o.add("smartTags", tags);
        if (a.has("styleType")) {
            o.addProperty("styleType", a.get("styleType").getAsInt());
        }
        if (a.has("video")) {
            // the promo video: its first frame is the first screenshot, its page plays the clip
            o.addProperty("videoSnapshot", base + "/img/shot/" + id + "_1.png");
            o.addProperty("videoUrl", base + "/video/" + id + ".html");
        }
        if (a.has("dataPack")) {
            // the game's data pack (OBB), fetched and unzipped by the detail page's data button
            JsonObject pack = a.getAsJsonObject("dataPack");
            o.addProperty("extra_file", base + "/datapack/" + id + ".zip");
            o.addProperty("extra_file_id", String.valueOf(pack.get("id").getAsLong()));
            o.addProperty("extra_filesize", sizeText(pack.get("size").getAsLong()));
        }
        if (a.has("beta")) {
            // the beta build is offered as the same package file under the beta's version
            JsonObject b = a.getAsJsonObject("beta");
            JsonObject beta = new JsonObject();
            beta.addProperty("title", a.get("title").getAsString() + " " + b.get("versionName").getAsString());
            beta.addProperty("versionName", b.get("versionName").getAsString());
            beta.addProperty("icon", base + "/img/icon/" + id + ".png");
            beta.addProperty("download_address", download);
            beta.addProperty("fileMd5", a.get("md5").getAsString());
            beta.addProperty("fileSize", a.get("fileSize").getAsLong());
            beta.addProperty("size", sizeText(a.get("fileSize").getAsLong()));
            o.add("packageBeta", beta);
        }
        return o;
    }

    public JsonArray appsJson(List<JsonObject> list, String base) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) arr.add(appJson(a, base));
        return arr;
    }

    public JsonArray array(String name) {
        JsonArray a = root.getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }

    public JsonObject config() {
        return root.getAsJsonObject("config");
    }
}
