package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that draws one indicator dot per page over its pages. Unlike MyViewPager it has no
 * wrap pages and leaves touches to the pages.
 */
public class CircleIndicatorViewPager extends ViewPager {

    private int pointColor = 0x7fffffff;
    private int selectedColor = 0xffffffff;
    // dot row centre as a fraction of the pager height
    private float pointLocationY = 0.95f;
    private int noIndicatorNum = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        invalidate();
    }

    public void setSelectedPointColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setPointLocationY(float pointLocationY) {
        this.pointLocationY = pointLocationY;
        invalidate();
    }

    /**
     * Page index on which no dots are drawn (e.g. a last page with its own button).
     */
    public void setNoIndicatorNum(int itemNum) {
        noIndicatorNum = itemNum;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count < 2 || getCurrentItem() == noIndicatorNum) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pointSize = 10 * density;
        float radius = pointSize / 4;
        float startX = getScrollX() + (getWidth() - count * pointSize) / 2;
        float y = getScrollY() + getHeight() * pointLocationY;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getCurrentItem() ? selectedColor : pointColor);
            canvas.drawCircle(startX + i * pointSize + pointSize / 2, y, radius, paint);
        }
    }
}
