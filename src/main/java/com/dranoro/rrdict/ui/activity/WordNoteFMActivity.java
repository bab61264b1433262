/*
 * Plays a shuffled list of words one by one: for each word it plays the word's pronunciation, then
 * the subtitle clips found for that word, and shows each clip's picture, its lines and the lines
 * around it. setData builds the word list from one of three sources (a server word list chosen by
 * vwtid, a word list passed in the intent, or the local word book for a tag), shuffles it and
 * hands the first word to getWordNoteData. That method loads the word's SeekWordBean from the
 * cache table or the server and starts the audio. From there playMusic replays each clip circleSum
 * times, and nextMusic moves on to the next clip or word. The two cursors, playIndex (clip within
 * the word) and wordNoteIndex (position in listenWordsList), are shared by the on-screen buttons
 * and the lock-screen broadcasts, which both move them through the same methods.
 */
package com.dranoro.rrdict.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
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
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.index.VideoWordListBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.NextSubtitle;
import com.dranoro.rrdict.mode.seekword.PrevSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.service.MusicService;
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
 * setData, called from initWidget, reads the intent, db and word sets that initData prepares, so
 * initData has to run before initWidget.
 */
public class WordNoteFMActivity extends BaseActivity {

    @BindView(id = R.id.audio_title)
    private TextView mTvAudioTitle;
    /**
     * Views bound with click = true are the ones whose clicks arrive in widgetClick; the others
     * are only written to.
     */
    @BindView(id = R.id.back_img, click = true)
    private ImageView mImgback;
    @BindView(id = R.id.audio_prev_title)
    private TextView mTvAudioPrevTitle;
    @BindView(id = R.id.audio_current_cn_title)
    private MagicTextView mTvAudioCurrentTitleCN;
    @BindView(id = R.id.audio_current_en_title)
    private MagicTextView mTvAudioCurrentTitleEN;
    @BindView(id = R.id.audio_next_title)
    private TextView mTvAudioNextTitle;
    @BindView(id = R.id.audio_play_pic_img)
    private ImageView mImgAudioPic;

    @BindView(id = R.id.audio_play_paraphrase_tv)
    private TextView mTvAudioParaphrase;
    @BindView(id = R.id.audio_play_word_tv)
    private TextView mTvAudioWord;

    @BindView(id = R.id.audio_previous_word_img, click = true)
    private TextView mImgAudioPreviousWord;
    @BindView(id = R.id.audio_next_word_img, click = true)
    private TextView mImgAudioNextWord;

    @BindView(id = R.id.audio_previous_img, click = true)
    private TextView mImgAudioPrevious;
    @BindView(id = R.id.audio_next_img, click = true)
    private TextView mImgAudioNext;
    /**
     * The playback controls are TextViews drawn with a top drawable and a label; the play control
     * switches between the audio_play drawable with "开始" and the audio_pause drawable with "暂停".
     */
    @BindView(id = R.id.audio_play_img, click = true)
    private TextView mImgAudioPlay;
    @BindView(id = R.id.audio_share_img, click = true)
    private ImageView mImgAudioShare;


    /**
     * Shows the word position as current/total, for example "3/10" while wordNoteIndex is 2 in a
     * list of 10 words.
     */
    @BindView(id = R.id.position_num_tv)
    private TextView mTvPositionNum;

    /**
     * Hidden behind the loading animation in mImgLayoutLoad until setAudioData first shows a clip
     * in range.
     */
    @BindView(id = R.id.all_layout)
    private RelativeLayout mLayoutAll;
    @BindView(id = R.id.layout_load_img)
    private ImageView mImgLayoutLoad;

    /**
     * Cache row for the current word, read only when isCache is set; its JSON is parsed into
     * seekWordBean.
     */
    private WordCacheBean wordCacheBean;

    /**
     * The launching intent, kept for setData, which reads vwtid, isCache, wordList and tag from
     * it.
     */
    private Intent intent;

    /**
     * Display size in pixels; its x sizes the clip picture and the whole point is passed to
     * Utility.addToNote.
     */
    private Point point;

    /**
     * Every play, pause and restart goes through this reference, so once it is swapped the
     * controls drive the new player.
     */
    private MediaPlayer myMediaPlayer;
    // The player made in initData; once bound, the service's player takes its place.
    private MediaPlayer ownPlayer;

    /**
     * Local database used for the word book, the listened-word records and the word cache.
     */
    private SQLiteDB db;

    private List<WordBookBean> sourceDateList;
    /**
     * Lookup result for the current word; playIndex indexes its subtitle list.
     */
    private SeekWordBean seekWordBean;
    /**
     * Clip chosen by the latest in-range setAudioData; the playback callbacks read its current
     * subtitle audio, and nextMusic clears it when it moves to another word.
     */
    private Subtitle subtitle;

    //语句播放顺序id
    private int playIndex = 0;
    private int type;
    /**
     * Parsed response of the vwtid word-list request.
     */
    private VideoWordListBean words;

    /**
     * Loading animation taken from the background of mImgLayoutLoad and stopped when content is
     * shown.
     */
    private AnimationDrawable anim;

    /**
     * True when the words come from the intent's wordList; each word's lookup is then read from
     * WordCacheBean rows instead of the server.
     */
    private boolean isCache;

    //播放是否出错
    private boolean isError = false;
    /**
     * Service instance; null until the connection arrives and again after a disconnect.
     */
    private MusicService ms;
    /**
     * Connection to MusicService; being non-null also marks that bindService has already been
     * called.
     */
    private ServiceConnection sc;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setRootView() {
        //使屏幕处于高亮状态
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_play);
    }

    @Override
    protected void onStart() {
        // The service is bound on the first start only; a later start keeps that binding.
        if (sc != null) {
            super.onStart();
            return;
        }
        // Binding is asynchronous, so playback started before onServiceConnected runs uses the
        // player made in initData.
        sc = new ServiceConnection() {

            //连接
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Once bound, playback uses the service's player in place of the one created in
                // initData. That one may still be playing the first audio, whose completion goes
                // on with the service's player; onDestroy releases it.
                ms = ((MusicService.MBinder) service).getService();
                myMediaPlayer = ((MusicService.MBinder) service).getPlayer();
            }

            //失去连接
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ms = null;
            }

        };
        // A local intent naming the service; the field intent keeps the launching intent.
        final Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if it is not running yet, so it lives at least as
        // long as this binding.
        bindService(intent, sc, BIND_AUTO_CREATE);
        super.onStart();

    }

    @Override
    public void initData() {
        // Number of plays per clip, read from preferences with 1 as default; playMusic compares
        // playCount with it.
        circleSum = PreferenceHelper.readInt(this, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, 1);
        SQLiteDBConfig config = new SQLiteDBConfig(this);
        db = SQLiteDBFactory.createSQLiteDB(config);

        point = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getSize fills point with the display width and height in pixels.
        wm.getDefaultDisplay().getSize(point);
        mLayoutAll.setVisibility(View.GONE);
        // Content stays hidden and the loading animation runs until a clip is shown; setAudioData
        // reverses both.
        mImgLayoutLoad.setVisibility(View.VISIBLE);
        mImgLayoutLoad.setBackgroundResource(R.drawable.video_load_animation);
        // The background has to be the AnimationDrawable from video_load_animation for this cast
        // and for anim.stop later.
        anim = (AnimationDrawable) mImgLayoutLoad.getBackground();
        //开始加载动画
        anim.start();
        sourceDateList = db.queryAll(WordBookBean.class);
        // ownPlayer keeps a handle to this player so onDestroy can release it after the service's
        // player has taken its place.
        myMediaPlayer = new MediaPlayer();
        ownPlayer = myMediaPlayer;
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        mImgAudioShare.setImageResource(R.drawable.video_add);
        // The receiver is registered here, before setData loads any word, and unregistered in
        // onDestroy.
        registerLockBroadcast();
        super.initData();
    }

    // 添加锁屏广播
    public void registerLockBroadcast() {
        // Mirrors the on-screen controls for actions sent from the lock screen, going through the
        // same cursor moves and the same methods.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Action names come from string resources, so the sender and this filter must use
                // the same resources.
                if (action.equals(getString(R.string.lock_play))) {
                    // 播放/暂停切换
                    if (myMediaPlayer.isPlaying()) {
                        final Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
                        mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        mImgAudioPlay.setText("开始");
                        myMediaPlayer.pause();
                    } else {
                        final Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                        mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        mImgAudioPlay.setText("暂停");
                        myMediaPlayer.start();
                    }
                    return;
                } else if (action.equals(getString(R.string.lock_previous))) {
                    isError = false;
                    previousVideo();
                    Utility.setVideoChangeClickWait(mImgAudioPrevious);
                } else if (action.equals(getString(R.string.lock_previous_word))) {
                    // At the first word nothing moves; the index is only stepped once the bound
                    // check passes.
                    if (wordNoteIndex - 1 < 0) {
                        Toasts.toastTxt(WordNoteFMActivity.this, "没有更多词了！");
                        return;
                    }
                    String w = "";
                    try {
                        w = listenWordsList.get(--wordNoteIndex);
                    } catch (Exception e) {
                        return;
                    }
                    isError = false;
                    getWordNoteData(w, false);

                } else if (action.equals(getString(R.string.lock_next))) {
                    // Refused only at the last clip of the last word; anywhere else nextMusic
                    // moves to the next clip or the next word.
                    if (playIndex + 1 >= seekWordBean.getSubtitles().size() && wordNoteIndex + 1 >= listenWordsList.size()) {
                        Toasts.toastTxt(WordNoteFMActivity.this, "您已听完所有音频！");
                        return;
                    }
                    isError = false;
                    nextMusic();
                } else if (action.equals(getString(R.string.lock_next_word))) {
                    if (wordNoteIndex + 1 >= listenWordsList.size()) {
                        Toasts.toastTxt(WordNoteFMActivity.this, "没有更多词了！");
                        return;
                    }
                    String w = "";
                    try {
                        w = listenWordsList.get(++wordNoteIndex);
                    } catch (Exception e) {
                        return;
                    }
                    isError = false;
                    getWordNoteData(w, false);
                }
            }
        };
        // Listens for the five control actions only; lock_img, which setAudioData sends, is not
        // among them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.lock_play));
        filter.addAction(getString(R.string.lock_previous));
        filter.addAction(getString(R.string.lock_previous_word));
        filter.addAction(getString(R.string.lock_next_word));
        filter.addAction(getString(R.string.lock_next));
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void initWidget() {
        setData();
        super.initWidget();
    }

    //设置数据
    private void setData() {
        // A non-zero vwtid selects the server word list; 0 falls through to the cached list or the
        // word book.
        int vwtid = intent.getIntExtra("vwtid", 0);
        // When set, words already recorded as listened are removed from the server list before
        // playing.
        isIgnor = PreferenceHelper.readBoolean(this, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, false);

        if (vwtid != 0) {
            HttpUtil.getVideoWords(this, vwtid, 0, new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    if (!StringUtils.isEmpty(t)) {
                        Logs.i(t);
                        words = JSON.parseObject(t, VideoWordListBean.class);
                        allWords = words.getWords();
                        // Words go through a set so that a word listed twice is played once.
                        for (VideoWordBean b : allWords) {
                            allWordsSet.add(b.getWord());
                        }
                        if (!words.getWords().isEmpty()) {
                            if (isIgnor) {
                                // Listened words are the ListenedBean rows with lOrW 0, the same
                                // marker getWordNoteData writes after a word plays.
                                List<ListenedBean> listenedBeanList = db.query(ListenedBean.class, "lOrW=?", new String[]{"0"});
                                for (ListenedBean b : listenedBeanList) {
                                    ignorWordsSet.add(b.getWord());
                                }
                                if (listenedBeanList != null && !listenedBeanList.isEmpty()) {
                                    // For example, list {a, b, c} with listened {b} leaves {a, c};
                                    // if every word was listened, the set empties and the screen
                                    // closes below.
                                    allWordsSet.removeAll(ignorWordsSet);
                                }
                            }
                            if (allWordsSet.size() == 0) {
                                Toasts.toastTxt(WordNoteFMActivity.this, "当前单词已全部听过");
                                finish();
                                return;
                            }
                            // HashSet order is not defined, so the list is filled from the set and
                            // then shuffled into a random play order.
                            listenWordsList.addAll(allWordsSet);
                            Collections.shuffle(listenWordsList);

                            // wordNoteIndex is still 0 here, so the first shuffled word starts
                            // playing.
                            WordNoteFMActivity.this.getWordNoteData(listenWordsList.get(wordNoteIndex), false);
                        } else {
                            // An empty list closes the screen, as an empty word book does.
                            Toasts.toastTxt(WordNoteFMActivity.this, "当前单词已全部听过");
                            finish();
                        }

                        super.onSuccess(t);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // errorNo -1 is reported as a connection failure, any other code as a network
                    // failure.
                    if (errorNo == -1) {
                        Toasts.toastID(WordNoteFMActivity.this, R.string.connect_fail);
                    } else {
                        Toasts.toastID(WordNoteFMActivity.this, R.string.net_fail);
                    }
                    super.onFailure(errorNo, strMsg);
                }
            });
        } else {
            // In the non-server paths isIgnor is not applied, so listened words are played again.
            isCache = getIntent().getBooleanExtra("isCache", false);
            if (isCache) {
                allWordsSet.addAll(getIntent().getStringArrayListExtra("wordList"));
            } else {
                String tag = getIntent().getStringExtra("tag");
                // Word-book rows for the given tag that are not marked deleted.
                List<WordBookBean> list = db.query(WordBookBean.class, "tag=? and deleted=?", new String[]{tag, "0"});
                for (WordBookBean b : list) {
                    allWordsSet.add(b.getWord());
                }
            }

            // An empty source closes the screen before any lookup.
            if (allWordsSet.size() == 0) {
                Toasts.toastTxt(WordNoteFMActivity.this, "当前单词已全部听过");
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
     * The cache branch looks up listenWordsList at wordNoteIndex instead of word; every caller
     * moves wordNoteIndex to the word's position before calling, so both name the same word.
     */
    private void getWordNoteData(final String word, final boolean playEndSubtitle) {
        if (isCache) {
            wordCacheBean = db.queryOne(WordCacheBean.class, "name=?", new String[]{listenWordsList.get(wordNoteIndex)});
            seekWordBean = JSON.parseObject(wordCacheBean.getJson(), SeekWordBean.class);
            getSeekWordOver(word, seekWordBean, playEndSubtitle);
        } else {
            // Server lookup of the word, passing the intent's vid (0 when absent).
            HttpUtil.seekWord(WordNoteFMActivity.this, word, 0, getIntent().getIntExtra("vid",0), new HttpCallBack() {

                @SuppressLint("NewApi")
                @Override
                public void onSuccess(final String t) {
                    Logs.i(t);
                    seekWordBean = JSON.parseObject(t, SeekWordBean.class);
                    if (null != seekWordBean) {
                        // Only code 200 plays anything; 201 does nothing, and 504 only calls
                        // Utility.getck with an empty callback.
                        if (seekWordBean.getCode() == 200) {
                            playIndex = 0;
                            // With no subtitles, nextMusic raises playIndex from 0 to 1, which is
                            // past the empty list, so it moves to the next word or finishes at the
                            // last one.
                            if (seekWordBean.getSubtitles().isEmpty()) {
                                nextMusic();
                                return;
                            }
                            // Set when stepping back from the first clip of the following word, so
                            // playback lands on this word's last clip; with 4 subtitles playIndex
                            // becomes 3.
                            if (playEndSubtitle){
                                playIndex = seekWordBean.getSubtitles().size()-1;
                            }
                            // Must run before the audio choice below, because the completion
                            // callback reads the subtitle it selects.
                            setAudioData();
                            String audio;
                            // The play control stays disabled until a clip's prepare callback
                            // re-enables it, or until the word audio fails.
                            mImgAudioPlay.setClickable(false);
                            //播放音频
                            if (StringUtils.isEmpty(seekWordBean.getAmericaAudio())) {
                                audio = seekWordBean.getEnglishAudio();
                            } else {
                                audio = seekWordBean.getAmericaAudio();
                            }
                            playCount = 1;
                            if (!StringUtils.isEmpty(audio)) {

                                // The word audio plays first; when it completes, the current
                                // clip's audio follows, or nextMusic skips a clip that has none.
                                Utility.startMedia(myMediaPlayer, audio, new Utility.MediaCallback() {

                                    @Override
                                    public void error() {
                                        Toasts.toastID(WordNoteFMActivity.this, R.string.play_music_failed);
                                        mImgAudioPlay.setClickable(true);
                                    }

                                    @Override
                                    public void prepare() {
                                    }

                                    @Override
                                    public void callback(MediaPlayer mediaPlayer) {
                                        final StringBuilder sb = new StringBuilder();
                                        final char[] ch = word.toCharArray();
                                        for (char c : ch) {
                                            sb.append(c + "_");
                                        }
                                        if (subtitle!=null&&subtitle.getCurrentSubtitle()!=null&&!StringUtils.isEmpty(subtitle.getCurrentSubtitle().getSubAudio())) {
                                            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                                        } else {
                                            nextMusic();
                                        }
                                    }
                                });
                            } else {
                                // Without word audio the clip starts at once, or is skipped if it
                                // has no audio.
                                if (subtitle!=null&&subtitle.getCurrentSubtitle()!=null&&!StringUtils.isEmpty(subtitle.getCurrentSubtitle().getSubAudio())) {
                                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                                } else {
                                    nextMusic();
                                }
                            }
                            // Records the word as listened once per screen; deleting before saving
                            // keeps a single lOrW 0 row per word in the database.
                            if (!ignorWordsSet.contains(word)) {
                                ListenedBean bean = new ListenedBean();
                                bean.setWord(word);
                                bean.setlOrW(0);
                                db.delete(ListenedBean.class, "word=? and lOrW=?", new String[]{word, "0"});
                                db.save(bean);
                                ignorWordsSet.add(word);
                            }


                        } else if (seekWordBean.getCode() == 201) {
                        } else if (seekWordBean.getCode() == 504) {
                            Utility.getck(WordNoteFMActivity.this, new Utility.CKCallback() {
                                @Override
                                public void callback(CKBean ck) {
                                }
                            });
                        }
                        // Runs only when the response parsed to a non-null bean.
                        super.onSuccess(t);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    Logs.e("onFailure****************************");
                    if (errorNo == -1) {
                        Toasts.toastID(WordNoteFMActivity.this, R.string.connect_fail);
                    } else {
                        Toasts.toastID(WordNoteFMActivity.this, R.string.net_fail);
                    }
                    super.onFailure(errorNo, strMsg);
                }
            });
        }
    }

    /**
     * Cache-mode counterpart of the server success path, with the same order: choose the clip,
     * play word audio, then the clip, then record the word as listened.
     */
    private void getSeekWordOver(final String word, SeekWordBean seekWordBean, boolean playEndSubtitle) {
        playIndex = 0;
        if (seekWordBean.getSubtitles().isEmpty()) {
            nextMusic();
            return;
        } else {
            // Same last-clip rule as the server path: stepping back from the next word starts at
            // the final subtitle.
            if (playEndSubtitle){
                playIndex = seekWordBean.getSubtitles().size()-1;
            }
            setAudioData();
            String audio;
            //播放音频
            if (StringUtils.isEmpty(seekWordBean.getAmericaAudio())) {
                audio = seekWordBean.getEnglishAudio();
            } else {
                audio = seekWordBean.getAmericaAudio();
            }
            playCount = 1;
            if (!StringUtils.isEmpty(audio)) {
                // Here the play control is disabled only when word audio exists, and it is
                // re-enabled once that audio completes.
                mImgAudioPlay.setClickable(false);
                Utility.startMedia(myMediaPlayer, audio, new Utility.MediaCallback() {

                    @Override
                    public void error() {
                        Toasts.toastID(WordNoteFMActivity.this, R.string.play_music_failed);
                        mImgAudioPlay.setClickable(true);
                    }

                    @Override
                    public void prepare() {
                    }

                    @Override
                    public void callback(MediaPlayer mediaPlayer) {
                        final StringBuilder sb = new StringBuilder();
                        final char[] ch = word.toCharArray();
                        for (char c : ch) {
                            sb.append(c + "_");
                        }
                        if (subtitle!=null&&subtitle.getCurrentSubtitle()!=null&&!StringUtils.isEmpty(subtitle.getCurrentSubtitle().getSubAudio())) {
                            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                        } else {
                            nextMusic();
                        }
                        mImgAudioPlay.setClickable(true);
                    }
                });
            } else {
                if (subtitle!=null&&subtitle.getCurrentSubtitle()!=null&&!StringUtils.isEmpty(subtitle.getCurrentSubtitle().getSubAudio())) {
                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                } else {
                    nextMusic();
                }
            }
            // Same one-row-per-word listened record as the server path, guarded by ignorWordsSet
            // for this screen.
            if (!ignorWordsSet.contains(word)) {
                ListenedBean bean = new ListenedBean();
                bean.setWord(word);
                bean.setlOrW(0);
                db.delete(ListenedBean.class, "word=? and lOrW=?", new String[]{word, "0"});
                db.save(bean);
                ignorWordsSet.add(word);
            }

        }
    }

    /**
     * Plays of the current clip, counting the one in progress; reset to 1 whenever a new clip or
     * word starts.
     */
    int playCount = 1;
    /**
     * Loaded from preferences in initData; the field default of 0 is replaced there.
     */
    private int circleSum = 0;
    //所有可听单词
    private List<VideoWordBean> allWords = new ArrayList<>();
    //所有可听单词不重复set
    private HashSet<String> allWordsSet = new HashSet<>();
    //已听的单词set
    private HashSet<String> ignorWordsSet = new HashSet<>();
    //需要听的单词
    private List<String> listenWordsList = new ArrayList<>();
    /**
     * Position in listenWordsList of the word being played; 0 is the first shuffled word.
     */
    private int wordNoteIndex = 0;
    /**
     * Preference read in setData that enables removing listened words from the server list.
     */
    boolean isIgnor;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.audio_share_img:
                // Takes the word and paraphrase as currently displayed, so it adds whatever
                // setAudioData last showed.
                final String word = mTvAudioWord.getText().toString();
                final String paraphrase = mTvAudioParaphrase.getText().toString();
                Utility.addToNote(this, db, point, word, paraphrase);
                break;
            case R.id.audio_play_img:
                // Toggles on the player's state and updates the control to offer the opposite
                // action.
                if (myMediaPlayer.isPlaying()) {
                    final Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
                    mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mImgAudioPlay.setText("开始");
                    myMediaPlayer.pause();
                } else {
                    final Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                    mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    mImgAudioPlay.setText("暂停");
                    myMediaPlayer.start();
                }
                Utility.setVideoChangeClickWait(mImgAudioPlay);
                break;
            case R.id.audio_previous_word_img:
                // Same bounds as the lock-screen action: the index moves only when a previous word
                // exists.
                if (wordNoteIndex - 1 < 0) {
                    Toasts.toastTxt(this, "没有更多词了！");
                    return;
                }
                String w = "";
                try {
                    w = listenWordsList.get(--wordNoteIndex);
                } catch (Exception e) {
                    return;
                }
                isError = false;
                getWordNoteData(w, false);
                Utility.setVideoChangeClickWait(mImgAudioPreviousWord);
                break;
            case R.id.audio_next_word_img:
                // Stops at the last word; a failed get leaves the screen as it is.
                if (wordNoteIndex + 1 >= listenWordsList.size()) {
                    Toasts.toastTxt(this, "没有更多词了！");
                    return;
                }
                String wn = "";
                try {
                    wn = listenWordsList.get(++wordNoteIndex);
                } catch (Exception e) {
                    return;
                }
                isError = false;
                getWordNoteData(wn, false);
                Utility.setVideoChangeClickWait(mImgAudioNextWord);
                break;
            case R.id.audio_previous_img:
                // isError is cleared so the completion chain of the next clip can advance again.
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgAudioPrevious);
                break;
            case R.id.audio_next_img:
                // Refused only at the last clip of the last word.
                if (playIndex + 1 >= seekWordBean.getSubtitles().size() && wordNoteIndex + 1 >= listenWordsList.size()) {
                    Toasts.toastTxt(this, "您已听完所有音频！");
                    return;
                }
                isError = false;
                nextMusic();
                Utility.setVideoChangeClickWait(mImgAudioNext);
                break;
            default:
                break;
        }
        super.widgetClick(v);
    }


    //播放指定音频，按设置的循环次数重复
    private void playMusic(String path) {
        // The error callback sets isError, which stops the completion chain below and makes
        // onDestroy skip stopping and releasing myMediaPlayer.
        Utility.startMedia(myMediaPlayer, path, new Utility.MediaCallback() {

            @Override
            public void error() {
                isError = true;
                Logs.d("---------------------------->onError");
                Toasts.toastID(WordNoteFMActivity.this, R.string.play_music_failed);
            }

            @Override
            public void prepare() {
                // Once the clip is prepared, the play control is usable again and shows the pause
                // state.
                mImgAudioPlay.setClickable(true);
                final Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mImgAudioPlay.setText("暂停");
            }

            @Override
            public void callback(MediaPlayer mediaPlayer) {
                if (!isError) {
                    playCount++;
                    // With circleSum 3 the clip plays at playCount 1, replays at 2 and 3, and at 4
                    // nextMusic moves on: three plays in all.
                    if (playCount <= circleSum){
                        // No selected clip means there is nothing to replay, so the screen closes.
                        if (subtitle == null){
                            finish();
                            return;
                        }
                        if (subtitle.getCurrentSubtitle() == null){
                            nextMusic();
                        }else {
                            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                        }
                    }else {
                        nextMusic();
                    }
                }
            }
        });
    }

    //上一个片段
    private synchronized void previousVideo() {
        // playCount is reset because a different clip is about to start its own run of repeats.
        playIndex--;
        playCount = 1;
        if (playIndex >= 0) {
            final Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
            mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mImgAudioPlay.setText("暂停");
            setAudioData();
            if (subtitle!=null){
                // A clip without a current part is skipped by stepping back again, until one with
                // a part is found or the start of the word is passed.
                if (subtitle.getCurrentSubtitle() == null){
                    previousVideo();
                }else {
                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                }
            }

        } else {
            // At the first clip of the first word the decrement is undone, so playIndex is back at
            // 0 and the current clip stays.
            if (wordNoteIndex == 0){
                Toasts.toastTxt(this, "没有更多片段了！");
                playIndex++;

            }else{
                // Otherwise the previous word loads with playEndSubtitle true, starting from its
                // last clip.
                getWordNoteData(listenWordsList.get(--wordNoteIndex), true);
            }
        }
    }

    //下一个片段
    private synchronized void nextMusic() {
        // A null subtitle list leaves the cursors unchanged.
        if (seekWordBean.getSubtitles() != null) {
            playIndex++;
            playCount = 1;
            // Still inside this word: show and play the next clip.
            if (playIndex < seekWordBean.getSubtitles().size()) {
                final Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
                mImgAudioPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mImgAudioPlay.setText("暂停");
                setAudioData();
                // A clip with no current subtitle is skipped, as previousVideo does.
                if (subtitle.getCurrentSubtitle() == null){
                    nextMusic();
                }else {
                    playMusic(subtitle.getCurrentSubtitle().getSubAudio());
                }
            } else {
                // Past the last clip of the last word the screen closes.
                if (wordNoteIndex + 1 >= listenWordsList.size()) {
                    finish();
                    return;
                }else {
                    // The net effect is playIndex 0 and no selected clip, and getWordNoteData
                    // resets playIndex again once the next word's lookup arrives.
                    playIndex--;
                    wordNoteIndex++;
                    playIndex = 0;
                    subtitle = null;
                    getWordNoteData(listenWordsList.get(wordNoteIndex), false);
                }
            }
        }
    }


    //设置当前片段的显示数据
    private void setAudioData() {
        // Out-of-range indexes, which previousVideo and nextMusic produce at word edges, leave the
        // screen and subtitle unchanged.
        if (playIndex >= 0 && seekWordBean != null && playIndex < seekWordBean.getSubtitles().size()) {
            anim.stop();
            mLayoutAll.setVisibility(View.VISIBLE);
            mImgLayoutLoad.setVisibility(View.GONE);
            mTvPositionNum.setText(wordNoteIndex + 1 + "/" + listenWordsList.size());
            mTvAudioWord.setText(seekWordBean.getWord());

            // The paraphrase is HTML; fromHtml turns its markup into spans, and LinkMovementMethod
            // makes them clickable.
            mTvAudioParaphrase.setText(Html.fromHtml(seekWordBean.getParaphrase()));
            mTvAudioParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
            //替换超链接样式
            CharSequence text = mTvAudioParaphrase.getText();
            // The copied text has all its spans cleared, then only the link ranges get a
            // MyURLSpan, so links are drawn white without underline and do nothing on click.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) mTvAudioParaphrase.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan();
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mTvAudioParaphrase.setText(style);
            }


            // Cleared first so that lines of an earlier clip don't remain when this clip has no
            // previous or next part.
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
            // The picture fills the display width plus 2 pixels, and its height keeps the ratio
            // from the "w*h" string: with "640*360" on a 1080-pixel display, width 1082 gives
            // height 360 * 1082 / 640 = 608.
            int width = point.x + 2;
            String size = subtitle.getCurrentSubtitle().getWh();
            String[] s = size.split("\\*");
            int height = Integer.parseInt(s[1]) * width / Integer.parseInt(s[0]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.audio_word_layout);
            mImgAudioPic.setLayoutParams(layoutParams);
            // Glide is only started on the main thread; on Wi-Fi it loads getSubImgWifi, otherwise
            // getSubImg, with the same placeholder for loading and errors.
            if (Util.isOnMainThread()) {
                if (SystemTool.isWiFi(this)) {
                    Glide.with(RRApplication.getContext()).load(currentSubtitle
                            .getSubImgWifi()).placeholder(R.drawable.img_loading_bg).error(R.drawable.img_loading_bg).crossFade().into(mImgAudioPic);
                } else {
                    Glide.with(RRApplication.getContext()).load(currentSubtitle
                            .getSubImg()).placeholder(R.drawable.img_loading_bg).error(R.drawable.img_loading_bg).crossFade().into(mImgAudioPic);
                }
            }
            // The lock_img broadcast announces a new clip, and the static Constants fields hold
            // its image, the word with the video name, and the subtitle lines for the lock-screen
            // side.
            sendBroadcast(new Intent().setAction(getString(R.string.lock_img)));
            Constants.lockImg = currentSubtitle
                    .getSubImg();
            Constants.lockWord = seekWordBean.getWord() + "\r\n" + subtitle.getVideoName();


            Constants.lockSubtitle = ignorB(currentSubtitle.getOriginal()) + "\r\n" + ignorB(currentSubtitle.getTranslation());
            mTvAudioTitle.setText(subtitle.getVideoName());
            // The neighbouring lines show original and translation on two lines with em tags
            // removed.
            if (prevSubtitle != null)
                mTvAudioPrevTitle.setText(ignorB(prevSubtitle.getOriginal() + "\r\n" + prevSubtitle
                        .getTranslation()));
            // The current lines get both the text without em tags and the raw text with them.
            mTvAudioCurrentTitleEN.setHighLight(ignorB(currentSubtitle.getOriginal()), currentSubtitle.getOriginal());
            mTvAudioCurrentTitleCN.setHighLight(ignorB(currentSubtitle.getTranslation()), currentSubtitle.getTranslation());
            if (nextSubtitle != null)
                mTvAudioNextTitle.setText(ignorB(nextSubtitle.getOriginal() + "\r\n" + nextSubtitle
                        .getTranslation()));

        }
    }

    /**
     * Removes only literal em tags: "a <em>word</em>" becomes "a word".
     */
    private String ignorB(String text) {
        return text.replace("<em>", "").replace("</em>", "");
    }


    /**
     * Replaces paraphrase links: a click does nothing, and the text is drawn white without an
     * underline.
     */
    private class MyURLSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Created in registerLockBroadcast and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        // After a playback error, myMediaPlayer is neither stopped nor released here.
        if (!isError) {
            try {
                if (myMediaPlayer.isPlaying()) {
                    myMediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                myMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Releases the player made in initData, which the service's player may have replaced
            // in myMediaPlayer.
            ownPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A screen finished in onCreate is destroyed without onStart, so it never bound.
        if (sc != null) {
            unbindService(sc);
        }
        // The receiver was registered in initData, so it is removed before the activity goes away.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
