package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * List adapter base over one row layout, in the manner of KJAdapter but built from a Context.
 * getView hands each row to convert(holder, item, position), whose default passes on to
 * convert(holder, item); subclasses override either form.
 */
public abstract class WjAdapter<T> extends BaseAdapter {
    protected Collection<T> mDatas;
    protected final int mItemLayoutId;
    protected Context mCxt;
    /**
     * Extra data the four-argument constructor carries for the subclass (null otherwise).
     */
    protected Object object;

    public WjAdapter(Context context, Collection<T> mDatas, int itemLayoutId) {
        this.mCxt = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    public WjAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId, Object object) {
        this(view.getContext(), mDatas, itemLayoutId);
        this.object = object;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (mDatas instanceof List) {
            return ((List<T>) mDatas).get(position);
        }
        Iterator<T> it = mDatas.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }
        return it.next();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.get(convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void convert(AdapterHolder helper, T item, int position) {
        convert(helper, item);
    }

    public void convert(AdapterHolder helper, T item) {
    }
}
