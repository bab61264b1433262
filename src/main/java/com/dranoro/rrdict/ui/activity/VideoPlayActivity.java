/*
 * Plays a series of short clips for one looked-up word, shows the word and its paraphrase, draws
 * English and Chinese subtitles in sync over the video, and lists every subtitle line of the clip
 * below it. play gets a clip's subtitle JSON, either by decrypting a hex copy stored in the bean
 * or by an HTTP get, and hands it to setVideo, which parses it, rebuilds the list and prepares the
 * IjkMediaPlayer. The player's prepared, seek, completion and error listeners then drive playback
 * and move from clip to clip. A daemon Timer reads the player position every 200 ms and posts
 * show, hide or repeat messages to a Handler, which updates the subtitle views and the list row.
 * The shared fields isTimerRunning, showingSubtitleTxt, subtitleIndex and circleDoSum tie these
 * parts together, while the surface callback and onPause/onRestart save and restore position,
 * speed and play state.
 */
package com.dranoro.rrdict.ui.activity;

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

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SubtitleAdapter;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.DoubleClickCallback;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.ui.widget.OnDoubleClick;
import com.dranoro.rrdict.util.AESHelper;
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
 *
 * 视频播放界面
 *
 */
public class VideoPlayActivity extends BaseActivity implements MagicTextView.WordClickCallback {

    //播放器
    private IjkMediaPlayer myMediaPlayer;
    //记录视频播放到的位置
    private int mCurrentPosition,playIndex=0;
    //显示在视频上面的字幕
    private List<OutsideSubtitleBean> subtitleBeans;
    //播放的列表
    private SeekWordBean seekWordBean;
    //默认宽高 在视频旋转的时候需要使用
    private int defaultW, defaultH;
    //播放到的字幕
    private int subtitleIndex;
    //true播放完后播放下一个视频，false重复播放当前视频
    private boolean isCircle =true;
    //存储屏幕大小的对象
    private Point point;
    //视频是否加载出错
    private boolean isError=false;
    //播放字幕的标志
    private volatile boolean isTimerRunning=true;
    //显示字幕
    private final  int SEND_TO_SHOW_SUBTITLE=11;
    //隐藏字幕
    private final  int SEND_TO_HIDE_SUBTITLE=12;
    //单句循环
    private final  int SEND_TO_REPETITION=13;
    //字幕标签
    private final String open="<em>",close="</em>";
    //单句循环是否已结束
    private boolean isRepeat=false;
    /**
     * Set true only by the prepared listener that surfaceCreated installs, so the next seek
     * completion restores the saved speed and play/pause state instead of just starting playback.
     * The seek listener clears it after that one use.
     */
    private boolean isFromHome=false;
    //视频加载缓存查看
    private boolean isCache;
    /**
     * Kept so that initData and every orientation change can read the current display size into
     * point again.
     */
    private WindowManager wm;
    /**
     * English text of the subtitle last posted for display, or "" when none is showing. The timer
     * compares each tick with it, so a line is posted once rather than every 200 ms. It is cleared
     * on prepare, on surface restore and before a repeat seek, so that the same line can be shown
     * again.
     */
    private String showingSubtitleTxt="";
    //解决一直在流量播放问题
    private boolean isTold=false;
    /**
     * Recreated by setVideoData for each clip. The handler moves its highlighted row to the line
     * currently shown.
     */
    private SubtitleAdapter adapter;
    /**
     * Mirrors the English checkbox. SEND_TO_SHOW_SUBTITLE handling reads it, so a language the
     * user switched off stays invisible when the next line arrives.
     */
    private boolean isShowEnSubtitle=true;
    /**
     * Mirrors the Chinese checkbox, in the same way as isShowEnSubtitle.
     */
    private boolean isShowCnSubtitle=true;
    @BindView(id = R.id.subtitle_lv)private ListView mListview;
    @BindView(click = true,id = R.id.layout_load_img)private ImageView mImgLayoutLoad;
    /**
     * Hint text shown when the screen opens. initWidget fades it out and hides it after 2000 ms.
     */
    @BindView(id = R.id.pomp_tv)private MagicTextView mTvPomp;
    //加载图片
    @BindView(click = true,id = R.id.video_load_img)private ImageView mImgVideoLoad;
    //视频上一页和下一页
    @BindView(click = true,id = R.id.video_previous_img)private ImageView mImgVideoPrevious;
    @BindView(click = true,id = R.id.video_play_img)private ImageView mImgVideoPlay;
    @BindView(click = true,id = R.id.video_next_img)private ImageView mImgVideoNext;
    @BindView(click = true,id = R.id.video_previous_land_img)private ImageView mImgLandVideoPrevious;
    @BindView(click = true,id = R.id.video_play_land_img)private ImageView mImgLandVideoPlay;
    @BindView(click = true,id = R.id.video_next_land_img)private ImageView mImgLandVideoNext;
    @BindView(click = true,id = R.id.video_share_img)private ImageView mImgVideoShare;
    @BindView(click = true,id = R.id.video_share_land_img)private ImageView mImgVideoShareLand;
    @BindView(click = true,id = R.id.video_circulation_img)private ImageView mImgVideoCirculation;
    @BindView(click = true,id = R.id.video_circulation_land_img)private ImageView mImgLandVideoCirculation;
    @BindView(click = true,id = R.id.back_img)private ImageView mImgback;
    @BindView(click = true,id = R.id.back_land_img)private ImageView mImgLandback;

    //视频播放默认的下面的字幕
    @BindView(id = R.id.video_subtitle_en_tv)private MagicTextView mTvEnVideoSubtitle;
    @BindView(id = R.id.video_subtitle_ch_tv)private MagicTextView mTvChVideoSubtitle;

    @BindView(id = R.id.video_title)private TextView mTvVideoTitle;
    @BindView(id = R.id.video_layout)private RelativeLayout mLayoutVideo;
    /** 加载中的进度条*/
    @BindView(id = R.id.loading_layout)private LinearLayout mLayoutLoading;

    @BindView(click = true,id = R.id.cn_switch_layout)private LinearLayout mLayoutCnSwitch;
    @BindView(click = true,id = R.id.cn_switch_cb)private CheckBox mCbCnSwitch;
    @BindView(click = true,id = R.id.en_switch_layout)private LinearLayout mLayoutEnSwitch;
    @BindView(click = true,id = R.id.en_switch_cb)private CheckBox mCbEnSwitch;

    @BindView(click = true,id = R.id.speed_layout)private LinearLayout mLayoutSpeed;
    @BindView(id = R.id.control_speed_cb)private CheckBox mCbSpeed;

    @BindView(click = true,id = R.id.font_set_img)private ImageView mImgFontSet;
    @BindView(click = true,id = R.id.color_set_img)private ImageView mImgColorSet;
    @BindView(click = true,id = R.id.full_screen_img)private ImageView mImgFullScreen;

    @BindView(id = R.id.controll_land_layout)private RelativeLayout mLayoutLandControll;
    @BindView(id = R.id.video_word_layout)private RelativeLayout mLayoutWord;
    @BindView(id = R.id.video_play_word_tv)private TextView mTvVideoWord;
    @BindView(id = R.id.video_play_paraphrase_tv)private TextView mTvVideoParaphrase;
    //横屏显示的单词布局
    @BindView(id = R.id.video_word_land_layout)private RelativeLayout mLayoutLandWord;
    @BindView(id = R.id.video_play_word_land_tv)private TextView mTvVideoLandWord;
    @BindView(id = R.id.video_play_paraphrase_land_tv)private TextView mTvVideoLandParaphrase;

    //动画
    private AnimationDrawable anim;
    /**
     * Playback speed saved in surfaceDestroyed. The seek-complete listener reapplies it after the
     * surface comes back.
     */
    private float speed;

    /**
     * Daemon timer that runs the subtitle sync task. onDestroy cancels and purges it.
     */
    private Timer mTimer;

    /**
     * Records in onPause whether playback was running. onRestart and the seek listener used after
     * a surface restore read it to choose between start and pause.
     */
    private boolean isPlaying=false;

    //视频显示控件
    @BindView(id = R.id.video_play_sv)private SurfaceView mSvVideoPlay;
    //视频播放容器
    private SurfaceHolder mSurHolder;

    /** 引导页*/
    @BindView(click = true,id = R.id.guide_know)private ImageView mImgGuide;
    @BindView(id = R.id.guide_layout)private RelativeLayout mLayoutGuide;

    /**
     * Index of the subtitle line last shown. It is used to highlight that row and scroll the list
     * to it.
     */
    private int subPosition=0;
    /**
     * Speed chosen with the speed checkbox, read back from the player, 1.0 by default. onPrepared
     * reapplies it, so a newly loaded clip keeps the chosen speed.
     */
    private float speedF=1.0f;
    private Animation hideAnim;
    /**
     * Total number of times the clip's own sentence is played, read from preferences with a
     * default of 1. At 1, the handler only sets isRepeat and never seeks back.
     */
    private int circleSum=0;
    /**
     * Number of times the current sentence has played so far in this clip; play resets it to 1.
     * With circleSum 3, the first two ends of the sentence seek back and raise it to 2 and then 3,
     * and the third end sets isRepeat, so the sentence plays three times.
     */
    private int circleDoSum=1;

    /** 设置屏幕不锁屏*/
    @Override
    public void setRootView() {
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_play);
    }

    /**
     * Reads the intent extras and preferences, creates and configures the player, and fills the
     * word and paraphrase panels. initWidget's setVideoData and play rely on seekWordBean, point
     * and myMediaPlayer being set here.
     */
    @Override
    public void initData() {
        //判断是否已显示过引导页面
        if (!PreferenceHelper.readBoolean(VideoPlayActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword)))
            mLayoutGuide.setVisibility(View.VISIBLE);
        point=new Point();
        mImgVideoShare.setVisibility(View.GONE);
        mImgVideoShareLand.setVisibility(View.GONE);

        mImgVideoCirculation.setVisibility(View.GONE);
        mImgLandVideoCirculation.setVisibility(View.GONE);

        // The native libraries must be loaded before the first IjkMediaPlayer is built.
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myMediaPlayer = new IjkMediaPlayer();
        // The player options are set on the fresh player, before any data source is given.
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        Intent intent = getIntent();
        //获取窗口服务
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        //获取对象大小保存在point中
        wm.getDefaultDisplay().getSize(point);
        //接收从其他类传递过来的数据
        seekWordBean= (SeekWordBean) intent.getSerializableExtra("SeekWordBean");
        playIndex=intent.getIntExtra("position",0);
        mTvVideoWord.setText(seekWordBean.getWord());
        //加载释义内容
        mTvVideoParaphrase.setText(Html.fromHtml(seekWordBean.getParaphrase()));
        mTvVideoParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
        mTvVideoLandWord.setText(seekWordBean.getWord());
        mTvVideoLandParaphrase.setText(Html.fromHtml(seekWordBean.getParaphrase()));
        mTvVideoLandParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
        //获取释义的内容
        CharSequence text = mTvVideoParaphrase.getText();
        // Only the portrait paraphrase is processed here. clearSpans drops every span, including
        // the HTML styling, and then each former URLSpan range gets a MyURLSpan again. The links
        // therefore show white, have no underline and do nothing when tapped. The landscape panel
        // keeps its original URLSpans.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) mTvVideoParaphrase.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style= new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan();
                style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTvVideoParaphrase.setText(style);
        }
        // The repeat count is read once per screen, with a default of 1, meaning no extra repeats.
        circleSum=PreferenceHelper.readInt(VideoPlayActivity.this,Constants.SHAREDPREFERENCENAME,Constants.CIRCLE_SUM,1);
        super.initData();
    }


    @Override
    public void initWidget() {
        // The surface callback saves the player position when the surface goes away and rebuilds
        // the player when it returns.
        mSurHolder=mSvVideoPlay.getHolder();
        mSurHolder.addCallback( callback);
        //设置播放动态图
        mImgVideoLoad.setVisibility(View.VISIBLE);
        mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);
        mTvPomp.setHighLight("点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！",
                "点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！");
        hideAnim = AnimationUtils.loadAnimation(VideoPlayActivity.this,R.anim.hide_anim);
        // The hint stays for 2000 ms, then the hide animation starts and the view is set to GONE.
        mTvPomp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvPomp.startAnimation(hideAnim);
                mTvPomp.setVisibility(View.GONE);
            }
        },2000);
        //设置视频数据
        setVideoData();
        mTimer = new Timer(true);

        // Runs on the timer thread and locks on the class object, the same lock onDestroy holds
        // while it releases the player. isTimerRunning is false between play and onPrepared, so
        // ticks are ignored while a clip loads.
        TimerTask mTimerTask=new TimerTask() {
            @Override
            public void run() {
                //同步锁
                synchronized (VideoPlayActivity.class) {
                    if (!isTimerRunning)
                        return;
                    //实现字幕与声音同步的方法
                    if (myMediaPlayer != null && subtitleBeans != null && !subtitleBeans.isEmpty() &&
                            myMediaPlayer.isPlaying()) {
                        try {
                            //获取当前播放位置
                            mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // The clip's target sentence with its <em> tags removed, so that it can be
                        // compared with the plain text of the subtitle lines.
                        boolean isSend=false;
                        String currentEnSub = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle()
                                .getOriginal().replace(open, "").replace(close, "");
                        //按字幕文件的数据重字幕开始位置到字幕字幕结束位置开始循环
                        for (int i = subtitleIndex; i < subtitleBeans.size() ; i++) {
                            //得到一段完整句子的字幕
                            OutsideSubtitleBean outsideSubtitleBean = subtitleBeans.get(i);
                            if (subtitleBeans.isEmpty()||seekWordBean.getSubtitles().isEmpty()||
                                    playIndex >= seekWordBean.getSubtitles().size()||playIndex<0) {
                                return;
                            }
                            //单句循环
                            if (outsideSubtitleBean.getEn().equals(currentEnSub)&& (circleDoSum <=circleSum)&&
                                    mCurrentPosition>= outsideSubtitleBean.getEt() ) {
                                subtitleIndex =i;
                                Message message = handler.obtainMessage(SEND_TO_REPETITION,outsideSubtitleBean.getSt());
                                // Cleared so that the timer posts the sentence again once the seek
                                // back has taken place.
                                showingSubtitleTxt="";
                                handler.sendMessage(message);
                            }
                            //当播放器的当前位置大于字幕文件的位置开始时间,并且当前播放器的当前位置小于字幕文件结束时间
                            if(outsideSubtitleBean.getSt() <mCurrentPosition && mCurrentPosition < outsideSubtitleBean.getEt()) {
                                isSend=true;
                                if (!showingSubtitleTxt.equals("") && showingSubtitleTxt.equals(outsideSubtitleBean.getEn())) {
                                    return;
                                }
                                showingSubtitleTxt=outsideSubtitleBean.getEn();
                                Message message = handler.obtainMessage();
                                message.what = SEND_TO_SHOW_SUBTITLE;
                                message.obj = outsideSubtitleBean;
                                message.arg1 =i;
                                handler.sendMessage(message);
                                break;
                            }
                        }
                        // When no line covers the position, the hide message is posted once, and
                        // only if something is showing.
                        if (!isSend) {
                            if (showingSubtitleTxt.isEmpty())
                                return;
                            showingSubtitleTxt="";
                            Logs.d(mCurrentPosition+"隐藏");
                            handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
                        }
                    }
                }

            }
        };

        /*schedule(TimerTask task, long delay, long period)
        参数：
        task - 所要安排的任务。
        delay - 执行任务前的延迟时间，单位是毫秒。
        period - 执行各后续任务之间的时间间隔，单位是毫秒。
          */
        mTimer.schedule(mTimerTask, 0, 200);
        //双击视频切换播放和暂停
        mSvVideoPlay.setOnTouchListener(new OnDoubleClick(new DoubleClickCallback() {
            @Override
            public void callback() {
                if (myMediaPlayer.isPlaying()) {//判断当前正在播放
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
        //默认开始播放
        play(playIndex);
        //判断中文是否开启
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
        //判断英文是否开启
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
        //调速
        mCbSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        myMediaPlayer.setSpeed(0.8f);
                    } else {
                        myMediaPlayer.setSpeed(0.6f);
                    }
                } else
                    myMediaPlayer.setSpeed(1.0f);
                speedF=myMediaPlayer.getSpeed(0);
            }
        });
        //点击字幕列表跳转到对应的句子播放
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subtitleIndex=0;
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                myMediaPlayer.seekTo(subtitleBeans.get(position).getSt(), 2, 4);
                Message message = handler.obtainMessage();
                //显示字幕
                message.what = SEND_TO_SHOW_SUBTITLE;
                //要显示的字幕
                message.obj = subtitleBeans.get(position);
                //点击位置
                message.arg1 = position;
                handler.sendMessage(message);

            }
        });
        // A long press on the title copies the video name.
        setLongClickToCopy(mTvVideoTitle);
        // Preference values 1 to 3 pick the small, medium or large icon. Any other value leaves
        // the layout's image unchanged.
        int fontSize = PreferenceHelper.readInt(VideoPlayActivity.this, Constants.SHAREDPREFERENCENAME
                , getString(R.string.video_font_size), 1);
        switch (fontSize){
            case 1:
                mImgFontSet.setImageResource(R.drawable.font_small);
                break;
            case 2:
                mImgFontSet.setImageResource(R.drawable.font_mid);
                break;
            case 3:
                mImgFontSet.setImageResource(R.drawable.font_big);
                break;
        }

        super.initWidget();
    }

    /**
     * 长按复制事件
     * @param tv
     */
    private void setLongClickToCopy(final TextView tv) {
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(tv.getText().toString());
                Toasts.toastTxt(VideoPlayActivity.this, "已复制到剪切板");
                return false;
            }
        });
    }

    /**
     * 监听方向改变的事件
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //获取视频屏幕大小
        wm.getDefaultDisplay().getSize(point);
        int disWidth = point.x;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mImgFullScreen.setVisibility(View.VISIBLE);
            mLayoutWord.setVisibility(View.VISIBLE);
            mLayoutLandWord.setVisibility(View.GONE);
            mLayoutLandControll.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(disWidth,disWidth*9/16);
            layoutParams.addRule(RelativeLayout.BELOW,R.id.video_word_layout);
            mLayoutVideo.setLayoutParams(layoutParams);
            getVideoSize(myMediaPlayer);
            setSubtitlePosition(mTvEnVideoSubtitle,5);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mImgFullScreen.setVisibility(View.GONE);
            mLayoutWord.setVisibility(View.GONE);
            mLayoutLandWord.setVisibility(View.VISIBLE);
            mLayoutLandControll.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(disWidth, point.y);
            mLayoutVideo.setLayoutParams(layoutParams);
            getVideoSize(myMediaPlayer);
            RelativeLayout.LayoutParams landControlllayoutParams= (RelativeLayout.LayoutParams) mLayoutLandControll.getLayoutParams();
            setSubtitlePosition(mTvEnVideoSubtitle,landControlllayoutParams.height+5);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 设置视频字幕位置
     * @param tv 显示字幕的view
     * @param marginBottom 底边距
     */
    private void setSubtitlePosition(MagicTextView tv,int marginBottom) {
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mTvEnVideoSubtitle.getLayoutParams();
        layoutParams.setMargins(0,0,0,marginBottom);
        tv.setLayoutParams(layoutParams);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.back_land_img:
                onBackPressed();
                break;
            // isError is cleared so that the completion listener acts again for the new clip.
            case R.id.video_previous_img:
                //上一页
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgVideoPrevious);
                break;
            case R.id.video_previous_land_img:
                isError = false;
                previousVideo();
                Utility.setVideoChangeClickWait(mImgLandVideoPrevious);
                break;
            case R.id.video_play_img:
                switchPause();
                break;
            case R.id.video_play_land_img:
                switchPause();
                break;
            // The bounds check here shows a toast on the last clip, where nextVideo would
            // otherwise finish the activity.
            case R.id.video_next_img:
                //下一页
                if (playIndex + 1 >= seekWordBean.getSubtitles().size()) {
                    Toasts.toastTxt(this, "没有更多视频了！");
                    return;
                }
                isError = false;
                nextVideo();
                Utility.setVideoChangeClickWait(mImgVideoNext);
                break;
            case R.id.video_next_land_img:
                if (playIndex + 1 >= seekWordBean.getSubtitles().size()) {
                    Toasts.toastTxt(this, "没有更多视频了！");
                    return;
                }
                isError = false;
                nextVideo();
                Utility.setVideoChangeClickWait(mImgLandVideoNext);
                break;
        // Toggles isCircle. When true, the completion listener moves to the next clip; when false,
        // it replays the current one.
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
        // Flipping the checkbox fires its change listener, which updates the subtitle view. An
        // analytics event is also recorded.
        case R.id.cn_switch_layout:
            //中文切换设置界面
            MobclickAgent.onEvent(aty,"setting_up_switch_language");
            if (mCbCnSwitch.isChecked())
                mCbCnSwitch.setChecked(false);
            else
                mCbCnSwitch.setChecked(true);
            break;
        case R.id.en_switch_layout:
            //英文切换设置界面
            MobclickAgent.onEvent(aty,"setting_up_switch_language");
            if (mCbEnSwitch.isChecked())
                mCbEnSwitch.setChecked(false);
            else
                mCbEnSwitch.setChecked(true);
            break;
        // The popup is anchored to the icon, with an x offset of a quarter of the screen width and
        // 300.
        case R.id.color_set_img:
            PopWindowTool.showColorSetPopupWindow(VideoPlayActivity.this,mImgColorSet, point.x/4,300);
            break;
        case R.id.font_set_img:
            PopWindowTool.showFontSetPopupWindow(VideoPlayActivity.this,mImgFontSet,point.x/4,300);
            break;
        // Forces landscape. onConfigurationChanged then lays the screen out for full-screen
        // viewing.
        case R.id.full_screen_img:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        // Dismissing the guide stores the flag so the guide does not show again. It then starts
        // playback, because onPrepared left the player paused while the guide was visible.
        case R.id.guide_know:
            mLayoutGuide.setVisibility(View.GONE);
            PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword),true);
            if (myMediaPlayer.isPlayable()) {
            myMediaPlayer.start();
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
            }
            break;
    }
        super.widgetClick(v);
    }

    @Override
    public void onBackPressed() {
        if (Utility.isScreenChange(VideoPlayActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            finish();
    }

    /**
     * Loads clip index; an out-of-range index does nothing. The timer is muted until onPrepared,
     * the repeat state is reset and the loading animation runs. The subtitle JSON comes either
     * from the cached bean or from an HTTP get, and setVideo continues in either case.
     */
    private void play(final int index) {
        if (index < 0 || index >= seekWordBean.getSubtitles().size())
            return;
        isTimerRunning=false;
        isRepeat=false;
        anim = (AnimationDrawable) mImgVideoLoad.getBackground();
        anim.start();
        subtitleIndex = 0;
        circleDoSum=1;
        //视频是否加载缓存
        isCache=getIntent().getBooleanExtra("isCache",false);
        if (isCache) {
            String json = seekWordBean.getSubtitles().get(index).getCurrentSubtitle().getSubtitleJson();
            String subJson = "";
            try {
                // The stored JSON is hex text of AES-encrypted bytes. It is hex-decoded, decrypted
                // and read as UTF-8; if any step throws, subJson stays empty and setVideo still
                // runs with it.
                subJson = new String(AESHelper.decrypt("YOUR_AES_KEY_16B", Utility.decodeHex(json.toCharArray())), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setVideo(index, subJson);
        } else {
            // Only the success callback is handled, and setVideo runs from it with the downloaded
            // text.
            HttpUtil.kjHttp.get(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSub(), new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    setVideo(index, t);
                }
            });
        }
    }

    /**
     * Parses the subtitles, rebuilds the list, resets the player, sets the clip's video source and
     * prepares according to cache and network state. It then registers the listeners that continue
     * playback. Nothing happens once the player has been nulled in onDestroy.
     */
    private void setVideo(final int index, final String t) {
        if (myMediaPlayer != null) {
            Logs.i(t);
            subtitleBeans = JSON.parseArray(t, OutsideSubtitleBean.class);
            setVideoData();
            try {
                // reset returns a used player to idle, which is needed before a new data source
                // can be set.
                myMediaPlayer.reset();
                // 设置音频流类型
                myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (!seekWordBean.getSubtitles().isEmpty()&&index<seekWordBean.getSubtitles().size()) {
                    //获取视频播放地址
                    myMediaPlayer.setDataSource(seekWordBean.getSubtitles().get(index).getCurrentSubtitle().getSubVideo());
                    //判断视频是否缓存
                    if (isCache) {
                        //异步的准备方法 准备完成后/调用 回调函数
                        myMediaPlayer.prepareAsync();
                    } else {
                        //检测网络
                        if (SystemTool.checkNet(this)) {
                            // On mobile data the dialog is shown until the user accepts once:
                            // accepting prepares the clip and sets isTold, cancelling finishes the
                            // activity. With no network at all, prepareAsync is not called and the
                            // loading animation keeps running.
                            if (!SystemTool.isWiFi(this)) {
                                if (!isTold)
                                    DialogTool.createVideoDialog(this, getResources().getString(R.string.no_wifi_video),
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            myMediaPlayer.prepareAsync();
                                            isTold=true;
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                                else {
                                    myMediaPlayer.prepareAsync();
                                }
                            } else {
                                //异步的准备方法 准备完成后/调用 回调函数
                                myMediaPlayer.prepareAsync();
                            }
                        }
                    }


                    // 跳转完成后回调函数
                    myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

                        // After a surface restore (isFromHome), this restores the saved speed and
                        // the play or pause state from before. Any other seek, such as a list tap
                        // or a repeat, resumes playback.
                        @Override
                        public void onSeekComplete(IMediaPlayer mp) {
                            if (isFromHome) {
                                ((IjkMediaPlayer) mp).setSpeed(speed);
                                isFromHome = false;
                                if (isPlaying) {
                                    mp.start();
                                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                    mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                                } else{
                                    mp.pause();
                                }
                            } else {
                                mp.start();
                                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                            }
                        }
                    });


                    // prepare初始化完毕触发回调
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        // Turns the timer back on, hides the loading image, fits the surface to
                        // the video, attaches the display, starts unless the guide is showing, and
                        // reapplies speedF.
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            isTimerRunning = true;
                            try {
                                showingSubtitleTxt="";
                                anim.stop();
                                mImgVideoLoad.setVisibility(View.GONE);

                            getVideoSize(mp);
                            // 设置显示器
                            myMediaPlayer.setDisplay(mSurHolder);
                            // 调用方法播放
                            if (mLayoutGuide.getVisibility() == View.GONE) {
                                myMediaPlayer.start();
                            } else {
                                myMediaPlayer.pause();
                                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                            }
                            //设置播放速度
                            myMediaPlayer.setSpeed(speedF);

                            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                            mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);

                            // The full-screen icon is hidden while in landscape.
                            if (Utility.isScreenChange(VideoPlayActivity.this)) {
                                mImgFullScreen.setVisibility(View.GONE);
                            } else {
                                mImgFullScreen.setVisibility(View.VISIBLE);
                            }
                            } catch (Exception e) {
                                Logs.e(e.toString());
                            }
                        }
                    });
                    // 视频播放完成后回调函数
                    myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            if (!isError) {
                                if (!isCircle) {
                                    play(playIndex);
                                } else {
                                    nextVideo();
                                }
                            }
                        }
                    });
                    // 视频播放时发生错误调用

                    myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            // isError also makes onDestroy skip stopping the player; it is still
                            // released.
                            isError= true;
                            mTvEnVideoSubtitle.setText("视频加载失败！");
                            anim.stop();
                            mImgVideoLoad.setVisibility(View.GONE);
                            return false;
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles playback and keeps both play buttons' icons in step: audio_play while paused,
     * audio_pause while playing.
     */
    public void switchPause() {
        if (null != myMediaPlayer) {
            if (myMediaPlayer.isPlaying()) {
                //当前正在播放 暂停后图片修改为播放图片
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            } else {
                //当前未播放 开始播放后图片修改为暂停图片
                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                mImgLandVideoPlay.setImageResource(R.drawable.audio_pause);
                myMediaPlayer.start();
            }
        }
    }

    /**
     * 暂停方法
     */
    @Override
    public void pause() {
        if (null != myMediaPlayer) {
            if (myMediaPlayer.isPlaying()) {
                //当前正在播放 暂停后图片修改为播放图片
                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                myMediaPlayer.pause();
            }
        }
    }

    @Override
    public void start() {
    }

    /**
     * 播放上一个视频
     */
    private synchronized void previousVideo() {
        if (!seekWordBean.getSubtitles().isEmpty()) {
            if (playIndex -1 < 0) {
                Toasts.toastTxt(this, "没有更多视频了！");
            } else {
                play(--playIndex);
            }
        }
    }

    /**
     * Increments playIndex and loads the next clip. On the last clip it finishes the activity,
     * which is how automatic advance ends the screen.
     */
    private synchronized void nextVideo() {
        if (playIndex + 1 < seekWordBean.getSubtitles().size()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            play(++playIndex);
        } else {
            finish();
        }
    }

    /**
     * Sizes the video area from point: full screen in landscape, otherwise full width by
     * width*9/16 below the word panel. It then recreates the adapter with the current
     * subtitleBeans, row 0 and the clip's tagged sentence, and sets the title.
     */
    private void setVideoData() {
        Subtitle subtitle = seekWordBean.getSubtitles().get(playIndex);
        int disWidth = point.x;
        if (Utility.isScreenChange(VideoPlayActivity.this)) {
            RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(disWidth, point.y);
            mLayoutVideo.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(disWidth,disWidth*9/16);
            layoutParams.addRule(RelativeLayout.BELOW,R.id.video_word_layout);
            mLayoutVideo.setLayoutParams(layoutParams);
        }
        adapter = new SubtitleAdapter(mListview,subtitleBeans, 0,
                seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getOriginal());
        mListview.setAdapter(adapter);
        mTvVideoTitle.setText(subtitle.getVideoName());
    }

    /**
     * 得到视频的大小的
     */
    private void getVideoSize(final  IMediaPlayer mediaPlayer ) {
        int originalWidth = mediaPlayer.getVideoWidth();
        int originalHeight = mediaPlayer.getVideoHeight();
        if (originalWidth != 0) {//获取到视频宽高
            defaultH = originalHeight;
            defaultW = originalWidth;
        } else {//未获取到视频宽高，使用之前保存的宽高
            originalHeight = defaultH;
            originalWidth = defaultW;
        }
        //对视频进行操作显示16：9的界面
        int pWidth = point.x;
        int pHeight = pWidth * 9 / 16;
        if (originalHeight != 0) {//视频宽高不为0，防止分母为0
            int newWidth = pHeight * originalWidth / originalHeight;
            int newHeight = pHeight;
            if (newWidth > pWidth) {//如果width大于屏的width
                newWidth = pWidth;
                newHeight = newWidth * originalHeight / originalWidth;
            }
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(newWidth,newHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,R.id.video_layout);
            mSvVideoPlay.setLayoutParams(layoutParams);
        }
    }


    /**
         * 实现新建一个handle对象在重写handleMessage()方法,在这个方法中进行字幕的选择
         *
    */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (myMediaPlayer != null) {
                if (msg.what == SEND_TO_HIDE_SUBTITLE) {
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                } else
                if(msg.what==SEND_TO_REPETITION) {//单句循环
                    // While repeats remain, this hides both subtitles, pauses, seeks back to the
                    // start time carried in msg.obj and counts the play. The seek completion then
                    // restarts playback. Once the count reaches circleSum, isRepeat stops further
                    // repeats for this clip.
                    if (!isRepeat) {
                        if (circleDoSum < circleSum) {//单句循环
                            mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                            mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                            myMediaPlayer.pause();
                            myMediaPlayer.seekTo((int)msg.obj, 2, 4);
                            circleDoSum++;
                        } else isRepeat = true;
                    }
                }else
                if (msg.what==SEND_TO_SHOW_SUBTITLE) {
                    OutsideSubtitleBean outsideSubtitleBean = (OutsideSubtitleBean) msg.obj;
                    if (!seekWordBean.getSubtitles().isEmpty()&&playIndex<seekWordBean.getSubtitles().size()) {
                        subPosition=msg.arg1;
                        String currentEnSub = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle()
                                .getOriginal();
                        String currentCnSub = seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle()
                                .getTranslation();
                        String currentEnSubReplaceEM = currentEnSub.replace(open, "").replace(close, "");
                        String currentCnSubReplaceEM = currentCnSub.replace(open, "").replace(close, "");
                        if (currentEnSubReplaceEM.equals(outsideSubtitleBean.getEn())) {
                            mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, VideoPlayActivity.this);
                            mTvChVideoSubtitle.setHighLight(currentCnSubReplaceEM, currentCnSub, true);
                        } else {
                            mTvEnVideoSubtitle.setHighLight(outsideSubtitleBean.getEn(), outsideSubtitleBean.getEn(), true, VideoPlayActivity.this);
                            mTvChVideoSubtitle.setHighLight(outsideSubtitleBean.getCn(), outsideSubtitleBean.getCn(), true);
                        }
                        if (isShowEnSubtitle)
                            mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                        else
                            mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                        if (isShowCnSubtitle)
                            mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                        else
                            mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                        adapter.setpos(subPosition);
                        adapter.notifyDataSetChanged();
                        mListview.setSelection(subPosition);
                    }
                }
            }
            return false;
        }
    });

    /**
     * 显示的设置
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCurrentPosition > 0) {
                try {
                    myMediaPlayer.reset();
                    // 设置音频流类型
                    myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    //获取视频播放地址
                    myMediaPlayer.setDataSource(seekWordBean.getSubtitles().get(playIndex).getCurrentSubtitle().getSubVideo());
                    // 设置显示视频显示在SurfaceView上
                    getVideoSize(myMediaPlayer);
                    myMediaPlayer.setDisplay(mSurHolder);
                    myMediaPlayer.prepareAsync();
                    // prepare初始化完毕触发回调
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            showingSubtitleTxt="";
                            isFromHome=true;
                            if (mLayoutGuide.getVisibility() == View.GONE)
                            myMediaPlayer.seekTo(mCurrentPosition, 2, 4);
                            else {
                                myMediaPlayer.pause();
                                mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                            }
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

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (myMediaPlayer != null) {
                if (myMediaPlayer.isPlaying()) {
                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                    mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
                    myMediaPlayer.pause();
                }
                try {
                    mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                    speed=myMediaPlayer.getSpeed(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };


    /**
     * 释义中链接的显示样式，点击不做处理
     */
    private class MyURLSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.white));//设置超链接颜色
        }
    }


    /**
     * 停止定时器并释放播放器
     */
    @Override
    protected void onDestroy() {
        // The class lock makes sure any timer tick in progress finishes before the player is
        // stopped and released. Nulling the player afterwards makes late handler messages no-ops.
        // The bean's lists are then cleared and pending handler messages removed.
        synchronized (VideoPlayActivity.class) {
            isTimerRunning = false;
            mTimer.cancel();
            mTimer.purge();
            // After a playback error the player is not stopped, but it is still released and
            // native_profileEnd still runs.
            if (!isError) {
                try {
                    if (myMediaPlayer.isPlaying())
                        myMediaPlayer.stop();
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
        seekWordBean.getTags().clear();
        seekWordBean.getSubtitles().clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (myMediaPlayer.isPlaying()) {
            mImgVideoPlay.setImageResource(R.drawable.audio_play);
            mImgLandVideoPlay.setImageResource(R.drawable.audio_play);
            myMediaPlayer.pause();
            isPlaying=true;
        }else {
            isPlaying=false;
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        if (isPlaying) {
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            myMediaPlayer.start();
        }
        super.onRestart();
    }
}
