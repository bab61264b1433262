/*
 * Shows one word from the word list for study and walks through the list one activity instance at
 * a time. After the audio-recording permission request, permissionSuc reads a list position and a
 * random flag from the launching intent, takes the row id from one of WordListActivity's static
 * lists, loads that row from the local database and asks the server to look the word up. The reply
 * builds a pager of one or three study fragments, while a 504 code refreshes the cookie and
 * repeats the lookup. The top-right button marks the word learned or resets its step counters,
 * then wordOver starts a new instance at the next position and closes the current one. A four-step
 * guide overlay appears until its last step has been dismissed once.
 */
package com.dranoro.rrdict.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.StudyFragmeAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUrl;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.wordBook.WordListActivity;
import com.dranoro.rrdict.ui.fragment.study.StudyFirstFragment;
import com.dranoro.rrdict.ui.fragment.study.StudySecondFragment;
import com.dranoro.rrdict.ui.fragment.study.StudyThirdFragment;
import com.dranoro.rrdict.ui.widget.MyViewPager;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PermissionUtil;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Serves as its own click listener for the header, guide and mark buttons, and as the permission
 * callback passed in initWidget.
 */
public class WordStudyActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, PermissionUtil.PermissionCallback {

    /**
     * Four guide overlays shown one after another; each ImageView bound with click = true sends
     * its tap to onClick, which hides its layout and shows the next.
     */
    @BindView(id = R.id.guide_layout)
    private RelativeLayout mLayoutGuide;
    @BindView(click = true, id = R.id.guide_know)
    private ImageView mImgGuide;
    @BindView(id = R.id.guide_layout1)
    private RelativeLayout mLayoutGuide1;
    @BindView(click = true, id = R.id.guide_know1)
    private ImageView mImgGuide1;
    @BindView(id = R.id.guide_layout2)
    private RelativeLayout mLayoutGuide2;
    @BindView(click = true, id = R.id.guide_know2)
    private ImageView mImgGuide2;
    @BindView(id = R.id.guide_layout3)
    private RelativeLayout mLayoutGuide3;
    @BindView(click = true, id = R.id.guide_know3)
    private ImageView mImgGuide3;


    /**
     * The header views are looked up by hand in initData rather than bound, and mTvTitle must be
     * set before a lookup reply arrives and page changes update it.
     */
    private TextView mTvBack;
    private TextView mTvTitle;

    private TextView mTvRight;

    /**
     * Page indicators: the selected page's dot gets the yellow shape and the rest get white, and
     * dots 2 and 3 are hidden when only one page exists.
     */
    @BindView(id = R.id.dot1)
    private ImageView dot1;
    @BindView(id = R.id.dot2)
    private ImageView dot2;
    @BindView(id = R.id.dot3)
    private ImageView dot3;

    private MyViewPager viewPager;
    /**
     * Created in initData; permissionSuc and the mark button both read and write through it, so it
     * must exist before either runs.
     */
    private SQLiteDB db;
    private List<Fragment> fragments;

    private StudyFirstFragment studyFirstFragment;
    private StudySecondFragment studySecondFragment;
    private StudyThirdFragment studyThirdFragment;

    /**
     * Parsed lookup reply, handed to every study fragment.
     */
    private SeekWordBean seekWordBean;
    private String word;
    /**
     * Index into the static id list; wordOver increments it and passes it to the next instance.
     */
    private int position;
    private boolean isRandom;

    /**
     * Reloaded by id in permissionSuc and again when the mark button is tapped, so its learned
     * flag reflects the stored row at that moment.
     */
    private WordBookBean wordBookBean = new WordBookBean();

    /**
     * Primary key of the current row as a string; empty until permissionSuc picks it from the
     * list.
     */
    private String id = "";
    /**
     * Shared by the first lookup and by the retry after a cookie refresh, so a 504 reply loops
     * back into this same handler.
     */
    private HttpCallBack callBack = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            // An empty reply body is ignored, leaving the pager without an adapter.
            if (!StringUtils.isEmpty(t)) {
                seekWordBean = JSON.parseObject(t, SeekWordBean.class);
                // Codes other than 200 and 504 fall through with no feedback to the user.
                if (seekWordBean.getCode() == 200) {
                    studyFirstFragment = new StudyFirstFragment();
                    studySecondFragment = new StudySecondFragment();
                    studyThirdFragment = new StudyThirdFragment();
                    fragments = new ArrayList<>(3);
                    // One Bundle instance becomes the arguments of all three fragments, so each
                    // reads the same bean and word.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("seekWordBean", seekWordBean);
                    bundle.putString("word", word);
                    studyFirstFragment.setArguments(bundle);
                    studySecondFragment.setArguments(bundle);
                    studyThirdFragment.setArguments(bundle);
                    fragments.add(studyFirstFragment);
                    // The first page is always present; the second and third only when the word
                    // has subtitles. With none, the list holds a single page and dots 2 and 3 are
                    // removed.
                    if (!seekWordBean.getSubtitles().isEmpty()) {
                        fragments.add(studySecondFragment);
                        fragments.add(studyThirdFragment);
                    } else {
                        dot2.setVisibility(View.GONE);
                        dot3.setVisibility(View.GONE);
                    }
                    StudyFragmeAdapter adapter = new StudyFragmeAdapter(getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(adapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            switch (position) {
                                case 0:
                                    mTvTitle.setText("1/3");
                                    dot1.setBackgroundResource(R.drawable.shape_yellow_round);
                                    dot2.setBackgroundResource(R.drawable.shape_white_round);
                                    dot3.setBackgroundResource(R.drawable.shape_white_round);
                                    break;
                                case 1:
                                    mTvTitle.setText("2/3");
                                    dot2.setBackgroundResource(R.drawable.shape_yellow_round);
                                    dot1.setBackgroundResource(R.drawable.shape_white_round);
                                    dot3.setBackgroundResource(R.drawable.shape_white_round);
                                    break;
                                case 2:
                                    mTvTitle.setText("3/3");
                                    dot1.setBackgroundResource(R.drawable.shape_white_round);
                                    dot2.setBackgroundResource(R.drawable.shape_white_round);
                                    dot3.setBackgroundResource(R.drawable.shape_yellow_round);
                                    break;
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else if (seekWordBean.getCode() == 504) {
                    // refresh the cookie, then repeat the lookup
                    Utility.getck(WordStudyActivity.this, new Utility.CKCallback() {
                        @Override
                        public void callback(CKBean ck) {
                            // Same word and callback as the first request, so a successful retry
                            // lands in the 200 branch above.
                            HttpUtil.seekWord(WordStudyActivity.this, word, 2, callBack);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Any transport failure only shows a toast; the activity stays open without pages.
            Toasts.toastID(WordStudyActivity.this, R.string.net_fail);
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_word_study);
    }

    @Override
    public void initData() {
        // The guide shows only while the preference under the guide_study key is false; the last
        // guide step sets it to true.
        if (!PreferenceHelper.readBoolean(WordStudyActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_study))) {
            mLayoutGuide.setVisibility(View.VISIBLE);
        }

        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        viewPager = (MyViewPager) findViewById(R.id.id_page_vp);
        mTvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        super.initData();
    }

    @Override
    public void initWidget() {
        // Request code 1 matches the check in onRequestPermissionsResult; the word is loaded only
        // once permissionSuc runs.
        PermissionUtil.isPermissionGranted(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1, this);
        super.initWidget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_know:
                mLayoutGuide.setVisibility(View.GONE);
                mLayoutGuide1.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_know1:
                mLayoutGuide1.setVisibility(View.GONE);
                mLayoutGuide2.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_know2:
                mLayoutGuide2.setVisibility(View.GONE);
                mLayoutGuide3.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_know3:
                mLayoutGuide3.setVisibility(View.GONE);
                // Storing true keeps the whole guide sequence hidden on later launches.
                PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_study), true);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The row is reloaded so the learned flag matches the database, and all rows with
                // the same word are fetched so each one is updated, not only the row at id.
                wordBookBean = db.query(WordBookBean.class, id);
                final List<WordBookBean> wordBookBeens = db.query(WordBookBean.class, "word=?", new String[]{word});
                Logs.i(wordBookBean.toString());
                if (wordBookBean.getLearned() == 0) {
                    // Unlearned word: the dialog asks whether it is mastered. Yes marks every
                    // matching row learned, clears the three step counters and the sync flag,
                    // stamps learnTime, then moves on with a broadcast; no moves on with nothing
                    // saved.
                    DialogTool.createNormalDialog(this, "本词是否已掌握？", "是", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (WordBookBean bean : wordBookBeens) {
                                bean.setLearned(1);
                                bean.setStep1(0);
                                bean.setStep2(0);
                                bean.setStep3(0);
                                bean.setSync(0);
                                // Milliseconds divided by 1000 give whole seconds, e.g.
                                // 1,234,567,890 ms becomes 1,234,567 s, which fits in an int.
                                bean.setLearnTime((int) (System.currentTimeMillis() / 1000));
                                db.update(bean);
                            }
                            wordOver(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wordOver(false);
                        }
                    }).show();
                } else {
                    // Already learned: counters and the sync flag are cleared on every matching
                    // row, the learned flag stays, and no broadcast is sent.
                    for (WordBookBean bean : wordBookBeens) {
                        bean.setStep1(0);
                        bean.setStep2(0);
                        bean.setStep3(0);
                        bean.setSync(0);
                        db.update(bean);
                    }
                    wordOver(false);
                }
                break;
        }
    }

    @Override
    public void permissionSuc() {
        // Expects the launching intent to carry a bundle named "bundle" holding position and
        // random; wordOver builds exactly that.
        Bundle b = getIntent().getBundleExtra("bundle");
        position = b.getInt("position", 0);
        isRandom = b.getBoolean("random");
        // An empty intentList closes the activity; otherwise the random flag selects
        // randomIntentList instead, read at the same position.
        if (!WordListActivity.intentList.isEmpty()) {
            if (isRandom) {
                id = "" + String.valueOf(WordListActivity.randomIntentList.get(position));
            } else {
                id = "" + String.valueOf(WordListActivity.intentList.get(position));
            }
            wordBookBean = db.query(WordBookBean.class, id);
            word = wordBookBean.getWord();
            // Without a network the activity closes before any request, since the study pages come
            // only from the lookup reply.
            if (!SystemTool.checkNet(this)) {
                Toasts.toastTxt(this, getString(R.string.no_net));
                finish();
            } else {
                // A row without a word stops here: no request is sent and no adapter is set.
                if (word == null) {
                    return;
                } else {
                    HttpUtil.seekWord(this, word, 2, callBack);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denied first result for request 1 closes the activity; null or empty results, or
        // another request code, still go on to permissionSuc.
        boolean goon = true;
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toasts.toastTxt(this, getString(R.string.permission_toast));
                    goon = false;
                }
            }
        }
        if (!goon) {
            finish();
        } else {
            permissionSuc();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cancels the lookup request registered under the seek-word URL, so a late reply does not
        // build pages for a closed activity.
        HttpUtil.kjHttp.cancel(HttpUrl.SEEK_WORD);
        super.onDestroy();
    }

    /**
     * Advances by starting a new instance at position + 1 and closing this one. With an intentList
     * of size 5, position 4 satisfies 4 >= 4, so it reports the last word as done and closes;
     * position 2 starts a new instance at 3.
     */
    private void wordOver(boolean sendBrodcast) {
        if (sendBrodcast) {
            // The broadcast action comes from the learen_broadcast string and is sent only when
            // the word was just marked learned.
            sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
        }
        if (position >= WordListActivity.intentList.size() - 1) {
            Toasts.toastTxt(this, "您已学完最后一个单词！");
            onBackPressed();
        } else {
            position++;
            // Offline, it closes instead of opening a new instance that permissionSuc would finish
            // at once.
            if (!SystemTool.checkNet(this)) {
                Toasts.toastTxt(this, getString(R.string.no_net));
                onBackPressed();
                return;
            }
            Intent intent = new Intent(aty, WordStudyActivity.class);
            Bundle b = new Bundle();
            b.putInt("position", position);
            Logs.i("isRandom===" + isRandom);
            b.putBoolean("random", isRandom);
            intent.putExtra("bundle", b);
            startActivity(intent);
            // Runs after startActivity so the next word opens and this instance closes instead of
            // piling up under it.
            onBackPressed();
        }
    }

    /**
     * Only delegates; wordOver and the back button both close the activity through it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes nothing and skips super, so neither this activity nor its superclasses add anything
     * to the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
