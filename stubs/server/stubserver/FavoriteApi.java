/* Backend stand-in: favourites and comments per user, error reports. */
package stubserver;

public final class FavoriteApi {
    private FavoriteApi() {
    }

    public static void register() {
    }
}
