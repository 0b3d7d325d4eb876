/* Backend stand-in: weather, cities, exchange rates, translation. */
package stubserver;

public final class ToolsApi {
    private ToolsApi() {
    }

    public static void register() {
    }
}
