/* Backend stand-in: the shared scenic world (countries, cities, scenic areas, places, tips, banners) read once from
   data/world.json, which holds real coordinates; the wire encodings the app decodes are applied here. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvino.around.utils.DESUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class World {
    public static final class Country {
        public int id, continent;
        public String name, en_name, pic_url, status;
    }

    public static final class City {
        public int id, country_id;
        public String name, en_name, pingyin;
        public double lat, lng;
    }

    public static final class Scenic {
        /** parent_id: the scenic a floor belongs to, 0 for a scenic area of its own. */
        public int id, city_id, parent_id, map_type, hot, map_width, map_height;
        public double lat, lng;
        public String name, en_name, th_name, short_intro, intro, intro_pic_id, created, address, en_address,
                th_address, normal_price, map_pic;
        public List<String> cate;
        public Center center_point;
        public TilesLevel tiles_level;
        public List<Tile> tiles;
        public List<Pic> pics;
        public List<Audio> audios;
        public JsonObject info;
        public Markers markers;
    }

    public static final class Center {
        public double center_lat, center_lng;
        public float location_radius;
    }

    public static final class TilesLevel {
        public int min_level, max_level;
        public String host;
    }

    /** row = tile x, col = tile y at zoom level. */
    public static final class Tile {
        public int level, row, col;
        public String timestamp;
    }

    public static final class Pic {
        public String name, pic_url;
    }

    public static final class Audio {
        public int audio_id;
        public String audio_url, label, audio_count;
    }

    public static final class Markers {
        public List<Spot> spots;
        public List<PoiGroup> pois;
    }

    /** For map_type 2 (plane) lat/lng are pixel x/y on map_pic. */
    public static final class Spot {
        public int id, can_listen, inside_type;
        public String name;
        public double lat, lng;
        public List<Floor> inside_scenic;
        public List<Point> broadcast_points;
    }

    public static final class Floor {
        public int scenic_id;
        public String name;
    }

    public static final class Point {
        public int id;
        public String name, intro, number, icon_url, pic_url;
        public List<Pic> pics;
        public List<Audio> audios;
        public float radius;
    }

    public static final class PoiGroup {
        public int type;
        public String name, icon_url;
        public List<Poi> pois_data;
    }

    public static final class Poi {
        public String name, icon_pic_url;
        public double lat, lng;
    }

    /** category: 2 play, 3 shopping, 4 food. */
    public static final class Place {
        public String place_id, name, vicinity, pic_url;
        public double lat, lng;
        public int category;
    }

    /** type: 1 strategy, 2 activity. */
    public static final class Tip {
        public int id, country_id, city_id, type, read_count;
        public String name, about, main_pic, page_url;
        public Audio audio;
    }

    public static final class Banner {
        public int country_id;
        public String title, url, pic;
    }

    private static final class All {
        List<Country> countries;
        List<City> cities;
        List<Scenic> scenics;
        List<Place> places;
        List<Tip> tips;
        List<Banner> banners;
    }

    private static All data;

    private World() {
    }

    private static synchronized All data() {
        if (data == null) data = Data.load("world.json", All.class);
        return data;
    }

    public static List<Country> countries() {
        return data().countries;
    }

    public static Country country(int id) {
        for (Country c : countries()) if (c.id == id) return c;
        return null;
    }

    public static List<City> cities() {
        return data().cities;
    }

    public static City city(int id) {
        for (City c : cities()) if (c.id == id) return c;
        return null;
    }

    /** The scenic areas of their own (floors left out; reach those through scenic(id)). */
    public static List<Scenic> scenics() {
        List<Scenic> out = new ArrayList<Scenic>();
        for (Scenic s : data().scenics) if (s.parent_id == 0) out.add(s);
        return out;
    }

    /** Any scenic, floors included; null when unknown. */
    public static Scenic scenic(int id) {
        for (Scenic s : data().scenics) if (s.id == id) return s;
        return null;
    }

    public static Country countryOf(Scenic s) {
        return country(city(s.city_id).country_id);
    }

    public static List<Place> places() {
        return data().places;
    }

    public static List<Tip> tips() {
        return data().tips;
    }

    public static List<Banner> banners(int countryId) {
        List<Banner> out = new ArrayList<Banner>();
        for (Banner b : data().banners) if (b.country_id == countryId) out.add(b);
        return out;
    }

    /** The URL paths of the pictures named outside the scenics: country covers, places, tip covers, banners. */
    public static Set<String> pictures() {
        Set<String> out = new HashSet<String>();
        for (Country c : countries()) out.add(URI.create(c.pic_url).getPath());
        for (Place p : places()) out.add(URI.create(p.pic_url).getPath());
        for (Tip t : tips()) out.add(URI.create(t.main_pic).getPath());
        for (Banner b : data().banners) out.add(URI.create(b.pic).getPath());
        return out;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The app's coordinate salt (AMapUtil.decodeCoordinate / ScenicDetailsManager.decodeCoordinate). */
    public static int offset(Scenic s) {
        return s.city_id + s.city_id * s.id;
    }

    public static double encode(double real, Scenic s) {
        return real + offset(s);
    }

    /** A tile row/col as sent: real x or y + 2 * offset + level. */
    public static int encodeTile(int xy, int level, Scenic s) {
        return xy + offset(s) * 2 + level;
    }

    /** A ViableCountryBean item: audio_count = its scenic areas, strategy_count = its strategies (type 1). */
    public static JsonObject countryItem(Country c) {
        JsonObject o = StubServer.GSON.toJsonTree(c).getAsJsonObject();
        int audios = 0, strategies = 0;
        for (Scenic s : scenics()) if (city(s.city_id).country_id == c.id) audios++;
        for (Tip t : tips()) if (t.country_id == c.id && t.type == 1) strategies++;
        o.addProperty("audio_count", String.valueOf(audios));
        o.addProperty("strategy_count", String.valueOf(strategies));
        return o;
    }

    private static JsonArray names(List<String> names) {
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", n);
            a.add(o);
        }
        return a;
    }

    /** A ScenicBean (lists, map markers): coordinates encoded. */
    public static JsonObject scenicListItem(Scenic s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("city_id", s.city_id);
        o.addProperty("map_type", s.map_type);
        o.addProperty("name", s.name);
        o.addProperty("lat", encode(s.lat, s));
        o.addProperty("lng", encode(s.lng, s));
        o.addProperty("intro", s.intro);
        o.addProperty("short_intro", s.short_intro);
        o.addProperty("intro_pic_id", s.intro_pic_id);
        int points = 0, plays = 0;
        for (Spot spot : s.markers.spots) points += spot.broadcast_points.size();
        for (Audio a : s.audios) plays += Integer.parseInt(a.audio_count);
        o.addProperty("spots_count", points);
        o.addProperty("audios_count", plays);
        o.add("cate", names(s.cate));
        o.add("audios", StubServer.GSON.toJsonTree(s.audios));
        City city = city(s.city_id);
        List<String> areas = new ArrayList<String>();
        areas.add(country(city.country_id).name);
        areas.add(city.name);
        o.add("areas", names(areas));
        return o;
    }

    /** result.scenic of the detail answer, secret points always DES-encrypted (the app decides); null if unknown. */
    public static JsonObject detailJson(int scenicId) throws Exception {
        Scenic s = scenic(scenicId);
        if (s == null) return null;
        JsonObject o = StubServer.GSON.toJsonTree(s).getAsJsonObject();
        o.remove("parent_id");
        o.remove("hot");
        o.remove("created");
        o.remove("cate");
        o.add("cates", names(s.cate));
        o.addProperty("thumbnail_id", s.intro_pic_id);
        o.addProperty("ticket_price", s.normal_price);
        o.addProperty("is_fav", 0);
        o.add("country", countryItem(countryOf(s)));
        o.addProperty("lat", encode(s.lat, s));
        o.addProperty("lng", encode(s.lng, s));
        JsonObject center = o.getAsJsonObject("center_point");
        center.addProperty("center_lat", encode(s.center_point.center_lat, s));
        center.addProperty("center_lng", encode(s.center_point.center_lng, s));
        for (JsonElement e : o.getAsJsonArray("tiles")) {
            JsonObject t = e.getAsJsonObject();
            int level = t.get("level").getAsInt();
            t.addProperty("row", encodeTile(t.get("row").getAsInt(), level, s));
            t.addProperty("col", encodeTile(t.get("col").getAsInt(), level, s));
        }
        DESUtil des = new DESUtil();
        JsonObject markers = o.getAsJsonObject("markers");
        for (JsonElement e : markers.getAsJsonArray("spots")) {
            JsonObject spot = e.getAsJsonObject();
            spot.addProperty("lat", encode(spot.get("lat").getAsDouble(), s));
            spot.addProperty("lng", encode(spot.get("lng").getAsDouble(), s));
            boolean secret = spot.get("can_listen").getAsInt() == 0;
            for (JsonElement pe : spot.getAsJsonArray("broadcast_points")) {
                JsonObject p = pe.getAsJsonObject();
                p.addProperty("scenic_id", String.valueOf(s.id));
                p.addProperty("scenic_spot_id", spot.get("id").getAsString());
                if (!secret) continue;
                p.addProperty("name", des.encrypt(p.get("name").getAsString()));
                p.addProperty("intro", des.encrypt(p.get("intro").getAsString()));
                for (JsonElement pic : p.getAsJsonArray("pics")) {
                    JsonObject po = pic.getAsJsonObject();
                    po.addProperty("pic_url", des.encrypt(po.get("pic_url").getAsString()));
                }
                for (JsonElement au : p.getAsJsonArray("audios")) {
                    JsonObject ao = au.getAsJsonObject();
                    ao.addProperty("audio_url", des.encrypt(ao.get("audio_url").getAsString()));
                }
            }
        }
        for (JsonElement e : markers.getAsJsonArray("pois")) {
            JsonObject group = e.getAsJsonObject();
            for (JsonElement de : group.getAsJsonArray("pois_data")) {
                JsonObject d = de.getAsJsonObject();
                d.addProperty("lat", encode(d.get("lat").getAsDouble(), s));
                d.addProperty("lng", encode(d.get("lng").getAsDouble(), s));
                d.addProperty("type", group.get("type").getAsInt());
                d.addProperty("lable_id", group.get("type").getAsInt());
            }
        }
        return o;
    }
}
