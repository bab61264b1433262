/*
 * Shows the translations that users have submitted for one subtitle sentence of a task, with their
 * comments, and plays that sentence's video clip above the list with English and Chinese subtitles
 * kept in sync. initData reads the task from the intent. initWidget then requests the first page
 * of translations and starts the player. play() downloads the subtitle cue JSON and prepares the
 * video. A 200 ms Timer thread finds the cue under the playback position and posts SHOW or HIDE
 * messages to a main-thread handler, which updates the subtitle views. List rows post comment and
 * delete requests through the same handler, and flags such as isTimerRunning, isCompleteSeek and
 * isFromHome coordinate the timer, the seek listener and the surface callbacks.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.AllTranslateAdapter;
import com.dranoro.rrdict.adapter.CommentAdapter;
import com.dranoro.rrdict.mode.CommentResult;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.CommentBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.mode.translate.TranslateBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.fragment.study.StudySecondFragment;
import com.dranoro.rrdict.ui.widget.DoubleClickCallback;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.ui.widget.OnDoubleClick;
import com.dranoro.rrdict.ui.widget.SuperSwipeRefreshLayout;
import com.dranoro.rrdict.util.CommonUtils;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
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
 * Built on the TopTemplate hooks overridden below: init adds the page layout, initData and
 * initWidget set up data and views, and onClick handles the views bound with click = true.
 */
public class AllTranslateActivity extends TopTemplate {

    /**
     * Task read from the intent in initData. Every request and both the subtitle and video URLs
     * come from it, so it must be non-null before initWidget runs.
     */
    private TaskBean taskBean;
    @BindView(id = R.id.all_translate_list)
    private SwipeMenuRecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private CommentAdapter adapter;
    /**
     * Translation rows, also handed to the adapter. Comment handlers index into it with the row
     * position the adapter reports, and pull-to-refresh empties it.
     */
    private List<Translation> adapterDatas;
    @BindView(id = R.id.original_tv)
    private TextView mTvOriginal;
    @BindView(id = R.id.translation_tv)
    private TextView mTvTranslation;
    @BindView(id = R.id.video_name_tv)
    private MagicTextView mTvVideoName;
    @BindView(id = R.id.pomp_tv)
    private MagicTextView mTvPomp;
    private Animation hideAnim;
    @BindView(id = R.id.loading_layout)
    private LinearLayout mLayoutLoading;
    @BindView(id = R.id.root_layout)
    private LinearLayout mLayoutRoot;
    @BindView(id = R.id.comment_layout)
    private LinearLayout mLayoutComment;
    @BindView(id = R.id.swipeLayout)
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only by the player's error listener and never cleared again.
     */
    private boolean isError = false;

    /**
     * One-based page number of the translation list.
     */
    private int pageNo = 1;

    private SuperSwipeRefreshLayout.OnPushLoadMoreListener onPushLoadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
        @Override
        public void onPushDistance(int distance) {

        }

        @Override
        public void onPushEnable(boolean enable) {

        }

        @Override
        public void onLoadMore() {
            // The page number is advanced before the request and is left advanced even if that
            // page comes back empty or fails, so the next load-more asks for the page after it.
            pageNo++;
            HttpUtil.getAllTranslate(aty, taskBean.getTaskId(), pageNo, transCallback);
        }
    };

    private SuperSwipeRefreshLayout.OnPullRefreshListener onPullRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting to page 1 and emptying the list before the request makes the reply land in
            // an empty list instead of being appended after the old rows.
            pageNo = 1;
            adapterDatas.clear();
            HttpUtil.getAllTranslate(aty, taskBean.getTaskId(), pageNo, transCallback);
            // The video panel comes back only when the list is at its first row, which is the same
            // rule the scroll listener applies.
            if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                mLayoutVideo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullEnable(boolean enable) {

        }
    };


    /**
     * One callback serves the first load, pull-to-refresh and load-more alike.
     */
    private HttpCallBack transCallback = new HttpCallBack() {
        @Override
        public void onSuccess(String response) {
            // Both the load-more footer and the refresh spinner are stopped on every outcome,
            // because the callback cannot tell which gesture started the request.
            swipeRefreshLayout.setLoadMore(false);
            swipeRefreshLayout.setRefreshing(false);
            // A null response is ignored, and a page with no translations adds nothing.
            if (response != null) {
                TranslateBean translateBean = JSON.parseObject(response, TranslateBean.class);
                if (!translateBean.getTranslations().isEmpty()) {
                    adapter.notifyAdd(translateBean.getTranslations());
                    super.onSuccess(response);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            swipeRefreshLayout.setLoadMore(false);
            swipeRefreshLayout.setRefreshing(false);
            super.onFailure(errorNo, strMsg);
        }
    };

    /**
     * The handler is created together with the activity on the main thread, so the Timer thread
     * and the adapter post messages here instead of touching views themselves. Every branch is
     * skipped once myMediaPlayer is null.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (myMediaPlayer != null) {
                if (msg.what == SEND_TO_HIDE_SUBTITLE) {
                    mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                } else if (msg.what == SEND_TO_REPETITION) {
                    // Acts only once until play() clears isRepeat again: it hides both subtitle
                    // lines, pauses, and seeks to the millisecond position carried in msg.obj.
                    if (!isRepeat) {
                        mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
                        mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
                        Logs.e(msg.obj + "*********************************************");
                        myMediaPlayer.pause();
                        myMediaPlayer.seekTo(((int) msg.obj), 2, 4);
                        isRepeat = true;
                    }
                } else if (msg.what == SEND_TO_SHOW_SUBTITLE) {
                    mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                    mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                    // arg1 is the index of the cue in subtitleBeans and obj is the cue itself, as
                    // set by the timer task.
                    subPosition = msg.arg1;
                    OutsideSubtitleBean outsideSubtitleBean = (OutsideSubtitleBean) msg.obj;
                    currentEnSub = taskBean.getSubtitle().getOriginal();
                    currentEnSubReplaceEM = currentEnSub.replace(open, "").replace(close, "");
                    if (currentEnSubReplaceEM.equals(outsideSubtitleBean.getEn())) {
                        seekTime = outsideSubtitleBean.getSt();
                        // When the playing cue is the task sentence, setHighLight gets both the
                        // plain text and the marked-up text, and the Chinese line shows the user's
                        // own translation instead of the cue's Chinese. Tapping a word pauses the
                        // video and switches the button icon to play.
                        mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, new MagicTextView.WordClickCallback() {
                            @Override
                            public void start() {

                            }

                            @Override
                            public void pause() {
                                if (myMediaPlayer.isPlaying()) {
                                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                    myMediaPlayer.pause();
                                }
                            }
                        });
                        mTvChVideoSubtitle.setHighLight(myTranslate, myTranslate, true);
                    } else {
                        // Any other cue shows its own English and Chinese text.
                        mTvEnVideoSubtitle.setHighLight(outsideSubtitleBean.getEn(), outsideSubtitleBean.getEn(), true, new MagicTextView.WordClickCallback() {
                            @Override
                            public void start() {

                            }

                            @Override
                            public void pause() {
                                if (myMediaPlayer.isPlaying()) {
                                    mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                    myMediaPlayer.pause();
                                }
                            }
                        });
                        mTvChVideoSubtitle.setHighLight(outsideSubtitleBean.getCn(), outsideSubtitleBean.getCn(), true);
                    }

                } else if (msg.what == AllTranslateAdapter.SEND_TO_COMMENT) {
                    // Opening the comment bar pauses the video first. arg1 is the translation row
                    // the comment will be attached to, and it is stored for the send button.
                    if (myMediaPlayer.isPlaying()) {
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                        myMediaPlayer.pause();
                    }
                    mLayoutComment.setVisibility(View.VISIBLE);
                    mEtComment.requestFocus();
                    commentPosition = msg.arg1;
                    CommonUtils.showSoftInput(aty, mEtComment);
                } else if (msg.what == AllTranslateAdapter.SEND_TO_DELETE) {
                    Utility.chechNet(aty);
                    // bean is the comment to delete and position is its translation row. The
                    // comment is removed from that row only after the server answers with code
                    // 200; any other code shows the server's desc.
                    final CommentBean bean = (CommentBean) msg.obj;
                    final int position = msg.arg1;
                    HttpUtil.deleteComment(aty, bean.getCommentId(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            if (response != null) {
                                ResultBean resultBean = JSON.parseObject(response, ResultBean.class);
                                if (resultBean.getCode() != 200) {
                                    Toasts.toastTxt(aty, resultBean.getDesc());
                                } else {
                                    adapterDatas.get(position).getComments().remove(bean);
                                    adapter.notifyDataSetChanged();
                                    super.onSuccess(response);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                        }
                    });
                }
            }
            return false;
        }
    });

    private int commentPosition;


    @Override
    protected void init(LinearLayout container) {
        // Inflates the page layout and adds it to the template's container, filling it in both
        // directions.
        View view = getLayoutInflater().inflate(R.layout.activity_all_translate, null);
        container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                showActivity(aty, MyTranslateActivity.class);
                break;
            case R.id.send_img:
                // The text is captured in a final local because the callback reads it again after
                // the request returns.
                final String commentStr = mEtComment.getText().toString();
                if (StringUtils.isEmpty(commentStr)) {
                    Toasts.toastTxt(aty, "评论内容不能为空！");
                    return;
                }
                Utility.chechNet(aty);
                // The comment goes to the row that was saved in commentPosition when the adapter
                // posted SEND_TO_COMMENT, so that message has to come before any send.
                HttpUtil.saveComment(aty, adapterDatas.get(commentPosition).getTranslationId(), commentStr, new HttpCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            CommentResult resultBean = JSON.parseObject(response, CommentResult.class);
                            // On code 200, a local CommentBean is built with the id the server
                            // returned and appended to the row, so the new comment shows without
                            // reloading the page.
                            if (resultBean.getCode() == 200) {
                                List<CommentBean> list = adapterDatas.get(commentPosition).getComments();
                                CommentBean bean = new CommentBean();
                                bean.setComContent(commentStr);
                                bean.setCommenter(adapterDatas.get(0).getTranslater());
                                bean.setCommentId(resultBean.getCommentId());
                                bean.setComMid(adapterDatas.get(0).getMid());
                                list.add(bean);
                                adapterDatas.get(commentPosition).setComments(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toasts.toastTxt(aty, resultBean.getDesc());
                            }
                            // Any non-null reply closes the bar, clears the text and hides the
                            // keyboard, whatever its code. On a network failure the bar closes but
                            // the typed text is kept.
                            mLayoutComment.setVisibility(View.GONE);
                            mEtComment.setText("");
                            CommonUtils.hideSoftInput(aty, mEtComment);
                            super.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        Toasts.toastID(aty, R.string.net_fail);
                        mLayoutComment.setVisibility(View.GONE);
                        CommonUtils.hideSoftInput(aty, mEtComment);
                        super.onFailure(errorNo, strMsg);
                    }
                });
                break;
            case R.id.video_play_img:
                if (myMediaPlayer != null) {
                    if (myMediaPlayer.isPlaying()) {
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                        myMediaPlayer.pause();
                    } else {
                        // Turns the subtitle timer back on, which play() and the end-of-video
                        // rewind leave switched off.
                        isTimerRunning = true;
                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                        myMediaPlayer.start();
                    }
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * The user's own translation of the task sentence, shown under the video while the task
     * sentence plays.
     */
    private String myTranslate = "";

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Expects a Serializable TaskBean under the key "taskBean"; the following lines
        // dereference it straight away.
        taskBean = (TaskBean) intent.getSerializableExtra("taskBean");
        mTvOriginal.setText(taskBean.getSubtitle().getOriginal());
        mTvTranslation.setText(taskBean.getSubtitle().getTranslation());
        myTranslate = intent.getStringExtra("my_translate");
        // Falls back to the task's content when the intent carries no my_translate extra or an
        // empty one.
        if (StringUtils.isEmpty(myTranslate)) {
            myTranslate = taskBean.getContent();
        }
        setOurTitle(taskBean.getTaskName());
        rightTv.setText("我的译品");
        mLinearLayoutManager = new LinearLayoutManager(aty);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapterDatas = new ArrayList<>(0);
        // The handler is passed to the adapter so that rows can post SEND_TO_COMMENT and
        // SEND_TO_DELETE back to this activity.
        adapter = new CommentAdapter(this, adapterDatas, handler);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mLayoutComment.getVisibility() == View.VISIBLE) {
                    mLayoutComment.setVisibility(View.GONE);
                    CommonUtils.hideSoftInput(aty, mEtComment);
                    return true;
                }
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logs.i("newState=====" + newState);
                // Acts only once scrolling stops, and does nothing before the player exists. When
                // the first row has scrolled away, the video panel is hidden and playback is
                // paused. When the first row is visible again, the panel returns but stays paused.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (myMediaPlayer == null) {
                        return;
                    }
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
                        mLayoutVideo.setVisibility(View.GONE);
                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                        myMediaPlayer.pause();
                    }
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        mLayoutVideo.setVisibility(View.VISIBLE);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a pull refresh is running, touches on the list are consumed.
                return swipeRefreshLayout.isRefreshing();
            }
        });


        super.initData();
    }

    @Override
    public void initWidget() {
        // The hint is shown, then animated out and removed 2000 ms later. The video name appears
        // after the same delay.
        mTvPomp.setHighLight("点击字幕可以取词哦...", "点击字幕可以取词哦...");
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        mTvPomp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvPomp.startAnimation(hideAnim);
                mTvPomp.setVisibility(View.GONE);
            }
        }, 2000);
        mTvVideoName.postDelayed(new Runnable() {
            @Override
            public void run() {
                String videoName = taskBean.getSubtitle().getVideoName();
                mTvVideoName.setHighLight(videoName, videoName, false);
            }
        }, 2000);
        // Both calls read taskBean. The first page of translations is requested before the player
        // is set up.
        getAllTrans();
        initPlay();
        super.initWidget();
    }

    private void getAllTrans() {
        // Sends the page-1 request first, then sets up the footer view and the push and pull
        // listeners. Both listeners reuse transCallback.
        HttpUtil.getAllTranslate(this, taskBean.getTaskId(), pageNo, transCallback);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setFooterView(LayoutInflater.from(this).inflate(R.layout.push_load_more, null));
        swipeRefreshLayout.setOnPushLoadMoreListener(onPushLoadMoreListener);
        swipeRefreshLayout.setOnPullRefreshListener(onPullRefreshListener);
    }

    /**
     * Screen size in pixels, filled once in initPlay. getVideoSize uses only its width.
     */
    private Point point;

    @BindView(id = R.id.send_img, click = true)
    private ImageView mImgSend;
    @BindView(id = R.id.comment_et)
    private EditText mEtComment;

    /**
     * The single player of this activity. initPlay creates it, play() and surfaceCreated reset and
     * reuse it, and onDestroy releases it.
     */
    private IjkMediaPlayer myMediaPlayer;
    @BindView(id = R.id.video_play_sv)
    private SurfaceView mSvVideoPlay;
    @BindView(id = R.id.video_play_img, click = true)
    private ImageView mImgVideoPlay;
    @BindView(id = R.id.video_previous_img, click = true)
    private ImageView mImgVideoPrevious;
    @BindView(id = R.id.video_next_img, click = true)
    private ImageView mImgVideoNext;
    @BindView(id = R.id.video_circulation_img, click = true)
    private ImageView mImgVideoCirculation;
    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView mTvEnVideoSubtitle;
    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView mTvChVideoSubtitle;
    @BindView(id = R.id.video_load_img, click = true)
    private ImageView mImgVideoLoad;
    /**
     * The last non-zero video size that getVideoSize saw. It is used when the player reports a
     * width of 0.
     */
    private int defaultW, defaultH;
    private WindowManager wm;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private SurfaceHolder mSurHolder;
    /**
     * Gate for the subtitle timer. It is volatile because the main thread writes it while the
     * Timer thread reads it. It is false from play() until onPrepared and after the end-of-video
     * rewind, so no subtitle messages are sent in those periods.
     */
    private volatile boolean isTimerRunning = true;
    /**
     * Handler message codes. They must differ from the adapter's SEND_TO_COMMENT and
     * SEND_TO_DELETE, because the handler tests all of them in one if-else chain and the first
     * match wins.
     */
    private final int SEND_TO_SHOW_SUBTITLE = 11;
    private final int SEND_TO_HIDE_SUBTITLE = 12;
    private final int SEND_TO_REPETITION = 13;
    /**
     * Markers that may wrap words in the task sentence. They are removed before that sentence is
     * compared with cue text.
     */
    private final String open = "<em>";
    private final String close = "</em>";
    /**
     * Cues parsed from the subtitle JSON, each with a start st and an end et in playback
     * milliseconds plus en and cn text. The field stays null until the download succeeds.
     */
    private List<OutsideSubtitleBean> subtitleBeans;
    /**
     * Last playback position in milliseconds, written by the timer and by surfaceDestroyed.
     * surfaceCreated rebuilds the player only when this value is above 0.
     */
    private int mCurrentPosition;
    private boolean isRepeat = false;
    private int seekTime;
    private String currentEnSub;
    private String currentEnSubReplaceEM;

    private boolean isSecondSeek = true;
    private boolean isSeeking = false;

    /**
     * Set when a player rebuilt for a new surface finishes preparing. The next seek completion
     * then restores the earlier play state and speed instead of always starting.
     */
    private boolean isFromHome = false;
    /**
     * Index of the first cue the timer scans. play() and the end-of-video rewind reset it to 0.
     */
    private int subtitleIndex;
    /**
     * English text of the cue now on screen, or empty when none is shown. The timer uses it to
     * send SHOW only when the cue changes and HIDE only once per gap.
     */
    private String showingSubtitleTxt = "";

    @BindView(id = R.id.video_play_layout)
    private RelativeLayout mLayoutVideo;

    private void initPlay() {
        // This page plays a single clip, so the previous, next and loop buttons are hidden.
        mImgVideoPrevious.setVisibility(View.GONE);
        mImgVideoNext.setVisibility(View.GONE);
        mImgVideoCirculation.setVisibility(View.GONE);
        point = new Point();
        // The native libraries are loaded before the player is constructed, and the three options
        // are set before any data source is given.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        myMediaPlayer = new IjkMediaPlayer();
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size is captured once here, so later size changes are not picked up.
        wm.getDefaultDisplay().getSize(point);
        mSurHolder = mSvVideoPlay.getHolder();
        // The surface callbacks save the playback position when the surface goes away and rebuild
        // the player when it returns.
        mSurHolder.addCallback(callback);
        mImgVideoLoad.setVisibility(View.VISIBLE);
        mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);
        // A daemon timer, so it does not keep the process alive. The task below runs at once and
        // then every 200 ms on the timer's own thread.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Locks the same class object as onDestroy, so a tick never runs while the player
                // is being stopped and released.
                synchronized (StudySecondFragment.class) {
                    if (isTimerRunning) {
                        if (myMediaPlayer != null && subtitleBeans != null && !subtitleBeans.isEmpty() && myMediaPlayer.isPlaying()) {
                            long currentPosition;
                            try {
                                // If reading the position throws, this tick is dropped and the
                                // next one tries again.
                                currentPosition = myMediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            int position = (int) currentPosition;
                            mCurrentPosition = position;
                            speed = myMediaPlayer.getSpeed(0.0f);
                            boolean isHave = false;
                            // Cue bounds are exclusive, and only the first matching cue is used.
                            // With cues 1000–3000 and 3500–5000, a position of 2000 matches cue 0,
                            // while 1000 and 3200 match nothing.
                            for (int i = subtitleIndex; i < subtitleBeans.size(); i++) {
                                OutsideSubtitleBean outsideSubtitleBean = subtitleBeans.get(i);
                                if (position > outsideSubtitleBean.getSt() && position < outsideSubtitleBean.getEt()) {
                                    isHave = true;
                                    // 该字幕已在显示，无需重复发送
                                    if (! showingSubtitleTxt.equals("") && showingSubtitleTxt.equals((outsideSubtitleBean.getEn()))) {
                                        return;
                                    }
                                    showingSubtitleTxt = outsideSubtitleBean.getEn();
                                    // The view update goes to the main-thread handler, with arg1
                                    // carrying the cue index and obj the cue.
                                    Message message = handler.obtainMessage();
                                    message.what = SEND_TO_SHOW_SUBTITLE;
                                    message.obj = outsideSubtitleBean;
                                    message.arg1 = i;
                                    handler.sendMessage(message);
                                    break;
                                }
                            }
                            // Outside every cue, HIDE is sent once per gap: the first tick clears
                            // showingSubtitleTxt, and later ticks return early.
                            if (! isHave) {
                                if (showingSubtitleTxt.isEmpty()) {
                                    return;
                                }
                                showingSubtitleTxt = "";
                                Logs.d(position + "隐藏");
                                handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
                            }
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 200);
        // Double-tapping the video toggles play and pause and keeps the button icon in step, but
        // leaves the subtitle gate as it is.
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

        play();
    }

    private void play() {
        // Subtitle ticks stay off until onPrepared turns them on again.
        isTimerRunning = false;
        isRepeat = false;
        isSeeking = false;
        isSecondSeek = true;
        // The load image's background must be an AnimationDrawable; initPlay sets it before
        // calling play().
        anim = (AnimationDrawable) mImgVideoLoad.getBackground();
        anim.start();
        subtitleIndex = 0;
        HttpUtil.kjHttp.get(taskBean.getSubtitle().getSub(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // Replies that arrive after the player or the activity is gone are ignored.
                if (myMediaPlayer != null && aty != null) {
                    Logs.i(response);
                    subtitleBeans = JSON.parseArray(response, OutsideSubtitleBean.class);
                    setVideoData();
                    // The video is set up only when the subtitle JSON holds at least one cue.
                    // Otherwise the loading animation keeps running and no listeners are attached.
                    if (subtitleBeans != null && !subtitleBeans.isEmpty() && myMediaPlayer != null) {
                        try {
                            myMediaPlayer.reset();
                            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            final String url = taskBean.getSubtitle().getSubVideo();
                            // An empty video URL stops here. The player is left reset with no
                            // source, and none of the listeners below are attached.
                            if (StringUtils.isEmpty(url)) {
                                return;
                            }
                            myMediaPlayer.setDataSource(url);
                            // With no network, nothing is prepared. On Wi-Fi the video is prepared
                            // at once. On other networks a dialog asks first, once per activity:
                            // confirming prepares the video and sets isTold so later calls prepare
                            // directly, while declining hides the play and loading icons.
                            if (SystemTool.checkNet(aty)) {
                                if (SystemTool.isWiFi(aty)) {
                                    myMediaPlayer.prepareAsync();
                                } else {
                                    if (! isTold) {
                                        DialogTool.createVideoDialog(aty,  getResources().getString(R.string.no_wifi_video), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                myMediaPlayer.prepareAsync();
                                                isTold = true;
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mImgVideoPlay.setVisibility(View.GONE);
                                                mImgVideoLoad.setVisibility(View.GONE);
                                            }
                                        }).show();
                                    } else {
                                        myMediaPlayer.prepareAsync();
                                    }
                                }
                            }
                            myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(IMediaPlayer mp) {
                                    if (aty != null) {
                                        // After the end-of-video rewind, the player stays paused
                                        // at the start with the task sentence and the user's
                                        // translation shown and the timer off, until the play
                                        // button turns the timer back on.
                                        if (isCompleteSeek) {
                                            isTimerRunning = false;
                                            mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
                                            mTvChVideoSubtitle.setVisibility(View.VISIBLE);
                                            mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true, new MagicTextView.WordClickCallback() {
                                                @Override
                                                public void start() {

                                                }

                                                @Override
                                                public void pause() {
                                                    if (myMediaPlayer.isPlaying()) {
                                                        mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                                        myMediaPlayer.pause();
                                                    }
                                                }
                                            });
                                            mTvChVideoSubtitle.setHighLight(myTranslate, myTranslate, true);
                                            mImgVideoPlay.setImageResource(R.drawable.audio_play);
                                            mp.pause();
                                            isCompleteSeek = false;
                                        } else {
                                            // Any other seek turns the timer back on and resumes
                                            // playback.
                                            isTimerRunning = true;
                                            // After a surface rebuild, playback resumes only if it
                                            // was playing when the activity paused, and the speed
                                            // saved in surfaceDestroyed is applied again.
                                            if (isFromHome) {
                                                if (isPlaying) {
                                                    mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                    myMediaPlayer.start();
                                                }
                                                ((IjkMediaPlayer) mp).setSpeed(speed);
                                                isFromHome = false;
                                            } else {
                                                mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                                mp.start();
                                            }
                                        }
                                    }
                                }
                            });
                            myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer mp) {
                                    isTimerRunning = true;
                                    try {
                                        // Forgetting the shown cue makes the timer send the
                                        // current cue again. The surface is sized and attached
                                        // before playback starts.
                                        showingSubtitleTxt = "";
                                        anim.stop();
                                        mImgVideoLoad.setVisibility(View.GONE);
                                        getVideoSize(mp);
                                        myMediaPlayer.setDisplay(mSurHolder);
                                        mImgVideoPlay.setImageResource(R.drawable.audio_pause);
                                        myMediaPlayer.start();
                                    } catch (Exception e) {
                                        Logs.e(e.toString());
                                    }
                                }
                            });
                            myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(IMediaPlayer mp) {
                                    // Unless an error occurred, the video rewinds to 0.
                                    // isCompleteSeek makes the seek listener pause there and show
                                    // the task sentence.
                                    if (!isError) {
                                        isCompleteSeek = true;
                                        subtitleIndex = 0;
                                        myMediaPlayer.seekTo(0, 2, 4);
                                    }
                                }
                            });

                            myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer mp, int what, int extra) {
                                    // isError also stops the rewind on completion, and makes
                                    // onDestroy only release the player.
                                    isError = true;
                                    // The failure text is written into the English subtitle line,
                                    // and the loading animation is stopped and hidden.
                                    mTvEnVideoSubtitle.setText("视频加载失败！");
                                    anim.stop();
                                    mImgVideoLoad.setVisibility(View.GONE);
                                    return false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(response);
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }


    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 重新设置surface，对ui的赋值
            if (mCurrentPosition > 0) {
                // On the first creation mCurrentPosition is still 0, so nothing happens here and
                // play() attaches the surface in onPrepared. When the surface returns after
                // playback has moved on, the player is rebuilt from the same URL. The new prepared
                // listener replaces the one from play(), so instead of starting it pauses and
                // seeks to the saved position, and isFromHome lets the seek listener restore the
                // play state and speed.
                try {
                    myMediaPlayer.reset();
                    myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    myMediaPlayer.setDataSource(taskBean.getSubtitle().getSubVideo());
                    getVideoSize(myMediaPlayer);
                    myMediaPlayer.setDisplay(mSurHolder);
                    myMediaPlayer.prepareAsync();
                    myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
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
            // 保存当前的播放位置和速度
            if (myMediaPlayer != null) {
                // If reading fails, the error is only logged and the previous position and speed
                // are kept.
                try {
                    mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
                    speed = myMediaPlayer.getSpeed(0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Loading animation taken from the load image's background. play() starts it, and onPrepared
     * and onError stop it.
     */
    private AnimationDrawable anim;
    /**
     * Playback speed recorded by the timer and by surfaceDestroyed, and applied again after a
     * surface rebuild.
     */
    private float speed;
    /**
     * Records that the user has agreed to play over a non-Wi-Fi network, so the dialog is shown
     * once per activity.
     */
    private boolean isTold = false;

    // 根据视频尺寸，调整视频显示的尺寸
    private void getVideoSize(IMediaPlayer mediaPlayer) {
        // Fits the video into a box as wide as the screen and 9/16 as tall, keeping the video's
        // own ratio.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        // A width of 0 means the size is not known yet, so the last known size is used. Defaults
        // are written only when the width is non-zero, so a non-zero height below always comes
        // with a non-zero width and neither division is by zero.
        if (videoWidth != 0) {
            defaultH = videoHeight;
            defaultW = videoWidth;
        } else {
            videoWidth = defaultW;
            videoHeight = defaultH;
        }
        int w = point.x;// 获取手机屏幕的宽度
        // Integer math throughout; a 1080-pixel-wide screen gives a box 607 pixels high.
        int h = w * 9 / 16;
        // 如果视频高度不为0
        if (videoHeight != 0) {
            // 以高为基准，调整视频与屏幕的比例
            if (h * videoWidth / videoHeight <= w) {
                w = h * videoWidth / videoHeight;
            } else {
                h = w * videoHeight / videoWidth;
            }
            // When no size has ever been known, the surface keeps its current layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_layout);
            mSvVideoPlay.setLayoutParams(lp);
        }
    }

    private int subPosition = 0;

    /**
     * Resets the cue position and turns a missing translation into an empty string, so the
     * subtitle views are never handed null.
     */
    private void setVideoData() {
        subPosition = 0;
        taskBean.getSubtitle().getOriginal();
        if (myTranslate == null) {
            myTranslate = "";
        }

    }

    /**
     * Returns str with every <em> and </em> removed; for example, "a <em>b</em> c" becomes "a b
     * c".
     */
    private String ignorEM(String str) {
        return str.replace(open, "").replace(close, "");
    }

    private Timer timer = new Timer();
    private boolean isCompleteSeek = false;

    @Override
    protected void onDestroy() {
        // Holds the timer's lock while tearing down, so no tick reads the player during release.
        // After an error only release is called, skipping pause, stop and reset.
        synchronized (StudySecondFragment.class) {
            isTimerRunning = false;
            timer.cancel();
            timer.purge();
            if (mTimer != null) {
                mTimer.cancel();
            }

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
        // Drops pending SHOW, HIDE and request-driven messages so that none of them reach the
        // views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean isPlaying = false;

    /**
     * Remembers whether the video was playing, so that onRestart and the seek after a surface
     * rebuild resume playback only in that case.
     */
    @Override
    protected void onPause() {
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
        // Resumes only what onPause had paused; a video the user had paused stays paused.
        if (isPlaying) {
            mImgVideoPlay.setImageResource(R.drawable.audio_pause);
            myMediaPlayer.start();
        }
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment bar and hides the keyboard, consuming the key.
        // Otherwise the template handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLayoutComment.getVisibility() == View.VISIBLE) {
            mLayoutComment.setVisibility(View.GONE);
            CommonUtils.hideSoftInput(aty, mEtComment);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
