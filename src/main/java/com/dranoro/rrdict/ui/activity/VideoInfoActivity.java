/*
 * Shows one video's details, fetched by the "vid" intent extra, and its tag lists in a ListView.
 * It also lets the user collect the video, open the collection list, show a TvSettingDialog or
 * copy a tag's words into the local word book. The handler is given to VideoInfoAdapter. A message
 * with what 0 and arg1 as a list position fetches that tag's words, replaces the word-book tag row
 * and saves the words on a background thread. That thread posts what 1 to close the progress
 * dialog. A guide overlay shows until the know button stores a preference flag.
 */
package com.dranoro.rrdict.ui.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.VideoInfoAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.index.VideoDetailBean;
import com.dranoro.rrdict.mode.index.VideoDetailTagBean;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.index.VideoWordListBean;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.presenter.VideoDetailPresenter;
import com.dranoro.rrdict.ui.widget.TvSettingDialog;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class VideoInfoActivity extends BaseActivity {
	@BindView(id = R.id.img_love, click = true)
	private ImageView mImgLove;

	@BindView(id = R.id.img_list, click = true)
	private ImageView mImgList;

	@BindView(id = R.id.img_setting, click = true)
	private ImageView mImgSetting;

	@BindView(id = R.id.video_img)
	private ImageView mImgVideo;

	@BindView(id = R.id.video_word_list)
	private ListView mLvWord;

	@BindView(id = R.id.video_name)
	private TextView mTvVideoName;

	@BindView(id = R.id.video_type)
	private TextView mTvVideoType;

	@BindView(id = R.id.video_area)
	private TextView mTvVideoArea;

	@BindView(id = R.id.video_intro)
	private TextView mTvVideoIntro;

	@BindView(id = R.id.guide_video_info, click = true)
	private RelativeLayout mLayoutGuide;

	@BindView(id = R.id.know, click = true)
	private ImageView mImgKnow;

	// 将要添加的单词列表
	private VideoWordListBean words;

	// 添加生词时的进度框
	private ProgressDialog progressDialog;
	/**
	 * Filled once from the detail response; arg1 in handler messages indexes this list.
	 */
	private List<VideoDetailTagBean> adapterList = new ArrayList<>();// listView的数据
	private VideoInfoAdapter adapter;
	/**
	 * Set by the detail callback. The what-0 path reads its name, so it depends on the details
	 * having loaded.
	 */
	private VideoDetailBean resultBean;
	/**
	 * Becomes 0 when the intent carries no "vid" extra.
	 */
	private int videoId;

	@BindView(id = R.id.back_layout, click = true)
	private LinearLayout mLayoutBack;

	/**
	 * This activity extends BaseActivity rather than TopTemplate, so it opens its own handle in
	 * initData.
	 */
	private SQLiteDB db;

	/**
	 * The Handler is created with the activity, so its callback runs on the main thread. This is
	 * why the background save posts what 1 back here instead of touching the dialog itself.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.show();
				final int position = msg.arg1;
				HttpUtil.getVideoWords(VideoInfoActivity.this, adapterList.get(position).getVwtid(), 1,
						new HttpCallBack() {
							@Override
							public void onSuccess(final String t) {
								// An empty body or an empty word list just closes the dialog, with
								// no toast and nothing saved.
								if (StringUtils.isEmpty(t)) {
									progressDialog.cancel();
								} else {
									Logs.i(t);
									words = JSON.parseObject(t, VideoWordListBean.class);
									if (words.getWords().isEmpty()) {
										progressDialog.cancel();
									} else {
										final VideoDetailTagBean item = adapterList.get(position);
										WordBookTagBean tagBean = new WordBookTagBean();
										// 保存生词本TAG,如果存在则替换
										tagBean.setName(resultBean.getName() + "(" + item.getDesc() + ")");
										tagBean.setType(3);// 类型为句子
										// Deleting by name first keeps a single tag row when the
										// same list is added again.
										db.delete(WordBookTagBean.class, "name=?", new String[] { tagBean.getName() });
										db.save(tagBean);

										/**
										 * 保存数据
										 * */
										new Thread(new Runnable() {
											@Override
											public void run() {
												String tag = resultBean.getName() + "(" + item.getDesc() + ")";
												@SuppressWarnings("UnusedAssignment")
												List<WordBookBean> deleteList = new ArrayList<>();
												// Loads every existing row under this tag, including
												// ones marked deleted, so they can be reused instead
												// of duplicated.
												deleteList = db.query(WordBookBean.class, "tag=?",
														new String[] { tag });
												// binarySearch needs a list sorted by the same
												// natural ordering it compares with, which is
												// WordBookBean's compareTo. A match therefore
												// depends on the fields that ordering uses, and the
												// probe bean sets only tag, word and paraphrase.
												Collections.sort(deleteList);
												// 生词表，将要保存的列表,需要更新的列表
												List<WordBookBean> saveList = new ArrayList<>();
												List<WordBookBean> updateList = new ArrayList<>();
												for (VideoWordBean s : words.getWords()) {
													WordBookBean bean = new WordBookBean();
													bean.setTag(tag);
													bean.setWord(s.getWord());
													bean.setParaphrase(s.getParaph());
													// A negative index means no stored row matches, so a
													// new row is inserted. Otherwise the stored row is
													// revived. For example, with stored {a, b} and
													// fetched {b, c}, c is saved, b is updated with
													// deleted 0 and a is left untouched.
													int idx = Collections.binarySearch(deleteList, bean);
													if (idx < 0) {
														saveList.add(bean);
													} else {
														WordBookBean updateBean = deleteList.get(idx);
														updateBean.setDeleted(0);
														updateList.add(updateBean);
													}
												}
												// 保存按查询结果！耗时操作！
												db.save(saveList);
												db.update(updateList);
												// Signals completion only after both writes return.
												handler.sendEmptyMessage(1);
											}
										}).start();

										// Runs right after the thread starts, before the rows are
										// written.
										super.onSuccess(t);
									}
								}
							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								progressDialog.cancel();
								super.onFailure(errorNo, strMsg);
							}
						});
			} else if (msg.what == 1) {//添加生词本成功
				progressDialog.cancel();
				Toasts.toastTxt(VideoInfoActivity.this, "添加成功！");
			}
			// Returning false lets Handler.handleMessage run as well.
			return false;
		}
	});

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_video_info);
	}

	@Override
	public void initData() {
		// The overlay is shown until the know button writes true under this key.
		if (!PreferenceHelper.readBoolean(this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_video_info)))
			mLayoutGuide.setVisibility(View.VISIBLE);
		// Opened before the detail request is sent. The adapter, and with it any what-0 message,
		// only appears inside the callback.
		db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
		videoId = getIntent().getIntExtra("vid", 0);
		if (!SystemTool.checkNet(this)) {
			Toasts.toastID(this, R.string.no_net);
		} else {
			VideoDetailPresenter.getVideoDetail(this, videoId, new HttpSucCallback() {
				@Override
				public void onSuc(String t) {
					// After a non-200 toast the method goes on to fill the views from the same
					// bean.
					resultBean = JSON.parseObject(t, VideoDetailBean.class);
					if (resultBean.getCode() != 200) {
						Toasts.toastTxt(VideoInfoActivity.this, resultBean.getDesc());
					}
					Glide.with(RRApplication.getContext()).load(resultBean.getPicUrl())
							.placeholder(R.drawable.loading_s).error(R.drawable.loading_s).crossFade()
							.into(mImgVideo);
					mTvVideoName.setText(resultBean.getName());
					mTvVideoType.setText("类型：" + resultBean.getGenre());
					mTvVideoArea.setText("地区：" + resultBean.getNation());
					mTvVideoIntro.setText("简介：\r\n" + resultBean.getSummary());
					// Appended to the existing list, which the new adapter then wraps along with
					// the handler.
					adapterList.addAll(resultBean.getTags());
					adapter = new VideoInfoAdapter(VideoInfoActivity.this, adapterList, resultBean.getVid(),
							resultBean.getName(), handler);
					mLvWord.setAdapter(adapter);
				}

				@Override
				public void onfailed() {

				}
			});
		}
	}

	@Override
	public void initWidget() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在添加，请稍后...");
		// Created here for the handler to show and cancel. It is non-cancelable so it stays up
		// until the save or fetch ends.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_list://我的视频清单
			showActivity(this, VideoCollectionListActivity.class);
			break;
		case R.id.img_setting://设置

			TvSettingDialog tvSettingDialog = new TvSettingDialog(this);
			tvSettingDialog.show();
			break;
		case R.id.img_love://添加到视频清单
			if (!SystemTool.checkNet(this)) {
				Toasts.toastID(this, R.string.no_net);
				// Returning here skips super.onClick for this click.
				return;
			}
			HttpUtil.collectVideo(this, videoId, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
					if (resultBean.getCode() == 200) {
						Toasts.toastTxt(VideoInfoActivity.this, "收藏成功，我们将优先从收藏剧中为您推选例句");
					} else {
						Toasts.toastTxt(VideoInfoActivity.this, resultBean.getDesc());
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
			break;
		case R.id.back_layout://返回
			onBackPressed();
			break;
		case R.id.know:
			mLayoutGuide.setVisibility(View.GONE);
			PreferenceHelper.write(this, Constants.SHAREDPREFERENCENAME, getString(R.string.guide_video_info), true);
			break;
		}

		// Passes the click to BaseActivity after the cases above.
		super.onClick(v);
	}

}
