/* Backend stand-in: countries. The country list (ViableCountryBean) of the shared world, every country with its
   status as stored and its audio/strategy counts taken from the world's scenics and tips. */
package stubserver;

import com.google.gson.JsonArray;

public final class AreaApi {
    private AreaApi() {
    }

    public static void register() {
        StubServer.route("/api/area/countrys", call -> {
            JsonArray out = new JsonArray();
            for (World.Country c : World.countries()) out.add(World.countryItem(c));
            call.ok(out);
        });
    }
}
