/* Backend stand-in: favourites (type 1 areas, type 5 strategies) and comments, per user: the user is the uid inside
   the access token, and must be a registered member. Areas and strategies come from the shared world data. */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FavoriteApi {
    private static final String LOGIN = "请先登录";
    /** uid -> "type:id" of each favourite, oldest first. */
    private static final Map<Integer, Set<String>> FAVS = new HashMap<Integer, Set<String>>();
    /** Every comment, oldest first. */
    private static final List<Comment> COMMENTS = new ArrayList<Comment>();
    private static int lastCommentId;

    private static final class Comment {
        int commentId, uid, type, objId;
        String content, createTime;
    }

    private FavoriteApi() {
    }

    public static void register() {
        StubServer.route("/api/favorite/check", FavoriteApi::check);
        StubServer.route("/me/add_favorite/v2", FavoriteApi::add);
        StubServer.route("/me/cancel_favorite/v2", FavoriteApi::cancel);
        StubServer.route("/api/favorite/list", FavoriteApi::list);
        StubServer.route("/me/comment/list", FavoriteApi::comments);
        StubServer.route("/me/comment/add/v2", FavoriteApi::addComment);
        StubServer.route("/me/comment/delete/v2", FavoriteApi::deleteComments);
    }

    /** The member who sent the call, or null after refusing it. */
    private static Integer user(Call c) throws IOException {
        Integer uid = c.uid();
        if (uid == null || !AccountApi.isMember(uid)) {
            c.fail(LOGIN);
            return null;
        }
        return uid;
    }

    private static int num(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static World.Tip tip(int id) {
        for (World.Tip t : World.tips()) if (t.id == id) return t;
        return null;
    }

    /** The area (type 1, a ScenicBean) or strategy (type 5, an ActivityEntity) as the lists show it; null when none. */
    private static JsonObject item(int type, int id) {
        World.Scenic s = type == 1 ? World.scenic(id) : null;
        if (s != null) return World.scenicListItem(s);
        World.Tip t = type == 5 ? tip(id) : null;
        if (t == null) return null;
        JsonObject o = StubServer.GSON.toJsonTree(t).getAsJsonObject();
        o.addProperty("read_count", String.valueOf(t.read_count));
        o.addProperty("is_fav", "1");
        return o;
    }

    private static Set<String> favs(int uid) {
        Set<String> s = FAVS.get(uid);
        if (s == null) FAVS.put(uid, s = new LinkedHashSet<String>());
        return s;
    }

    private static synchronized void check(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        c.ok(Collections.singletonMap("is_fav", favs(uid).contains(num(c.query("type")) + ":" + num(c.query("fav_id")))));
    }

    private static synchronized void add(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        int type = num(c.param("type")), id = num(c.param("favId"));
        if (item(type, id) == null) {
            c.fail("收藏的内容不存在");
            return;
        }
        favs(uid).add(type + ":" + id);
        c.ok(null);
    }

    private static synchronized void cancel(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        if (!favs(uid).remove(num(c.param("type")) + ":" + num(c.param("favoriteIds")))) {
            c.fail("没有这条收藏");
            return;
        }
        c.ok(null);
    }

    /** The page (1-based) of the list, when the call asks for one. */
    private static <T> List<T> page(Call c, List<T> all) {
        int page = num(c.query("page")), size = num(c.query("page_size"));
        if (page < 1 || size < 1) return all;
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static synchronized void list(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        int type = num(c.query("type"));
        if (type != 1 && type != 5) {
            c.fail("收藏类型错误");
            return;
        }
        List<Object> items = new ArrayList<Object>();
        List<String> keys = new ArrayList<String>(favs(uid));
        Collections.reverse(keys);
        for (String k : keys) {
            String[] tk = k.split(":");
            Object o = num(tk[0]) == type ? item(type, num(tk[1])) : null;
            if (o != null) items.add(o);
        }
        items = page(c, items);
        c.ok(type == 1 ? Collections.singletonMap("scenics", items) : items);
    }

    /** type "0": the caller's own comments; else the comments on obj_id of that type. Newest first. */
    private static synchronized void comments(Call c) throws IOException {
        int type = num(c.query("type")), objId = num(c.query("obj_id"));
        Integer uid = null;
        if (type == 0 && (uid = user(c)) == null) return;
        List<Object> out = new ArrayList<Object>();
        for (int i = COMMENTS.size() - 1; i >= 0; i--) {
            Comment m = COMMENTS.get(i);
            if (uid != null ? m.uid != uid : m.type != type || m.objId != objId) continue;
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("commentId", m.commentId);
            o.put("createTime", m.createTime);
            o.put("content", m.content);
            o.put("name", item(m.type, m.objId).get("name").getAsString());
            o.put("commentUser", AccountApi.nickName(m.uid));
            o.put("userImg", AccountApi.thirdImg(m.uid));
            out.add(o);
        }
        c.ok(Collections.singletonMap("comments", page(c, out)));
    }

    private static synchronized void addComment(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        Comment m = new Comment();
        m.uid = uid;
        m.type = num(c.param("type"));
        m.objId = num(c.param("objId"));
        m.content = c.param("content") == null ? "" : c.param("content").trim();
        if (item(m.type, m.objId) == null) {
            c.fail("评论的内容不存在");
        } else if (m.content.isEmpty()) {
            c.fail("评论内容不能为空");
        } else {
            m.commentId = ++lastCommentId;
            m.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            COMMENTS.add(m);
            c.ok(Collections.singletonMap("commentId", m.commentId));
        }
    }

    /** commentIds: "id[,id...]" of the caller's own comments. */
    private static synchronized void deleteComments(Call c) throws IOException {
        Integer uid = user(c);
        if (uid == null) return;
        List<String> ids = Arrays.asList(String.valueOf(c.param("commentIds")).split(","));
        int before = COMMENTS.size();
        for (int i = COMMENTS.size() - 1; i >= 0; i--) {
            Comment m = COMMENTS.get(i);
            if (m.uid == uid && ids.contains(String.valueOf(m.commentId))) COMMENTS.remove(i);
        }
        if (COMMENTS.size() == before) {
            c.fail("没有这条评论");
            return;
        }
        c.ok(null);
    }
}
