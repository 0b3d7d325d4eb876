/* Backend stand-in for the tests: the stub server's own test paths (no app endpoint): an echo that computes its
   answer from the request, and a path answering any HTTP status, for the HTTP-layer test's error path. */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CoreApi {
    private CoreApi() {
    }

    public static void register() {
        // POST {"accessToken":T,"param":{"text":S}} -> ok({method, text, length, upper, uid})
        StubServer.route("/stub/echo", c -> {
            String text = c.param("text");
            if (text == null) {
                c.fail("text missing");
                return;
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("method", c.method());
            r.put("text", text);
            r.put("length", text.length());
            r.put("upper", text.toUpperCase());
            r.put("uid", c.uid());
            c.ok(r);
        });
        StubServer.route("/stub/status/(\\d{3})", c -> c.status(Integer.parseInt(c.group(1))));
    }
}
