/*
 * Runs the third study step for one word. It plays a sequence of subtitle audio clips that contain
 * the word, shows each clip's image and subtitles with the word blanked out, and marks step three
 * done once the user types the word correctly. The word and its SeekWordBean come from fragment
 * arguments, and the word's progress rows come from the local database. BaseFragment's visibility
 * hooks call init when the page is shown and tear down the clip player when it is hidden.
 * playIndex selects the clip: playMusic, nextMusic and previousVideo call one another to move
 * through the list, and setAudioData redraws the page for the current index.
 */
package com.dranoro.rrdict.ui.fragment.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.List;
import java.util.Random;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.lasque.tusdk.core.utils.ThreadHelper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class StudyThirdFragment extends BaseFragment implements View.OnClickListener {
    @BindView(id = R.id.scrollView, click = true)
    private ScrollView scrollView;
    @BindView(id = R.id.position_num_tv)
    private TextView mTvPositionNum;            // 显示在audio图片上显示多少集数/视频序号
    @BindView(id = R.id.audio_play_pic_img)
    private ImageView mImgAudio;                // 封面
    @BindView(id = R.id.video_layout)
    private RelativeLayout mLayoutVideo;        // 播放图片根布局
    @BindView(id = R.id.audio_name)
    private MagicTextView mTvAudioName;         // 字幕对应的 audio name
    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView mTvEnVideoSubtitle;   // 英文字幕
    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView mTvChVideoSubtitle;   // 中文字幕
    @BindView(id = R.id.video_name_tv)
    private MagicTextView mTvVideoName;          // 影视剧名
    @BindView(id = R.id.video_play_img, click = true)
    private ImageView mImgVideoPlay;            // 视频播放暂停点击
    @BindView(id = R.id.video_previous_img, click = true)
    private ImageView mImgVideoPrevious;        // 上一视频
    @BindView(id = R.id.video_next_img, click = true)
    private ImageView mImgVideoNext;            // 下一视频
    @BindView(id = R.id.tv_en_phonogram, click = true)
    private TextView mTvEnPhonogram;//英音
    @BindView(id = R.id.tv_paraphrase)
    private TextView mTvParaphrase;//释意
    @BindView(id = R.id.tv_am_phonogram, click = true)
    private TextView mTvAmPhonogram;//美音
    @BindView(id = R.id.word_et, click = true)
    private EditText mEtWord;
    @BindView(id = R.id.prompt_ib)
    private ImageButton mIbPrompt;//提示

    @BindView(id = R.id.dict_trumpet_img)
    private ImageView dictTrumpetImg;
    @BindView(id = R.id.step1)
    private ImageView step1;
    @BindView(id = R.id.step2)
    private ImageView step2;
    @BindView(id = R.id.step3)
    private ImageView step3;
    /**
     * Read from the "word" argument and used as the query value for every WordBookBean lookup in
     * this class.
     */
    private String word;
    private WindowManager wm;
    /**
     * Filled with the display size in init; only its x is read, to size the clip image.
     */
    private Point point;
    /**
     * Picks the letter positions that are masked while the hint button is held.
     */
    private Random rand;
    /**
     * trumpetAnim runs on dictTrumpetImg while a pronunciation is loading or playing, and is
     * stopped on error or in callback.
     */
    private AnimationDrawable anim, trumpetAnim;
    private SQLiteDB db;
    private SeekWordBean seekWordBean;
    private WordBookBean wordBookBean;
    /**
     * All rows stored for this word. The TextWatcher updates every one of them, while wordBookBean
     * holds only the first row and drives the step icons.
     */
    private List<WordBookBean> wordBookBeans;
    /**
     * Index of the clip on screen within seekWordBean's subtitle list. It keeps its value across
     * init calls and is changed only by nextMusic and previousVideo, one step at a time.
     */
    private int playIndex = 0;
    /**
     * Set when clip playback fails. While it is true, callback does not auto-advance, and onHide
     * and onHiddenChanged leave myMediaPlayer alone; prev and next taps clear it.
     */
    private boolean isError = false;
    /**
     * Tags that wrap the highlighted word inside subtitle strings; setAudioData and ignorEM search
     * for these exact strings.
     */
    private final String open = "<em>";
    private final String close = "</em>";
    /**
     * Becomes true once the layout is inflated; lazyLoad needs both this and isVisible before it
     * calls init.
     */
    private boolean isPrepared;
    /**
     * Set when the last clip finishes, so that switchPause restarts the current clip through
     * playMusic instead of resuming the finished player.
     */
    private boolean isOver = false;
    private boolean isPlaying = false;
    /**
     * mp plays word pronunciations and myMediaPlayer plays the subtitle clips, so the two kinds of
     * audio never share one player's state.
     */
    private MediaPlayer mp;
    private MediaPlayer myMediaPlayer;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens for the
        // spelling field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View view = View.inflate(getActivity(), R.layout.fragment_study_third, null);
        isPrepared = true;
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        mTvPositionNum.setVisibility(View.VISIBLE);
        //设置音标字体
        mFace = Typeface.createFromAsset(getActivity().getAssets(), "font/phonetic.ttf");
        mTvEnPhonogram.setTypeface(mFace);
        mTvAmPhonogram.setTypeface(mFace);
        lazyLoad();
        super.initWidget(parentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_am_phonogram:
                play(seekWordBean.getAmericaAudio());
                break;
            case R.id.tv_en_phonogram:
                play(seekWordBean.getEnglishAudio());
                break;
            case R.id.video_play_img:
                switchPause();
                break;
            case R.id.video_previous_img:
                // Clears isError first, so that callback can auto-advance again after an earlier
                // clip failed.
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgVideoPrevious);
                break;
            case R.id.video_next_img:
                isError = false;
                nextMusic();
                Utility.setVideoChangeClickWait(mImgVideoNext);
                break;
            case R.id.word_et:
                // Only records an analytics event through the Umeng agent; spelling itself is
                // checked by the TextWatcher installed in init.
                MobclickAgent.onEvent(getActivity(), "word_book_spell_word");
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            init(getView());
        } else {

            // When the page is not visible but a row was loaded earlier, only the step icons are
            // refreshed from the database.
            if (wordBookBean != null) {
                wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{
                        word});
                // Icons are only ever switched to the done image here, never back, so a step that
                // is cleared in storage keeps its icon.
                if (wordBookBean.getStep1() == 1) {
                    step1.setBackgroundResource(R.drawable.setep_y);
                }
                if (wordBookBean.getStep2() == 1) {
                    step2.setBackgroundResource(R.drawable.setep_y);
                }
                if (wordBookBean.getStep3() == 1) {
                    step3.setBackgroundResource(R.drawable.setep_y);
                }
            }
        }
    }


    /**
     * 初始化控件
     */
    public void init(final View view) {
        rand = new Random();
        point = new Point();
        // Loads the ijkplayer native libraries; the "Once" call makes repeat calls from later init
        // runs harmless.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myMediaPlayer = new MediaPlayer();
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Stores the display size in pixels into point for setAudioData.
        wm.getDefaultDisplay().getSize(point);

        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        word = getArguments().getString("word");
        // Expects at least one stored row for the word, because get(0) throws on an empty result.
        wordBookBeans = db.query(WordBookBean.class, "word=?", new String[]{word});
        wordBookBean = wordBookBeans.get(0);
        seekWordBean = (SeekWordBean) getArguments().getSerializable("seekWordBean");
        if (wordBookBean.getStep1() == 1) {
            step1.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep2() == 1) {
            step2.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep3() == 1) {
            step3.setBackgroundResource(R.drawable.setep_y);
        }

        // With a single subtitle the last index is 0, which equals the starting playIndex, so the
        // Next button is hidden from the start.
        if (playIndex == seekWordBean.getSubtitles().size() - 1) {
            mImgVideoNext.setVisibility(View.GONE);
        }
        mp = new MediaPlayer();

        // 获取ImageView上的动画背景
        dictTrumpetImg.setBackgroundResource(R.drawable.trumpet_animation);
        // The cast works only because trumpet_animation is an animation drawable set as the
        // background just above.
        trumpetAnim = (AnimationDrawable) dictTrumpetImg.getBackground();

        if (seekWordBean != null) {
            // An empty phonogram hides its label entirely; otherwise the localized accent label is
            // placed in front of the symbols.
            if (StringUtils.isEmpty(seekWordBean.getEnglishPhonogram())) {
                mTvEnPhonogram.setVisibility(View.GONE);
            } else {
                mTvEnPhonogram.setText(getString(R.string.English) + seekWordBean.getEnglishPhonogram());
            }

            if (StringUtils.isEmpty(seekWordBean.getAmericaPhonogram())) {
                mTvAmPhonogram.setVisibility(View.GONE);
            } else {
                mTvAmPhonogram.setText(getString(R.string.America) + seekWordBean.getAmericaPhonogram());
            }
            mTvParaphrase.setText(seekWordBean.getParaphrase());
            mEtWord.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    Logs.i("s.toString()===" + s.toString() + "   seekWordBean.getWord()==" + seekWordBean.getWord());
                    // The trimmed input is compared without regard to case, so " Apple" matches
                    // the word "apple" and turns the text green.
                    if (s.toString().trim().toLowerCase().equals(seekWordBean.getWord().toLowerCase())) {
                        mEtWord.setTextColor(getResources().getColor(R.color.color_success));
                        // Every row for the word gets step 3, the current time and sync 0. A row
                        // whose steps 1 and 2 are also done is marked learned and sends one
                        // broadcast, so two such rows send two broadcasts.
                        for (WordBookBean bean : wordBookBeans) {
                            bean.setStep3(1);
                            if (bean.getStep2() == 1 && bean.getStep1() == 1) {
                                bean.setLearned(1);
                                getActivity().sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
                            } else {
                                bean.setStep3(1);
                            }
                            // Unix time in seconds, cast to int to fit the row field.
                            bean.setLearnTime((int) (System.currentTimeMillis() / 1000));
                            bean.setSync(0);
                            db.update(bean);
                        }
                        step3.setBackgroundResource(R.drawable.setep_y);
                    } else {
                        mEtWord.setTextColor(getResources().getColor(R.color.dict_list_title));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int startt, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Holding the button shows a masked copy of the word in the spelling field, and
            // releasing it empties the field.
            mIbPrompt.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            StringBuilder word = new StringBuilder(seekWordBean.getWord());
                            // Indices are drawn from [0, len) and shifted by one, so the first
                            // letter is never masked. The loop picks two different positions.
                            // Example: "apple" gives len 4, so two of positions 1 to 4 become "*".
                            // Words shorter than 3 letters have their last letter masked.
                            int len = word.length() - 1;
                            if (len > 1) {
                                int randNum1 = rand.nextInt(len);
                                int randNum2 = rand.nextInt(len);
                                boolean iseq = false;
                                if (randNum1 == randNum2) {
                                    iseq = true;
                                }
                                while (iseq) {
                                    randNum2 = rand.nextInt(len);
                                    if (randNum1 == randNum2) {
                                        iseq = true;
                                    } else {
                                        iseq = false;
                                    }
                                }

                                // Mapping an index i in [0,len) to letter i+1 keeps the first
                                // letter visible; for "apple", randNum1 2 masks index 3, giving
                                // "app*e".
                                word.replace(randNum1 + 1, randNum1 + 2, "*");
                                word.replace(randNum2 + 1, randNum2 + 2, "*");
                            } else if (len >= 0) {
                                word.replace(len, len + 1, "*");
                            }

                            // Replaces the user's typed text. The TextWatcher runs on it, but a
                            // masked copy contains "*" and fails the match.
                            mEtWord.setText(word);
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Empties the field on release, so anything typed before the press is
                            // lost.
                            mEtWord.setText("");
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the button's default touch handling in place.
                    return false;
                }
            });

            // Starts the current clip before setAudioData fills in its image and subtitles.
            playMusic(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSubAudio());
            setAudioData();
        }
    }

    /**
     * 播放片段音频
     */
    private void playMusic(String pathUrl) {

        // Utility.startMedia drives myMediaPlayer with this path and reports back through the
        // three callbacks below.
        Utility.startMedia(myMediaPlayer, pathUrl, new Utility.MediaCallback() {
            @Override
            public void prepare() {

            }

            @Override
            public void error() {
                // Marks the failure so callback will not advance, and shows the play icon so a tap
                // can retry through switchPause.
                isError = true;
                Toasts.toastID(getActivity(), R.string.play_music_failed);
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
            }

            @Override
            public void callback(MediaPlayer mediaPlayer) {
                if (!isError) {
                    // With 3 subtitles and playIndex 2, 2+1 >= 3, so playback stops and isOver is
                    // set. At index 1 it calls nextMusic, which chains the clips one after
                    // another.
                    if (playIndex + 1 >= seekWordBean.getSubtitles().size()) {
                        Toasts.toastTxt(getActivity(), "没有更多片段了");
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                        isOver = true;
                    } else {//播放下一片段
                        nextMusic();
                    }
                }
            }
        });
    }

    /**
     * 播放上一个视频
     */
    private synchronized void previousVideo() {
        // A null subtitle list makes this a no-op. At index 0 only a toast is shown and playIndex
        // stays put.
        if (seekWordBean.getSubtitles() == null) {
            return;
        }
        if (playIndex - 1 < 0) {
            Toasts.toastTxt(getActivity(), "没有更多片段了");
        } else {
            // Decrements before reading, then redraws the page before playing, so the screen and
            // the audio both show the new index.
            Subtitle subtitle = seekWordBean.getSubtitles().get(--playIndex);
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            setAudioData();
            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
        }
    }

    /**
     * 播放下一个视频
     */
    private synchronized void nextMusic() {
        if (seekWordBean.getSubtitles() == null) {
            return;
        }
        // With 3 subtitles, index 1 moves to 2 and plays it. At index 2 only the toast is shown
        // and playIndex is unchanged.
        if (playIndex + 1 < seekWordBean.getSubtitles().size()) {
            Subtitle subtitle = seekWordBean.getSubtitles().get(++playIndex);
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            setAudioData();
            playMusic(subtitle.getCurrentSubtitle().getSubAudio());
        } else {
            Toasts.toastTxt(getActivity(), "没有更多片段了");
        }
    }

    private void play(String path) {
        // Stops and hides any earlier animation first, so it shows only while this request is
        // loading or playing.
        trumpetAnim.stop();
        dictTrumpetImg.setVisibility(View.GONE);
        // Checks the network before the path, so when offline the no-network toast wins even if
        // there is no audio.
        if (!SystemTool.checkNet(getActivity())) {
            Toasts.toastID(getActivity(), R.string.no_net);
        } else if (StringUtils.isEmpty(path)) {
            Toasts.toastID(getActivity(), R.string.no_sound);
        } else {
            dictTrumpetImg.setVisibility(View.VISIBLE);
            trumpetAnim.start();
            Utility.startMedia(mp, path, new Utility.MediaCallback() {
                @Override
                public void prepare() {

                }

                @Override
                public void error() {
                    trumpetAnim.stop();
                    dictTrumpetImg.setVisibility(View.GONE);
                    Toasts.toastID(getActivity(), R.string.play_music_failed);
                }

                @Override
                public void callback(MediaPlayer mediaPlayer) {
                    trumpetAnim.stop();
                    dictTrumpetImg.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 切换播放器播放/暂停
     */
    public void switchPause() {
        if (myMediaPlayer != null) {
            // Pausing shows the play icon and resuming shows the pause icon, so the icon always
            // names the action the next tap will take.
            if (myMediaPlayer.isPlaying()) {
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            } else {
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                // After the last clip has finished, the player is restarted through playMusic with
                // the current clip rather than resumed with start().
                if (isOver) {
                    playMusic(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSubAudio());
                } else {
                    myMediaPlayer.start();
                }
            }
        }
    }

    private String ignorEM(String str) {
        // Removes every open and close tag, leaving the plain subtitle text.
        return str.replace(open, "").replace(close, "");
    }

    /**
     * 设置布局数据
     */
    private void setAudioData() {
        // Also returns when the bean is missing, leaving the views unchanged.
        if (playIndex < 0 || seekWordBean == null || playIndex >= seekWordBean.getSubtitles().size()) {
            return;
        }

        // Clears both subtitle views first, so a failure later in this method does not leave the
        // previous clip's text on screen.
        mTvChVideoSubtitle.setText("");
        mTvEnVideoSubtitle.setText("");

        Subtitle subtitle = seekWordBean.getSubtitles().get(playIndex);
        CurrentSubtitle currentSubtitle = subtitle.getCurrentSubtitle();
        //按图片宽高比计算宽和高
        int width = (point.x) + 2;
        String size = subtitle.getCurrentSubtitle().getWh();
        String[] s = size.split("\\*");
        // The wh string is "W*H", split on a literal asterisk. On a screen 1080 wide, width is
        // 1082; for "16*9", height = 1082*9/16 = 608, with integer division dropping the
        // remainder. Both parts must parse as integers and W must not be 0.
        int height = (width * Integer.parseInt(s[1])) / Integer.parseInt(s[0]);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        mImgAudio.setLayoutParams(layoutParams);
        // 判断用户是否接入WIFI
        if (Util.isOnMainThread()) {
            if (SystemTool.isWiFi(getActivity())) {
                // 加载相应图片
                Glide.with(RRApplication.getContext())
                        .load(currentSubtitle.getSubImgWifi())
                        .placeholder(R.drawable.img_loading_bg)
                        .error(R.drawable.img_loading_bg)
                        .crossFade()
                        .into(mImgAudio);

            } else {
                Glide.with(RRApplication.getContext())
                        .load(currentSubtitle.getSubImg())
                        .placeholder(R.drawable.img_loading_bg)
                        .error(R.drawable.img_loading_bg)
                        .crossFade()
                        .into(mImgAudio);
            }
        }

        // 设置播放序号
        mTvPositionNum.setText((playIndex + 1) + "/" + seekWordBean.getSubtitles().size());
        // 设置影视剧名
        mTvAudioName.setText(subtitle.getVideoName());
        // The video name is passed as both the plain and the highlighted text.
        mTvAudioName.setHighLight(subtitle.getVideoName(), subtitle.getVideoName());
        // 设置英文字幕
        int len = seekWordBean.getWord().length();
        // The blank has one underscore per letter, with at least five: "cat" gives "_____" and
        // "elephant" gives eight underscores.
        if (len < 5) {
            len = 5;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < len; i++) {
            line.append("_");
        }
        String en = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getOriginal();
        String currentEnSubNoEM = en.replace(open, "").replace(close, "");
        String currentEnSubEMLine = en;
        String currentEnSubLine = en;
        List<int[]> units = Utility.getUnit(en);
        for (int[] unit : units) {
            currentEnSubEMLine = currentEnSubEMLine.replace(open + currentEnSubNoEM.substring(unit[0], unit[1]) + close, open + line + close);
            currentEnSubLine = currentEnSubLine.replace(open + currentEnSubNoEM.substring(unit[0], unit[1]) + close, line);
        }

        // Passes the plain blanked line together with the tagged one, so the blank keeps its
        // marker for highlighting.
        mTvEnVideoSubtitle.setHighLight(currentEnSubLine, currentEnSubEMLine);
        // 设置中文字幕
        mTvChVideoSubtitle.setHighLight(ignorEM(currentSubtitle.getTranslation()), currentSubtitle.getTranslation());
    }


    @Override
    protected void onHide() {
        // The lock is on the class, so it is shared by every instance of this fragment. Pending
        // kjHttp requests are cancelled even when isError skips the player teardown.
        synchronized (StudyThirdFragment.class) {
            HttpUtil.kjHttp.cancelAll();
            if (!isError) {
                try {
                    if (myMediaPlayer.isPlaying()) {
                        myMediaPlayer.pause();
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    }
                    // After release the player cannot be used again until init creates a new one
                    // on the next visible hint.
                    myMediaPlayer.reset();
                    myMediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.i("3   " + hidden);
        if (!hidden) {
            // On show, only the step icons are refreshed from the database, because another step
            // page may have updated the row in the meantime.
            wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{
                    word});
            if (wordBookBean.getStep1() == 1) {
                step1.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep2() == 1) {
                step2.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep3() == 1) {
                step3.setBackgroundResource(R.drawable.setep_y);
            }
        } else {
            // On hide the clip player is only paused, not released, so it can still be resumed
            // when the page returns.
            synchronized (StudyThirdFragment.class) {
                if (!isError) {
                    try {
                        if (myMediaPlayer.isPlaying()) {
                            myMediaPlayer.pause();
                            mImgVideoPlay.setImageResource(R.drawable.audio_play);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null token removes every pending callback and message on ThreadHelper's shared
            // handler, not just those posted by this fragment.
            ThreadHelper.handler.removeCallbacksAndMessages(null);
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        // Pauses clip playback, switches to the play icon, and records in isPlaying whether audio
        // was running.
        try {
            if (myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                    isPlaying = true;
                } else {
                    isPlaying = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Runs under the same class lock as onHide. The catch also covers stop() on a player that
        // onHide has already released.
        synchronized (StudyThirdFragment.class) {
            try {
                if (myMediaPlayer != null) {
                    myMediaPlayer.stop();
                    myMediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears every pending callback on the shared ThreadHelper handler before the fragment
        // goes away.
        ThreadHelper.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
