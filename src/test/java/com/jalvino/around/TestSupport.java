package com.jalvino.around;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user and a phone supply around the app in tests and the start: the backend on this
 * machine, the permissions a user grants, the device's location, and time passing.
 */
public final class TestSupport {
    /** Bangkok, near the stub server's data. */
    public static final double LAT = 13.7563;
    public static final double LNG = 100.5018;

    private TestSupport() {
    }

    /** Starts the stub server, grants the app's runtime permissions and fixes the device at (lat, lng). */
    public static Application device(double lat, double lng) {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        moveTo(lat, lng);
        return app;
    }

    public static Application device() {
        return device(LAT, LNG);
    }

    /** Moves the device: every provider reports the new fix. */
    public static void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper (and lets background work such as web calls finish) until the condition holds. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the view shows a picture the image loader fetched: a bitmap from no resource (no placeholder). */
    public static void untilPictureShown(ImageView view) {
        until(() -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
    }

    /** What a test does with a request the app is about to send. */
    public interface Request {
        void sent(URI uri) throws Exception;
    }

    /** Shows the test each HTTP request the app sends, before it goes (null stops); waiting in it holds the request, as a slow line would. */
    public static void watchRequests(Request seen) {
        ResponseCache.setDefault(seen == null ? null : new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
                try {
                    seen.sent(uri);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
    }

    /** Lets the main looper run for the given time, as a user waiting would. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Waits until the web calls and picture loads that a test started have answered on its own screens, so that
     * none lands in the next test (Robolectric clears the main looper between tests, not the threads that post to it).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            idle(100);
            quiet = working() ? 0 : quiet + 1;
        }
    }

    private static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((t.getName().startsWith("litehttp") || t.getName().startsWith("uil-pool"))
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }
}
