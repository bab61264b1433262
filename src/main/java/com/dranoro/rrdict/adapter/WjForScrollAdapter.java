package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * List adapter base for lists that sit inside a ScrollView (ForScrollListView) and so never
 * scroll themselves: rows are always bound with isScrolling false. getView calls
 * convert(holder, item, false, position), whose default passes on to convert(holder, item, false).
 */
public abstract class WjForScrollAdapter<T> extends BaseAdapter {
    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected Context mCxt;
    /**
     * Handler given by the four-argument constructor (null otherwise).
     */
    protected Handler handler;

    public WjForScrollAdapter(Context context, List<T> mDatas, int itemLayoutId, Handler handler) {
        this.mCxt = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.handler = handler;
    }

    public WjForScrollAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this(context, mDatas, itemLayoutId, null);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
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
