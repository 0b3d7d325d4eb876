/*
 * Shows a map as a grid of tile bitmaps that can be dragged, flung, pinched and double-tapped,
 * with a MarkerLayout child sized to the scaled map. dispatchTouchEvent feeds every event to a
 * scale and a gesture detector, whose callbacks change scale and scroll; every scroll passes
 * through the clamping scrollTo. onDraw picks the detail level for the current scale, works out
 * which tiles cover the view, draws those held in an LRU cache and asks requestTile for the rest;
 * each finished load fills the cache and invalidates, and recent tiles fade in over several
 * frames. setSize must give the map size before scale limits and tile counts mean anything, and
 * centring asked for before layout is deferred until the view has a width.
 */
package com.jalvino.around.widget.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.jalvino.around.widget.tileview.markers.MarkerLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A pannable, zoomable map drawn from 256 px tiles. Each detail level is a scale (1 = the
 * full-size map) and a URL pattern filled with the tile's column and row ("%d_%d.png"); the level
 * drawn is the smallest one at least as large as the current scale. Tiles are loaded with
 * universal-image-loader. The scale stays between filling the view and 1. Markers live in a
 * MarkerLayout; coordinates are map pixels until defineBounds maps a range onto the map.
 */
public class TileView extends ViewGroup {

    /**
     * Pixel size of one tile image at its own detail level.
     */
    private static final int TILE_SIZE = 256;
    private static final int FADE_MS = 200;
    /**
     * Upper bound on decoded tiles kept by the view.
     */
    private static final int MAX_CACHED_TILES = 96;

    /**
     * Keyed by scale so ceilingKey can find the level for any scale; adding the same scale again
     * replaces its pattern.
     */
    private final TreeMap<Float, String> detailLevels = new TreeMap<>();
    private final MarkerLayout markerLayout;
    /**
     * Access-ordered (third argument true), so each get marks a tile as recent, and
     * removeEldestEntry drops the least recently used tile once the 97th is inserted.
     */
    private final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_CACHED_TILES;
        }
    };
    /**
     * Load times of tiles still fading in; an entry is removed once its fade ends.
     */
    private final Map<String, Long> loadedAt = new HashMap<>();
    /**
     * URLs handed to the loader and not yet finished.
     */
    private final Set<String> pending = new HashSet<>();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dest = new RectF();
    private final OverScroller scroller;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private boolean transitionsEnabled = true;
    /**
     * True once the current gesture has scrolled or pinched; reset on each down and returned by
     * onInterceptTouchEvent.
     */
    private boolean dragging;
    private double boundLeft;
    private double boundTop;
    private double boundRight;
    private double boundBottom;
    private boolean boundsDefined;
    /**
     * Centre requested while the view had no width, as {x, y} in the defined coordinates; applied
     * in onLayout.
     */
    private double[] pendingCenter;

    public TileView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this is cleared, and the tiles are drawn there.
        setWillNotDraw(false);
        markerLayout = new MarkerLayout(context);
        addView(markerLayout);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                dragging = true;
                // The detector's factor is relative to the previous event, so it multiplies the
                // current scale.
                scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling; returning true lets the detector go on to report scrolls
                // and flings.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                // dx and dy are the scroll distances since the last event; scrollBy ends in the
                // clamping scrollTo.
                scrollBy((int) dx, (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocities are negated because the scroll position moves opposite to the finger;
                // limits match scrollTo's clamp.
                scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap is shifted by the scroll into content coordinates, where the marker
                // layout sits at 0,0.
                markerLayout.processHit((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Doubles around the tapped point; at maxScale the clamp leaves the scale
                // unchanged and the view does not move.
                scaleAround(scale * 2, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setTransitionsEnabled(boolean enabled) {
        transitionsEnabled = enabled;
    }

    /** Size of the full map (detail level 1) in pixels. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        // Reapplying the current scale re-clamps it and resizes the marker layout for the new map
        // size.
        setScale(scale);
    }

    public void addDetailLevel(float detailScale, String urlPattern) {
        detailLevels.put(detailScale, urlPattern);
        invalidate();
    }

    public void setMarkerAnchorPoints(float anchorX, float anchorY) {
        markerLayout.setAnchors(anchorX, anchorY);
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        // Coordinates are turned into map pixels once, here, so bounds defined later do not move
        // markers already added.
        return markerLayout.addMarker(view, toPixelX(x), toPixelY(y), anchorX, anchorY);
    }

    public MarkerLayout getMarkerLayout() {
        return markerLayout;
    }

    /** Maps coordinates left..right and top..bottom onto the map's width and height. */
    public void defineBounds(double left, double top, double right, double bottom) {
        boundLeft = left;
        boundTop = top;
        boundRight = right;
        boundBottom = bottom;
        boundsDefined = true;
    }

    public void setScale(float newScale) {
        // Before layout minScale is 0, so any scale up to 1 is kept until onSizeChanged clamps
        // again.
        scale = Math.max(minScale(), Math.min(maxScale(), newScale));
        markerLayout.setScale(scale);
        requestLayout();
        // Scrolling to the same place re-clamps the scroll to the new limits.
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    /** Scrolls so the point (in the defined coordinates) is in the middle of the view. */
    public void scrollToAndCenter(double x, double y) {
        // With no width yet the centre cannot be computed, so it is stored and retried from
        // onLayout.
        if (getWidth() == 0) {
            pendingCenter = new double[]{x, y};
            return;
        }
        pendingCenter = null;
        // A point at map pixel 500 with scale 0.5 in a 400 px wide view scrolls to 250 - 200 = 50,
        // then is clamped.
        scrollTo((int) (toPixelX(x) * scale - getWidth() / 2), (int) (toPixelY(y) * scale - getHeight() / 2));
    }

    private double toPixelX(double x) {
        // Linear mapping of left..right onto 0..baseWidth; with bounds 0..100 and a 2000 px map, x
        // 25 becomes 500. Without bounds the value is taken as a map pixel already.
        return boundsDefined ? (x - boundLeft) / (boundRight - boundLeft) * baseWidth : x;
    }

    private double toPixelY(double y) {
        return boundsDefined ? (y - boundTop) / (boundBottom - boundTop) * baseHeight : y;
    }

    private float minScale() {
        if (getWidth() == 0 || baseWidth == 0 || baseHeight == 0) {
            return 0;
        }
        // The larger ratio makes the scaled map cover the view both ways: a 1080×1920 view over a
        // 4000×3000 map gives 0.27 and 0.64, so 0.64. It is 0 until both sizes are known.
        return Math.max(getWidth() / (float) baseWidth, getHeight() / (float) baseHeight);
    }

    private float maxScale() {
        // Normally 1, but raised to minScale when the map is smaller than the view, so the allowed
        // range is never empty.
        return Math.max(1f, minScale());
    }

    private int maxScrollX() {
        // Scaled map width beyond the view, or 0 when the map is no wider.
        return Math.max(0, (int) (baseWidth * scale) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, (int) (baseHeight * scale) - getHeight());
    }

    /**
     * Keeps the content point under the focus fixed: scroll 100 and focus 200 give content 300;
     * going from 0.5 to 1 doubles it to 600, so the new scroll is 600 - 200 = 400. The factor uses
     * the clamped scale, so a blocked zoom leaves the scroll in place.
     */
    private void scaleAround(float newScale, float focusX, float focusY) {
        float old = scale;
        float contentX = getScrollX() + focusX;
        float contentY = getScrollY() + focusY;
        setScale(newScale);
        float factor = scale / old;
        scrollTo((int) (contentX * factor - focusX), (int) (contentY * factor - focusY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every path that scrolls, including View.scrollBy and the fling, ends up clamped here.
        super.scrollTo(Math.max(0, Math.min(maxScrollX(), x)), Math.max(0, Math.min(maxScrollY(), y)));
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step of a fling moves the view and asks for another frame
        // until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the size its parent offers; only the marker layout follows the scaled map
        // size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        markerLayout.measure(MeasureSpec.makeMeasureSpec((int) (baseWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (baseHeight * scale), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // minScale depends on the view size, so the scale is re-clamped whenever that size
        // changes.
        setScale(scale);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The marker layout sits at the content origin and moves with the view's scroll.
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
        if (pendingCenter != null && getWidth() > 0) {
            scrollToAndCenter(pendingCenter[0], pendingCenter[1]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both detectors see every event before the children, so a marker under the finger cannot
        // block panning or zooming; returning true keeps the whole gesture coming to this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // taps go to the markers; once the map moves, the gesture is the map's
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures were already handled in dispatchTouchEvent; this only keeps the event consumed.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing can be drawn without a level, a positive scale and a laid-out width.
        if (detailLevels.isEmpty() || scale <= 0 || getWidth() == 0) {
            return;
        }
        // Picks the smallest level at or above the scale, and the largest level when the scale
        // exceeds them all; with levels 0.25, 0.5 and 1 and scale 0.3, the 0.5 tiles are drawn at
        // 0.6 of their size.
        Float level = detailLevels.ceilingKey(scale);
        if (level == null) {
            level = detailLevels.lastKey();
        }
        String pattern = detailLevels.get(level);
        // size on screen of one tile of this level
        float tileOnScreen = TILE_SIZE * scale / level;
        // Tile count at this level, rounded up: a 4000 px map at level 0.5 is 2000 px wide, 7.8
        // tiles, so 8 columns.
        int cols = (int) Math.ceil(baseWidth * level / TILE_SIZE);
        int rows = (int) Math.ceil(baseHeight * level / TILE_SIZE);
        // Visible tile range from the scroll in screen pixels; the -1 keeps a tile that starts
        // exactly at the right or bottom edge out, and the bounds are clamped to the grid.
        int firstCol = Math.max(0, (int) (getScrollX() / tileOnScreen));
        int lastCol = Math.min(cols - 1, (int) ((getScrollX() + getWidth() - 1) / tileOnScreen));
        int firstRow = Math.max(0, (int) (getScrollY() / tileOnScreen));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight() - 1) / tileOnScreen));
        boolean fading = false;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                // Locale.US keeps the column and row digits ASCII whatever the device locale is.
                String url = String.format(Locale.US, pattern, col, row);
                Bitmap bitmap = tiles.get(url);
                if (bitmap == null) {
                    // A missing tile is skipped for this frame; its load invalidates the view when
                    // it completes.
                    requestTile(url);
                    continue;
                }
                // The destination uses the bitmap's own size, so smaller edge tiles are not
                // stretched to a full cell.
                float size = scale / level;
                dest.set(col * tileOnScreen, row * tileOnScreen,
                        col * tileOnScreen + bitmap.getWidth() * size, row * tileOnScreen + bitmap.getHeight() * size);
                int alpha = 255;
                Long at = loadedAt.get(url);
                if (transitionsEnabled && at != null) {
                    long age = SystemClock.uptimeMillis() - at;
                    if (age < FADE_MS) {
                        // Alpha rises linearly over FADE_MS: a tile 50 ms old is drawn at 255 × 50
                        // / 200 = 63.
                        alpha = (int) (255 * age / FADE_MS);
                        fading = true;
                    } else {
                        // Once the fade is over the entry is dropped, so later frames draw the
                        // tile opaque without a clock check.
                        loadedAt.remove(url);
                    }
                }
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, null, dest, paint);
            }
        }
        if (fading) {
            // Another frame about 16 ms later keeps fades moving while any tile is still fading.
            postInvalidateDelayed(16);
        }
    }

    private void requestTile(final String url) {
        // Nothing is asked of an uninitialised loader; since no entry goes into pending, the tile
        // is tried again on a later frame.
        if (pending.contains(url) || !ImageLoader.getInstance().isInited()) {
            return;
        }
        // a tile that fails stays in pending, so it is not asked for again on every frame
        pending.add(url);
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pending.remove(url);
                // A null image is not cached, so the tile is requested again the next time it is
                // drawn.
                if (loadedImage != null) {
                    // Inserting may evict the least recently used tile; an evicted tile is
                    // requested again when it comes back into view, and the options let the loader
                    // answer from its own memory or disk cache.
                    tiles.put(url, loadedImage);
                    loadedAt.put(url, SystemClock.uptimeMillis());
                    invalidate();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load leaves pending so the tile can be requested again.
                pending.remove(url);
            }
        });
    }
}
