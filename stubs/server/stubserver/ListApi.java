/* Backend stand-in: scenic and strategy lists, global search tags and hints, the activity list. */
package stubserver;

public final class ListApi {
    private ListApi() {
    }

    public static void register() {
    }
}
