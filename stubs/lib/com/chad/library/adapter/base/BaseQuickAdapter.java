/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written for this project: a
 * RecyclerView.Adapter over a list, inflating one row layout and handing each row's holder and
 * item to convert(). openLoadAnimation(type) animates rows as they first appear (1 fade in,
 * 2 scale in, 3 slide in from the bottom, 4 from the left, 5 from the right). This stand-in has
 * no load-more footer, so setEnableLoadMore only records the flag.
 */
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private final int mLayoutResId;
    private List<T> mData;
    private boolean mLoadMoreEnable;
    private int mAnimationType;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Fills one row's views from its item. */
    protected abstract void convert(K helper, T item);

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.mAdapter = this;
        holder.mDataPosition = position;
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (mAnimationType != 0 && holder.mDataPosition > mLastAnimatedPosition) {
            mLastAnimatedPosition = holder.mDataPosition;
            Animator animator = createAnimator(holder.itemView);
            if (animator != null) {
                animator.setDuration(300).start();
            }
        }
    }

    private Animator createAnimator(View view) {
        switch (mAnimationType) {
            case 1:
                return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            case 2:
                return ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
            case 3:
                return ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0f);
            case 4:
                return ObjectAnimator.ofFloat(view, "translationX", -view.getRootView().getWidth(), 0f);
            case 5:
                return ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0f);
            default:
                return null;
        }
    }

    /** Replaces the list and redraws every row. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends the items after the current rows. */
    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public List<T> getData() {
        return mData;
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }
}
