/*
 * Stand-in for BaseRecyclerViewAdapterHelper's OnItemChildClickListener, written for this project:
 * a RecyclerView touch listener that watches for taps. A tap (down and up without moving past the
 * touch slop) on a child view registered with BaseViewHolder.addOnClickListener calls
 * onSimpleItemChildClick with the row's adapter, that child view and the row's data position.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {

    private float mDownX;
    private float mDownY;

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
            if (Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop) {
                dispatchChildClick(rv, e.getX(), e.getY());
            }
        }
        return false;
    }

    private void dispatchChildClick(RecyclerView rv, float x, float y) {
        View row = rv.findChildViewUnder(x, y);
        if (row == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        if (!(holder instanceof BaseViewHolder)) {
            return;
        }
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        BaseQuickAdapter adapter = baseHolder.getBoundAdapter();
        if (adapter == null) {
            return;
        }
        Rect rect = new Rect();
        for (int id : baseHolder.getChildClickViewIds()) {
            View child = baseHolder.getView(id);
            if (child == null || !child.isShown()) {
                continue;
            }
            child.getDrawingRect(rect);
            rv.offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains((int) x, (int) y)) {
                // Passes the data position recorded when this stub's adapter last bound the
                // holder, whereas the library's listener computes the position from the holder's
                // layout position minus the adapter's header count.
                onSimpleItemChildClick(adapter, child, baseHolder.getDataPosition());
                return;
            }
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
