/* A plain stand-in for the AMap map SDK's MapView, whose renderer is a native library that cannot load on a JVM: a
   plain FrameLayout that draws the tile overlays (tiles asked of each TileProvider on worker threads, at the zoom
   level nearest the camera), the my-location layer and the markers with android.graphics, and turns taps and drags
   into marker/map clicks and camera moves. onMapLoaded follows onCreate on the main looper. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps.camera";

    final Handler handler = new Handler(Looper.getMainLooper());
    boolean destroyed;
    private final AMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > 128;
        }
    };
    private final Set<String> pending = new HashSet<>();
    private ExecutorService tileLoader;
    private boolean created, dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        BitmapDescriptorFactory.init(context);
        map = new AMap(this);
        // Only single taps and one-finger drags are handled here, and drags only pan the camera.
        // The SDK's map also zooms on pinch and double tap and rotates with two fingers. In this
        // stub no gesture changes the zoom or rotation, and the zoom and rotate switches in
        // UiSettings are never read.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                if (!map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                dragging = true;
                map.panBy(dx, dy);
                return true;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (created) {
            return;
        }
        created = true;
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null) {
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
        requestTiles();
    }

    /** Drawing follows the View's own life, so there is nothing to resume. */
    public void onResume() {
    }

    /**
     * An empty body: the SDK's MapView pauses its native map rendering here. This View has no
     * renderer to pause, and its pending tile fetches keep running until onDestroy.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    public void onDestroy() {
        map.destroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (tileLoader != null) {
            tileLoader.shutdownNow();
        }
        tiles.clear();
        pending.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.noticeCamera();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInfoWindow();
        requestTiles();
    }

    /** {zoom, x0, x1, y0, y1}: the tiles under the view at the integer zoom nearest the camera. */
    private int[] tileRange() {
        CameraPosition c = map.camera;
        int z = Math.max(0, Math.round(c.zoom));
        double scale = Math.pow(2, c.zoom - z), n = 1 << z;
        double cx = Projection.worldX(c.target.longitude, z), cy = Projection.worldY(c.target.latitude, z);
        double hw = getWidth() / 2.0 / scale, hh = getHeight() / 2.0 / scale;
        return new int[]{z, (int) Math.max(0, Math.floor((cx - hw) / 256)), (int) Math.min(n - 1, Math.floor((cx + hw) / 256)),
                (int) Math.max(0, Math.floor((cy - hh) / 256)), (int) Math.min(n - 1, Math.floor((cy + hh) / 256))};
    }

    private static String key(TileOverlayOptions o, int z, int x, int y) {
        return System.identityHashCode(o) + "/" + z + "/" + x + "/" + y;
    }

    void requestTiles() {
        if (!created || destroyed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] r = tileRange();
        for (TileOverlayOptions o : map.overlays) {
            if (o.getTileProvider() == null) {
                continue;
            }
            for (int x = r[1]; x <= r[2]; x++) {
                for (int y = r[3]; y <= r[4]; y++) {
                    String key = key(o, r[0], x, y);
                    if (!tiles.containsKey(key) && pending.add(key)) {
                        fetch(o.getTileProvider(), key, x, y, r[0]);
                    }
                }
            }
        }
    }

    private void fetch(final TileProvider provider, final String key, final int x, final int y, final int zoom) {
        if (tileLoader == null) {
            tileLoader = Executors.newFixedThreadPool(2, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "amap-tiles");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        tileLoader.execute(new Runnable() {
            @Override
            public void run() {
                boolean answered = false;
                Bitmap bitmap = null;
                try {
                    Tile tile = provider.getTile(x, y, zoom);
                    answered = true;
                    if (tile != null && tile.data != null) {
                        bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    }
                } catch (RuntimeException failed) {
                    // not cached: asked again on the next camera move
                }
                final boolean keep = answered;
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(key);
                        if (keep && !destroyed) {
                            tiles.put(key, result);
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    private List<Marker> markersByZ() {
        List<Marker> list = new ArrayList<>(map.markers);
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex());
            }
        });
        return list;
    }

    /** The icon frame of the moment (animated markers show one frame every period x 16 ms). */
    private static BitmapDescriptor frame(Marker m) {
        List<BitmapDescriptor> icons = m.getOptions().getIcons();
        if (icons.isEmpty()) {
            return null;
        }
        long step = SystemClock.uptimeMillis() / (16L * m.getOptions().getPeriod());
        return icons.get((int) (step % icons.size()));
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /** The top visible marker whose icon (at least 24 dp square) covers (x, y). */
    Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> list = markersByZ();
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker m = list.get(i);
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            BitmapDescriptor icon = frame(m);
            float w = Math.max(dp(24), icon == null ? 0 : icon.getWidth());
            float h = Math.max(dp(24), icon == null ? 0 : icon.getHeight());
            Point p = projection.toScreenLocation(m.getPosition());
            float left = p.x - m.getOptions().getAnchorU() * w, top = p.y - m.getOptions().getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return m;
            }
        }
        return null;
    }

    /** Puts the info window above its marker's icon, centred on the marker. */
    void placeInfoWindow() {
        View v = map.infoWindowView;
        Marker m = map.infoWindowMarker;
        if (v == null || m == null || m.getPosition() == null) {
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(unspecified, unspecified);
        BitmapDescriptor icon = frame(m);
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.leftMargin = p.x - v.getMeasuredWidth() / 2;
        lp.topMargin = p.y - Math.round(m.getOptions().getAnchorV() * (icon == null ? 0 : icon.getHeight())) - v.getMeasuredHeight();
        v.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        CameraPosition c = map.camera;
        int[] r = tileRange();
        double scale = Math.pow(2, c.zoom - r[0]);
        double cx = Projection.worldX(c.target.longitude, r[0]), cy = Projection.worldY(c.target.latitude, r[0]);
        List<TileOverlayOptions> overlays = new ArrayList<>(map.overlays);
        Collections.sort(overlays, new Comparator<TileOverlayOptions>() {
            @Override
            public int compare(TileOverlayOptions a, TileOverlayOptions b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (TileOverlayOptions o : overlays) {
            for (int x = r[1]; x <= r[2]; x++) {
                for (int y = r[3]; y <= r[4]; y++) {
                    Bitmap b = tiles.get(key(o, r[0], x, y));
                    if (b != null) {
                        float left = (float) ((x * 256 - cx) * scale + getWidth() / 2.0);
                        float top = (float) ((y * 256 - cy) * scale + getHeight() / 2.0);
                        canvas.drawBitmap(b, null, new RectF(left, top, left + (float) (256 * scale), top + (float) (256 * scale)), paint);
                    }
                }
            }
        }
        Projection projection = map.getProjection();
        if (map.myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(map.myLocation.getLatitude())) / Math.pow(2, c.zoom);
            float radius = (float) (map.myLocation.getAccuracy() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(map.myLocationStyle.getStrokeColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            drawIcon(canvas, map.myLocationStyle.getMyLocationIcon(), p, 0.5f, 0.5f);
        }
        for (Marker m : markersByZ()) {
            if (m.isVisible() && m.getPosition() != null) {
                drawIcon(canvas, frame(m), projection.toScreenLocation(m.getPosition()),
                        m.getOptions().getAnchorU(), m.getOptions().getAnchorV());
            }
        }
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, Point p, float u, float v) {
        if (icon != null && icon.getBitmap() != null) {
            canvas.drawBitmap(icon.getBitmap(), p.x - u * icon.getWidth(), p.y - v * icon.getHeight(), paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1E90FF);
            canvas.drawCircle(p.x, p.y, dp(6), paint);
        }
    }
}
