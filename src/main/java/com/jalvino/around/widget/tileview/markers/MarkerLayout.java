/*
 * Positions marker views over a map drawn at a changing scale. Each child's LayoutParams hold its
 * unscaled map position and an optional anchor pair. onLayout multiplies the position by the
 * current scale and adds the child's measured size times its anchor, using the layout-wide anchors
 * when the child has none. setScale and setAnchors only store the value and request layout, so
 * positions change on the next layout pass. Taps are resolved apart from layout: processHit hands
 * the topmost visible child under the point to the registered listener.
 */
package com.jalvino.around.widget.tileview.markers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a TileView's markers. Each marker sits at a point of the full-size map (in pixels) scaled
 * by the current scale, shifted by its anchor times its own size (-0.5, -1 puts its bottom centre
 * on the point). Markers keep their own size at every scale.
 */
public class MarkerLayout extends ViewGroup {

    public interface MarkerTapListener {
        void onMarkerTap(View view, int x, int y);
    }

    private float scale = 1f;
    private float anchorX;
    private float anchorY;
    private MarkerTapListener markerTapListener;
    /**
     * Reused by each processHit call instead of allocating a Rect for every child tested.
     */
    private final Rect hitRect = new Rect();

    public MarkerLayout(Context context) {
        super(context);
        // Negative anchors push a marker left of or above its point, so a marker near the edge
        // would be cut off if children were clipped to this layout.
        setClipChildren(false);
    }

    public void setMarkerTapListener(MarkerTapListener listener) {
        markerTapListener = listener;
    }

    public void setAnchors(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        requestLayout();
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        LayoutParams lp = new LayoutParams(x, y, anchorX, anchorY);
        // a size the marker view already asked for is kept
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old != null) {
            // Only an explicit pixel size carries over; MATCH_PARENT and WRAP_CONTENT are both
            // negative and become WRAP_CONTENT, so a marker is never sized against the whole
            // layout.
            lp.width = old.width >= 0 ? old.width : LayoutParams.WRAP_CONTENT;
            lp.height = old.height >= 0 ? old.height : LayoutParams.WRAP_CONTENT;
        }
        addView(view, lp);
        return view;
    }

    /** Reports the topmost visible marker under (x, y), in this layout's coordinates. */
    public void processHit(int x, int y) {
        if (markerTapListener == null) {
            return;
        }
        // Later children are drawn on top, so scanning from the highest index reaches the topmost
        // marker first; the return after the first hit means markers lying underneath never get
        // the tap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    markerTapListener.onMarkerTap(child, x, y);
                    return;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed size is measured EXACTLY; any negative size is measured UNSPECIFIED, so the
            // marker takes its natural size whatever this layout's bounds are.
            child.measure(spec(lp.width), spec(lp.height));
        }
        // The layout takes the size its parent offers in any spec mode, which is 0 under
        // UNSPECIFIED; the children are laid out regardless.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private static int spec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: x 200 at scale 0.5 with width 40 and anchor -0.5 gives 100 - 20 = 80, which
            // centres the marker on 100; the int cast truncates toward zero.
            int left = (int) (lp.x * scale + w * (lp.anchorX != null ? lp.anchorX : anchorX));
            int top = (int) (lp.y * scale + h * (lp.anchorY != null ? lp.anchorY : anchorY));
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Views added without these params sit at map point (0, 0) and follow the layout-wide
        // anchors; generateLayoutParams below also drops any size or position from params of
        // another kind.
        return new LayoutParams(0, 0, null, null);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, null, null);
    }

    /**
     * x and y are unscaled map pixels; a null anchor means the layout's own anchor applies.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        final double x;
        final double y;
        final Float anchorX;
        final Float anchorY;

        LayoutParams(double x, double y, Float anchorX, Float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
