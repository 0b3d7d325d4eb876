/*
 * Moves the whole layout down with translationY to one of three resting offsets: 0 when open, half
 * its height when half open, and its height minus the first child's bottom when closed. moveTo
 * records the status and animates or jumps there, and onLayout reapplies the offset whenever the
 * height or the handle changes. The touch methods let a vertical drag that starts in the top strip
 * slide the layout, after which settle picks the nearest offset.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A drawer sitting at the bottom of its parent. It slides itself down (translationY): open shows
 * all of it, half open the top half, closed only its first child (the handle strip; nothing if
 * that child is GONE). Dragging the visible top strip moves it, and on release it settles on the
 * nearest of the three positions.
 */
public class BottomDragLayout extends RelativeLayout {

    public static final int STATUS_OPEN = 0;
    public static final int STATUS_CLOSE = 1;
    public static final int STATUS_HALF = 2;
    private static final int DURATION = 250;

    private int status = STATUS_CLOSE;
    private final int touchSlop;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private boolean downInStrip;
    /**
     * -1 never matches a real size, so the first onLayout always positions the layout.
     */
    private int laidHeight = -1;
    private int laidPeek = -1;

    public BottomDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getStatus() {
        return status;
    }

    public void open() {
        moveTo(STATUS_OPEN, true);
    }

    public void close() {
        moveTo(STATUS_CLOSE, true);
    }

    public void halfOpen() {
        moveTo(STATUS_HALF, true);
    }

    private int peekHeight() {
        View handle = getChildCount() > 0 ? getChildAt(0) : null;
        // Uses the handle's bottom edge, so any space above it inside the layout is part of what
        // stays visible.
        return handle == null || handle.getVisibility() == GONE ? 0 : handle.getBottom();
    }

    private float translationFor(int s) {
        if (s == STATUS_OPEN) {
            return 0;
        }
        if (s == STATUS_HALF) {
            return getHeight() / 2f;
        }
        // E.g. height 800 with the handle ending at 120 rests at 680; a handle as tall as the
        // layout or taller gives 0, fully shown.
        return Math.max(0, getHeight() - peekHeight());
    }

    private void moveTo(int s, boolean animate) {
        // The status changes at once, so getStatus reports the target while the animation still
        // runs.
        status = s;
        animate().cancel();
        // Before the first layout the height is 0, so the offset is set directly; onLayout applies
        // the real one later.
        if (animate && getHeight() > 0) {
            animate().translationY(translationFor(s)).setDuration(DURATION).start();
        } else {
            setTranslationY(translationFor(s));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // a new size or a shown/hidden handle moves the resting position
        if (!dragging && (getHeight() != laidHeight || peekHeight() != laidPeek)) {
            laidHeight = getHeight();
            laidPeek = peekHeight();
            moveTo(status, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Uses raw screen coordinates, because the layout itself moves during the drag and
                // its local y would shift with it.
                downY = ev.getRawY();
                startTranslation = getTranslationY();
                // A local y within the peek height means the touch began in the top strip,
                // whatever the current status.
                downInStrip = ev.getY() <= peekHeight();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // only the strip visible when closed (the handle) starts a drag
                if (!dragging && downInStrip && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    animate().cancel();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                startTranslation = getTranslationY();
                // Claims the gesture only when it starts in the strip; otherwise the touch is left
                // to the parent.
                return ev.getY() <= peekHeight();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    animate().cancel();
                }
                if (dragging) {
                    float ty = startTranslation + ev.getRawY() - downY;
                    // E.g. a start of 680 and a finger moved 200px up give 480; the clamp keeps
                    // the offset between open (0) and closed.
                    setTranslationY(Math.max(0, Math.min(translationFor(STATUS_CLOSE), ty)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A touch without a drag counts as a click.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        float ty = getTranslationY();
        int nearest = STATUS_OPEN;
        for (int s : new int[]{STATUS_HALF, STATUS_CLOSE}) {
            // Strict < keeps the earlier candidate on ties (open, then half, then close); e.g.
            // with height 800 and closed offset 680, offset 500 is 100 from half and 180 from
            // close, so half wins.
            if (Math.abs(translationFor(s) - ty) < Math.abs(translationFor(nearest) - ty)) {
                nearest = s;
            }
        }
        moveTo(nearest, true);
    }
}
