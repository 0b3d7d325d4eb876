package com.jalvino.around.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * RelativeLayout whose content slides smoothly to a horizontal scroll offset and back.
 */
public class ScrollRelativeLayout extends RelativeLayout {

    private static final int DURATION = 300;
    private final Scroller scroller;

    public ScrollRelativeLayout(Context context) {
        this(context, null);
    }

    public ScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /** Slides from the current offset to scrollX x. */
    public void startScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
        postInvalidate();
    }

    /** Slides from scrollX x back to 0. */
    public void resetScrollTo(int x) {
        scroller.startScroll(x, 0, -x, 0, DURATION);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
