/* A plain stand-in (a device) shared by the AMap and Baidu location stand-ins, whose real SDKs need a device and
   the vendors' positioning servers: fixes come from android.location.LocationManager, so the host supplies them.
   Also the region tests (China, Thailand: coarse outlines) and the published WGS-84 -> GCJ-02 formula. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class DeviceLocator implements LocationListener {

    public interface Callback {
        void onFix(Location fix);

        /** No fix can come: noPermission, or no enabled provider and no last fix. */
        void onFailure(boolean noPermission);
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private boolean gps = true, network = true, once;
    private long interval = 2000;
    private boolean started;

    public DeviceLocator(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void configure(boolean gps, boolean network, boolean once, long interval) {
        this.gps = gps;
        this.network = network;
        this.once = once;
        this.interval = interval;
    }

    /** Asks the providers for updates on the main looper; the first answer follows asynchronously. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (permitted()) {
            for (String p : providers()) {
                try {
                    manager().requestLocationUpdates(p, interval, 0, this, Looper.getMainLooper());
                } catch (RuntimeException noSuchProvider) {
                    // that provider is not on this device
                }
            }
        }
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        try {
            manager().removeUpdates(this);
        } catch (RuntimeException ignored) {
            // nothing was registered
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** The newest last fix of the allowed providers (and the passive one), or null. */
    public Location lastKnown() {
        if (!permitted()) {
            return null;
        }
        Location best = null;
        String[] all = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String p : all) {
            if ((p.equals(LocationManager.GPS_PROVIDER) && !gps) || (p.equals(LocationManager.NETWORK_PROVIDER) && !network)) {
                continue;
            }
            try {
                Location l = manager().getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException ignored) {
                // unknown provider
            }
        }
        return best;
    }

    /** Once: the first fix or failure ends the run. Otherwise the newest fix is repeated every interval. */
    private void tick() {
        if (!started) {
            return;
        }
        Location fix = lastKnown();
        if (fix != null) {
            deliver(fix);
        } else if (!permitted() || !anyEnabled()) {
            if (once) {
                stop();
            }
            callback.onFailure(!permitted());
        }
        if (started) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (started) {
            deliver(location);
            if (started) {
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, interval);
            }
        }
    }

    private void deliver(Location fix) {
        if (once) {
            stop();
        }
        callback.onFix(new Location(fix));
    }

    private boolean permitted() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean anyEnabled() {
        for (String p : providers()) {
            try {
                if (manager().isProviderEnabled(p)) {
                    return true;
                }
            } catch (RuntimeException ignored) {
                // unknown provider
            }
        }
        return false;
    }

    private String[] providers() {
        if (gps && network) {
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER};
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Coarse outlines as lng,lat pairs: mainland China with Hainan, Hong Kong and Macau (not Taiwan); Thailand.
    private static final double[] CHINA = {
            121.5, 53.4, 123.3, 53.6, 125.6, 53.0, 127.5, 50.2, 130.5, 48.9, 132.5, 47.7, 134.7, 48.4, 133.1, 45.9,
            132.5, 45.0, 131.0, 44.8, 131.3, 43.3, 130.6, 42.4, 129.6, 42.4, 128.1, 42.0, 126.9, 41.7, 125.3, 40.7,
            124.3, 39.9, 123.0, 39.6, 121.2, 38.7, 122.1, 40.8, 121.0, 40.8, 119.6, 39.9, 118.0, 39.1, 117.7, 38.9,
            118.9, 37.4, 119.8, 37.2, 120.7, 37.8, 122.7, 37.4, 120.3, 36.0, 119.3, 34.8, 120.3, 34.3, 121.0, 32.3,
            121.9, 31.7, 122.0, 30.8, 122.4, 29.9, 121.9, 29.0, 121.0, 27.6, 120.1, 26.6, 119.8, 25.5, 118.0, 24.4,
            117.0, 23.5, 116.5, 22.9, 114.2, 22.15, 113.55, 22.05, 112.0, 21.7, 110.5, 21.2, 110.2, 20.2, 111.1, 19.6,
            110.2, 18.4, 109.5, 18.1, 108.6, 18.4, 108.6, 19.3, 109.3, 20.1, 109.6, 21.4, 108.5, 21.6, 108.0, 21.5,
            106.7, 22.1, 106.0, 22.8, 105.5, 23.3, 104.6, 22.8, 103.9, 22.5, 102.1, 22.4, 101.2, 21.1, 100.5, 21.5,
            99.2, 22.1, 98.9, 23.2, 97.5, 23.9, 97.6, 24.8, 98.7, 25.9, 98.6, 27.5, 97.6, 28.4, 96.0, 29.4, 94.5, 29.2,
            92.0, 27.8, 89.0, 27.3, 88.0, 27.9, 86.0, 28.0, 84.5, 28.6, 81.0, 30.2, 79.0, 31.3, 79.5, 32.8, 78.0, 35.5,
            76.0, 35.8, 75.0, 37.3, 73.6, 39.4, 76.5, 40.5, 80.2, 42.1, 80.3, 45.0, 82.5, 45.2, 83.0, 47.2, 85.5, 47.1,
            87.3, 49.1, 88.5, 48.4, 91.0, 45.4, 96.4, 42.7, 100.0, 42.6, 105.0, 41.6, 110.4, 42.7, 112.0, 43.7,
            116.0, 45.0, 119.9, 46.7, 117.8, 47.8, 117.4, 49.5, 119.2, 50.3, 120.0, 51.9};
    private static final double[] THAILAND = {
            99.9, 20.45, 100.6, 20.2, 100.4, 19.5, 101.2, 19.5, 101.3, 17.6, 102.1, 18.2, 102.7, 17.9, 103.5, 18.4,
            104.3, 17.6, 104.8, 16.5, 105.6, 15.7, 105.2, 14.3, 103.0, 14.4, 102.4, 13.6, 102.6, 12.2, 102.9, 11.7,
            101.0, 12.6, 100.9, 13.4, 100.5, 13.5, 100.0, 13.3, 99.95, 12.5, 99.2, 10.3, 100.3, 8.4, 100.6, 7.2,
            102.1, 6.2, 101.8, 5.8, 101.1, 5.6, 100.1, 6.5, 99.7, 6.9, 98.2, 7.7, 98.3, 9.2, 98.6, 10.0, 99.6, 11.8,
            99.1, 14.0, 98.2, 15.3, 98.6, 16.3, 97.6, 18.3, 97.8, 19.6, 98.9, 19.8};

    public static boolean inChina(double lat, double lng) {
        return inside(CHINA, lat, lng);
    }

    /** The country name as the vendors give it in Chinese: "中国", "泰国", else "". */
    public static String countryOf(double lat, double lng) {
        return inChina(lat, lng) ? "中国" : inside(THAILAND, lat, lng) ? "泰国" : "";
    }

    private static boolean inside(double[] poly, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = poly.length - 2; i < poly.length; j = i, i += 2) {
            double xi = poly[i], yi = poly[i + 1], xj = poly[j], yj = poly[j + 1];
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    /** WGS-84 to GCJ-02 ({lat, lng}) by the published formula; points outside China are unchanged. */
    public static double[] toGcj02(double lat, double lng) {
        if (!inChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
