/* Backend stand-in: feedback (the free-text v2 form and the rating wizard's v3 form), kept in memory, and the open
   areas (the world's countries). GET /stub/feedback is the stand-in's inbox for test inspection (no app endpoint). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackApi {
    private static final List<JsonObject> INBOX = new CopyOnWriteArrayList<JsonObject>();
    private static final String[] WIZARD = {"source", "is_good", "place", "spot", "tip", "app_advise", "add_evaluate"};

    private FeedbackApi() {
    }

    public static void register() {
        // Any kind of feedback: param{content, type[, contact][, scenicId]} (type: "意见反馈", "景区错误反馈", ...);
        // the token is optional.
        StubServer.route("/me/feedback/v2", c -> {
            String content = c.param("content"), type = c.param("type");
            if (content == null || content.trim().isEmpty() || type == null) {
                c.fail("反馈内容不能为空");
                return;
            }
            JsonObject e = entry(c, "v2");
            if (e == null) return;
            e.addProperty("content", content);
            e.addProperty("type", type);
            e.addProperty("contact", c.param("contact"));
            if (c.paramElement("scenicId") != null) e.add("scenicId", c.paramElement("scenicId"));
            store(c, e);
        });
        // The rating wizard's SuggestAppBean: param{source, is_good, place, spot, tip, app_advise, add_evaluate}.
        StubServer.route("/me/feedback/v3", c -> {
            JsonElement good = c.paramElement("is_good");
            if (good == null || !good.isJsonPrimitive()) {
                c.fail("缺少评价");
                return;
            }
            JsonObject e = entry(c, "v3");
            if (e == null) return;
            for (String f : WIZARD) {
                JsonElement v = c.paramElement(f);
                if (v != null) e.add(f, v);
            }
            store(c, e);
        });
        StubServer.route("/stub/feedback", c -> c.ok(INBOX));
        // The countries open in the app (status "2" is hidden), all of them or the one country_id names.
        StubServer.route("/home/open_area/v2", c -> {
            String id = c.query("country_id");
            JsonArray areas = new JsonArray();
            for (World.Country w : World.countries()) {
                if ("2".equals(w.status) || id != null && !"0".equals(id) && !id.equals(String.valueOf(w.id))) continue;
                JsonObject a = new JsonObject();
                a.addProperty("areaId", w.id);
                a.addProperty("areaName", w.name);
                areas.add(a);
            }
            JsonObject r = new JsonObject();
            r.add("areas", areas);
            c.ok(r);
        });
    }

    /** A new inbox entry with the sender's uid (null when no token was sent); null and refused on a bad token. */
    private static JsonObject entry(Call c, String form) throws Exception {
        Integer uid = c.uid();
        if (c.accessToken() != null && uid == null) {
            c.fail("登录已失效");
            return null;
        }
        JsonObject e = new JsonObject();
        e.addProperty("form", form);
        e.addProperty("uid", uid);
        return e;
    }

    private static void store(Call c, JsonObject e) throws Exception {
        INBOX.add(e);
        c.ok(null);
    }
}
