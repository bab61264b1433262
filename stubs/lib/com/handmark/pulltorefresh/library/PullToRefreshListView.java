/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView, written for this project: a
 * PullToRefreshBase around a ListView. The loading rows are the ListView's header and footer
 * rows, so item positions reported by the ListView start at 1 for the first adapter item.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void addRefreshableView(ListView refreshableView, View headerRow, View footerRow) {
        refreshableView.addHeaderView(headerRow, null, false);
        refreshableView.addFooterView(footerRow, null, false);
        addRefreshableViewOnly(refreshableView);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
