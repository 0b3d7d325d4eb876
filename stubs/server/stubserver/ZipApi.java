/* Backend stand-in: offline packages. GET /scenic/zip/v2 lists the packages of a country (or city) grouped by city;
   GET /zip/<scenicId>.zip serves the package built from the world data: <id>.json (the detail answer, as ScenicApi
   sends it) and its floors' jsons, the pictures, audios and map tiles they name (fetched from this
   server's own routes), and secret.zip with the secret spots' files, all encrypted with the app's zip password;
   Range requests get the rest (206). Stand-in knobs for tests, not app endpoints: GET /stub/zip/line?ms=N&status=S
   slows each 4 KB of a package by N ms or answers package requests with HTTP status S (0 = serve), and answers the
   Range headers received since the last call; GET /stub/zip/publish/<id> publishes a new version of a package. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvino.around.commons.Commons;
import com.sun.net.httpserver.HttpExchange;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ZipApi {
    private static final String HOST = "http://cdn.travelguide.example";
    private static final Map<Integer, Integer> VERSIONS = new ConcurrentHashMap<Integer, Integer>();
    private static final List<String> RANGES = new CopyOnWriteArrayList<String>();
    private static final ExecutorService FETCH = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stubserver-zip");
        t.setDaemon(true);
        return t;
    });
    private static volatile int ms, status;

    private ZipApi() {
    }

    public static void register() {
        // ?country_id&city_id&scenic_id (0 = any): with scenic_id, that scenic's zip leads area_zips[0]
        StubServer.route("/scenic/zip/v2", c -> {
            int country = num(c.query("country_id")), city = num(c.query("city_id"));
            List<World.Scenic> scenics = new ArrayList<World.Scenic>(World.scenics());
            World.Scenic first = World.scenic(num(c.query("scenic_id")));
            if (first != null && scenics.remove(first)) scenics.add(0, first);
            Map<Integer, JsonObject> groups = new LinkedHashMap<Integer, JsonObject>();
            for (World.Scenic s : scenics) {
                World.City ci = World.city(s.city_id);
                if (country != 0 && ci.country_id != country || city != 0 && ci.id != city) continue;
                JsonObject g = groups.get(ci.id);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("id", ci.id);
                    g.addProperty("name", ci.name);
                    g.add("zips", new JsonArray());
                    groups.put(ci.id, g);
                }
                JsonObject z = new JsonObject();
                z.addProperty("scenicId", s.id);
                z.addProperty("cityId", s.city_id);
                z.addProperty("scenicName", s.name);
                z.addProperty("versionId", version(s.id));
                z.addProperty("zpiHost", HOST);
                z.addProperty("dataUrl", "/zip/" + s.id + ".zip");
                z.addProperty("zipSize", pack(s).length);
                z.addProperty("status", 0);
                g.getAsJsonArray("zips").add(z);
            }
            JsonObject result = new JsonObject();
            result.add("area_zips", StubServer.GSON.toJsonTree(groups.values()));
            c.ok(result);
        });
        StubServer.route("/zip/(\\d+)\\.zip", c -> {
            World.Scenic s = World.scenic(Integer.parseInt(c.group(1)));
            String range = c.header("Range");
            if (range != null) RANGES.add(range);
            if (s == null || s.parent_id != 0 || status != 0) {
                c.status(s == null || s.parent_id != 0 ? 404 : status);
                return;
            }
            byte[] zip = pack(s);
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (from >= zip.length) {
                c.status(416);
                return;
            }
            HttpExchange ex = c.exchange();
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
            ex.sendResponseHeaders(from > 0 ? 206 : 200, zip.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < zip.length; i += 4096) {
                    out.write(zip, i, Math.min(4096, zip.length - i));
                    out.flush();
                    if (ms > 0) Thread.sleep(ms);
                }
            }
        });
        StubServer.route("/stub/zip/line", c -> {
            if (c.query("ms") != null) ms = num(c.query("ms"));
            if (c.query("status") != null) status = num(c.query("status"));
            JsonObject o = new JsonObject();
            o.addProperty("ms", ms);
            o.addProperty("status", status);
            o.add("ranges", StubServer.GSON.toJsonTree(RANGES));
            RANGES.clear();
            c.json(o);
        });
        StubServer.route("/stub/zip/publish/(\\d+)", c -> {
            int id = Integer.parseInt(c.group(1));
            VERSIONS.put(id, version(id) + 1);
            cache().remove(id);
            c.json(version(id));
        });
    }

    private static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static int version(int id) {
        Integer v = VERSIONS.get(id);
        return v == null ? 1 : v;
    }

    /** Built packages, JVM-wide: a download resumed from a server restarted in another sandbox gets the same bytes. */
    @SuppressWarnings("unchecked")
    private static Map<Integer, byte[]> cache() {
        return (Map<Integer, byte[]>) System.getProperties().computeIfAbsent("stubserver.zips",
                k -> new ConcurrentHashMap<Integer, byte[]>());
    }

    private static byte[] pack(World.Scenic s) throws Exception {
        byte[] zip = cache().get(s.id);
        if (zip != null) return zip;
        synchronized (ZipApi.class) {
            zip = cache().get(s.id);
            if (zip != null) return zip;
            Map<String, String> urls = new LinkedHashMap<String, String>(), secretUrls = new LinkedHashMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            List<World.Scenic> all = new ArrayList<World.Scenic>();
            all.add(s);
            for (World.Spot spot : s.markers.spots) {
                for (World.Floor f : spot.inside_scenic) all.add(World.scenic(f.scenic_id));
            }
            for (World.Scenic t : all) {
                JsonObject answer = new JsonObject();
                answer.addProperty("errorCode", "1");
                answer.addProperty("errorMsg", "");
                JsonObject result = new JsonObject();
                result.add("scenic", World.detailJson(t.id));
                answer.add("result", result);
                files.put(t.id + ".json", StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                for (World.Pic p : t.pics) name(urls, p.pic_url);
                name(urls, t.intro_pic_id);
                name(urls, t.map_pic);
                for (World.Audio a : t.audios) name(urls, a.audio_url);
                if (t.info != null) {
                    for (String k : new String[]{"road_card_pic", "road_card_map_pic", "road_audio_id"}) {
                        if (t.info.has(k)) name(urls, t.info.get(k).getAsString());
                    }
                }
                for (World.Spot spot : t.markers.spots) {
                    Map<String, String> to = spot.can_listen == 0 ? secretUrls : urls;
                    for (World.Point p : spot.broadcast_points) {
                        name(to, p.icon_url);
                        name(to, p.pic_url);
                        for (World.Pic pic : p.pics) name(to, pic.pic_url);
                        for (World.Audio a : p.audios) name(to, a.audio_url);
                    }
                }
                if (t.map_type == 1) {
                    for (World.Tile tile : t.tiles) {
                        name(urls, "/scenic/" + t.id + "/map/" + tile.level + "/compose_gmap_m_zh-CN_cn_" + tile.row + "_" + tile.col + ".png");
                    }
                }
            }
            files.putAll(fetch(urls));
            if (!secretUrls.isEmpty()) files.put("secret.zip", zip(fetch(secretUrls), s.id + "ZIP_PASSWORD_PLACEHOLDER"));
            zip = zip(files, Commons.ZIP_PWD);
            cache().put(s.id, zip);
            return zip;
        }
    }

    /** Names a file of the package by its URL's path without the leading '/'. */
    private static void name(Map<String, String> to, String url) {
        if (url != null && !url.isEmpty()) to.put(URI.create(url).getPath().substring(1), url);
    }

    /** The files this server serves at those paths, fetched side by side. */
    private static Map<String, byte[]> fetch(Map<String, String> urls) throws Exception {
        Map<String, Future<byte[]>> pending = new LinkedHashMap<String, Future<byte[]>>();
        for (final String name : urls.keySet()) {
            pending.put(name, FETCH.submit(() -> {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/" + name).openConnection();
                if (conn.getResponseCode() != 200) throw new IllegalStateException("no file at /" + name);
                try (InputStream in = conn.getInputStream()) {
                    return in.readAllBytes();
                }
            }));
        }
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, Future<byte[]>> e : pending.entrySet()) files.put(e.getKey(), e.getValue().get());
        return files;
    }

    private static byte[] zip(Map<String, byte[]> files, String password) throws Exception {
        File tmp = File.createTempFile("stubzip", ".zip");
        tmp.delete();
        try {
            ZipFile zip = new ZipFile(tmp);
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                ZipParameters p = new ZipParameters();
                p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                p.setEncryptFiles(true);
                p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                p.setPassword(password);
                p.setFileNameInZip(e.getKey());
                p.setSourceExternalStream(true);
                zip.addStream(new ByteArrayInputStream(e.getValue()), p);
            }
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }
}
