/*
 * Runs a hands-free listening session over a shuffled list of words. For each word it plays the
 * pronunciation, then the audio of each example subtitle clip returned for that word, and repeats
 * every clip a configured number of times before moving on. With a nonzero vwtid in the launching
 * intent the words come from a server video word list; otherwise they come from local word book
 * rows for the intent's tag. setData builds the list, getWordNoteData fetches and shows one word,
 * and playMusic, nextMusic and previousVideo chain the clips through MediaPlayer completion
 * callbacks. The word position wordNoteIndex, the clip position playIndex, the current subtitle
 * and the repeat counter playCount are shared across all of them.
 */
package com.dranoro.rrdict.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.index.VideoWordListBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.NextSubtitle;
import com.dranoro.rrdict.mode.seekword.PrevSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Every field marked click = true is a button whose id is handled in widgetClick.
 */
@SuppressWarnings("deprecation")
public class WordNoteFMBakActivity extends BaseActivity {
    @BindView(id = R.id.audio_current_cn_title, click = false)
    private MagicTextView mTvAudioCurrentTitleCN;
    @BindView(id = R.id.audio_current_en_title, click = false)
    private MagicTextView mTvAudioCurrentTitleEN;
    @BindView(id = R.id.audio_next_title, click = false)
    private TextView mTvAudioNextTitle;
    @BindView(id = R.id.audio_play_pic_img, click = false)
    private ImageView mImgAudioPic;
    @BindView(id = R.id.audio_prev_title, click = false)
    private TextView mTvAudioPrevTitle;
    @BindView(id = R.id.audio_title, click = false)
    private TextView mTvAudioTitle;
    @BindView(id = R.id.layout_load_img, click = false)
    private ImageView mImgLayoutLoad;
    @BindView(id = R.id.position_num_tv)
    private TextView mTvPositionNum;

    @BindView(id = R.id.back_img, click = true)
    private ImageView mImgback;
    @BindView(id = R.id.audio_share_img, click = true)
    private ImageView mImgAudioShare;
    @BindView(id = R.id.audio_play_word_tv)
    private TextView mTvAudioWord;
    @BindView(id = R.id.audio_play_paraphrase_tv)
    private TextView mTvAudioParaphrase;
    @BindView(id = R.id.audio_previous_img, click = true)
    private TextView mImgAudioPrevious;
    @BindView(id = R.id.audio_next_img, click = true)
    private TextView mImgAudioNext;
    @BindView(id = R.id.audio_previous_word_img, click = true)
    private TextView mImgAudioPreviousWord;
    @BindView(id = R.id.audio_next_word_img, click = true)
    private TextView mImgAudioNextWord;
    @BindView(id = R.id.audio_play_img, click = true)
    private TextView mImgAudioPlay;
    @BindView(id = R.id.all_layout)
    private RelativeLayout mLayoutAll;
    /**
     * Database handle for the word book rows and the ListenedBean records that mark words as
     * heard.
     */
    private SQLiteDB db;
    private AnimationDrawable anim;
    /**
     * Screen size, filled in initData. Its x sets the clip image width, and the whole point is
     * passed to Utility.addToNote.
     */
    private Point point;
    private Intent intent;
    /**
     * Index of the shown clip within seekWordBean's subtitles. nextMusic and previousVideo can
     * move it one past either end while they decide whether to change word.
     */
    private int playIndex = 0;
    private int type;

    // 单词本
    private int wordNoteIndex = 0;
    /**
     * One player serves both the word pronunciations and the clip audio. onDestroy releases it and
     * sets it to null.
     */
    private MediaPlayer myMediaPlayer;
    /**
     * Set by a playback error in playMusic. While it is true, completions there advance nothing,
     * so playback stops until a clip or word button clears it.
     */
    private boolean isError = false;
    /**
     * Number of times the current clip has played. It is reset to 1 for each new clip or word.
     */
    int playCount = 1;
    /**
     * Times each clip is played, read from preferences with a default of 1. With 3, completions
     * raise playCount to 2 and 3, which replay the clip, then to 4, which moves on.
     */
    private int circleSum = 0;
    /**
     * Clip picked by setAudioData from seekWordBean at playIndex. nextMusic sets it to null when
     * it moves to a new word.
     */
    private Subtitle subtitle;
    private VideoWordListBean words;
    private List<WordBookBean> sourceDateList;
    private SeekWordBean seekWordBean;
    private List<VideoWordBean> allWords = new ArrayList<VideoWordBean>();
    /**
     * Words of the session kept as a set, so duplicates collapse to one entry. Ignored words are
     * removed from it before it is copied into listenWordsList.
     */
    private HashSet<String> allWordsSet = new HashSet<String>();
    /**
     * Words already recorded as listened. It is filled from the database when skipping is on, and
     * grows as each word loads, so a word is saved only once per session.
     */
    private HashSet<String> ignorWordsSet = new HashSet<String>();
    /**
     * When true, words stored as listened are dropped, but only from the server word list.
     */
    boolean isIgnor;
    /**
     * Shuffled playing order, indexed by wordNoteIndex.
     */
    private List<String> listenWordsList = new ArrayList<String>();

    @Override
    public void setRootView() {
        // Keeps the screen on. A screen timeout would otherwise trigger onPause, which pauses
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_play);
    }

    @Override
    public void initData() {
        // Reads the repeat count, opens the database, measures the screen and starts the loading
        // animation. getWordNoteData stops the animation once the first word response arrives.
        circleSum = PreferenceHelper.readInt(this, Constants.SHAREDPREFERENCENAME,
                Constants.CIRCLE_SUM, 1);
        SQLiteDBConfig config = new SQLiteDBConfig(this);
        db = SQLiteDBFactory.createSQLiteDB(config);
        point = new Point();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        // The content stays hidden behind the loading image until the first seekWord response.
        mLayoutAll.setVisibility(View.GONE);
        mImgLayoutLoad.setVisibility(View.VISIBLE);
        mImgLayoutLoad.setBackgroundResource(R.drawable.video_load_animation);
        anim = (AnimationDrawable) mImgLayoutLoad.getBackground();
        anim.start();

        sourceDateList = db.queryAll(WordBookBean.class);
        myMediaPlayer = new MediaPlayer();
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        mImgAudioShare.setImageResource(R.drawable.video_add);

        super.initData();
    }

    @Override
    public void initWidget() {
        // setData runs here, after initData, because it needs db and intent to be set.
        setData();
        super.initWidget();
    }

    /**
     * Builds listenWordsList from one of two sources and starts the first word. In either branch
     * an empty set shows a toast and finishes the activity.
     */
    private void setData() {

        // Zero means no video word list was passed, so the local word book branch is used.
        int vwtid = intent.getIntExtra("vwtid", 0);
        isIgnor = PreferenceHelper.readBoolean(this, Constants.SHAREDPREFERENCENAME,
                Constants.IS_IGNOR, false);
        if (vwtid != 0) {
            HttpUtil.getVideoWords(this, vwtid, 0, new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    if (!StringUtils.isEmpty(t)) {
                        Logs.i(t);
                        // Every returned word goes into the set, so a word listed twice in the
                        // response is played once.
                        words = JSON.parseObject(t, VideoWordListBean.class);
                        allWords = words.getWords();
                        for (VideoWordBean b : allWords) {
                            allWordsSet.add(b.getWord());
                        }
                        if (!words.getWords().isEmpty()) {
                            if (isIgnor) {
                                // Rows with lOrW 0 are the ones getWordNoteData saves for each
                                // word it loads.
                                List<ListenedBean> listenedBeanList = db.query(
                                        ListenedBean.class, "lOrW=?",
                                        new String[] { "0" });
                                // Listened words also go into ignorWordsSet so getWordNoteData
                                // does not save them again.
                                for (ListenedBean b : listenedBeanList) {
                                    ignorWordsSet.add(b.getWord());
                                }
                                if (listenedBeanList != null
                                        && !listenedBeanList.isEmpty()) {
                                    allWordsSet.removeAll(ignorWordsSet);
                                }
                            }
                            // This branch is also reached when the filter removed every word.
                            if (allWordsSet.size() == 0) {
                                Toasts.toastTxt(WordNoteFMBakActivity.this, "当前单词已全部听过");
                                finish();
                                return;
                            }
                            // The set's order is arbitrary, and shuffling gives a random order
                            // each session. Playback starts at index 0.
                            listenWordsList.addAll(allWordsSet);
                            Collections.shuffle(listenWordsList);
                            getWordNoteData(listenWordsList.get(wordNoteIndex), false);
                        } else {
                            // An empty list closes the screen, as an empty word book does.
                            Toasts.toastTxt(WordNoteFMBakActivity.this, "当前单词已全部听过");
                            finish();
                        }
                        super.onSuccess(t);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Error -1 is reported as a connection failure and any other code as a network
                    // failure.
                    if (errorNo == -1) {
                        Toasts.toastID(WordNoteFMBakActivity.this, R.string.connect_fail);
                    } else {
                        Toasts.toastID(WordNoteFMBakActivity.this, R.string.net_fail);
                    }
                    super.onFailure(errorNo, strMsg);
                }
            });
        } else {
            String tag = getIntent().getStringExtra("tag");
            // Only rows whose tag equals the intent's tag and whose deleted column is 0 are taken.
            // isIgnor is not applied here.
            List<WordBookBean> list = db.query(WordBookBean.class,
                    "tag=? and deleted=?", new String[] { tag, "0" });
            for (WordBookBean b : list) {
                allWordsSet.add(b.getWord());
            }
            if (allWordsSet.size() == 0) {
                Toasts.toastTxt(WordNoteFMBakActivity.this, "当前单词已全部听过");
                finish();
                return;
            } else {
                listenWordsList.addAll(allWordsSet);
                Collections.shuffle(listenWordsList);
                getWordNoteData(listenWordsList.get(wordNoteIndex), false);
            }
        }

    }

    /**
     * Fetches one word's data for the intent's vid, shows the word, its paraphrase and one clip,
     * then plays the pronunciation followed by that clip. playEndSubtitle starts from the last
     * clip instead of the first; previousVideo uses it when stepping back past a word's first
     * clip. Only a 200 code updates the screen and records the word as listened.
     */
    private void getWordNoteData(final String word, final boolean playEndSubtitle) {
        HttpUtil.seekWord(this, word, 0, getIntent().getIntExtra("vid", 0),
                new HttpCallBack() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onSuccess(String t) {
                        // The loading animation is dismissed on any successful response, before
                        // the code is checked.
                        anim.stop();
                        mLayoutAll.setVisibility(View.VISIBLE);
                        mImgLayoutLoad.setVisibility(View.GONE);
                        Logs.i(t);
                        seekWordBean = JSON.parseObject(t, SeekWordBean.class);
                        if (seekWordBean != null) {
                            if (seekWordBean.getCode() == 200) {
                                playIndex = 0;
                                // The position is 1-based, so wordNoteIndex 0 in a list of 12
                                // words shows 1/12.
                                mTvPositionNum.setText(wordNoteIndex + 1 + "/"
                                        + listenWordsList.size());
                                // A word without clips is skipped. nextMusic raises playIndex to
                                // 1, which is past the empty list, so it moves to the next word or
                                // ends the session.
                                if (seekWordBean.getSubtitles().isEmpty()) {
                                    nextMusic();
                                    return;
                                }
                                if (playEndSubtitle) {
                                    // With 4 clips this starts at playIndex 3.
                                    playIndex = seekWordBean.getSubtitles().size() - 1;
                                }

                                mTvAudioWord.setText(seekWordBean.getWord());
                                mTvAudioParaphrase.setText(Html.fromHtml(seekWordBean
                                        .getParaphrase()));
                                mTvAudioParaphrase
                                        .setMovementMethod(LinkMovementMethod.getInstance());
                                // Html.fromHtml turns the paraphrase's links into URLSpans. The
                                // text is copied, all spans are cleared, and each link range gets
                                // a MyURLSpan. Links then draw white without underline, clicks on
                                // them do nothing, and any other HTML formatting is dropped.
                                CharSequence text = mTvAudioParaphrase.getText();
                                if (text instanceof Spannable) {
                                    int end = text.length();
                                    Spannable sp = (Spannable) mTvAudioParaphrase
                                            .getText();
                                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                                    SpannableStringBuilder style = new SpannableStringBuilder(
                                            text);
                                    // Without clearing, the original URLSpans would stay under the
                                    // new spans and still handle clicks.
                                    style.clearSpans();// should clear old spans
                                    for (URLSpan url : urls) {
                                        MyURLSpan myURLSpan = new MyURLSpan();
                                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                                sp.getSpanEnd(url),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    mTvAudioParaphrase.setText(style);
                                }
                                // This must run before the pronunciation finishes, because its
                                // completion callback reads the subtitle set here.
                                setAudioData();
                                String audio;
                                // The America audio is preferred, and the English audio is used
                                // only when it is empty.
                                if (StringUtils.isEmpty(seekWordBean.getAmericaAudio())) {
                                    audio = seekWordBean.getEnglishAudio();
                                } else {
                                    audio = seekWordBean.getAmericaAudio();
                                }
                                // playCount restarts here, so the first clip playback after the
                                // pronunciation counts as the first of circleSum.
                                playCount = 1;
                                if (!StringUtils.isEmpty(audio)) {
                                    Utility.startMedia(myMediaPlayer, audio,
                                            new Utility.MediaCallback() {
                                                @Override
                                                public void prepare() {
                                                }

                                                @Override
                                                public void callback(
                                                        MediaPlayer mediaPlayer) {
                                                    StringBuilder sb = new StringBuilder();
                                                    final char[] ch = word
                                                            .toCharArray();
                                                    for (int i = 0, len = ch.length; i < len; i++) {
                                                        sb.append(ch[i] + "_");
                                                    }
                                                    // After the pronunciation, the clip audio plays if
                                                    // the clip has one; otherwise playback moves on.
                                                    if (subtitle != null
                                                            && subtitle.getCurrentSubtitle() != null
                                                            && !StringUtils.isEmpty(subtitle
                                                                    .getCurrentSubtitle()
                                                                    .getSubAudio())) {
                                                        playMusic(subtitle
                                                                .getCurrentSubtitle()
                                                                .getSubAudio());
                                                    } else {
                                                        nextMusic();
                                                    }
                                                }

                                                // A failed pronunciation only shows a toast. isError
                                                // is not set, and nothing further plays until a
                                                // button is pressed.
                                                @Override
                                                public void error() {
                                                    Toasts.toastID(
                                                            WordNoteFMBakActivity.this,
                                                            R.string.play_music_failed);
                                                }
                                            });
                                } else if (subtitle != null
                                        && subtitle.getCurrentSubtitle() != null
                                        && !StringUtils.isEmpty(subtitle
                                                .getCurrentSubtitle().getSubAudio())) {
                                    // With no pronunciation audio, the clip audio starts directly.
                                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                                } else {
                                    nextMusic();
                                }

                                // Any existing row for the word with lOrW 0 is deleted before the
                                // new one is saved. Adding the word to the set stops a second save
                                // in this session.
                                if (!ignorWordsSet.contains(word)) {
                                    ListenedBean bean = new ListenedBean();
                                    bean.setWord(word);
                                    bean.setlOrW(0);
                                    db.delete(ListenedBean.class,
                                            "word=? and lOrW=?", new String[] { word,
                                                    "0" });
                                    db.save(bean);
                                    ignorWordsSet.add(word);
                                }
                            } else if (seekWordBean.getCode() == 201) {

                            } else if (seekWordBean.getCode() == 504) {
                                Utility.getck(WordNoteFMBakActivity.this,
                                        new Utility.CKCallback() {

                                            @Override
                                            public void callback(CKBean ck) {
                                            }
                                        });

                            }
                            super.onSuccess(t);
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        Logs.e("onFailure****************************");
                        if (errorNo == -1) {
                            Toasts.toastID(WordNoteFMBakActivity.this,
                                    R.string.connect_fail);
                        } else {
                            Toasts.toastID(WordNoteFMBakActivity.this,
                                    R.string.net_fail);
                        }
                        super.onFailure(errorNo, strMsg);
                    }

                });
    }

    @Override
    public void widgetClick(View v) {
        // Handles the buttons bound with click = true.
        switch (v.getId()) {
        case R.id.back_img:
            finish();
            break;
        case R.id.audio_share_img:
            // 添加到生词本
            String word = mTvAudioWord.getText().toString();
            String paraphrase = mTvAudioParaphrase.getText().toString();
            Utility.addToNote(this, db, point, word, paraphrase);

            break;
        case R.id.audio_previous_img:
            // Clearing isError lets the playback chain continue after a failed clip.
            isError = false;
            previousVideo();
            Utility.setVideoChangeClickWait(mImgAudioPrevious);
            break;
        case R.id.audio_next_img:
            isError = false;
            nextMusic();

            Utility.setVideoChangeClickWait(mImgAudioNext);
            break;
        case R.id.audio_previous_word_img:
            // The word buttons only move within listenWordsList. At either end they show a toast
            // and keep the position.
            if (wordNoteIndex - 1 < 0) {
                Toasts.toastTxt(WordNoteFMBakActivity.this, "没有更多词了！");
                return;
            }
            String w;
            try {
                // The index changes before the lookup. The new word always starts from its first
                // clip.
                w = listenWordsList.get(--wordNoteIndex);
            } catch (Exception e) {
                return;
            }
            isError = false;
            getWordNoteData(w, false);
            Utility.setVideoChangeClickWait(mImgAudioPreviousWord);
            break;
        case R.id.audio_next_word_img:
            if (wordNoteIndex + 1 >= listenWordsList.size()) {
                Toasts.toastTxt(WordNoteFMBakActivity.this, "没有更多词了！");
                return;
            }
            try {
                w = listenWordsList.get(++wordNoteIndex);
            } catch (Exception e) {
                return;
            }
            isError = false;
            getWordNoteData(w, false);
            Utility.setVideoChangeClickWait(mImgAudioNextWord);
            break;
        case R.id.audio_play_img:
            // Toggles pause and resume. The icon and label are swapped to show the action the next
            // press will take.
            if (myMediaPlayer.isPlaying()) {
                Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
                mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
                        null, null);
                mImgAudioPlay.setText("开始");
                myMediaPlayer.pause();
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
                        null, null);
                mImgAudioPlay.setText("暂停");
                myMediaPlayer.start();
            }
            break;
        default:
            break;
        }
        super.widgetClick(v);
    }

    /**
     * Plays one clip's audio. On each completion it replays the clip until it has played circleSum
     * times, then calls nextMusic. If subtitle is null when a replay is due, the activity
     * finishes.
     */
    private void playMusic(String path) {
        Utility.startMedia(myMediaPlayer, path, new Utility.MediaCallback() {
            @Override
            public void prepare() {
            }

            @Override
            public void callback(MediaPlayer mediaPlayer) {
                // After an error, completion does nothing, so the chain waits for a button that
                // resets isError.
                if (!isError) {
                    playCount++;
                    if (playCount <= circleSum) {
                        if (subtitle == null) {
                            finish();
                            return;
                        }
                        if (subtitle.getCurrentSubtitle() == null) {
                            nextMusic();
                        } else {
                            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                        }
                    } else {
                        nextMusic();
                    }
                }
            }

            @Override
            public void error() {
                // Recording the error also makes onDestroy skip stop and only release the player.
                isError = true;
                Logs.d("---------------------------->onError");
                Toasts.toastID(WordNoteFMBakActivity.this, R.string.play_music_failed);
            }
        });
    }

    // 视频操作部分

    /**
     * 上一个视频
     */
    private synchronized void previousVideo() {
        // Steps back one clip and recurses past clips that have no current subtitle. Before the
        // first clip it loads the previous word at its last clip. At the first word it shows a
        // toast and restores playIndex to 0.
        playIndex--;
        playCount = 1;
        if (playIndex >= 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
            mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                    null);
            mImgAudioPlay.setText("暂停");
            setAudioData();
            if (subtitle != null) {
                if (subtitle.getCurrentSubtitle() == null) {
                    previousVideo();
                } else {
                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                }
            }
        } else {
            if (wordNoteIndex == 0) {
                Toasts.toastTxt(this, "没有更多片段了！");
                playIndex++;
            } else {
                // Passing true makes getWordNoteData start from that word's last clip.
                getWordNoteData(listenWordsList.get(--wordNoteIndex), true);
            }
        }

    }

    /**
     * 下一个视频
     */
    private synchronized void nextMusic() {
        // Steps forward one clip and recurses past clips with no current subtitle. Past the last
        // clip it loads the next word from its first clip, or after the last word shows a toast
        // and finishes. Example: with 2 clips at playIndex 1, playIndex becomes 2, which is out of
        // range, so wordNoteIndex advances.
        if (seekWordBean.getSubtitles() != null) {
            playIndex++;
            playCount = 1;
            if (playIndex < seekWordBean.getSubtitles().size()) {
                Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
                        null, null);
                mImgAudioPlay.setText("暂停");
                setAudioData();
                // A clip with no current subtitle is skipped, as previousVideo does.
                if (subtitle.getCurrentSubtitle() == null) {
                    nextMusic();
                } else {
                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                }
            } else {
                if (wordNoteIndex + 1 >= listenWordsList.size()) {
                    Toasts.toastTxt(WordNoteFMBakActivity.this, "您已听完所有单词！");
                    // playIndex is moved back onto the last clip before finishing.
                    playIndex--;
                    finish();
                } else {
                    wordNoteIndex++;
                    playIndex = 0;
                    // Clearing subtitle means playMusic's repeat step finds no clip until
                    // setAudioData runs for the new word.
                    subtitle = null;
                    getWordNoteData(listenWordsList.get(wordNoteIndex), false);
                }
            }
        }
    }

    /**
     * 下一次播放的设置
     */
    private void setAudioData() {
        // Shows the clip at playIndex: clears the four subtitle texts, stores the clip in
        // subtitle, sizes and loads its image, and fills the previous, current and next lines. If
        // playIndex is out of range or seekWordBean is null, nothing changes and subtitle keeps
        // its old value.
        if (playIndex >= 0 && seekWordBean != null
                && playIndex < seekWordBean.getSubtitles().size()) {
            mTvAudioNextTitle.setText("");
            mTvAudioPrevTitle.setText("");
            mTvAudioCurrentTitleCN.setText("");
            mTvAudioCurrentTitleEN.setText("");
            subtitle = seekWordBean.getSubtitles().get(playIndex);
            PrevSubtitle prevSubtitle = subtitle.getPrevSubtitle();
            CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
            NextSubtitle nextSubtitle = subtitle.getNextSubtitle();
            // A clip without a current part has nothing to show; the callers skip it.
            if (currentSubtitle == null) {
                return;
            }
            // The image is the screen width plus 2 pixels wide and keeps the clip's aspect ratio
            // from its wh string, written width*height. For a 1078 pixel screen and wh 16*9, the
            // width is 1080 and the height is 1080*9/16 = 607 after integer division.
            int width = point.x + 2;
            String[] s = subtitle.getCurrentSubtitle().getWh().split("\\*");
            int height = width * (Integer.parseInt(s[1]))
                    / (Integer.parseInt(s[0]));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // The image is placed below the word area.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.audio_word_layout);
            mImgAudioPic.setLayoutParams(layoutParams);
            // Glide is called only on the main thread; on any other thread no image is loaded.
            if (Util.isOnMainThread()) {
                // On Wi-Fi the image from getSubImgWifi is loaded, otherwise the one from
                // getSubImg. Both show the same placeholder while loading and on error.
                if (SystemTool.isWiFi(this)){
                    Glide.with(RRApplication.getContext())
                            .load(currentSubtitle.getSubImgWifi())
                            .placeholder(R.drawable.img_loading_bg)
                            .error(R.drawable.img_loading_bg)
                            .crossFade().into(mImgAudioPic);
                }else{
                    Glide.with(RRApplication.getContext())
                            .load(currentSubtitle.getSubImg())
                            .placeholder(R.drawable.img_loading_bg)
                            .error(R.drawable.img_loading_bg)
                            .crossFade().into(mImgAudioPic);
                }
            }

            mTvAudioTitle.setText(subtitle.getVideoName());
            // The previous and next clips show the original and the translation on two lines, with
            // em tags stripped.
            if (prevSubtitle != null) {
                mTvAudioPrevTitle.setText(ignorB(prevSubtitle.getOriginal() + "\r\n"
                        + prevSubtitle.getTranslation()));
            }
            // setHighLight gets the stripped text together with the raw text that still carries
            // the em tags.
            mTvAudioCurrentTitleEN.setHighLight(ignorB(currentSubtitle.getOriginal()),
                    currentSubtitle.getOriginal());
            mTvAudioCurrentTitleCN.setHighLight(ignorB(currentSubtitle.getTranslation()),
                    currentSubtitle.getTranslation());
            if (nextSubtitle != null) {
                mTvAudioNextTitle.setText(ignorB(nextSubtitle.getOriginal() + "\r\n"
                        + nextSubtitle.getTranslation()));
            }
        }
    }

    /**
     * Removes only em open and close tags. For example, "a <em>word</em>" becomes "a word", and
     * any other markup is kept.
     */
    private String ignorB(String text) {
        return text.replace("<em>", "").replace("</em>", "");
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only when no playback error was seen, and released either way.
        // Each call has its own try so a failed stop still reaches release. The reference is
        // nulled either way.
        if (!isError) {
            try {
                if (myMediaPlayer.isPlaying()) {
                    myMediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            myMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myMediaPlayer = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The button is switched to its start state, so pressing play later resumes from the
        // paused position.
        if (myMediaPlayer.isPlaying()) {
            Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
            mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
                    null);
            mImgAudioPlay.setText("开始");
            myMediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Replaces the paraphrase links. Clicking does nothing, and the link draws white without an
     * underline.
     */
    private class MyURLSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the standard link color and underline first, and both are
            // then overridden.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.white));
        }

    }
}
