/* Backend stand-in: scenic and strategy lists, global search tags and hints, the activity list, and the strategy and
   activity pages, computed from the shared world data (World). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.utils.DESUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ListApi {
    /** A location this close to a city centre is in that city (country_city of a list that follows the location). */
    static final double CITY_RANGE = 30000;

    private ListApi() {
    }

    public static void register() {
        StubServer.route("/api/scenic/list", ListApi::scenicList);
        StubServer.route("/api/tips/list/v2", ListApi::tipList);
        StubServer.route("/api/scenic/search/tags", ListApi::searchTags);
        StubServer.route("/api/scenic/search/auto_match", ListApi::autoMatch);
        // a strategy's or activity's page_url: its title and text
        StubServer.route("/tips/\\d+\\.html", c -> {
            for (World.Tip t : World.tips()) {
                if (URI.create(t.page_url).getPath().equals(c.path())) {
                    MapApi.html(c, t.name, "<p>" + t.about + "</p>");
                    return;
                }
            }
            c.status(404);
        });
    }

    /** A list for a country or city, or (neither given) for the city the requester is in, or all of them. */
    private static void scenicList(Call c) throws Exception {
        int countryId = num(c, "country_id", 0), cityId = num(c, "city_id", 0), cate = num(c, "cate", 0);
        String keyword = text(c, "keyword");
        World.City here = countryId == 0 && cityId == 0 && keyword.isEmpty() ? cityAt(location(c)) : null;
        List<World.Scenic> found = new ArrayList<World.Scenic>();
        for (World.Scenic s : World.scenics()) {
            World.City city = World.city(s.city_id);
            if (inArea(countryId, cityId, city.country_id, s.city_id) && (here == null || here.id == s.city_id)
                    && matches(keyword, s.name, city.name, World.country(city.country_id).name)) {
                found.add(s);
            }
        }
        int sort = num(c, "request_type", 3);
        if (sort == 1) found.sort(Comparator.comparingInt((World.Scenic s) -> s.hot).reversed());
        if (sort == 2) found.sort(Comparator.comparing((World.Scenic s) -> s.created).reversed());
        JsonArray scenics = new JsonArray();
        for (World.Scenic s : page(c, found)) {
            JsonObject item = World.scenicListItem(s);
            if (cate != 1) item.add("cate", new JsonArray());
            scenics.add(item);
        }
        int bannerCountry = countryId != 0 ? countryId : cityId != 0 ? World.city(cityId).country_id
                : here != null ? here.country_id : 0;
        JsonObject r = new JsonObject();
        r.addProperty("country_city", here == null ? "" : here.name);
        r.add("scenics", scenics);
        r.add("banners", StubServer.GSON.toJsonTree(num(c, "banner", 0) == 0
                ? new ArrayList<World.Banner>() : World.banners(bannerCountry)));
        r.add("all_citys", citiesOf(countryId));
        c.ok(r);
    }

    /** type 1 strategies, 2 activities, of a country or city, optionally matching a keyword. */
    private static void tipList(Call c) throws Exception {
        int countryId = num(c, "country_id", 0), cityId = num(c, "city_id", 0), type = num(c, "type", 1);
        String keyword = text(c, "keyword");
        List<World.Tip> found = new ArrayList<World.Tip>();
        for (World.Tip t : World.tips()) {
            World.City city = t.city_id == 0 ? null : World.city(t.city_id);
            if (t.type == type && inArea(countryId, cityId, t.country_id, t.city_id)
                    && matches(keyword, t.name, t.about, city == null ? "" : city.name,
                    World.country(t.country_id).name)) {
                found.add(t);
            }
        }
        JsonArray tips = new JsonArray();
        for (World.Tip t : page(c, found)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("main_pic", t.main_pic);
            o.addProperty("page_url", t.page_url);
            o.addProperty("about", t.about);
            o.addProperty("is_fav", "0");
            o.addProperty("read_count", String.valueOf(t.read_count));
            if (t.audio != null) o.add("audio", StubServer.GSON.toJsonTree(t.audio));
            tips.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("tips", tips);
        r.add("all_citys", citiesOf(countryId));
        c.ok(r);
    }

    /** Hot scenic areas and open cities (of the country when given), and every open country. */
    private static void searchTags(Call c) throws Exception {
        int countryId = num(c, "country_id", 0);
        List<World.Scenic> hot = new ArrayList<World.Scenic>();
        Set<Integer> cityIds = new LinkedHashSet<Integer>();
        for (World.Scenic s : World.scenics()) {
            if (countryId == 0 || World.city(s.city_id).country_id == countryId) {
                hot.add(s);
                cityIds.add(s.city_id);
            }
        }
        hot.sort(Comparator.comparingInt((World.Scenic s) -> s.hot).reversed());
        JsonArray scenicTags = new JsonArray(), cityTags = new JsonArray(), countryTags = new JsonArray();
        for (World.Scenic s : hot.subList(0, Math.min(8, hot.size()))) {
            JsonObject o = tag(s.id, s.name);
            o.addProperty("map_type", String.valueOf(s.map_type));
            o.addProperty("intro_pic_id", s.intro_pic_id);
            scenicTags.add(o);
        }
        for (World.City city : World.cities()) if (cityIds.contains(city.id)) cityTags.add(tag(city.id, city.name));
        for (World.Country k : World.countries()) if (!"2".equals(k.status)) countryTags.add(tag(k.id, k.name));
        JsonObject r = new JsonObject();
        r.add("scenic_tags", scenicTags);
        r.add("city_tags", cityTags);
        r.add("country_tags", countryTags);
        c.ok(r);
    }

    /** Names of scenic areas, cities and open countries containing the keyword; none for an empty keyword. */
    private static void autoMatch(Call c) throws Exception {
        String keyword = text(c, "keyword");
        Set<String> names = new LinkedHashSet<String>();
        if (!keyword.isEmpty()) {
            for (World.Scenic s : World.scenics()) if (s.name.contains(keyword)) names.add(s.name);
            for (World.City city : World.cities()) if (city.name.contains(keyword)) names.add(city.name);
            for (World.Country k : World.countries()) {
                if (!"2".equals(k.status) && k.name.contains(keyword)) names.add(k.name);
            }
        }
        JsonArray r = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", n);
            r.add(o);
        }
        c.ok(r);
    }

    private static boolean inArea(int countryId, int cityId, int itemCountry, int itemCity) {
        return cityId != 0 ? itemCity == cityId : countryId == 0 || itemCountry == countryId;
    }

    private static boolean matches(String keyword, String... texts) {
        if (keyword.isEmpty()) return true;
        for (String t : texts) if (t != null && t.contains(keyword)) return true;
        return false;
    }

    /** Page page (from 1) of page_size items (10 unless given). */
    private static <T> List<T> page(Call c, List<T> all) {
        int size = Math.max(1, num(c, "page_size", 10)), from = (Math.max(1, num(c, "page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The country's cities as CityEntity items; none without a country. */
    private static JsonArray citiesOf(int countryId) {
        JsonArray a = new JsonArray();
        for (World.City city : World.cities()) {
            if (countryId == 0 || city.country_id != countryId) continue;
            JsonObject o = tag(city.id, city.name);
            o.addProperty("en_name", city.en_name);
            o.addProperty("pingyin", city.pingyin);
            o.addProperty("pid", String.valueOf(city.country_id));
            a.add(o);
        }
        return a;
    }

    private static JsonObject tag(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("name", name);
        return o;
    }

    /** The city whose centre is nearest to {lat, lng} within CITY_RANGE, or null. */
    private static World.City cityAt(double[] at) {
        World.City best = null;
        double bestDistance = CITY_RANGE;
        for (World.City city : at == null ? new ArrayList<World.City>() : World.cities()) {
            double d = World.distance(at[0], at[1], city.lat, city.lng);
            if (d <= bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The requester's {lat, lng} from params (LocationParams: URL-encoded DES of {"lat":"..","lng":".."}), or null. */
    private static double[] location(Call c) {
        String p = text(c, "params");
        if (p.isEmpty()) return null;
        try {
            JsonObject o = JsonParser.parseString(new DESUtil().decrypt(p.replace(' ', '+'))).getAsJsonObject();
            return new double[]{Double.parseDouble(o.get("lat").getAsString()), Double.parseDouble(o.get("lng").getAsString())};
        } catch (Exception e) {
            return null;
        }
    }

    /** A query value, decoded once more when the app encoded it before the client did; "" when absent. */
    private static String text(Call c, String name) {
        String v = c.query(name);
        if (v == null) return "";
        if (v.contains("%")) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
        return v.trim();
    }

    private static int num(Call c, String name, int absent) {
        String v = c.query(name);
        try {
            return v == null || v.isEmpty() ? absent : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }
}
