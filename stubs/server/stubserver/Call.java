/* Backend stand-in for the tests: one request to the stub server and the ways to answer it. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.utils.DESUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Call {
    private final HttpExchange ex;
    private final Matcher match;
    private final byte[] body;
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private JsonObject json;
    private boolean replied;

    Call(HttpExchange ex, Matcher match) throws IOException {
        this.ex = ex;
        this.match = match;
        this.body = ex.getRequestBody().readAllBytes();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    /** A capturing group of the route's path pattern. */
    public String group(int i) {
        return match.group(i);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** A URL-decoded query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public byte[] body() {
        return body;
    }

    /** The request body as a JSON object, or null when it is not one. */
    public JsonObject bodyJson() {
        if (json == null && body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON
            }
        }
        return json;
    }

    /** One member of the body's "param" object, or null. */
    public JsonElement paramElement(String name) {
        JsonObject b = bodyJson();
        JsonElement p = b == null ? null : b.get("param");
        JsonElement v = p != null && p.isJsonObject() ? p.getAsJsonObject().get(name) : null;
        return v == null || v.isJsonNull() ? null : v;
    }

    /** One member of the body's "param" object as text (objects and arrays as JSON), or null. */
    public String param(String name) {
        JsonElement v = paramElement(name);
        return v == null ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** The body's "accessToken", else the query's "access_token" or "accessToken"; null when none or empty. */
    public String accessToken() {
        JsonObject b = bodyJson();
        JsonElement t = b == null ? null : b.get("accessToken");
        String s = t != null && t.isJsonPrimitive() ? t.getAsString() : query("access_token");
        if (s == null || s.isEmpty()) s = query("accessToken");
        return s == null || s.isEmpty() ? null : s;
    }

    /** The user id inside the access token (the app's DES encoding of its JsonBean), or null when none or bad. */
    public Integer uid() {
        String t = accessToken();
        if (t == null) return null;
        try {
            // A token sent in a query without URL encoding has lost its '+' to ' '.
            String plain = new DESUtil().decrypt(t.replace(' ', '+'));
            return JsonParser.parseString(plain).getAsJsonObject().get("uid").getAsInt();
        } catch (Exception e) {
            return null;
        }
    }

    boolean replied() {
        return replied;
    }

    /** Hands the exchange to a module that answers it itself (partial or slow answers); counts as replied. */
    HttpExchange exchange() {
        replied = true;
        return ex;
    }

    /** {"errorCode":"1","errorMsg":"","result":result} */
    public void ok(Object result) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "1");
        o.addProperty("errorMsg", "");
        o.add("result", StubServer.GSON.toJsonTree(result));
        json(o);
    }

    /** {"errorCode":"0","errorMsg":msg} */
    public void fail(String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", "0");
        o.addProperty("errorMsg", msg);
        json(o);
    }

    /** Any object as Gson JSON, HTTP 200. */
    public void json(Object o) throws IOException {
        bytes("application/json; charset=utf-8", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        send(200, data);
    }

    /** The file's bytes with a type guessed from its name; HTTP 404 when it is missing. */
    public void file(File f) throws IOException {
        if (!f.isFile()) {
            status(404);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        bytes(type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** An empty answer with this HTTP status. */
    public void status(int code) throws IOException {
        send(code, new byte[0]);
    }

    private void send(int code, byte[] data) throws IOException {
        if (replied) throw new IllegalStateException("already answered " + path());
        replied = true;
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
