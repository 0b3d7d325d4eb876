/* Backend stand-in: audio play counts (POST /scenic/audio_count, one per prepare) and the audio files the scenic
   data names (a short generated WAV, since the real recordings are not part of this project). GET
   /stub/audio_count/<scenicId> is the stand-in's own counter for tests, not an app endpoint. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioApi {
    /** "scenicId/type" -> plays. */
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<String, Integer>();
    private static byte[] wav;

    private AudioApi() {
    }

    public static void register() {
        StubServer.route("/scenic/audio_count", call -> {
            JsonElement id = call.paramElement("scenicId"), type = call.paramElement("type");
            if (id == null || type == null || World.scenic(id.getAsInt()) == null) {
                call.fail("景区不存在");
                return;
            }
            String key = id.getAsInt() + "/" + type.getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("count", COUNTS.merge(key, 1, Integer::sum));
            call.ok(r);
        });
        StubServer.route("/stub/audio_count/(\\d+)", call -> {
            JsonObject r = new JsonObject();
            for (int type = 1; type <= 3; type++) {
                Integer n = COUNTS.get(call.group(1) + "/" + type);
                r.addProperty(String.valueOf(type), n == null ? 0 : n);
            }
            call.json(r);
        });
        StubServer.route("/scenic/(\\d+)/audio/[^/]+", call -> {
            World.Scenic s = World.scenic(Integer.parseInt(call.group(1)));
            if (s == null || !audioPaths(s).contains(call.path())) {
                call.status(404);
                return;
            }
            call.bytes("audio/wav", wav());
        });
    }

    /** The URL paths of every audio a scenic names: its intros, its points' audios and its ask-way audio. */
    private static List<String> audioPaths(World.Scenic s) {
        List<World.Audio> audios = new ArrayList<World.Audio>(s.audios);
        for (World.Spot spot : s.markers.spots) {
            for (World.Point p : spot.broadcast_points) audios.addAll(p.audios);
        }
        List<String> paths = new ArrayList<String>();
        for (World.Audio a : audios) paths.add(URI.create(a.audio_url).getPath());
        if (s.info != null && s.info.has("road_audio_id")) {
            paths.add(URI.create(s.info.get("road_audio_id").getAsString()).getPath());
        }
        return paths;
    }

    /** One second of a quiet 440 Hz tone: PCM 16-bit mono at 8 kHz in a RIFF/WAVE container. */
    private static synchronized byte[] wav() {
        if (wav != null) return wav;
        int rate = 8000, samples = rate;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate * 2, 4);   // byte rate
        le(out, 2, 2);          // block align
        le(out, 16, 2);         // bits per sample
        out.writeBytes("data".getBytes());
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) le(out, (int) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        wav = out.toByteArray();
        return wav;
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }
}
