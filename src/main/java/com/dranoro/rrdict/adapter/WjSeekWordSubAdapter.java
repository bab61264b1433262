package com.dranoro.rrdict.adapter;

import android.os.Handler;
import android.widget.AbsListView;

import java.util.List;

/**
 * List adapter base for the subtitle hits of a looked-up word: rows are bound as in
 * WjForScrollAdapter (isScrolling false; the list's own scroll listener is left to the screen),
 * and it keeps the list and the word for the subclass.
 */
public abstract class WjSeekWordSubAdapter<T> extends WjForScrollAdapter<T> {
    protected AbsListView mList;
    /**
     * The word the hits belong to.
     */
    protected String word;

    public WjSeekWordSubAdapter(AbsListView view, List<T> mDatas, int itemLayoutId, String word, Handler handler) {
        super(view.getContext(), mDatas, itemLayoutId, handler);
        this.mList = view;
        this.word = word;
    }

    public WjSeekWordSubAdapter(AbsListView view, List<T> mDatas, int itemLayoutId, String word) {
        this(view, mDatas, itemLayoutId, word, null);
    }
}
