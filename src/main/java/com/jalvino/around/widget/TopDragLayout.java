/*
 * Lets the user drag the ll_header LinearLayout vertically between open (top 0) and closed (raised
 * by its first child's height), using a ViewDragHelper that init builds once onFinishInflate has
 * found that layout. Touches go from onInterceptTouchEvent and onTouchEvent into the helper, whose
 * callback clamps the position, snaps it on release and reports state to the DragListener, which
 * must be set before the first drag. Settling runs frame by frame through computeScroll, and
 * onLayout restores the closed offset after a relayout.
 */
package com.jalvino.around.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.jalvino.around.utils.LogUtil;

public class TopDragLayout extends RelativeLayout {
	public static final int STATUS_OPEN = 0; // 打开
	public static final int STATUS_CLOSE = 1; // 关闭
	public static final int STATUS_DRAGING = 2; // 拖拽

	private static final int MIN_SETTLE_DURATION = 200; // 回弹动画的基准时长(ms)
	private boolean isFirst = true; // 判断是不是第一次调onLayout

	private LinearLayout ll;// 可拖拽的布局
	private ImageView iv;

	private int status = STATUS_OPEN;

	private float range;
	private float originalHeight; // 原始的高度
	private float currentHeight; // 拖拽到的位置

	private DragListener dragListener;

	/** 打开、关闭、拖拽状态改变的响应事件 */
	public interface DragListener {
		void onOpen();

		void onClosed();

		void onDraging(float percent);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	private ViewDragHelper viewDragHelper;

	public TopDragLayout(Context context) {
		super(context);
	}

	public TopDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void init() {
		// A sensitivity of 1.0f keeps ViewDragHelper's default touch slop; the helper is null
		// until onFinishInflate has run init.
		viewDragHelper = ViewDragHelper.create(this, 1.0f,
				new ViewDragHelper.Callback() {
					/**
					 * 何时开始检测触摸事件 如果返回true：开始检测 返回false：不检测
					 * 
					 * @param child
					 *            当前被拖动到view
					 * @param pointerId
					 *            区分多点触摸的id
					 */
					@Override
					public boolean tryCaptureView(View child, int pointerId) {
						return ll == child;
					}

					/**
					 *  修正子view即将移动到的位置，此时还没有发生真正的移动
					 * 
					 * @param child
					 *            被拖动到view
					 * @param top
					 *            新的顶部
					 * @param dy
					 *            位置变化
					 * @return 修正过后将要达到的位置
					 */
					@Override
					public int clampViewPositionVertical(View child, int top,
							int dy) {
						// originalHeight was read in onFinishInflate before any layout, when
						// heights are still 0. The first drag records the measured height instead,
						// as both heights.
						if (originalHeight == 0) {
							originalHeight = currentHeight = ll.getHeight();
						}
						// Keeps top within [-h, 0], h being the first child's height: with h =
						// 300, a requested top of 20 becomes 0 and -450 becomes -300.
						if (top > 0) {
							top = 0;
						}
						if (top < -ll.getChildAt(0).getHeight()) {
							top = -ll.getChildAt(0).getHeight();
						}
						return top;
					}

					@Override
					public int clampViewPositionHorizontal(View child, int left,
							int dx) {
						return 0;
					}

					@Override
					public void onViewReleased(View releasedChild, float xvel,
							float yvel) {
						super.onViewReleased(releasedChild, xvel, yvel);
						// 在用户手指离开之后的操作,回弹的动画
						if (releasedChild.getTop() < 0) {
							if (releasedChild.getTop() > -ll.getChildAt(0)
									.getHeight() * 1 / 4) {
								viewDragHelper.settleCapturedViewAt(0, 0);
							} else {
								viewDragHelper.settleCapturedViewAt(0,
										-ll.getChildAt(0).getHeight());
							}
						}
						postInvalidate();
					}

					@Override
					public int getViewVerticalDragRange(View child) {
						// 指必须允许对于子View的拖动，否则不会捕获子View的触摸事件
						return ll.getChildAt(0).getHeight();
					}

					@Override
					public void onViewPositionChanged(View changedView,
							int left, int top, int dx, int dy) {
						super.onViewPositionChanged(changedView, left, top, dx,
								dy);

						// Comparing status first makes onClosed and onOpen fire once per state
						// change, not on every position update at an edge.
						if (changedView.getTop() <= -ll.getChildAt(0)
								.getHeight()) {
							if (status != STATUS_CLOSE) {
								status = STATUS_CLOSE;
								dragListener.onClosed();
							}
						} else if (changedView.getTop() >= 0) {
							if (status != STATUS_OPEN) {
								status = STATUS_OPEN;
								dragListener.onOpen();
							}
						} else {
							// Progress is top divided by the whole header height, so it is
							// negative: top -150 with a 600 px header gives -0.25; the clamp has
							// already replaced a zero originalHeight by then.
							if(currentHeight == originalHeight){
								status = STATUS_DRAGING;
								dragListener.onDraging(changedView.getTop()
										/ (originalHeight));
							}
						}
					}
				});

	}

	@Override
	public void computeScroll() {
		// continueSettling advances one step of the settle; posting again on the next frame
		// repeats this until it ends.
		if (viewDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Decelerating curve f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so most of
	 * the motion happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/**
	 * Animates the header's layout height from currentHeight back to originalHeight, with duration
	 * scaled by the starting fraction: 150 of 300 animates 0.5 to 1 over 100 ms; currentHeight is
	 * reset as the animation starts, not when it ends.
	 */
	private void pullBackAnimation() {
		ValueAnimator va = ValueAnimator.ofFloat(
				currentHeight / originalHeight, 1f);
		va.setInterpolator(sInterpolator);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator animation) {
				final float value = (Float) animation.getAnimatedValue();
				RelativeLayout.LayoutParams params = (LayoutParams) ll
						.getLayoutParams();
				params.height = (int) (originalHeight * value);
				ll.setLayoutParams(params);
			}
		});
		va.setDuration((long) (MIN_SETTLE_DURATION * currentHeight
				/ originalHeight));
		va.start();
		currentHeight = originalHeight;
	}

	/**
	 * 判断是否拦截触摸事件 事件给viewDragHelper来检测
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return viewDragHelper.shouldInterceptTouchEvent(ev);
	}

	/**
	 * 处理触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		viewDragHelper.processTouchEvent(event);
		return true;
	}

	/**
	 * 获取主布局当中的view
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ll = (LinearLayout) findViewById(R.id.ll_header);
		originalHeight = ll.getHeight();
		currentHeight = ll.getHeight();
		init();
	}

	/** 打开菜单 */
	public void open() {
		viewDragHelper.smoothSlideViewTo(ll, getPaddingLeft(), 0);
		postInvalidate();
	}

	/** 关闭菜单 */
	public void close() {
		if (ll.getChildAt(0).getTop() != -ll.getChildAt(0).getHeight()) {
			viewDragHelper.smoothSlideViewTo(ll, getPaddingLeft(),
					-ll.getChildAt(0).getHeight());
			postInvalidate();
		}
	}

	/** 返回当前的状态 */
	public int getStatus() {
		return this.status;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		LogUtil.i("henry", "TopDragLayout ** onLayout被调用");
		// super.onLayout puts the header back at its open position, so while closed it is raised
		// again by h, keeping its full height: a 600 px header with h = 300 spans -300 to 300; the
		// first layout is left alone.
		if (status == STATUS_CLOSE && !isFirst) {
			ll.layout(0, -ll.getChildAt(0).getHeight(), getWidth(),
					ll.getHeight() - ll.getChildAt(0).getHeight());
		}
		isFirst = false;
	}
}
