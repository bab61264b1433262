/*
 * Plays one short video clip tied to a dictionary word with IjkMediaPlayer on a SurfaceView, shows
 * the word and its paraphrase, and keeps English and Chinese subtitles in step with playback.
 * initData reads the IndexResourcesBean from the intent and builds the player. initWidget then
 * starts a 200 ms Timer whose task polls the playback position and posts messages to handler,
 * which updates the subtitle overlay and the subtitle list on the main thread. play() fetches the
 * subtitle JSON, fills the list and prepares the player; its prepared callback starts playback
 * unless the first-use guide is visible. The surface callback re-prepares from the saved position
 * when the surface comes back, and onDestroy stops the timer and releases the player under the
 * same class lock the timer task holds.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SubtitleAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.index.IndexResourcesBean;
import com.dranoro.rrdict.mode.index.IndexVideoBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.DoubleClickCallback;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.ui.widget.OnDoubleClick;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Passed as the word-click callback to the English subtitle view in the show-subtitle branch of
 * handler. The start and pause overrides near the end of the class are the other outside entry
 * points.
 */
public class DictFragmetVideoPlayActivity extends BaseActivity implements MagicTextView.WordClickCallback {
    //屏幕尺寸
    private WindowManager wm;
    /**
     * Screen size in pixels, read in initData and again on each rotation. It drives the video box
     * width, the popup x offset and Utility.addToNote.
     */
    private Point point;
    //播放的index
    private int playIndex = 0;
    //循环播放
    private boolean isCircle = true;
    /**
     * Set only by the player's error listener. While true, the completion listener shows a toast
     * instead of finishing, and onDestroy skips the stop call. The next and previous clicks clear
     * it.
     */
    private boolean isError = false;
    //时间
    private Timer mTimer;
    /**
     * Volatile because the main thread writes it and the Timer thread reads it. play() sets it
     * false and the prepared callback sets it true again, so the poll does nothing while the
     * player is being reset.
     */
    private volatile boolean isTimerRunning = true;

    /**
     * First-use guide overlay, shown until the preference flag is written by the guide_know click.
     * While it is visible, both prepared callbacks pause instead of playing.
     */
    @BindView(id = R.id.guide_layout)
    private RelativeLayout mLayoutGuide;
    @BindView(id = R.id.guide_know, click = true)
    private ImageView mImgGuide;


    @BindView(id = R.id.video_layout)
    private RelativeLayout mLayoutVideo;
    @BindView(id = R.id.video_play_paraphrase_tv)
    private TextView mTvVideoParaphrase;
    @BindView(id = R.id.video_play_word_tv)
    private TextView mTvVideoWord;
    @BindView(id = R.id.video_title)
    private TextView mTvVideoTitle;
    @BindView(id = R.id.subtitle_lv)
    private ListView mListview;
    /**
     * Created in setVideoData once the subtitle list has arrived. The show-subtitle branch marks
     * the active row through setpos.
     */
    private SubtitleAdapter adapter;
    /**
     * Tip text shown when the screen opens and faded out by hideAnim two seconds later (see
     * initWidget).
     */
    @BindView(id = R.id.pomp_tv)
    private MagicTextView mTvPomp;
    private Animation hideAnim;

    @BindView(id = R.id.video_play_paraphrase_land_tv)
    private TextView mTvVideoLandParaphrase;
    @BindView(id = R.id.video_play_word_land_tv)
    private TextView mTvVideoLandWord;

    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView mTvEnVideoSubtitle;
    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView mTvChVideoSubtitle;

    /**
     * Database handle passed to Utility.addToNote when either share button is clicked.
     */
    private SQLiteDB db;
    /**
     * Message codes for handler. The timer and list clicks send SHOW with the subtitle bean in obj
     * and its list index in arg1. The timer sends HIDE when the position falls outside every cue.
     */
    private final int SEND_TO_SHOW_SUBTITLE = 11;
    private final int SEND_TO_HIDE_SUBTITLE = 12;
    private final int SEND_TO_REPETITION = 13;
    /**
     * Emphasis markers inside the current subtitle's original and translation text. They are
     * stripped to compare against plain cue text, and the marked-up form is passed to setHighLight
     * so the marked word can be highlighted.
     */
    private final String open = "<em>";
    private final String close = "</em>";

    /**
     * Taken from the "IndexResourcesBean" intent extra. Its video's current subtitle supplies the
     * subtitle URL (getSub), the video URL (getSubVideo) and the marked target line.
     */
    private IndexResourcesBean indexResourcesBean;
    /**
     * Cues parsed from the fetched JSON. getSt and getEt are compared with getCurrentPosition and
     * passed to seekTo, so they use the player's millisecond scale. The Timer thread reads this
     * list as well as the main thread.
     */
    private List<OutsideSubtitleBean> subtitleBeans;
    private boolean isRepeat = false;

    private boolean isFirstSeek = true;
    //设置一个变量，看当前是否在快进
    private boolean isSeeking = false;
    //从home页面跳转
    private boolean isFromHome = false;
    /**
     * English text of the cue the timer last posted; an empty string means no cue is on screen.
     * This lets the timer post only on a change. Both prepared callbacks reset it so the first cue
     * after a prepare is posted again.
     */
    private String showingSubtitleTxt = "";
    //是否告知过
    private boolean isTold = false;
    /**
     * Index where the timer's linear cue search starts. play() and list clicks reset it to 0 so
     * the search covers the whole list.
     */
    private int subtitleIndex;

    /**
     * Created on the main thread during construction, so every branch runs there and may touch
     * views. All work is skipped once onDestroy has set myMediaPlayer to null.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (myMediaPlayer != null) {
                if (msg.what == SEND_TO_HIDE_SUBTITLE) {
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                } else if (msg.what == SEND_TO_REPETITION) {
                    if (!isRepeat) {
                        mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                        mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                        Logs.e(msg.obj + "*********************************************");
                        myMediaPlayer.pause();
                        myMediaPlayer.seekTo((int) msg.obj, 2, 4);
                        isRepeat = true;
                    }
                } else if (msg.what == SEND_TO_SHOW_SUBTITLE) {
                    // subPosition keeps the row index for the list highlight below.
                    subPosition = msg.arg1;
                    OutsideSubtitleBean outsideSubtitleBean = (OutsideSubtitleBean) msg.obj;
                    String currentEnSub = indexResourcesBean.getVideo().getCurrentSubtitle().getOriginal();
                    String currentCnSub = indexResourcesBean.getVideo().getCurrentSubtitle().getTranslation();
                    String currentEnSubReplaceEM = currentEnSub.replace(open, "").replace(close, "");
                    String currentCnSubReplaceEM = currentCnSub.replace(open, "").replace(close, "");
                    if (currentEnSubReplaceEM.equals(outsideSubtitleBean.getEn())) {
                        mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, DictFragmetVideoPlayActivity.this);
                        mTvChVideoSubtitle.setHighLight(currentCnSubReplaceEM, currentCnSub, true);
                    } else {
                        mTvEnVideoSubtitle.setHighLight(outsideSubtitleBean.getEn(), outsideSubtitleBean.getEn(), true, DictFragmetVideoPlayActivity.this);
                        mTvChVideoSubtitle.setHighLight(outsideSubtitleBean.getCn(), outsideSubtitleBean.getCn(), true);
                    }
                    // Visibility follows the language switches, so a language the user turned off
                    // stays hidden when new cues arrive.
                    if (isShowEnSubtitle) {
                        mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    }
                    if (isShowCnSubtitle) {
                        mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                    }
                    //设置listview选中的position
                    adapter.setpos(subPosition);
                    //刷新适配器
                    adapter.notifyDataSetChanged();
                    // Scrolls the subtitle list so the active row is in view.
                    mListview.setSelection(subPosition);

                }
            }
            return false;
        }
    });

    private IjkMediaPlayer myMediaPlayer;
    /**
     * Last known playback position in milliseconds, updated by the timer and by surfaceDestroyed.
     * surfaceCreated re-prepares only when it is above 0, then seeks back to it.
     */
    private int mCurrentPosition;
    @BindView(id = R.id.video_play_sv)
    private SurfaceView mSvVideoPlay;
    private SurfaceHolder mSurHolder;
    /**
     * Frame animation taken from mImgVideoLoad's background in play(). It is stopped when the
     * player is prepared or reports an error.
     */
    private AnimationDrawable anim;
    @BindView(id = R.id.video_load_img, click = true)
    private ImageView mImgVideoLoad;
    @BindView(id = R.id.layout_load_img, click = true)
    private ImageView mImgLayoutLoad;
    private float speed;

    /**
     * The surface is destroyed when the activity leaves the screen and created again when it
     * returns. The player loses its display in between, so the position is saved on destroy and
     * restored on create.
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logs.e("surfaceDestroyed*****************************");
            if (myMediaPlayer != null) {
                try {
                    mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                    speed = myMediaPlayer.getSpeed(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logs.e("surfaceCreated*****************************");
            if(mCurrentPosition > 0 ){
                try {
                    myMediaPlayer.reset();
                    myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    myMediaPlayer.setDataSource(indexResourcesBean.getVideo().getCurrentSubtitle().getSubVideo());
                    // Called before preparing, when the player may report 0 for its size.
                    // getVideoSize then falls back to the remembered defaultW and defaultH.
                    getVideoSize(myMediaPlayer);
                    myMediaPlayer.setDisplay(mSurHolder);
                    myMediaPlayer.setSpeed(speedF);
                    myMediaPlayer.prepareAsync();
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            // The seek below triggers the seek-complete listener registered in
                            // play(); isFromHome makes it honour the isPlaying flag saved by
                            // onPause.
                            showingSubtitleTxt = "";
                            isFromHome = true;
                            //如果当前页面正在显示首次使用指南，则不seek
                            if (mLayoutGuide.getVisibility() == View.GONE) {
                                myMediaPlayer.seekTo(mCurrentPosition, 2, 4);
                            } else {
                                //暂停播放
                                myMediaPlayer.pause();
                                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                            }

                        }
                    });
                    // When the clip ends normally the screen closes; after an error the user gets
                    // a failure toast instead.
                    myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            if (isError) {
                                Toasts.toastTxt(DictFragmetVideoPlayActivity.this, "视频加载失败！");
                            } else {
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Intentionally empty: surface sizing is done through layout params in getVideoSize.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };


    @BindView(id = R.id.video_play_img, click = true)
    private ImageView mImgVideoPlay;
    @BindView(id = R.id.video_play_land_img, click = true)
    private ImageView mImgLandVideoPlay;


    @BindView(id = R.id.en_switch_cb, click = true)
    private CheckBox mCbEnSwitch;
    @BindView(id = R.id.en_switch_layout, click = true)
    private LinearLayout mLayoutEnSwitch;
    @BindView(id = R.id.cn_switch_cb, click = true)
    private CheckBox mCbCnSwitch;
    @BindView(id = R.id.cn_switch_layout, click = true)
    private LinearLayout mLayoutCnSwitch;

    @BindView(id = R.id.font_set_img, click = true)
    private ImageView mImgFontSet;
    @BindView(id = R.id.color_set_img, click = true)
    private ImageView mImgColorSet;

    //横屏幕
    @BindView(id = R.id.controll_land_layout)
    private RelativeLayout mLayoutLandControll;

    //添加到生词本
    @BindView(id = R.id.video_share_img, click = true)
    private ImageView mImgVideoShare;
    @BindView(id = R.id.video_share_land_img, click = true)
    private ImageView mImgVideoShareLand;

    //上一集
    @BindView(id = R.id.video_previous_img, click = true)
    private ImageView mImgVideoPrevious;
    @BindView(id = R.id.video_previous_land_img, click = true)
    private ImageView mImgLandVideoPrevious;

    //下一集
    @BindView(id = R.id.video_next_img, click = true)
    private ImageView mImgVideoNext;
    @BindView(id = R.id.video_next_land_img, click = true)
    private ImageView mImgLandVideoNext;

    //循环
    @BindView(id = R.id.video_circulation_img, click = true)
    private ImageView mImgVideoCirculation;
    @BindView(id = R.id.video_circulation_land_img, click = true)
    private ImageView mImgLandVideoCirculation;


    //全屏
    @BindView(id = R.id.full_screen_img, click = true)
    private ImageView mImgFullScreen;
    //返回
    @BindView(id = R.id.back_img, click = true)
    private ImageView mImgback;
    //横屏
    @BindView(id = R.id.video_word_land_layout)
    private RelativeLayout mLayoutLandWord;
    @BindView(id = R.id.back_land_img, click = true)
    private ImageView mImgLandback;

    @BindView(id = R.id.control_speed_cb)
    private CheckBox mCbSpeed;


    //竖屏
    @BindView(id = R.id.video_word_layout)
    private RelativeLayout mLayoutWord;
    @BindView(id = R.id.loading_layout)
    private LinearLayout mLayoutLoading;

    /**
     * Mirror the two language checkboxes. The show-subtitle branch of handler reads them to decide
     * visibility.
     */
    private boolean isShowEnSubtitle = true;
    private boolean isShowCnSubtitle = true;
    private int subPosition = 0;
    /**
     * Playback rate chosen with the speed checkbox (1.0, .8 or .6). It is reapplied after every
     * prepare because the player is reset each time.
     */
    private float speedF = 1.0f;
    /**
     * Last nonzero video height and width, remembered so getVideoSize can still size the surface
     * when the player reports 0.
     */
    private int defaultH;
    private int defaultW;


    /**
     * Keeps the screen on for as long as this window is showing.
     */
    @Override
    public void setRootView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_play);
    }

    @Override
    public void initData() {

        // Shows the guide until the guide_get-word flag has been written, which only the
        // guide_know click does.
        if (!PreferenceHelper.readBoolean(this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword))) {
            mLayoutGuide.setVisibility(View.VISIBLE);
        }
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        point = new Point();
        // Native libraries must be loaded before the first IjkMediaPlayer is constructed.
        // native_profileBegin here is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myMediaPlayer = new IjkMediaPlayer();
        // Player options: the "fast" flag, MediaCodec decoding for all videos, and OpenSL ES audio
        // output.
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);

        Intent intent = getIntent();

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);

        // The extra is required; a missing one makes the next line throw.
        indexResourcesBean = (IndexResourcesBean) intent.getSerializableExtra("IndexResourcesBean");

        mTvVideoWord.setText(indexResourcesBean.getWord());

        // The paraphrase is HTML. LinkMovementMethod lets the spans in both the portrait and
        // landscape views receive taps.
        mTvVideoParaphrase.setText(Html.fromHtml(indexResourcesBean.getParaphrase()));
        mTvVideoParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
        mTvVideoLandWord.setText(indexResourcesBean.getWord());
        mTvVideoLandParaphrase.setText(Html.fromHtml(indexResourcesBean.getParaphrase()));
        mTvVideoLandParaphrase.setMovementMethod(LinkMovementMethod.getInstance());

        // Only for the portrait paraphrase: the text is copied, all spans are cleared from the
        // copy, and each URLSpan range gets a MyURLSpan. Links there then do nothing on tap and
        // draw without underline. Any other spans from Html.fromHtml are dropped too, while the
        // landscape view keeps the original link spans.
        CharSequence text = mTvVideoParaphrase.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) mTvVideoParaphrase.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan();
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvVideoParaphrase.setText(style);
        }

        //隐藏上一集、下一集和循环按钮
        mImgVideoPrevious.setVisibility(View.GONE);
        mImgLandVideoPrevious.setVisibility(View.GONE);
        mImgVideoNext.setVisibility(View.GONE);
        mImgLandVideoNext.setVisibility(View.GONE);
        mImgVideoCirculation.setVisibility(View.GONE);
        mImgLandVideoCirculation.setVisibility(View.GONE);
        super.initData();
    }


    @Override
    public void initWidget() {
        // The surface callback must be registered before play() prepares the player, so surface
        // loss and return are tracked from the start.
        mSurHolder = mSvVideoPlay.getHolder();
        mSurHolder.addCallback(callback);
        mImgVideoLoad.setVisibility(View.VISIBLE);
        // play() casts this background to AnimationDrawable, so it has to be set before play()
        // runs below.
        mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);

        // Shows the two-line usage tip, then fades and hides it two seconds later.
        mTvPomp.setHighLight("点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！",
                "点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！");
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        mTvPomp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvPomp.startAnimation(hideAnim);
                mTvPomp.setVisibility(View.GONE);
            }
        }, 2 * 1000);

        mImgVideoShare.setImageResource(R.drawable.video_add);
        mImgVideoShareLand.setImageResource(R.drawable.video_add);

        // Daemon timer, so its thread does not keep the process alive; onDestroy cancels it.
        mTimer = new Timer(true);
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Holds the class lock, which onDestroy also takes before releasing and nulling
                // the player, so a poll never runs against a released player.
                synchronized (DictFragmetVideoPlayActivity.class) {
                    // Polls only while playing, with subtitles loaded, and outside the reset
                    // window that play() opens.
                    if (isTimerRunning && myMediaPlayer != null
                            && subtitleBeans != null && !subtitleBeans.isEmpty() && myMediaPlayer.isPlaying()) {
                        int startTime;
                        try {
                            startTime = (int) myMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Saved for surfaceCreated, which seeks back to it after the surface
                        // returns.
                        mCurrentPosition = startTime;
                        speed = myMediaPlayer.getSpeed(0);
                        boolean isFinded = false;
                        //从subtitleIndex开始查找当前时间对应的字幕
                        for (int i = subtitleIndex; i < subtitleBeans.size(); i++) {
                            OutsideSubtitleBean outsideSubtitleBean = subtitleBeans.get(i);
                            String currentEnSubReplaceEM = indexResourcesBean.getVideo().getCurrentSubtitle().getOriginal().replace(open, "").replace(close, "");
                            //如果能够找到当前正在显示的字幕
                            if (startTime > outsideSubtitleBean.getSt() && startTime < outsideSubtitleBean.getEt()) {
                                isFinded = true;
                                // The same cue is still on screen, so nothing is posted. Because
                                // the check compares English text, two back-to-back cues with
                                // identical English are treated as one.
                                if (!showingSubtitleTxt.equals("") && showingSubtitleTxt.equals(outsideSubtitleBean.getEn())) {
                                    return;
                                } else {
                                    showingSubtitleTxt = outsideSubtitleBean.getEn();
                                    Message message = handler.obtainMessage();
                                    message.what = SEND_TO_SHOW_SUBTITLE;
                                    message.obj = outsideSubtitleBean;
                                    message.arg1 = i;
                                    handler.sendMessage(message);
                                    break;
                                }
                            }
                        }

                        // No cue covers the position. HIDE is posted only if something was
                        // showing, and the text is cleared so the next match posts again.
                        if (!isFinded) {
                            if (showingSubtitleTxt.isEmpty()) {
                                return;
                            } else {
                                showingSubtitleTxt = "";
                                Logs.d(startTime + "隐藏");
                                handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
                            }
                        }
                    }
                }
            }
        };
        // Runs immediately and then every 200 ms, so cue changes reach the screen within about 200
        // ms.
        mTimer.schedule(mTimerTask, 0, 200);

        //surface双击事件
        mSvVideoPlay.setOnTouchListener(new OnDoubleClick(new DoubleClickCallback() {
            @Override
            public void callback() {
                if (myMediaPlayer.isPlaying()) {
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                } else {
                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                    mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                    myMediaPlayer.start();
                }
            }
        }));

        // Starts the subtitle fetch; the player is prepared only after it succeeds.
        play(playIndex);

        // Each checkbox drives its flag and the current line's visibility. The row clicks in
        // widgetClick toggle the checkbox, which lands here.
        mCbCnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isShowCnSubtitle = true;
                    mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                } else {
                    isShowCnSubtitle = false;
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                }
            }
        });

        mCbEnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isShowEnSubtitle = true;
                    mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                } else {
                    isShowEnSubtitle = false;
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The slow rate is .8 before Lollipop and .6 from Lollipop on. speedF keeps the choice so
        // the next prepare can reapply it.
        mCbSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        myMediaPlayer.setSpeed(.8f);
                        speedF = .8f;
                    } else {
                        myMediaPlayer.setSpeed(.6f);
                        speedF = .6f;
                    }
                } else {
                    myMediaPlayer.setSpeed(1.0f);
                    speedF = 1.0f;
                }

            }
        });

        // Seeks to the tapped cue's start and posts SHOW at once instead of waiting for the next
        // timer tick. The seek-complete listener then starts playback.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subtitleIndex = 0;
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                myMediaPlayer.seekTo(subtitleBeans.get(position).getSt(), 2, 4);
                Message message = handler.obtainMessage();
                message.what = SEND_TO_SHOW_SUBTITLE;
                message.obj = subtitleBeans.get(position);
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
        //长按结果复制到剪切板
        setLongClickToCopy(mTvVideoTitle);
        //初始化字体大小
        int fontSize = PreferenceHelper.readInt(this, Constants.SHAREDPREFERENCENAME,
                getString(R.string.video_font_size), 1);
        switch (fontSize) {
            case 1:
                mImgFontSet.setImageResource(R.drawable.font_small);
                break;
            case 2:
                mImgFontSet.setImageResource(R.drawable.font_mid);
                break;
            case 3:
                mImgFontSet.setImageResource(R.drawable.font_big);
                break;
            default:
                break;
        }

        super.initWidget();
    }

    /**
     * Copies the view's current text on long press through the clipboard service. Returning false
     * leaves the long click unconsumed.
     */
    private void setLongClickToCopy(final TextView tv) {
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tv.getText().toString());
                Toasts.toastTxt(DictFragmetVideoPlayActivity.this, "已复制到剪切板");
                return false;
            }
        });
    }

    /**
     * Called when a rotation is delivered to this activity. It swaps the portrait and landscape
     * header and control layouts and resizes the video box. Portrait uses a 16:9 box under the
     * word header: width 1080 gives a height of 1080*9/16 = 607. Landscape uses the full screen
     * and lifts the English subtitle above the landscape controls.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        wm.getDefaultDisplay().getSize(point);
        int disWidth = point.x;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mImgFullScreen.setVisibility(View.VISIBLE);
            mLayoutWord.setVisibility(View.VISIBLE);
            mLayoutLandWord.setVisibility(View.GONE);
            mLayoutLandControll.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(disWidth, (disWidth * 9) / 16);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.video_word_layout);
            mLayoutVideo.setLayoutParams(layoutParams);
            getVideoSize(myMediaPlayer);
            setSubtitlePosition(mTvEnVideoSubtitle, 5);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            mImgFullScreen.setVisibility(View.GONE);
            mLayoutWord.setVisibility(View.GONE);
            mLayoutLandWord.setVisibility(View.VISIBLE);
            mLayoutLandControll.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(disWidth, point.y);
            mLayoutVideo.setLayoutParams(layoutParams);
            getVideoSize(myMediaPlayer);
            RelativeLayout.LayoutParams landControlllayoutParams = (RelativeLayout.LayoutParams)
                    mLayoutLandControll.getLayoutParams();
            // Places the subtitle 5 px above the top of the landscape control bar, using the
            // height from that bar's layout params.
            setSubtitlePosition(mTvEnVideoSubtitle, landControlllayoutParams.height + 5);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the English subtitle's layout params, changes only the bottom margin and applies them
     * to tv. It is only called with the English view.
     */
    private void setSubtitlePosition(MagicTextView tv, int marginBottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvEnVideoSubtitle.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, marginBottom);
        tv.setLayoutParams(layoutParams);
    }

    /**
     * Click dispatcher for the views bound with click = true.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Goes through onBackPressed, so in landscape this returns to portrait rather than
            // closing.
            case R.id.back_land_img:
                onBackPressed();
                break;
            case R.id.cn_switch_layout:
                MobclickAgent.onEvent(aty, "setting_up_switch_language");
                //如果未选中，再次点击时候反选为true
                //如果已选中，再次点击时候反选为false
                if (mCbCnSwitch.isChecked()) {
                    mCbCnSwitch.setChecked(false);
                } else {
                    mCbCnSwitch.setChecked(true);
                }
                break;
            case R.id.color_set_img:
                // The popup is anchored to the button, with a horizontal offset of a quarter of
                // the screen width and 300.
                PopWindowTool.showColorSetPopupWindow(this,
                        mImgColorSet, point.x / 4, 300);
                break;
            case R.id.en_switch_layout:
                MobclickAgent.onEvent(aty, "setting_up_switch_language");
                //如果未选中，再次点击时候反选为true
                //如果已选中，再次点击时候反选为false
                if (mCbEnSwitch.isChecked()) {
                    mCbEnSwitch.setChecked(false);
                } else {
                    mCbEnSwitch.setChecked(true);
                }
                break;
            case R.id.font_set_img:
                PopWindowTool.showFontSetPopupWindow(this,
                        mImgFontSet, point.x / 4, 300);
                break;
            case R.id.full_screen_img:
                // Requests landscape; onConfigurationChanged then redoes the layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Hides the guide and stores the flag so it won't show again. If the player is already
            // playable, the playback that the prepared callback held back is started here.
            case R.id.guide_know:
                mLayoutGuide.setVisibility(View.GONE);
                PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME,
                        getString(R.string.guide_getword), true);
                if (myMediaPlayer.isPlayable()) {
                    myMediaPlayer.start();
                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                    mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                }
                break;
            // Both orientations' loop icons are kept in sync whichever button is clicked.
            case R.id.video_circulation_img:
                if (isCircle) {
                    isCircle = false;
                    mImgVideoCirculation.setImageResource(R.drawable.list_circulation);
                    mImgLandVideoCirculation.setImageResource(R.drawable.list_circulation);
                } else {
                    isCircle = true;
                    mImgVideoCirculation.setImageResource(R.drawable.list_order);
                    mImgLandVideoCirculation.setImageResource(R.drawable.list_order);
                }
                break;
            case R.id.video_circulation_land_img:
                if (isCircle) {
                    isCircle = false;
                    mImgVideoCirculation.setImageResource(R.drawable.list_circulation);
                    mImgLandVideoCirculation.setImageResource(R.drawable.list_circulation);
                } else {
                    isCircle = true;
                    mImgVideoCirculation.setImageResource(R.drawable.list_order);
                    mImgLandVideoCirculation.setImageResource(R.drawable.list_order);
                }
                break;
            case R.id.video_next_img:
                // Clears the error flag and hands the button to Utility.setVideoChangeClickWait;
                // the same applies to the previous button.
                isError = false;
                Utility.setVideoChangeClickWait(mImgVideoNext);
                break;
            case R.id.video_play_img:
                switchPause();
                break;
            case R.id.video_play_land_img:
                switchPause();
                break;
            case R.id.video_previous_img:
                isError = false;
                Utility.setVideoChangeClickWait(mImgVideoPrevious);
                break;
            // Both share buttons add the shown word and the paraphrase's plain text to the note
            // book through Utility.addToNote.
            case R.id.video_share_img:
            case R.id.video_share_land_img:
                String word = mTvVideoWord.getText().toString();
                String paraphrase = mTvVideoParaphrase.getText().toString();
                Utility.addToNote(aty, db, point, word, paraphrase);
                break;
            default:
                break;
        }
        super.widgetClick(v);
    }

    /**
     * When Utility.isScreenChange reports true (the case setVideoData treats as full screen), back
     * rotates to portrait. Otherwise it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (Utility.isScreenChange(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    /**
     * Resets the playback flags, idles the timer and starts the loading animation, then fetches
     * the current subtitle's JSON. Only on success is the player reset, pointed at the video and
     * prepared, with its listeners registered. The index argument is not read inside.
     */
    private void play(int index) {
        isTimerRunning = false;
        isRepeat = false;
        isSeeking = false;
        isFirstSeek = true;

        anim = (AnimationDrawable) mImgVideoLoad.getBackground();
        anim.start();
        subtitleIndex = 0;

        HttpUtil.kjHttp.get(indexResourcesBean.getVideo().getCurrentSubtitle().getSub(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // The request can finish after onDestroy has set the player to null; the reply is
                // then ignored.
                if (myMediaPlayer != null) {
                    // Must come before setVideoData, which builds the list adapter from these
                    // beans.
                    subtitleBeans = JSON.parseArray(t, OutsideSubtitleBean.class);
                    setVideoData();
                    Logs.i(subtitleBeans.toString());
                    try {
                        myMediaPlayer.reset();
                        myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        myMediaPlayer.setDataSource(indexResourcesBean.getVideo().getCurrentSubtitle().getSubVideo());
                        myMediaPlayer.prepareAsync();
                        // After a surface re-creation (isFromHome), playback resumes only if it
                        // was playing at onPause. Every other seek, such as a list row tap, starts
                        // playback and shows the pause icon.
                        myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(IMediaPlayer mp) {
                                if (isFromHome) {
                                    isFromHome = false;
                                    //如果之前是播放状态
                                    if(isPlaying){
                                        mp.start();
                                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                        mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                                    }
                                    else{
                                        mp.pause();
                                    }
                                } else {
                                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                    mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                                    mp.start();
                                }
                            }
                        });
                        myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer mp) {
                                // Lets the timer poll again. The display is attached only now,
                                // once the player is prepared.
                                isTimerRunning = true;
                                try {
                                    showingSubtitleTxt = "";
                                    anim.stop();
                                    mImgVideoLoad.setVisibility(View.GONE);
                                    getVideoSize(mp);
                                    myMediaPlayer.setDisplay(mSurHolder);
                                    //如果当前页面正在显示首次使用指南，则不播放
                                    if (mLayoutGuide.getVisibility() == View.GONE) {
                                        myMediaPlayer.start();
                                    } else {
                                        //暂停播放
                                        myMediaPlayer.pause();
                                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                        mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                                    }
                                    // Applies speedF, the rate last chosen with the speed
                                    // checkbox.
                                    myMediaPlayer.setSpeed(1.0f);
                                    myMediaPlayer.setSpeed(speedF);
                                    // The full-screen button is hidden in the case the layout code
                                    // treats as full screen.
                                    if (Utility.isScreenChange(DictFragmetVideoPlayActivity.this)) {
                                        mImgFullScreen.setVisibility(View.GONE);
                                    } else {
                                        mImgFullScreen.setVisibility(View.VISIBLE);
                                    }

                                    // Connected but not on Wi-Fi, and not yet warned: playback
                                    // pauses and a dialog asks. Continue starts playback and sets
                                    // isTold; the other button closes the screen.
                                    if (SystemTool.checkNet(DictFragmetVideoPlayActivity.this)
                                            && !SystemTool.isWiFi(DictFragmetVideoPlayActivity.this) && !isTold) {
                                        myMediaPlayer.pause();
                                        DialogTool.createVideoDialog(DictFragmetVideoPlayActivity.this,
                                                getResources().getString(R.string.no_wifi_video),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        //继续播放
                                                        myMediaPlayer.start();
                                                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                        mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                                                        isTold = true;
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                                    }
                                } catch (Exception e) {
                                    Logs.e(e.toString());
                                }
                            }
                        });
                        myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer mp) {
                                if (isError) {
                                    Toasts.toastTxt(DictFragmetVideoPlayActivity.this, "视频加载失败！");
                                } else {
                                    finish();
                                }
                            }
                        });
                        // Marks the error, shows the failure text in the English subtitle view and
                        // stops the loading animation. Returning false lets the player go on to
                        // call the completion listener, which is why that listener checks isError
                        // before finishing.
                        myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(IMediaPlayer mp, int what, int extra) {
                                isError = true;
                                mTvEnVideoSubtitle.setText("视频加载失败！");
                                anim.stop();
                                mImgVideoLoad.setVisibility(View.GONE);
                                return false;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(t);
                }

            }
        });
    }

    /**
     * Toggles playback. The icon shows the action the next tap performs: the play icon while
     * paused, the pause icon while playing.
     */
    private void switchPause() {
        if (myMediaPlayer != null) {
            if (myMediaPlayer.isPlaying()) {
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            } else {
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                myMediaPlayer.start();
            }
        }

    }

    /**
     * Sizes the video box for the current orientation state and binds the fetched cues to the
     * list. The marked target line is passed so the adapter can tell it apart.
     */
    private void setVideoData() {
        IndexVideoBean indexVideoBean = indexResourcesBean.getVideo();
        int disWidth = point.x;
        if (Utility.isScreenChange(this)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(disWidth, point.y);
            mLayoutVideo.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(disWidth, (disWidth * 9) / 16);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.video_word_layout);
            mLayoutVideo.setLayoutParams(layoutParams);
        }
        //设置listview
        adapter = new SubtitleAdapter(mListview, subtitleBeans, 0,
                indexResourcesBean.getVideo().getCurrentSubtitle().getOriginal());
        mListview.setAdapter(adapter);
        mTvVideoTitle.setText(indexVideoBean.getVideoName());
    }

    /**
     * Fits the surface inside a 16:9 box of screen width while keeping the video's aspect ratio.
     * With a 1080 px screen the box is 1080x607. A 640x480 video gives 607*640/480 = 809 wide,
     * which fits, so 809x607. A 1920x800 video gives 1456 wide, which is too wide, so it becomes
     * 1080 by 1080*800/1920 = 450. If no size is known, the height stays 0 and the layout is left
     * unchanged.
     */
    private void getVideoSize(final IMediaPlayer mediaPlayer) {
        int originalWidth;
        int originalHeight;

        originalWidth = mediaPlayer.getVideoWidth();
        originalHeight = mediaPlayer.getVideoHeight();
        // A zero width means the player has no size yet, so the last remembered size is used
        // instead.
        if(originalWidth != 0){
            defaultH = originalHeight;
            defaultW = originalWidth;
        }
        else{
            originalHeight = defaultH;
            originalWidth = defaultW;
        }
        int pWidth = point.x;
        int pHeight = (pWidth * 9) / 16;
        int scaledWidth;
        int scaledHeight;
        if (originalHeight != 0) {
            scaledHeight = pHeight;
            scaledWidth = scaledHeight * originalWidth / originalHeight;
            if (scaledWidth > pWidth) {
                scaledWidth = pWidth;
                scaledHeight = scaledWidth * originalHeight / originalWidth;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_layout);
            mSvVideoPlay.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the same class lock as the timer task, so no poll is running while the timer stops and
     * the player is released and set to null. The handler's null check then skips any late work.
     */
    @Override
    protected void onDestroy() {
        synchronized (DictFragmetVideoPlayActivity.class) {
            isTimerRunning = false;
            mTimer.cancel();
            mTimer.purge();
            // After a playback error only the stop is skipped; release and native_profileEnd
            // still run. The reference is cleared below.
            if (!isError) {
                try {
                    //先停止再释放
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
            IjkMediaPlayer.native_profileEnd();
            myMediaPlayer = null;
        }
        indexResourcesBean.getTags().clear();
        // Drops queued subtitle messages so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Records in onPause whether the video was playing; the seek-complete listener reads it after
     * the surface returns.
     */
    private boolean isPlaying = false;

    /**
     * Pauses playback when the screen leaves the foreground and remembers whether it had been
     * playing.
     */
    @Override
    protected void onPause() {
        if (myMediaPlayer.isPlaying()) {
            isPlaying = true;
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
        }else{
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * No-op; playback is started by the prepare, seek and click handlers.
     */
    @Override
    public void start() {
    }

    /**
     * Pauses only if the player exists and is playing, and switches both play icons back to the
     * play image.
     */
    @Override
    public void pause() {
        if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
            myMediaPlayer.pause();
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
        }
    }

    /**
     * Replacement for links in the portrait paraphrase: tapping does nothing, and the text draws
     * in the white color resource without an underline.
     */
    private class MyURLSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        MyURLSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The default link styling is applied first, then the underline is turned off and the
            // color replaced.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //去掉url的下划线
            ds.setColor(getResources().getColor(R.color.white));

        }
    }
}
