/* Backend stand-in: countries. */
package stubserver;

public final class AreaApi {
    private AreaApi() {
    }

    public static void register() {
    }
}
