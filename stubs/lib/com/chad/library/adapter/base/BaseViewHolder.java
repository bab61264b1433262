/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder, written for this project: a
 * RecyclerView.ViewHolder that finds (and caches) the row's views by id, sets their text, and
 * records which child views report clicks to an OnItemChildClickListener.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final Set<Integer> mChildClickViewIds = new LinkedHashSet<>();
    /** The adapter and data position this holder was last bound to. */
    BaseQuickAdapter mAdapter;
    int mDataPosition = RecyclerView.NO_POSITION;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /** Makes taps on the child view with this id reach the OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(int viewId) {
        mChildClickViewIds.add(viewId);
        return this;
    }

    /** Ids of the child views registered with addOnClickListener. */
    public Set<Integer> getChildClickViewIds() {
        return mChildClickViewIds;
    }

    /** The adapter that last bound this holder. */
    public BaseQuickAdapter getBoundAdapter() {
        return mAdapter;
    }

    /** The index in the adapter's data this holder was last bound to. */
    public int getDataPosition() {
        return mDataPosition;
    }
}
