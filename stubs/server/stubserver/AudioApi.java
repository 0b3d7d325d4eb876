/* Backend stand-in: audio play counts. */
package stubserver;

public final class AudioApi {
    private AudioApi() {
    }

    public static void register() {
    }
}
