/*
 * Word lookup screen: the search box fills a list with recent lookups or prefix suggestions, and a
 * submitted word is looked up first in a local SQLite word table and then on the server. A local
 * hit fills a compact offline card and is written to the history table. A server reply with code
 * 200 goes through code200, which replaces that card with the full result (phonetics, tag badges,
 * linked paraphrase, credit line and example subtitles) and saves the history entry again. Each
 * step switches the visibility of the record, offline, no-word and result layouts, so whichever
 * step runs last decides what is shown. The subtitle adapter shares the MediaPlayer and posts
 * play, spit-bad and praise events to the handler. initData must run before initWidget, because it
 * opens both databases, reads the "word" extra and loads the phonetic font.
 */
package com.dranoro.rrdict.ui.activity.seekWord;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SeekWordRecordAdapter;
import com.dranoro.rrdict.adapter.SeekWordSubAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.RecordBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.mode.words;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.BaseActivity;
import com.dranoro.rrdict.ui.widget.SeekWordActivitySpitBadDialog;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.CacheWordUtil;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class SeekWordActivity extends BaseActivity {

	@BindView(click = true, id = R.id.back_img)
	private ImageView mImgback;
	@BindView(click = true, id = R.id.clean_img)
	private ImageView mImgclear;
	
	@BindView(id = R.id.search_et)
	private EditText mEtSearch;
	@BindView(click = true, id = R.id.search_tv)
	private TextView mTvSearch;
	@BindView(id = R.id.scrollview)
	private ScrollView mScrollView;
	@BindView(id = R.id.seek_word_tv)
	private TextView mTvSeekWord;
	@BindView(id = R.id.no_matter_word_tv)
	private TextView mTvNoMatterWord;

	@BindView(click = true, id = R.id.add_vocab_img)
	private ImageView mImgAddVocab;
	@BindView(click = true, id = R.id.down_img)
	private ImageView mImgDown;
	@BindView(click = true, id = R.id.seek_trumpet_img)
	private ImageView mImgTrumpet;
	@BindView(id = R.id.dict_trumpet_img)
	private ImageView dictTrumpetImg;
	@BindView(click = true, id = R.id.seek_en_phonogram)
	private TextView mTvEnPhonogram;
	@BindView(click = true, id = R.id.seek_am_phonogram)
	private TextView mTvAmPhonogram;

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
	@BindView(click = true, id = R.id.seek_sign_tv)
	private TextView mTvSign;
	@BindView(id = R.id.seek_sub_lv)
	private ListView mLvSub;
	@BindView(id = R.id.result_layout)
	private LinearLayout mLayoutResult;
	@BindView(click = true, id = R.id.setting_layout)
	private LinearLayout mLayoutSetting;
	@BindView(click = true, id = R.id.trash_img)
	private ImageView mImgTrash;

	@BindView(id = R.id.record_layout)
	private LinearLayout mLayoutRecord;
	@BindView(id = R.id.record_lv)
	private ListView mLvRecord;
	@BindView(id = R.id.no_word_layout)
	private LinearLayout mLayoutNoword;
	@BindView(id = R.id.no_word_img)
	private ImageView mImgPrompt;
	@BindView(id = R.id.prompt)
	private TextView mTvPrompt;

	@BindView(id = R.id.title)
	private TextView mTvTitle;

	@BindView(id = R.id.no_net_word_layout)
	private LinearLayout mLayoutNoNet;
	@BindView(id = R.id.no_net_word_tv)
	private TextView mTvNoNetWord;

	@BindView(id = R.id.no_net_en_phonogram)
	private TextView mTvNoNetEnPhonogram;
	@BindView(id = R.id.no_net_am_phonogram)
	private TextView mTvNoNetAmPhonogram;
	@BindView(id = R.id.no_net_paraphrase)
	private TextView mTvNoNetParaphrase;
	@BindView(click = true, id = R.id.no_net_add_vocab_img)
	private ImageView mImgNoNetAddVocab;
	@BindView(id = R.id.record_text_layout)
	private RelativeLayout mLayoutReTxt;

	@BindView(id = R.id.edit_layout)
	private RelativeLayout editLayout;
	@BindView(id = R.id.gen_layout)
	private RelativeLayout genLayout;

	/**
	 * App database from RRApplication.config; holds the RecordBean history rows and is also passed
	 * to Utility.addToNote and CacheWordUtil.
	 */
	private SQLiteDB db;
	/**
	 * Dictionary database opened from the "91dict.db" file in Constants.DATABASE_URL; queried for
	 * words rows, by name prefix for suggestions and by exact name for offline lookups.
	 */
	private SQLiteDB recommendDB;
	// 查询所得到的单词
	private SeekWordBean seekWordBean;
	// 发音动画
	private AnimationDrawable anim;
	private AlphaAnimation mShowAction;
	/**
	 * A single player shared by the phonogram buttons and the subtitle adapter; onPause stops and
	 * resets it, onDestroy releases it.
	 */
	private MediaPlayer mp;
	/**
	 * Rows currently shown in mLvRecord, either the newest history entries or prefix suggestions;
	 * item clicks and long-press deletes index into this list by position, so it must match what
	 * the adapter was last given.
	 */
	private List<RecordBean> recordBeans;
	private SeekWordRecordAdapter adapter;
	private SeekWordSubAdapter subAdapter;
	/**
	 * Word passed in the "word" extra; when non-empty, initWidget opens in title mode and looks it
	 * up straight away.
	 */
	private String itWord;
	private Map<String, Integer> suggests = new HashMap<String, Integer>();
	/**
	 * Checked before the prefix query in afterTextChanged; a hit for the exact typed text is
	 * reused instead of querying recommendDB.
	 */
	private Map<String, List<RecordBean>> suggestBeans = new HashMap<String, List<RecordBean>>();

	/**
	 * Display size filled in initData; its x is the width the two phonogram labels are measured
	 * against when deciding whether they share a line.
	 */
	private Point point = new Point();
	/**
	 * Query text as the user last submitted it; it is forwarded as "original" when the server
	 * answers with code 202.
	 */
	private String original = "";

	// 处理字幕列表发来的播放、吐槽和点赞消息
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages come from SeekWordSubAdapter, which receives this handler in code200; for
			// SPID_BAD and PRISE, msg.arg1 is the index into seekWordBean.getSubtitles().
			if (msg.what == Constants.STARTPLAY) {
				mImgTrumpet.setVisibility(View.VISIBLE);
				mImgTrumpet.setBackgroundResource(R.drawable.trumpet_animation);
				AnimationDrawable anim = (AnimationDrawable) mImgTrumpet.getBackground();
				anim.start();
			} else if (msg.what == Constants.STOPPLAY) {
				mImgTrumpet.setBackgroundResource(R.drawable.trumpet1);
				mImgTrumpet.setVisibility(View.GONE);
			} else if (msg.what == Constants.ERRORPLAY) {
				dictTrumpetImg.setBackgroundResource(R.drawable.trumpet1);
				dictTrumpetImg.setVisibility(View.GONE);
				Toasts.toastID(SeekWordActivity.this, R.string.play_music_failed);
			} else if (msg.what == Constants.SPID_BAD) {
				// The dialog increments the subtitle's trash count only through onTrashSuccess, so
				// the list refreshes only after the dialog reports success.
				SeekWordActivitySpitBadDialog spitBadDialog = new SeekWordActivitySpitBadDialog(aty,
						seekWordBean.getSubtitles().get(msg.arg1),
						new SeekWordActivitySpitBadDialog.OnTrashSuccessListener() {

							@Override
							public void onTrashSuccess(Subtitle subtitle) {
								CurrentSubtitle bean = subtitle.getCurrentSubtitle();
								bean.setTrash(bean.getTrash() + 1);
								subAdapter.notifyDataSetChanged();
							}
						});
				spitBadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				spitBadDialog.setCanceledOnTouchOutside(true);
				spitBadDialog.show();
			} else if (msg.what == Constants.PRISE) {
				final CurrentSubtitle bean = seekWordBean.getSubtitles().get(msg.arg1)
						.getCurrentSubtitle();
				// Praise is sent only with a network; on a 200 reply the local bravo count goes up
				// by one and the list is redrawn, otherwise the server's desc text is toasted.
				if (SystemTool.checkNet(aty)) {
					HttpUtil.bravo(aty, bean.getSubId(), new HttpCallBack() {

						@Override
						public void onSuccess(String t) {
							if (t != null) {
								ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
								if (resultBean.getCode() == 200) {
									Toasts.toastID(aty, R.string.btavo_suc);
									bean.setBravo(bean.getBravo() + 1);
									subAdapter.notifyDataSetChanged();
								} else {
									Toasts.toastTxt(aty, resultBean.getDesc());
								}
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
						}
					});
				} else {
					Toasts.toastID(aty, R.string.no_net);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well after this
			// callback.
			return false;
		}
	});

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// Phonetic font used by all four phonogram labels; initWidget applies it, so it has to be
		// loaded here first.
		mFace = Typeface
				.createFromAsset(getAssets(), "font/phonetic.ttf");

		db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

		// Separate config for the dictionary file, version 3, kept apart from the app database in
		// RRApplication.config.
		SQLiteDBConfig config = new SQLiteDBConfig(this);
		config.setDbName("91dict.db");
		config.setDbDirectoryPath(Constants.DATABASE_URL);
		config.setVersion(3);
		recommendDB = SQLiteDBFactory.createSQLiteDB(config);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Fills point with the display size; searchWordFromLocal and code200 compare label widths
		// against point.x.
		wm.getDefaultDisplay().getSize(point);
		
		mp = new MediaPlayer();
		itWord = getIntent().getStringExtra("word");
		// original starts as the launch word so a 202 reply in title mode still forwards the
		// launch query.
		original = itWord;

		// Sets the animated trumpet on the dictionary speaker once, so the phonogram clicks can
		// start and stop the same AnimationDrawable.
		dictTrumpetImg.setBackgroundResource(R.drawable.trumpet_animation);
		anim = (AnimationDrawable) dictTrumpetImg.getBackground();
		// Dialog is set up here but cancelled in the network callbacks; it is not cancellable by
		// the user.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在处理请稍后");
		progressDialog.setCancelable(false);
		
		super.initData();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_seekword);
	}

	@Override
	public void initWidget() {

		mTvEnPhonogram.setTypeface(mFace);
		mTvAmPhonogram.setTypeface(mFace);
		mTvNoNetEnPhonogram.setTypeface(mFace);
		mTvNoNetAmPhonogram.setTypeface(mFace);

		// Three launch modes: a serialized SeekWordBean is shown at once, a "word" extra triggers
		// a local then a network lookup with the edit bar hidden, and otherwise the history list
		// is shown with the keyboard raised.
		if (getIntent().getSerializableExtra("seekword") != null) {

			seekWordBean = (SeekWordBean) getIntent()
					.getSerializableExtra("seekword");
			code200(seekWordBean);

		} else if (!StringUtils.isEmpty(itWord)) {
			editLayout.setVisibility(View.GONE);
			mTvSearch.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);

			// Title mode starts with an empty list rather than history, and the record layout
			// stays hidden because the lookup result takes the screen.
			recordBeans = new ArrayList<RecordBean>(10);
			mEtSearch.setText(itWord);
			mLayoutRecord.setVisibility(View.GONE);
			searchWordFromLocal(itWord);
			// searchWordFromNet checks the network itself, so this call needs no guard; when
			// offline, only the local result appears.
			searchWordFromNet(itWord);

		} else {

			// The focus and keyboard request runs 200 ms after posting, so it happens after the
			// EditText is in the layout rather than during creation.
			mEtSearch.postDelayed(new Runnable() {
				public void run() {
					mEtSearch.setFocusableInTouchMode(true);
					mEtSearch.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) mEtSearch
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mEtSearch, 0);
				}

			}, 200);

			// "id desc limit 10" returns the ten history rows with the highest id, newest first.
			recordBeans = db.queryAll(RecordBean.class, "id desc limit 10");
			mLayoutRecord.setVisibility(View.VISIBLE);

		}

		adapter = new SeekWordRecordAdapter(mLvRecord, recordBeans);
		mLvRecord.setAdapter(adapter);

		// Tapping the search box again brings back the history list and hides the offline card,
		// the no-word prompt and the result view.
		mEtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recordBeans = db.queryAll(RecordBean.class, "id desc limit 10");
				if (recordBeans != null) {
					adapter.setDatas(recordBeans);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();

					mLayoutReTxt.setVisibility(View.VISIBLE);
					mLayoutNoNet.setVisibility(View.GONE);
					mLayoutRecord.setVisibility(View.VISIBLE);
					mLayoutNoword.setVisibility(View.GONE);
					mScrollView.setVisibility(View.GONE);
				}
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				mLayoutNoNet.setVisibility(View.GONE);
				mLayoutRecord.setVisibility(View.VISIBLE);
				mLayoutNoword.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);
				String wordStr = s.toString();
				if (wordStr.length() > 0) {

					if (suggestBeans.containsKey(wordStr)) {
						recordBeans = suggestBeans.get(wordStr);
					} else {
						List<words> words = recommendDB.query(words.class,
								"name like ?", new String[] { wordStr + "%" },
								"name limit 10");
						// words is a subtype of RecordBean, so the query result can be copied
						// straight into the RecordBean list the adapter expects.
						recordBeans = new ArrayList<RecordBean>(words);
					}

					mLayoutReTxt.setVisibility(View.GONE);

				} else {
					mLayoutReTxt.setVisibility(View.VISIBLE);
					recordBeans = db.queryAll(RecordBean.class,
							"id desc limit 10");
				}
				// A null result leaves the adapter showing its previous rows.
				if (recordBeans != null) {
					adapter.setDatas(recordBeans);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}
		});
		mEtSearch.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean goSearch = false;
				// Only the Enter key-down is handled and consumed; the matching key-up returns
				// false.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					if (StringUtils.isEmpty(mEtSearch.getText().toString())) {
						Toasts.toastID(SeekWordActivity.this, R.string.input_key);
					} else {
						MobclickAgent.onEvent(SeekWordActivity.this, "user_search_word");
						searchWordFromLocal(mEtSearch.getText().toString());
						if (SystemTool.checkNet(SeekWordActivity.this)) {
							searchWordFromNet(mEtSearch.getText().toString());
						}
					}
					goSearch = true;
				}
				return goSearch;
			}
		});
		mLvRecord.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against taps on a row that no longer exists in the list, for example
				// after a delete.
				if (recordBeans.isEmpty() || position >= recordBeans.size()) {
					return;
				}
				MobclickAgent.onEvent(SeekWordActivity.this, "search_word_from_history");
				String word = recordBeans.get(position).getName();
				mEtSearch.setText(word);
				// Choosing a row counts as a new query, so original follows it.
				original = word;
				Logs.i(recordBeans.toString());
				searchWordFromLocal(word);
				if (SystemTool.checkNet(SeekWordActivity.this)) {
					searchWordFromNet(word);
				}
			}
		});
		mLvRecord.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {

				// Delete is offered only while the history header is visible, so suggestion rows
				// cannot be removed from the history table. Returning true consumes the press, so
				// the item click does not also fire.
				if (mLayoutReTxt.getVisibility() == View.VISIBLE) {
					DialogTool
							.createNormalDialog(SeekWordActivity.this,
									"确定删除该条记录？",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Removes every history row with that name from the
											// database, then the same row from the in-memory list,
											// so both stay in step.
											db.delete(RecordBean.class,
													"name=?",
													new String[] { recordBeans.get(position)
															.getName() });
											recordBeans.remove(position);
											adapter.notifyDataSetChanged();
										}
									},
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
				return true;
			}
		});
		// Long-pressing the result word or either paraphrase copies its text to the clipboard.
		// Returning false leaves the long press unconsumed.
		mTvSeekWord.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mTvSeekWord.getText().toString());
				Toasts.toastTxt(SeekWordActivity.this, "已复制到剪切板");
				return false;
			}
		});
		mTvNoNetWord.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mTvNoNetWord.getText().toString());
				Toasts.toastTxt(SeekWordActivity.this, "已复制到剪切板");
				return false;
			}
		});
		
		mTvNoNetParaphrase.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mTvNoNetParaphrase.getText().toString());
				Toasts.toastTxt(SeekWordActivity.this, "已复制到剪切板");
				return false;
			}
		});
		mTvParaphrase.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mTvParaphrase.getText().toString());
				Toasts.toastTxt(SeekWordActivity.this, "已复制到剪切板");
				return false;
			}
		});
		super.initWidget();
	}

	@Override
	protected void onRestart() {
		// Hides the dictionary speaker that may have been left visible when the screen was paused
		// mid-playback.
		dictTrumpetImg.setVisibility(View.GONE);
		super.onRestart();
	}
	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		
		case R.id.add_vocab_img: {
			String word = mTvSeekWord.getText().toString();
			String paraphrase = mTvParaphrase.getText().toString();
			// Saves the word and its rendered paraphrase as a note through Utility.addToNote;
			// point is passed along with the database.
			Utility.addToNote(this, db,point, word, paraphrase);
			break;
		}
		case R.id.back_img:
			finish();
			break;
		case R.id.clean_img:
			mEtSearch.setText("");
			break;
		case R.id.down_img:
			// Constants.cacheWordList holds words whose caching is in progress, so a second tap on
			// the same word is refused instead of starting another CacheWordUtil.
			if (Constants.cacheWordList.contains(seekWordBean.getWord())){
				Toasts.toastTxt(SeekWordActivity.this, "该单词正在缓存，请稍后...！");
				return;
			}
			MobclickAgent.onEvent(SeekWordActivity.this, "cache_words");
			CacheWordUtil cacheWordUtil = new CacheWordUtil(db,
					seekWordBean, SeekWordActivity.this);
			cacheWordUtil.cacheWord();
			Toasts.toastTxt(SeekWordActivity.this, "正在缓存，请稍后！");
			break;
		case R.id.no_net_add_vocab_img: {
			String word = mTvNoNetWord.getText().toString();
			String paraphrase = mTvNoNetParaphrase.getText().toString();
			Utility.addToNote(this, db,point, word, paraphrase);
			break;
		}
		case R.id.search_tv:
			if (StringUtils.isEmpty(mEtSearch.getText().toString())) {
				Toasts.toastID(SeekWordActivity.this, R.string.input_key);
				return;
			}
			// Unlike the Enter key and list taps, this path calls searchWordFromNet without its
			// own network check and relies on the check inside it.
			original = mEtSearch.getText().toString();
			searchWordFromLocal(mEtSearch.getText().toString());
			searchWordFromNet(mEtSearch.getText().toString());

			MobclickAgent.onEvent(SeekWordActivity.this, "user_search_word");
			break;

		case R.id.seek_am_phonogram:

			// Any earlier animation is stopped and the speaker hidden first, so a failed check
			// leaves no stale animation on screen.
			anim.stop();
			dictTrumpetImg.setVisibility(View.GONE);

			if (!SystemTool.checkNet(this)) {
				Toasts.toastID(aty, R.string.no_net);
				return;
			}

			// An empty audio URL means no pronunciation is offered; the toast says so and nothing
			// plays.
			if (StringUtils.isEmpty(seekWordBean.getAmericaAudio())) {
				Toasts.toastID(aty, R.string.no_sound);
				return;
			}
			dictTrumpetImg.setVisibility(View.VISIBLE);
			anim.start();
			// The shared player plays the American audio; error() and callback() from
			// Utility.startMedia both stop the animation and hide the speaker, and error() also
			// toasts.
			Utility.startMedia(mp, seekWordBean.getAmericaAudio(), new Utility.MediaCallback() {
				
				@Override
				public void prepare() {
					
				}
				
				@Override
				public void error() {
					anim.stop();
					dictTrumpetImg.setVisibility(View.GONE);
					Toasts.toastID(SeekWordActivity.this, R.string.play_music_failed);
				}
				
				@Override
				public void callback(MediaPlayer mediaPlayer) {
					anim.stop();
					dictTrumpetImg.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.seek_en_phonogram:

			anim.stop();
			dictTrumpetImg.setVisibility(View.GONE);

			if (!SystemTool.checkNet(this)) {
				Toasts.toastID(aty, R.string.no_net);
				return;
			}

			if (StringUtils.isEmpty(seekWordBean.getEnglishAudio())) {
				Toasts.toastID(aty, R.string.no_sound);
				return;
			}
			dictTrumpetImg.setVisibility(View.VISIBLE);
			anim.start();
			// Same flow as the American button, using the English audio URL.
			Utility.startMedia(mp, seekWordBean.getEnglishAudio(), new Utility.MediaCallback() {
				
				@Override
				public void prepare() {
					
				}
				
				@Override
				public void error() {
					anim.stop();
					dictTrumpetImg.setVisibility(View.GONE);
					Toasts.toastID(SeekWordActivity.this, R.string.play_music_failed);
				}
				
				@Override
				public void callback(MediaPlayer mediaPlayer) {
					anim.stop();
					dictTrumpetImg.setVisibility(View.GONE);
				}
			});

			break;

		case R.id.setting_layout:
			TvSettingDialog dialog = new TvSettingDialog(
					SeekWordActivity.this, false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// After the settings dialog is cancelled, the keyboard is hidden 100 ms later
					// so it does not stay up over the screen.
					mEtSearch.postDelayed(new Runnable() {
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);  
						}

					}, 100);
				}
			});
			dialog.show();
			break;
		case R.id.trash_img:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认清除历史纪录？");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Deletes history rows one by one, then gives the adapter a fresh
							// empty list so the screen matches the emptied table.
							List<RecordBean> deleteBeans = db
									.queryAll(RecordBean.class);
							for (RecordBean b : deleteBeans) {
								db.delete(b);
							}
							recordBeans = new ArrayList<RecordBean>(10);
							adapter.setDatas(recordBeans);
							adapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			break;
		default:
			break;
		}

		super.widgetClick(v);
	}

	@SuppressLint("NewApi")
	private void searchWordFromLocal(String word) {
		// Trimming here means " apple " and "apple" find the same row and are saved to history
		// under the same name.
		word = word.trim();
		mLvSub.setVisibility(View.GONE);
		// The keyboard is hidden only when the window's soft input mode is the visible state;
		// clearFocus then drops the cursor either way.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			SystemTool.hideKeyBoard(this);
		}
		mEtSearch.clearFocus();
		List<words> words = recommendDB.query(words.class, "name=?",
				new String[] { word });
		List<RecordBean> beans = new ArrayList<RecordBean>(words);
		if (!beans.isEmpty()) {
			RecordBean recordBean = null;
			// Prefers the row whose name equals the trimmed word exactly, and falls back to the
			// first row returned.
			for (RecordBean r : beans) {
				if (r.getName().equals(word)) {
					recordBean = r;
					break;
				}
			}
			if (recordBean == null) {
				recordBean = beans.get(0);
			}
			// Any earlier history row with this name is deleted before saving, which keeps one
			// history row per name.
			if (db.query(RecordBean.class, "name=?", new String[] { word })
					.size() > 0) {
				db.delete(RecordBean.class, "name=?", new String[] { word });
			}
			// Saved as a plain RecordBean copy: the 91dict row is a words, which would land in a
			// words table instead of the history.
			db.save(JSON.parseObject(JSON.toJSONString(recordBean), RecordBean.class));

			// A local hit shows the offline card; a later code 200 reply from the server swaps it
			// for the full result view.
			mLayoutRecord.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
			mLayoutNoword.setVisibility(View.GONE);
			mLayoutNoNet.setVisibility(View.VISIBLE);
			mTvNoNetWord.setText(recordBean.getName());
			mTvNoNetParaphrase.setText(recordBean.getFanyi());
			mTvNoNetEnPhonogram.setText(getString(R.string.English)
					+ recordBean.getUk());
			mTvNoNetAmPhonogram.setText(getString(R.string.America)
					+ recordBean.getUs());
			// A missing British or American phonetic hides its label, which also keeps an empty
			// label out of the width check below.
			if (StringUtils.isEmpty(recordBean.getUk())){
				mTvNoNetEnPhonogram.setVisibility(View.GONE);
			}else{
				mTvNoNetEnPhonogram.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isEmpty(recordBean.getUs())){
				mTvNoNetAmPhonogram.setVisibility(View.GONE);
			}else{
				mTvNoNetAmPhonogram.setVisibility(View.VISIBLE);
			}
			// UNSPECIFIED specs measure each label at its natural single-line width, whatever the
			// parent allows.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mTvNoNetAmPhonogram.measure(w, h);
			mTvNoNetEnPhonogram.measure(w, h);
			int amWidth = mTvNoNetAmPhonogram.getMeasuredWidth();
			int enWidth = mTvNoNetEnPhonogram.getMeasuredWidth();
			// If both labels plus 150 px exceed the screen width, the American label moves below
			// the English one. Example: on a 1080 px screen the limit is 930, so widths of 500 and
			// 480 (980) wrap, while 400 and 400 (800) stay on one line.
			if (amWidth + enWidth > point.x - 150) {
				RelativeLayout.LayoutParams layoutParams =
			             new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW,R.id.no_net_en_phonogram); 
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.setMargins(0, 20,0, 0);
				mTvNoNetAmPhonogram.setLayoutParams(layoutParams);
			} else {
				// On one line, the American label sits right of the English one with a 20 px gap,
				// and its top margin is copied from the English phonogram label's params so the
				// two line up.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvEnPhonogram.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams =
			             new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW,R.id.no_net_word_tv); 
				layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.no_net_en_phonogram);
				layoutParams.setMargins(20,params.topMargin,0, 0);
				mTvNoNetAmPhonogram.setLayoutParams(layoutParams);
			}
			// Words that Utility.isChineseChar flags get no add-to-vocabulary button on the
			// offline card.
			if (Utility.isChineseChar(recordBean.getName())) {
				mImgNoNetAddVocab.setVisibility(View.GONE);
			} else {
				mImgNoNetAddVocab.setVisibility(View.VISIBLE);
			}

		} else {
			mLayoutNoword.setVisibility(View.VISIBLE);
			mLayoutNoNet.setVisibility(View.GONE);
			mLayoutRecord.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
			// With no local row, the prompt depends on the network: online it says a server lookup
			// is in progress, offline it gives up.
			if (SystemTool.checkNet(this)) {
				mImgPrompt.setVisibility(View.INVISIBLE);
				mTvPrompt.setText("正在尝试从网上查询数据...");
			} else {
				mImgPrompt.setVisibility(View.VISIBLE);
				mTvPrompt.setText("Sorry,我尽力了！");
			}
		}
	}

	private void searchWordFromNet(String word) {
		word = word.trim();
		// Nothing is sent when offline or while Constants.forceUpdate is set, so the local result
		// or prompt stays on screen.
		if (SystemTool.checkNet(this) && !Constants.forceUpdate) {
			HttpUtil.seekWord(this, word,
					0, new HttpCallBack() {

						@Override
						public void onSuccess(String t) {
							progressDialog.cancel();
							mLvSub.setVisibility(View.VISIBLE);
							mScrollView.scrollTo(10, 10);
							Logs.i(t);
							seekWordBean = JSON.parseObject(t,
									SeekWordBean.class);
							// The reply code picks the view: 200 shows the full result, 201 shows
							// the no-word prompt, 202 hands off to LongSeekActivity, 504 runs
							// Utility.getck and searches again, and any other code toasts the
							// server's desc.
							if (seekWordBean.getCode() == 200) {
								code200(seekWordBean);
							} else if (seekWordBean.getCode() == 201) {
								mLayoutNoNet.setVisibility(View.GONE);
								mLayoutRecord.setVisibility(View.GONE);
								mLayoutNoword.setVisibility(View.VISIBLE);
								mScrollView.setVisibility(View.GONE);
								mImgPrompt.setVisibility(View.VISIBLE);
								mTvPrompt.setText("Sorry,我尽力了！");
							}else if (seekWordBean.getCode()== 202){
								progressDialog.cancel();
								// The 202 reply is passed on with the original query and this
								// activity finishes, so Back does not return to the half-filled
								// search screen.
								Intent intent = new Intent(SeekWordActivity.this, LongSeekActivity.class);
								intent.putExtra("seekBean", seekWordBean);
								intent.putExtra("original", original);
								startActivity(intent);
								finish();
							} else if (seekWordBean.getCode() == 504) {
								// Once Utility.getck delivers its CKBean, the search runs again
								// with the current box text rather than the trimmed word. An empty
								// box gets the input prompt instead, and every further 504 repeats
								// this step.
								Utility.getck(SeekWordActivity.this,new Utility.CKCallback() {
									
									@Override
									public void callback(CKBean ck) {
										if (StringUtils.isEmpty(mEtSearch
												.getText().toString())) {
											Toasts.toastID(
													SeekWordActivity.this,
													R.string.input_key);
										} else {
											searchWordFromNet(mEtSearch.getText()
													.toString());

										}
									}
								});
							
							} else {
								Toasts.toastTxt(aty, seekWordBean.getDesc());
							}
							super.onSuccess(t);
						
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							progressDialog.cancel();
							// Any exception from the toast is swallowed, so super.onFailure still
							// runs; errorNo -1 gets the connect-failure text and other codes get
							// the network-failure text.
							try {
								if (errorNo == -1) {
									Toasts.toastID(aty, R.string.connect_fail);
								} else {
									Toasts.toastID(aty, R.string.net_fail);
								}
							} catch (Exception e) {
							}
							super.onFailure(errorNo, strMsg);
						}
					});

		}
	}

	/**
	 * Fills the full result view from a reply with code 200, or from a bean passed in the intent,
	 * and ends by writing the word to history. The parameter shadows the field, and both refer to
	 * the same bean on the network path.
	 */
	private void code200(SeekWordBean seekWordBean) {
		if (seekWordBean.isChinese()){
			mImgAddVocab.setVisibility(View.GONE);
			mImgDown.setVisibility(View.GONE);
		}else{
			mImgAddVocab.setVisibility(View.VISIBLE);
			mImgDown.setVisibility(View.VISIBLE);
		}
		try {
			SystemTool.hideKeyBoard(this);
		} catch (Exception e) {

		}
		mLayoutNoNet.setVisibility(View.GONE);
		mLayoutRecord.setVisibility(View.GONE);
		mLayoutNoword.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		// The not-exact-match notice appears when the returned word differs from the typed text,
		// ignoring case. "Apple" against "apple" hides it; "apples" against "apple" shows it.
		if (seekWordBean.getWord().equalsIgnoreCase(
				mEtSearch.getText().toString())) {
			mTvNoMatterWord.setVisibility(View.GONE);
		} else {
			mTvNoMatterWord.setVisibility(View.VISIBLE);
		}
		mTvSeekWord.setText(seekWordBean.getWord());
		if (StringUtils.isEmpty(seekWordBean.getEnglishPhonogram())){
			mTvEnPhonogram.setVisibility(View.GONE);
		}else{
			mTvEnPhonogram.setText(getString(R.string.English)
					+ seekWordBean.getEnglishPhonogram());
			mTvEnPhonogram.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(seekWordBean.getAmericaPhonogram())){
			mTvAmPhonogram.setVisibility(View.GONE);
		}else{
			mTvAmPhonogram.setText(getString(R.string.America)
					+ seekWordBean.getAmericaPhonogram());
			mTvAmPhonogram.setVisibility(View.VISIBLE);
		}
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mTvAmPhonogram.measure(w, h);
		mTvEnPhonogram.measure(w, h);
		int amWidth = mTvAmPhonogram.getMeasuredWidth();
		int enWidth = mTvEnPhonogram.getMeasuredWidth();
		// Same wrap rule as the offline card: the American phonetic drops below the English one
		// when both widths exceed point.x minus 150.
		if (amWidth + enWidth > point.x - 150) {
			RelativeLayout.LayoutParams layoutParams =
		             new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW,R.id.seek_en_phonogram); 
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(0, 20,0, 0);
			mTvAmPhonogram.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvEnPhonogram.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams =
		             new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW,R.id.seek_word_tv); 
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.seek_en_phonogram);
			layoutParams.setMargins(20,params.topMargin,0, 0);
			mTvAmPhonogram.setLayoutParams(layoutParams);
		}

		// Each tag image is shown only when getTags() contains its exact string, so every tag
		// string must match in case.
		mImgSiji.setVisibility(seekWordBean.getTags().contains("CET4") ? View.VISIBLE
				: View.GONE);
		mImgLiuji.setVisibility(seekWordBean.getTags().contains("CET6") ? View.VISIBLE
				: View.GONE);
		mImgTof.setVisibility(seekWordBean.getTags().contains("TOEFL") ? View.VISIBLE
				: View.GONE);
		mImgYasi.setVisibility(seekWordBean.getTags().contains("IELTS") ? View.VISIBLE
				: View.GONE);
		mImgSat.setVisibility(seekWordBean.getTags().contains("NCEE") ? View.VISIBLE
				: View.GONE);
		mImgGre.setVisibility(seekWordBean.getTags().contains("GRE") ? View.VISIBLE
				: View.GONE);
		mImgNeep.setVisibility(seekWordBean.getTags().contains("NEEP") ? View.VISIBLE
				: View.GONE);

		// Newlines become <br> so the HTML render keeps line breaks, and then each link span is
		// swapped for a red MyURLSpan that looks up the linked text as a new word.
		String htmlLinkText = seekWordBean.getParaphrase().replace("\n", "<br>");
		mTvParaphrase.setText(Html.fromHtml(htmlLinkText));
		mTvParaphrase.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = mTvParaphrase.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) mTvParaphrase.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// Because every span is cleared and only the link positions are set again, other HTML
			// formatting from fromHtml does not survive; only the MyURLSpan links remain.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL(),
						R.color.red, true);
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mTvParaphrase.setText(style);
		}
		mTvVariantdesc.setText(seekWordBean.getVariantDesc());
		// An empty variant description hides both its text and the divider view with id
		// variantdesc_view.
		if (StringUtils.isEmpty(seekWordBean.getVariantDesc())){
			mTvVariantdesc.setVisibility(View.GONE);
			findViewById(R.id.variantdesc_view).setVisibility(View.GONE);
			
		}
		Logs.e("seekWordBean.getSign()===" + seekWordBean.getSign());
		// A credit line appears only when getSign() is non-empty: plain text without a link, or an
		// anchor whose span opens getLink() in the browser instead of looking up a word.
		if (StringUtils.isEmpty(seekWordBean.getSign())) {
			mTvSign.setVisibility(View.GONE);
		} else {
			mTvSign.setVisibility(View.VISIBLE);
			String link = seekWordBean.getLink();
			if (StringUtils.isEmpty(link)) {
				mTvSign.setText("人人词典的诞生离不开\"" + seekWordBean.getSign()
						+ "\"做出的贡献");
			} else {
				String url = "人人词典的诞生离不开\"" + "<a href=\"" + link + "\">"
						+ seekWordBean.getSign() + "</a>\"做出的贡献";
				mTvSign.setText(Html.fromHtml(url));
				mTvSign.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence signText = mTvSign.getText();
				if (text instanceof Spannable) {
					int end = signText.length();
					Spannable sp = (Spannable) mTvSign.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							signText);
					style.clearSpans();// should clear old spans
					for (URLSpan signUrlSpan : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(
								signUrlSpan.getURL(), R.color.bottom_tv, false);
						style.setSpan(myURLSpan, sp.getSpanStart(signUrlSpan),
								sp.getSpanEnd(signUrlSpan),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mTvSign.setText(style);
				}
			}

		}

		// The adapter is rebuilt for each result and shares mp and handler, so subtitle playback
		// and the handler's praise and spit-bad messages act on this bean's subtitles.
		subAdapter = new SeekWordSubAdapter(mLvSub,
				seekWordBean.getSubtitles(), seekWordBean.getWord(), handler,
				mp, seekWordBean);
		mLvSub.setAdapter(subAdapter);
		// The subtitle settings entry is hidden when the result has no subtitles.
		if (seekWordBean.getSubtitles().isEmpty()) {
			mLayoutSetting.setVisibility(View.GONE);
		} else {
			mLayoutSetting.setVisibility(View.VISIBLE);
		}
		// 添加到最近浏览中
		RecordBean recordBean = new RecordBean();
		// The history entry keeps the rendered paraphrase as plain text, and is saved only when
		// the raw paraphrase is non-empty; any older row with the same name is deleted first.
		recordBean.setName(seekWordBean.getWord());
		recordBean.setFanyi(mTvParaphrase.getText().toString());
		if (!StringUtils.isEmpty(seekWordBean.getParaphrase())){
			if (db.query(RecordBean.class, "name=?",
					new String[] { seekWordBean.getWord() }).size() > 0) {
				db.delete(RecordBean.class, "name=?",
						new String[] { seekWordBean.getWord() });
			}
			db.save(recordBean);
		}
		

	}

	@Override
	protected void onPause() {
		// Leaving the screen stops and resets the player only if it is playing, then stops the
		// speaker animation and hides the subtitle trumpet.
		if (mp.isPlaying()) {
			mp.stop();
			mp.reset();
		}
		anim.stop();
		mImgTrumpet.setVisibility(View.GONE);
		super.onPause();
	}

	/**
	 * Link span used by code200: when canSeekWord is true a tap opens another lookup for the
	 * span's URL text, otherwise it opens the result's getLink() in a viewer. colorID is a color
	 * resource id, resolved when the span is drawn.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private int colorID;
		private boolean canSeekWord = false;

		MyURLSpan(String url, int colorID, boolean canSeekWord) {
			mUrl = url;
			this.colorID = colorID;
			this.canSeekWord = canSeekWord;
		}

		@Override
		public void onClick(View widget) {
			if (!canSeekWord) {
				// The non-seek branch ignores mUrl and opens seekWordBean.getLink() through
				// ACTION_VIEW, so it follows whichever result is showing.
				if (!seekWordBean.getLink().isEmpty()) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(seekWordBean.getLink());
					intent.setData(content_url);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(SeekWordActivity.this,
						SeekWordActivity.class);
				intent.putExtra("word", mUrl);
				showActivity(SeekWordActivity.this, intent);
				// In title mode, meaning this screen was itself opened from a link, it finishes
				// after opening the next one, so a chain of link lookups keeps only one of these
				// screens open.
				if (mTvTitle.getVisibility() == View.VISIBLE) {
					finish();
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds); // 在这里对TextPaint做一些设置，ds.setColor(); ds.setUnderlineText();
			if (canSeekWord) {
				ds.setUnderlineText(true);
			}
			// The color is read from resources on every draw, so colorID must be a color resource
			// id, not a color value.
			ds.setColor(getResources().getColor(colorID)); // 设置链接文字的颜色
		}
	}

	@Override
	public void permissionSuccess(int requestCode) {
		// Once the camera permission is granted, a capture intent is started that writes to
		// tmp_photo.jpg under Constants.RRDICT_GEN_PATH. A missing camera app raises
		// ActivityNotFoundException, which is caught and printed.
		if (requestCode == PICK_FROM_CAMERA){
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			mImageCaptureUri = Uri.fromFile(new File(Constants.RRDICT_GEN_PATH,
					"tmp_photo.jpg"));
			intent.putExtra("output", mImageCaptureUri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.permissionSuccess(requestCode);
	}
	/**
	 * Request code shared by permissionSuccess and startActivityForResult for the camera capture.
	 */
	private final static int PICK_FROM_CAMERA = 1;
	private Uri mImageCaptureUri;
	private ProgressDialog progressDialog;

	@Override
	protected void onDestroy() {

		// Drops cached suggestion lists and the shown rows before the references are set to null
		// below.
		suggestBeans.clear();
		suggests.clear();
		if (recordBeans != null) {
			recordBeans.clear();
		}
		// Player teardown is wrapped in try so a player in a bad state cannot stop the rest of
		// onDestroy from running.
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recordBeans = null;
		seekWordBean = null;
		// Cancels all pending requests on the shared kjHttp client, including any lookup or praise
		// started from this screen.
		HttpUtil.kjHttp.cancelAll();;
		super.onDestroy();
	}

}
