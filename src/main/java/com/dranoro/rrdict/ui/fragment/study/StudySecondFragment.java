/*
 * Runs the second study step for a word: it plays video clips in which the word occurs, keeps
 * their timed subtitles in step with playback, and records and scores the learner reading the
 * clip's sentence aloud. init builds the players, the speech evaluator and the synthesizer, starts
 * two timers and calls play(int), which downloads the clip's subtitle JSON, rebuilds the list
 * adapter and prepares the video. A 200 ms timer compares the playback position with the subtitle
 * list and posts show or hide messages to the main-thread handler, while a 100 ms timer drives the
 * recording countdown through recordHandler. The evaluator listener parses the XML score, speaks
 * feedback and marks step two passed in the database. Shared flags such as isTimerRunning,
 * canClickItem and isCompleteSeek coordinate these paths, and a lock on the class object keeps the
 * scanning timer away from a player that is being released.
 */
package com.dranoro.rrdict.ui.fragment.study;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.StudySecondAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.DoubleClickCallback;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.ui.widget.OnDoubleClick;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as the word-click callback passed to setHighLight on the English subtitle, and as the
 * click listener for the recording views wired in init; the onClick switch also covers the ids
 * bound here with click = true.
 */
public class StudySecondFragment extends BaseFragment implements MagicTextView.WordClickCallback, View.OnClickListener {

    @BindView(click = true, id = R.id.layout_load_img)
    private ImageView mImgLayoutLoad;
    @BindView(click = true, id = R.id.video_load_img)
    private ImageView mImgVideoLoad;
    @BindView(click = true, id = R.id.video_play_img)
    private ImageView mImgVideoPlay;
    @BindView(id = R.id.video_layout)
    private RelativeLayout mLayoutVideo;
    @BindView(id = R.id.loading_layout)
    private LinearLayout mLayoutLoading;
    @BindView(id = R.id.video_play_sv)
    private SurfaceView mSvVideoPlay;
    @BindView(click = true, id = R.id.video_previous_img)
    private ImageView mImgVideoPrevious;
    @BindView(click = true, id = R.id.video_next_img)
    private ImageView mImgVideoNext;
    @BindView(click = true, id = R.id.video_circulation_img)
    private ImageView mImgVideoCirculation;
    @BindView(id = R.id.video_name_tv)
    private MagicTextView mTvVideoName;
    @BindView(id = R.id.position_num_tv)
    private TextView mTvPositionNum;
    @BindView(id = R.id.subtitle_lv)
    private ListView mLvSubtitle;
    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView mTvChVideoSubtitle;
    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView mTvEnVideoSubtitle;
    @BindView(id = R.id.pomp_tv)
    private MagicTextView mTvPomp;
    @BindView(id = R.id.speed_cb)
    private CheckBox mCbSpeed;
    @BindView(id = R.id.step1)
    private ImageView step1;
    @BindView(id = R.id.step2)
    private ImageView step2;
    @BindView(id = R.id.step3)
    private ImageView step3;
    @BindView(id = R.id.speed_layout)
    private LinearLayout mLayoutSpeed;

    /**
     * Set once the layout is inflated; lazyLoad runs init only when this and isVisible are both
     * true, so views exist before they are used.
     */
    private boolean isPrepared;
    private AnimationDrawable anim;
    private AnimationDrawable trumpetAnim;
    /**
     * Index into seekWordBean's subtitle list of the clip now playing; previousVideo and nextVideo
     * keep it between 0 and size - 1 by undoing a step that goes out of range.
     */
    private int playIndex = 0;
    /**
     * Toggled by the circulation button, which swaps its icon between the list-circulation and
     * list-order images.
     */
    private boolean isCircle = true;
    /**
     * Set by the player's error listener; while true, completion does not seek back and onHide and
     * onDestroy skip the pause and release; moving to the previous or next clip clears it.
     */
    private boolean isError = false;
    /**
     * Read on the scanning timer's thread, hence volatile; false stops the scan from posting
     * subtitle messages, for example during a load, a row-click seek or while hidden.
     */
    private volatile boolean isTimerRunning = true;
    private SQLiteDB db;
    private ImageView dictTrumpetImg;
    private MediaPlayer mp;
    /**
     * Each bean carries a start and end time on the same millisecond clock as getCurrentPosition,
     * plus the English and Chinese lines; it is replaced on every successful download in
     * play(int).
     */
    private List<OutsideSubtitleBean> subtitleBeans;//存储字幕的list
    private String currentEnSubReplaceEM;//无<em>的英文
    private String currentCnSubReplaceEM;//无<em>的中文
    private IjkMediaPlayer myMediaPlayer;//播放器
    private SurfaceHolder mSurHolder;
    /**
     * What-codes for handler: show carries the bean in obj and its row in arg1, hide carries
     * nothing, and repetition carries a seek position in obj.
     */
    private static final int SEND_TO_SHOW_SUBTITLE = 11;
    private static final int SEND_TO_HIDE_SUBTITLE = 12;
    private static final int SEND_TO_REPETITION = 13;
    private Point point;
    /**
     * Tags that mark the studied word inside a subtitle's original and translation; ignorEM and
     * the handler strip them to compare against the plain text of the downloaded subtitles.
     */
    private final String open = "<em>";
    private final String close = "</em>";
    /**
     * Start time of the subtitle row that contains the studied word; the completion listener seeks
     * here so the clip ends parked on that line.
     */
    private int seekTime;
    /**
     * Lets SEND_TO_REPETITION pause and seek only once; play(int) resets it for each new clip.
     */
    private boolean isRepeat = false;
    private boolean isSecondSeek = true;
    private boolean isSeeking = false;
    private String currentEnSub;
    private String currentCnSub;
    /**
     * Set when the surface was recreated and the clip reloaded, so the next seek completion
     * restores the saved speed and resumes only if playback was running at onPause.
     */
    private boolean isFromHome = false;
    /**
     * English text of the subtitle now shown, or empty when none is; the scanner uses it to avoid
     * posting the same show message every 200 ms and to send hide only once per gap.
     */
    private String showingSubtitleTxt = "";
    /**
     * Once the user accepts the mobile-data dialog, later clips prepare without asking again.
     */
    private boolean isTold = false;
    private WindowManager wm;
    private Animation hideAnim;
    private int subPosition = 0;

    private StudySecondAdapter adapter;//适配器
    private boolean isClickSubtitle = false;
    private SeekWordBean seekWordBean;
    /**
     * Recording tick timer; init replaces it with a fresh Timer, and onHide cancels it.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    private TextView mTvSecondRecord;
    private Button mBtnRecordComplete;
    private LinearLayout mLayoutRecord;
    private LinearLayout mLayoutRecordComplete;
    private RelativeLayout mLayoutRecordStart;
    private TextView mTvSecondMywordRecord;
    private TextView mTvSecondRerecord;
    private String recordPath;
    private TextView mTvSeconds;
    private ProgressBar mProgressSeconds;
    /**
     * Recording time in tenths of a second, counted by the 100 ms ticks; 200 ticks is the 20
     * second cap.
     */
    private int seconds = 0;
    /**
     * Formats tenths as seconds with one decimal, so seconds = 37 gives 3.7 and the label reads
     * 3.7s.
     */
    private DecimalFormat df = new DecimalFormat("0.0");
    private SpeechEvaluator mSpeechEvaluator;
    private ProgressDialog progressDialog;
    /**
     * True whenever no recording is in progress; the tick handler only counts while it is false,
     * and stopping, a final result or an error sets it back to true.
     */
    private boolean isRecordComplete = true;
    /**
     * Set by the completion listener so the following seek completion pauses on the word's
     * subtitle instead of starting playback; cleared once that pause is done.
     */
    private boolean isCompleteSeek = false;
    /**
     * Counts scored attempts with a nonzero total score; the third such attempt passes the step
     * even below 3.5, and a 3.5 or higher score resets it after its spoken feedback finishes.
     */
    private int readNum = 0;
    /**
     * Row of the subtitle containing the word, recorded by the show handler and restored as the
     * selected row after the end-of-clip seek.
     */
    private int currentTitlePosition = 0;
    private SpeechSynthesizer mTts;
    /**
     * False while a recording runs or after the user declines mobile-data playback; subtitle row
     * clicks are ignored until it is true again.
     */
    private boolean canClickItem = true;
    /**
     * speed is the player's speed as last read by the scanner or surfaceDestroyed and is reapplied
     * after a surface reload; speedF is the checkbox's choice and is applied on every prepare.
     */
    private float speed;
    private float speedF = 1.0f;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Last playback position in milliseconds, written by the scanner and by surfaceDestroyed; a
     * value above zero makes surfaceCreated reload the clip and seek back to it.
     */
    private int mCurrentPosition;

    /**
     * Receives messages from the scanning timer and the row-click listener, so subtitle views and
     * the list are only touched on the thread that created the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before init has created the player are dropped.
            if (myMediaPlayer == null)
                return false;

            if (msg.what == SEND_TO_HIDE_SUBTITLE) {
            /*
             *  当字幕隐藏时将 TextView 消失
             */
                mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
            } else if (msg.what == SEND_TO_REPETITION) {
            /*
             *  重复字幕
             */
                if (!isRepeat) {
                    // Hides both lines, pauses, then seeks to the position carried in msg.obj,
                    // which must be an Integer since it is unboxed by the cast.
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                    myMediaPlayer.pause();
                    myMediaPlayer.seekTo((int) msg.obj, 2, 4);
                    isRepeat = true;
                }
            } else if (msg.what == SEND_TO_SHOW_SUBTITLE) {
            /*
             * 当显示字幕时获取当前显示的字幕并做高亮处理
             */
                mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                // arg1 is the row in subtitleBeans and obj the matching bean, both set by the
                // sender.
                subPosition = msg.arg1;
                OutsideSubtitleBean outsideSubtitleBean = (OutsideSubtitleBean) msg.obj;
                // Guards playIndex so a stale index after the clip list changes cannot throw.
                if (!seekWordBean.getSubtitles().isEmpty() && playIndex < seekWordBean.getSubtitles().size()) {
                    currentEnSub = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getOriginal();
                    currentCnSub = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getTranslation();
                    currentEnSubReplaceEM = currentEnSub.replace(open, "").replace(close, "");
                    currentCnSubReplaceEM = currentCnSub.replace(open, "").replace(close, "");
                    if (currentEnSubReplaceEM.equals(outsideSubtitleBean.getEn())) {
                        currentTitlePosition = subPosition;
                    /*
                      将取词的字幕起始点作为播放完成后回到的位置
                     */
                        seekTime = outsideSubtitleBean.getSt();
                        mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, StudySecondFragment.this);
                        mTvChVideoSubtitle.setHighLight(currentCnSubReplaceEM, currentCnSub, true);
                    } else {
                        mTvEnVideoSubtitle.setHighLight(outsideSubtitleBean.getEn(), outsideSubtitleBean.getEn(), true, StudySecondFragment.this);
                        mTvChVideoSubtitle.setHighLight(outsideSubtitleBean.getCn(), outsideSubtitleBean.getCn(), true);
                    }
                    // Moves the adapter's highlighted row to the subtitle just shown and scrolls
                    // the list to it.
                    adapter.setpos(subPosition);
                    Logs.i(subPosition + "");
                    adapter.notifyDataSetChanged();
                    mLvSubtitle.setSelection(subPosition);
                }
            }
            return false;
        }
    });

    private boolean isPlaying = false;

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // On a visible call after inflation, re-enables the scan and runs the full init.
        if (isPrepared && isVisible) {
            isTimerRunning = true;
            init(getView());
        } else if (wordBookBean != null) {
            wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{word});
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

    /**
     * 创建View
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_study_second, null);
        // Marks the layout as inflated for lazyLoad; the bound views are filled after this
        // returns.
        isPrepared = true;
        return view;
    }

    /**
     * 调用懒加载
     */
    @Override
    protected void initWidget(View parentView) {
        // lazyLoad runs before the base widget setup, so a first visible call initialises here.
        lazyLoad();
        super.initWidget(parentView);
    }


    public void init(View view) {
        mLayoutSpeed.setVisibility(View.VISIBLE);
        mTvPositionNum.setVisibility(View.VISIBLE);
        // Requires the arguments to carry a serialized SeekWordBean under seekWordBean and the
        // word under word.
        seekWordBean = (SeekWordBean) getArguments().getSerializable("seekWordBean");

        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // Plays the user's recordings and is separate from the video player.
        mp = new MediaPlayer();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在评测，请稍后...");
        progressDialog.setCancelable(false);

        point = new Point();
        // Native player libraries are loaded before any IjkMediaPlayer is created, and options are
        // set before a data source is given.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myMediaPlayer = new IjkMediaPlayer();
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);


        //创建科大讯飞发音评测对象
        mSpeechEvaluator = SpeechEvaluator.createEvaluator(getActivity(), null);
        //设置评测语种
        mSpeechEvaluator.setParameter("language", "en_us");
        //设置评测题型
        mSpeechEvaluator.setParameter("category", "read_sentence");
        //设置返回结果字符集
        mSpeechEvaluator.setParameter("text_encoding", "utf-8");
        // 设置最长录音时间,设置允许前端点:允许静默时间,设置后端点:静默检测时间
        mSpeechEvaluator.setParameter("speech_timeout", "-1");//录音时间
        mSpeechEvaluator.setParameter("vad_bos", "20000");
        mSpeechEvaluator.setParameter("vad_eos", "20000");
        // 返回数据解析等级设置，设置结果为xml字符串格式
        mSpeechEvaluator.setParameter("result_level", "plain");
        // 设置音频保存格式，支持pcm、wav
        mSpeechEvaluator.setParameter("audio_format", "wav");
        // 1.创建SpeechSynthesizer对象
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), null);
        // 2.合成参数设置
        mTts.setParameter("volume", "90");//音量0-100;
        //设置合成引擎
        mTts.setParameter("engine_type", "cloud");
        //设置发音人
        mTts.setParameter("voice_name", seekWordBean.getVoiceName());
        //设置合成语速
        mTts.setParameter("speed", seekWordBean.getTtsSpeed());

        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Fills point with the display size; getVideoSize sizes the surface from its width.
        wm.getDefaultDisplay().getSize(point);
        word = getArguments().getString("word");
        // Every row stored for this word is kept so setPass can update them all; get(0) requires
        // at least one row.
        wordBookBeans = db.query(WordBookBean.class, "word=?", new String[]{word});
        wordBookBean = wordBookBeans.get(0);
        // Lights each step icon whose flag is 1.
        if (wordBookBean.getStep1() == 1) {
            step1.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep2() == 1) {
            step2.setBackgroundResource(R.drawable.setep_y);
        }
        if (wordBookBean.getStep3() == 1) {
            step3.setBackgroundResource(R.drawable.setep_y);
        }

        // Hides the next button when the current clip is the last one, for example a list of one
        // clip with playIndex 0.
        if (playIndex == seekWordBean.getSubtitles().size() - 1) {
            mImgVideoNext.setVisibility(View.GONE);
        }

        dictTrumpetImg = (ImageView) view.findViewById(R.id.dict_trumpet_img);
        // The trumpet icon's background is the animation that play(String) starts while a
        // recording is heard.
        dictTrumpetImg.setBackgroundResource(R.drawable.trumpet_animation);
        trumpetAnim = (AnimationDrawable) dictTrumpetImg.getBackground();
        mLayoutRecordComplete = (LinearLayout) view.findViewById(R.id.layout_record_complete);
        mTvSecondRecord = (TextView) view.findViewById(R.id.tv_second_record);
        mLayoutRecord = (LinearLayout) view.findViewById(R.id.layout_record);
        mBtnRecordComplete = (Button) view.findViewById(R.id.btn_record_complete);
        mTvSeconds = (TextView) view.findViewById(R.id.tv_seconds);
        mProgressSeconds = (ProgressBar) view.findViewById(R.id.progress_seconds);
        mLayoutRecordStart = (RelativeLayout) view.findViewById(R.id.layout_record_start);
        mTvSecondMywordRecord = (TextView) view.findViewById(R.id.tv_second_myword_record);
        mTvSecondRerecord = (TextView) view.findViewById(R.id.tv_second_rerecord);
        mTvSecondRecord.setOnClickListener(this);
        mBtnRecordComplete.setOnClickListener(this);
        mTvSecondMywordRecord.setOnClickListener(this);
        mTvSecondRerecord.setOnClickListener(this);


        timer = new Timer();
        // Ticks every 100 ms on the timer thread and forwards a what = 1 message so counting and
        // view updates run on recordHandler's thread.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = recordHandler.obtainMessage();
                message.what = 1;
                recordHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 100);


        mSurHolder = mSvVideoPlay.getHolder();
        // Lets the surface callback save the position when the surface goes and reload the clip
        // when it returns.
        mSurHolder.addCallback(callback);

        //进入页面时显示加载动画
        mImgVideoLoad.setVisibility(View.VISIBLE);
        mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);

        // Shows a usage hint for 2 seconds, then fades it out and replaces it with the first
        // clip's video name.
        mTvPomp.setHighLight("点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！", "点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！");
        hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_anim);
        mTvPomp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvPomp.startAnimation(hideAnim);
                mTvPomp.setVisibility(View.GONE);
                String videoName = seekWordBean.getSubtitles().get(0).getVideoName();
                mTvVideoName.setHighLight(videoName, videoName);
            }
        }, 2000);


        mLvSubtitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While recording, row clicks are ignored so the video cannot restart under the
                // microphone.
                if (canClickItem) {
                    synchronized (StudySecondFragment.class) {
                        // Stops the scan while seeking; the seek-complete listener turns it back
                        // on and starts playback, and the direct show message updates the
                        // highlight without waiting for a scan.
                        subtitleIndex = 0;
                        isTimerRunning = false;
                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                        isClickSubtitle = true;
                        myMediaPlayer.seekTo(subtitleBeans.get(position).getSt(), 2, 4);

                        Message message = handler.obtainMessage();
                        message.what = SEND_TO_SHOW_SUBTITLE;
                        message.obj = subtitleBeans.get(position);
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                }
            }
        });
        // Daemon timer, so it does not keep the process alive; onHide cancels it.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Uses the same lock as the row-click handler, so a click's seek and its message
                // do not interleave with a scan, and as the release on hide and destroy, which
                // clears isTimerRunning first, so no scan reads a released player.
                synchronized (StudySecondFragment.class) {
                    // Scans only while allowed, with a player, a non-empty subtitle list and
                    // playback running.
                    if (isTimerRunning && myMediaPlayer != null && subtitleBeans != null && !subtitleBeans.isEmpty() && myMediaPlayer.isPlaying()) {
                        int time;
                        try {
                            time = (int) myMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Saved so a surface recreation can seek back to the same point.
                        mCurrentPosition = time;
                        speed = myMediaPlayer.getSpeed(0);
                        boolean subtitleShouldShow = false;

                        // Scans rows in order from subtitleIndex and stops at the first row whose
                        // span contains the current time.
                        for (int i = subtitleIndex; i < subtitleBeans.size(); i++) {
                            OutsideSubtitleBean outsideSubtitleBean = subtitleBeans.get(i);
                            if (subtitleBeans.isEmpty()) return;

                            if (seekWordBean.getSubtitles().isEmpty() || playIndex >= seekWordBean.getSubtitles().size()
                                    || playIndex < 0) {
                                return;
                            }

                            // Bounds are exclusive: with st = 1000 and et = 3000, a time of
                            // exactly 1000 or 3000 counts as outside the row.
                            if (time > outsideSubtitleBean.getSt() && time < outsideSubtitleBean.getEt()) {
                                subtitleShouldShow = true;

                                // If the same English line is already showing, returns without
                                // posting; an empty line never suppresses a post.
                                if (!outsideSubtitleBean.getEn().equals("") && !showingSubtitleTxt.equals("")) {
                                    if (showingSubtitleTxt.equals(outsideSubtitleBean.getEn())) return;//当前字幕正在显示

                                }
                                showingSubtitleTxt = outsideSubtitleBean.getEn();

                                Message message = handler.obtainMessage();
                                message.what = SEND_TO_SHOW_SUBTITLE;
                                message.obj = outsideSubtitleBean;
                                message.arg1 = i;
                                handler.sendMessage(message);
                                break;

                            }
                        }

                        // Outside every span: returns if nothing is shown, otherwise clears the
                        // shown text and posts hide once, so repeated scans in the gap post
                        // nothing.
                        if (!subtitleShouldShow) {
                            if (showingSubtitleTxt.isEmpty()) return;
                            showingSubtitleTxt = "";
                /*
                  当滑动到不在字幕显示时间的某个连续区间时
                  发出隐藏字幕的信号
                 */
                            Logs.d(time + "隐藏");

                            handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 200);

        // A double tap on the video toggles play and pause and updates the play button's icon to
        // match.
        mSvVideoPlay.setOnTouchListener(new OnDoubleClick(new DoubleClickCallback() {
            @Override
            public void callback() {
                if (myMediaPlayer.isPlaying()) {
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                } else {
                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                    myMediaPlayer.start();
                }
            }
        }));

        mCbSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked slows playback to 0.8 below Lollipop and 0.6 from Lollipop on; unchecked
                // restores 1.0.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        myMediaPlayer.setSpeed(0.8f);
                    } else
                        myMediaPlayer.setSpeed(0.6f);
                } else {
                    myMediaPlayer.setSpeed(1.0f);
                }
                // Stores the speed read back from the player, which every later prepare applies
                // again.
                speedF = myMediaPlayer.getSpeed(0);
            }
        });

        // Starts the first load with the clip at playIndex, 0 on first entry.
        play(playIndex);

    }

    /**
     * Created on the thread running the field initialisers and handles the 100 ms recording ticks
     * posted by timer.
     */
    Handler recordHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // Counts only while recording; with a maximum of 200 the bar fills over 20
                // seconds, and tick 201 stops the evaluator and shows the waiting dialog until
                // onResult or onError closes it.
                if (!isRecordComplete) {
                    seconds = seconds + 1;
                    if (seconds <= 200) {
                        mProgressSeconds.setProgress(seconds);
                        mTvSeconds.setText(df.format(seconds * 0.1) + "s");
                    } else {
                        isRecordComplete = true;
                        mSpeechEvaluator.stopEvaluating();
                        progressDialog.show();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops recording by hand; the evaluator then delivers its result to
            // mEvaluatorListener, which closes the dialog.
            case R.id.btn_record_complete:
                isRecordComplete = true;
                mSpeechEvaluator.stopEvaluating();
                progressDialog.show();
                break;
            case R.id.tv_second_myword_record:
                // Plays the last recording's wav file through play(String) if it is on disk,
                // otherwise shows a no-recording toast.
                File f = new File(recordPath);
                if (f.exists())
                    play(recordPath);
                else
                    Toasts.toastTxt(getActivity(), getString(R.string.no_such_recoder));
                break;
            case R.id.tv_second_record:
            case R.id.tv_second_rerecord:
                // Recording needs the subtitle list, since the matching row is selected from it.
                if (subtitleBeans != null) {
                    mBtnRecordComplete.setClickable(true);
                    // Row clicks stay off until a final result or an error sets canClickItem back.
                    canClickItem = false;
                    startRecord();
                    // Finds the row whose English line equals the clip's sentence without tags, so
                    // the list shows which line to read; selectPos stays -1 if no row matches.
                    String current = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getOriginal();
                    int selectPos = -1;
                    for (int i = 0; i < subtitleBeans.size(); i++) {
                        if (subtitleBeans.get(i).getEn().equals(ignorEM(current))) {
                            selectPos = i;
                            break;
                        }
                    }
                    adapter.setpos(selectPos);
                    adapter.notifyDataSetChanged();
                    mLvSubtitle.setSelection(selectPos);
                    // Records an analytics event for each recording start.
                    MobclickAgent.onEvent(getActivity(), "word_book_record_audio");
                }
                break;
            case R.id.video_circulation_img:
                // Flips the flag and shows the icon for the other mode.
                if (isCircle) {
                    isCircle = false;
                    mImgVideoCirculation.setImageResource(R.drawable.list_circulation);
                } else {
                    isCircle = true;
                    mImgVideoCirculation.setImageResource(R.drawable.list_order);
                }
                break;
            case R.id.video_previous_img:
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgVideoPrevious);
                break;
            case R.id.video_play_img:
                switchPause();
                break;
            case R.id.video_next_img:
                isError = false;
                nextVideo();
                Utility.setVideoChangeClickWait(mImgVideoNext);
                break;
        }
    }

    /**
     * Marks step two done on every row stored for the word; a row whose steps one and three are
     * also done becomes learned and sends the learned broadcast, once per such row.
     */
    private void setPass() {
        for (WordBookBean bean : wordBookBeans) {
            bean.setStep2(1);
            if (bean.getStep1() == 1 && bean.getStep3() == 1) {
                bean.setLearned(1);
                getActivity().sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
            }
            // Sync 0 and the learn time, in Unix seconds cast to int, are written with the step so
            // the row is saved in one update.
            bean.setSync(0);
            bean.setLearnTime((int) (System.currentTimeMillis() / 1000));
            db.update(bean);
        }
    }

    private List<WordBookBean> wordBookBeans;
    private WordBookBean wordBookBean;

    /**
     * Pauses the video first so its sound is not recorded, then resets the counter and shows the
     * in-progress layout.
     */
    private void startRecord() {
        if (myMediaPlayer.isPlaying()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
        }
        seconds = 0;
        isRecordComplete = false;
        mLayoutRecord.setVisibility(View.GONE);
        mLayoutRecordComplete.setVisibility(View.GONE);
        mLayoutRecordStart.setVisibility(View.VISIBLE);
        // One file per word and clip, overwritten by a rerecord: word run at index 2 gives
        // RECORD_PATH/run2.wav.
        recordPath = Constants.RECORD_PATH + "/" + seekWordBean.getWord() + playIndex + ".wav";
        mSpeechEvaluator.setParameter("ise_audio_path", recordPath);
        // Scores the clip's sentence with the tags stripped, which is the text the learner sees.
        mSpeechEvaluator.startEvaluating(ignorEM(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getOriginal()), null, mEvaluatorListener);
        // A maximum of 200 matches the 200-tick cap in recordHandler.
        mProgressSeconds.setMax(200);
        mProgressSeconds.setProgress(0);
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is handled; it ends the recording state, re-enables row clicks
            // and closes the waiting dialog.
            if (isLast) {
                isRecordComplete = true;
                canClickItem = true;
                progressDialog.cancel();

                // Reads the result string as XML and takes the value attribute of the root's
                // direct total_score child; if none is found the score stays 0.
                InputStream in = new ByteArrayInputStream(result.getResultString().getBytes());
                Logs.i(result.getResultString());
                SAXReader reader = new SAXReader();
                float score = 0;
                try {
                    Document document = reader.read(in);
                    Element root = document.getRootElement();
                    List<Element> childElements = root.elements();
                    for (Element child : childElements) {
                        if (child.getName().equals("total_score")) {
                            score = Float.parseFloat(child.attributeValue("value"));
                        }
                    }

                    // A zero score is treated as not heard: a retry prompt is spoken, readNum is
                    // not counted, and the finished-recording layout appears when the speech
                    // completes.
                    if (score == 0) {
                        mTts.setParameter("voice_name", seekWordBean.getTipVoiceName());
                        mTts.startSpeaking("没听清楚，再来一遍", new SynthesizerListener() {
                            @Override
                            public void onSpeakBegin() {

                            }

                            @Override
                            public void onBufferProgress(int i, int i1, int i2, String s) {

                            }

                            @Override
                            public void onSpeakPaused() {

                            }

                            @Override
                            public void onSpeakResumed() {

                            }

                            @Override
                            public void onSpeakProgress(int i, int i1, int i2) {

                            }

                            @Override
                            public void onCompleted(SpeechError speechError) {
                                mLayoutRecord.setVisibility(View.GONE);
                                mLayoutRecordStart.setVisibility(View.GONE);
                                mLayoutRecordComplete.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                    } else {
                        // Nonzero scores count as attempts: 3.5 or more passes at once; otherwise
                        // the third attempt passes anyway, so scores 2.1, 3.0 and 2.8 pass on the
                        // third try.
                        readNum++;
                        if (score >= 3.5) {
                            mTts.setParameter("voice_name", seekWordBean.getTipVoiceName());
                            mTts.startSpeaking("读得很好", new SynthesizerListener() {
                                @Override
                                public void onSpeakBegin() {

                                }

                                @Override
                                public void onBufferProgress(int i, int i1, int i2, String s) {

                                }

                                @Override
                                public void onSpeakPaused() {

                                }

                                @Override
                                public void onSpeakResumed() {

                                }

                                @Override
                                public void onSpeakProgress(int i, int i1, int i2) {

                                }

                                @Override
                                public void onCompleted(SpeechError speechError) {
                                    // Shows the finished-recording layout after the praise ends
                                    // and resets the attempt count for the next round.
                                    mLayoutRecord.setVisibility(View.GONE);
                                    mLayoutRecordStart.setVisibility(View.GONE);
                                    mLayoutRecordComplete.setVisibility(View.VISIBLE);
                                    readNum = 0;
                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                }
                            });
                            // Writes the pass to the database and lights the step-two icon at
                            // once, without waiting for the speech.
                            setPass();
                            step2.setBackgroundResource(R.drawable.setep_y);
                        } else if (readNum >= 3) {
                            mTts.setParameter("voice_name", seekWordBean.getTipVoiceName());
                            mTts.startSpeaking("你可以进入下一步了", new SynthesizerListener() {
                                @Override
                                public void onSpeakBegin() {

                                }

                                @Override
                                public void onBufferProgress(int i, int i1, int i2, String s) {

                                }

                                @Override
                                public void onSpeakPaused() {

                                }

                                @Override
                                public void onSpeakResumed() {

                                }

                                @Override
                                public void onSpeakProgress(int i, int i1, int i2) {

                                }

                                @Override
                                public void onCompleted(SpeechError speechError) {

                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                }
                            });
                            // On this branch the layout switches immediately rather than when the
                            // speech completes.
                            mLayoutRecord.setVisibility(View.GONE);
                            mLayoutRecordStart.setVisibility(View.GONE);
                            mLayoutRecordComplete.setVisibility(View.VISIBLE);
                            setPass();
                            step2.setBackgroundResource(R.drawable.setep_y);
                        } else {
                            mTts.setParameter("voice_name", seekWordBean.getTipVoiceName());
                            mTts.startSpeaking("请再练一下", new SynthesizerListener() {
                                @Override
                                public void onSpeakBegin() {

                                }

                                @Override
                                public void onBufferProgress(int i, int i1, int i2, String s) {

                                }

                                @Override
                                public void onSpeakPaused() {

                                }

                                @Override
                                public void onSpeakResumed() {

                                }

                                @Override
                                public void onSpeakProgress(int i, int i1, int i2) {

                                }

                                @Override
                                public void onCompleted(SpeechError speechError) {
                                    mLayoutRecord.setVisibility(View.GONE);
                                    mLayoutRecordStart.setVisibility(View.GONE);
                                    mLayoutRecordComplete.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                }
                            });
                        }
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Restores the idle state: the record button layout is shown again, rows become
            // clickable and the error text is shown as a toast.
            Logs.i(error.getErrorDescription());
            isRecordComplete = true;
            canClickItem = true;
            progressDialog.cancel();
            mLayoutRecord.setVisibility(View.VISIBLE);
            mLayoutRecordComplete.setVisibility(View.GONE);
            mLayoutRecordStart.setVisibility(View.GONE);
            Toasts.toastTxt(getActivity(), error.getErrorDescription());

        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Logs.i("onEndOfSpeech");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Logs.i("volume===" + volume);

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    /**
     * Plays a recorded file with the trumpet animation running; without network or with an empty
     * path it only shows a toast, and the animation stops on completion or error.
     */
    private void play(final String path) {
        trumpetAnim.stop();
        dictTrumpetImg.setVisibility(View.GONE);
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
                public void callback(MediaPlayer mp) {
                    trumpetAnim.stop();
                    dictTrumpetImg.setVisibility(View.GONE);

                }

                @Override
                public void error() {
                    trumpetAnim.stop();
                    dictTrumpetImg.setVisibility(View.GONE);
                    Toasts.toastID(getActivity(), R.string.play_music_failed);

                }
            });
        }
    }

    private String word;//单词

    /**
     * 视频播放界面的SurfaceHolder回调
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        // Reloads only when a position was saved, that is after the surface was destroyed
        // mid-clip; on first creation the position is 0 and play(int) does the prepare.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            //Surface重建后重新加载视频并回到原来的播放位置
            if (mCurrentPosition > 0) {
                try {
                    myMediaPlayer.reset();
                    myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    myMediaPlayer.setDataSource(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSubVideo());
                    getVideoSize(myMediaPlayer);
                    myMediaPlayer.setDisplay(mSurHolder);
                    myMediaPlayer.prepareAsync();
                    // After the reload, pauses and seeks to the saved position; isFromHome makes
                    // the seek-complete listener set up in play(int) restore the speed and resume
                    // only if onPause found playback running.
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            showingSubtitleTxt = "";
                            isFromHome = true;
                            myMediaPlayer.pause();
                            myMediaPlayer.seekTo(mCurrentPosition, 2, 4);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (myMediaPlayer != null) {
                try {
                    mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                    speed = myMediaPlayer.getSpeed(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private int defaultH;
    private int defaultW;

    /**
     * Fits the video inside a box as wide as the screen and 9/16 as tall: on a 1080 wide screen
     * the box is 1080 by 607, a 640 by 480 video becomes 809 by 607, and a 1920 by 800 video, too
     * wide at 1456, becomes 1080 by 450.
     */
    private void getVideoSize(IMediaPlayer player) {
        int w, h;
        w = player.getVideoWidth();
        h = player.getVideoHeight();
        // A zero width means the player does not know the size yet, so the last known size is
        // used; with none known yet h is 0 and the layout is left as is.
        if (w == 0) {
            h = defaultH;
            w = defaultW;
        } else {
            defaultH = h;
            defaultW = w;
        }
        int pWidth = point.x;
        int pHeight = point.x * 9 / 16;
        if (h != 0) {
            int videoHeight = pHeight;
            int videoWidth = videoHeight * w / h;
            if (videoWidth > pWidth) {
                videoWidth = pWidth;
                videoHeight = videoWidth * h / w;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_layout);
            mSvVideoPlay.setLayoutParams(layoutParams);
        }
    }

    /**
     * Toggles play and pause; resuming also re-enables the subtitle scan.
     */
    public void switchPause() {
        if (myMediaPlayer != null) {
            if (myMediaPlayer.isPlaying()) {
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            } else {
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                myMediaPlayer.start();
                isTimerRunning = true;
            }
        }
    }

    /**
     * First row the scanner checks; play(int) and row clicks reset it to 0.
     */
    private int subtitleIndex;
    /**
     * Stops the scan and resets per-clip flags, starts the loading animation, then downloads the
     * subtitle list of the clip at playIndex; callers pass playIndex as index, which selects the
     * video.
     */
    private void play(final int index) {
        isTimerRunning = false;
        isRepeat = false;
        isSeeking = false;
        isSecondSeek = true;
        anim = (AnimationDrawable) mImgVideoLoad.getBackground();
        anim.start();

        subtitleIndex = 0;
        HttpUtil.kjHttp.get(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSub(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Ignores a response that arrives after the player is gone or the fragment is
                // detached.
                if (myMediaPlayer != null && getActivity() != null) {
                    Logs.i(result);
                    subtitleBeans = JSON.parseArray(result, OutsideSubtitleBean.class);
                    setVideoData(playIndex);
                    // A null or empty list leaves the player untouched.
                    if (subtitleBeans != null && !subtitleBeans.isEmpty()) {
                        if (myMediaPlayer != null) {
                            try {
                                myMediaPlayer.reset();
                                myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                if (seekWordBean.getSubtitles().isEmpty() || index >= seekWordBean.getSubtitles().size())
                                    return;

                                myMediaPlayer.setDataSource(seekWordBean.getSubtitles().get(index).getCurrentSubtitle().getSubVideo());

                                // Prepares at once on Wi-Fi, after the mobile-data dialog on
                                // another network unless the user already agreed, and not at all
                                // without a network.
                                if (SystemTool.checkNet(getActivity())) {
                                    if (!SystemTool.isWiFi(getActivity())) {//不是WiFi网络时先提示是否使用数据流量播放
                                        if (!isTold) {
                                            // Agreeing prepares and remembers consent; declining
                                            // disables row clicks and hides the play, loading and
                                            // navigation controls.
                                            DialogTool.createVideoDialog(getActivity(), getResources().getString(R.string.no_wifi_video), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    myMediaPlayer.prepareAsync();
                                                    isTold = true;
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    canClickItem = false;
                                                    mImgVideoPlay.setVisibility(View.GONE);
                                                    mImgVideoLoad.setVisibility(View.GONE);
                                                    mImgVideoNext.setVisibility(View.GONE);
                                                    mImgVideoPrevious.setVisibility(View.GONE);
                                                }
                                            }).show();
                                        } else {
                                            myMediaPlayer.prepareAsync();
                                        }
                                    } else {
                                        myMediaPlayer.prepareAsync();
                                    }
                                }
                                // Two modes: after the end-of-clip seek it pauses with the word's
                                // line highlighted and its row selected; after any other seek it
                                // re-enables the scan and starts playback, except after a surface
                                // reload, where the saved speed and play state decide.
                                myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                                    @Override
                                    public void onSeekComplete(IMediaPlayer mediaPlayer) {
                                        if (getActivity() != null){
                                            if (isCompleteSeek) {
                                                isTimerRunning = false;
                                                mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                                                mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                                                mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, StudySecondFragment.this);
                                                mTvChVideoSubtitle.setHighLight(currentCnSubReplaceEM, currentCnSub, true);
                                                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                                mediaPlayer.pause();
                                                isCompleteSeek = false;
                                                adapter.setpos(currentTitlePosition);
                                                adapter.notifyDataSetChanged();
                                                mLvSubtitle.setSelection(currentTitlePosition);
                                            } else {
                                                /*
                                                 *当seek到某个点的函数执行结束之后会触发该函数以开启播放器和显示字幕
                                                 */
                                                isTimerRunning = true;
                                                if (isFromHome) {
                                                    ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
                                                    isFromHome = false;
                                                    if (isPlaying){
                                                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                        mediaPlayer.start();
                                                    }
                                                } else {
                                                    if (!isClickSubtitle) isClickSubtitle = false;
                                                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                    mediaPlayer.start();
                                                }
                                            }
                                        }

                                    }
                                });
                                // Hides the loading animation, sizes the surface, attaches it to
                                // the player and starts playback at speedF; any error here is only
                                // logged.
                                myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                                        isTimerRunning = true;
                                        try {
                                            showingSubtitleTxt = "";
                                            anim.stop();
                                            mImgVideoLoad.setVisibility(View.GONE);
                                            getVideoSize(iMediaPlayer);
                                            myMediaPlayer.setDisplay(mSurHolder);
                                            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                            myMediaPlayer.start();
                                            myMediaPlayer.setSpeed(speedF);
                                        } catch (Exception e) {
                                            Logs.e(e.toString());
                                        }
                                    }
                                });
                                // At the end of the clip, seeks back to the start of the word's
                                // subtitle and flags the seek so it ends paused there.
                                myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(IMediaPlayer iMediaPlayer) {
                                        if (!isError) {
                                            isCompleteSeek = true;
                                            myMediaPlayer.seekTo(seekTime, 2, 4);
                                        }
                                    }
                                });
                                // Records the failure, shows it in place of the English subtitle
                                // and stops the loading animation; returning false leaves the
                                // error to the player's default handling.
                                myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                                        isError = true;
                                        mTvEnVideoSubtitle.setText("视频加载失败！");
                                        anim.stop();
                                        mImgVideoLoad.setVisibility(View.GONE);
                                        return false;
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * 上一首
     */
    private synchronized void previousVideo() {
        // At index -1 the step is undone and a no-more-video toast is shown; otherwise the counter
        // and list are reset and the clip reloads.
        playIndex--;
        // Moving back leaves a following clip, so the next button is shown again.
        mImgVideoNext.setVisibility(View.VISIBLE);
        if (!seekWordBean.getSubtitles().isEmpty()) {
            if (playIndex < 0) {
                playIndex++;
                Toasts.toastID(getActivity(), R.string.no_more_video);
                return;
            }

            setVideoData(playIndex);
            play(playIndex);
        }
    }

    /**
     * 下一首
     */
    private synchronized void nextVideo() {
        // At index size the step is undone and a no-more-video toast is shown, so playIndex stays
        // within the list.
        playIndex++;
        if (playIndex == seekWordBean.getSubtitles().size()) {
            playIndex--;
            Toasts.toastID(getActivity(), R.string.no_more_video);
            return;
        }

        if (playIndex < seekWordBean.getSubtitles().size()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            setVideoData(playIndex);
            play(playIndex);
        } else {
            myMediaPlayer.pause();
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
        }
    }

    /**
     * 切换数据
     */
    private void setVideoData(int pos) {
        // Shows a one-based counter, for example 1/3 for index 0 of three clips.
        mTvPositionNum.setText((pos + 1) + "/" + seekWordBean.getSubtitles().size());
        subPosition = 0;

        String current = seekWordBean.getSubtitles().get(pos).getCurrentSubtitle().getOriginal();

        // Builds a fresh adapter over subtitleBeans with row 0 selected and the clip's sentence
        // without tags.
        adapter = new StudySecondAdapter(mLvSubtitle, subtitleBeans, subPosition, ignorEM(current));
        mLvSubtitle.setAdapter(adapter);


        String videoName = seekWordBean.getSubtitles().get(pos).getVideoName();
        mTvVideoName.setHighLight(videoName, videoName);
    }

    private String ignorEM(String str) {
        return str.replace(open, "").replace(close, "");
    }

    @Override
    protected void onHide() {
        synchronized (StudySecondFragment.class) {
            // Returns if init never ran, since these objects are only created there.
            if (mTts == null || mp == null || recordHandler == null)
                return;
            mTts.stopSpeaking();
            // Cleared inside the lock before the release, as the scanner's comment relies on.
            isTimerRunning = false;
            if (!isError) {
                try {
                    if (myMediaPlayer.isPlaying()) {
                        myMediaPlayer.pause();
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    }
                    if (myMediaPlayer != null) {
                        myMediaPlayer.stop();
                        myMediaPlayer.reset();
                        myMediaPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A recording in progress is cancelled and the record button layout is restored.
            if (mSpeechEvaluator != null) {
                if (mSpeechEvaluator.isEvaluating()) {
                    mSpeechEvaluator.cancel();
                    mLayoutRecord.setVisibility(View.VISIBLE);
                    mLayoutRecordStart.setVisibility(View.GONE);
                    mLayoutRecordComplete.setVisibility(View.GONE);
                }
            }
        }

        // Cancels both timers and drops queued messages; a cancelled Timer cannot be rescheduled,
        // so only init's fresh timers bring ticking back.
        if (task != null) {
            task.cancel();
            timer.cancel();
            timer.purge();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On show, re-reads the word's row so steps finished elsewhere light up, and re-enables
        // the scan.
        if (!hidden) {
            wordBookBean = db.queryOne(WordBookBean.class, "word=?", new String[]{word});
            if (wordBookBean.getStep1() == 1) {
                step1.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep2() == 1) {
                step2.setBackgroundResource(R.drawable.setep_y);
            }
            if (wordBookBean.getStep3() == 1) {
                step3.setBackgroundResource(R.drawable.setep_y);
            }
            isTimerRunning = true;
        } else {
            // On hide, pauses under the lock without releasing the player, so showing again can
            // resume.
            synchronized (StudySecondFragment.class) {
                isTimerRunning = false;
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
            handler.removeCallbacksAndMessages(null);
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the scan, then pauses and releases the player under the same lock the scanner
        // uses.
        synchronized (StudySecondFragment.class) {
            isTimerRunning = false;
            if (!isError) {
                try {
                    if (myMediaPlayer.isPlaying()) {
                        myMediaPlayer.pause();
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    }
                    myMediaPlayer.stop();
                    myMediaPlayer.reset();
                    myMediaPlayer.release();
                } catch (Exception e) {
                }
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Remembers whether playback was running so a reload after the surface returns resumes
        // only in that case.
        if (myMediaPlayer != null) {
            if (myMediaPlayer.isPlaying()) {
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
                isPlaying = true;
            } else{
                isPlaying = false;
            }
        }
        super.onPause();
    }

    @Override
    public void pause() {
        if (myMediaPlayer != null) {
            if (myMediaPlayer.isPlaying()) {
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
