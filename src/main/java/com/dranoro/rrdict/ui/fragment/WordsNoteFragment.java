/*
 * Shows the user's word book as a list filtered by tag (all words, user-added words or one exam
 * list) and by learned or unlearned state, with counts and two progress bars. setAllList loads
 * every row from the local SQLite database into sourceDateList and groups the rows in wordMap
 * under keys such as "all", "cet4" or "cet4learened". Each list shown here is read from that map,
 * not queried directly. Sync, import and clearing start from clicks, run through SyncHelper or a
 * Timer thread, and report back as messages to handler, which rebuilds the map and the list. The
 * intentSql and intentSqlArgs pair describes the current filter as a SQL selection and is only
 * passed on to WordStudyActivity.
 */
package com.dranoro.rrdict.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.WordNoteAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.interf.CleanWordbookCallback;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.WordStudyActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.activity.wordBook.WordTrackActivity;
import com.dranoro.rrdict.ui.widget.SideBar;
import com.dranoro.rrdict.ui.widget.SlidingRelativeLayout;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 詞本Fragment
 */
public class WordsNoteFragment extends TitleBarFragment implements
        RadioGroup.OnCheckedChangeListener {

    private MainActivity aty;
    /**
     * The list the adapter shows. It is the same list object stored in wordMap, not a copy, so
     * clearing or changing it also changes the map entry.
     */
    private List<WordBookBean> adapterDatas;
    /**
     * Every row of the word book table, sorted, as last loaded by setAllList. It is also handed to
     * each new SyncHelper, so both objects work on the same list.
     */
    private List<WordBookBean> sourceDateList = new ArrayList<>(0);
    private ProgressDialog progressDialog;
    private Thread workerThread;

    private WordNoteAdapter adapter;

    @BindView(id = R.id.sidrbar)
    private SideBar sideBar;
    @BindView(id = R.id.dialog)
    private TextView dialog;
    @BindView(id = R.id.word_note_list)
    private ListView mListView;
    @BindView(click = true, id = R.id.h_scrollview)
    private HorizontalScrollView mHScrllview;
    @BindView(id = R.id.radio_group)
    private RadioGroup mRadioGroup;
    @BindView(click = true, id = R.id.all_rb)
    private RadioButton mRb1;
    @BindView(click = true, id = R.id.mine_rb)
    private RadioButton mRb2;
    @BindView(click = true, id = R.id.siji_rb)
    private RadioButton mRb3;
    @BindView(click = true, id = R.id.liuji_rb)
    private RadioButton mRb4;
    @BindView(click = true, id = R.id.yasi_rb)
    private RadioButton mRb5;
    @BindView(click = true, id = R.id.tuof_rb)
    private RadioButton mRb6;
    @BindView(click = true, id = R.id.gre_rb)
    private RadioButton mRb7;
    @BindView(click = true, id = R.id.gaokao_rb)
    private RadioButton mRb8;

    @BindView(id = R.id.learned_progress)
    private ProgressBar mLearnedProgress;
    @BindView(id = R.id.unlearned_progress)
    private ProgressBar mUnLearnedProgress;

    @BindView(click = true, id = R.id.unlearned_layout)
    private LinearLayout mLayoutUnLearned;
    @BindView(click = true, id = R.id.word_track_layout)
    private LinearLayout mLayoutWordTrack;
    @BindView(click = true, id = R.id.learned_layout)
    private LinearLayout mLayoutLearned;

    @BindView(click = true, id = R.id.review_tv)
    private TextView mTvReview;
    @BindView(click = true, id = R.id.practice_tv)
    private TextView mTvPractice;
    @BindView(id = R.id.learned_num_tv)
    private TextView mTvLearnSum;
    @BindView(id = R.id.unstudied_num_tv)
    private TextView mTvUnStudySum;
    @BindView(click = true, id = R.id.sync_tv)
    private TextView mTvSync;
    @BindView(click = true, id = R.id.import_tv)
    private TextView mTvImport;
    @BindView(click = true, id = R.id.clean_img)
    private ImageView mImgClean;
    @BindView(click = true, id = R.id.a_z_img)
    private ImageView azImg;

    @BindView(click = true, id = R.id.gen_layout)
    private SlidingRelativeLayout genLayout;

    // 同步部分初始化
    private SyncHelper syncHelper;

    /**
     * a-z集合
     */
    private LinkedList<String> azList;

    // 數據庫操作
    private SQLiteDB db;

    /**
     * Groups the words not marked deleted. For each base key ("all", a lower-case tag such as
     * "cet4", or "userAdded") it holds the full list, plus the base key with "learened" or
     * "unlearened" appended for the learned and unlearned parts.
     */
    private HashMap<String, List<WordBookBean>> wordMap;

    /**
     * Selection for the current filter, built with "?" placeholders that intentSqlArgs fills in
     * order, so both fields must always change together.
     */
    private String intentSql;
    private String[] intentSqlArgs;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Tag sent to SyncHelper.importWord. It keeps its last value when a click matches no import
     * button.
     */
    private String importTag = "";
    /**
     * The learned and unlearned filters are exclusive: turning one on turns the other off, and
     * when both are false the full list for the tag is shown.
     */
    private boolean learnedClicked = false;
    private boolean unLearnedClicked = false;
    /**
     * Current tag column: empty for all words, otherwise one of the keys set in onCheckedChanged,
     * which are also the lower-case keys of wordMap.
     */
    private String wordTagType = "";

    /**
     * Shared Timer used by syncWordBook. Its tasks run one after another on the Timer's own
     * thread, not on the UI thread.
     */
    private Timer timer = new Timer();

    @SuppressLint("NewApi")
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The fragment expects to be hosted by MainActivity; the cast fails for any other host.
        aty = (MainActivity) getActivity();
        new SQLiteDBConfig(aty);
        // The database handle comes from the application-wide config and is kept for every later
        // query and update in this fragment.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

        return View.inflate(aty, R.layout.fragment_word_note, null);
    }

    @Override
    protected void initData() {
        // The side bar gets its overlay text view before initWidget runs, and super.initData
        // follows after the widgets are set up.
        sideBar.setTextView(dialog);
        initWidget();
        super.initData();

    }

    private void initWidget() {
        // Builds the 27 index letters, A to Z followed by "#".
        azList = new LinkedList<>();
        for (char i = 'A'; i <= 'Z'; i++) {
            azList.add(Character.toString(i));
        }
        azList.add("#");

        wordMap = new HashMap<>();
        // The default filter is the whole word book: the deleted column equal to "N".
        intentSqlArgs = new String[]{"N"};
        intentSql = "deleted=?";

        // One non-cancelable dialog is reused for sync, import and clearing, so only the handler's
        // messages can close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        mRadioGroup.setOnCheckedChangeListener(this);

        // Starts the first load, either from local data or through a remote sync.
        syncWordBook();

        MobclickAgent.onPageEnd("WordsNoteFragment");

        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // The tapped position is captured when the dialog opens and used only once
                        // the user confirms.
                        DialogTool.createNormalDialog(aty, "确认删除该单词？", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                WordBookBean bean = adapterDatas.get(position);
                                // The word is removed from the adapter and from every wordMap list
                                // first, then marked in the database with deleted 89 and sync 0.
                                // Since setAllList only keeps rows whose deleted value is 0, later
                                // rebuilds leave it out.
                                adapter.deleteAndNotify(bean);
                                deleteFromMap(bean);

                                bean.setDeleted(89);
                                bean.setSync(0);
                                db.update(bean);

                                // Counts are recomputed for the current tag, ignoring the learned
                                // and unlearned toggles. For example, 10 words under "cet4" with 4
                                // under "cet4learened" show 4 learned and 6 unstudied, and both
                                // bars get a maximum of 10.
                                List<WordBookBean> totalList = getListBySql(wordTagType, false, false);
                                int totalSize = totalList.size();

                                List<WordBookBean> learnedList = getListBySql(wordTagType, true, null);
                                int learnedSize = learnedList.size();

                                mTvLearnSum.setText(learnedSize + "");
                                mTvUnStudySum.setText((totalSize - learnedSize) + "");

                                mLearnedProgress.setMax(totalSize);
                                mUnLearnedProgress.setMax(totalSize);
                                mLearnedProgress.setProgress(learnedSize);
                                mUnLearnedProgress.setProgress(totalSize - learnedSize);

                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();

                        // Returning true consumes the long press, so the item click listener does
                        // not fire as well.
                        return true;
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent intent;
                // With a network connection the study screen opens at the tapped position, with
                // the current selection so it can load the same filtered list. Offline, only the
                // lookup screen for that single word opens.
                if (SystemTool.checkNet(getActivity())) {
                    intent = new Intent(aty, WordStudyActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    b.putStringArray("args", intentSqlArgs);
                    b.putString("sql", intentSql);
                    intent.putExtra("bundle", b);
                } else {
                    intent = new Intent(aty, SeekWordActivity.class);
                    intent.putExtra("word", adapterDatas.get(position).getWord());
                }
                startActivity(intent);
            }
        });

        // When the learn broadcast arrives, all cached lists are emptied and the load runs again,
        // so the counts show changes made on other screens.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logs.i("收到广播了~~~~~~~~~~~~~~~~");
                sourceDateList.clear();
                wordMap.clear();
                adapterDatas.clear();
                syncWordBook();
            }
        };

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(getString(R.string.learen_broadcast));
        // Registered on the host activity, not on the fragment.
        getActivity().registerReceiver(broadcastReceiver, filter1);

    }


    @SuppressLint("NewApi")
    @Override
    protected void widgetClick(View v) {
        // One Intent is created up front; only the track, practice and review cases give it a
        // target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.clean_img:// 清空單詞
                // The clean pop-up reports the user's choice back through cleanWordbookCallback.
                PopWindowTool.showCleanPoindow(getActivity(), genLayout, cleanWordbookCallback);
                break;
            case R.id.import_tv:// 分類導入單詞
                PopWindowTool.showImportWordPoindow(getActivity(), mTvImport, importListener);
                break;
            case R.id.learned_layout://已學習
                // Clicking the learned panel when it is already on turns it off and returns to the
                // tag's full selection. Otherwise it turns on, clears the unlearned panel and adds
                // a learned=1 condition.
                if (learnedClicked) {
                    learnedClicked = false;
                    mLayoutLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                    if (StringUtils.isEmpty(wordTagType)) {
                        intentSql = "deleted=?";
                        intentSqlArgs = new String[]{"N"};
                    } else {
                        intentSql = "deleted=? and " + wordTagType + "=?";
                        intentSqlArgs = new String[]{"N", "Y"};
                    }
                } else {
                    learnedClicked = true;
                    mLayoutLearned.setBackgroundResource(R.drawable.shape_red_boder);
                    if (unLearnedClicked) {
                        unLearnedClicked = false;
                        mLayoutUnLearned.setBackgroundResource(R.drawable.shape_gray_soid);
                    }
                    if (StringUtils.isEmpty(wordTagType)) {
                        intentSql = "deleted=? and learned=?";
                        intentSqlArgs = new String[]{"N", "1"};
                    } else {
                        intentSql = "deleted=? and learned=? and " + wordTagType + "=?";
                        intentSqlArgs = new String[]{"N", "1", "Y"};
                    }
                }

                // The list is read from wordMap with the new toggle state, and a new adapter
                // replaces the old one.
                adapterDatas = getListBySql(wordTagType);
                adapter = new WordNoteAdapter(aty, adapterDatas);
                mListView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                break;
            case R.id.unlearned_layout:// 未學習
                // Mirror of the learned panel, but the selection asks for learned=0.
                if (unLearnedClicked) {
                    unLearnedClicked = false;
                    mLayoutUnLearned
                            .setBackgroundResource(R.drawable.shape_gray_soid);
                    if (StringUtils.isEmpty(wordTagType)) {
                        intentSql = "deleted=?";
                        intentSqlArgs = new String[]{"N"};
                    } else {
                        intentSql = "deleted=? and " + wordTagType + "=?";
                        intentSqlArgs = new String[]{"N", "Y"};
                    }

                } else {
                    unLearnedClicked = true;
                    mLayoutUnLearned
                            .setBackgroundResource(R.drawable.shape_red_boder);
                    if (learnedClicked) {
                        learnedClicked = false;
                        mLayoutLearned
                                .setBackgroundResource(R.drawable.shape_gray_soid);
                    }
                    if (StringUtils.isEmpty(wordTagType)) {
                        intentSql = "deleted=? and learned=?";
                        intentSqlArgs = new String[]{"N", "0"};
                    } else {
                        intentSql = "deleted=? and learned=? and " + wordTagType
                                + "=?";
                        intentSqlArgs = new String[]{"N", "0", "Y"};
                    }
                }

                adapterDatas = getListBySql(wordTagType);
                adapter = new WordNoteAdapter(aty, adapterDatas);
                mListView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                break;
            case R.id.word_track_layout:// 單詞軌跡
                // The word track, practice and review screens all need a network connection and
                // return early without one, which also skips super.widgetClick.
                if (!SystemTool.checkNet(getActivity())) {
                    Toasts.toastID(getActivity(), R.string.no_net);
                    return;
                }
                intent.setClass(aty, WordTrackActivity.class);
                aty.startActivity(intent);
                break;
            case R.id.sync_tv:
                progressDialog.setMessage("正在同步，请稍后...");
                progressDialog.show();
                // The dialog is shown first; the handler closes it when SyncHelper reports the
                // result.
                syncHelper.syncDown();
                break;
            case R.id.practice_tv:// 練習
                if (!SystemTool.checkNet(getActivity())) {
                    Toasts.toastID(getActivity(), R.string.no_net);
                    return;
                }
                intent.setClass(aty, WordStudyActivity.class);
                Bundle b = new Bundle();
                List<WordBookBean> practiceList;
                // With no tag the practice list is the whole word book. For a tag the column must
                // equal "1" for userAdded and "Y" for the exam lists. The list itself comes from
                // the current filter.
                if (StringUtils.isEmpty(wordTagType)) {
                    b.putStringArray("args", new String[]{"N"});
                    b.putString("sql", "deleted=?");
                    practiceList = getListByKey("all");
                } else {
                    b.putStringArray("args", new String[]{"N", wordTagType.equals("userAdded") ? "1" : "Y"});
                    b.putString("sql", "deleted=? and " + wordTagType + "=?");
                    practiceList = getListBySql(wordTagType);
                }
                // An empty list stops here, so the study screen is never opened with nothing to
                // show.
                if (practiceList.isEmpty()) {
                    Toasts.toastTxt(getActivity(), "您的生词本还没有单词，请先添加单词！");
                    return;
                }
                b.putInt("position", 0);
                intent.putExtra("bundle", b);
                // Started for a result with request code 0.
                startActivityForResult(intent, 0);
                break;
            case R.id.review_tv:// 复习
                if (!SystemTool.checkNet(getActivity())) {
                    Toasts.toastID(getActivity(), R.string.no_net);
                    return;
                }
                intent.setClass(aty, WordStudyActivity.class);
                Bundle reviewBundle = new Bundle();
                List<WordBookBean> reviewList;
                // Review is limited to learned words. With no tag the list is the "alllearened"
                // map entry.
                if (StringUtils.isEmpty(wordTagType)) {
                    reviewBundle.putStringArray("args", new String[]{"N", "1"});
                    reviewBundle.putString("sql", "deleted=? and learned=?");
                    reviewList = getListByKey("alllearened");
                } else {
                    reviewBundle.putStringArray("args",
                            new String[]{"N", "1", wordTagType.equals("userAdded") ? "1" : "Y"});
                    reviewBundle.putString("sql", "deleted=? and learned=? and "
                            + wordTagType + "=?");
                    reviewList = getListBySql(wordTagType);
                }
                if (reviewList.isEmpty()) {
                    Toasts.toastTxt(getActivity(), "您还没有已学单词，请先练习！");
                    return;
                }
                reviewBundle.putInt("position", 0);
                intent.putExtra("bundle", reviewBundle);
                startActivityForResult(intent, 0);

                break;
            default:
                break;
        }
        // Reached only by cases that do not return early.
        super.widgetClick(v);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("WordsNoteFragment");
        super.onPause();
    }

    private View.OnClickListener importListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Import needs both a network connection and a non-empty value from Constants.getCk;
            // otherwise the click does nothing.
            if (!SystemTool.checkNet(getActivity())) {
                Toasts.toastID(getActivity(), R.string.no_net);
                return;
            }
            if (StringUtils.isEmpty(Constants.getCk(getActivity()))) {
                return;
            }
            switch (v.getId()) {
                case R.id.cet4_btn:
                    importTag = "CET4";
                    break;
                case R.id.cet6_btn:
                    importTag = "CET6";
                    break;
                case R.id.ncee_btn:
                    importTag = "NCEE";
                    break;
                case R.id.ielts_btn:
                    importTag = "IELTS";
                    break;
                case R.id.gre_btn:
                    importTag = "GRE";
                    break;
                case R.id.toefl_btn:
                    importTag = "TOEFL";
                    break;
                default:
                    break;
            }

            // The import runs through SyncHelper, which is expected to report back with the
            // import-over or import-error message.
            progressDialog.setMessage("正在导入数据，请稍后...");
            progressDialog.show();
            syncHelper.importWord(importTag);
        }
    };

    CleanWordbookCallback cleanWordbookCallback = new CleanWordbookCallback() {
        @Override
        public void onCommit(final String sql, final String[] args) {
            // Because run() is called directly instead of start(), the dialog and the adapter
            // reset happen on the calling thread. Only the TimerTask's database work runs on a
            // separate Timer thread, 100 ms later.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("正在清除，请稍后...");
                    progressDialog.show();
                    adapter.updateListView(new ArrayList<WordBookBean>(0));

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            List<WordBookBean> deleteBeans;

                            // An empty selection means clear every row; otherwise only the rows
                            // matching the selection from the clean pop-up are marked.
                            if (sql.equals("")) {
                                deleteBeans = db.queryAll(WordBookBean.class);
                            } else {
                                deleteBeans = db.query(WordBookBean.class, sql, args);
                            }
                            /* 清空所有生词本 */
                            for (WordBookBean b : deleteBeans) {
                                b.setDeleted(89);
                                b.setSync(0);
                            }
                            // All matched rows are written in one update call before the handler
                            // is told that clearing is over.
                            db.update(deleteBeans);
                            handler.sendEmptyMessage(SyncHelper.SEND_TO_CLEAN_OVER);
                        }
                    }, 100);
                }
            });

            thread.run();
            // Set as soon as the task is scheduled, before the Timer task has run.
            Constants.cleanWordType = "no";
        }
    };
    /**
     * Created without an explicit Looper, so it is tied to the Looper of the thread that
     * constructs the fragment. Messages sent from the Timer threads are therefore handled there.
     * Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SyncHelper.SEND_TO_FLUSH_LIST:
                    // A refresh after sync only applies while the dialog is still open. Once it
                    // has been closed, for example after an error, the message is ignored.
                    if (progressDialog.isShowing()) {
                        setAllList();
                        adapterDatas = getListBySql(wordTagType);
                        adapter = new WordNoteAdapter(aty, adapterDatas);
                        mListView.setAdapter(adapter);
                        int totalSize = adapterDatas.size();
                        // The learned count here always comes from the "alllearened" entry,
                        // whatever tag is chosen, while the total is the size of the list now
                        // shown.
                        List<WordBookBean> learnedList = getListByKey("alllearened");
                        int learnedSize = learnedList.size();

                        mTvLearnSum.setText(learnedSize + "");
                        mTvUnStudySum.setText((totalSize - learnedSize) + "");

                        mLearnedProgress.setMax(totalSize);
                        mUnLearnedProgress.setMax(totalSize);
                        mLearnedProgress.setProgress(learnedSize);
                        mUnLearnedProgress.setProgress(totalSize - learnedSize);

                        progressDialog.cancel();
                    }
                    break;
                case SyncHelper.SEND_TO_CANCLE_PROGRESS:
                // A local refresh does the same work as the sync refresh but runs even when no
                // dialog is showing.
                case SyncHelper.SEND_TO_FLUSH_LOCAL_DATA: {
                    setAllList();
                    adapterDatas = getListBySql(wordTagType);
                    adapter = new WordNoteAdapter(aty, adapterDatas);
                    mListView.setAdapter(adapter);
                    int totalSize = adapterDatas.size();
                    List<WordBookBean> learnedList = getListByKey("alllearened");
                    int learnedSize = learnedList.size();

                    mTvLearnSum.setText(learnedSize + "");
                    mTvUnStudySum.setText((totalSize - learnedSize) + "");

                    mLearnedProgress.setMax(totalSize);
                    mUnLearnedProgress.setMax(totalSize);
                    mLearnedProgress.setProgress(learnedSize);
                    mUnLearnedProgress.setProgress(totalSize - learnedSize);

                    progressDialog.cancel();
                    break;
                }
                case SyncHelper.SEND_TO_IMPORT_OVER:
                    // clearCheck first, so that checking the "all" button afterwards fires
                    // onCheckedChanged even when it was already checked. That call then rebuilds
                    // the list from the freshly loaded map.
                    mRadioGroup.clearCheck();
                    setAllList();
                    mRb1.setChecked(true);
                    // The tag bar scrolls back to its start after 100 ms, after the check change
                    // has been laid out.
                    mHScrllview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHScrllview.scrollTo(0, 0);
                        }
                    }, 100);

                    progressDialog.cancel();
                    Toasts.toastTxt(getActivity(), "导入完成！");
                    break;
                case SyncHelper.SEND_TO_IMPORT_ERRROR:
                case SyncHelper.SEND_TO_SYNCDOWN_ERRROR:
                    // Errors are shown only while the dialog is open, with msg.obj as the text. A
                    // message arriving after the dialog has closed is dropped.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                        Toasts.toastTxt(getActivity(), msg.obj.toString());
                    }
                    break;
                case SyncHelper.SEND_TO_SHOW_SYNC_PROGRESS:
                    progressDialog.setMessage("正在同步数据，请稍后...");
                    progressDialog.show();
                    break;
                case SyncHelper.SEND_TO_CHANGE_DOWN_SIZE:
                    progressDialog.setMessage(msg.obj.toString());
                    progressDialog.show();
                    break;
                case SyncHelper.SEND_TO_RADIO_CHANGE:
                    // Re-checks the button for the current tag, which rebuilds the list on this
                    // thread after the Timer task has reloaded the map.
                    checkChange();
                    Constants.hasAddToNote = false;
                    break;
                case SyncHelper.SEND_TO_SHOW_ADDTAG_PROGRESS:
                    progressDialog.setMessage("正在保存数据，请稍后...");
                    progressDialog.show();
                    break;
                case SyncHelper.SEND_TO_ONACTIVITYRESULT:
                    // Clearing the check first forces the following checkChange to fire
                    // onCheckedChanged again, even for the same tag.
                    mRadioGroup.clearCheck();
                    checkChange();
                    break;
                case SyncHelper.SEND_TO_CLEAN_OVER: // 清除成功
                    // The same reset as after an import, so the list returns to all words once the
                    // cleared rows drop out of the map.
                    mRadioGroup.clearCheck();
                    setAllList();
                    mRb1.setChecked(true);
                    mHScrllview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHScrllview.scrollTo(0, 0);
                        }
                    }, 100);

                    progressDialog.cancel();
                    Toasts.toastTxt(getActivity(), "清除成功！");
                    break;
                case SyncHelper.SEND_TO_CLEAN_START:
                    progressDialog.setMessage("正在清除，请稍后...");
                    progressDialog.show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each check change, including the -1 sent by clearCheck, rebuilds the list. An id that
        // matches no case leaves wordTagType unchanged.
        adapter = null;
        switch (checkedId) {
            case R.id.all_rb:
                wordTagType = "";
                break;
            case R.id.mine_rb:
                wordTagType = "userAdded";
                break;
            case R.id.siji_rb:
                wordTagType = "cet4";
                break;
            case R.id.liuji_rb:
                wordTagType = "cet6";
                break;
            case R.id.yasi_rb:
                wordTagType = "ielts";
                break;
            case R.id.tuof_rb:
                wordTagType = "toefl";
                break;
            case R.id.gre_rb:
                wordTagType = "gre";
                break;
            case R.id.gaokao_rb:
                wordTagType = "ncee";
                break;
            default:
                break;
        }

        // This selection uses the learn_step column, where learned means step 3. For example, tag
        // "cet4" with the learned filter on gives "deleted=? and learn_step=? and cet4=?" with the
        // arguments N, 3, Y.
        if (StringUtils.isEmpty(wordTagType)) {
            if (learnedClicked) {
                intentSql = "deleted=? and learn_step=?";
                intentSqlArgs = new String[]{"N", "3"};
            } else if (unLearnedClicked) {
                intentSql = "deleted=? and learn_step!=?";
                intentSqlArgs = new String[]{"N", "3"};
            } else {
                intentSql = "deleted=?";
                intentSqlArgs = new String[]{"N"};
            }
        } else {
            String arg = "Y";
            // The userAdded column holds "1" for added words, while the exam tag columns hold "Y".
            if (wordTagType.equals("userAdded")) {
                arg = "1";
            }
            if (learnedClicked) {
                intentSql = "deleted=? and learn_step=? and " + wordTagType;
                intentSqlArgs = new String[]{"N", "3", arg};
            } else if (unLearnedClicked) {
                intentSql = "deleted=? and learn_step!=? and " + wordTagType;
                intentSqlArgs = new String[]{"N", "3", arg};
            } else {
                intentSql = "deleted=? and " + wordTagType;
                intentSqlArgs = new String[]{"N", arg};
            }
            // The column name is appended without its comparison above, so "=?" is added here once
            // for all three branches.
            intentSql = intentSql + "=?";
        }

        adapterDatas = getListBySql(wordTagType);
        // The map list itself is sorted in place, since getListBySql returns the stored list.
        Collections.sort(adapterDatas);
        adapter = new WordNoteAdapter(aty, adapterDatas);
        mListView.setAdapter(adapter);

        // The total ignores both toggles and the learned count ignores the unlearned flag. Passing
        // null is allowed only because learned is true, so the unlearned value is never unboxed.
        List<WordBookBean> totalList = getListBySql(wordTagType, false, false);
        int totalSize = totalList.size();

        List<WordBookBean> learnedList = getListBySql(wordTagType, true, null);
        int learnedSize = learnedList.size();

        mTvLearnSum.setText(learnedSize + "");
        mTvUnStudySum.setText((totalSize - learnedSize) + "");

        mLearnedProgress.setMax(totalSize);
        mUnLearnedProgress.setMax(totalSize);
        mLearnedProgress.setProgress(learnedSize);
        mUnLearnedProgress.setProgress(totalSize - learnedSize);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again drops every cached list and reloads. Hiding it removes all
        // pending messages and posted runnables from handler, since a null token matches
        // everything.
        if (!hidden) {
            sourceDateList.clear();
            wordMap.clear();
            adapterDatas.clear();
            syncWordBook();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in initWidget, which runs each time the view is created.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    private void syncWordBook() {
        // A new SyncHelper is made on each load, sharing this fragment's handler, database, dialog
        // and sourceDateList.
        syncHelper = new SyncHelper(getActivity(), handler, db, progressDialog,
                sourceDateList);

        // Offline, the list is rebuilt straight from local data and the filters stay as they were.
        if (!SystemTool.checkNet(getActivity())) {
            handler.sendEmptyMessage(SyncHelper.SEND_TO_FLUSH_LOCAL_DATA);
        } else {
            // Online, every filter is reset to all words before the remote sync.
            mLayoutLearned.setBackgroundResource(R.drawable.shape_gray_soid);
            mLayoutUnLearned.setBackgroundResource(R.drawable.shape_gray_soid);
            mRadioGroup.clearCheck();
            learnedClicked = false;
            unLearnedClicked = false;
            wordTagType = "";
            if (StringUtils.isEmpty(Constants.getCk(getActivity()))) {
                handler.sendEmptyMessage(SyncHelper.SEND_TO_FLUSH_LOCAL_DATA);
            } else {
                // After 100 ms the Timer thread reloads the map, asks the handler to re-check the
                // tag button, and then starts syncDown on that same Timer thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setAllList();
                        handler.sendEmptyMessage(SyncHelper.SEND_TO_RADIO_CHANGE);
                        syncHelper.syncDown();
                    }
                }, 100);
            }
        }
    }

    private void checkChange() {
        // The reverse of onCheckedChanged: it checks the button for the current tag, which then
        // fires onCheckedChanged unless that button is already checked.
        switch (wordTagType) {
            case "":
                mRb1.setChecked(true);
                break;
            case "userAdded":
                mRb2.setChecked(true);
                break;
            case "cet4":
                mRb3.setChecked(true);
                break;
            case "cet6":
                mRb4.setChecked(true);
                break;
            case "ielts":
                mRb5.setChecked(true);
                break;
            case "toefl":
                mRb6.setChecked(true);
                break;
            case "gre":
                mRb7.setChecked(true);
                break;
            case "ncee":
                mRb8.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void deleteFromMap(WordBookBean bean) {
        // These are the eight base keys that setAllList can create, given that tags are stored in
        // the exam names used here.
        List<String> list = new ArrayList<>();
        list.add("all");
        list.add("cet4");
        list.add("cet6");
        list.add("ielts");
        list.add("gre");
        list.add("toefl");
        list.add("ncee");
        list.add("userAdded");

        // For each base key the bean is removed from the full, learned and unlearned lists.
        // Missing keys give null and are skipped, and contains and remove compare with equals.
        for (String s : list) {
            List<WordBookBean> all = wordMap.get(s);
            List<WordBookBean> learened = wordMap.get(s + "learened");
            List<WordBookBean> unlearened = wordMap.get(s + "unlearened");

            if (all != null && all.contains(bean)) {
                all.remove(bean);
            }
            if (learened != null && learened.contains(bean)) {
                learened.remove(bean);
            }
            if (unlearened != null && unlearened.contains(bean)) {
                unlearened.remove(bean);
            }
        }
    }

    private void createWordMap(String key, WordBookBean bean) {
        // The list for a key is created the first time the key is used, so only keys with at least
        // one word exist in the map.
        List<WordBookBean> beans = wordMap.get(key);
        if (beans == null) {
            beans = new ArrayList<>();
            wordMap.put(key, beans);
        }
        beans.add(bean);

        String s;
        // Only a learned value of 1 counts as learned. For example, an unlearned bean under "cet4"
        // also lands in "cet4unlearened".
        if (bean.getLearned() == 1) {
            s = key + "learened";
        } else {
            s = key + "unlearened";
        }

        List<WordBookBean> typedBeans = wordMap.get(s);
        if (typedBeans == null) {
            typedBeans = new ArrayList<>();
            wordMap.put(s, typedBeans);
        }
        typedBeans.add(bean);
    }

    /**
     * This can run on a Timer thread from syncWordBook as well as on the handler's thread, and
     * both share sourceDateList and wordMap.
     */
    private void setAllList() {
        sourceDateList.clear();
        sourceDateList.addAll(db.queryAll(WordBookBean.class));
        // Sorted before grouping, so every map list keeps the same order as sourceDateList.
        Collections.sort(sourceDateList);

        wordMap.clear();
        // Each word not deleted is listed under "all", under its tag in lower case (cet4 for
        // CET4) and, when the user added it, under "userAdded".
        for (WordBookBean bean : sourceDateList) {
            // Rows with any deleted value other than 0, such as the 89 written on delete, are left
            // out of every list.
            if (bean.getDeleted() == 0) {
                createWordMap("all", bean);
                createWordMap(bean.getTag().toLowerCase(), bean);
                if (bean.getUserAdded() == 1) {
                    createWordMap("userAdded", bean);
                }
            }
        }
    }

    private List<WordBookBean> getListByKey(String key) {

        // Never returns null. A missing key gives a new empty list, and a present key gives the
        // stored list itself.
        List<WordBookBean> list = wordMap.get(key);
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    private List<WordBookBean> getListBySql(String wordType) {

        // Uses the current learned and unlearned toggles as the filter.
        return getListBySql(wordType, learnedClicked, unLearnedClicked);
    }

    private List<WordBookBean> getListBySql(String wordType, Boolean learned, Boolean unLearned) {
        List<WordBookBean> list;
        // An empty tag is read from the "all" entries; otherwise the tag is the map key.
        if (StringUtils.isEmpty(wordType)) {
            list = getLearenedOrUnLearened("all", learned, unLearned);
        } else {
            list = getLearenedOrUnLearened(wordType, learned, unLearned);
        }

        // A key with no words yet, such as "gre" before any GRE import, gives an empty list
        // instead of null.
        if (list == null) {
            list = new ArrayList<WordBookBean>();
        }
        return list;
    }

    private List<WordBookBean> getLearenedOrUnLearened(String all, Boolean learned, Boolean unLearned) {
        // The learned flag wins when both are set. For example, "ielts" with learned true becomes
        // "ieltslearened", with only unLearned true it becomes "ieltsunlearened", and with both
        // false it stays "ielts". Neither flag may be null when it is read.
        if (learned) {
            all = all + "learened";
        } else {
            if (unLearned) {
                all = all + "unlearened";
            }
        }
        return wordMap.get(all);
    }
}
