/*
 * Shows a dictionary entry that was stored earlier, for the word passed in the launching intent's
 * "word" extra, without a fresh lookup. initData prepares the phonetic font, the database handle,
 * the screen size, a single MediaPlayer and the speaker animation. initWidget then relies on those
 * fields: it reads the cached row for the word, parses its JSON into a SeekWordBean and hands it
 * to code200, which fills every view. Taps on a phonogram play that accent's audio through the
 * shared player while the speaker icon animates. onPause and onDestroy stop that player, and
 * onDestroy releases it.
 */
package com.dranoro.rrdict.ui.activity.seekWord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SeekWordSubAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.RecordBean;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class WordCacheInfoActivity extends TopTemplate {

    @BindView(id = R.id.search_et)
    private EditText mEtSearch;

    @BindView(id = R.id.scrollview)
    private ScrollView mScrollView;
    @BindView(id = R.id.result_layout)
    private LinearLayout mLayoutResult;
    @BindView(id = R.id.no_word_layout)
    private LinearLayout mLayoutNoword;
    @BindView(id = R.id.no_net_word_layout)
    private LinearLayout mLayoutNoNet;

    @BindView(id = R.id.prompt)
    private TextView mTvPrompt;
    @BindView(id = R.id.no_net_word_tv)
    private TextView mTvNoNetWord;
    @BindView(id = R.id.no_net_en_phonogram)
    private TextView mTvNoNetEnPhonogram;
    @BindView(id = R.id.no_net_am_phonogram)
    private TextView mTvNoNetAmPhonogram;
    @BindView(id = R.id.no_net_paraphrase)
    private TextView mTvNoNetParaphrase;
    @BindView(id = R.id.no_word_img)
    private ImageView mImgPrompt;
    @BindView(click = true, id = R.id.no_net_add_vocab_img)
    private ImageView mImgNoNetAddVocab;

    @BindView(id = R.id.seek_word_tv)
    private TextView mTvSeekWord;
    @BindView(id = R.id.seek_search_layout)
    private RelativeLayout mLayoutsearch;
    @BindView(id = R.id.title)
    private TextView mTvTitle;

    @BindView(click = true, id = R.id.search_tv)
    private TextView mTvSearch;

    @BindView(click = true, id = R.id.back_img)
    private ImageView mImgback;
    @BindView(click = true, id = R.id.clean_img)
    private ImageView mImgclear;
    @BindView(click = true, id = R.id.trash_img)
    private ImageView mImgTrash;
    @BindView(click = true, id = R.id.down_img)
    private ImageView mImgDown;
    @BindView(click = true, id = R.id.add_vocab_img)
    private ImageView mImgAddVocab;
    @BindView(click = true, id = R.id.seek_trumpet_img)
    private ImageView mImgTrumpet;
    @BindView(id = R.id.dict_trumpet_img)
    private ImageView dictTrumpetImg;
    @BindView(click = true, id = R.id.setting_layout)
    private LinearLayout mLayoutSetting;

    @BindView(id = R.id.siji)
    private ImageView mImgSiji;
    @BindView(id = R.id.liuji)
    private ImageView mImgLiuji;
    @BindView(id = R.id.tof)
    private ImageView mImgTof;
    @BindView(id = R.id.yasi)
    private ImageView mImgYasi;
    @BindView(id = R.id.sat)
    private ImageView mImgSat;
    @BindView(id = R.id.gre)
    private ImageView mImgGre;
    @BindView(id = R.id.neep)
    private ImageView mImgNeep;

    @BindView(id = R.id.seek_paraphrase_tv)
    private TextView mTvParaphrase;
    @BindView(id = R.id.seek_variantdesc_tv)
    private TextView mTvVariantdesc;
    @BindView(id = R.id.record_layout)
    private LinearLayout mLayoutRecord;
    @BindView(id = R.id.record_text_layout)
    private RelativeLayout mLayoutReTxt;
    @BindView(id = R.id.no_matter_word_tv)
    private TextView mTvNoMatterWord;
    @BindView(id = R.id.seek_sub_lv)
    private ListView mLvSub;

    @BindView(click = true, id = R.id.seek_en_phonogram)
    private TextView mTvEnPhonogram;
    @BindView(click = true, id = R.id.seek_am_phonogram)
    private TextView mTvAmPhonogram;
    @BindView(click = true, id = R.id.seek_sign_tv)
    private TextView mTvSign;

    /**
     * Never filled in the shown code; onDestroy clears it only when it is non-null and then drops
     * the reference.
     */
    private List<RecordBean> recordBeans;

    private SQLiteDB db;
    private SQLiteDB recommendDB;

    private Uri mImageCaptureUri;

    /**
     * Parsed entry that initWidget sets before any click can arrive; the phonogram click handlers
     * read its audio URLs.
     */
    private SeekWordBean seekWordBean;
    private SeekWordSubAdapter subAdapter;
    private AlphaAnimation mShowAction;

    /**
     * Shared by both accents, so starting one clip goes through the same player as the other; it
     * is released in onDestroy and must not be used after that.
     */
    private MediaPlayer mp;
    /**
     * Animation taken from dictTrumpetImg's background in initData; the click handlers, the
     * playback callbacks and onPause all start or stop this one instance.
     */
    private AnimationDrawable anim;

    private String itWord;
    private String original = "";

    // Drives the trumpet icon animation according to playback state messages
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Constants.STARTPLAY) {
                mImgTrumpet.setVisibility(View.VISIBLE);
                mImgTrumpet.setBackgroundResource(R.drawable.trumpet_animation);
                // The background was just replaced, so the drawable has to be fetched again before
                // it can be started; this local shadows the anim field.
                AnimationDrawable anim = (AnimationDrawable) mImgTrumpet.getBackground();
                anim.start();
            } else if (msg.what == Constants.STOPPLAY) {
                mImgTrumpet.setBackgroundResource(R.drawable.trumpet1);
                mImgTrumpet.setVisibility(View.GONE);
            } else if (msg.what == Constants.ERRORPLAY) {
                dictTrumpetImg.setBackgroundResource(R.drawable.trumpet1);
                dictTrumpetImg.setVisibility(View.GONE);
                Toasts.toastID(WordCacheInfoActivity.this, R.string.play_music_failed);
            }
            return false;
        }
    });

    private ProgressDialog progressDialog;

    @Override
    protected void init(LinearLayout layout) {

        layout.addView(getLayoutInflater().inflate(R.layout.activity_seekword, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Filled with the display size in initData; code200 uses point.x as the available width when
     * laying out the two phonograms.
     */
    private Point point = new Point();

    @Override
    @SuppressLint("NewApi")
    public void initData() {
        mFace = Typeface.createFromAsset
                (getAssets(), "font/phonetic.ttf");
        // Same database configuration as the application object; code200's callers and the
        // add-to-vocabulary action both go through this handle.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        SQLiteDBConfig config = new SQLiteDBConfig(this);
        config.setDbName("91dict.db");
        config.setDbDirectoryPath(Constants.DATABASE_URL);
        config.setVersion(3);
        recommendDB = SQLiteDBFactory.createSQLiteDB(config);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must run before initWidget, because code200 compares the phonogram widths against
        // point.x.
        wm.getDefaultDisplay().getSize(point);

        mp = new MediaPlayer();
        itWord = getIntent().getStringExtra("word");
        original = itWord;

        // The background is set here once so anim can be captured and reused by every playback
        // instead of being looked up per click.
        dictTrumpetImg.setBackgroundResource(R.drawable.trumpet_animation);
        anim = (AnimationDrawable) dictTrumpetImg.getBackground();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在处理请稍后");
        progressDialog.setCancelable(false);

        super.initData();
    }

    @Override
    public void initWidget() {
        mImgDown.setVisibility(View.GONE);
        mTvNoMatterWord.setVisibility(View.GONE);
        mLayoutsearch.setVisibility(View.GONE);
        mLayoutRecord.setVisibility(View.GONE);

        mTvEnPhonogram.setTypeface(mFace);
        mTvAmPhonogram.setTypeface(mFace);
        mTvNoNetEnPhonogram.setTypeface(mFace);
        mTvNoNetAmPhonogram.setTypeface(mFace);

        // With no word extra there is nothing to look up, so the activity closes itself right
        // away.
        if (getIntent().getStringExtra("word") != null) {
            String word = getIntent().getStringExtra("word");
            setOurTitle(word);

            Logs.i(System.currentTimeMillis() + "     1");
            // Looks the word up by its name column; the stored JSON is then parsed into the same
            // bean type a live lookup would produce, so code200 can render it unchanged.
            WordCacheBean wordCacheBean = db.queryOne(WordCacheBean.class, "name=?", new String[]{word});
            Logs.i(System.currentTimeMillis() + "     2");
            seekWordBean = JSON.parseObject(wordCacheBean.getJson(), SeekWordBean.class);
            Logs.i(System.currentTimeMillis() + "     3");
            code200(seekWordBean);
            Logs.i(System.currentTimeMillis() + "     4");
            mLvSub.setVisibility(View.VISIBLE);
            //延迟scroll到顶部 有用
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            }, 10);

            mTvSeekWord.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(mTvSeekWord.getText().toString());
                    Toasts.toastTxt(WordCacheInfoActivity.this, "已复制到剪切板");
                    // Returning false reports the long click as not handled, so other long-click
                    // handling on the view can still run after the copy.
                    return false;
                }
            });

            mTvParaphrase.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(mTvParaphrase.getText().toString());
                    Toasts.toastTxt(WordCacheInfoActivity.this, "已复制到剪切板");
                    return false;
                }
            });
            super.initWidget();
        } else {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        dictTrumpetImg.setVisibility(View.GONE);

        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_vocab_img:
                // Reads the text as displayed; for the paraphrase that is the plain text produced
                // by Html.fromHtml, not the markup.
                String word = mTvSeekWord.getText().toString();
                String paraphrase = mTvParaphrase.getText().toString();
                Utility.addToNote(this, db, point, word, paraphrase);
                break;
            case R.id.back_img:
                finish();
                break;

            case R.id.seek_am_phonogram:
                // Any clip that is still animating is cleared first, so the icon never shows for a
                // previous accent when this one has no audio.
                anim.stop();
                dictTrumpetImg.setVisibility(View.GONE);
                if (StringUtils.isEmpty(seekWordBean.getAmericaAudio())) {
                    Toasts.toastID(aty, R.string.no_sound);
                    // return instead of break means super.onClick is not reached for this click
                    // when the entry has no American audio.
                    return;
                } else {
                    dictTrumpetImg.setVisibility(View.VISIBLE);
                    anim.start();
                    // Both completion and error stop the animation and hide the icon, so the icon
                    // is visible only while a clip is playing; prepare needs no action here.
                    Utility.startMedia(mp, seekWordBean.getAmericaAudio(), new Utility.MediaCallback() {
                        @Override
                        public void callback(MediaPlayer mediaPlayer) {
                            anim.stop();
                            dictTrumpetImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void error() {
                            anim.stop();
                            dictTrumpetImg.setVisibility(View.GONE);
                            Toasts.toastID(WordCacheInfoActivity.this, R.string.play_music_failed);
                        }

                        @Override
                        public void prepare() {

                        }
                    });
                }
                break;
            case R.id.seek_en_phonogram:
                anim.stop();
                dictTrumpetImg.setVisibility(View.GONE);
                // Same flow as the American case, using the English audio URL; an empty URL again
                // returns before super.onClick.
                if (StringUtils.isEmpty(seekWordBean.getEnglishAudio())) {
                    Toasts.toastID(aty, R.string.no_sound);
                    return;
                } else {
                    dictTrumpetImg.setVisibility(View.VISIBLE);
                    anim.start();
                    Utility.startMedia(mp, seekWordBean.getEnglishAudio(), new Utility.MediaCallback() {
                        @Override
                        public void callback(MediaPlayer mediaPlayer) {
                            anim.stop();
                            dictTrumpetImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void error() {
                            anim.stop();
                            dictTrumpetImg.setVisibility(View.GONE);
                            Toasts.toastID(WordCacheInfoActivity.this, R.string.play_music_failed);
                        }

                        @Override
                        public void prepare() {
                        }
                    });
                }
                break;
            case R.id.setting_layout:
                TvSettingDialog dialog = new TvSettingDialog(this, false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The keyboard is hidden after a 100 ms delay once the settings dialog is
                        // cancelled, rather than at the moment it closes.
                        mEtSearch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                            }
                        }, 100);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
        // Reached for every click except a phonogram tap whose audio URL is empty.
        super.onClick(v);
    }


    /**
     * Fills the result screen from one parsed entry and hides the no-result, offline and record
     * panels, so only the scroll view with the entry stays visible.
     */
    private void code200(SeekWordBean seekWordBean) {
        // Entries flagged as Chinese get no add-to-vocabulary button.
        if(seekWordBean.isChinese()) {
            mImgAddVocab.setVisibility(View.GONE);
        } else {
            mImgAddVocab.setVisibility(View.VISIBLE);
        }
        // A failure while hiding the keyboard is ignored so the entry is still rendered.
        try {
            SystemTool.hideKeyBoard(this);
        } catch (Exception e) {
        }
        mScrollView.setVisibility(View.VISIBLE);
        mLayoutNoNet.setVisibility(View.GONE);
        mLayoutRecord.setVisibility(View.GONE);
        mLayoutNoword.setVisibility(View.GONE);

        mTvSeekWord.setText(seekWordBean.getWord());
        // Each phonogram is shown only when present and is prefixed with its localized accent
        // label; an empty one is hidden instead of shown blank.
        if(StringUtils.isEmpty(seekWordBean.getEnglishPhonogram())){
            mTvEnPhonogram.setVisibility(View.GONE);
        }else{
            mTvEnPhonogram.setText(getString(R.string.English) + seekWordBean.getEnglishPhonogram());
            mTvEnPhonogram.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isEmpty(seekWordBean.getAmericaPhonogram())){
            mTvAmPhonogram.setVisibility(View.GONE);
        }else{
            mTvAmPhonogram.setText(getString(R.string.America) + seekWordBean.getAmericaPhonogram());
            mTvAmPhonogram.setVisibility(View.VISIBLE);
        }

        // UNSPECIFIED specs with size 0 let each TextView report its natural single-line width,
        // which the fit check below needs before layout has happened.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mTvAmPhonogram.measure(w, h);
        mTvEnPhonogram.measure(w, h);
        RelativeLayout.LayoutParams layoutParams;

        int amWidth = mTvAmPhonogram.getMeasuredWidth();
        int enWidth = mTvEnPhonogram.getMeasuredWidth();
        // Put the American phonogram on its own line when both don't fit side by side
        if (amWidth + enWidth > point.x - 150) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.seek_en_phonogram);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(0, 20, 0, 0);
            mTvAmPhonogram.setLayoutParams(layoutParams);
        } else {
            // The side-by-side case copies the English phonogram's top margin so both labels start
            // on the same baseline row, with 20 px between them.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvEnPhonogram.getLayoutParams();
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.seek_word_tv);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.seek_en_phonogram);
            layoutParams.setMargins(20, params.topMargin, 0, 0);
            mTvAmPhonogram.setLayoutParams(layoutParams);
        }
        // Each exam badge is shown only when the entry's tags contain its code, and hidden
        // otherwise, so badges never carry over from a previous state.
        mImgSiji.setVisibility(seekWordBean.getTags().contains("CET4") ? View.VISIBLE : View.GONE);
        mImgLiuji.setVisibility(seekWordBean.getTags().contains("CET6") ? View.VISIBLE : View.GONE);
        mImgTof.setVisibility(seekWordBean.getTags().contains("TOEFL") ? View.VISIBLE : View.GONE);
        mImgYasi.setVisibility(seekWordBean.getTags().contains("IELTS") ? View.VISIBLE : View.GONE);
        mImgSat.setVisibility(seekWordBean.getTags().contains("NCEE") ? View.VISIBLE : View.GONE);
        mImgGre.setVisibility(seekWordBean.getTags().contains("GRE") ? View.VISIBLE : View.GONE);
        mImgNeep.setVisibility(seekWordBean.getTags().contains("NEEP") ? View.VISIBLE : View.GONE);

        // Html.fromHtml treats raw newlines as plain whitespace, so they are turned into <br> tags
        // to keep the paraphrase's line breaks.
        String htmlLinkText = seekWordBean.getParaphrase().replace("\n","<br>");
        mTvParaphrase.setText(Html.fromHtml(htmlLinkText));
        mTvVariantdesc.setText(seekWordBean.getVariantDesc());
        mTvSign.setVisibility(View.GONE);

        // When there is no variant description both the text and its separator view are hidden;
        // nothing here shows them again.
        if(StringUtils.isEmpty(seekWordBean.getVariantDesc() )){
            mTvVariantdesc.setVisibility(View.GONE);
            findViewById(R.id.variantdesc_view).setVisibility(View.GONE);
        }
        subAdapter = new SeekWordSubAdapter(mLvSub, seekWordBean.getSubtitles(), seekWordBean.getWord(), seekWordBean, true);
        // The subtitle list adapter is attached 300 ms later instead of right away.
        mLvSub.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLvSub.setAdapter(subAdapter);
            }
        }, 300);

        // The subtitle settings entry is offered only when the entry has at least one subtitle.
        if (seekWordBean.getSubtitles().isEmpty()) {
            mLayoutSetting.setVisibility(View.GONE);
        } else {
            mLayoutSetting.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {

        // The player is stopped and reset only while it is playing; an idle player is left as it
        // is.
        if(mp.isPlaying()) {
            mp.stop();
            mp.reset();
        }
        // Stops the speaker animation and hides the other trumpet icon even when no audio was
        // playing.
        anim.stop();
        mImgTrumpet.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (recordBeans != null) {
            recordBeans.clear();
        }
        // MediaPlayer.isPlaying and stop can throw IllegalStateException in some player states;
        // catching here lets release and the remaining teardown still run.
        try {
            if(mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordBeans = null;
        seekWordBean = null;
        // Cancels every request queued on the shared HTTP client, not only requests made from this
        // screen.
        HttpUtil.kjHttp.cancelAll();
        super.onDestroy();
    }
}
