/*
 * Shows the user's word books (tags) from a local SQLite store, with total, learned and unlearned
 * word counts, and keeps them in step with a server. A sync sends the stored type sync time to
 * HttpUtil.syncDownTag and applies the returned deletions, clears and updates on a single worker
 * thread. It then reloads the list on the main thread and calls SyncHelper.syncDown with the
 * current non-deleted word rows. Worker jobs and SyncHelper report back through one handler, which
 * opens, updates or closes the progress dialog and refreshes counts and the list through
 * flushData. The adapter is given wordBookTagBeanList itself, so that list is changed in place and
 * followed by notifyDataSetChanged.
 */
package com.dranoro.rrdict.ui.fragment.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.WordBookTypeAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagResult;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordBookCreatActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordListActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordTrackActivity;
import com.dranoro.rrdict.ui.fragment.SyncHelper;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * initWidget reads progressDialog and db, so both must already be set by initData when it runs.
 */
public class WordBookFragment extends TitleBarFragment {

    /**
     * Views are bound by id through KJFrame's BindView, and fields marked click = true are the
     * ones whose taps are handled in onClick below.
     */
    @BindView(id = R.id.unlearned_progress)
    private ProgressBar mUnLearnedProgress;

    @BindView(id = R.id.learned_progress)
    private ProgressBar mLearnedProgress;

    @BindView(id = R.id.learned_num_tv)
    private TextView mTvLearnSum;

    @BindView(id = R.id.unstudied_num_tv)
    private TextView mTvUnStudySum;

    @BindView(click = true, id = R.id.total_num_tv)
    private TextView mTvTotalNum;

    @BindView(id = R.id.recycler_view)
    private SwipeMenuRecyclerView mRecycleView;

    @BindView(click = true, id = R.id.sync_tv)
    private TextView mTvSync;

    @BindView(click = true, id = R.id.creat_tv)
    private TextView mTvCreat;

    @BindView(click = true, id = R.id.word_track_tv)
    private TextView mTvWordTrack;

    @BindView(click = true, id = R.id.guide_know)
    private ImageView mImgGuide;

    @BindView(click = true, id = R.id.create)
    private Button mBtnCreat;

    @BindView(id = R.id.guide_layout)
    private RelativeLayout mLayoutGuide;

    @BindView(click = true, id = R.id.no_type_layout)
    private LinearLayout mLayoutNoType;

    @BindView(click = true, id = R.id.unlearned_layout)
    private LinearLayout mLayoutUnLearned;

    @BindView(click = true, id = R.id.learned_layout)
    private LinearLayout mLayoutLearned;

    /**
     * Created and registered in initWidget and unregistered in onDestroyView; any broadcast with
     * the learen_broadcast action starts beginSync.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Built over wordBookTagBeanList itself, so edits to that list show up after
     * notifyDataSetChanged.
     */
    private WordBookTypeAdapter adapter;

    /**
     * Host activity, cast in inflaterView; the cast throws ClassCastException if this fragment is
     * placed in any other activity.
     */
    private MainActivity aty;

    /**
     * Non-deleted tags in sorted order, refilled by flushData and by the sync job's main-thread
     * post, and indexed by position in the click handlers, so it must stay in line with the
     * adapter's rows.
     */
    private List<WordBookTagBean> wordBookTagBeanList;

    /**
     * Non-deleted word rows in sorted order, handed to each new SyncHelper; emptied by flushData
     * and when the fragment is hidden.
     */
    private List<WordBookBean> sourceDateList;

    /**
     * Opened in initData from RRApplication.config and used from both the main thread and the
     * worker thread.
     */
    private SQLiteDB db;

    /**
     * Message code the sync job sends once tag changes are written, to start the word download on
     * the handler's thread.
     */
    private final int GET_TAG_OVER = 0;

    /**
     * One worker thread, so sync, delete and clear jobs run one at a time in the order they are
     * submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the host activity in aty before any other method uses it, then inflates the layout
     * with no parent.
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        aty = (MainActivity) getActivity();
        return View.inflate(aty, R.layout.fragment_word_book, null);
    }

    @Override
    protected void initData() {
        // The dialog cannot be dismissed by the user and stays open until code calls cancel.
        progressDialog = new ProgressDialog(aty);
        progressDialog.setMessage("正在同步，请稍后...");
        progressDialog.setCancelable(false);
        // initWidget reads db through flushData and the adapter, so it has to be created here,
        // before that point.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        super.initData();
    }

    /**
     * Without a network this only closes any open dialog. Otherwise it reads the stored type sync
     * time, or 0 when no SyncTime row exists yet, and passes it to HttpUtil.syncDownTag with
     * syncDownTagCallback.
     */
    private void beginSync() {
        if (!SystemTool.checkNet(aty)) {
            progressDialog.cancel();
        } else {
            progressDialog.setMessage("正在加载，请稍后...");
            progressDialog.show();
            List<SyncTime> syncTime = db.queryAll(SyncTime.class);
            int typeSyncTime = 0;
            // Only the first SyncTime row is read; the callback updates that row when one exists
            // rather than adding another.
            if (!syncTime.isEmpty()) {
                typeSyncTime = syncTime.get(0).getTypeSyncTime();
            }
            HttpUtil.syncDownTag(aty, typeSyncTime, syncDownTagCallback);
        }
    }

    /**
     * Shows the guide unless it was dismissed before, fills the counts and the tag list, wires up
     * the recycler, starts a sync and registers for broadcasts that request another sync.
     */
    @Override
    protected void initWidget(View parentView) {
        // 是否显示过指引图
        boolean isShowGuide = PreferenceHelper.readBoolean(getActivity(),
                Constants.SHAREDPREFERENCENAME, getString(R.string.guide_wordbook));
        // The flag is written true only when the guide's button is tapped in onClick, so the guide
        // keeps showing until then.
        if (!isShowGuide) {
            mLayoutGuide.setVisibility(View.VISIBLE);
        }
        // Both lists are created before flushData fills them, and the adapter receives this same
        // tag list instance.
        wordBookTagBeanList = new ArrayList<>(0);
        sourceDateList = new ArrayList<>(0);
        flushData();
        mRecycleView.setLayoutManager(new LinearLayoutManager(aty));
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this exact list; assigning a new object to wordBookTagBeanList later
        // would leave the adapter showing the old one.
        adapter = new WordBookTypeAdapter(wordBookTagBeanList, db);
        mRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
        // Menus are built per view type by swipeMenuCreator, and taps on their items go to
        // menuItemClickListener.
        mRecycleView.setSwipeMenuCreator(swipeMenuCreator);
        mRecycleView.setSwipeMenuItemClickListener(menuItemClickListener);

        // 同步数据
        beginSync();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 开启同步
                beginSync();
            }
        };
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(getString(R.string.learen_broadcast));
        // Registered on the activity, so onDestroyView must unregister it to match.
        getActivity().registerReceiver(broadcastReceiver, filter1);
    }

    /**
     * Handles the tag download result. A null body or a code other than 200 closes the dialog and
     * shows a message. Otherwise it applies a full wipe when the server asks for one, then either
     * starts the word sync from local data or writes the tag changes on the executor.
     */
    private HttpCallBack syncDownTagCallback = new HttpCallBack() {
        // Words to remove, collected across the tag loop and deleted in one batch; since it lives
        // on the callback object it is cleared at the start of each successful response.
        private List<WordBookBean> deleteBeans = new ArrayList<>(0);

        @Override
        public void onSuccess(String t) {
            if (t == null) {
                progressDialog.cancel();
                Toasts.toastID(aty, R.string.net_fail);
            } else {
                final WordBookTagResult result = JSON.parseObject(t, WordBookTagResult.class);
                if (result.getCode() != 200) {
                    progressDialog.cancel();
                    Toasts.toastTxt(aty, result.getDesc());
                } else {
                    deleteBeans.clear();
                    // deleteAll == 1 wipes tags, words and sync times, and removes each table's
                    // sqlite_sequence entry so AUTOINCREMENT ids start again from 1.
                    if (result.getDeleteAll() == 1) {
                        // 删除所有数据
                        db.deleteAll(WordBookTagBean.class);
                        db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookTagBean'");
                        // 删除所有生词本下的生词
                        db.deleteAll(WordBookBean.class);
                        db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookBean'");
                        // 删除同步时间相关数据
                        db.deleteAll(SyncTime.class);
                        db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'SyncTime'");
                    }
                    // With no tag changes the stored sync time is left as it is. Calling run
                    // rather than start executes the body on the current thread, so the word sync
                    // begins before onSuccess returns.
                    if (result.getTags().isEmpty()) {
                        // 如果服务器暂时没有数据，从本地获取
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sourceDateList.clear();
                                sourceDateList.addAll(db.query(WordBookBean.class,
                                        "deleted=?", new String[]{"0"}));
                                Collections.sort(sourceDateList);
                                // A new SyncHelper is made for each sync, sharing sourceDateList
                                // and reporting progress to handler.
                                syncHelper = new SyncHelper(aty, db, sourceDateList, handler);
                                syncHelper.syncDown();
                            }
                        }).run();
                    } else {
                        // 获取数据库中原来的时间戳
                        List<SyncTime> syncTimes = db.queryAll(SyncTime.class);
                        // The server's sync time is stored before the tag job runs, so the next
                        // beginSync sends this value.
                        if (syncTimes.isEmpty()) {
                            SyncTime syncTimeBean = new SyncTime();
                            syncTimeBean.setTypeSyncTime(result.getSyncTime());
                            db.save(syncTimeBean);
                        } else {
                            SyncTime syncTimeBean = syncTimes.get(0);
                            syncTimeBean.setTypeSyncTime(result.getSyncTime());
                            db.update(syncTimeBean);
                        }

                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // 同步服务器数据到本地
                                for (WordBookTagBean bean : result.getTags()) {
                                    List<WordBookTagBean> searchBeans = db.query(
                                            WordBookTagBean.class, "name=? and type=?",
                                            new String[]{bean.getName(),
                                                    bean.getType() + "",
                                            });
                                    // For a deleted tag, its words are queued for removal and
                                    // every local tag row with that name is removed, whatever its
                                    // type.
                                    if (bean.getDeleted() == 1) {
                                        // 从服务器同步删除
                                        deleteBeans.addAll(db.query(
                                                WordBookBean.class,
                                                "tag=?",
                                                new String[]{bean.getName()}
                                        ));
                                        db.delete(
                                                WordBookTagBean.class,
                                                "name=?",
                                                new String[]{bean.getName()});
                                    } else {
                                        // A cleared tag keeps its row, but its words are queued
                                        // for removal.
                                        if (bean.getCleared() == 1) {
                                            // 服务器同步清空
                                            deleteBeans.addAll(db.query(
                                                    WordBookBean.class,
                                                    "tag=?",
                                                    new String[]{bean.getName()}
                                            ));
                                        }
                                        // An existing row takes the server's values and is marked
                                        // synced and not deleted. A tag with no local match is
                                        // saved exactly as sent, keeping the server's own sync and
                                        // deleted fields.
                                        if (!searchBeans.isEmpty()) {
                                            WordBookTagBean updataBean = searchBeans.get(0);
                                            updataBean.setSync(1);
                                            updataBean.setDeleted(0);
                                            updataBean.setCleared(bean.getCleared());
                                            updataBean.setType(bean.getType());
                                            updataBean.setName(bean.getName());
                                            updataBean.setDisplayOrder(bean.getDisplayOrder());
                                            db.update(updataBean);
                                        } else {
                                            db.save(bean);
                                        }
                                    }
                                }
                                // Words are removed only after the loop, in a single delete call.
                                if (!deleteBeans.isEmpty()) {
                                    db.delete(deleteBeans);
                                }
                                // The adapter's list changes only on the main thread, and the
                                // adapter is told at once.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        wordBookTagBeanList.clear();
                                        wordBookTagBeanList.addAll(db.query(WordBookTagBean.class,
                                                "deleted=?", new String[]{"0"}));
                                        Collections.sort(wordBookTagBeanList);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                // Sent after the list-reload post on the same handler with no
                                // delay, so the reload runs before GET_TAG_OVER is handled.
                                handler.sendEmptyMessage(GET_TAG_OVER);
                            }
                        });
                    }
                }
            }
        }

        // A transport failure closes the dialog and shows the network error, leaving local data
        // unchanged.
        @Override
        public void onFailure(int errorNo, String strMsg) {
            progressDialog.cancel();
            Toasts.toastID(aty, R.string.net_fail);
        }
    };

    /**
     * Replaced at each word sync; only the most recent one is kept.
     */
    private SyncHelper syncHelper;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment. The
     * worker jobs and SyncHelper report back to the UI through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Opens the dialog only if it is not already showing, so repeated messages do not
                // call show again.
                case SyncHelper.SEND_TO_SHOW_SYNC_PROGRESS:
                    if (!progressDialog.isShowing()) {
                        progressDialog.setMessage("正在同步，请稍后...");
                        progressDialog.show();
                    }
                    break;
                case SyncHelper.SEND_TO_CHANGE_DOWN_SIZE:
                    // msg.obj must be non-null; its text replaces the dialog message.
                    progressDialog.setMessage(msg.obj.toString());
                    break;
                // Closing the dialog is paired with flushData, so counts and the tag list are
                // reloaded from the database after each delete or clear job and whenever
                // SyncHelper sends this message.
                case SyncHelper.SEND_TO_CANCLE_PROGRESS:
                    progressDialog.cancel();
                    flushData();
                    adapter.notifyDataSetChanged();
                    break;
                case GET_TAG_OVER:
                    // run is called directly, so the word rows are read and syncDown is started on
                    // the handler's own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sourceDateList.clear();
                            sourceDateList.addAll(db.query(WordBookBean.class,
                                    "deleted=?", new String[]{"0"}));
                            Collections.sort(sourceDateList);
                            syncHelper = new SyncHelper(aty, db, sourceDateList, handler);
                            syncHelper.syncDown();
                        }
                    }).run();
                    break;
            }
            // Returning false lets the Handler's own handleMessage see the message as well, and
            // that method does nothing more here.
            return false;
        }
    });

    /**
     * Reloads non-deleted tags and recounts words. The counts use distinct word, so a word saved
     * in two word books counts once. Unlearned is total minus learned: 50 total and 20 learned
     * gives 30, with both bars out of 50. sourceDateList is emptied here and refilled only by the
     * next word sync.
     */
    private void flushData() {
        wordBookTagBeanList.clear();
        sourceDateList.clear();
        wordBookTagBeanList.addAll(db.query(WordBookTagBean.class,
                "deleted=?", new String[]{"0"}));

        long totalNum = db.queryTotal(
                "select count(distinct word) from WordBookBean where deleted=?",
                new String[]{"0"});
        long learnedNum = db.queryTotal(
                "select count(distinct word) from WordBookBean where deleted=? and learned=?",
                new String[]{"0", "1"});
        mTvTotalNum.setText(String.valueOf(totalNum));
        mTvLearnSum.setText(String.valueOf(learnedNum));
        mTvUnStudySum.setText(String.valueOf(totalNum - learnedNum));
        // Counts are cast to int for the bars; with a total of 0, both bars get max 0 and progress
        // 0.
        mLearnedProgress.setMax((int) totalNum);
        mLearnedProgress.setProgress((int) learnedNum);
        mUnLearnedProgress.setMax((int) totalNum);
        mUnLearnedProgress.setProgress((int) (totalNum - learnedNum));

        Collections.sort(wordBookTagBeanList);

        // The empty-state layout shows only when the single remaining tag is the default one named
        // 我的生词本 and no word rows are left.
        if (wordBookTagBeanList.size() == 1 &&
                wordBookTagBeanList.get(0).getName().equals("我的生词本") &&
                totalNum == 0) {
            mLayoutNoType.setVisibility(View.VISIBLE);
        } else {
            mLayoutNoType.setVisibility(View.GONE);
        }
    }

    /**
     * The third argument is the row's view type and decides the right-side items: type 1 gets
     * pin-to-top and clear, type 2 gets pin-to-top and delete, type 3 gets all three, and any
     * other type gets none. The order items are added here sets the menuPosition values read by
     * menuItemClickListener.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int i) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (i == 1) {
                SwipeMenuItem upItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.main_bottom_color)).
                        setText("置顶")
                        .setWidth(width)
                        .setHeight(height);
                SwipeMenuItem clearItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.yellow_color)).
                        setText("清空").
                        setTextColor(getResources().getColor(R.color.white))
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(upItem);
                swipeRightMenu.addMenuItem(clearItem);
            } else if (i == 2) {
                SwipeMenuItem upItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.main_bottom_color)).
                        setText("置顶")
                        .setWidth(width)
                        .setHeight(height);
                SwipeMenuItem deleteItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.red)).
                        setText("删除").
                        setTextColor(getResources().getColor(R.color.white))
                        .setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(upItem);
                swipeRightMenu.addMenuItem(deleteItem);
            } else if (i == 3) {
                SwipeMenuItem upItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.main_bottom_color)).
                        setText("置顶")
                        .setWidth(width)
                        .setHeight(height);
                SwipeMenuItem clearItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.yellow_color)).
                        setText("清空").
                        setTextColor(getResources().getColor(R.color.white))
                        .setWidth(width)
                        .setHeight(height);
                SwipeMenuItem deleteItem = new SwipeMenuItem(aty).
                        setBackgroundColor(getResources().getColor(R.color.red)).
                        setText("删除").
                        setTextColor(getResources().getColor(R.color.white))
                        .setWidth(width).setHeight(height);
                swipeRightMenu.addMenuItem(upItem);
                swipeRightMenu.addMenuItem(clearItem);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Opens the word list for the tapped tag, passing its name under the extra key tag; the
     * position indexes wordBookTagBeanList.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int adapterPosition) {
            Intent intent = new Intent(aty, WordListActivity.class);
            intent.putExtra("tag", wordBookTagBeanList.get(adapterPosition).getName());
            startActivity(intent);
        }
    };

    /**
     * Maps a tap to an action from the row's type and menuPosition, following the order used in
     * swipeMenuCreator. Position 0 pins to top for all three types. Position 1 clears for types 1
     * and 3 and deletes for type 2. Position 2 deletes on type 3.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * @param closeable       用于关闭菜单。
         * @param adapterPosition Item的Position。
         * @param menuPosition    MenuItem的Position。
         * @param direction       菜单的方向，-1 为右侧菜单。
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition,
                                int menuPosition, int direction) {
            // 关闭菜单
            closeable.smoothCloseMenu();
            // The row type is read from the adapter's data at the tapped position.
            List<WordBookTagBean> list = adapter.getAllDatas();
            // 处理期间暂时移除监听，避免重复触发点击事件
            mRecycleView.setSwipeMenuItemClickListener(null);
            // Only right-side menus (direction -1) trigger an action; other directions just close
            // the menu and restore the listener.
            if (direction == -1) {
                switch (list.get(adapterPosition).getType()) {
                    case 1:
                        if (menuPosition == 0) {
                            moveToFirst(adapterPosition);
                        } else {
                            cleanAllDatas(adapterPosition);
                        }
                        break;
                    case 2:
                        if (menuPosition == 0) {
                            moveToFirst(adapterPosition);
                        } else {
                            deleteOneTag(adapterPosition);
                        }
                        break;
                    case 3:
                        if (menuPosition == 0) {
                            moveToFirst(adapterPosition);
                        } else if (menuPosition == 1) {
                            cleanAllDatas(adapterPosition);
                        } else {
                            deleteOneTag(adapterPosition);
                        }
                        break;
                }
            }
            // 恢复监听
            mRecycleView.setSwipeMenuItemClickListener(menuItemClickListener);
        }
    };

    // 删除单个生词本
    public void deleteOneTag(final int adapterPosition) {
        // The tag is flagged deleted, unsynced and empty and saved on the main thread, so
        // flushData's deleted=0 filter drops it from the list while the row itself stays in the
        // table.
        progressDialog.setMessage("正在删除，请稍后...");
        progressDialog.show();
        final WordBookTagBean bean = wordBookTagBeanList.get(adapterPosition);
        bean.setDeleted(1);
        bean.setSync(0);
        bean.setNum(0);
        db.update(bean);

        // The tag's words are found by name and removed on the worker, and the cancel message then
        // closes the dialog and reloads counts and the list.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logs.i("查询之前~~~");
                List<WordBookBean> clearList = db
                        .query(WordBookBean.class, "tag=?", new String[]{bean.getName()});
                Logs.i("查询之后~~~删除之前");
                db.delete(clearList);
                Logs.i("~~~删除之后");
                handler.sendEmptyMessage(SyncHelper.SEND_TO_CANCLE_PROGRESS);
            }
        });
    }

    // 移动类别到第一项
    public void moveToFirst(int adapterPosition) {
        // Sets displayOrder to the current time in seconds (1,234,567,890 ms gives 1,234,567) and
        // sync=0; the int cast holds while that value stays under Integer.MAX_VALUE. The list is
        // then re-sorted in place by the bean's own ordering and the row is saved, with no dialog
        // or worker job.
        WordBookTagBean bean = wordBookTagBeanList.get(adapterPosition);
        bean.setSync(0);
        bean.setDisplayOrder((int) (System.currentTimeMillis() / 1000));
        Collections.sort(wordBookTagBeanList);
        db.update(bean);
        adapter.notifyDataSetChanged();
    }

    // 清空生词本
    public void cleanAllDatas(final int adapterPosition) {
        progressDialog.setMessage("正在删除，请稍后...");
        progressDialog.show();
        // The tag is looked up on the main thread when tapped, before a queued job can change
        // the list.
        final WordBookTagBean bean = wordBookTagBeanList.get(adapterPosition);
        // Queued on the same single-thread executor, so it runs after any sync or delete job that
        // is already waiting.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing leaves deleted untouched, so the tag stays listed, and sets cleared=1.
                bean.setCleared(1);
                bean.setSync(0);
                bean.setNum(0);
                db.update(bean);
                List<WordBookBean> clearList = db.query(WordBookBean.class, "tag=?", new String[]{bean.getName()});
                db.delete(clearList);
                // The cancel message makes the handler close the dialog and reload the counts,
                // which no longer include the removed words.
                handler.sendEmptyMessage(SyncHelper.SEND_TO_CANCLE_PROGRESS);
            }
        });
    }

    /**
     * Handles taps on the click-bound views. The two early returns on no network skip
     * super.onClick, and every other path reaches it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_tv:
                if (!SystemTool.checkNet(aty)) {
                    Toasts.toastID(aty, R.string.no_net);
                    return;
                }
                // The sync text is shown first, and beginSync then replaces it with the loading
                // text on the same dialog.
                progressDialog.setMessage("正在同步，请稍后...");
                progressDialog.show();
                // 开始同步
                beginSync();
                MobclickAgent.onEvent(aty, "click_word_book_sync");
                break;
            case R.id.creat_tv:
            // creat_tv and the create button both open the same create screen.
            case R.id.create:
                // 创建生词本
                aty.showActivity(aty, WordBookCreatActivity.class);
                break;
            case R.id.word_track_tv:
                if (!SystemTool.checkNet(aty)) {
                    Toasts.toastID(aty, R.string.no_net);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(aty, WordTrackActivity.class);
                startActivity(intent);
                break;
            case R.id.guide_know:
                mLayoutGuide.setVisibility(View.GONE);
                // Storing true here is what stops initWidget from showing the guide again.
                PreferenceHelper.write(getActivity(), Constants.SHAREDPREFERENCENAME,
                        getString(R.string.guide_wordbook), true);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Hiding clears sourceDateList and drops every pending handler message and post, including a
     * queued list reload or GET_TAG_OVER. Showing again reloads from the database and starts a new
     * sync.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            sourceDateList.clear();
            handler.removeCallbacksAndMessages(null);
        } else {
            flushData();
            beginSync();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in initWidget, which runs each time the view is created.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
}
