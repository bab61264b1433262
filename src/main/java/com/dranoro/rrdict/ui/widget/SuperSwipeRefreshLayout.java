/*
 * A ViewGroup with three children: the content view found by getTarget, a spinner placed above it
 * and a footer frame placed below it. One signed offset, mOffset, drives the display. setOffset
 * stores it, shows the header for positive values or the footer for negative ones, and requests a
 * layout in which onLayout shifts the content and slides the header or footer into view. Touch
 * handling turns vertical drags at the content's ends into that offset. On release past the header
 * or footer height it calls startRefresh or startLoadMore; while either state is on, touches are
 * not handled here.
 */
package com.dranoro.rrdict.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling view (the first child given in XML). Pulling down while that view is at its
 * top shows a spinner above it and, when released past the trigger distance, starts a refresh
 * (OnPullRefreshListener.onRefresh); pushing up while it is at its bottom shows the footer view
 * below it and, released past the trigger distance, starts a load (OnPushLoadMoreListener
 * .onLoadMore). The owner ends either with setRefreshing(false) / setLoadMore(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        /**
         * Called only when the pull crosses the trigger distance: true on going past it, false on
         * coming back.
         */
        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /**
     * Finger movement is halved into pull distance.
     */
    private static final float DRAG_RATE = .5f;

    /**
     * Content view, cached by getTarget on first use: the first child that is neither the header
     * nor the footer.
     */
    private View mTarget;
    private final ProgressBar mHeaderView;
    private final FrameLayout mFooterLayout;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;

    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;
    private boolean targetScrollWithLayout = true;

    /**
     * The two states exclude each other: setRefreshing and setLoadMore clear the other flag when
     * they turn their own on.
     */
    private boolean mRefreshing;
    private boolean mLoadMore;
    /**
     * Current pull (positive, header side) or push (negative, footer side) offset in px.
     */
    private int mOffset;
    private boolean mBeingDragged;
    /**
     * Direction of the current drag, fixed when the drag starts: true for a pull (header), false
     * for a push (footer).
     */
    private boolean mPulling;
    /**
     * Whether the last move went past the trigger distance. Each move compares against it, so
     * onPullEnable and onPushEnable fire only on a change, and UP reads it to decide whether to
     * start.
     */
    private boolean mTriggerReached;
    private float mInitialY;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(50);
        mFooterHeight = dp(50);
        mHeaderView = new ProgressBar(context);
        mHeaderView.setIndeterminate(true);
        mHeaderView.setVisibility(View.GONE);
        mFooterLayout = new FrameLayout(context);
        mFooterLayout.setVisibility(View.GONE);
        // Header and footer are added here, before any XML children, so the content view follows
        // them in the child list; getTarget skips them by identity.
        addView(mHeaderView);
        addView(mFooterLayout);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getResources().getDisplayMetrics());
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    /**
     * The view shown below the list while loading more.
     */
    public void setFooterView(View footerView) {
        mFooterLayout.removeAllViews();
        if (footerView != null) {
            mFooterLayout.addView(footerView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Whether the list moves with the pull (true) or stays put under the header/footer.
     */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows (true) or ends (false) the refresh state; setting it does not call onRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            mLoadMore = false;
            // Holds the header fully open at its own height while the refresh runs.
            setOffset(mHeaderHeight);
        } else if (!mLoadMore) {
            // Ending a refresh leaves the footer showing when a load-more is running.
            setOffset(0);
        }
    }

    /**
     * Shows (true) or ends (false) the load-more state; setting it does not call onLoadMore.
     */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        if (loadMore) {
            mRefreshing = false;
            setOffset(-mFooterHeight);
        } else if (!mRefreshing) {
            setOffset(0);
        }
    }

    /**
     * End of a pull past the trigger distance: enters the refresh state and tells the listener.
     */
    public void startRefresh() {
        setRefreshing(true);
        if (mPullListener != null) {
            mPullListener.onRefresh();
        }
    }

    /**
     * End of a push past the trigger distance: enters the load-more state and tells the listener.
     */
    public void startLoadMore() {
        setLoadMore(true);
        if (mPushListener != null) {
            mPushListener.onLoadMore();
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // Only one of header and footer can be visible at a time; at 0 both are hidden.
        mHeaderView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        mFooterLayout.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
        // Positions are applied only in onLayout, so each offset change needs a new layout pass.
        requestLayout();
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterLayout) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            // The content fills the padded area exactly, the header is a square of mHeaderHeight,
            // and the footer spans the content width at mFooterHeight.
            target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = getTarget();
        // Example: an offset of 60 px with the content following moves the content down 60 px and
        // puts the header's bottom edge at top + 60; the header is fully shown once the offset
        // reaches its own height.
        int shift = targetScrollWithLayout ? mOffset : 0;
        if (target != null) {
            target.layout(left, top + shift, left + target.getMeasuredWidth(),
                    top + shift + target.getMeasuredHeight());
        }
        int headerLeft = (width - mHeaderHeight) / 2;
        int headerBottom = top + Math.max(mOffset, 0);
        mHeaderView.layout(headerLeft, headerBottom - mHeaderHeight, headerLeft + mHeaderHeight, headerBottom);
        // A negative offset raises the footer above the bottom padding by that amount; at 0 it
        // sits just outside the visible area.
        int footerTop = height - getPaddingBottom() + Math.min(mOffset, 0);
        mFooterLayout.layout(left, footerTop, left + mFooterLayout.getMeasuredWidth(), footerTop + mFooterHeight);
    }

    private boolean canPull() {
        View target = getTarget();
        // canScrollVertically(-1) being false means the content is already at its top; a pull also
        // needs a listener to report to.
        return mPullListener != null && target != null && !target.canScrollVertically(-1);
    }

    private boolean canPush() {
        View target = getTarget();
        return mPushListener != null && target != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load runs, gestures go straight to the content.
        if (!isEnabled() || mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                mTriggerReached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // The drag is claimed only after the finger passes the touch slop in a direction
                // the content can no longer scroll; otherwise the content keeps the events.
                if (dy > mTouchSlop && canPull()) {
                    mBeingDragged = true;
                    mPulling = true;
                } else if (dy < -mTouchSlop && canPush()) {
                    mBeingDragged = true;
                    mPulling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the content, and it then arrives in
        // onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                mTriggerReached = false;
                // DOWN reaches this method when no child consumed it; taking it keeps the rest of
                // the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged) {
                    if (dy > mTouchSlop && canPull()) {
                        mBeingDragged = true;
                        mPulling = true;
                    } else if (dy < -mTouchSlop && canPush()) {
                        mBeingDragged = true;
                        mPulling = false;
                    } else {
                        // Below the slop nothing moves yet, but the gesture is kept.
                        return true;
                    }
                }
                // Example: a finger 160 px below the start gives a distance of 80 px; with a 50 dp
                // header at density 1, 80 >= 50, so the trigger is reached.
                int distance = (int) (Math.abs(dy) * DRAG_RATE);
                boolean reached;
                if (mPulling) {
                    // Dragging back past the start point clamps the distance to 0 instead of
                    // switching direction mid-gesture.
                    distance = dy > 0 ? distance : 0;
                    reached = distance >= mHeaderHeight;
                    setOffset(distance);
                    mPullListener.onPullDistance(distance);
                    if (reached != mTriggerReached) {
                        mPullListener.onPullEnable(reached);
                    }
                } else {
                    distance = dy < 0 ? distance : 0;
                    reached = distance >= mFooterHeight;
                    setOffset(-distance);
                    mPushListener.onPushDistance(distance);
                    if (reached != mTriggerReached) {
                        mPushListener.onPushEnable(reached);
                    }
                }
                mTriggerReached = reached;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragged = mBeingDragged;
                mBeingDragged = false;
                // Only an UP that follows a drag past the trigger starts work; a CANCEL or a short
                // drag snaps the offset back to 0.
                if (wasDragged && mTriggerReached && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mPulling) {
                        // startRefresh sets the offset to the header height, so a longer pull
                        // springs back to exactly the header's height.
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    setOffset(0);
                }
                mTriggerReached = false;
                return true;
            }
        }
        return true;
    }
}
