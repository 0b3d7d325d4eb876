/*
 * A picker in which selected is the settled row and offset the pending drag; nearestRow combines
 * them to find the row in the middle. Touch moves the offset, onDraw places every row from
 * selected and offset, and a release folds the offset back into selected and resets it to 0.
 * setData resets both to row 0, so setDefault has to come after it to take effect. Listener
 * callbacks receive the row index and its text.
 */
package com.jalvino.around.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical picker showing three rows with the selected one in the middle. Dragging scrolls the
 * rows (selecting reports each row passing the middle); on release it snaps to the nearest row and
 * reports endSelect. A tap on the row above or below selects it.
 */
public class WheelView extends View {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private static final int VISIBLE_ROWS = 3;
    private static final int SELECTED_COLOR = 0xff34ce7b;
    private static final int NORMAL_COLOR = 0xff8d8d8d;

    /**
     * An owned copy of the rows: setData copies into it, so later changes to the caller's list are
     * not seen.
     */
    private final ArrayList<String> data = new ArrayList<>();
    private int selected;
    // scroll offset in px from the selected row; positive when the rows are dragged down
    private float offset;
    private float downY;
    private float lastY;
    private boolean moved;
    private final float rowHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private OnSelectListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Rows are 36 dp high, and the view asks for three of them plus padding, so 324 px at
        // density 3.
        rowHeight = 36 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(density);
    }

    public void setData(ArrayList<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selected = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The text size is set before measuring so the width fits the 16 dp size the middle row
        // uses; the widest string plus a 24 dp margin gives the wanted width.
        paint.setTextSize(16 * density);
        float widest = 0;
        for (String s : data) {
            widest = Math.max(widest, paint.measureText(s));
        }
        int w = (int) (widest + 24 * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (rowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        for (int i = 0; i < data.size(); i++) {
            // The offset shifts every row together. With selected 2 and offset 0, row 3 sits one
            // rowHeight below the centre; an offset of +rowHeight brings row 1 to the centre.
            float y = centerY + (i - selected) * rowHeight + offset;
            // Rows more than one row outside the view are skipped.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            // The distance runs from 0 at the centre to 1 at two rows away, so alpha falls from
            // 255 to 102. A row one row away has distance 0.5 and alpha 178.
            float distance = Math.min(1f, Math.abs(y - centerY) / (rowHeight * 2));
            // Only a row within half a row of the centre gets the selected colour and the 16 dp
            // size; the others use 14 dp.
            boolean middle = Math.abs(y - centerY) < rowHeight / 2;
            paint.setColor(middle ? SELECTED_COLOR : NORMAL_COLOR);
            paint.setTextSize((middle ? 16 : 14) * density);
            paint.setAlpha((int) (255 * (1 - distance * 0.6f)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /** The row currently nearest the middle. */
    private int nearestRow() {
        // Dragging down brings earlier rows to the middle, hence the minus. With selected 5 and an
        // offset of 1.6 rows, round gives 2 and the middle row is 3. The result is clamped to a
        // valid index; onTouchEvent screens out empty data before this is used.
        int row = selected - Math.round(offset / rowHeight);
        return Math.max(0, Math.min(data.size() - 1, row));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                moved = false;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger is more than a quarter row from where it went down, the gesture
                // counts as a drag and is no longer treated as a tap on release.
                if (Math.abs(event.getY() - downY) > rowHeight / 4) {
                    moved = true;
                }
                // Comparing the middle row before and after this step makes selecting fire once
                // per row crossed, not on every move.
                int before = nearestRow();
                offset += event.getY() - lastY;
                lastY = event.getY();
                // keep the first and last rows from leaving the middle
                float max = selected * rowHeight;
                // With 10 rows and selected 3, offset stays between −6 and +3 rows, so row 9 or
                // row 0 can just reach the middle.
                float min = -(data.size() - 1 - selected) * rowHeight;
                offset = Math.max(min, Math.min(max, offset));
                int now = nearestRow();
                if (now != before && listener != null) {
                    listener.selecting(now, data.get(now));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag settles on the nearest row. A tap more than half a row from the centre
                // instead steps one row toward it; a tap on the lower row gives selected + 1,
                // clamped to the last row.
                int target = nearestRow();
                // ACTION_CANCEL never counts as a tap.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dy = event.getY() - getHeight() / 2f;
                    if (Math.abs(dy) > rowHeight / 2) {
                        target = Math.max(0, Math.min(data.size() - 1, selected + (dy > 0 ? 1 : -1)));
                    }
                }
                // The snap is immediate, without animation, and endSelect fires even when the row
                // did not change.
                selected = target;
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.endSelect(selected, data.get(selected));
                }
                return true;
            default:
                return true;
        }
    }
}
