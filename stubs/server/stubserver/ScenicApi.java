/* Backend stand-in: a scenic area's detail (World.detailJson; the request carries the requester's DES-encrypted
   position) and the pictures, plane maps and map tiles the data names, drawn here as plain PNGs (audio is AudioApi's);
   also the other pictures the world names (country covers, places, strategy and activity covers, banners). */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.around.utils.DESUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class ScenicApi {
    private ScenicApi() {
    }

    public static void register() {
        // GET ?marker=1&tiles=1&params=DES({"lat","lng"})[&access_token] -> result.scenic
        StubServer.route("/api/scenic/(\\d+)", c -> {
            boolean asked = position(c.query("params")) != null;
            JsonObject scenic = asked ? World.detailJson(Integer.parseInt(c.group(1))) : null;
            if (scenic == null) {
                c.fail(asked ? "scenic not found" : "params missing");
                return;
            }
            JsonObject result = new JsonObject();
            result.add("scenic", scenic);
            c.ok(result);
        });
        // AMap tiles .../map/{z}/compose_gmap_m_zh-CN_cn_{x}_{y}.png and TileView tiles .../map/{level}/{x}_{y}.png:
        // only the tiles the scenic lists.
        StubServer.route("/scenic/(\\d+)/map/(\\d+)/(?:compose_gmap_m_zh-CN_cn_)?(\\d+)_(\\d+)\\.png", c -> {
            World.Scenic s = World.scenic(Integer.parseInt(c.group(1)));
            int z = Integer.parseInt(c.group(2)), x = Integer.parseInt(c.group(3)), y = Integer.parseInt(c.group(4));
            if (s != null && s.tiles != null) {
                for (World.Tile t : s.tiles) {
                    if (t.level == z && t.row == x && t.col == y) {
                        c.bytes("image/png", png(256, 256, new Color((x * 47 + z * 13) & 0xff, (y * 71 + z * 29) & 0xff, 96 + z % 8 * 20)));
                        return;
                    }
                }
            }
            c.status(404);
        });
        // Pictures, icons and plane maps named in the scenic's data; a plane map has the data's map size.
        StubServer.route("/scenic/(\\d+)/(pic|icon|map)/[^/]+\\.(?:jpg|png)", c -> {
            World.Scenic s = World.scenic(Integer.parseInt(c.group(1)));
            if (s == null || !StubServer.GSON.toJson(s).contains(c.path())) {
                c.status(404);
                return;
            }
            String kind = c.group(2);
            int w = kind.equals("map") ? s.map_width : kind.equals("icon") ? 48 : 800;
            int h = kind.equals("map") ? s.map_height : kind.equals("icon") ? 48 : 600;
            c.bytes("image/png", png(w, h, new Color(c.path().hashCode() & 0xffffff)));
        });
        // The other pictures the world names, by the data's path (the app's ?imageView2 query is no part of it).
        StubServer.route("/(?:country|place|tips|banner)/.+\\.(?:jpg|png)", c -> {
            if (!World.pictures().contains(c.path())) {
                c.status(404);
                return;
            }
            c.bytes("image/png", png(800, 600, new Color(c.path().hashCode() & 0xffffff)));
        });
    }

    /** {lat, lng} from the query's params, URL-decoded once more when the client encoded it twice; null if bad. */
    private static double[] position(String params) {
        if (params == null) {
            return null;
        }
        try {
            if (params.contains("%")) {
                params = URLDecoder.decode(params, StandardCharsets.UTF_8);
            }
            JsonObject o = JsonParser.parseString(new DESUtil().decrypt(params.replace(' ', '+'))).getAsJsonObject();
            return new double[]{Double.parseDouble(o.get("lat").getAsString()), Double.parseDouble(o.get("lng").getAsString())};
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] png(int w, int h, Color color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
