/*
 * Plays short video clips for a list of words, one word at a time, and draws timed subtitles over
 * the video. When the intent carries a vwtid, the word list comes from a server request. Otherwise
 * it comes from cached names or from the local word book by tag. The list is deduplicated,
 * optionally filtered by words already listened to, shuffled, and walked with wordNoteIndex. For
 * each word, getWordNoteData loads a SeekWordBean, getSeekWordOver fills the word panel and calls
 * play, and play obtains the clip's subtitle list before getSubJsonOver prepares the single
 * IjkMediaPlayer. A 200 ms timer task reads the player position and posts show, hide or repeat
 * messages to a main-thread handler, and seekWordBean, subtitleBeans, playSubtitleIndex and
 * wordNoteIndex are the state all these paths share.
 */
package com.dranoro.rrdict.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SubtitleAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.mode.WordCacheBean;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.index.VideoWordListBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity passes itself to setHighLight on the English subtitle view as its
 * MagicTextView.WordClickCallback, so taps on subtitle words come back to this class.
 */
public class WordNoteTVActivity extends BaseActivity implements MagicTextView.WordClickCallback{
	@Override
	@SuppressLint("NewApi")
	public void setRootView() {
		// Keeps the screen from dimming while clips play, for as long as this window exists.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout holds both the portrait and the landscape control sets;
		// onConfigurationChanged decides which set is visible.
		setContentView(R.layout.activity_tv);
	}

	@BindView(id = R.id.content_layout)
	private RelativeLayout mLayoutContent;
	@BindView(id = R.id.loading_layout)
	private LinearLayout mLayoutLoading;

	@BindView(id = R.id.video_layout)
	private RelativeLayout mLayoutVideo;

	/**
	 * The annotation at the end of this line binds mTvPositionNum, the "current/total" word
	 * counter that getSeekWordOver sets.
	 */
	@BindView(id = R.id.video_title)
	private TextView mTvVideoTitle;@BindView(id = R.id.position_num_tv)

	private TextView mTvPositionNum;

	@BindView(id = R.id.video_play_sv)
	private SurfaceView mSvVideoPlay;
	/**
	 * Taken from mSvVideoPlay in initWidget; every prepared clip is attached to it with
	 * setDisplay.
	 */
	private SurfaceHolder mSurHolder;
	/**
	 * Its background is the loading AnimationDrawable set in initWidget; play starts it, and
	 * onPrepared or onError stops it.
	 */
	@BindView(id = R.id.video_load_img,click = true)
	private ImageView mImgVideoLoad;
	@BindView(id = R.id.layout_load_img,click = true)
	private ImageView mImgLayoutLoad;
	/**
	 * Portrait and landscape controls come in pairs, and the click handlers change both members of
	 * a pair, so rotating the screen shows the same play state.
	 */
	@BindView(id = R.id.video_previous_word_img,click = true)
	private TextView mImgVideoPreviousWord;
	@BindView(id = R.id.video_share_img,click = true)
	private ImageView mImgVideoShare;
	@BindView(id = R.id.video_play_img,click = true)
	private TextView mImgVideoPlay;
	@BindView(id = R.id.video_next_word_img,click = true)
	private TextView mImgVideoNextWord;

	@BindView(id = R.id.back_land_img,click = true)
	private ImageView mImgLandback;
	@BindView(id = R.id.back_img,click = true)
	private ImageView mImgback;
	@BindView(id = R.id.video_previous_word_land_img,click = true)
	private TextView mImgLandVideoPreviousWord;
	@BindView(id = R.id.video_share_land_img,click = true)
	private ImageView mImgVideoShareLand;
	@BindView(id = R.id.video_play_land_img,click = true)
	private TextView mImgLandVideoPlay;
	@BindView(id = R.id.video_next_word_land_img,click = true)
	private TextView mImgLandVideoNextWord;

	/**
	 * The two language checkboxes drive isShowCnSubtitle and isShowEnSubtitle through listeners,
	 * and the surrounding layouts toggle them in widgetClick.
	 */
	@BindView(id = R.id.cn_switch_cb,click = true)
	private CheckBox mCbCnSwitch;
	@BindView(id = R.id.en_switch_cb,click = true)
	private CheckBox mCbEnSwitch;
	@BindView(id = R.id.cn_switch_layout,click = true)
	private LinearLayout mLayoutCnSwitch;
	@BindView(id = R.id.en_switch_layout,click = true)
	private LinearLayout mLayoutEnSwitch;
	@BindView(id = R.id.control_speed_cb)
	private CheckBox mCbSpeed;
	/**
	 * Receives this activity as its word-click callback each time the handler shows a line.
	 */
	@BindView(id = R.id.video_subtitle_en_tv)
	private MagicTextView mTvEnVideoSubtitle;
	@BindView(id = R.id.video_subtitle_ch_tv)
	private MagicTextView mTvChVideoSubtitle;
	/**
	 * Lists every line of the current clip's subtitle file; a tap seeks the player to that line's
	 * start.
	 */
	@BindView(id = R.id.subtitle_lv)
	private ListView mListview;

//	小提示
		@BindView(id = R.id.pomp_tv)
		private MagicTextView mTvPomp;
		/**
		 * Fades the hint text two seconds after initWidget runs.
		 */
		private Animation hideAnim;


		/**
		 * Shown instead of the content until the guide_getword preference has been written as
		 * true.
		 */
		@BindView(id = R.id.guide_layout)
		private RelativeLayout mLayoutGuide;
		@BindView(id = R.id.guide_know,click = true)
		private ImageView mImgKnow;

	@BindView(id = R.id.video_next_img,click = true)
	private TextView mImgVideoNext;
	@BindView(id = R.id.video_previous_img,click = true)
	private TextView mImgVideoPrevious;
	/**
	 * Both circulation buttons are set GONE in initData; isCircle decides what happens when a clip
	 * finishes.
	 */
	@BindView(id = R.id.video_circulation_img,click = true)
	private ImageView mImgVideoCirculation;
	@BindView(id =  R.id.font_set_img,click = true )
	private ImageView mImgFontSet;
	@BindView(id = R.id.color_set_img,click = true)
	private ImageView mImgColorSet;
	@BindView(id =  R.id.full_screen_img,click = true)
	private ImageView mImgFullScreen;
	@BindView(id = R.id.controll_land_layout)
	private RelativeLayout mLayoutLandControll;
	@BindView(id = R.id.video_circulation_land_img,click = true)
	private ImageView mImgLandVideoCirculation;
	@BindView(id = R.id.video_next_land_img,click = true)
	private TextView mImgLandVideoNext;
	@BindView(id = R.id.video_previous_land_img,click = true)
	private TextView mImgLandVideoPrevious;
	@BindView(id = R.id.video_word_layout)
	private RelativeLayout mLayoutWord;
	@BindView(id = R.id.video_word_land_layout)
	private RelativeLayout mLayoutLandWord;
	@BindView(id = R.id.video_play_word_tv)
	private TextView mTvVideoWord;
	@BindView(id = R.id.video_play_word_land_tv)
	private TextView mTvVideoLandWord;
	@BindView(id = R.id.video_play_paraphrase_tv)
	private TextView mTvVideoParaphrase;
	@BindView(id = R.id.video_play_paraphrase_land_tv)
	private TextView mTvVideoLandParaphrase;


	/**
	 * Clips for the current word. It is replaced when a new word loads and is read by the timer
	 * thread, the handler and the surface callback.
	 */
	private SeekWordBean seekWordBean;
	/**
	 * Parsed server response holding the word list when a vwtid was given.
	 */
	private VideoWordListBean words;

	/**
	 * Index of the playing clip within seekWordBean.getSubtitles(). nextVideo and previousVideo
	 * can move it to -1 or to the list size for a moment before correcting it.
	 */
	private int playSubtitleIndex=0;
	/**
	 * Position of the current word in listenWordsList.
	 */
	private int wordNoteIndex=0;

	/**
	 * When true a finished clip advances through nextVideo; when false play() runs the same clip
	 * again.
	 */
	private boolean isCircle=true;
	/**
	 * Set by the player's error listener. It makes the completion listener do nothing and skips
	 * stop() in onDestroy; the navigation buttons clear it.
	 */
	private boolean isError=false;
	/**
	 * Written on the main thread and read by the timer thread, hence volatile. play() sets it
	 * false until onPrepared, so the task does not read the player while it is being reset.
	 */
	private volatile boolean isTimerRunning = true;
	private IjkMediaPlayer myMediaPlayer;

	/**
	 * Last known playback position in ms. The timer updates it, surfaceDestroyed saves it, and
	 * surfaceCreated resumes from it when above 0. Clip changes zero it so an old position is not
	 * reused.
	 */
	private int mCurrentPosition;

	private WindowManager wm;
	/**
	 * Display size in pixels, refreshed on rotation; it is used for video sizing and popup widths.
	 */
	private Point point;

	private SQLiteDB DB;

	private Timer mTimer;
	/**
	 * Message codes for the handler; the timer thread posts all three.
	 */
	private final int SEND_TO_SHOW_SUBTITLE = 11;
	private final int SEND_TO_HIDE_SUBTITLE = 12;
	private final int SEND_TO_REPETITION    = 13;

	/**
	 * Original subtitles wrap the looked-up word in these tags; removing them lets a line be
	 * compared with the plain text of the subtitle list.
	 */
	String open="<em>";
	String close="</em>";
	/**
	 * Becomes true once the target line has played circleSum times, so later SEND_TO_REPETITION
	 * messages do nothing; play() resets it.
	 */
	private boolean isRepeat=false;
	/**
	 * Set when playback is rebuilt on a new surface. The next seek completion then restores the
	 * speed and resumes only if the clip was playing before onPause.
	 */
	private boolean isFromHome=false;
	/**
	 * English text of the line on screen, empty when hidden. The timer compares against it so the
	 * same line is not posted every 200 ms, and it is cleared whenever the position jumps so the
	 * line is shown again.
	 */
	private String showingSubtitleTxt="";
	/**
	 * The mobile-data warning dialog is shown at most once per activity instance after it is
	 * accepted.
	 */
	private boolean isTold=false;
	private boolean isShowEnSubtitle=true;
	private boolean isShowCnSubtitle=true;
	private int subPosition=0;
	/**
	 * Playback speed, reapplied after each reset and prepare so the slow mode survives clip
	 * changes.
	 */
	private float speedF=1.0f;
	/**
	 * How many times the target line plays per clip, read from preferences with a default of 1;
	 * circleDoSum counts the plays and starts at 1.
	 */
	private int circleSum=0;
	private int circleDoSum=1;
	private int type;

	/**
	 * Recreated by setVideoData for each clip, over the current subtitleBeans.
	 */
	private SubtitleAdapter adapter;
	private AnimationDrawable anim;
    /**
     * Intent extra. When true, the word list, the clips and the subtitle JSON come from the local
     * database instead of the network.
     */
    private boolean isCache;
    private WordCacheBean wordCacheBean;
	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// On first use the guide covers the content, and onPrepared pauses the first clip until
		// the guide is dismissed.
		if (!PreferenceHelper.readBoolean(this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword))) {
			mLayoutGuide.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		}
		DB = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
		mImgVideoCirculation.setVisibility(View.GONE);
		mImgLandVideoCirculation.setVisibility(View.GONE);
		// Shadow and stroke keep the subtitle text readable over bright video.
		mTvEnVideoSubtitle.addOuterShadow(3, 3, 3, getResources().getColor(R.color.black));
		mTvEnVideoSubtitle.setStroke(0.2f, getResources().getColor(R.color.smoke_color));
		mTvChVideoSubtitle.addOuterShadow(3, 3, 3,getResources().getColor(R.color.black));
		mTvChVideoSubtitle.setStroke(0.2f, getResources().getColor(R.color.smoke_color));
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// The native libraries must load before an IjkMediaPlayer is built; the profile begun here
		// is ended in onDestroy.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		myMediaPlayer = new IjkMediaPlayer();
		// Options are set once on the single player instance that every clip reuses.
		myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);
		myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
		myMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
		// With the default of 1 the target line plays once, and no repetition seek happens.
		circleSum = PreferenceHelper.readInt(this, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, 1);
		super.initData();
	}

	@Override
	public void initWidget() {
		Intent intent = getIntent();
		mSurHolder = mSvVideoPlay.getHolder();
		// The callback is registered before any playback, so a surface that is later recreated can
		// resume the saved position.
		mSurHolder.addCallback(callback);
		mImgVideoLoad.setVisibility(View.VISIBLE);
		mImgVideoLoad.setBackgroundResource(R.drawable.video_load_animation);
		// The hint shows for two seconds, then the hide animation starts and the view is set GONE.
		mTvPomp.setHighLight("点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！", "点击字幕可以取词哦...\n播放器下方字幕点哪句就可以播哪句哦！");
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		mTvPomp.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTvPomp.startAnimation(hideAnim);
				mTvPomp.setVisibility(View.GONE);
			}
		}, 2000);
		mImgVideoShare.setImageResource(R.drawable.video_add);
		mImgVideoShareLand.setImageResource(R.drawable.video_add);
		// A vwtid of 0 means no server list, so the else branch builds the list from local
		// sources.
		int vwtid=intent.getIntExtra("vwtid", 0);
		if (vwtid!=0) {
			// The request is asynchronous, so the shuffle and the first word load happen in
			// onSuccess, after the timer below has already been scheduled.
			HttpUtil.getVideoWords(this, vwtid, 0, new HttpCallBack() {
				@Override
				public void onSuccess(String result) {
					if (StringUtils.isEmpty(result)) {
						return;
					}
					Logs.i(result);
					// Words go into a LinkedHashSet, so duplicates collapse and first-seen order
					// is kept until the shuffle.
					words = JSON.parseObject(result, VideoWordListBean.class);
					for (VideoWordBean b:words.getWords()) {
						allWordsSet.add(b.getWord());
					}
					// An empty server list closes the activity, as an empty word book does.
					if (words.getWords().isEmpty()) {
						Toasts.toastTxt(WordNoteTVActivity.this, "当前单词已全部看过");
						finish();
						super.onSuccess(result);
						return;
					}
//					先查询是否开启忽略已听单词设置
					isIgnor=PreferenceHelper.readBoolean(WordNoteTVActivity.this, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, false);
//					如果开启
					if (isIgnor) {
//						获取需要忽略的数据存入集合
						List<ListenedBean> listenedBeanList = DB.query(ListenedBean.class,"lOrW=?",new String[]{"1"});
						for (ListenedBean b:listenedBeanList) {
							ignorWordsSet.add(b.getWord());
						}
						if (listenedBeanList!=null&&!listenedBeanList.isEmpty()) {
//							待听集合剔除忽略数据集合
							allWordsSet.removeAll(ignorWordsSet);
						}
					}
					// Filtering can empty the set. For example, five server words that were all
					// watched before leave 0, so the activity toasts and finishes.
					if (allWordsSet.size()==0) {
						Toasts.toastTxt(WordNoteTVActivity.this, "当前单词已全部看过");
						finish();
						return;
					}
					// The list is shuffled once; wordNoteIndex is 0 here, so the first shuffled
					// word loads.
					listenWordsList.addAll(allWordsSet);
					Collections.shuffle(listenWordsList);
					getWordNoteData(listenWordsList.get(wordNoteIndex),false);
					super.onSuccess(result);
				}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (errorNo==-1) {
						Toasts.toastID(WordNoteTVActivity.this, R.string.connect_fail);
					}else {
						Toasts.toastID(WordNoteTVActivity.this, R.string.net_fail);
					}
					super.onFailure(errorNo, strMsg);
				}
			});
		}else {
			// Cached mode takes the word names from the intent; otherwise the word book rows for
			// the intent's tag with deleted "0" are used.
			isCache  = getIntent().getBooleanExtra("isCache",false);
			if (isCache) {
				allWordsSet.addAll(getIntent().getStringArrayListExtra("wordList"));
			}else {
				String tag = getIntent().getStringExtra("tag");
				List<WordBookBean> list = DB.query(WordBookBean.class, "tag=? and deleted=?", new String[]{tag,"0"});
				for (WordBookBean b:list) {
					allWordsSet.add(b.getWord());
				}
			}
			// Finishing here returns before the timer is created, which is why onDestroy checks
			// mTimer for null.
			if (allWordsSet.size()==0) {
				Toasts.toastTxt(WordNoteTVActivity.this, "当前单词已全部看过");
				finish();
				return;
			}
			listenWordsList.addAll(allWordsSet);
			Collections.shuffle(listenWordsList);
			getWordNoteData(listenWordsList.get(wordNoteIndex),false);
		}
//		页面刷字幕用的定时器任务
		mTimer = new Timer(true);
		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {
//				判断停止  防止播放停滞，字幕继续刷新
//				锁定
				synchronized (WordNoteTVActivity.class){

				if (!isTimerRunning)
					return;
//				如果怎么也取不到秒数，那对不起，就别刷字幕了，因为不知道刷哪句呀～
				if (myMediaPlayer!=null&&myMediaPlayer.isPlaying()&&subtitleBeans != null && !subtitleBeans.isEmpty()){
					long currentPosition;
					try {
						currentPosition = myMediaPlayer.getCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Position in ms, narrowed to int for comparing with the line start and end
					// times.
					int time =(int)currentPosition;
					mCurrentPosition=time;
							 boolean isVisable = false;

					// The old clip may still play while a new word with fewer clips is in
					// seekWordBean, so the index is checked before it is used.
					if (subtitleBeans.isEmpty()||seekWordBean.getSubtitles().isEmpty()||playSubtitleIndex>=seekWordBean.getSubtitles().size()||playSubtitleIndex<0) {
						return;
					}
					// The current clip's target line, with the highlight tags removed so it
					// matches the plain text in subtitleBeans.
					String enReplace = seekWordBean.getSubtitles().get(playSubtitleIndex).getCurrentSubtitle().getOriginal().replace(open,"").replace(close,"");
					// The scan starts at subtitleIndex. play and list taps reset it to 0, and a
					// repetition sets it to the target line's row.
					for (int i = subtitleIndex; i < subtitleBeans.size(); i++) {
						OutsideSubtitleBean sb = subtitleBeans.get(i);
						String enNext = sb.getEn();
						// Example with circleSum 2 and a target line from 12000 to 15000 ms: at a
						// tick of 15100 a repetition for 12000 is posted and the handler seeks
						// back, making circleDoSum 2. The next pass posts again, but the handler
						// only sets isRepeat.
						if (enNext.equals(enReplace)&&circleDoSum<=circleSum) {
							if (time>=sb.getEt()) {
//							判断是否是当前播放字幕，是的话，谁也拦不住它的出场
								subtitleIndex=i;
								Message message=handler.obtainMessage(SEND_TO_REPETITION,Integer.valueOf(sb.getSt()));
								// Clearing the shown text forces the line to be posted again after
								// the seek back.
								showingSubtitleTxt = "";
								handler.sendMessage(message);
							}
						}
//						当前字幕出场后，stop it，get some help
						if (time > sb.getSt() && time < sb.getEt()) {
							isVisable = true;
							// Returning here ends the whole tick, so an unchanged line posts
							// nothing.
							if (!showingSubtitleTxt.equals("")&&showingSubtitleTxt.equals(sb.getEn())) {
								return;
							}
							showingSubtitleTxt = sb.getEn();
							// arg1 carries the list row to highlight.
							Message message=handler.obtainMessage(SEND_TO_SHOW_SUBTITLE, i, 0,sb);
							handler.sendMessage(message);
							break;
						} 
					}
//								如果当前时间内找不到播放的字幕，就不要显示了，not today
					if (!isVisable) {
						if (showingSubtitleTxt.isEmpty()) {
							return;
						}
						showingSubtitleTxt = "";
						Logs.d(time+"隐藏");
//						隐藏字幕
						handler.sendEmptyMessage(SEND_TO_HIDE_SUBTITLE);
					}
				}
				}}
		};
//每200毫秒刷一次字幕
		mTimer.schedule(mTimerTask, 0, 200);
		// A double tap on the video toggles play and pause, the same as the play buttons.
		mSvVideoPlay.setOnTouchListener(new OnDoubleClick(new DoubleClickCallback() {
			@Override
			public void callback() {
				if (myMediaPlayer.isPlaying()) {
					Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
					mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
					mImgVideoPlay.setText("开始");
					Drawable drawable1 = getResources().getDrawable(R.drawable.audio_play);
					mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
					mImgLandVideoPlay.setText("开始");
					myMediaPlayer.pause();
				}else {
					Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
					mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
					mImgVideoPlay.setText("暂停");
					Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
					mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
					mImgLandVideoPlay.setText("暂停");
					myMediaPlayer.start();
				}
			}
		}));
		// Hiding uses INVISIBLE, which keeps the text's space in the layout; the handler also
		// checks these flags each time it shows a line.
		mCbCnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isShowCnSubtitle=true;
					mTvChVideoSubtitle.setVisibility(View.VISIBLE);
				}else {
					isShowCnSubtitle=false;
					mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
				}
			}
		});
		mCbEnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isShowEnSubtitle=true;
					mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
				}else {
					isShowEnSubtitle=false;
					mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Slow mode is 0.8 below Lollipop and 0.6 from Lollipop on. speedF is read back from the
		// player so later resets reapply the speed actually in effect.
		mCbSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logs.i(myMediaPlayer.getSpeed(0)+"~~~~~");
				if (isChecked) {
					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
						myMediaPlayer.setSpeed(0.8f);
					}else {
						myMediaPlayer.setSpeed(0.6f);
					}
				}else {
					myMediaPlayer.setSpeed(1.0f);
				}
				speedF=myMediaPlayer.getSpeed(0);
			}
		});
		// The tapped row is shown at once instead of waiting for the timer, and subtitleIndex 0
		// makes the next scan start at the top.
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				subtitleIndex=0;
				Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgLandVideoPlay.setText("暂停");
				myMediaPlayer.seekTo(subtitleBeans.get(position).getSt(),2L,4);
				Message message = handler.obtainMessage();
				message.what = SEND_TO_SHOW_SUBTITLE;
				message.obj=subtitleBeans.get(position);
				message.arg1=position;
				handler.sendMessage(message);
			}
		});
		setLongClickToCopy(mTvVideoTitle);
		// Stored sizes 1 to 3 choose the icon; any other value keeps the layout's icon.
		int font_size = PreferenceHelper.readInt(this, Constants.SHAREDPREFERENCENAME, getString(R.string.video_font_size), 1);
		switch (font_size) {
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
//	handler用来给字幕换字体颜色，切字体节奏用的
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy sets the player to null, queued messages are ignored.
			if (myMediaPlayer!=null) {
				if (msg.what == SEND_TO_HIDE_SUBTITLE) {
					mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
					mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
				} else if (msg.what == SEND_TO_REPETITION) {
					if (!isRepeat) {
						// Hides the subtitles, pauses and seeks to the line start; the
						// seek-complete listener from getSubJsonOver then starts playback again.
						if (circleDoSum < circleSum) {
							mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
							mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
							myMediaPlayer.pause();
							myMediaPlayer.seekTo(((Integer) msg.obj).intValue(), 2L, 4);
							circleDoSum++;
						} else {
							isRepeat = true;
						}
					}
				} else if (msg.what == SEND_TO_SHOW_SUBTITLE) {
					OutsideSubtitleBean subtitleBean = (OutsideSubtitleBean) msg.obj;
					subPosition=msg.arg1;
					// seekWordBean may already belong to a new word with fewer clips, so the index
					// is checked first.
					if (!seekWordBean.getSubtitles().isEmpty()&&playSubtitleIndex < seekWordBean.getSubtitles().size()) {
						String currentEnSub = seekWordBean.getSubtitles().get(playSubtitleIndex).
								getCurrentSubtitle().getOriginal();
						String currentCnSub = seekWordBean.getSubtitles().get(playSubtitleIndex).
								getCurrentSubtitle().getTranslation();

						String currentEnSubReplaceEM = currentEnSub.replace(open,"").replace(close,"");
						String currentCnSubReplaceEM = currentCnSub.replace(open,"").replace(close,"");
						// Only the target line is shown with its tagged text, which marks the
						// looked-up word; every other line is shown plain.
						if (currentEnSubReplaceEM.equals(subtitleBean.getEn())) {
							mTvEnVideoSubtitle.setHighLight(currentEnSubReplaceEM, currentEnSub, true,WordNoteTVActivity.this);
							mTvChVideoSubtitle.setHighLight(currentCnSubReplaceEM, currentCnSub, true);
						} else {
							mTvEnVideoSubtitle.setHighLight(subtitleBean.getEn(), subtitleBean.getEn(), true,WordNoteTVActivity.this);
							mTvChVideoSubtitle.setHighLight(subtitleBean.getCn(), subtitleBean.getCn(), true);
						}
						if (isShowEnSubtitle) {
							mTvEnVideoSubtitle.setVisibility(View.VISIBLE);
						}else {
							mTvEnVideoSubtitle.setVisibility(View.INVISIBLE);
						}
						if (isShowCnSubtitle) {
							mTvChVideoSubtitle.setVisibility(View.VISIBLE);
						}else {
							mTvChVideoSubtitle.setVisibility(View.INVISIBLE);
						}
						// Highlights the row and scrolls the list to it.
						adapter.setpos(subPosition);
						adapter.notifyDataSetChanged();
						mListview.setSelection(subPosition);
					}
				}}
			// Returning false lets Handler.handleMessage run too; it does nothing here.
			return false;
		}
	});
//	所有取到的单词
private LinkedHashSet<String>  allWordsSet = new LinkedHashSet<>();
//	忽略的单词
private LinkedHashSet<String>  ignorWordsSet = new LinkedHashSet<>();
//	待听的单词
private List<String> listenWordsList = new ArrayList<>(0);
	/**
	 * Filled from the ignore preference in the server path only; its default is false.
	 */
	boolean isIgnor;
private List<WordBookBean> sourceDateList;
	/**
	 * A long press copies the view's text to the clipboard. Returning false leaves the event
	 * unconsumed.
	 */
	private void setLongClickToCopy(final TextView tv) {
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(tv.getText().toString());
				Toasts.toastTxt(WordNoteTVActivity.this, "已复制到剪切板");
				return false;
			}
		});
	}
	/**
	 * Losing the surface loses the video output, so the position is saved on destroy and playback
	 * is rebuilt on creation. On the first creation the position is 0 and play handles startup
	 * instead.
	 */
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (myMediaPlayer != null) {
				try {
					mCurrentPosition = (int) myMediaPlayer.getCurrentPosition();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mCurrentPosition > 0) {
				try {
					myMediaPlayer.reset();
					myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Reloads the clip that was playing, from the current word's subtitles.
					myMediaPlayer.setDataSource(seekWordBean.getSubtitles().get(playSubtitleIndex).getCurrentSubtitle().getSubVideo());
					getVideoSize(myMediaPlayer);
					myMediaPlayer.setDisplay(mSurHolder);
					myMediaPlayer.setSpeed(speedF);
					myMediaPlayer.prepareAsync();
					myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(IMediaPlayer mp) {
							showingSubtitleTxt = "";
							isFromHome=true;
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


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The display width and height swap on rotation, so the size is measured again before the
		// layouts are built.
		wm.getDefaultDisplay().getSize(point);
		int disWidth = point.x;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mImgFullScreen.setVisibility(View.VISIBLE);
			mLayoutWord.setVisibility(View.VISIBLE);
			mLayoutLandWord.setVisibility(View.GONE);
			mLayoutLandControll.setVisibility(View.GONE);
			// In portrait the video area is 16:9 below the word panel; a 1080 px wide screen gives
			// 1080 * 9 / 16 = 607 px of height.
			LayoutParams layoutParams = new LayoutParams(disWidth, disWidth * 9 / 16);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.video_word_layout);
			mLayoutVideo.setLayoutParams(layoutParams);
			getVideoSize(myMediaPlayer);
			setSubtitlePosition(mTvEnVideoSubtitle, 5);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mImgFullScreen.setVisibility(View.GONE);
			mLayoutWord.setVisibility(View.GONE);
			mLayoutLandWord.setVisibility(View.VISIBLE);
			mLayoutLandControll.setVisibility(View.VISIBLE);
			// In landscape the video area takes the whole display, and the word panel and controls
			// switch to their landscape versions.
			LayoutParams layoutParams = new LayoutParams(disWidth, point.y);
			mLayoutVideo.setLayoutParams(layoutParams);
			getVideoSize(myMediaPlayer);
			LayoutParams landControlllayoutParams = (LayoutParams) mLayoutLandControll.getLayoutParams();
			// Lifts the subtitle above the landscape control bar, with 5 px to spare.
			setSubtitlePosition(mTvEnVideoSubtitle, landControlllayoutParams.height + 5);
		}
		super.onConfigurationChanged(newConfig);
	}
//设置字幕相对于底部的位置
private void setSubtitlePosition(MagicTextView tv,int marginBottom) {
	// Both calls pass mTvEnVideoSubtitle, the view whose parameters are read here; the margin is
	// in pixels.
	LayoutParams layoutParams = (LayoutParams) mTvEnVideoSubtitle.getLayoutParams();
	layoutParams.setMargins(0, 0, 0, marginBottom);
	tv.setLayoutParams(layoutParams);
}

	@Override
	public void widgetClick(View v) {
		// Handles the views bound with click = true.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// The landscape back button goes through onBackPressed, so it returns to portrait before
		// it can leave.
		case R.id.back_land_img:
			onBackPressed();
			break;
		case R.id.cn_switch_layout:
			MobclickAgent.onEvent(aty,"setting_up_switch_language");
			if (mCbCnSwitch.isChecked()) {
				mCbCnSwitch.setChecked(false);
			}else {
				mCbCnSwitch.setChecked(true);
			}
			break;
		case R.id.color_set_img:
			// The popup is a quarter of the screen width and 300 px tall.
			PopWindowTool.showColorSetPopupWindow(this, mImgColorSet, point.x/4, 300);
			break;
			case R.id.en_switch_layout:
			MobclickAgent.onEvent(aty,"setting_up_switch_language");
			if (mCbEnSwitch.isChecked()) {
				mCbEnSwitch.setChecked(false);
			}else {
				mCbEnSwitch.setChecked(true);
			}
			break;
		case R.id.font_set_img:
			PopWindowTool.showFontSetPopupWindow(this, mImgFontSet, point.x/4, 300);
			break;
			case R.id.full_screen_img:
			// Forcing landscape triggers onConfigurationChanged, which switches to the full-screen
			// layout.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
			// Saving the preference keeps the guide from showing again and stops onPrepared from
			// pausing. play() then restarts the current clip.
			case R.id.guide_know: {
			mLayoutGuide.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword), true);
				play();
				Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("暂停");
				Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
				mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
				mImgLandVideoPlay.setText("暂停");
			break;
			}
			case R.id.video_circulation_img:
			if (isCircle) {
				isCircle=false;
				mImgVideoCirculation.setImageResource(R.drawable.list_circulation);
				mImgLandVideoCirculation.setImageResource(R.drawable.list_circulation);
				}else {
				isCircle=true;
				mImgVideoCirculation.setImageResource(R.drawable.list_order);
				mImgLandVideoCirculation.setImageResource(R.drawable.list_order);
				}
			break;
			case R.id.video_circulation_land_img:
			if (isCircle) {
				isCircle=false;
				mImgVideoCirculation.setImageResource(R.drawable.list_circulation);
				mImgLandVideoCirculation.setImageResource(R.drawable.list_circulation);
			}else {
				isCircle=true;
				mImgVideoCirculation.setImageResource(R.drawable.list_order);
				mImgLandVideoCirculation.setImageResource(R.drawable.list_order);
			}
			break;
			case R.id.video_next_img:
			// The toast is shown only at the last clip of the last word. Before a word has loaded
			// seekWordBean is null, and nextVideo does nothing.
			if (seekWordBean!=null&&(playSubtitleIndex+1)>=seekWordBean.getSubtitles().size()&&wordNoteIndex+1>=listenWordsList.size()) {
				Toasts.toastTxt(this, "您已看完所有视频！");
				return;
			}
				isError=false;
				nextVideo();
			Utility.setVideoChangeClickWait(mImgVideoNextWord);
			break;
			// Unlike the portrait button there is no end check, so at the last clip of the last
			// word nextVideo finishes the activity.
			case R.id.video_next_land_img:
			isError=false;
			nextVideo();
			Utility.setVideoChangeClickWait(mImgLandVideoNext);
			break;
			case R.id.video_next_word_img:
			case R.id.video_next_word_land_img:
				// Word navigation restarts at the chosen word's first clip.
				if ((wordNoteIndex+1)>=listenWordsList.size()) {
					Toasts.toastTxt(this, "没有更多词了！");
					return;
				}
				String w = "";
				try {
					// The pre-increment moves the index before loading, so the counter in
					// getSeekWordOver shows the new position.
					w = listenWordsList.get(++wordNoteIndex);
				} catch (Exception e) {
					return;
				}
				isError = false;
				playSubtitleIndex = 0;
				getWordNoteData(w,false);
				Utility.setVideoChangeClickWait(mImgVideoNextWord);
				Utility.setVideoChangeClickWait(mImgLandVideoNextWord);
			break;
			case R.id.video_play_img:
			if (myMediaPlayer.isPlaying()) {
				Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("开始");
				Drawable drawable1 = getResources().getDrawable(R.drawable.audio_play);
				mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
				mImgLandVideoPlay.setText("开始");
				myMediaPlayer.pause();
				}else {
				Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("暂停");
				Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
				mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
				mImgLandVideoPlay.setText("暂停");
				myMediaPlayer.start();
				}
			break;
			case R.id.video_play_land_img:
			if (myMediaPlayer.isPlaying()) {
				Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("开始");
				Drawable drawable1 = getResources().getDrawable(R.drawable.audio_play);
				mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
				mImgLandVideoPlay.setText("开始");
				myMediaPlayer.pause();
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("暂停");
				Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
				mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
				mImgLandVideoPlay.setText("暂停");
				myMediaPlayer.start();
			}
			break;
			case R.id.video_previous_img:
				isError=false;
				previousVideo();
			Utility.setVideoChangeClickWait(mImgVideoPrevious);
			break;
			case R.id.video_previous_land_img:
			isError=false;
			previousVideo();
			Utility.setVideoChangeClickWait(mImgLandVideoPrevious);
			break;
			case R.id.video_previous_word_img:
			case R.id.video_previous_word_land_img:
				// At index 0 there is no earlier word, and the toast is shown.
				if ((wordNoteIndex-1)<0) {
					Toasts.toastTxt(this, "没有更多词了！");
					return;
				}
				String un = "";
				try {
					un = listenWordsList.get(--wordNoteIndex);
				} catch (Exception e) {
					return;
				}
				isError = false;
				playSubtitleIndex = 0;
				getWordNoteData(un,false);
			Utility.setVideoChangeClickWait(mImgVideoPreviousWord);
			Utility.setVideoChangeClickWait(mImgLandVideoPreviousWord);
			break;
			case R.id.video_share_img:
			case R.id.video_share_land_img:
			// Adds the word and paraphrase currently shown to the note book.
			String word = mTvVideoWord.getText().toString();
			String paraphrase = mTvVideoParaphrase.getText().toString();
			Utility.addToNote(this, DB, point, word, paraphrase);
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}
	
	@Override
	public void onBackPressed() {
		// setVideoData uses the same check to choose the full-screen layout; in that state back
		// requests portrait instead of leaving.
		if (Utility.isScreenChange(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			finish();
		}
	}

	private void play(){
		// Guards against no word loaded yet and against the out-of-range indexes that nextVideo
		// and previousVideo can leave.
		if(seekWordBean==null||playSubtitleIndex<0||seekWordBean.getSubtitles() == null|| playSubtitleIndex>=seekWordBean.getSubtitles().size()) 
			return;
		// Resets the repetition count for the new clip, and stops the timer from reading the
		// player until onPrepared.
		isRepeat=false;
		isTimerRunning = false;
		circleDoSum=1;
		mImgVideoLoad.setVisibility(View.VISIBLE);
		// The background is the AnimationDrawable set in initWidget; the field keeps it so the
		// player listeners can stop it.
		anim = (AnimationDrawable) mImgVideoLoad.getBackground();
		anim.start();
		// The new subtitle list is scanned from its first row.
		subtitleIndex=0;
		final CurrentSubtitle currentSubtitle = seekWordBean.getSubtitles().get(playSubtitleIndex).getCurrentSubtitle();
		// Drops show, hide and repetition messages still queued for the previous clip, and any
		// delayed prepare as well.
		handler.removeCallbacksAndMessages(null);
		if (isCache){
			// Cached subtitle JSON is stored hex-encoded and AES-encrypted; it is decoded,
			// decrypted and read as UTF-8 before parsing.
			String json = seekWordBean.getSubtitles().get(playSubtitleIndex).getCurrentSubtitle().getSubtitleJson();
			String subJson = "";
			try {
				subJson =new String(AESHelper.decrypt("YOUR_AES_KEY_16B",Utility.decodeHex(json.toCharArray())),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			subtitleBeans = com.alibaba.fastjson.JSON.parseArray(subJson, OutsideSubtitleBean.class);
			getSubJsonOver(currentSubtitle);
		}else{
			// Fetches the subtitle list from the clip's sub address; a response that arrives after
			// onDestroy finds a null player and is dropped.
			HttpUtil.kjHttp.get(currentSubtitle.getSub(), new HttpCallBack() {
				@Override
				public void onSuccess(String result) {
					if (myMediaPlayer==null) {
						return;
					}
					Logs.i(result);
					subtitleBeans = com.alibaba.fastjson.JSON.parseArray(result, OutsideSubtitleBean.class);
					getSubJsonOver(currentSubtitle);
					super.onSuccess(result);
				}
			});
		}
	}
	private void getSubJsonOver(CurrentSubtitle currentSubtitle) {
		// Builds the list adapter from the newly parsed subtitleBeans, then resets the player and
		// registers every listener before preparing.
		setVideoData();
		try {
			// The one player instance is reused, so it is reset before each new data source.
			myMediaPlayer.reset();
			myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			myMediaPlayer.setDataSource(currentSubtitle.getSubVideo());
			myMediaPlayer.setSpeed(speedF);
//			设置seek完毕操作
			myMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
				@Override
 		public void onSeekComplete(IMediaPlayer mp) {
					if (isFromHome) {
						((IjkMediaPlayer) mp).setSpeed(speedF);
						isFromHome = false;
				if (isPlaying) {
					mp.start();
					Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
					mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					mImgVideoPlay.setText("暂停");
					Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
					mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
					mImgLandVideoPlay.setText("暂停");
				}
				}else {
						mp.start();
					Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
					mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					mImgVideoPlay.setText("暂停");
					Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
					mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
					mImgLandVideoPlay.setText("暂停");
				}
				}
			});
//			设置准备后操作
			myMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
 		public void onPrepared(IMediaPlayer mp) {
					// Subtitle refresh resumes only once the new clip can report positions.
					isTimerRunning = true;
					try {
						showingSubtitleTxt="";
						anim.stop();//准备后自然就停止加载动画了
			    		mImgVideoLoad.setVisibility(View.GONE);
						getVideoSize(mp);
						myMediaPlayer.setDisplay(mSurHolder);
						myMediaPlayer.start();
						// The speed is set again once playback has started.
						myMediaPlayer.setSpeed(speedF);
//						引导未看过时，首次播放后直接暂停视频
						// Until the guide has been dismissed, the first clip is started and
						// immediately paused. Dismissing the guide calls play() again.
						if (!PreferenceHelper.readBoolean(WordNoteTVActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_getword))) {
			myMediaPlayer.pause();
						}
			Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
				mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
				mImgVideoPlay.setText("暂停");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
			mImgLandVideoPlay.setText("暂停");
						// The full-screen button is hidden while the full-screen layout is in use.
						if (Utility.isScreenChange(WordNoteTVActivity.this)) {
							mImgFullScreen.setVisibility(View.GONE);
						}else {
							mImgFullScreen.setVisibility(View.VISIBLE);
						}
					}catch (Exception e){
						Logs.e(e.toString());
					}
				}
			});
			myMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
 		public void onCompletion(IMediaPlayer mp) {
					// After an error, a completion callback changes nothing.
					if (isError) {
						return;
					}
					// isCircle false replays the same clip, because playSubtitleIndex is
					// unchanged; true advances.
					if (!isCircle) {
						play();
					} else {
						nextVideo();
					}
				}
			});
			myMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
 		public boolean onError(IMediaPlayer mp, int what, int extra) {
					// Writes the failure message into the English subtitle view and stops the
					// loading animation.
					isError = true;
					mTvEnVideoSubtitle.setText("视频加载失败！");
					anim.stop();
                    mImgVideoLoad.setVisibility(View.GONE);
					return false;
				}
			
			});
			if (isCache){
				// In cached mode the prepare is posted 100 ms later through the handler, so a
				// play() call within that time removes it with the other callbacks.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						myMediaPlayer.prepareAsync();
					}
				},100);
			}else{if (SystemTool.checkNet(WordNoteTVActivity.this)) {
				// On mobile data the user is asked once. Confirming prepares and sets isTold;
				// declining finishes the activity. On Wi-Fi the clip prepares at once.
				if (!SystemTool.isWiFi(WordNoteTVActivity.this)) {
					if (!isTold) {
						DialogTool.createVideoDialog(WordNoteTVActivity.this,
								getResources().getString(R.string.no_wifi_video),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										myMediaPlayer.prepareAsync();
										isTold = true;
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										WordNoteTVActivity.this.finish();
									}
								}).show();
					} else {
						myMediaPlayer.prepareAsync();
					}
				} else {
					myMediaPlayer.prepareAsync();
				}
			}}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Synchronized on the activity, so a call to previousVideo and a call to nextVideo cannot
	 * interleave. Example: at clip 0 of a word the index becomes -1, so it goes back to 0 and the
	 * previous word loads with playEndSubtitle true, which starts that word at its last clip.
	 */
	private synchronized void previousVideo() {
		if (seekWordBean==null||seekWordBean.getSubtitles() == null) {
			return;
		}
		// Zeroed so a new surface does not resume the previous clip's position.
		mCurrentPosition = 0;
		playSubtitleIndex--;
		if (playSubtitleIndex>=0) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
			mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
			mImgVideoPlay.setText("暂停");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
			mImgLandVideoPlay.setText("暂停");
			play();
		}else {
			playSubtitleIndex = 0;
			// At the first word the index stays 0 and only the toast appears; the current clip is
			// not restarted.
			if (wordNoteIndex == 0) {
				Toasts.toastTxt(WordNoteTVActivity.this, "没有更多视频了");
			}else {
				getWordNoteData(listenWordsList.get(--wordNoteIndex),true);
			}
		}
	}

	/**
	 * Example with 3 clips: index 2 becomes 3, which is not below 3, so the next word loads at
	 * clip 0, or the activity finishes after the last word.
	 */
	private synchronized void nextVideo() {
		if (seekWordBean==null||seekWordBean.getSubtitles() == null) {
			return;
		}
		mCurrentPosition = 0;
		playSubtitleIndex++;
		if (playSubtitleIndex < seekWordBean.getSubtitles().size()) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
			mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
			mImgVideoPlay.setText("暂停");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null,drawable1,null,null);
			mImgLandVideoPlay.setText("暂停");
			play();
		} else {
			if ((wordNoteIndex + 1) >= listenWordsList.size()) {
				finish();
			}else {
				wordNoteIndex++;
				playSubtitleIndex = 0;
				getWordNoteData(listenWordsList.get(wordNoteIndex),false);
			}
		}
	}


	private void setVideoData() {
		// Returns for the same out-of-range cases as play.
		if (playSubtitleIndex<0 || seekWordBean==null || playSubtitleIndex >= seekWordBean.getSubtitles().size()) 
			return;
		Subtitle subtitle = seekWordBean.getSubtitles().get(playSubtitleIndex);
		// The video area is sized as in onConfigurationChanged: full display when isScreenChange
		// is true, 16:9 below the word panel otherwise.
		int disWidth = wm.getDefaultDisplay().getWidth();
		if (Utility.isScreenChange(this)) {
			LayoutParams layoutParams = new LayoutParams(disWidth, wm.getDefaultDisplay().getHeight());
			mLayoutVideo.setLayoutParams(layoutParams);
		}else {
			LayoutParams layoutParams = new LayoutParams(disWidth, disWidth * 9 / 16);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.video_word_layout);
			mLayoutVideo.setLayoutParams(layoutParams);
		}
		mTvVideoTitle.setText(subtitle.getVideoName());
		// In getSeekWordOver this runs before play, while subtitleBeans still holds the previous
		// clip's list. getSubJsonOver calls it again once the new list has been parsed.
		adapter = new SubtitleAdapter(mListview, subtitleBeans,0,seekWordBean.getSubtitles().get(playSubtitleIndex).getCurrentSubtitle().getOriginal());
		mListview.setAdapter(adapter);
	}

	/**
	 * First row the timer task scans from.
	 */
	private int subtitleIndex=0;
	/**
	 * Parsed lines of the current clip's subtitle file, with start and end in ms and English and
	 * Chinese text; the timer thread reads it.
	 */
	private List<OutsideSubtitleBean>subtitleBeans;
	/**
	 * 获取设置视频的尺寸
	 */
	private void getVideoSize(IMediaPlayer mediaPlayer) {
		// Width and height are 0 until a clip is prepared, for example on a rotation before
		// playback, and then the surface keeps its size.
		int originalWidth = 0;
		int originalHeight = 0;
		originalWidth = mediaPlayer.getVideoWidth();
		originalHeight = mediaPlayer.getVideoHeight();
		if (originalWidth != 0) {
			// Fits the video to the screen width. For 640x360 on a 1080 px width: pHeight = 1080 *
			// 360 / 640 = 607 and newWidth = 607 * 640 / 360 = 1079, which is not over 1080, so
			// the surface becomes 1079x607.
			int pWidth = point.x;
			int pHeight = point.x * originalHeight / originalWidth;
			int newWidth = pHeight * originalWidth / originalHeight;
			int newHeight = pHeight;
			if (newWidth > pWidth) {
				newWidth = pWidth;
				newHeight = newWidth * originalHeight / originalWidth;
			}
			LayoutParams layoutParams = new LayoutParams(newWidth, newHeight);
			// Centers the surface inside the video area.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.video_layout);
			mSvVideoPlay.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Loads the clips for the word. In cache mode the stored JSON is used. Otherwise the server is
	 * asked with the intent's vid.
	 */
	private void getWordNoteData(String word, final boolean playEndSubtitle){

		// Cached mode looks up the stored JSON by the name at wordNoteIndex and parses it with no
		// network call.
		if (isCache){
			wordCacheBean = DB.queryOne(WordCacheBean.class, "name=?", new String[]{listenWordsList.get(wordNoteIndex)});
			seekWordBean = com.alibaba.fastjson.JSON.parseObject(wordCacheBean.getJson(), SeekWordBean.class);
			getSeekWordOver(word, seekWordBean, playEndSubtitle);
		}else{
		    // Without a network only a toast appears, and the current clip and indexes stay as
		    // they are.
		    if (SystemTool.checkNet(this)) {
				HttpUtil.seekWord(this, word, 0, getIntent().getIntExtra("vid", 0), new HttpCallBack() {
					@Override
					public void onSuccess(String result) {
						SeekWordBean bean = com.alibaba.fastjson.JSON.parseObject(result, SeekWordBean.class);
						if (bean == null) {
							return;
						}
						// 200 means clips are available. 504 fetches a new ck through
						// Utility.getck and then retries the same word. 201 leaves the screen as
						// it is. Only a 200 answer replaces seekWordBean, which the timer and the
						// handler read for the clip still playing.
						if (bean.getCode() == 200) {
							seekWordBean = bean;
							getSeekWordOver(word, seekWordBean, playEndSubtitle);

						} else if (bean.getCode() == 201) {

						} else if (bean.getCode() == 504) {
							// The retry passes false for playEndSubtitle, so a word reached by
							// going backward starts at its first clip after a 504.
							Utility.getck(WordNoteTVActivity.this, new Utility.CKCallback() {
								@Override
								public void callback(CKBean ck) {
									if (StringUtils.isEmpty(word)) {
										Toasts.toastID(WordNoteTVActivity.this, R.string.input_key);
									} else {
										getWordNoteData(word, false);
									}
								}
							});
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// An errorNo of -1 shows the connection message; any other code shows the
						// general network message.
						if (errorNo == -1) {
							Toasts.toastID(WordNoteTVActivity.this, R.string.connect_fail);
						} else {
							Toasts.toastID(WordNoteTVActivity.this, R.string.net_fail);
						}
						super.onFailure(errorNo, strMsg);
					}
				});
			}else {
				Toasts.toastID(WordNoteTVActivity.this, R.string.no_net);
			}
		}

	}

	private void getSeekWordOver(String word, SeekWordBean result, boolean playEndSubtitle) {
		// The counter is one-based; index 2 of 10 words shows "3/10".
		mTvPositionNum.setText((wordNoteIndex+1)+"/"+listenWordsList.size());
		// A word without clips is skipped: nextVideo moves the index past the empty list and loads
		// the next word, or finishes after the last one.
		if (result.getSubtitles().isEmpty()) {
			nextVideo();
		}else {
			// Backward navigation starts the word at its last clip.
			if (playEndSubtitle) {
				playSubtitleIndex = result.getSubtitles().size()-1;
			}
			mTvVideoWord.setText(result.getWord());
			mTvVideoLandWord.setText(result.getWord());
			// The paraphrase is HTML; LinkMovementMethod makes its link spans respond to taps.
			mTvVideoParaphrase.setText(Html.fromHtml(result.getParaphrase()));
			mTvVideoLandParaphrase.setText(Html.fromHtml(result.getParaphrase()));
			mTvVideoParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
			mTvVideoLandParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = mTvVideoParaphrase.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) mTvVideoParaphrase.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// clearSpans drops every span, so only the link ranges get a span back, as
				// MyURLSpan; any other HTML styling is lost.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();//should clear old spans
				for(URLSpan url : urls){
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				mTvVideoParaphrase.setText(style);
				mTvVideoLandParaphrase.setText(style);
			}
			// Sets the title and list, then starts the clip at playSubtitleIndex.
			setVideoData();
			play();
			// Records the word as watched once per activity. The delete first keeps a single lOrW
			// 1 row per word, and adding the word to ignorWordsSet prevents a second save.
			if (!ignorWordsSet.contains(word)) {
				ListenedBean bean = new ListenedBean();
				DB.delete(ListenedBean.class,"word=? and lOrW=?",new String[]{word,"1"});
				bean.setWord(word);
				bean.setlOrW(1);
				DB.save(bean);
				ignorWordsSet.add(word);
			}
		}
	}
	/**
	 * Draws paraphrase links in white without an underline; onClick is empty, so tapping a link
	 * has no effect.
	 */
	private class MyURLSpan extends ClickableSpan {

        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }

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

	@Override
	protected void onPause() {
		if (myMediaPlayer.isPlaying()) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
			mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			mImgVideoPlay.setText("开始");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_play);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
			mImgLandVideoPlay.setText("开始");
			myMediaPlayer.pause();
			isPlaying = true;
		}else {
			isPlaying = false;
		}
		super.onPause();
	}
	private boolean isPlaying=false;

	@Override
	protected void onRestart() {
		if (isPlaying) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_pause);
			mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			mImgVideoPlay.setText("暂停");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_pause);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
			mImgLandVideoPlay.setText("暂停");
			myMediaPlayer.start();
		}
		super.onRestart();
	}

	/**
	 * Stops the refresh task under the same lock the task uses, then releases the player. After a
	 * playback error the player is not stopped, but it is still released. It is nulled in both
	 * cases, which the handler checks. Without words to watch, initWidget returned before the
	 * timer was made.
	 */
	@Override
	protected void onDestroy() {
//		停止刷字幕
		synchronized (WordNoteTVActivity.class) {
			isTimerRunning = false;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			if (!isError) {
				try {
					if(myMediaPlayer.isPlaying()) {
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
			// Ends the native profile begun in initData, before the player reference is dropped.
			IjkMediaPlayer.native_profileEnd();
			myMediaPlayer=null;
//		销毁handler
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * This override has no body, so it has no effect.
	 */
	@Override
	public void start() {

	}

	@Override
	public void pause() {
		if(myMediaPlayer!=null&&myMediaPlayer.isPlaying()) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_play);
			mImgVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			mImgVideoPlay.setText("开始");
			Drawable drawable1 = getResources().getDrawable(R.drawable.audio_play);
			mImgLandVideoPlay.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
			mImgLandVideoPlay.setText("开始");
			myMediaPlayer.pause();
		}
	}
}
