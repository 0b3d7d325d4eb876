package com.jalvino.around.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose content slides smoothly to a horizontal scroll offset and back.
 */
public class ScrollRelativeLayout extends RelativeLayout {

    private static final int DURATION = 300;
    private ValueAnimator animator;

    public ScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slides from the current offset to scrollX x. */
    public void startScrollTo(int x) {
        slide(getScrollX(), x);
    }

    /** Slides from scrollX x back to 0. */
    public void resetScrollTo(int x) {
        slide(x, 0);
    }

    private void slide(int from, int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}
