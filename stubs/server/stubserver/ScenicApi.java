/* Backend stand-in: a scenic area's detail. */
package stubserver;

public final class ScenicApi {
    private ScenicApi() {
    }

    public static void register() {
    }
}
