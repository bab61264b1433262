/*
 * Lets the user search videos by name: an empty box lists up to ten past searches from the local
 * database, typing fetches name suggestions after a 500 ms pause, and submitting a name or picking
 * a suggestion runs a search whose results replace the list. One ListView switches between a names
 * adapter and a video results adapter. Whichever adapter field is non-null tells the row click
 * handler whether to search a name or open a video. Searches with results are saved back as
 * history. The isClickPrompName flag keeps the text change made by filling in a chosen name from
 * starting another suggestion fetch.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.DictFragmentAdapter;
import com.dranoro.rrdict.adapter.VideoNameRecordAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.VideoNameRecordBean;
import com.dranoro.rrdict.mode.VideoNamesBean;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.mode.index.HomeResourceListBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class VideoSearchActivity extends BaseActivity {
    @BindView(id = R.id.search_et)
    private EditText mEtSearch;
    @BindView(id = R.id.video_listview)
    private ListView mListView;
    @BindView(id = R.id.search_tv, click = true)
    private TextView mTvSearch;
    @BindView(id = R.id.clear_layout)
    private RelativeLayout mLayoutClear;
    @BindView(id = R.id.img_clear_record, click = true)
    private ImageView mImgclearRecord;
    @BindView(id = R.id.clean_img, click = true)
    private ImageView mImgclear;
    @BindView(id = R.id.back_img, click = true)
    private ImageView mImgback;

    /**
     * Debouncer shared by the text watcher, which feeds it keywords, and searchVideo, which
     * cancels its pending run.
     */
    private PromptRunnable promptRunnable;

    /**
     * Video results behind DictFragmentAdapter, cleared and refilled in place on each successful
     * search.
     */
    private List<HomeResourceBean> adapterDatas = new ArrayList<HomeResourceBean>();
    /**
     * Names for VideoNameRecordAdapter: either stored history or server suggestions, cleared and
     * refilled in place.
     */
    private List<String> nameAdapterDatas = new ArrayList<String>();
    /**
     * After each list switch only one of these two adapters is non-null; setNameRecord and a
     * suggestion result null this one, and searchVideo nulls nameAdapter.
     */
    private DictFragmentAdapter adapter;
    private VideoNameRecordAdapter nameAdapter;
    private SQLiteDB db;

    /**
     * Last keyword whose suggestions arrived; typing a different keyword cancels the requests
     * queued on HttpUtil.kjHttp before the new one is debounced.
     */
    private String wordSearching = "";

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_search);
    }

    @Override
    public void initData() {
        promptRunnable = new PromptRunnable();
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
    }

    /**
     * Set just before the box is filled programmatically so the next onTextChanged consumes it and
     * skips a suggestion fetch.
     */
    private boolean isClickPrompName = false;

    @Override
    public void initWidget() {

        // Focus the box and keep the soft keyboard visible so typing can start at once.
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Rows respond only when there is a network and Constants.getCk returns a
                // non-empty string; with an empty value the click does nothing and shows no
                // message.
                if (SystemTool.checkNet(aty)) {
                    if (!StringUtils.isEmpty(Constants.getCk(aty))) {
                        // A null nameAdapter means the list currently shows video results, so the
                        // row opens that video's detail screen with its id as "vid".
                        if (nameAdapter == null) {
                            Intent intent = new Intent(aty, VideoInfoActivity.class);
                            intent.putExtra("vid",adapterDatas.get(position).getId());
                            startActivity(intent);
                        } else {
                            // Suggestions may carry <em> highlight tags, so they are stripped
                            // first: "<em>Fri</em>ends" is searched as "Friends".
                            String name = nameAdapterDatas.get(position).replace("<em>","").replace("</em>","");
                            searchVideo(name);
                            isClickPrompName = true;
                        }
                        MobclickAgent.onEvent(VideoSearchActivity.this,"search_video_from_history");
                    }

                } else {
                    Toasts.toastID(VideoSearchActivity.this, R.string.no_net);
                }
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the box, including via the clean button, brings back the history list.
                if (s.toString().equals("")) {
                    setNameRecord();
                } else {
                    if (isClickPrompName) {
                        isClickPrompName = false;
                    } else {
                        getAllSearchTextFilter(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setNameRecord();

    }

    /**
     * Empty keywords are only logged. Otherwise a keyword differing from wordSearching cancels
     * queued requests before PromptRunnable restarts its 500 ms wait.
     */
    private void getAllSearchTextFilter(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            Logs.i("isEmpty!!!!~~~~~~~~~~~~~~~~" + keyword);
        } else {
            if (this != null) {
                if (!keyword.equals(wordSearching)) {
                    HttpUtil.kjHttp.cancelAll();
                }
            }
            promptRunnable.pushKeyWord(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.clean_img:
                mEtSearch.setText("");
                break;
            case R.id.img_clear_record:
                // Asks for confirmation first; only the positive button deletes every history row
                // and reloads the now-empty list.
                DialogTool.createNormalDialog(
                        VideoSearchActivity.this, "确定清空历史记录？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                                db.deleteAll(VideoNameRecordBean.class);
                                setNameRecord();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        }).show();
                break;
            case R.id.search_tv:
                if (SystemTool.checkNet(aty)) {
                    String name = mEtSearch.getText().toString();
                    // An empty box shows a toast and returns early, so super.onClick is not
                    // reached.
                    if (StringUtils.isEmpty(name)) {
                        Toasts.toastTxt(VideoSearchActivity.this, "请输入电影名称！");
                        return;
                    } else {
                        mEtSearch.requestFocus();
                        searchVideo(name);
                    }
                } else {
                    Toasts.toastID(VideoSearchActivity.this, R.string.no_net);
                    return;
                }
                break;
        }
        // Reached only by cases that break; the early returns above skip it.
        super.onClick(view);
    }

    /**
     * Drops any pending suggestion run, requests the search, and on a 200 code fills the box with
     * the name, switches the list to video results and records the name in history.
     */
    private void searchVideo(final String name) {
        // A name fetch still due from typing would replace the results.
        promptRunnable.handler.removeCallbacks(promptRunnable);
        HttpUtil.searchVideo(aty, name, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // The keyboard is hidden on every successful response, even one whose code is not
                // 200.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                MobclickAgent.onEvent(aty, "user_search_video");
                ResultBean resultBean = JSON.parseObject(response, ResultBean.class);
                if (resultBean.getCode() == 200) {
                    // Must precede setText, otherwise filling in the name would trigger a
                    // suggestion fetch for it.
                    isClickPrompName = true;
                    mEtSearch.setText(name);
                    // Nulling nameAdapter switches row clicks to opening videos.
                    nameAdapter = null;
                    adapterDatas.clear();
                    HomeResourceListBean indexBean;
                    // The same response is parsed twice: once above for its code, once here for
                    // the resource list.
                    indexBean = JSON.parseObject(response, HomeResourceListBean.class);
                    adapterDatas.addAll(indexBean.getResources());
                    mLayoutClear.setVisibility(View.GONE);
                    // adapter is null after history or suggestions were shown, so a fresh adapter
                    // is attached; otherwise the existing one is refreshed.
                    if (adapter == null) {
                        adapter = new DictFragmentAdapter(aty, adapterDatas);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                    // An empty result shows a toast and is not saved to history.
                    if (adapterDatas.isEmpty()) {
                        Toasts.toastTxt(aty, "您搜索的信息不存在！");
                    } else {
                        VideoNameRecordBean bean = new VideoNameRecordBean(name);
                        // Deleting rows with the same name first stores each name only once, as
                        // the newly saved row that the id-descending query reads.
                        db.delete(VideoNameRecordBean.class, "name=?", new String[]{name});
                        db.save(bean);
                    }
                } else {
                    Toasts.toastTxt(aty, resultBean.getDesc());
                }
            }

            // Failures get no handling here beyond the base callback.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Loads at most ten history rows in descending id order, shows the clear-history layout,
     * reuses the names adapter when present, and drops the results adapter so row clicks search
     * names.
     */
    private void setNameRecord() {
        List<VideoNameRecordBean> nameList = db.queryAll(VideoNameRecordBean.class, "id desc limit 10");
        nameAdapterDatas.clear();
        for (VideoNameRecordBean n : nameList) {
            nameAdapterDatas.add(n.getName());
        }
        mLayoutClear.setVisibility(View.VISIBLE);
        if (nameAdapter == null) {
            nameAdapter = new VideoNameRecordAdapter(mListView, nameAdapterDatas);
            mListView.setAdapter(nameAdapter);
        } else {
            nameAdapter.setDatas(nameAdapterDatas);
        }
        adapter = null;
    }

    /** Debounces keyword input and fetches name suggestions 500 ms after the last change. */
    private class PromptRunnable implements Runnable {
        /**
         * Latest keyword pushed; run reads it when the delay expires.
         */
        String keyWord;
        Handler handler = new Handler();

        /**
         * Removing the pending run before posting restarts the wait: typing "a", "ab" and "abc"
         * within 500 ms leads to a single fetch for "abc".
         */
        public void pushKeyWord(String keyWord) {
            this.keyWord = keyWord;
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }

        @Override
        public void run() {
            // The network is checked when the run fires, not when the keyword was pushed.
            if (SystemTool.checkNet(VideoSearchActivity.this)) {
                HttpUtil.getVideoNameFromKey(VideoSearchActivity.this, keyWord, new HttpCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        VideoNamesBean namesBean = JSON.parseObject(response, VideoNamesBean.class);
                        // A non-200 code shows the server's description and leaves the current
                        // list as it is.
                        if (namesBean.getCode() != 200) {
                            Toasts.toastTxt(aty, namesBean.getDesc());
                        } else {
                            nameAdapterDatas.clear();
                            nameAdapterDatas.addAll(namesBean.getNames());
                            mLayoutClear.setVisibility(View.GONE);
                            if (nameAdapter == null) {
                                nameAdapter = new VideoNameRecordAdapter(mListView, nameAdapterDatas);
                                mListView.setAdapter(nameAdapter);
                            } else {
                                nameAdapter.setDatas(nameAdapterDatas);
                            }
                            adapter = null;
                            // wordSearching changes only after suggestions have been shown.
                            wordSearching = keyWord;
                            super.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // errorNo -1 gets the connect_fail message and any other code net_fail.
                        if (errorNo == -1) {
                            Toasts.toastID(aty, R.string.connect_fail);
                            return;
                        } else {
                            Toasts.toastID(aty, R.string.net_fail);
                        }
                    }
                });
            } else {
                Toasts.toastID(VideoSearchActivity.this, R.string.no_net);
            }
        }
    }
}
