/*
 * Keeps the local word book in step with a server through HttpUtil calls, and reports progress by
 * posting codes and texts to the supplied Handler. A full sync is a chain: syncDown fetches word
 * pages until one comes back empty, collecting inserts, updates and deletes, then writes them in
 * 1000-row batches and calls syncUpTag. syncUpTag uploads unsynced tags and then calls syncUpWord,
 * which uploads unsynced words 500 at a time, each reply sending the next chunk. importWord runs a
 * similar paged download for one tag. Paging position, sync times and pending lists live in fields
 * shared by the methods and their callbacks.
 */
package com.dranoro.rrdict.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.ittiger.database.SQLiteDB;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.mode.Sync.SyncDownBean;
import com.dranoro.rrdict.mode.Sync.SyncSucBean;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.Sync.SyncUpBean;
import com.dranoro.rrdict.mode.Sync.WordBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Each instance keeps one context, handler, database and local word list for its lifetime. The
 * callbacks are instance fields, so the pending sets inside them persist across calls on the same
 * helper.
 */
public class SyncHelper {
    /**
     * Every lookup, write and sync-time update goes through this database.
     */
    private SQLiteDB db;
    /**
     * Receives every progress, error and completion message; the receiver decides what each code
     * means.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Local rows matched against server data with Collections.binarySearch, which only gives
     * defined results when the list is sorted in the natural order of WordBookBean.
     */
    private List<WordBookBean> sourceDateList;
    private Context context;
    /**
     * Word sync time read from the SyncTime row when syncDown starts; it is sent unchanged with
     * every page request of that run, while only the page number advances.
     */
    private int syncTime;
    private int syncPageNo;
    /**
     * Keeps the last nonzero size a page reported, so a later page that sends 0 does not wipe the
     * total shown in the progress text.
     */
    private int syncSize;//总数据量
    /**
     * Newest server sync time seen while paging. It is written to the SyncTime row only once the
     * last page arrives. Import also uses it, so its value carries over between runs.
     */
    private int syncDownTime;
    /**
     * Words with sync=0, loaded by syncUpWord; upload chunks are subList views into this list.
     */
    private List<WordBookBean> upDateList;
    /**
     * Tags with sync=0 at the time of the upload, kept so the reply can mark exactly these rows as
     * synced.
     */
    List<WordBookTagBean> syncUpTaBeans;
    /**
     * Values put in Message.what for the handler; when obj is set it carries text to show.
     */
    public static final int SEND_TO_FLUSH_LIST = 1;
    public static final int SEND_TO_FLUSH_LOCAL_DATA = 10;
    public static final int SEND_TO_CANCLE_PROGRESS = 2;
    public static final int SEND_TO_IMPORT_OVER = 3;
    public static final int SEND_TO_IMPORT_ERRROR = 4;
    public static final int SEND_TO_SYNCDOWN_ERRROR = 5;
    public static final int SEND_TO_SHOW_SYNC_PROGRESS = 6;
    public static final int SEND_TO_CHANGE_DOWN_SIZE = 7;
    public static final int SEND_TO_RADIO_CHANGE = 8;
    public static final int SEND_TO_SHOW_ADDTAG_PROGRESS = 9;
    public static final int SEND_TO_ONACTIVITYRESULT = 11;
    public static final int SEND_TO_CLEAN_OVER = 12;
    public static final int SEND_TO_CLEAN_START = 13;
    /**
     * A single thread, so queued page work runs one task at a time in the order it was submitted,
     * and the shared sets and counters are never touched by two of these tasks at once.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    public SyncHelper(Context context, Handler handler, SQLiteDB db, ProgressDialog progressDialog,
            List<WordBookBean> sourceDateList) {
        this.context = context;
        this.handler = handler;
        this.db = db;
        this.sourceDateList = sourceDateList;
        this.progressDialog = progressDialog;
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(sourceDateList);//本地数据排序，供二分查找
    }

    /**
     * Does not sort sourceDateList, so the list passed here must already be in natural order
     * before any binary search runs on it.
     */
    public SyncHelper(Context context, SQLiteDB db, List<WordBookBean> sourceDateList, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.db = db;
        this.sourceDateList = sourceDateList;
    }

    public void syncDown() {
        // Always restarts at page 1; syncDownCallback increments syncPageNo for each following
        // page.
        syncPageNo = 1;
        List<SyncTime> times = db.queryAll(SyncTime.class);
        // With no SyncTime row the time is 0.
        syncTime = times.isEmpty() ? 0 : times.get(0).getWordSyncTime();
        HttpUtil.syncDown(context, syncTime, syncPageNo, syncDownCallback);
    }

    public void syncUpTag() {
        // Only tags still marked sync=0 are sent.
        syncUpTaBeans = db.query(WordBookTagBean.class, "sync=?", new String[] { "0" });
        // With nothing to send, the tag upload step is skipped and the chain goes straight on to
        // uploading words.
        if (syncUpTaBeans.isEmpty()) {
            syncUpWord();
        } else {
            HttpUtil.syncUpTag(context, syncUpTaBeans, syncUpTagCallback);
        }
    }

    /**
     * Handles every page of a syncDown run and requests the next one itself, so one call to
     * syncDown walks all pages.
     */
    private HttpCallBack syncDownCallback = new HttpCallBack() {
        // These sets outlive a single page: entries are collected across all pages and written
        // only when an empty page ends the run. LinkedHashSet keeps first-seen order, so batches
        // are written in arrival order.
        private Set<WordBookBean> saveBean = new LinkedHashSet<>();
        private Set<WordBookBean> updateBean = new LinkedHashSet<>();
        private Set<WordBookBean> deleteBean = new LinkedHashSet<>();

        public void onSuccess(final String t) {
            // A null body is ignored: no message is posted and no further page is requested.
            if (t != null) {
                // Parsing and database writes run on the executor, so pages are processed strictly
                // one after another.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SyncDownBean syncDownBean = JSON.parseObject(t, SyncDownBean.class);
                        // The wipe happens before the code check, so it takes effect even when the
                        // reply reports an error.
                        if (syncDownBean.getDeleteAll() == 1) {
                            db.deleteAll(WordBookBean.class);
                            // No word is stored locally any more, so each one sent is inserted.
                            sourceDateList.clear();
                        }
                        // Any code other than 200 ends the run; the server's description is passed
                        // as the message text.
                        if (syncDownBean.getCode() != 200) {
                            Message msg = handler.obtainMessage();
                            msg.what = SEND_TO_CANCLE_PROGRESS;
                            msg.obj = syncDownBean.getDesc();
                            handler.sendMessage(msg);
                        } else {
                            syncSize = syncDownBean.getSize() == 0 ? syncSize : syncDownBean.getSize();
                            syncDownTime =
                                    syncDownBean.getSyncTime() == 0 ? syncDownTime : syncDownBean.getSyncTime();
                            // An empty word list marks the end of the data, and everything
                            // gathered so far is written now.
                            if (syncDownBean.getWords().isEmpty()) {
                                // Only runs that fetched at least one page with words switch the
                                // progress text to the saving notice.
                                if (syncPageNo > 1) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = SEND_TO_CHANGE_DOWN_SIZE;
                                    msg.obj = "正在保存数据，请稍后...";
                                    handler.sendMessage(msg);
                                }
                                // Deletes are written first, then inserts, then updates.
                                if (!deleteBean.isEmpty()) {
                                    List<WordBookBean> list = new ArrayList<>(deleteBean);
                                    deleteBean.clear();
                                    int start = 0;
                                    int end = 1000;
                                    // Writes in slices of at most 1000 rows. For 2500 rows the
                                    // slices are 0-1000, 1000-2000 and 2000-2500. The do-while is
                                    // entered only when the set was non-empty, so the first slice
                                    // is never empty. The set is cleared before writing, so a
                                    // later run starts empty.
                                    do {
                                        end = start + 1000;
                                        if (end > list.size()) {
                                            end = list.size();
                                        }
                                        List<WordBookBean> beans = list.subList(start, end);
                                        db.delete(beans);
                                        start = end;
                                    } while (start < list.size());
                                }
                                if (!saveBean.isEmpty()) {
                                    List<WordBookBean> list = new ArrayList<>(saveBean);
                                    saveBean.clear();
                                    int start = 0;
                                    int end = 1000;
                                    do {
                                        end = start + 1000;
                                        if (end > list.size()) {
                                            end = list.size();
                                        }
                                        List<WordBookBean> beans = list.subList(start, end);
                                        db.save(beans);
                                        start = end;
                                    } while (start < list.size());
                                }
                                if (!updateBean.isEmpty()) {
                                    List<WordBookBean> list = new ArrayList<>(updateBean);
                                    updateBean.clear();
                                    int start = 0;
                                    int end = 1000;
                                    do {
                                        end = start + 1000;
                                        if (end > list.size()) {
                                            end = list.size();
                                        }
                                        List<WordBookBean> beans = list.subList(start, end);
                                        db.update(beans);
                                        start = end;
                                    } while (start < list.size());
                                }
                                // A run where no page carried a sync time leaves the stored time
                                // as it was.
                                if (syncDownTime != 0) {
                                    // Only the first SyncTime row is used; one is created when
                                    // none exists.
                                    List<SyncTime> syncTimes = db.queryAll(SyncTime.class);
                                    if (syncTimes.isEmpty()) {
                                        SyncTime syncTimeBean = new SyncTime();
                                        syncTimeBean.setWordSyncTime(syncDownTime);
                                        db.save(syncTimeBean);
                                    } else {
                                        SyncTime syncTimeBean = syncTimes.get(0);
                                        syncTimeBean.setWordSyncTime(syncDownTime);
                                        db.update(syncTimeBean);
                                    }
                                }
                                // The upload of local changes starts only after all downloaded
                                // changes are stored.
                                syncUpTag();
                            } else {
                                // The counts are taken before this page's words are added, so they
                                // cover earlier pages only; deletions are not counted. With 100
                                // words already queued and a reported size of 250, this shows
                                // 100/250.
                                Message msg = handler.obtainMessage();
                                msg.what = SEND_TO_CHANGE_DOWN_SIZE;
                                msg.obj = "正在同步数据，请稍后...\r\n"
                                        + (syncSize == 0 ? ""
                                                : (saveBean.size() + updateBean.size() + "/" + syncSize));
                                handler.sendMessage(msg);
                                for (WordBean wordBean : syncDownBean.getWords()) {
                                    // The probe carries only word and tag, which the binary search
                                    // compares against the local rows.
                                    WordBookBean wordBookBean = new WordBookBean();
                                    wordBookBean.setWord(wordBean.getWord());
                                    wordBookBean.setTag(wordBean.getTag());
                                    int idx = Collections.binarySearch(sourceDateList, wordBookBean);
                                    // A server deletion of a word that is not stored locally needs
                                    // no action.
                                    if (wordBean.getDeleted() == 1) {
                                        if (idx >= 0) {
                                            deleteBean.add(sourceDateList.get(idx));
                                        }
                                    } else if (idx < 0) {
                                        setWordBookBean(wordBookBean, wordBean);
                                        wordBookBean.setLearnTime(wordBean.getLearnTime());
                                        wordBookBean.setLearned(wordBean.getLearned());
                                        wordBookBean.setStep1(wordBean.getStep1());
                                        wordBookBean.setStep2(wordBean.getStep2());
                                        wordBookBean.setStep3(wordBean.getStep3());
                                        wordBookBean.setSync(1);
                                        wordBookBean.setCtime(syncDownBean.getSyncTime());
                                        saveBean.add(wordBookBean);
                                    } else {
                                        // The local object itself is changed, so the update writes
                                        // back the existing row.
                                        wordBookBean = sourceDateList.get(idx);
                                        setWordBookBean(wordBookBean, wordBean);
                                        // A word that an earlier page deleted and a later page
                                        // sends again is kept; the later, non-deleted entry wins.
                                        if (deleteBean.contains(wordBookBean)) {
                                            deleteBean.remove(wordBookBean);
                                            wordBookBean.setSync(1);//如果前后都有 只更新 不上存储
                                        }
                                        wordBookBean.setLearnTime(wordBean.getLearnTime());
                                        wordBookBean.setLearned(wordBean.getLearned());
                                        wordBookBean.setStep1(wordBean.getStep1());
                                        wordBookBean.setStep2(wordBean.getStep2());
                                        wordBookBean.setStep3(wordBean.getStep3());
                                        wordBookBean.setDeleted(0);
                                        wordBookBean.setSync(1);
                                        updateBean.add(wordBookBean);
                                    }
                                }
                                // Without a network the run stops here. The collected sets are not
                                // written or cleared, so they carry into the next syncDown on this
                                // helper.
                                if (!SystemTool.checkNet(context)) {
                                    handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
                                } else {
                                    handler.sendEmptyMessage(SEND_TO_SHOW_SYNC_PROGRESS);
                                    // Asks for the next page with the same syncTime; the reply
                                    // comes back into this callback.
                                    HttpUtil.syncDown(context, syncTime, ++syncPageNo, syncDownCallback);
                                }
                            }
                        }
                    }
                });
                super.onSuccess(t);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A failed request ends the run; collected entries stay in the sets and nothing is
            // written.
            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
            super.onFailure(errorNo, strMsg);
        }
    };

    /**
     * Runs its database work on the callback thread itself, not on the executor.
     */
    private HttpCallBack syncUpTagCallback = new HttpCallBack() {

        @Override
        public void onSuccess(String t) {
            if (StringUtils.isEmpty(t)) {
                handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
            } else {
                SyncSucBean syncSucBean = JSON.parseObject(t, SyncSucBean.class);
                if (syncSucBean.getCode() != 200) {
                    handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
                } else {
                    // The tag sync time is stored in the same single SyncTime row as the word sync
                    // time.
                    List<SyncTime> syncTimes = db.queryAll(SyncTime.class);
                    if (syncTimes.isEmpty()) {
                        SyncTime syncTimeBean = new SyncTime();
                        syncTimeBean.setTypeSyncTime(syncSucBean.getSyncTime());
                        db.save(syncTimeBean);
                    } else {
                        SyncTime syncTimeBean = syncTimes.get(0);
                        syncTimeBean.setTypeSyncTime(syncSucBean.getSyncTime());
                        db.update(syncTimeBean);
                    }
                    // Marks only the tags captured in syncUpTaBeans, so a tag edited after the
                    // query keeps sync=0.
                    for (WordBookTagBean bean : syncUpTaBeans) {
                        bean.setSync(1);
                    }
                    db.update(syncUpTaBeans);
                    // Every tag row flagged deleted is removed locally, whether or not it was in
                    // the uploaded batch.
                    List<WordBookTagBean> deleteBeans = db.query(WordBookTagBean.class, "deleted=?", new String[] { "1" });
                    db.delete(deleteBeans);
                    // The word upload follows only a successful tag upload; any failure above ends
                    // the chain.
                    syncUpWord();
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
        }
    };

    public void syncUpWord() {
        upDateList = db.query(WordBookBean.class, "sync=?", new String[] { "0" });
        // No pending words means the whole sync chain is finished, so progress is closed here.
        if (upDateList.isEmpty()) {
            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
        } else {
            handler.sendEmptyMessage(SEND_TO_SHOW_SYNC_PROGRESS);
            // The first chunk covers indexes 0 to 500, or fewer if less is pending; later chunks
            // are built in syncUpWordCallBack.
            syncUpBeanListStart = 0;
            int end = syncUpBeanListStart + 500;
            if (end > upDateList.size()) {
                end = upDateList.size();
            }
            upBean = upDateList.subList(syncUpBeanListStart, end);
            List<SyncUpBean> syncUpBeanList = new ArrayList<>();
            // Only word, deleted flag, learning state, steps and tag are sent; paraphrase and
            // ctime stay local.
            for (WordBookBean b : upBean) {
                SyncUpBean bean = new SyncUpBean();
                bean.setWord(b.getWord());
                bean.setDeleted(b.getDeleted());
                bean.setLearned(b.getLearned());
                bean.setLearnTime(b.getLearnTime());
                bean.setStep1(b.getStep1());
                bean.setStep2(b.getStep2());
                bean.setStep3(b.getStep3());
                bean.setTag(b.getTag());
                syncUpBeanList.add(bean);
            }
            HttpUtil.syncUpWord(context, syncUpBeanList, syncUpWordCallBack);
        }
    }

    /**
     * Offset of the chunk that is currently on its way to the server within upDateList.
     */
    private int syncUpBeanListStart = 0;
    /**
     * The rows of the chunk that is awaiting a reply; the callback marks or removes exactly these
     * rows.
     */
    private List<WordBookBean> upBean;
    /**
     * Handles each reply of the chunked word upload and sends the next chunk until upDateList is
     * exhausted.
     */
    private HttpCallBack syncUpWordCallBack = new HttpCallBack() {

        @Override
        public void onSuccess(final String t) {
            if (StringUtils.isEmpty(t)) {
                handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SyncSucBean syncSucBean = JSON.parseObject(t, SyncSucBean.class);
                        if (syncSucBean.getCode() != 200) {
                            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
                        } else {
                            // Each accepted chunk moves the stored word sync time forward, so a
                            // run cut off midway keeps the time of the last accepted chunk.
                            List<SyncTime> syncTimes = db.queryAll(SyncTime.class);
                            if (syncTimes.isEmpty()) {
                                SyncTime syncTimeBean = new SyncTime();
                                syncTimeBean.setWordSyncTime(syncSucBean.getSyncTime());
                                db.save(syncTimeBean);
                            } else {
                                SyncTime syncTimeBean = syncTimes.get(0);
                                syncTimeBean.setWordSyncTime(syncSucBean.getSyncTime());
                                db.update(syncTimeBean);
                            }
                            List<WordBookBean> updateList = new LinkedList<>();
                            List<WordBookBean> deleteList = new LinkedList<>();
                            // Rows the server accepted as deletions are removed locally; all
                            // others are marked synced and written back.
                            for (WordBookBean b : upBean) {
                                if (b.getDeleted() == 1) {
                                    deleteList.add(b);
                                } else {
                                    b.setSync(1);
                                    updateList.add(b);
                                }
                            }
                            db.delete(deleteList);
                            db.update(updateList);
                            deleteList.clear();
                            updateList.clear();
                            Logs.i("保存成功" + syncSucBean.toString());
                            // Advances by a fixed 500 even when the last chunk was shorter. With
                            // 1200 pending words the progress reads 500/1200, 1000/1200, then
                            // offset 1500 is capped to show 1200/1200.
                            syncUpBeanListStart = syncUpBeanListStart + 500;
                            Message msg = handler.obtainMessage();
                            msg.obj =
                                    "正在同步数据，请稍后...\r\n"
                                            + (syncUpBeanListStart > upDateList.size() ? upDateList
                                                    .size() : syncUpBeanListStart) + "/" + upDateList.size();
                            msg.what = SEND_TO_CHANGE_DOWN_SIZE;
                            handler.sendMessage(msg);
                            // Once the offset reaches the end, the chain is complete and progress
                            // closes.
                            if (syncUpBeanListStart >= upDateList.size()) {
                                handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
                            } else {
                                int end = syncUpBeanListStart + 500;
                                if (end > upDateList.size()) {
                                    end = upDateList.size();
                                }
                                upBean =
                                        upDateList
                                                .subList(syncUpBeanListStart, end);
                                // Sorting the subList view rearranges that range of upDateList
                                // itself; the chunk is then sent in word order.
                                Collections.sort(upBean, new Comparator<WordBookBean>() {

                                    @Override
                                    public int compare(WordBookBean o1, WordBookBean o2) {
                                        return o1.getWord().compareTo(o2.getWord());
                                    }

                                });
                                List<SyncUpBean> syncUpBeanList = new ArrayList<>();
                                for (WordBookBean b : upBean) {
                                    SyncUpBean bean = new SyncUpBean();
                                    bean.setWord(b.getWord());
                                    bean.setDeleted(b.getDeleted());
                                    bean.setLearned(b.getLearned());
                                    bean.setLearnTime(b.getLearnTime());
                                    bean.setStep1(b.getStep1());
                                    bean.setStep2(b.getStep2());
                                    bean.setStep3(b.getStep3());
                                    bean.setTag(b.getTag());
                                    syncUpBeanList.add(bean);
                                }
                                // Re-enters this callback with the new chunk, continuing until the
                                // offset passes the list size.
                                HttpUtil.syncUpWord(context, syncUpBeanList, syncUpWordCallBack);
                            }
                        }
                    }
                });
                super.onSuccess(t);
            }
        };

        @Override
        public void onFailure(int errorNo, String strMsg) {
            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
            super.onFailure(errorNo, strMsg);
        }
    };

    /**
     * Page counter for the import run, reset by importWord and advanced for each non-empty page.
     */
    private int importPageNo = 1;
    /**
     * Tag that every imported word is filed under; kept in a field because later pages are
     * requested from the callback.
     */
    private String importTag = "";

    public void importWord(String importTag) {
        // Each import starts again at page 1 for the given tag.
        importPageNo = 1;
        this.importTag = importTag;
        HttpUtil.syncImport(context, importTag, importPageNo, importCallback);
    }

    /**
     * Handles each import page and requests the next; words gather in the two sets and are written
     * when an empty page arrives.
     */
    private HttpCallBack importCallback = new HttpCallBack() {
        private Set<WordBookBean> saveBean = new LinkedHashSet<>();
        private Set<WordBookBean> updateBean = new LinkedHashSet<>();

        public void onSuccess(final String t) {
            if (t != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        SyncDownBean syncDownBean = JSON.parseObject(t, SyncDownBean.class);
                        Logs.i(syncDownBean.getSize() + "");
                        // A code other than 200 ends the import and passes the server's
                        // description on as the message text.
                        if (syncDownBean.getCode() != 200) {
                            Message msg = handler.obtainMessage();
                            msg.what = SEND_TO_CANCLE_PROGRESS;
                            msg.obj = syncDownBean.getDesc();
                            handler.sendMessage(msg);
                        } else {
                            syncDownTime =
                                    syncDownBean.getSyncTime() == 0 ? syncDownTime : syncDownBean.getSyncTime();
                            Message msg = handler.obtainMessage();
                            msg.what = SEND_TO_CHANGE_DOWN_SIZE;
                            // A page that reports size 0 shows the saving notice instead of a
                            // count. Otherwise the count covers words queued from earlier pages
                            // only.
                            if (syncDownBean.getSize() == 0) {
                                msg.obj = "正在保存数据，请稍后...";
                            } else {
                                msg.obj = "正在导入数据，请稍后...\r\n" + (saveBean.size() + updateBean.size()) + "/"
                                        + syncDownBean.getSize();
                            }
                            handler.sendMessage(msg);
                            // The empty page ends the import: inserts are written, then updates,
                            // in slices of at most 1000.
                            if (syncDownBean.getWords().isEmpty()) {
                                if (!saveBean.isEmpty()) {
                                    List<WordBookBean> list = new ArrayList<>(saveBean);
                                    saveBean.clear();
                                    int start = 0;
                                    int end = 1000;
                                    do {
                                        end = start + 1000;
                                        if (end > list.size()) {
                                            end = list.size();
                                        }
                                        List<WordBookBean> beans = list.subList(start, end);
                                        db.save(beans);
                                        start = end;
                                    } while (start < list.size());
                                }
                                if (!updateBean.isEmpty()) {
                                    List<WordBookBean> list = new ArrayList<>(updateBean);
                                    updateBean.clear();
                                    int start = 0;
                                    int end = 1000;
                                    do {
                                        end = start + 1000;
                                        if (end > list.size()) {
                                            end = list.size();
                                        }
                                        List<WordBookBean> beans = list.subList(start, end);
                                        db.update(beans);
                                        start = end;
                                    } while (start < list.size());
                                }
                                // The import sets both the word and the type sync time to the same
                                // value.
                                if (syncDownTime != 0) {
                                    List<SyncTime> syncTimes = db.queryAll(SyncTime.class);
                                    if (syncTimes.isEmpty()) {
                                        SyncTime syncTimeBean = new SyncTime();
                                        syncTimeBean.setWordSyncTime(syncDownTime);
                                        syncTimeBean.setTypeSyncTime(syncDownTime);
                                        db.save(syncTimeBean);
                                    } else {
                                        SyncTime syncTimeBean = syncTimes.get(0);
                                        syncTimeBean.setWordSyncTime(syncDownTime);
                                        syncTimeBean.setTypeSyncTime(syncDownTime);
                                        db.update(syncTimeBean);
                                    }
                                }
                                // Sent only on this path; a failure or lost network sends the
                                // cancel code instead.
                                handler.sendEmptyMessage(SEND_TO_IMPORT_OVER);
                            } else {
                                // A copy ordered by word alone, rebuilt for every page, so a word
                                // can be found whatever tag it has locally. sourceDateList itself
                                // keeps its natural order.
                                List<WordBookBean> sortByWordList = new ArrayList<>(sourceDateList);
                                Collections.sort(sortByWordList, new Comparator<WordBookBean>() {

                                    @Override
                                    public int compare(WordBookBean o1, WordBookBean o2) {
                                        return o1.getWord().compareTo(o2.getWord());
                                    }
                                });
                                for (WordBean wordBean : syncDownBean.getWords()) {
                                    WordBookBean wordBookBean = new WordBookBean();
                                    wordBookBean.setWord(wordBean.getWord());
                                    wordBookBean.setTag(importTag);
                                    // idx is the match in natural order for the probe with word
                                    // and importTag; idx1 matches the word alone. If a word exists
                                    // under several tags, binarySearch may return any of them.
                                    int idx = Collections.binarySearch(sourceDateList, wordBookBean);
                                    int idx1 = Collections.binarySearch(sortByWordList, wordBookBean,
                                            new Comparator<WordBookBean>() {

                                                @Override
                                                public int compare(WordBookBean o1, WordBookBean o2) {
                                                    return o1.getWord().compareTo(o2.getWord());
                                                }
                                            });
                                    if (idx < 0) {
                                        // The word is absent locally under any tag, so a new row
                                        // filed under importTag is queued.
                                        if (idx1 < 0) {
                                            setWordBookBean(wordBookBean, wordBean);
                                            wordBookBean.setDeleted(0);
                                            wordBookBean.setSync(1);
                                            wordBookBean.setTag(importTag);
                                            saveBean.add(wordBookBean);
                                        } else {
                                            // The word already exists under another tag. It is
                                            // moved to importTag and marked sync=0, so the next
                                            // word upload sends the new tag. The stored row is
                                            // updated, since saving it would add a second row.
                                            wordBookBean = sortByWordList.get(idx1);
                                            wordBookBean.setDeleted(0);
                                            wordBookBean.setSync(0);
                                            wordBookBean.setTag(importTag);
                                            updateBean.add(wordBookBean);
                                        }
                                    } else if (idx1 < 0) {
                                        // A match only in natural order: the local row is restored
                                        // but keeps its own tag and sync flag.
                                        wordBookBean = sourceDateList.get(idx);
                                        wordBookBean.setDeleted(0);
                                        updateBean.add(wordBookBean);
                                    } else {
                                        // A match both ways: the word-ordered row is moved to
                                        // importTag and restored, and its sync flag is left
                                        // unchanged.
                                        wordBookBean = sortByWordList.get(idx1);
                                        wordBookBean.setTag(importTag);
                                        wordBookBean.setDeleted(0);
                                        updateBean.add(wordBookBean);
                                    }
                                }
                                // Without a network the import stops; queued words stay in the
                                // sets and are not written.
                                if (!SystemTool.checkNet(context)) {
                                    handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
                                } else {
                                    HttpUtil.syncImport(context, importTag, ++importPageNo, importCallback);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            handler.sendEmptyMessage(SEND_TO_CANCLE_PROGRESS);
            super.onFailure(errorNo, strMsg);
        }
    };

    /**
     * Copies word, paraphrase and deleted flag from the server entry; each caller sets the
     * learning fields, sync flag and tag itself.
     */
    private void setWordBookBean(WordBookBean wordBookBean, WordBean wordBean) {
        wordBookBean.setWord(wordBean.getWord());
        wordBookBean.setParaphrase(wordBean.getParaphrase());
        wordBookBean.setDeleted(wordBean.getDeleted());
    }

}
