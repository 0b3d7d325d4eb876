/* Backend stand-in: feedback, the rating wizard, open areas. */
package stubserver;

public final class FeedbackApi {
    private FeedbackApi() {
    }

    public static void register() {
    }
}
