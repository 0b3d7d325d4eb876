/* Backend stand-in: offline packages: the list, and each zip built from the data. */
package stubserver;

public final class ZipApi {
    private ZipApi() {
    }

    public static void register() {
    }
}
