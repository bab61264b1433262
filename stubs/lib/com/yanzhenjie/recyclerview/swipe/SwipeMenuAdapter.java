/*
 * Stand-in for recyclerview-swipe 1.0's SwipeMenuAdapter, which the served 1.1.4 AAR no longer
 * has, written for this project on top of 1.1.4: an adapter that builds each row from the content
 * view of onCreateContentView, handed to onCompatCreateViewHolder. 1.1.4's SwipeMenuRecyclerView
 * wraps any adapter and puts the swipe menu around each row itself.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Inflates the content of one row. */
    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /** Builds the holder for a row content view made by onCreateContentView. */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
