package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * List adapter base for the subtitle hits of a looked-up word. It keeps the word and the screen's
 * Handler for the subclass; rows are bound with isScrolling false (the list's own scroll listener
 * is left to the screen). getView calls convert(holder, item, false, position), whose default
 * passes on to convert(holder, item, false).
 */
public abstract class WjSeekWordSubAdapter<T> extends BaseAdapter {
    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected Context mCxt;
    protected AbsListView mList;
    /**
     * The word the hits belong to.
     */
    protected String word;
    /**
     * Handler given by the five-argument constructor (null otherwise).
     */
    protected Handler handler;

    public WjSeekWordSubAdapter(AbsListView view, List<T> mDatas, int itemLayoutId, String word, Handler handler) {
        this.mList = view;
        this.mCxt = view.getContext();
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.word = word;
        this.handler = handler;
    }

    public WjSeekWordSubAdapter(AbsListView view, List<T> mDatas, int itemLayoutId, String word) {
        this(view, mDatas, itemLayoutId, word, null);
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
