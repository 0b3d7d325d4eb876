/* Backend stand-in: the home map: places near me by category, place details, place search hints, directions, version
   check (with the upgrade file), and the hot-list and directions web pages the app opens. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Registers request handlers with StubServer.route that answer from World's scenic areas and
 * places and from upgrade.json loaded through Data. Nearby places are sorted by distance with
 * byDistance, cut off at NEAR metres and served PAGE at a time, with the pagetoken carrying the
 * next numeric offset; type 1 returns scenic areas under sanmao_data, types 2 to 4 return places
 * of that category under google_data. Directions build one leg of four equal straight-line steps,
 * taking speed and maximum distance from MODES, and answer an empty result when a point or the
 * mode is missing or the distance exceeds the mode's maximum. Each version check for a known app
 * bumps that app's counter in CHECKS, which /stub/upgrade/{app} reports back. The hot-list and
 * /maps/dir pages are assembled as HTML through html, with distanceText and durationText producing
 * the figures.
 */
public final class MapApi {
    /** Places near me: within this many metres, PAGE to a page. */
    static final double NEAR = 50000;
    static final int PAGE = 4;
    /** Routes: speed (km/h) and longest leg (m) per mode. */
    private static final Map<String, double[]> MODES = new LinkedHashMap<String, double[]>();
    private static final Map<String, AtomicInteger> CHECKS = new ConcurrentHashMap<String, AtomicInteger>();

    static {
        MODES.put("walking", new double[]{5, 50000});
        MODES.put("driving", new double[]{40, 1000000});
    }

    private MapApi() {
    }

    public static void register() {
        StubServer.route("/api/gmap/places", MapApi::places);
        StubServer.route("/api/gmap/place/search/autocomplete", MapApi::autocomplete);
        StubServer.route("/api/gmap/place/([^/]+)", c -> {
            World.Place p = place(c.group(1));
            if (p == null) {
                c.fail("no such place");
                return;
            }
            JsonObject o = placeJson(p);
            o.remove("vicinity");
            JsonObject address = new JsonObject();
            address.addProperty("vicinity", p.vicinity);
            o.add("address", address);
            c.ok(o);
        });
        StubServer.route("/api/directions", MapApi::directions);
        StubServer.route("/api/app/upgrade", c -> {
            String app = c.query("app_name");
            Map<String, Object> v = app == null ? null : upgrades().get(app);
            if (v == null) {
                c.fail("unknown app");
                return;
            }
            CHECKS.computeIfAbsent(app, k -> new AtomicInteger()).incrementAndGet();
            c.ok(v);
        });
        StubServer.route("/download/([\\w.-]+\\.apk)", c -> c.file(Data.file("upgrade/" + c.group(1))));
        // test inspection: how many version checks an app has made
        StubServer.route("/stub/upgrade/([^/]+)", c -> {
            AtomicInteger n = CHECKS.get(c.group(1));
            c.json(Collections.singletonMap("checks", n == null ? 0 : n.get()));
        });
        StubServer.route("/index.php/Mobile/Recommend/hot_list", c -> {
            List<World.Scenic> hot = new ArrayList<World.Scenic>(World.scenics());
            Collections.sort(hot, (a, b) -> b.hot - a.hot);
            StringBuilder body = new StringBuilder("<ol>");
            for (World.Scenic s : hot) body.append("<li>").append(s.name).append(" - ").append(s.short_intro).append("</li>");
            html(c, "热门景点", body.append("</ol>").toString());
        });
        StubServer.route("/maps/dir/([^/]+)/([^/]+)", c -> {
            double[] from = point(c.group(1));
            World.Scenic to = null;
            for (World.Scenic s : World.scenics()) {
                if (s.en_name.replaceAll("\\s+", "").equalsIgnoreCase(c.group(2))) to = s;
            }
            if (from == null || to == null) {
                html(c, "路线", "<p>找不到 " + c.group(2) + "</p>");
                return;
            }
            double d = World.distance(from[0], from[1], to.lat, to.lng);
            html(c, "前往 " + to.en_name, "<p>" + to.name + " (" + to.en_name + ")：" + distanceText(d) + "，步行"
                    + durationText(d / (5 / 3.6)) + "，驾车" + durationText(d / (40 / 3.6)) + "</p>");
        });
    }

    private static Map<String, Map<String, Object>> upgrades() {
        return Data.load("upgrade.json", new TypeToken<Map<String, Map<String, Object>>>() {
        }.getType());
    }

    static void html(Call c, String title, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        c.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** "lat,lng" as {lat, lng}, or null when missing or unparseable. */
    static double[] point(String s) {
        String[] p = s == null ? new String[0] : s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static World.Place place(String id) {
        for (World.Place p : World.places()) if (p.place_id.equals(id)) return p;
        return null;
    }

    /** A GoogleData: location{lat,lng}, name, pic_url, place_id, vicinity. */
    private static JsonObject placeJson(World.Place p) {
        JsonObject o = new JsonObject();
        o.add("location", latLng(p.lat, p.lng));
        o.addProperty("name", p.name);
        o.addProperty("pic_url", p.pic_url);
        o.addProperty("place_id", p.place_id);
        o.addProperty("vicinity", p.vicinity);
        return o;
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Sorts by distance from `at` (kept as it is when at is null); lat/lng read by the given functions. */
    private static <T> List<T> byDistance(List<T> items, final double[] at, final Function<T, double[]> where) {
        List<T> out = new ArrayList<T>(items);
        if (at != null) {
            Collections.sort(out, Comparator.comparingDouble(t -> {
                double[] p = where.apply(t);
                return World.distance(at[0], at[1], p[0], p[1]);
            }));
        }
        return out;
    }

    private static void places(Call c) throws Exception {
        double[] at = point(c.query("location"));
        int type;
        try {
            type = Integer.parseInt(String.valueOf(c.query("type")));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (at == null || type < 1 || type > 4) {
            c.fail("location and type 1-4 required");
            return;
        }
        int from = 0;
        if (c.query("pagetoken") != null && !c.query("pagetoken").isEmpty()) from = Integer.parseInt(c.query("pagetoken"));
        JsonArray page = new JsonArray();
        int total = 0;
        if (type == 1) {
            for (World.Scenic s : byDistance(World.scenics(), at, s -> new double[]{s.lat, s.lng})) {
                if (World.distance(at[0], at[1], s.lat, s.lng) > NEAR) break;
                if (total++ >= from && page.size() < PAGE) page.add(World.scenicListItem(s));
            }
        } else {
            for (World.Place p : byDistance(World.places(), at, p -> new double[]{p.lat, p.lng})) {
                if (World.distance(at[0], at[1], p.lat, p.lng) > NEAR) break;
                if (p.category == type && total++ >= from && page.size() < PAGE) page.add(placeJson(p));
            }
        }
        JsonObject markers = new JsonObject();
        markers.add("sanmao_data", type == 1 ? page : new JsonArray());
        // no places at all: Google's ZERO_RESULTS, which the app shows as "no data"
        if (type != 1 && page.size() > 0) markers.add("google_data", page);
        JsonObject result = new JsonObject();
        result.addProperty("pagetoken", from + PAGE < total ? String.valueOf(from + PAGE) : "");
        result.add("markers", markers);
        c.ok(result);
    }

    private static void autocomplete(Call c) throws Exception {
        String text = c.query("text") == null ? "" : c.query("text").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            c.fail("text required");
            return;
        }
        double[] at = point(c.query("location"));
        JsonArray scenics = new JsonArray();
        for (World.Scenic s : byDistance(World.scenics(), at, s -> new double[]{s.lat, s.lng})) {
            if (s.name.toLowerCase(Locale.ROOT).contains(text) || s.en_name.toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(s.id));
                o.addProperty("name", s.name);
                scenics.add(o);
            }
        }
        JsonArray predictions = new JsonArray();
        for (World.Place p : byDistance(World.places(), at, p -> new double[]{p.lat, p.lng})) {
            if (p.name.toLowerCase(Locale.ROOT).contains(text) || p.vicinity.toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject o = new JsonObject();
                o.addProperty("description", p.name + ", " + p.vicinity);
                o.addProperty("place_id", p.place_id);
                predictions.add(o);
            }
        }
        JsonObject google = new JsonObject();
        google.add("predictions", predictions);
        JsonObject result = new JsonObject();
        result.add("sanmao_data", scenics);
        result.add("google_data", google);
        c.ok(result);
    }

    /** One leg on the straight line between the points, in four steps; all_points null when there is no route. */
    private static void directions(Call c) throws Exception {
        final int steps = 4;
        double[] a = point(c.query("origin")), b = point(c.query("destination"));
        double[] mode = MODES.get(c.query("mode"));
        double d = a == null || b == null ? 0 : World.distance(a[0], a[1], b[0], b[1]);
        JsonObject result = new JsonObject();
        if (a == null || b == null || mode == null || d > mode[1]) {
            c.ok(result);
            return;
        }
        double speed = mode[0] / 3.6;
        String verb = "walking".equals(c.query("mode")) ? "步行" : "驾车";
        JsonArray stepList = new JsonArray();
        for (int i = 0; i < steps; i++) {
            double[] s = lerp(a, b, (double) i / steps), e = lerp(a, b, (i + 1.0) / steps);
            JsonObject step = new JsonObject();
            step.add("start_location", latLng(s[0], s[1]));
            step.add("end_location", latLng(e[0], e[1]));
            step.add("distance", measure(distanceText(d / steps), Math.round(d / steps)));
            step.addProperty("instructions", "向" + heading(a, b) + verb + distanceText(d / steps));
            JsonArray points = new JsonArray();
            points.add(latLng(s[0], s[1]));
            points.add(latLng(e[0], e[1]));
            step.add("points", points);
            stepList.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("start_location", latLng(a[0], a[1]));
        leg.add("end_location", latLng(b[0], b[1]));
        leg.add("distance", measure(distanceText(d), Math.round(d)));
        leg.add("duration", measure(durationText(d / speed), Math.round(d / speed)));
        leg.add("steps", stepList);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject all = new JsonObject();
        all.add("routes", routes);
        result.add("all_points", all);
        c.ok(result);
    }

    private static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    private static String heading(double[] a, double[] b) {
        double deg = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(a[0])), b[0] - a[0]));
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        return names[(int) Math.round((deg + 360) % 360 / 45) % 8];
    }

    private static JsonElement measure(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " 米" : String.format(Locale.ROOT, "%.1f 公里", metres / 1000);
    }

    static String durationText(double seconds) {
        long min = Math.max(1, Math.round(seconds / 60));
        return min < 60 ? min + " 分钟" : min / 60 + " 小时" + (min % 60 > 0 ? " " + min % 60 + " 分钟" : "");
    }
}
