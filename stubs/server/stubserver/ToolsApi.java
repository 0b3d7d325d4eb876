/* Backend stand-in for the tests (a plain stand-in for the app's tool services, which are not part of this
   project): weather computed from each city's base climate and the date, the city list and its search, currency
   conversion with stored rates in op.juhe.cn's answer shape, and a glossary translator taking q/from/to in the
   app's language codes. Data: stubs/server/data/tools/. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers handlers for weather, weather icons, the city list, currency rates and translation,
 * each loading its JSON through Data under tools/ on every request. City lookups compare names
 * through norm, which drops spaces and apostrophes and lowercases, so the city search matches
 * substrings while weather needs an exact match on name, pinyin or English name. Weather for today
 * and the next two days comes from the city's climate entry: a seasonal cosine swing peaking at
 * day 196, plus an offset of -2 to +2 derived from the city id and the epoch day, so a given city
 * and date repeat the same figures; a rainy sky turns to snow when the high is 2 or below.
 * Currency rates divide the two currencies' CNY values to six significant digits and answer both
 * directions. Translation takes the longest matching glossary form word by word and fails on the
 * first word it cannot match.
 */
public final class ToolsApi {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    static class Cities {
        List<Country> countries;
    }

    static class Country {
        String country_name;
        List<City> citys;
    }

    static class City {
        String id, name, en_name, pingyin;
    }

    private ToolsApi() {
    }

    public static void register() {
        StubServer.route("/strategy/weather/v3", ToolsApi::weather);
        StubServer.route("/strategy/weather/icon/(\\w+)\\.png",
                c -> c.file(Data.file("tools/icons/" + c.group(1) + ".png")));
        StubServer.route("/api/area/all_citys", ToolsApi::cities);
        StubServer.route("/onebox/exchange/currency", ToolsApi::currency);
        StubServer.route("/api/translate", ToolsApi::translate);
    }

    private static List<Country> countries() {
        return Data.<Cities>load("tools/cities.json", Cities.class).countries;
    }

    private static String norm(String s) {
        return s == null ? "" : s.replace(" ", "").replace("'", "").toLowerCase(Locale.ROOT);
    }

    /** GET ?keyword: the countries with the cities whose name, pinyin or English name contains it (all without). */
    private static void cities(Call c) throws IOException {
        String key = norm(c.query("keyword"));
        List<Country> out = new ArrayList<Country>();
        for (Country country : countries()) {
            List<City> hits = new ArrayList<City>();
            for (City city : country.citys) {
                if (norm(city.name).contains(key) || norm(city.pingyin).contains(key) || norm(city.en_name).contains(key)) {
                    hits.add(city);
                }
            }
            country.citys = hits;
            if (!hits.isEmpty()) out.add(country);
        }
        if (out.isEmpty()) c.fail("没有找到城市：" + c.query("keyword"));
        else c.ok(out);
    }

    /** GET ?city (name, pinyin or English name): today and the next two days from the city's climate. */
    private static void weather(Call c) throws IOException {
        String q = norm(c.query("city"));
        City city = null;
        for (Country country : countries()) {
            for (City x : country.citys) {
                if (!q.isEmpty() && (q.equals(norm(x.name)) || q.equals(norm(x.pingyin)) || q.equals(norm(x.en_name)))) city = x;
            }
        }
        JsonObject data = Data.load("tools/weather.json", JsonObject.class);
        JsonObject climate = city == null ? null : data.getAsJsonObject("climate").getAsJsonObject(city.id);
        if (climate == null) {
            c.fail("暂无该城市的天气：" + c.query("city"));
            return;
        }
        long id = Long.parseLong(city.id);
        JsonArray sky = climate.getAsJsonArray("sky");
        Map<String, Object> days = new LinkedHashMap<String, Object>();
        LocalDate today = LocalDate.now(ZONE);
        for (int k = 0; k < 3; k++) {
            LocalDate d = today.plusDays(k);
            long n = d.toEpochDay();
            double season = climate.get("swing").getAsDouble() * Math.cos(2 * Math.PI * (d.getDayOfYear() - 196) / 365.25);
            long high = Math.round(climate.get("high").getAsDouble() + season + Math.floorMod(id * 7 + n * 13, 5) - 2);
            long low = Math.min(high, Math.round(climate.get("low").getAsDouble() + season + Math.floorMod(id * 11 + n * 5, 5) - 2));
            String status = sky.get((int) Math.floorMod(id * 3 + n, (long) sky.size())).getAsString();
            if (high <= 2 && status.contains("雨")) status = "雪";
            String icon = "http://" + c.header("Host") + "/strategy/weather/icon/"
                    + data.getAsJsonObject("icons").get(status).getAsString() + ".png";
            Map<String, String> day = new LinkedHashMap<String, String>();
            day.put("temperature1", String.valueOf(high));
            day.put("temperature2", String.valueOf(low));
            day.put("icon1", icon);
            if (k == 0) {
                day.put("status1", status);
                day.put("icon3", icon);
            }
            days.put("day" + k, day);
        }
        c.ok(Collections.singletonMap("weathers", days));
    }

    /** GET ?key&from&to: op.juhe.cn's shape (error_code, reason, result rows from->to and to->from) plus errorCode. */
    private static void currency(Call c) throws IOException {
        JsonObject data = Data.load("tools/rates.json", JsonObject.class);
        String from = code(data, c.query("from")), to = code(data, c.query("to"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (from == null || to == null) {
            String reason = "不支持的货币：" + (from == null ? c.query("from") : c.query("to"));
            answer.put("reason", reason);
            answer.put("error_code", 208002);
            answer.put("errorCode", "0");
            answer.put("errorMsg", reason);
        } else {
            answer.put("reason", "查询成功!");
            answer.put("result", Arrays.asList(rate(data, from, to), rate(data, to, from)));
            answer.put("error_code", 0);
            answer.put("errorCode", "1");
            answer.put("errorMsg", "");
        }
        c.json(answer);
    }

    private static String code(JsonObject data, String sent) {
        if (sent == null) return null;
        String code = sent.toUpperCase(Locale.ROOT);
        return data.getAsJsonObject("currencies").has(code) ? code : null;
    }

    private static Map<String, String> rate(JsonObject data, String f, String t) {
        JsonObject cf = data.getAsJsonObject("currencies").getAsJsonObject(f);
        JsonObject ct = data.getAsJsonObject("currencies").getAsJsonObject(t);
        String exchange = cf.get("cny").getAsBigDecimal().divide(ct.get("cny").getAsBigDecimal(), new MathContext(6))
                .stripTrailingZeros().toPlainString();
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("currencyF", f);
        r.put("currencyF_Name", cf.get("name").getAsString());
        r.put("currencyT", t);
        r.put("currencyT_Name", ct.get("name").getAsString());
        r.put("currencyFD", "1");
        r.put("exchange", exchange);
        r.put("result", exchange);
        r.put("updateTime", data.get("updateTime").getAsString());
        return r;
    }

    /** GET ?q&from&to: one {src, dst} per line of q, or an errorMsg naming what the glossary lacks. */
    private static void translate(Call c) throws IOException {
        JsonObject g = Data.load("tools/glossary.json", JsonObject.class);
        String q = c.query("q"), from = c.query("from"), to = c.query("to");
        List<String> langs = Arrays.asList(StubServer.GSON.fromJson(g.get("languages"), String[].class));
        if (!langs.contains(from) || !langs.contains(to)) {
            c.fail("不支持的语言：" + (langs.contains(from) ? to : from));
            return;
        }
        List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
        for (String line : (q == null ? "" : q).split("\n")) {
            if (line.trim().isEmpty()) continue;
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("src", line.trim());
            try {
                row.put("dst", translateLine(g, line.trim(), from, to));
            } catch (IllegalArgumentException unknown) {
                c.fail("无法翻译：" + unknown.getMessage());
                return;
            }
            lines.add(row);
        }
        if (lines.isEmpty()) {
            c.fail("没有要翻译的文字");
            return;
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("from", from);
        result.put("to", to);
        result.put("trans_result", lines);
        c.ok(result);
    }

    /** The longest glossary entry at each place (a whole phrase first), word by word; non-letters pass through. */
    private static String translateLine(JsonObject g, String text, String from, String to) {
        String low = text.toLowerCase(Locale.ROOT);
        boolean spacedFrom = false, spacedTo = false;
        for (JsonElement s : g.getAsJsonArray("spaced")) {
            spacedFrom |= s.getAsString().equals(from);
            spacedTo |= s.getAsString().equals(to);
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < low.length()) {
            char ch = low.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            if (!Character.isLetter(ch)) {
                out.append(ch);
                i++;
                continue;
            }
            String best = null;
            int len = 0;
            for (JsonElement e : g.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                for (String form : entry.get(from).getAsString().toLowerCase(Locale.ROOT).split("\\|")) {
                    int end = i + form.length();
                    if (form.length() > len && low.startsWith(form, i)
                            && (!spacedFrom || end == low.length() || !Character.isLetterOrDigit(low.charAt(end)))) {
                        best = entry.get(to).getAsString().split("\\|")[0];
                        len = form.length();
                    }
                }
            }
            if (best == null) {
                int end = i;
                while (end < low.length() && !Character.isWhitespace(low.charAt(end))) end++;
                throw new IllegalArgumentException(low.substring(i, end));
            }
            if (spacedTo && out.length() > 0) out.append(' ');
            out.append(best);
            i += len;
        }
        return out.toString();
    }
}
