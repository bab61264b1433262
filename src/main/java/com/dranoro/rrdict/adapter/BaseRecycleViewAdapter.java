/*
 * Generic RecyclerView adapter base with a no-argument constructor, adding no behavior of its own.
 */
package com.dranoro.rrdict.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecycleViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public BaseRecycleViewAdapter() {
    }

}
