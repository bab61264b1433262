/*
 * Stand-in for KJFrame's KJAdapter, written for this project: a ListView/GridView adapter over
 * a collection and one row layout. getView hands each row to convert(holder, item, isScrolling,
 * position), whose default passes on to convert(holder, item, isScrolling); subclasses
 * override either. isScrolling is always false here (rows are bound the same way while the
 * list scrolls).
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class KJAdapter<T> extends BaseAdapter {

    protected Collection<T> mDatas;
    protected final int mItemLayoutId;
    protected Context mCxt;

    public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.mCxt = view.getContext();
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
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
        convert(holder, getItem(position), false, position);
        return holder.getConvertView();
    }

    public void convert(AdapterHolder helper, T item, boolean isScrolling, int position) {
        convert(helper, item, isScrolling);
    }

    public void convert(AdapterHolder helper, T item, boolean isScrolling) {
    }
}
