/*
 * Places the drawable only through an image matrix built from a scale and the view-space point
 * centerX/centerY where the picture's centre sits. Pinch, drag and double tap change those values;
 * apply() clamps them and rebuilds the matrix. fit() resets them whenever the drawable, the scale
 * type or the view size changes. canScrollHorizontally and the touch handler let a parent such as
 * a ViewPager tell whether a horizontal drag should pan the picture.
 */
package com.jalvino.around.widget.gustureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and double-tap zoom. The picture starts fitted and centred
 * (never enlarged when the scale type asked for is CENTER_INSIDE) and can be zoomed up to four
 * times that. A single tap is a click. getScale() is screen pixels per picture pixel and
 * getImageX()/getImageY() the picture centre in view coordinates.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean noUpscale;
    private float scale = 1f;
    /**
     * fitScale is the scale at which the whole picture fits, and zoom is kept between it and four
     * times it.
     */
    private float fitScale = 1f;
    private float centerX;
    private float centerY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called directly because this class's setScaleType only records noUpscale; the
        // real type has to stay MATRIX for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor multiplies the current scale, and zoomAt clamps the
                // result, so pinching past either limit simply stops.
                zoomAt(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags are ignored during a pinch, so two-finger movement zooms without also
                // panning. dx and dy are the distances scrolled (previous minus current), so
                // subtracting them moves the picture with the finger.
                if (!scaleDetector.isInProgress()) {
                    centerX -= dx;
                    centerY -= dy;
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap waits out the double-tap timeout, so a double tap does
                // not also click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between states. Above 1.5 times the fit scale it returns to
                // fit; otherwise it zooms to 2.5 times fit around the tap point. With fitScale 0.5
                // the first double tap gives 1.25 and the next returns to 0.5.
                zoomAt(scale > fitScale * 1.5f ? fitScale : fitScale * 2.5f, e.getX(), e.getY());
                return true;
            }
        });
        // During construction the size is still 0, so this only centres; onSizeChanged fits again
        // once the view is sized.
        fit();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the picture is always placed by matrix; the type only says whether it may be enlarged
        noUpscale = scaleType == ScaleType.CENTER_INSIDE;
        // ImageView's constructor can call this override before this class's fields are
        // initialised, when matrix is still null.
        if (matrix != null) {
            fit();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // As in setScaleType, matrix is null if ImageView's constructor sets a drawable from
        // attributes.
        if (matrix != null) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    public float getScale() {
        return scale;
    }

    public float getImageX() {
        return centerX;
    }

    public float getImageY() {
        return centerY;
    }

    public int getScaledWidth() {
        // Intrinsic size times the current scale: a picture 1000 px wide at scale 0.5 gives 500.
        Drawable d = getDrawable();
        return d == null ? 0 : Math.round(d.getIntrinsicWidth() * scale);
    }

    public int getScaledHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : Math.round(d.getIntrinsicHeight() * scale);
    }

    private void fit() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        centerX = w / 2f;
        centerY = h / 2f;
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 1080×1920 view with a 2000×1000 picture gives min(0.54, 1.92) = 0.54, so the picture
        // is drawn 1080×540.
        fitScale = Math.min(w / (float) d.getIntrinsicWidth(), h / (float) d.getIntrinsicHeight());
        if (noUpscale) {
            // With CENTER_INSIDE, a 500×300 picture in that view would fit at 2.16, but the scale
            // is capped at 1 and the picture is drawn at its natural size.
            fitScale = Math.min(1f, fitScale);
        }
        scale = fitScale;
        apply();
    }

    private void zoomAt(float newScale, float focusX, float focusY) {
        // Moving the centre by the same factor keeps the picture point under the focus fixed. With
        // factor 2, a centre at 500 and a focus at 300, the centre moves to 700.
        newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, newScale));
        float factor = newScale / scale;
        centerX = focusX + (centerX - focusX) * factor;
        centerY = focusY + (centerY - focusY) * factor;
        scale = newScale;
        apply();
    }

    /** Keeps the picture centred along an axis where it is smaller than the view, else covering it. */
    private static float clampCenter(float center, float viewSize, float picSize) {
        // In a 1080 px view, a 2160 px picture keeps its centre between 0 and 1080, so its edges
        // never come inside the view's edges.
        if (picSize <= viewSize) {
            return viewSize / 2f;
        }
        return Math.max(viewSize - picSize / 2f, Math.min(picSize / 2f, center));
    }

    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        centerX = clampCenter(centerX, getWidth(), d.getIntrinsicWidth() * scale);
        centerY = clampCenter(centerY, getHeight(), d.getIntrinsicHeight() * scale);
        // The steps run in order: move the picture's centre to the origin, scale it, then move it
        // to centerX/centerY.
        matrix.reset();
        matrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(centerX, centerY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        // half is half the scaled width; the 0.5 px tolerance absorbs rounding, so a picture
        // resting exactly on an edge does not report that it can scroll.
        float half = d.getIntrinsicWidth() * scale / 2f;
        // direction < 0: can the content move right (left edge still off screen)
        return direction < 0 ? centerX - half < -0.5f : centerX + half > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        gestureDetector.onTouchEvent(event);
        // a pager asks canScrollHorizontally before taking a drag; a pinch is never its
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
