/*
 * Lets the user choose the subtitle size and colour with two radio groups, storing each choice as
 * an integer 1 to 3 in shared preferences. initData reads both stored values, checks the matching
 * buttons and renders the sample line in the MagicTextView. initWidget sizes the top image to a
 * 16:9 box across the screen width and attaches the listeners. Each listener logs an analytics
 * event, writes the new code and calls setHighLight again on the sample.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Constants;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class SubtitleSetActivity extends TopTemplate {

	/**
	 * Sample text for the preview, passed as both the first and second argument of setHighLight.
	 */
	private String subtitle="Ah,life is full of possibilities.\n生活充满了无限可能";

	@BindView(id = R.id.size_rg)
	private RadioGroup mRgSize;
	
	@BindView(id = R.id.color_rg)
	private RadioGroup mRgColor;
	
	@BindView(id = R.id.subtitle_tv)
	private MagicTextView mTvSubtitle;
	
	@BindView(id = R.id.top_img)
	private ImageView mImgTop;
	
	/**
	 * Filled with the display size in initWidget and used only there, as is wm.
	 */
	private Point point;
	private WindowManager wm;
	
	@Override
	protected void init(LinearLayout main_layout) {
		// The parent is null here, so the layout is inflated without a parent and its size is
		// given explicitly to fill the template's content area.
		main_layout.addView(getLayoutInflater().inflate(
				R.layout.activity_subtitle_set, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initData() {
		setOurTitle("字幕设置");
		// Both reads fall back to 1 when nothing is stored, so a first visit checks the small size
		// and white colour. Any value outside 1 to 3 matches no case below and leaves that group
		// unchecked.
		int sizeStyle=PreferenceHelper.readInt(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.video_font_size), 1);
		int colorStyle=PreferenceHelper.readInt(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.video_color), 1);
		
		//设置默认的字幕样式
		switch (sizeStyle) {
		case 1:
			mRgSize.check(R.id.size_s);
			break;
		case 2:
			mRgSize.check(R.id.size_m);
			break;
		case 3:
			mRgSize.check(R.id.size_l);
			break;			
		}
		
		//设置默认的颜色
		switch (colorStyle) {
		case 1:
			mRgColor.check(R.id.color_white);
			break;
		case 2:
			mRgColor.check(R.id.color_pink);
			break;
		case 3:
			mRgColor.check(R.id.color_blue);
			break;
		}
		// Draws the preview once the stored styles are applied to the radio groups.
		mTvSubtitle.setHighLight(subtitle, subtitle, true, null);
	}

	@Override
	public void initWidget() {
	//获取屏幕的高宽使用
	point=new Point();
	wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
	wm.getDefaultDisplay().getSize(point);
	// Multiplying before dividing keeps precision: a width of 1080 gives 1080*9/16 = 9720/16 = 607
	// with integer division.
	int height=point.x*9/16;
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x,height);
	mImgTop.setLayoutParams(params);
		
		mRgSize.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// 友盟统计 设置字幕大小
				MobclickAgent.onEvent(SubtitleSetActivity.this, "setting_up_sub_fontsize");
				// The codes written here are the ones initData reads back: size_s is 1, size_m is
				// 2 and size_l is 3. An unknown id writes nothing, but the analytics event is
				// still sent.
				switch (id) {
				case R.id.size_s:
					PreferenceHelper.write(SubtitleSetActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.video_font_size), 1);
					break;
				case R.id.size_m:
					PreferenceHelper.write(SubtitleSetActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.video_font_size), 2);
					break;
				case R.id.size_l:
					PreferenceHelper.write(SubtitleSetActivity.this, Constants.SHAREDPREFERENCENAME, getString(R.string.video_font_size), 3);
					break;					
				}
				mTvSubtitle.setHighLight(subtitle, subtitle, true, null);
			}
		});

		// Mirrors the size listener under the colour key: white is 1, pink is 2 and blue is 3.
		mRgColor.setOnCheckedChangeListener(new	OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// 友盟统计 设置字幕颜色
				MobclickAgent.onEvent(aty, "setting_up_sub_fontcolor");
				switch (id) {
				case R.id.color_white:
					PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.video_color), 1);
					break;
				case R.id.color_pink:
					PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.video_color), 2);
					break;
				case R.id.color_blue:
					PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME, getString(R.string.video_color), 3);
					break;					
				}
				mTvSubtitle.setHighLight(subtitle, subtitle, true, null);
			}
		});
	}

}
