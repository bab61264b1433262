/*
 * Creates a word book from a typed name, or imports one of the server's recommended word books,
 * and records either one as a WordBookTagBean in the local SQLite database. initData loads the
 * local word books and tags and sorts the tag list so that Collections.binarySearch can find an
 * existing tag by name. Tapping a recommended tag starts SyncHelper.importWord. SyncHelper then
 * reports back through the handler, which updates or closes the progress dialog and saves the
 * imported tag. Both paths send the learen_broadcast action and then finish the activity.
 */
package com.dranoro.rrdict.ui.activity.wordBook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.RecommendListAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagResult;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.fragment.SyncHelper;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class WordBookCreatActivity extends TopTemplate {

    @BindView(id = R.id.et_creat)
    private EditText mEtCreat;
    @BindView(id = R.id.btn_creat, click = true)
    private Button mBtnCreat;

    @BindView(id = R.id.recommend_word_lv)
    private ListView mLvRecommend;

    /**
     * The list is shared with RecommendListAdapter and is indexed by both the list click listener
     * and the import-complete handler.
     */
    private List<WordBookTagBean> adapterDatas;
    private RecommendListAdapter adapter;

    private List<WordBookBean> sourceDateList;
    /**
     * This list must stay sorted by WordBookTagBean.comparator, because both binary searches use
     * that comparator and give undefined results on an unsorted list.
     */
    private List<WordBookTagBean> wordBookTagBeanList;

    private ProgressDialog progressDialog;
    private SQLiteDB db;

    /**
     * This is the row of the recommended tag being imported, read back when SyncHelper reports
     * that the import is over.
     */
    private int position;

    @Override
    protected void init(LinearLayout container) {
        View v = getLayoutInflater().inflate(R.layout.activity_word_book_list, null);
        container.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        new SQLiteDBConfig(aty);
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        Utility.chechNet(this);
        adapterDatas = new ArrayList<WordBookTagBean>(0);
        sourceDateList = db.queryAll(WordBookBean.class);
        wordBookTagBeanList = db.queryAll(WordBookTagBean.class);
        Collections.sort(wordBookTagBeanList, WordBookTagBean.comparator);
        Collections.sort(sourceDateList);

        // Without a network the local lists are still loaded, but the recommended tags are not
        // requested and super.initData is skipped.
        if (!SystemTool.checkNet(aty)) {
            Toasts.toastID(aty, R.string.no_net);
        } else {
            HttpUtil.getRecommendTag(this, callBack);
            super.initData();
        }
    }

    @Override
    public void initWidget() {
        setOurTitle("创建生词本");

        // The dialog cannot be cancelled by the user; only the handler closes it, when SyncHelper
        // reports cancellation or completion.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在导入，请稍后...");
        progressDialog.setCancelable(false);

        mLvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialog.show();
                // The qualified name is needed because the listener's position parameter shadows
                // the field.
                WordBookCreatActivity.this.position = position;
                SyncHelper syncHelper = new SyncHelper(aty, db, sourceDateList, handler);
                syncHelper.importWord(adapterDatas.get(position).getName());
                MobclickAgent.onEvent(aty, "import_word_book");
            }
        });

        super.initWidget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_creat:
                String etStr = mEtCreat.getText().toString();
                if (StringUtils.isEmpty(etStr)) {
                    Toasts.toastTxt(this, "生词本名称不能为空！");
                    return;
                } else {
                    // A name is accepted only if stringFilter leaves it unchanged. For example,
                    // "GRE_2" passes, but "GRE 2" filters to "GRE2" and is rejected.
                    String str = stringFilter(etStr);
                    if (!etStr.equals(str)) {
                        Toasts.toastTxt(aty, "生词本名称只能是英文、汉字、数字");
                        return;
                    } else {
                        if (etStr.equals(getString(R.string.my_wordbook))) {
                            Toasts.toastTxt(aty, "已经有一个'我的生词本了'!");
                            return;
                        } else {
                            WordBookTagBean searchBean = new WordBookTagBean();
                            searchBean.setType(3);
                            searchBean.setName(etStr);
                            // A negative index means no tag with a matching name was found. The
                            // in-memory list is not updated after a save, but finish follows, so
                            // it is not searched again.
                            int idx = Collections.binarySearch(wordBookTagBeanList, searchBean, WordBookTagBean.comparator);
                            if (idx < 0) {
                                // The display order is the current time in whole seconds, so newer
                                // word books get larger values.
                                searchBean.setDisplayOrder(((int) (System.currentTimeMillis() / 1000)));
                                db.save(searchBean);
                            } else {
                                WordBookTagBean updateBean = wordBookTagBeanList.get(idx);
                                // A previously deleted book with this name is restored with its
                                // flags reset and sync set to 0, instead of creating a duplicate.
                                // A live book with this name is refused.
                                if (updateBean.getDeleted() == 1) {
                                    updateBean.setDeleted(0);
                                    updateBean.setCleared(0);
                                    updateBean.setSync(0);
                                    updateBean.setDisplayOrder(((int) (System.currentTimeMillis() / 1000)));
                                    db.update(updateBean);
                                } else {
                                    Toasts.toastTxt(aty, "已经有一个'" + etStr + "'了!");
                                    return;
                                }
                            }
                            MobclickAgent.onEvent(aty, "create_word_book");
                            sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
                            finish();
                        }
                    }
                }
                break;
        }
        super.onClick(v);

    }

    /**
     * Removes every character that is not an ASCII letter, a digit, an underscore or a CJK
     * character in U+4E00 to U+9FA5, then trims. For example, "ab c!" becomes "abc".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    HttpCallBack callBack = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            // A null or empty reply counts as a network failure here.
            if (StringUtils.isEmpty(t)) {
                Toasts.toastID(aty, R.string.net_fail);
            } else {
                WordBookTagResult result = JSON.parseObject(t, WordBookTagResult.class);
                if (result.getCode() != 200) {
                    try {
                        Toasts.toastTxt(aty, result.getDesc());
                    } catch (Exception e) {

                    }
                } else {
                    // The contents are replaced in place rather than the list being reassigned,
                    // because the click listener and handler read this same field.
                    adapterDatas.clear();
                    adapterDatas.addAll(result.getTags());
                    adapter=new RecommendListAdapter(WordBookCreatActivity.this,adapterDatas);
                    mLvRecommend.setAdapter(adapter);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            Toasts.toastID(aty, R.string.net_fail);
            super.onFailure(errorNo, strMsg);
        }
    };

    // Messages sent by SyncHelper during the import
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // SyncHelper's messages arrive here: one closes the dialog, one ends the import, and
            // one replaces the dialog's text with msg.obj, which must therefore be non-null.
            switch (msg.what) {
                case SyncHelper.SEND_TO_CANCLE_PROGRESS:
                    progressDialog.cancel();
                    break;
                case SyncHelper.SEND_TO_IMPORT_OVER: {
                    // If the list no longer holds the tapped row, the completion is ignored and
                    // the dialog stays open.
                    if (position < adapterDatas.size()) {
                        String name = adapterDatas.get(position).getName();
                        int type = 2;
                        int num = adapterDatas.get(position).getNum();
                        WordBookTagBean searchBean = new WordBookTagBean();
                        searchBean.setType(type);
                        searchBean.setName(name);
                        int idx = Collections.binarySearch(wordBookTagBeanList, searchBean, WordBookTagBean.comparator);
                        // Imported books are stored as type 2 with sync set to 1, unlike typed
                        // books (type 3, sync 0). An existing tag is revived and given the new
                        // word count.
                        if (idx < 0) {
                            searchBean.setDisplayOrder(((int) (System.currentTimeMillis() / 1000)));
                            searchBean.setNum(num);
                            searchBean.setSync(1);
                            db.save(searchBean);
                        } else {
                            WordBookTagBean updateBean = wordBookTagBeanList.get(idx);
                            updateBean.setNum(num);
                            updateBean.setCleared(0);
                            updateBean.setDeleted(0);
                            updateBean.setSync(1);
                            updateBean.setDisplayOrder(((int) (System.currentTimeMillis() / 1000)));
                            db.update(updateBean);
                        }
                        progressDialog.cancel();
                        Toasts.toastTxt(aty, "导入完成！");
                        sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
                        WordBookCreatActivity.this.finish();
                    }

                }
                break;
                case SyncHelper.SEND_TO_CHANGE_DOWN_SIZE:
                    progressDialog.setMessage(msg.obj.toString());
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });
    @Override
    protected void onDestroy() {
        // Pending handler messages are removed so that a late SyncHelper message cannot touch the
        // dialog or lists after the activity is destroyed.
        adapterDatas.clear();
        sourceDateList.clear();
        wordBookTagBeanList.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
