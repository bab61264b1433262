/*
 * Lists the subtitle lines of one video and plays a line's audio when it is tapped. The title
 * comes from the "videoname" extra and the id from "subid", which is -1 if absent. setLvData
 * fetches the lines only when the network is up and fills the list from the parsed SubContextBean.
 * One MediaPlayer is shared by all rows, with a trumpet animation shown while it plays; the player
 * is stopped on pause and released on destroy.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.SubContenxtAdapter;
import com.dranoro.rrdict.mode.subContext.SubContextBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.RRHttpParms;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class SubContextActivity extends BaseActivity{
	@BindView(id = R.id.context_lv)
	private ListView mLvContext;
	@BindView(id = R.id.context_trumpet_img)
	private ImageView mImgContextTrumpet;
	@BindView(click = true, id = R.id.back_img)
	private ImageView mImgBack;
	@BindView(id = R.id.context_title_tv)
	private TextView mTvContextTitle;
	private MediaPlayer mp;
	private Intent intent ;
	/**
	 * Set only by a response; row taps read subtitles from it, and the list has no rows before a
	 * successful reply arrives.
	 */
	private SubContextBean bean;
	private SubContenxtAdapter adapter;
	private AnimationDrawable anim;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_subcontext);
	}
	
	@Override
	public void initData() {
		intent = getIntent();
		mp = new MediaPlayer();
		mTvContextTitle.setText(intent.getStringExtra("videoname"));
		// The trumpet stays hidden until a row is played.
		mImgContextTrumpet.setVisibility(View.GONE);
		setLvData();
		super.initData();
	}
	
	@Override
	public void initWidget() {
		mLvContext.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mImgContextTrumpet.setVisibility(View.VISIBLE);
				mImgContextTrumpet
						.setBackgroundResource(R.drawable.trumpet_animation);
				// The animation is taken from the background just set, so setBackgroundResource
				// must come first.
				anim = (AnimationDrawable) mImgContextTrumpet.getBackground();
				anim.start();
				MobclickAgent.onEvent(aty, "subcontext_play");
				// The row position indexes bean's subtitle list, the same list handed to the
				// adapter, so each row plays its own audio.
				Utility.startMedia(mp,
						bean.getSubtitles().get(position).getSubAudio(),
						new Utility.MediaCallback() {

							@Override
							public void callback(MediaPlayer mediaPlayer) {
								// 回调
								MobclickAgent.onEvent(SubContextActivity.this,
										"subcontext_play");
								// On completion the static trumpet1 image replaces the animation
								// before the icon is hidden.
								mImgContextTrumpet
										.setBackgroundResource(R.drawable.trumpet1);
								mImgContextTrumpet.setVisibility(View.GONE);
							}

							@Override
							public void prepare() {
								// 准备

							}

							@Override
							public void error() {
								// On a playback error the animation stops, the icon hides and a
								// toast reports the failure.
								anim.stop();
								mImgContextTrumpet.setVisibility(View.GONE);
								Toasts.toastID(SubContextActivity.this,
										R.string.play_music_failed);
							}
						});

			}
		});
		super.initWidget();
	}
	
	private void setLvData() {

		if (SystemTool.checkNet(this)) {
			RRHttpParms params = new RRHttpParms(this);
			params.put("subId", intent.getLongExtra("subid", -1)+"");
			
			HttpUtil.subcontext(this, intent.getLongExtra("subid", -1)+"", new HttpCallBack() {

				@Override
				public void onSuccess(String response) {
					bean =
							JSON.parseObject(response, SubContextBean.class);
					// Only code 200 fills the list; otherwise the server's desc is shown.
					if (200 == bean.getCode()) {
						adapter = new SubContenxtAdapter(mLvContext, bean.getSubtitles(),
								R.layout.item_sub_context,bean);
						mLvContext.setAdapter(adapter);
					} else {
						Toasts.toastTxt(SubContextActivity.this, bean.getDesc());

					}
					super.onSuccess(response);
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (-1 == errorNo) {
						Toasts.toastID(SubContextActivity.this, R.string.connect_fail);
					} else {
						Toasts.toastID(SubContextActivity.this, R.string.net_fail);
					}
				}

			});

		} else {
			Toasts.toastID(this, R.string.no_net);
		}
	}
	
	@Override
	protected void onPause() {
		// Playback stops when the screen leaves the foreground, but the player stays allocated so
		// rows can be played again on return.
		if (mp.isPlaying()) {
			mp.stop();
		}
		mImgContextTrumpet.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		// Release frees the player, so mp can't be used after this point.
		mp.release();
		adapter = null;
		super.onDestroy();
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.back_img: // 返回

			SubContextActivity.this.finish();
			break;

		default:
			break;
		}
		super.widgetClick(v);
	}
	
}
