/*
 * Lists the words saved for offline use, merging database rows with waiting entries for the names
 * in Constants.cacheWordList. A broadcast whose action is the down_word_over string rebuilds the
 * merged list. Swiping a row offers a delete that removes its database row and cache file, and
 * tapping a row with non-empty JSON opens its detail screen. The TV and FM buttons pass only names
 * not in cacheWordList to their screens. The receiver registered in initData is unregistered in
 * onDestroy.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.viewHolder.WordCacheListAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.ui.activity.seekWord.WordCacheInfoActivity;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.FileUtil;
import com.dranoro.rrdict.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class WordCacheListActivity extends TopTemplate {

    @BindView(id = R.id.word_book_list)
    private SwipeMenuRecyclerView mRecycleView;
    @BindView(id = R.id.tv_layout, click = true)
    private LinearLayout mLayoutTV;
    @BindView(id = R.id.fm_layout, click = true)
    private LinearLayout mLayoutFM;
    @BindView(id = R.id.setting_layout, click = true)
    private LinearLayout mLayoutSetting;

    private SQLiteDB db;
    /**
     * Shared with the adapter and changed in place by the receiver and deleteOne, each change
     * followed by a notify call.
     */
    private List<WordCacheBean> adapterDatas;
    private WordCacheListAdapter adapter;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void init(LinearLayout layoutContent) {
        View view = getLayoutInflater().inflate(
                R.layout.activity_word_cache, null);
        layoutContent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        mLinearLayoutManager = new LinearLayoutManager(aty);
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Stored rows come first, then one waiting entry per name in Constants.cacheWordList, with
        // type 1 and a please-wait paraphrase.
        adapterDatas = db.queryAll(WordCacheBean.class);
        for (String s : Constants.cacheWordList) {
            WordCacheBean bean = new WordCacheBean();
            bean.setName(s);
            bean.setType(1);
            bean.setParaphrase("该词正在缓存，请稍候！");
            adapterDatas.add(bean);
        }
        // Ordering comes from WordCacheBean's own comparison, so stored and waiting rows
        // interleave.
        Collections.sort(adapterDatas);
        adapter = new WordCacheListAdapter(this, adapterDatas, db);
        adapter.setOnItemClickListener(onItemClickListener);
        mRecycleView.setSwipeMenuCreator(swipeMenuCreator);
        mRecycleView.setSwipeMenuItemClickListener(menuItemClickListener);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The rebuild appends waiting entries before stored rows, unlike initData, but the
                // sort below gives the same final order.
                adapterDatas.clear();
                for (String s : Constants.cacheWordList) {
                    WordCacheBean bean = new WordCacheBean();
                    bean.setName(s);
                    bean.setType(1);
                    bean.setParaphrase("该词正在缓存，请稍候！");
                    adapterDatas.add(bean);
                }
                adapterDatas.addAll(db.queryAll(WordCacheBean.class));
                Collections.sort(adapterDatas);
                adapter.notifyDataSetChanged();
            }
        };
        IntentFilter filter = new IntentFilter();
        // The action string is read from resources, so senders must broadcast the same
        // down_word_over text.
        filter.addAction(getString(R.string.down_word_over));
        registerReceiver(broadcastReceiver, filter);
        super.initData();
    }

    @Override
    public void initWidget() {
        setOurTitle("我的离线");
        // Relies on initData having already built adapter.
        mRecycleView.setAdapter(adapter);
        super.initWidget();
    }

    BroadcastReceiver broadcastReceiver;

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu,
                                 SwipeMenu swipeRightMenu, int viewType) {
            // Only rows of view type 0 get the right-hand delete button; other types get no swipe
            // menu.
            if (viewType == 0) {
                int width = getResources().getDimensionPixelSize(
                        R.dimen.dp_60);
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                SwipeMenuItem deleteItem = new SwipeMenuItem(aty).setBackgroundColor(getResources().getColor(R.color.red))
                        .setText("删除").setTextColor(getResources().getColor(R.color.white))
                        .setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。
            }
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition,
                                int menuPosition, int direction) {
            // The menu has one item, so menuPosition and direction are ignored.
            deleteOne(adapterPosition);
        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Rows with empty JSON stay put when tapped.
            if (!adapterDatas.get(position).getJson().isEmpty()) {
                MobclickAgent.onEvent(WordCacheListActivity.this, "view_cache_words");
                Intent intent = new Intent(WordCacheListActivity.this, WordCacheInfoActivity.class);
                intent.putExtra("word", adapterDatas.get(position).getName());
                startActivity(intent);
            }
        }
    };

    /**
     * Removes the row from the list and the database, then deletes its cache file, whose name has
     * spaces turned into underscores: "look up" maps to WORD_CACHE_PATH/look_up. The adapter is
     * then told about the removal and the open swipe menu is closed.
     */
    public void deleteOne(int position) {
        WordCacheBean bean = adapterDatas.get(position);
        adapterDatas.remove(bean);
        db.delete(bean);
        File file = new File(Constants.WORD_CACHE_PATH + "/"
                + bean.getName().replace(" ", "_"));
        if (file.exists()) {
            FileUtil.delete(file);
        }
        adapter.notifyItemRemoved(position);
        mRecycleView.smoothCloseMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_layout:
                MobclickAgent.onEvent(this, "cache_tv");
                Intent intent = new Intent();
                // An empty list shows a toast and returns before any screen is opened.
                if (adapterDatas.isEmpty()) {
                    Toasts.toastTxt(this, "您还没有缓存单词！");
                    return;
                }
                ArrayList<String> list = new ArrayList<String>(0);
                for (WordCacheBean b : adapterDatas) {
                    // Names still in cacheWordList are left out; if only those remain, a different
                    // toast is shown instead.
                    if (!Constants.cacheWordList.contains(b.getName())) {
                        list.add(b.getName());
                    }
                }
                if (list.isEmpty()) {
                    Toasts.toastTxt(this, "单词还没缓存完成哦！");
                    return;
                }
                intent.setClass(WordCacheListActivity.this,
                        WordNoteTVActivity.class);
                // The TV and FM screens both receive the isCache flag and the list of finished
                // names.
                intent.putExtra("isCache", true);
                intent.putStringArrayListExtra("wordList", list);
                startActivity(intent);
                break;
            case R.id.fm_layout:
                MobclickAgent.onEvent(this, "cache_fm");
                Intent intent1 = new Intent();
                if (adapterDatas.isEmpty()) {
                    Toasts.toastTxt(this, "您还没有缓存单词！");
                    return;
                }
                intent1.setClass(WordCacheListActivity.this,
                        WordNoteFMActivity.class);
                ArrayList<String> list1 = new ArrayList<String>(0);
                for (WordCacheBean b : adapterDatas) {
                    if (!Constants.cacheWordList.contains(b.getName())) {
                        list1.add(b.getName());
                    }
                }
                if (list1.isEmpty()) {
                    Toasts.toastTxt(this, "单词还没缓存完成哦！");
                    return;
                }
                intent1.putExtra("isCache", true);
                intent1.putStringArrayListExtra("wordList",
                        list1);
                startActivity(intent1);
                break;
            case R.id.setting_layout:
                // The settings dialog needs no word list.
                TvSettingDialog dialog = new TvSettingDialog(this);
                dialog.show();
                break;
        }
        // Reached only by cases that break; the early returns above skip it.
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initData.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
