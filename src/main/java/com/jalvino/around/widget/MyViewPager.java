/*
 * A ViewPager that takes every touch from its pages and reports short taps on the current page to
 * an optional listener. It also paints a row of dot indicators over its content. The dots assume a
 * looping adapter in which the first and last pages are extra copies: a count of N draws N-2 dots,
 * page 0 lights the last dot and page N-1 lights the first. Dot colours and the dots' distance
 * above the bottom edge can be set. setNoIndicatorNum hides the dots on one page index.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvino.around.utils.LogUtil;

public class MyViewPager extends ViewPager {

    private static final int DEFAULT_POINT_COLOR = 0x7fffffff;//默认点的颜色
    private static final int DEFAULT_SELECTED_COLOR = 0xffffffff;//默认选中点的颜色
    private static final float DEFAULT_HEIGHT_TO_VIEWPAGER = 10;
    /**
     * Page index captured on the most recent tap and passed to the listener.
     */
    private int position;

    private int pointColor = DEFAULT_POINT_COLOR;
    private int selectedColor = DEFAULT_SELECTED_COLOR;
    private float pointLocationY = DEFAULT_HEIGHT_TO_VIEWPAGER;
    private Paint paint;
    /**
     * -1 matches no adapter index, so by default the dots are drawn on every page.
     */
    private int noIndicatorNum = -1;
    OnSingleTouchListener onSingleTouchListener;

    /**
     * downP is recorded on ACTION_DOWN and curP on every event; ACTION_UP compares the two to tell
     * a tap from a swipe.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();

    public MyViewPager(Context context) {
        super(context);
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means child views never receive touches, so taps on page
        // content are detected here instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 每次进行onTouch事件都记录当前的坐标
        curP.x = ev.getX();
        curP.y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                LogUtil.i("ViewPager的子View数量", "" + getChildCount());
                downP.x = ev.getX();
                downP.y = ev.getY();
                // Stops ancestors from stealing the gesture, so swipes stay with the pager.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
            case MotionEvent.ACTION_UP:
                // 位移很小时视为单击，不再交给父类处理
                if (Math.abs(downP.x - curP.x) < 5 && Math.abs(downP.y - curP.y) < 5){
                    position =getCurrentItem();
                    onSingleTouch(position);
                    return true;
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:{
                getParent().requestDisallowInterceptTouchEvent(true);
                PagerAdapter adapter = getAdapter();
                if (adapter != null) {
                    int count = adapter.getCount();
                    if (count == getCurrentItem()) {
                        break;
                    }
                }
            }
            break;
        }

        // Swipes and every other event reach the normal ViewPager scrolling logic.
        return super.onTouchEvent(ev);
    }

    /**
     * With no listener set, taps are silently ignored.
     */
    public void onSingleTouch(int position) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(position);
        }
    }
     public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
    private void init() {
        paint = new Paint();
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public void setSelectedPointColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setPointLocationY(float pointLocationY) {
        this.pointLocationY = pointLocationY;
    }

    public void setNoIndicatorNum(int itemNum) {
        noIndicatorNum = itemNum;
    }

    @Override
    public void draw(Canvas canvas) {
        // The dots are painted after super.draw, so they sit on top of the page content.
        super.draw(canvas);
        // 绘制圆点
        if (getCurrentItem() != noIndicatorNum) {
            drawCycle(canvas);
        }
    }

    private void drawCycle(Canvas canvas) {
        canvas.save();

        // The pager's canvas is offset by its scroll position; translating back keeps the dots
        // fixed on screen while pages slide. The save/restore pair undoes this.
        canvas.translate(getScrollX(), getScrollY());
        // 圆点个数
        int count = 0;
        if (getAdapter() != null)
            count = getAdapter().getCount();
        // 当前索引,避免for越界

        int select = getCurrentItem() == 0 ? (count - 2 - 1) : (getCurrentItem() == count - 1 ? 0 : getCurrentItem() - 1);

        float density = getContext().getResources().getDisplayMetrics().density;
        // At density 3.0 each dot slot is 30 px, the interval is 10 px and the radius is 8 px.
        int pointSize = (int) (10 * density);
        int interval = pointSize / 3;
        // Centres the row. With a width of 1080 and 3 slots of 30 px, startX is (1080-90)/2 = 495,
        // and dot i is centred at 495 + i*30 + 15.
        int startX = (getWidth() - (count - 2) * pointSize) / 2;
        // The dots sit pointLocationY dp above the bottom edge, 10 dp by default.
        int y = (int) (getHeight() - pointLocationY * density);
        int radius = (int) (interval * 0.8f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count - 2; i++) {
            if (select == i) {
                paint.setColor(selectedColor);
                canvas.drawCircle(startX + i * pointSize + pointSize / 2, y, radius, paint);
            } else {
                paint.setColor(pointColor);
                canvas.drawCircle(startX + i * pointSize + pointSize / 2, y, radius, paint);
            }
        }
        canvas.restore();
    }
}
