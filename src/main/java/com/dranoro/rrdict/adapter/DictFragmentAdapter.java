/*
 * Fills home-feed rows of fragment_dict_item from HomeResourceBean items, each row holding both a
 * video layout and a news layout. convert picks one by the item's type. Type 7 shows the video
 * layout and fills it in type7, while any other type shows the news layout and fills it in type8.
 * After either, the scroll-aware base binding runs.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.ui.widget.MagicTextView;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.kymjs.kjframe.widget.AdapterHolder;

public class DictFragmentAdapter extends WjForScrollAdapter<HomeResourceBean> {
	/**
	 * These three are set only by the six-argument constructor; the two-argument one leaves them
	 * null.
	 */
	private MediaPlayer mp;
	private LinearLayout dictTrumpetLayout;
	private SQLiteDB db;

	public DictFragmentAdapter(Context context, SQLiteDB db, List<HomeResourceBean> mDatas, Handler handler, MediaPlayer mp, LinearLayout dictTrumpetLayout) {
		super(context, mDatas, R.layout.fragment_dict_item, handler);
		this.mp = mp;
		this.dictTrumpetLayout=dictTrumpetLayout;
		this.db = db;
	}

	public DictFragmentAdapter(Context context, List<HomeResourceBean> mDatas) {
		super(context, mDatas, R.layout.fragment_dict_item);
	}

	@Override
	public void convert(AdapterHolder helper, HomeResourceBean item, boolean isScrolling, int position) {
		RelativeLayout layoutnews = helper.getView(R.id.news_layout);
		RelativeLayout layoutVideo = helper.getView(R.id.video_layout);
		// Both layouts have their visibility set on each bind, since the view may be reused from a
		// row of the other type.
		if (item.getType() == 7) {
			layoutnews.setVisibility(View.GONE);
			layoutVideo.setVisibility(View.VISIBLE);
			type7(helper, item, position);
		} else {
			layoutnews.setVisibility(View.VISIBLE);
			layoutVideo.setVisibility(View.GONE);
			type8(helper, item, position);
		}
		super.convert(helper, item, isScrolling);
	}

	/**
	 * 视频类条目，无网络时使用本地图片
	 * @param helper
	 * @param item
	 * @param position
	 */
	private void type7(AdapterHolder helper, HomeResourceBean item, int position) {
		ImageView img = helper.getView(R.id.video_img);
		// Online, the picture comes from the item's URL; offline, a bundled drawable is chosen by
		// the row's position, e.g. position 2 loads the drawable named local2.
		if (SystemTool.checkNet(mCxt)) {
			Glide.with(RRApplication.getContext())
					.load(item.getPicUrl())
					.placeholder(R.drawable.loading_s)
					.error(R.drawable.loading_s)
					.crossFade()
					.into(img);
		} else {
			img.setImageResource(mCxt.getResources().getIdentifier(
					"local" + position, "drawable", mCxt.getPackageName()));
		}
		// The name is set both as plain text and through setRedHighLight on the same
		// MagicTextView.
		MagicTextView nameTv = helper.getView(R.id.video_name);
		nameTv.setText(item.getName());
		nameTv.setRedHighLight(item.getName());
		// Genre and nation are shown with fixed Chinese labels in front.
		helper.setText(R.id.video_genre, "类型:" + item.getGenre());
		helper.setText(R.id.video_nation, "地区:" + item.getNation());
		TextView tag1 = helper.getView(R.id.tag_one);
		TextView tag2 = helper.getView(R.id.tag_two);
		TextView tag3 = helper.getView(R.id.tag_three);
		// Each tag view shows its text only when it is non-empty; an empty one is cleared, since a
		// reused row may still show another video's tag.
		if(!StringUtils.isEmpty(item.getTag1())){
			tag1.setText(item.getTag1());
			tag1.setBackgroundResource(R.drawable.shape_color_video_info_list_btn_bg);
		}else{
			tag1.setText("");
			tag1.setBackgroundResource(0);
		}
		if(!StringUtils.isEmpty(item.getTag2())){
			tag2.setText(item.getTag2());
			tag2.setBackgroundResource(R.drawable.shape_color_video_info_list_btn_bg);
		}else{
			tag2.setText("");
			tag2.setBackgroundResource(0);
		}
		if(!StringUtils.isEmpty(item.getTag3())){
			tag3.setText(item.getTag3());
			tag3.setBackgroundResource(R.drawable.shape_color_video_info_list_btn_bg);
		}else{
			tag3.setText("");
			tag3.setBackgroundResource(0);
		}
	}

	private void type8(AdapterHolder helper, HomeResourceBean item, int position) {
		String imageUrl = item.getPicUrl();
		String iconUrl = item.getLogoUrl();
		ImageView subImageview = helper.getView(R.id.sub_img1);
		ImageView iconImg = helper.getView(R.id.title_icon1);
		// getWh is expected as width*height, split on the asterisk into two integers.
		String[] s = item.getWh().split("\\*");
		WindowManager wm = (WindowManager) mCxt.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The image takes the full display width and keeps the given ratio with integer math, e.g.
		// wh 640*360 on a 1080-pixel display gives 360*1080/640 = 607 (607.5 rounded down).
		int height = Integer.parseInt(s[1]) * width / Integer.parseInt(s[0]);// 设置图片的高
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		// Fresh layout params replace the old ones, so a reused view does not keep another item's
		// size.
		subImageview.setLayoutParams(layoutParams);

		Glide.with(RRApplication.getContext())
				.load(imageUrl)
				.placeholder(R.drawable.img_loading_bg)
				.error(R.drawable.img_loading_bg)
				.crossFade()
				.into(subImageview);

		// The icon has no placeholder or error image, unlike the main picture.
		Glide.with(RRApplication.getContext())
				.load(iconUrl)
				.crossFade()
				.into(iconImg);
		helper.setText(R.id.summary_tv,item.getTitle());
		helper.setText(R.id.title_tv1, item.getWeiXinUserName());
	}

}
