/* Backend stand-in: the home map: places near me by category, place details, place search hints, directions, version check. */
package stubserver;

public final class MapApi {
    private MapApi() {
    }

    public static void register() {
    }
}
