/*
 * Adds swipe-to-reveal menus to a ListView by wrapping the caller's adapter so each row view sits
 * inside a Row holding the content and its button strip. Touch handling is spread over three
 * methods that share per-gesture fields: onInterceptTouchEvent records the down point and the
 * touched Row and closes any open row; startSwipe decides when a move is a horizontal swipe and
 * cancels the list's own handling; onTouchEvent then drags the Row's offset and snaps it open or
 * shut on release. A Row turns its offset into a sideways shift in onLayout, and MenuAdapter
 * resets offsets when rows are recycled. openRow is the one field that lives across gestures and
 * bindings.
 */
package com.jalvino.around.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide sideways to reveal a menu of buttons made by the SwipeMenuCreator.
 * With direction 1 (the default) a row is swiped left and the menu shows on its right; with -1 it
 * is swiped right and the menu shows on its left. One row is open at a time; touching elsewhere
 * closes it. A button reports onMenuItemClick(row position, menu, button index); unless that
 * returns true the row closes.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Only 1 or -1; it multiplies the finger's travel in onTouchEvent and the layout shift in Row.
     */
    private int direction = 1;
    /**
     * Horizontal travel in px a finger must exceed before a move can become a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at ACTION_DOWN, so dragging an already open row continues from
     * where it stands instead of jumping to 0.
     */
    private int startOffset;
    /**
     * True from the move that startSwipe accepts until the gesture's up or cancel.
     */
    private boolean swiping;
    /**
     * Set when a down only closed the open row; onTouchEvent then consumes every event of that
     * gesture.
     */
    private boolean swallowing;
    private Row touchRow;
    /**
     * The row last snapped open, or null; at most one row is tracked as open.
     */
    private Row openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        // Any negative value becomes -1; zero and positive values become 1.
        this.direction = direction < 0 ? -1 : 1;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every view the adapter supplies is shown inside a Row; null is passed through so the
        // list can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Turns a list point into an adapter position and then into a child index by subtracting the
     * first visible position; null for gaps and for children that are not Rows, such as header or
     * footer views.
     */
    private Row rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                swallowing = false;
                touchRow = rowAt(downX, downY);
                // A down outside any row starts from offset 0; touchRow stays null, so startSwipe
                // will not start a swipe.
                startOffset = touchRow == null ? 0 : touchRow.offset;
                // a touch anywhere but on the open row's buttons closes it and does nothing else
                if (openRow != null && !(touchRow == openRow && openRow.isOnMenu(downX - openRow.getLeft()))) {
                    openRow.animateTo(0);
                    openRow = null;
                    swallowing = true;
                    // Intercepting the down keeps it from the children, so a tap on an open row's
                    // content closes it without also clicking it; the swallowing flag absorbs the
                    // rest of the gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe starts, intercepting takes the remaining events away from the child
                // so they arrive in onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        // A swipe starts once per gesture, when horizontal travel beats both the slop and the
        // vertical travel; with a slop of 16, dx 20 and dy 12 start a swipe, while dx 20 and dy 25
        // leave the gesture to the list's scrolling. The return value stays true for every later
        // move of the gesture.
        float dx = ev.getX() - downX;
        if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // the list stops treating this gesture as a scroll or a click
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // Sent to ListView's own onTouchEvent, not this class's override, so the list drops
            // its pressed state and scroll tracking; the copied event is recycled afterwards.
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Consumes everything, including the final up, so the gesture that closed a row neither
        // scrolls nor clicks.
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Also checked here because when no child took the down, moves reach onTouchEvent
            // without passing through onInterceptTouchEvent.
            startSwipe(ev);
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Offset grows as the finger moves toward the menu side: with direction 1,
                // startOffset 0 and the finger 60 px left (dx -60), offset is 0 - (-60 × 1) = 60;
                // with direction -1 the finger must move right for the same result. setOffset
                // clamps to 0..menuWidth.
                touchRow.setOffset((int) (startOffset - (ev.getX() - downX) * direction));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                // Snaps open only past half the menu: with a 200 px menu, offset 101 opens fully
                // and 100 closes.
                boolean open = touchRow.offset > touchRow.menuWidth() / 2;
                touchRow.animateTo(open ? touchRow.menuWidth() : 0);
                // Any other open row was already closed and cleared on the down, so this is the
                // only row left open.
                openRow = open ? touchRow : null;
            }
            // Swipe events are consumed so the list does not also scroll.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A list row: the adapter's view with the menu beside it; offset is how far it is slid open. */
    private class Row extends ViewGroup {
        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        /**
         * Adapter position of the last bind by MenuAdapter; the click callback reads it at click
         * time, so a recycled row reports its current position.
         */
        int position;
        /**
         * Pixels slid open, kept within 0..menuWidth by setOffset.
         */
        int offset;
        /**
         * Running open/close animation, cancelled before a new one starts or when the row is
         * rebound.
         */
        ValueAnimator animator;

        Row(Context context, View content) {
            super(context);
            this.content = content;
            menu = new SwipeMenu();
            // The creator fills this row's menu once, at construction, not on each bind; with no
            // creator the menu is empty, menuWidth is 0 and the row cannot open.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or a listener returning false, the row closes; only a
                        // true result keeps it open.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            animateTo(0);
                            // Cleared only if this row is still the tracked one, so another row
                            // opened since is not forgotten.
                            if (openRow == Row.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                // Each button gets its item's width and the strip's full height.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Content is child 0 and the menu child 1, so the menu is drawn after the content.
            addView(content);
            addView(menuView);
        }

        int menuWidth() {
            int w = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                w += item.getWidth();
            }
            return w;
        }

        boolean isOnMenu(float x) {
            // With direction 1 the revealed menu is the right-hand strip from width - offset to
            // width; with -1 the left strip from 0 to offset; a closed row has none. For a 1000 px
            // row open 200 px, x 850 is on the menu.
            return offset > 0 && (direction > 0 ? x >= getWidth() - offset : x <= offset);
        }

        void setOffset(int value) {
            // Layout is requested because the offset only takes effect in onLayout.
            offset = Math.max(0, Math.min(menuWidth(), value));
            requestLayout();
        }

        void animateTo(int target) {
            // Cancelling first keeps two animations from writing the offset at once.
            if (animator != null) {
                animator.cancel();
            }
            // Runs 200 ms from the current offset; each frame goes through setOffset, so values
            // stay clamped.
            animator = ValueAnimator.ofInt(offset, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's layout params is used exactly; otherwise
            // the list's height spec applies.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            content.measure(widthMeasureSpec, heightSpec);
            // The menu strip is forced to the sum of the item widths and to the content's height,
            // and the row takes the content's size.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // With w 1000, offset 150, menu 200 and direction 1, the content spans -150..850 and
            // the menu 850..1050, half past the right edge; with direction -1 the content spans
            // 150..1150 and the menu -50..150.
            int shift = -offset * direction;
            content.layout(shift, 0, shift + w, h);
            int menuLeft = direction > 0 ? w - offset : offset - menuWidth();
            menuView.layout(menuLeft, 0, menuLeft + menuWidth(), h);
        }
    }

    /** Wraps each of the adapter's views in a Row. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled Row is kept only if the wrapped adapter hands back the same content view;
            // otherwise a new Row, with a freshly created menu, wraps the returned view.
            Row row;
            if (convertView instanceof Row) {
                row = (Row) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row = new Row(parent.getContext(), content);
                }
            } else {
                row = new Row(parent.getContext(), adapter.getView(position, null, parent));
            }
            // An offset survives only when the open row is rebound to its own position; a row
            // reused for another position is shut at once, without animation, and stops being the
            // open row.
            if (row.position != position || row != openRow) {
                if (row.animator != null) {
                    row.animator.cancel();
                }
                row.setOffset(0);
                if (row == openRow) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        /**
         * The remaining methods delegate unchanged, so the list sees the wrapped adapter's counts,
         * ids, view types and observers.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
