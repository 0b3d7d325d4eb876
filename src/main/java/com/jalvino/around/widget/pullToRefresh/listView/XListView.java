/*
 * Turns vertical drags at either end of the list into a growing header or footer, and the list is
 * its own scroll listener. The header's pull is the layout height of headerContainer, and the
 * footer's pull is the bottom padding of footerView; both spring back with ValueAnimators.
 * refreshing and loading block repeat callbacks until the caller ends them with stopRefresh and
 * stopLoadMore. Load-more fires when the footer is pulled past its threshold, when the footer is
 * tapped, or, with auto-load on, when scrolling stops at the end.
 */
package com.jalvino.around.widget.pullToRefresh.listView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and pull-up (or automatic) load-more. It adds exactly one header
 * (the refresh header) and one footer (the load-more footer), both built in code. Pulling up at
 * the end while load-more is off reports onNoMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onNoMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Finger movement is divided by this, so a 180 px drag grows the header by 100 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 300;

    private IXListViewListener listener;
    private ValueAnimator headerAnimator;
    private ValueAnimator footerAnimator;
    /**
     * −1 means no gesture is in progress; the first event after a reset seeds it.
     */
    private float lastY = -1;
    /**
     * Taken from onScroll, so it includes the header and footer rows; the last position is
     * therefore the footer once it has been added.
     */
    private int totalItemCount;

    private final LinearLayout headerContainer;
    private final TextView headerHint;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing;

    private final LinearLayout footerView;
    private final View footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    private final int pullLoadDelta;
    private boolean enablePullLoad;
    private boolean enableAutoLoad;
    private boolean loading;
    private boolean footerAdded;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The list registers itself, so a caller's setOnScrollListener replaces it and turns off
        // auto-load and the tracking of totalItemCount.
        super.setOnScrollListener(this);
        // A header pulled taller than this arms a refresh; pullLoadDelta is the footer's
        // equivalent threshold.
        headerHeight = (int) (60 * density);
        pullLoadDelta = (int) (50 * density);

        // header: an outer wrap-content view holding a container whose height is the pulled distance
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new LinearLayout(context);
        // Bottom gravity keeps the content at the bottom of the container, so it is revealed from
        // below as the container grows from its starting height of 0.
        headerContainer.setGravity(Gravity.BOTTOM);
        headerView.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = row(context);
        headerProgress = progress(context, density);
        headerHint = hint(context, "下拉刷新");
        headerContent.addView(headerProgress);
        headerContent.addView(headerHint);
        // The content keeps a fixed height inside the container, and the container's smaller
        // height clips it.
        headerContainer.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // The header is added without data and is not selectable, so tapping it never reaches an
        // item click.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout content = row(context);
        footerProgress = progress(context, density);
        footerHint = hint(context, "查看更多");
        content.addView(footerProgress);
        content.addView(footerHint);
        footerContent = content;
        footerView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        // Only the content is hidden until setPullLoadEnable(true); footerView itself stays, so
        // padding pulls still work.
        footerContent.setVisibility(GONE);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    private static ProgressBar progress(Context context, float density) {
        ProgressBar pb = new ProgressBar(context);
        int size = (int) (20 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = (int) (8 * density);
        pb.setLayoutParams(lp);
        pb.setVisibility(GONE);
        return pb;
    }

    private static TextView hint(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(13);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, on the first setAdapter; the flag keeps later calls from
        // adding a second footer.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // While refreshing, the header is left open so that stopRefresh can close it.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Disabling clears loading, so a later enable is not blocked and a pending
            // stopLoadMore does nothing.
            loading = false;
        }
        setFooterState(STATE_NORMAL);
        footerContent.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    /** Shows the refresh header and calls onRefresh at once, as if the user had pulled. */
    public void autoRefresh() {
        // Cancelling first keeps a running spring-back from shrinking the header after it has been
        // opened here.
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        // enablePullRefresh and refreshing are not checked, so each call fires onRefresh again.
        setHeaderHeight(headerHeight);
        refreshing = true;
        setHeaderState(STATE_LOADING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            // refreshing is already false, so the header animates all the way to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            // The footer padding is left alone; only the text and spinner are reset.
            setFooterState(STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // When load-more is disabled or already running, no second onLoadMore is sent.
        if (!enablePullLoad || loading) {
            return;
        }
        loading = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // Negative heights are floored at 0, which hides the header completely.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderState(int state) {
        headerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        headerHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
    }

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        footerHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开载入更多" : "查看更多");
    }

    private void updateHeaderHeight(float delta) {
        // Each delta is truncated to whole pixels, so a move of under 1.8 raw px (under 1 after
        // the ratio) adds nothing.
        setHeaderHeight((int) delta + getHeaderHeight());
        if (!refreshing) {
            setHeaderState(getHeaderHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        // while refreshing, a header pulled past its height springs back to its full height
        int finalHeight = refreshing && height > headerHeight ? headerHeight : refreshing ? height : 0;
        if (height != finalHeight) {
            headerAnimator = ValueAnimator.ofInt(height, finalHeight).setDuration(SCROLL_DURATION);
            headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setHeaderHeight((Integer) animation.getAnimatedValue());
                }
            });
            headerAnimator.start();
        }
    }

    private void updateFooterHeight(float delta) {
        // The footer pull is stored as bottom padding and floored at 0.
        int bottom = Math.max(0, footerView.getPaddingBottom() + (int) delta);
        footerView.setPadding(0, 0, 0, bottom);
        if (enablePullLoad && !loading) {
            // The label is updated only when pull-load is enabled and idle; otherwise the hint is
            // left as it is.
            setFooterState(bottom > pullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterHeight() {
        int bottom = footerView.getPaddingBottom();
        if (bottom > 0) {
            footerAnimator = ValueAnimator.ofInt(bottom, 0).setDuration(SCROLL_DURATION);
            footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    footerView.setPadding(0, 0, 0, (Integer) animation.getAnimatedValue());
                }
            });
            footerAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN, so lastY is seeded from whatever arrives.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // the finger takes over from a spring-back still running
                if (headerAnimator != null) {
                    headerAnimator.cancel();
                }
                if (footerAnimator != null) {
                    footerAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so the list's own movement does not change the measured
                // delta.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when refresh is enabled, the list is at the top, and
                // either the header is already open (so any direction resizes it) or the finger
                // moves down. Otherwise the footer takes it when the last row is visible and
                // either its padding is open or the finger moves up.
                if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
                    // Negated because an upward finger movement (negative delta) grows the
                    // padding.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // With headerHeight 180 px, a 300 px drag opens the header to 166 px, which is
                    // not enough, while 360 px opens it to 200 and starts a refresh.
                    if (enablePullRefresh && !refreshing && getHeaderHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1 && footerView.getPaddingBottom() > 0) {
                    // At density 3 pullLoadDelta is 150 px, which needs more than 270 px of upward
                    // drag. A pull past it starts load-more when enabled; when load-more is
                    // disabled it reports onNoMore instead.
                    if (footerView.getPaddingBottom() > pullLoadDelta) {
                        if (enablePullLoad) {
                            startLoadMore();
                        } else if (listener != null) {
                            listener.onNoMore();
                        }
                    }
                    // The padding springs back whether or not a load started.
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // Every event is still passed to ListView, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires when scrolling stops with the last row (the footer, once added) in view;
        // startLoadMore still requires enablePullLoad.
        if (enableAutoLoad && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == totalItemCount - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
