/*
 * Plays a task's video next to a clickable subtitle list and lets the user edit, save, publish or
 * give up a translation of the one subtitle line the task targets. play() first downloads the
 * subtitle JSON, builds the list adapter, then prepares the player and installs its listeners. A
 * 200 ms timer task reads the player position on a background thread and posts show or hide
 * messages to the handler, which updates the subtitle views and the list highlight. The timer
 * task, list clicks and onDestroy lock on the same class object, and isTimerRunning switches the
 * timer off while preparing, after playback ends and during teardown. When playback ends, the
 * player seeks back to the start of the target line and pauses there, and the surface callbacks
 * restore position and speed after the surface is recreated.
 */
package com.dranoro.rrdict.ui.activity.translate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.StudySecondAdapter;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.fragment.study.StudySecondFragment;
import com.dranoro.rrdict.ui.widget.DoubleClickCallback;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.ui.widget.OnDoubleClick;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Passed as the word-click callback in the English subtitle view's setHighLight calls, so taps on
 * words in that line reach this activity.
 */
public class TranslateActivity extends TopTemplate implements MagicTextView.WordClickCallback {
    // ====================================自顶而下==================================
    @BindView(id = R.id.video_play_sv)
    private SurfaceView mSvVideoPlay;// 视频

    @BindView(id = R.id.video_name_tv)
    private MagicTextView mTvVideoName;// 视频名称
    /**
     * Played on the hint view 2 s after initWidget, just before the view is set GONE.
     */
    private Animation hideAnim;

    // 字幕
    @BindView(id = R.id.subtitle_lv)
    private ListView mLvSubtitle;

    @BindView(id = R.id.pomp_tv)
    private MagicTextView mTvPomp;// 提示

    // 安卓原生组件
    private InputMethodManager imm;

    /**
     * Set only from the editor text after a successful save and copied into mTvFanyi at the same
     * time.
     */
    private String fanyi;// 我的翻译（原生上部）
    /**
     * When non-empty, replaces the task content as the first text of both the editor and the
     * bottom preview.
     */
    private String myTranslate;// 传入的我的翻译

    // 视频组件
    @BindView(click = true, id = R.id.video_previous_img)
    private ImageView mImgVideoPrevious;// 上一个
    @BindView(click = true, id = R.id.video_play_img)
    private ImageView mImgVideoPlay;// 播放
    @BindView(click = true, id = R.id.video_next_img)
    private ImageView mImgVideoNext;// 下一个
    @BindView(click = true, id = R.id.video_circulation_img)
    private ImageView mImgVideoCirculation;// 循环

    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView mTvEnVideoSubtitle;// 视频英文字幕

    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView mTvChVideoSubtitle;// 视频中文字幕

    @BindView(id = R.id.loading_layout)
    private LinearLayout mLayoutLoading;// 加载中
    @BindView(click = true, id = R.id.video_load_img)
    private ImageView mImgVideoLoad;// 视频加载中

    // ====================================底部 发布翻译==================================
    // 点击翻译
    @BindView(click = true, id = R.id.bottom_layout)
    private RelativeLayout mLayoutBottom;
    @BindView(id = R.id.tv_fanyi)
    private TextView mTvFanyi;
    @BindView(click = true, id = R.id.need_trans_tv)
    private TextView mTvNeedTrans;
    // 点击后
    @BindView(id = R.id.publish_layout)
    private RelativeLayout mLayoutPublish;
    @BindView(click = true, id = R.id.tv_cancle)
    private TextView mTvCancle;
    @BindView(click = true, id = R.id.tv_drop)
    private TextView mTvDrop;
    @BindView(click = true, id = R.id.tv_save)
    private TextView mTvSave;
    @BindView(click = true, id = R.id.tv_publish)
    private TextView mTvPublish;
    @BindView(id = R.id.publish_et)
    private EditText mEtPublish;

    // ====================================其他所有属性==================================

    private TaskBean taskBean;
    /**
     * Used once in initWidget to read the display size into point, whose x is the width
     * getVideoSize fits the video into.
     */
    private WindowManager wm;
    private IjkMediaPlayer myMediaPlayer;

    /**
     * Updated by every timer tick while playing and on surface destroy; surfaceCreated rebuilds
     * the player only when this is above 0.
     */
    private int mCurrentPosition;
    private SurfaceHolder mSurHolder;
    /**
     * defaultW and defaultH cache the last non-zero video size, reused when the player reports a
     * width of 0.
     */
    private int defaultW;
    private int defaultH;
    private Point point;
    private List<OutsideSubtitleBean> subtitleBeans;// 字幕列表

    /**
     * Set by the error listener; onCompletion and onDestroy read it to choose their path.
     */
    private boolean isError = false;// 视频是否异常

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Volatile because the main thread writes it (prepare, seek completion, onDestroy) while the
     * timer thread reads it.
     */
    private volatile boolean isTimerRunning = true;// 字幕定时检查是否在运行

    /**
     * Handler codes; for a show message, arg1 carries the list index and obj the subtitle entry.
     */
    private final int SEND_TO_SHOW_SUBTITLE = 11;// 显示哪行字幕
    private final int SEND_TO_HIDE_SUBTITLE = 12;// 去掉哪行字幕
    private final int SEND_TO_REPETITION = 13;// 视频循环

    /**
     * Tags stripped by ignorEM so the task's original text can be compared with the plain English
     * of the subtitle entries.
     */
    private final String open = "<em>";
    private final String close = "</em>";

    /**
     * Read and set only by the SEND_TO_REPETITION branch and reset by play(), so that branch seeks
     * at most once per play() call.
     */
    private boolean isRepeat = false;// 是否重复跳转
    private boolean isSecondSeek = true;
    private boolean isSeeking = false;
    /**
     * Set by the re-prepare after the surface is recreated, so the next seek completion restores
     * the earlier play state and speed instead of always starting.
     */
    private boolean isFromHome = false;// 锁屏
    /**
     * English text of the line last posted for display; empty means none is shown, and the timer
     * compares against it to avoid re-posting the same line every tick.
     */
    private String showingSubtitleTxt = "";// 英文
    /**
     * Tagged and untagged target text, kept so the pause-at-end branch of onSeekComplete can show
     * the target line again.
     */
    private String currentEnSub;
    private String currentEnSubReplaceEM;
    /**
     * Start index of the timer's scan; both assignments set it to 0, so the scan begins at the
     * first entry.
     */
    private int subtitleIndex;// 字幕索引
    /**
     * Start time of the target line, recorded when that line is shown; onCompletion seeks here, so
     * it stays 0 if the target line was never shown.
     */
    private int seekTime;// 要跳转的时间点
    /**
     * Set when the user accepts the mobile-data dialog, so later play() calls prepare without
     * asking again.
     */
    private boolean isTold = false;// 是否已提示非wifi
    private int subPosition = 0;
    /**
     * Set by a list click and cleared by the next normal seek completion.
     */
    private boolean isClickSubtitle = false;
    private Timer timer = new Timer();
    /**
     * Set by onCompletion; it sends the next onSeekComplete into the pause branch, which resets
     * it.
     */
    private boolean isCompleteSeek = false;
    /**
     * List index of the target line, highlighted again after the seek that follows playback end.
     */
    private int currentTitlePosition = 0;
    /**
     * Read with getSpeed(0.0f) on timer ticks and surface destroy, and applied again after the
     * seek that restores playback.
     */
    private float speed;// 倍速

    private StudySecondAdapter adapter;
    /**
     * Cleared when the user declines the mobile-data dialog, so list clicks cannot seek a player
     * that was never prepared.
     */
    private boolean canClickItem = true;

    /**
     * Frame animation taken from mImgVideoLoad's background; started in play(), stopped when
     * prepared or on error.
     */
    private AnimationDrawable anim;

    @Override
    protected void init(LinearLayout layout) {
        // Inflates this screen's layout into the template's container at full width and height.
        layout.addView(getLayoutInflater().inflate(R.layout.activity_today_translate, null),
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        // The intent must carry a TaskBean under "taskBean"; its content is the editor's first
        // text unless a non-empty "my_translate" extra is given.
        Intent intent = getIntent();
        taskBean = (TaskBean) intent.getSerializableExtra("taskBean");
        myTranslate = intent.getStringExtra("my_translate");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (StringUtils.isEmpty(myTranslate)) {
            mEtPublish.setText(taskBean.getContent());
            mTvFanyi.setText(taskBean.getContent());
        } else {
            mEtPublish.setText(myTranslate);
            mTvFanyi.setText(myTranslate);
        }

        // Shows the raw original text of the line to translate, tags included, as getOriginal
        // returns it.
        mTvNeedTrans.setText(taskBean.getSubtitle().getOriginal());
        setOurTitle(taskBean.getTaskName());
        // super.initData runs after the task fields are set.
        super.initData();
    }

    @Override
    public void initWidget() {
        // The hint is shown at once, then hidden after 2000 ms by the runnable below.
        mTvPomp.setHighLight("点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！", "点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！");
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        mTvPomp.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTvPomp.startAnimation(hideAnim);
                mTvPomp.setVisibility(View.GONE);
            }
        }, 2000);
        // The video name appears after the same 2 s delay, once the hint has gone.
        mTvVideoName.postDelayed(new Runnable() {

            @Override
            public void run() {
                String videoName = taskBean.getSubtitle().getVideoName();
                mTvVideoName.setHighLight(videoName, videoName);
            }
        }, 2000);
        // Only play/pause is offered here; previous, next and loop controls are hidden.
        mImgVideoPrevious.setVisibility(View.GONE);
        mImgVideoNext.setVisibility(View.GONE);
        mImgVideoCirculation.setVisibility(View.GONE);

        point = new Point();
        // Native player libraries must be loaded before the IjkMediaPlayer is created;
        // loadLibrariesOnce does nothing on later calls.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        myMediaPlayer = new IjkMediaPlayer();
        // Player options are set before any data source, turning on hardware decoding for all
        // videos and OpenSL ES audio output.
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        mSurHolder = mSvVideoPlay.getHolder();

        // Registered so a recreated surface, such as after a return from the background, reloads
        // and seeks to the saved position.
        mSurHolder.addCallback(callback);

        mImgVideoLoad.setVisibility(View.VISIBLE);
        // play() casts this background to AnimationDrawable, so this drawable must be set before
        // play() runs.
        mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);

        // A row click seeks to that entry's start and posts the show message at once, so the row
        // highlight and subtitle change without waiting for the next timer tick; the seek
        // completion then starts playback.
        mLvSubtitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!canClickItem) {
                    return;
                }
                // Same lock as the timer task and onDestroy, so a click cannot interleave with a
                // tick or with player release.
                synchronized (StudySecondFragment.class) {
                    subtitleIndex = 0;
                    isClickSubtitle = true;
                    myMediaPlayer.seekTo(subtitleBeans.get(position).getSt(), 2, 4);
                    Message message = handler.obtainMessage();
                    message.what = SEND_TO_SHOW_SUBTITLE;
                    message.obj = subtitleBeans.get(position);
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }
        });

        // Daemon timer; its task runs every 200 ms from time 0 on the timer thread, so view work
        // goes through the handler.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (StudySecondFragment.class) {
                    if (isTimerRunning) {
                        // Ticks do nothing until subtitles are loaded and the player is actually
                        // playing.
                        if (myMediaPlayer != null && subtitleBeans != null && !subtitleBeans.isEmpty()
                                && myMediaPlayer.isPlaying()) {
                            int time;
                            try {
                                // A position read that throws skips this tick rather than stopping
                                // the timer.
                                time = (int) myMediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            mCurrentPosition = time;
                            speed = myMediaPlayer.getSpeed(0.0f);
                            boolean success = false;
                            // Takes the first entry whose range strictly contains the time.
                            // Example: an entry with st 1000 and et 3500 matches at 1200 but not
                            // at 1000 or 3500; if its English is already showing, the tick ends
                            // without posting.
                            for (int i = subtitleIndex; i < subtitleBeans.size(); i++) {
                                OutsideSubtitleBean outsideSubtitleBean = subtitleBeans.get(i);
                                if (subtitleBeans.isEmpty()) {
                                    return;
                                }

                                String chSubttile = ignorEM(taskBean.getSubtitle().getOriginal());
                                if (time > outsideSubtitleBean.getSt() && time < outsideSubtitleBean.getEt()) {
                                    // 当前时间点在字幕区间内
                                    success = true;
                                    // An empty showing text means nothing is on screen, so control
                                    // falls through to post this entry.
                                    if (showingSubtitleTxt.equals("")) {// 当前未显示字幕
                                    } else {
                                        if (showingSubtitleTxt.equals(outsideSubtitleBean.getEn())) {
                                            // 当前字幕在显示
                                            return;
                                        }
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
                            // Outside every range, the hide message is sent once, and clearing the
                            // text keeps later ticks in the same gap from sending it again.
                            if (!success) {
                                if (!showingSubtitleTxt.isEmpty()) {
                                    showingSubtitleTxt = "";
                                    Logs.d(time + "隐藏");
                                    handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
                                }
                            }
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 200);
        // A double-tap on the video toggles play and pause just like the play button.
        mSvVideoPlay.setOnTouchListener(new OnDoubleClick(new DoubleClickCallback() {

            @Override
            public void callback() {
                if (myMediaPlayer.isPlaying()) {// 播放中,要停止
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                } else {// 暂停中,要播放
                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                    myMediaPlayer.start();
                }
            }
        }));
        // play() runs after the surface callback, click listener and timer exist, since its
        // listeners depend on them.
        play();
        super.initWidget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_img:
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
            }
            this.finish();
            break;
        case R.id.video_play_img:
            if (myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    // The icon shows the next available action: audio_play while paused,
                    // audio_pause while playing.
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                } else {
                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                    myMediaPlayer.start();
                }
            }
            break;
        case R.id.tv_drop:
            // Records an analytics event, then asks for confirmation before sending the give-up
            // request.
            MobclickAgent.onEvent(aty, "trans_giveup_tran");
            DialogTool.createNormalDialog(aty, "放弃后不能再次参与了，确定要放弃吗？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.chechNet(aty);
                    HttpUtil.dropTranslate(aty, taskBean.getTaskId(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            // A null body does nothing; a code other than 200 shows the server's
                            // description and keeps this screen open.
                            if (t != null) {
                                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                                if (resultBean.getCode() != 200) {
                                    Toasts.toastTxt(aty, resultBean.getDesc());
                                    return;
                                }
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
                                }
                                // On success, opens AllTranslateActivity for the same task and
                                // closes this one.
                                Intent intent = new Intent(aty, AllTranslateActivity.class);
                                intent.putExtra("taskBean", taskBean);
                                startActivity(intent);
                                finish();
                                super.onSuccess(t);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // A network failure shows a toast and also closes this screen.
                            Toasts.toastID(aty, R.string.net_fail);
                            finish();
                            super.onFailure(errorNo, strMsg);
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            break;
        case R.id.tv_save:
            // Empty editor text is rejected with a toast; otherwise the text is sent and
            // saveCallback updates the preview on success.
            if (!StringUtils.isEmpty(mEtPublish.getText().toString())) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
                }
                HttpUtil.saveTranslate(aty, taskBean.getTaskId(), mEtPublish.getText().toString(), saveCallback);
                MobclickAgent.onEvent(aty, "trans_save_tran");
            } else {
                Toasts.toastTxt(aty, "请填写您的翻译！");
            }
            break;
        case R.id.tv_publish:
            // Captured once as a final local so the dialog sends the text as it was when Publish
            // was tapped.
            final String content = mEtPublish.getText().toString();
            if (StringUtils.isEmpty(content)) {
                Toasts.toastTxt(aty, "请填写您的翻译！");
                return;
            }
            Utility.chechNet(aty);
            DialogTool.createNormalDialog(aty, "发布后将无法修改，确定发布？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
                    }
                    // The confirm button publishes; the other button saves the same content as a
                    // draft instead.
                    HttpUtil.publishTranslate(aty, taskBean.getTaskId(), content, publishCallback);
                    MobclickAgent.onEvent(aty, "trans_publish_tran");
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
                    }
                    HttpUtil.saveTranslate(aty, taskBean.getTaskId(), content, saveCallback);
                }
            }).show();
            break;
        case R.id.tv_cancle:
            // Swaps back from the editor panel to the bottom bar without saving.
            mLayoutPublish.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.VISIBLE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
            }
            break;
        case R.id.bottom_layout:
            // Opening the editor pauses the video, shows the publish panel and forces the keyboard
            // up on the editor.
            myMediaPlayer.pause();
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            mLayoutPublish.setVisibility(View.VISIBLE);
            mLayoutBottom.setVisibility(View.GONE);
            mEtPublish.setFocusableInTouchMode(true);
            mEtPublish.requestFocus();
            imm.showSoftInput(mEtPublish, InputMethodManager.SHOW_FORCED);
            break;
        default:
            break;
        }
        // The template's own click handling runs after these cases, including after the early
        // return path is skipped.
        super.onClick(v);
    }

    private void play() {
        // The timer is switched off and the loading animation started until the player is
        // prepared.
        isTimerRunning = false;
        isRepeat = false;
        isSeeking = false;
        isSecondSeek = true;
        anim = (AnimationDrawable) mImgVideoLoad.getBackground();
        anim.start();
        subtitleIndex = 0;
        // Subtitles are fetched first; the player is only configured once they arrive.
        HttpUtil.kjHttp.get(taskBean.getSubtitle().getSub(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (myMediaPlayer == null || aty == null) {
                    return;
                }
                Logs.i(t);
                subtitleBeans = JSON.parseArray(t, OutsideSubtitleBean.class);
                setVideoData();// 设置视频播放信息
                // An empty or unparsable subtitle list stops here, so the video is never prepared.
                if (subtitleBeans != null && !subtitleBeans.isEmpty()) {
                    // 不为空
                    if (myMediaPlayer != null) {
                        try {
                            // reset returns the player to idle, which setDataSource requires when
                            // the player was used before.
                            myMediaPlayer.reset();
                            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            String url = taskBean.getSubtitle().getSubVideo();
                            // An empty video URL returns before prepare, so no player listeners
                            // are installed.
                            if (StringUtils.isEmpty(url)) {
                                return;
                            }
                            myMediaPlayer.setDataSource(url);
                            // With no network nothing is prepared; on mobile data a dialog asks
                            // once, and on Wi-Fi prepare starts at once.
                            if (SystemTool.checkNet(aty)) {
                                if (!SystemTool.isWiFi(aty)) {
                                    if (!isTold) {
                                        DialogTool.createVideoDialog(aty,
                                                getResources().getString(R.string.no_wifi_video),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        myMediaPlayer.prepareAsync();
                                                        isTold = true;
                                                    }
                                                }, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Declining leaves the player unprepared, so list
                                                        // clicks are blocked and the play and loading images
                                                        // are hidden.
                                                        canClickItem = false;
                                                        mImgVideoPlay.setVisibility(View.GONE);
                                                        mImgVideoLoad.setVisibility(View.GONE);
                                                    }
                                                }).show();
                                    } else {
                                        myMediaPlayer.prepareAsync();
                                    }
                                } else {// wifi
                                    myMediaPlayer.prepareAsync();
                                }
                            }

                            // Runs after every seek and takes one of two branches chosen by
                            // isCompleteSeek.
                            myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

                                @Override
                                public void onSeekComplete(IMediaPlayer mp) {
                                    if (aty == null) {
                                        return;
                                    }
                                    if (!isCompleteSeek) {// 到点播放
                                        isTimerRunning = true;
                                        // After a surface restore, playback resumes only if it was
                                        // playing when onPause ran, and the saved speed is applied
                                        // again.
                                        if (isFromHome) {
                                            if (isPlaying) {
                                                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                myMediaPlayer.start();
                                            }
                                            ((IjkMediaPlayer) mp).setSpeed(speed);
                                            isFromHome = false;
                                        } else {
                                            if (isClickSubtitle) {
                                                isClickSubtitle = false;
                                            }
                                            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                            myMediaPlayer.start();
                                        }
                                    } else {// 到点暂停
                                        // Pause-at-end branch: the timer stays off so the target
                                        // line stays on screen with an empty Chinese line, and its
                                        // row is highlighted.
                                        isTimerRunning = false;
                                        mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                                        mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                                        mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true,
                                                TranslateActivity.this);
                                        mTvChVideoSubtitle.setHighLight("", "", true);
                                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                        mp.pause();
                                        isCompleteSeek = false;
                                        adapter.setpos(currentTitlePosition);
                                        adapter.notifyDataSetChanged();
                                        mLvSubtitle.setSelection(currentTitlePosition);
                                    }
                                }
                            });
                            // Turns the timer back on, clears the showing text so the first tick
                            // posts the current line, sizes the surface and starts playback.
                            myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer mediaPlayer) {
                                    isTimerRunning = true;
                                    try {
                                        showingSubtitleTxt = "";
                                        anim.stop();
                                        mImgVideoLoad.setVisibility(View.GONE);
                                        // 视频开始播放
                                        getVideoSize(mediaPlayer);
                                        myMediaPlayer.setDisplay(mSurHolder);
                                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                        myMediaPlayer.start();
                                    } catch (Exception e) {
                                        Logs.e(e.toString());
                                    }
                                }
                            });
                            // When playback ends, the player seeks back to the target line's
                            // start; for example, with seekTime 42000 the video comes to rest
                            // paused at 42 s.
                            myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(IMediaPlayer mp) {
                                    if (!isError) {
                                        isCompleteSeek = true;
                                        myMediaPlayer.seekTo(seekTime, 2, 4);
                                    }
                                }
                            });
                            myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(IMediaPlayer mp, int what, int extra) {
                                    // isError is set before returning false, so if the player goes
                                    // on to report completion, onCompletion skips the seek, and
                                    // onDestroy skips stop and only releases the player.
                                    isError = true;
                                    // The failure text goes in the English subtitle view and the
                                    // loading image is removed.
                                    mTvEnVideoSubtitle.setText("视频加载失败！");
                                    anim.stop();
                                    mImgVideoLoad.setVisibility(View.GONE);
                                    return false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // super.onSuccess is reached only when subtitles were non-empty and no
                        // exception was thrown.
                        super.onSuccess(t);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed subtitle download only shows a toast; the loading animation keeps
                // running.
                Toasts.toastID(aty, R.string.net_fail);
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        // Saves position and speed before the surface goes away; exceptions are logged and
        // ignored.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 在surface销毁的时候记录当前播放的位置
            if (myMediaPlayer != null) {
                try {
                    mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                    speed = myMediaPlayer.getSpeed(0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 如果有记录的播放位置，则跳转到指定位置播放
            if (mCurrentPosition > 0) {
                try {
                    myMediaPlayer.reset();
                    myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    myMediaPlayer.setDataSource(taskBean.getSubtitle().getSubVideo());
                    getVideoSize(myMediaPlayer);
                    myMediaPlayer.setDisplay(mSurHolder);
                    myMediaPlayer.prepareAsync();
                    // Replaces play()'s prepared listener, so this and any later prepare pauses
                    // and seeks to the saved position instead of starting directly.
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            showingSubtitleTxt = "";
                            // Marks the coming seek as a restore, so onSeekComplete applies the
                            // isPlaying state and speed.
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
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    /**
     * Fits the video into a 16:9 box as wide as the screen. Example: screen 1080, box height 607;
     * a 1280x720 video gets 1079x607, while a 1920x800 video would be 1456 wide, so it becomes
     * 1080x450.
     */
    private void getVideoSize(IMediaPlayer mediaPlayer) {
        int vWidth = mediaPlayer.getVideoWidth();
        int vHeight = mediaPlayer.getVideoHeight();
        // A width of 0 from the player falls back to the cached size; with nothing cached the
        // height stays 0 and the layout is left unchanged.
        if (vWidth != 0) {
            defaultH = vHeight;
            defaultW = vWidth;
        } else {
            vHeight = defaultH;
            vWidth = defaultW;
        }

        int pWidth = point.x;// 标准宽度
        int pHeight = pWidth * 9 / 16;// 标准高度
        if (vHeight != 0) {// 视频尺寸不为0,保持视频比例,按标准高度撑开,宽度最多为屏宽
            int width = pHeight * vWidth / vHeight;
            int height = pHeight;
            if (width > pWidth) {// 若按倍率撑开后宽度就超标
                width = pWidth;
                height = (width * vHeight / vWidth);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_layout);
            mSvVideoPlay.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the list adapter from the downloaded subtitles with row 0 selected and the untagged
     * target text.
     */
    private void setVideoData() {
        subPosition = 0;
        String current = taskBean.getSubtitle().getOriginal();
        adapter = new StudySecondAdapter(mLvSubtitle, subtitleBeans, subPosition, ignorEM(current), true);
        mLvSubtitle.setAdapter(adapter);
    }

    /**
     * Removes every tag occurrence, for example "a <em>b</em> c" becomes "a b c"; a null text
     * throws.
     */
    private String ignorEM(String txt) {
        txt = txt.replace(open, "");
        txt = txt.replace(close, "");
        return txt;
    }

    /**
     * Created with the activity, so it runs on the main thread and applies the timer thread's
     * messages to the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (myMediaPlayer == null) {
                return false;
            }
            if (msg.what == SEND_TO_HIDE_SUBTITLE) {
                // INVISIBLE rather than GONE keeps the subtitle space so the layout does not jump.
                mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
            } else if (msg.what == SEND_TO_REPETITION) {
                // Hides the subtitles, pauses and seeks to the millisecond time in obj, only once
                // until play() resets isRepeat.
                if (!isRepeat) {
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                    Logs.e(msg.obj + "*********************************************");
                    myMediaPlayer.pause();
                    myMediaPlayer.seekTo((Integer) msg.obj, 2, 4);
                    isRepeat = true;
                }
            } else if (msg.what == SEND_TO_SHOW_SUBTITLE) {
                mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                subPosition = msg.arg1;
                OutsideSubtitleBean outsideSubtitleBean = (OutsideSubtitleBean) msg.obj;
                currentEnSub = taskBean.getSubtitle().getOriginal();
                currentEnSubReplaceEM = currentEnSub.replace("<em>", "").replace("</em>", "");
                // The target line shows its tagged text with an empty Chinese line and records its
                // index and start time; any other line shows both languages.
                if (currentEnSubReplaceEM.equals(outsideSubtitleBean.getEn())) { // 是否为待翻译的字幕
                    currentTitlePosition = subPosition;
                    seekTime = outsideSubtitleBean.getSt();
                    mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, TranslateActivity.this);
                    mTvChVideoSubtitle.setHighLight("", "", true);
                } else {
                    mTvEnVideoSubtitle.setHighLight(outsideSubtitleBean.getEn(), outsideSubtitleBean.getEn(), true,
                            TranslateActivity.this);
                    mTvChVideoSubtitle.setHighLight(outsideSubtitleBean.getCn(), outsideSubtitleBean.getCn(), true);
                }
                // The list highlight and scroll follow the line just shown.
                adapter.setpos(subPosition);
                adapter.notifyDataSetChanged();
                mLvSubtitle.setSelection(subPosition);
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Holding the timer's lock means no tick can read the player while it is being released.
        synchronized (StudySecondFragment.class) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
            }
            isTimerRunning = false;
            timer.cancel();
            timer.purge();
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Normal teardown pauses, stops, resets and releases, and any exception is logged so
            // destroy still finishes.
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
                    e.printStackTrace();
                }
            } else {
                myMediaPlayer.release();
            }
        }
        // Pending subtitle messages are dropped so none reach the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Whether the video was playing when onPause ran; read by onRestart and by the restore branch
     * of onSeekComplete.
     */
    private boolean isPlaying = false;

    @Override
    protected void onPause() {
        // Records the play state before pausing, so a later return can resume only what was
        // playing.
        if (myMediaPlayer.isPlaying()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only after the activity was stopped, so a pause without a stop does not
        // resume playback here.
        if (isPlaying) {
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            myMediaPlayer.start();
        }
        super.onRestart();
    }

    @Override
    public void start() {

    }

    /**
     * Pauses and updates the icon only when a player exists and is playing.
     */
    @Override
    public void pause() {
        if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A null body does nothing and a code other than 200 shows the server's description; on
     * success it opens AllTranslateActivity with the task and the published text, then closes this
     * screen.
     */
    private HttpCallBack publishCallback = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            if (t != null) {
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                if (resultBean.getCode() != 200) {
                    Toasts.toastTxt(aty, resultBean.getDesc());
                    return;
                }
                Intent intent = new Intent(aty, AllTranslateActivity.class);
                intent.putExtra("taskBean", taskBean);
                intent.putExtra("my_translate", mEtPublish.getText().toString());
                startActivity(intent);
                finish();
                super.onSuccess(t);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            Toasts.toastID(aty, R.string.net_fail);
            super.onFailure(errorNo, strMsg);
        }
    };
    private HttpCallBack saveCallback = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            if (t != null) {
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                // Only code 200 copies the editor text into the preview and closes the editor
                // panel; other codes change nothing on screen.
                if (resultBean.getCode() == 200) {
                    fanyi = mEtPublish.getText().toString();
                    mTvFanyi.setText(fanyi);
                    mLayoutPublish.setVisibility(View.GONE);
                    mLayoutBottom.setVisibility(View.VISIBLE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEtPublish.getWindowToken(), 0);
                    }
                    super.onSuccess(t);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A network failure shows a toast and closes this screen.
            Toasts.toastID(aty, R.string.net_fail);
            finish();
            super.onFailure(errorNo, strMsg);
        }
    };
}
