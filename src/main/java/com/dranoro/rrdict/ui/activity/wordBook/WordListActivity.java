/*
 * Shows the non-deleted words of one word book, chosen by the "tag" intent extra, as a
 * swipe-to-delete list with counts, progress bars and three filter tabs (all, learned, unlearned).
 * Both load paths work the same way: a daemon Timer thread queries and sorts the rows and posts
 * them as message 0 to handle. On the main thread, handle then refills allList, regroups it and
 * copies the selected tab into adapterDatas, the list the adapter shows. initData must run before
 * initWidget, because initWidget uses the dialog, db and tag that initData sets up. A delete marks
 * the row deleted in the database and sends the learen_broadcast action, which this activity's own
 * receiver also catches to recount and reload.
 */
package com.dranoro.rrdict.ui.activity.wordBook;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.WordBookListAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.interf.ClickAZCallback;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.activity.WordNoteFMActivity;
import com.dranoro.rrdict.ui.activity.WordNoteTVActivity;
import com.dranoro.rrdict.ui.activity.WordStudyActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/*************************************************************************
 *  描述: 生词本列表
 ************************************************************************/
public class WordListActivity extends TopTemplate {

    //记录上次点击总数模块，0为点击总数 1为点击已学习 2为点击未学习
    private int topClick = 0;
    /**
     * Used by moveToPosition and the scroll listener to read the first and last visible positions.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private WordBookListAdapter adapter;
    /**
     * Every non-deleted row of this book, sorted. handle clears and refills it in place on each
     * load.
     */
    public List<WordBookBean> allList;//原始list
    /**
     * The instance handed to the adapter in initData. Every tab switch and reload clears and
     * refills it rather than reassigning it, so the adapter keeps editing the same list. Positions
     * from item clicks and swipe menus index into this list.
     */
    private List<WordBookBean> adapterDatas;//适配器改变随机位置的本地生词数据集合
    /**
     * Rebuilt as new lists by groupDatas on each load, so they are null until the first message 0
     * has been handled.
     */
    private List<WordBookBean> unLearnedList;//未学习list
    private List<WordBookBean> learnedList;//已学习list
    /**
     * Static, so they are shared by every instance and outlive one; onDestroy clears them.
     * groupDatas and the tab clicks rebuild them for the selected tab only.
     */
    public static List<Long> intentList = new ArrayList<>(0);//用于intent传递
    /**
     * groupDatas replaces this field with a new shuffled list, while the tab clicks clear it and
     * refill it in place.
     */
    public static List<Long> randomIntentList = new ArrayList<>(0);//用于intent传递

    private ProgressDialog progressDialog;
    private BroadcastReceiver broadcastReceiver;//广播接受器
    private SQLiteDB db;
    /**
     * Set from the "tag" intent extra. It serves as both the title and the filter in every query
     * here.
     */
    private String tag;//数据库标签
    /**
     * Placeholders match args in order: deleted first, then tag.
     */
    private String sql;//sql查询语句
    private String args[];//sql数据
    @BindView(id = R.id.unstudied_num_tv)
    private TextView mTvUnStudySum;//未学习总数
    @BindView(id = R.id.learned_num_tv)
    private TextView mTvLearnSum;//已学习总数
    @BindView(id = R.id.learned_progress)
    private ProgressBar mLearnedProgress;//已学习进度条
    @BindView(id = R.id.unlearned_progress)
    private ProgressBar mUnLearnedProgress;//未学习进度条
    @BindView(click = true, id = R.id.total_num_tv)
    private TextView mTvTotalNum;
    @BindView(click = true, id = R.id.total_layout)
    private LinearLayout mLayoutTotal;
    @BindView(click = true, id = R.id.learned_layout)
    private LinearLayout mLayoutLearned;
    @BindView(click = true, id = R.id.unlearned_layout)
    private LinearLayout mLayoutUnLearned;

    @BindView(id = R.id.guide_layout)
    private RelativeLayout mLayoutGuide;

    @Override
    protected void init(LinearLayout container) {
        // Fills the container the template passes in with this screen's layout at full width and
        // height.
        container.addView(getLayoutInflater().inflate(R.layout.activity_word_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @BindView(id = R.id.word_book_list)
    private SwipeMenuRecyclerView mRecycleView;

    @BindView(click = true, id = R.id.a_z_img)
    private ImageView azImg;

    @BindView(click = true, id = R.id.guide_know)
    private ImageView mImgGuide;

    @BindView(click = true, id = R.id.setting_layout)
    private LinearLayout mLayoutSetting;

    @BindView(click = true, id = R.id.fm_layout)
    private LinearLayout mLayoutFM;

    @BindView(click = true, id = R.id.tv_layout)
    private LinearLayout mLayoutTV;

    @BindView(click = true, id = R.id.activity_word_list)
    private RelativeLayout genLayout;

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Each row gets one 60dp, full-height item on the right side. Its menuPosition is
            // therefore always 0, which is why the click listener ignores it.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            //这里添加的顺序是从左到右
            SwipeMenuItem deleteItem = new SwipeMenuItem(aty)
                    .setBackgroundColor(getResources().getColor(R.color.red))
                    .setText("删除")
                    .setTextColor(getResources().getColor(R.color.white))
                    .setWidth(width)
                    .setHeight(height);
            // The right menu is revealed by swiping the row to the left.
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Intent intent;
            // Online, the study screen receives the clicked position along with sql and args.
            // Those select all non-deleted words of the book, whichever tab is showing. Offline,
            // only the word text from the current tab is sent, to the lookup screen.
            if (SystemTool.checkNet(aty)) {
                intent = new Intent(aty, WordStudyActivity.class);
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putString("sql", sql);
                b.putStringArray("args", args);
                intent.putExtra("bundle", b);
            } else {
                intent = new Intent(aty, SeekWordActivity.class);
                intent.putExtra("word", adapterDatas.get(position).getWord());
            }
            startActivity(intent);
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * Item的Menu被点击的时候调用。
         * @param closeable       closeable. 用来关闭菜单。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中position。
         * @param menuPosition    menuPosition. 这个菜单的position。比如你为某个Item创建了两个Menu，那么这两个Menu的position分别是0,1.
         * @param direction       如果是左侧菜单，值是：SwipeMenuRecyclerView.LEFT_DIRECTION，如果是右侧菜单，值是：SwipeMenuRecyclerView.RIGHT_DIRECTION.
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The swiped row's adapter position equals its index in adapterDatas, which is what
            // deleteOne expects.
            deleteOne(adapterPosition);
        }
    };

    /**
     * Replaces allList with the loaded rows in obj, splits them into tabs, then refills
     * adapterDatas from the list that matches the selected tab. It also cancels the loading
     * dialog, which is non-cancelable and stays up until the first load posts message 0.
     */
    private Handler handle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both loaders send message 0 and nothing else, so other codes are ignored.
            if (msg.what == 0) {
                allList.clear();
                allList.addAll((List<WordBookBean>) msg.obj);
                // Must come before the refill, since learnedList and unLearnedList are created in
                // groupDatas.
                groupDatas();
                adapterDatas.clear();
                if (topClick == 0) {
                    adapterDatas.addAll(allList);
                } else if (topClick == 1) {
                    adapterDatas.addAll(learnedList);
                } else {
                    adapterDatas.addAll(unLearnedList);
                }
                adapter.notifyDataSetChanged();
                progressDialog.cancel();
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Letters A to Z plus "#", 27 entries, passed to the A–Z jump popup.
     */
    private LinkedList<String> azList;
    /**
     * Set when moveToPosition had to scroll to a target below the visible range. The first scroll
     * callback that sees it clears it and finishes aligning the row to the top.
     */
    private boolean move = false;
    /**
     * The target of the last A–Z jump. The scroll listener reads it after scrollToPosition has
     * laid out the new rows.
     */
    private int mIndex;

    @Override
    public void initData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍后...");
        // Back cannot dismiss the dialog, so only handle's cancel removes it.
        progressDialog.setCancelable(false);

        SQLiteDBConfig config = new SQLiteDBConfig(aty);
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        tag = getIntent().getStringExtra("tag");
        sql = "deleted=? and tag=?";
        args = new String[]{"0", tag};
        azList = new LinkedList<>();
        // Counting with a char from 'A' through 'Z' gives 26 single-letter strings, and "#" is
        // appended after them.
        for (char i = 'A'; i <= 'Z'; i++) {
            azList.add(Character.toString(i));
        }
        azList.add("#");


        mLinearLayoutManager = new LinearLayoutManager(aty);
        mRecycleView.setLayoutManager(mLinearLayoutManager);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        allList = new ArrayList<>(0);
        adapterDatas = new ArrayList<>(0);
        adapter = new WordBookListAdapter(this, adapterDatas, db);
        mRecycleView.setAdapter(adapter);
        // The listener completes jumps that moveToPosition cannot finish in one step.
        mRecycleView.addOnScrollListener(new RecyclerViewListener());
        adapter.setOnItemClickListener(onItemClickListener);
        mRecycleView.setSwipeMenuCreator(swipeMenuCreator);
        mRecycleView.setSwipeMenuItemClickListener(menuItemClickListener);

        //广播接收并执行
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // onReceive runs on the main thread, so the counts update at once, while the list
                // itself waits for the timer thread to post message 0.
                setNum();
                allList.clear();
                // A daemon timer, created anew for each broadcast. The list is cleared right away,
                // and refilled by handle with the rows the timer thread loads.
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, one millisecond after scheduling: query and
                        // sort. The rows go to handle, so that the lists, adapterDatas and the
                        // dialog are only touched by the handler's thread.
                        List<WordBookBean> list = db.query(WordBookBean.class, "tag=? and deleted=?", new String[]{tag, "0"});
                        // The order comes from WordBookBean's own compareTo, and the A–Z popup
                        // jumps to positions in this sorted list.
                        Collections.sort(list);
                        handle.obtainMessage(0, list).sendToTarget();
                    }
                }, 1);
            }
        };
        // 注册广播接受器，接受学习后删除数据
        IntentFilter filter = new IntentFilter();
        // deleteOne sends this same action, so every delete here also triggers this receiver: it
        // recounts and reloads the list.
        filter.addAction(getString(R.string.learen_broadcast));
        registerReceiver(broadcastReceiver, filter);
        // The guide overlay keeps appearing until the guide_know button writes true under this
        // key.
        if (!PreferenceHelper.readBoolean(WordListActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_wordlist))) {
            mLayoutGuide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initWidget() {
        setOurTitle(tag);
        // Tapping this title-bar button is handled by the right_tv case in onClick.
        rightTv.setText("随机练习");
        // Shown before the background query starts. handle cancels it once the rows arrive.
        progressDialog.show();
        setNum();
        allList.clear();
        // Same load as the broadcast path: clear, query off the main thread, then hand the rows to
        // handle.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<WordBookBean> list = db.query(WordBookBean.class, "tag=? and deleted=?", new String[]{tag, "0"});
                Collections.sort(list);
                handle.obtainMessage(0, list).sendToTarget();
            }
        }, 1);
    }

    /**
     * Runs two count queries synchronously on the calling thread. They count distinct words, while
     * the lists hold every row, so the numbers can differ from the list sizes. Example: two rows
     * for "apple", one learned and one not, give total 1, learned 1 and unlearned 0.
     */
    private void setNum() {
        long totalNum = db.queryTotal("select count(distinct word) from WordBookBean where deleted=? and tag=?", new String[]{"0", tag});
        long learnNum = db.queryTotal("select count(distinct word) from WordBookBean where deleted=? and learned=? and tag=?", new String[]{"0", "1", tag});
        mTvTotalNum.setText(String.valueOf(totalNum));
        mTvLearnSum.setText(String.valueOf(learnNum));
        mTvUnStudySum.setText(String.valueOf(totalNum - learnNum));

        // Both bars share the total as max, so learned and unlearned progress add up to the full
        // bar.
        mLearnedProgress.setMax((int) totalNum);
        mLearnedProgress.setProgress((int) learnNum);
        mUnLearnedProgress.setMax((int) totalNum);
        mUnLearnedProgress.setProgress((int) (totalNum - learnNum));
    }

    /**
     * 分类list
     * learned , unlearned and all
     */
    private void groupDatas() {
        // Fresh lists on every load, so a bean removed by deleteOne cannot come back from an old
        // grouping.
        unLearnedList = new ArrayList<>(0);
        learnedList = new ArrayList<>(0);
        intentList.clear();
        for (WordBookBean bean : allList) {
            // A learned value of 0 means unlearned; any other value counts as learned.
            if (bean.getLearned() == 0) {
                // intentList receives only the ids of the selected tab. Example: ids 5 (learned 0)
                // and 7 (learned 1) give [5] when topClick is 2, [7] when it is 1, and [5, 7] when
                // it is 0.
                if(topClick == 2){
                    intentList.add(bean.getId());
                }
                unLearnedList.add(bean);
            } else {
                learnedList.add(bean);
                if(topClick == 1){
                    intentList.add(bean.getId());
                }
            }
            if(topClick == 0){
                intentList.add(bean.getId());
            }
        }
        //随机练习
        randomIntentList = new ArrayList<>(intentList);
        Collections.shuffle(randomIntentList);
    }

    public void deleteOne(int position) {
        // The same instance sits in allList and in one of the grouped lists, so remove by equality
        // takes it out of all of them.
        WordBookBean bean = adapterDatas.get(position);
        allList.remove(bean);
        adapterDatas.remove(bean);
        learnedList.remove(bean);
        unLearnedList.remove(bean);
        // A soft delete: the row stays in the table with deleted=1 and sync=0, and the queries
        // here skip it from then on.
        bean.setDeleted(1);
        bean.setSync(0);
        db.update(bean);
        // This activity's receiver also gets the broadcast. It recounts and reloads from the
        // database, which also rebuilds intentList and randomIntentList.
        sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
        setNum();
        // Removes only the one row, so the item animator can show the removal without rebinding
        // the whole list.
        adapter.notifyItemRemoved(position);
        // Closes the swipe menu that is still open after the delete.
        mRecycleView.smoothCloseMenu();
    }


    //解决RecycleView不能跳转到当前Item位置
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.a_z_img:
                // The popup receives the adapter and the A–Z labels and reports a position. That
                // position is stored in mIndex first, because the scroll listener may need it
                // after the jump.
                PopWindowTool.showAZPoindow(this, genLayout, adapter, azList, new ClickAZCallback() {
                    @Override
                    public void onClick(int position) {
                        mIndex = position;
                        moveToPosition(mIndex);
                    }
                });
                break;
            case R.id.guide_know:
                mLayoutGuide.setVisibility(View.GONE);
                // Persists the flag that initData checks, so the guide shows only until it is
                // dismissed here.
                PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_wordlist), true);
                break;
            case R.id.setting_layout:
                final TvSettingDialog dialog = new TvSettingDialog(this);
                dialog.show();
                break;
            case R.id.fm_layout:
                // Checks only the rows in the current tab, not the whole book. Each early return
                // also skips the super.onClick at the end.
                if (adapterDatas.isEmpty()) {
                    Toasts.toastTxt(WordListActivity.this, "该生词本还没有词语！");
                    return;
                }
                if (!SystemTool.checkNet(WordListActivity.this)) {
                    Toasts.toastID(WordListActivity.this, R.string.no_net);
                    return;
                }
                MobclickAgent.onEvent(WordListActivity.this, "word_book_fm");
                intent.setClass(this, WordNoteFMActivity.class);
                // These screens get only the book's tag, not the current tab or word positions.
                intent.putExtra("tag", tag);
                startActivity(intent);
                break;
            case R.id.tv_layout:
                if (adapterDatas.isEmpty()) {
                    Toasts.toastTxt(WordListActivity.this, "该生词本还没有词语！");
                    return;
                }
                if (!SystemTool.checkNet(WordListActivity.this)) {
                    Toasts.toastID(WordListActivity.this, R.string.no_net);
                    return;
                }
                MobclickAgent.onEvent(WordListActivity.this, "word_book_tv");
                intent.setClass(this, WordNoteTVActivity.class);
                intent.putExtra("tag", tag);
                startActivity(intent);
                break;
            case R.id.total_layout:
            case R.id.total_num_tv:
                // All three tab cases follow one pattern: record the tab, show its list, jump to
                // the top, highlight the chosen box, then rebuild the id lists from what is now
                // shown.
                topClick = 0;
                adapterDatas.clear();
                adapterDatas.addAll(allList);
                adapter.notifyDataSetChanged();
                moveToPosition(0);
                mLayoutTotal.setBackgroundResource(R.drawable.shape_red_boder);
                mLayoutLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                mLayoutUnLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                //顺序学习
                intentList.clear();
                // Cleared in place here, unlike groupDatas, which replaces the list.
                randomIntentList.clear();
                for (WordBookBean bean : adapterDatas) {
                    intentList.add(bean.getId());
                    randomIntentList.add(bean.getId());
                }

                Collections.shuffle(randomIntentList);
                break;
            case R.id.learned_layout:
                topClick = 1;
                adapterDatas.clear();
                adapterDatas.addAll(learnedList);
                adapter.notifyDataSetChanged();
                moveToPosition(0);
                mLayoutTotal.setBackgroundResource(R.drawable.shape_gray_soid);
                mLayoutLearned.setBackgroundResource(R.drawable.shape_red_boder);
                mLayoutUnLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                //顺序学习
                intentList.clear();
                randomIntentList.clear();
                for (WordBookBean bean : adapterDatas) {
                    intentList.add(bean.getId());
                    randomIntentList.add(bean.getId());
                }
                Collections.shuffle(randomIntentList);
                break;
            case R.id.unlearned_layout:
                topClick = 2;
                adapterDatas.clear();
                adapterDatas.addAll(unLearnedList);
                adapter.notifyDataSetChanged();
                moveToPosition(0);
                mLayoutTotal.setBackgroundResource(R.drawable.shape_gray_soid);
                mLayoutLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                mLayoutUnLearned.setBackgroundResource(R.drawable.shape_red_boder);
                //顺序学习
                intentList.clear();
                randomIntentList.clear();
                for (WordBookBean bean : adapterDatas) {
                    intentList.add(bean.getId());
                    randomIntentList.add(bean.getId());
                }
                Collections.shuffle(randomIntentList);
                break;
            case R.id.right_tv:
                if (adapterDatas.isEmpty()) {
                    return;
                } else {
                    intent.setClass(aty, WordStudyActivity.class);
                    Bundle b = new Bundle();
                    // Only the random flag is sent: no position and no filter, unlike the item
                    // click.
                    b.putBoolean("random", true);
                    intent.putExtra("bundle", b);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Runs after the switch so the template can handle its own views. Cases that return early
        // never reach it.
        super.onClick(view);
    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param n 需要显示的Item的下标序列，index
     */
    private void moveToPosition(int n) {
        //先从RecyclerView的LayoutManager中获取当前可见范围的第一个Item的position以及最后一个Item的position.
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        // With no items laid out, both calls return RecyclerView.NO_POSITION (-1). Any n of 0 or
        // more then falls to the last branch.
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // Targets at or above the first visible row come into view at the top with a plain
        // scrollToPosition.
        if (n <= firstItem) {
            //如果跳转位置firstItem 之前(滑出屏幕的情况)，就scrollToPosition可以直接跳转，
            mRecycleView.scrollToPosition(n);
        } else if (n <= lastItem) {
            //跳转位置firstItem与lastItem之间(可见情况)，scrollBy来滑动到指定位置，
            int top = mRecycleView.getChildAt(n - firstItem).getTop();
            // Example: rows 10 to 18 are visible and n is 14, so child 4's top offset is scrolled
            // away and row 14 lands at the top.
            mRecycleView.scrollBy(0, top);
        } else {
            //如果要跳转的位置在lastItem 之后，则执行scrollToPosition滑动到底部，
            // 当movetoPosition函数中的"mRecyclerView.scrollToPosition(n)"执行完后再解发RecyclerViewListener的onScroll函数，
            //此时，findFirstVisibleItemPosition()返回的不是显示在最顶部的Item的position,二十RecyclerView最后一项的position,
            // 由这张说明可知n-firstItem 的值和 Item实际位置不符，会出现偏差
            mRecycleView.scrollToPosition(n);
            // scrollToPosition leaves a row below the screen at the bottom edge. This flag lets
            // the scroll listener move it the rest of the way up, using mIndex.
            move = true;
        }
    }

    /**
     * MRecyclerView 滑动监听类
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Whichever callback sees move first clears it, so the alignment runs once per jump.
            // This path scrolls smoothly, while onScrolled scrolls instantly.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // Skips alignment when mIndex is not among the laid-out children, for example when
                // the list is shorter than the target.
                if (0 <= n && n < mRecycleView.getChildCount()) {
                    int top = mRecycleView.getChildAt(n).getTop();
                    mRecycleView.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 没有超过RecyclerView 最后一项的position
            if (move) {
                move = false;
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // n is mIndex's offset within the children now on screen. Scrolling by that
                // child's top brings it to the top edge.
                if (0 <= n && n < mRecycleView.getChildCount()) {
                    int top = mRecycleView.getChildAt(n).getTop();
                    mRecycleView.scrollBy(0, top);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static id lists are cleared too, so they hold no ids from this book once the screen
        // is gone.
        allList.clear();
        adapterDatas.clear();
        intentList.clear();
        randomIntentList.clear();
        // Pairs with the registerReceiver in initData. After this, deletes made elsewhere no
        // longer reload this screen.
        unregisterReceiver(broadcastReceiver);
        // Drops any message 0 still queued, so handle does not refill lists or cancel the dialog
        // after destruction.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
