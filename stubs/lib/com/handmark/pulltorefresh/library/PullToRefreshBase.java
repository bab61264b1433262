/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase, written for this project from its
 * callers: a vertical container around one refreshable view (a ListView or ScrollView) with a
 * loading row before and after it. Pulling the content down past its top, or up past its end,
 * starts a refresh in the directions the Mode allows, shows that row and calls the listener's
 * onPullDownToRefresh / onPullUpToRefresh with this view. onRefreshComplete() hides the row again.
 * pullFromStart() / pullFromEnd() are what a finished gesture calls, and can be called directly.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Receives a refresh started from the top (pull down) or from the end (pull up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String LOADING_TEXT = "正在加载...";

    private final T mRefreshableView;
    /** Loading rows: a frame that stays in place, with a text shown only while refreshing. */
    private final FrameLayout mHeaderRow;
    private final FrameLayout mFooterRow;
    private final TextView mHeaderText;
    private final TextView mFooterText;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private float mDownY;
    /** 1 while a pull down is tracked, -1 for a pull up, 0 otherwise. */
    private int mPullDirection;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderText = createLoadingText(context);
        mFooterText = createLoadingText(context);
        mHeaderRow = new FrameLayout(context);
        mHeaderRow.addView(mHeaderText);
        mFooterRow = new FrameLayout(context);
        mFooterRow.addView(mFooterText);

        mRefreshableView = createRefreshableView(context, attrs);
        // The refreshable view takes the attributes given to this view in the layout, so it
        // carries the padding; the container keeps none of its own.
        setPadding(0, 0, 0, 0);
        addRefreshableView(mRefreshableView, mHeaderRow, mFooterRow);
    }

    private static TextView createLoadingText(Context context) {
        TextView tv = new TextView(context);
        tv.setText(LOADING_TEXT);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** Creates the view that scrolls the content. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Places the refreshable view and the two loading rows. By default the rows sit above and
     * below it in this container.
     */
    protected void addRefreshableView(T refreshableView, View headerRow, View footerRow) {
        addViewInternal(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addRefreshableViewOnly(refreshableView);
        addViewInternal(footerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the refreshable view to this container, filling the space left by the rows. */
    protected final void addRefreshableViewOnly(T refreshableView) {
        addViewInternal(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    /** True when the content shows its first line, so a pull down may start. */
    private boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /** True when the content shows its last line, so a pull up may start. */
    private boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    /**
     * Children declared inside this view in a layout belong to the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh from the top when the Mode allows it and none is running: shows the top
     * loading row and calls onPullDownToRefresh. Returns whether it started.
     */
    public final boolean pullFromStart() {
        if (mRefreshing || !mMode.allowsStart()) {
            return false;
        }
        mRefreshing = true;
        mHeaderText.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
        return true;
    }

    /**
     * Starts a refresh from the end when the Mode allows it and none is running: shows the bottom
     * loading row and calls onPullUpToRefresh. Returns whether it started.
     */
    public final boolean pullFromEnd() {
        if (mRefreshing || !mMode.allowsEnd()) {
            return false;
        }
        mRefreshing = true;
        mFooterText.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullUpToRefresh(this);
        }
        return true;
    }

    /** Ends the running refresh and hides the loading rows. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderText.setVisibility(View.GONE);
        mFooterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || mPullDirection != 0) {
                    return mPullDirection != 0;
                }
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                    mPullDirection = 1;
                } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                    mPullDirection = -1;
                }
                return mPullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullDirection == 0) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // A pull counts once the finger travelled past three touch slops.
            float dy = ev.getY() - mDownY;
            if (mPullDirection > 0 && dy > 3 * mTouchSlop) {
                pullFromStart();
            } else if (mPullDirection < 0 && dy < -3 * mTouchSlop) {
                pullFromEnd();
            }
            mPullDirection = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPullDirection = 0;
        }
        return true;
    }
}
