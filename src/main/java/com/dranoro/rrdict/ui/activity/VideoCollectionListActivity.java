/*
 * Shows the user's collected videos in a grid and lets several be removed at once.
 * getVideoCallback fills the grid, and a 401 response closes the screen. gridStatus switches
 * between browsing, where a tap opens VideoInfoActivity with that vid, and selecting, where a tap
 * toggles the adapter's selection map and the vid in ids. Pressing remove sends ids, and on
 * success the grid is cleared, browsing mode returns and the list is fetched again.
 */
package com.dranoro.rrdict.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.VideoListdapter;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.mode.index.VideoListBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 说明：视频清单<br/>
 */
public class VideoCollectionListActivity extends TopTemplate {

	@BindView(id = R.id.video_grid)
	private GridView mGridVideo;

	@BindView(id = R.id.remove_tv, click = true)
	private TextView mTvRemove;

	private List<HomeResourceBean> adapterDatas;

	private VideoListdapter adapter;

	/**
	 * 当前列表模式：0 为正常浏览，1 为选择删除
	 * */
	private int gridStatus = 0;

	// 视频id
	private List<Integer> ids;

	// 获取我的视频回调
	private HttpCallBack getVideoCallback = new HttpCallBack() {
		// Shared by the first load and by the reload after a removal. A 401 code shows a login
		// prompt and finishes. Any other code except 200 shows the server's desc. A 200 code
		// installs a new adapter.
		@Override
		public void onSuccess(String t) {
			VideoListBean resultBean = JSON.parseObject(t, VideoListBean.class);
			if (resultBean.getCode() == 401) {
				Toasts.toastTxt(VideoCollectionListActivity.this, "您还没有登录，请先登录！");
				finish();
			} else if (resultBean.getCode() != 200) {
				Toasts.toastTxt(VideoCollectionListActivity.this, resultBean.getDesc());
			} else {
				// The field now points at the fetched list, and item clicks read from it, so the
				// rebuilt adapter and the click handler stay on the same data.
				adapterDatas = resultBean.getVideos();
				adapter = new VideoListdapter(VideoCollectionListActivity.this, adapterDatas);
				mGridVideo.setAdapter(adapter);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			super.onFailure(errorNo, strMsg);
		}
	};

	@Override
	protected void init(LinearLayout content) {
		content.addView(getLayoutInflater().inflate(R.layout.activity_video_collection_list, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initData() {
		setOurTitle("视频清单");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("选择");
		// An empty adapter is attached before the request is sent, and also without a network,
		// where no request is sent.
		adapterDatas = new ArrayList<HomeResourceBean>();
		adapter = new VideoListdapter(this, adapterDatas);
		mGridVideo.setAdapter(adapter);
		if (!SystemTool.checkNet(this)) {
			Toasts.toastID(this, R.string.no_net);
		} else {
			HttpUtil.getMyVideos(this, getVideoCallback);
		}
	}

	@Override
	public void initWidget() {
		// Holds the vids picked during one selection session. It is cleared each time right_tv
		// toggles the mode.
		ids = new ArrayList<>();
		mGridVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (gridStatus == 0) {//正常模式，直接跳转
					Intent intent = new Intent(VideoCollectionListActivity.this, VideoInfoActivity.class);
					intent.putExtra("vid", adapterDatas.get(position).getVid());
					startActivity(intent);
				} else {//选择删除模式
					// The selection map is fetched statically from the adapter class and is keyed
					// by grid position, not by vid.
					HashMap<Integer, Boolean> isSelected = VideoListdapter.getIsSelected();
					if (isSelected.get(position)) {
						isSelected.put(position, false);
						// Integer.valueOf makes this call List.remove(Object), which removes the
						// vid value. With a plain int, remove(int) would treat the vid as an
						// index.
						ids.remove(Integer.valueOf(adapterDatas.get(position).getVid()));
					} else {
						isSelected.put(position, true);
						ids.add(adapterDatas.get(position).getVid());
					}
					VideoListdapter.setIsSelected(isSelected);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_tv://删除数据
			if (!SystemTool.checkNet(this)) {
				Toasts.toastID(this, R.string.no_net);
			} else {
				HttpUtil.removeVideos(this, ids, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
						if (resultBean.getCode() != 200) {
							Toasts.toastTxt(VideoCollectionListActivity.this, resultBean.getDesc());
						} else {
							// Empties the grid and returns to browsing mode with the remove button
							// hidden before the fresh fetch refills it.
							adapterDatas.clear();
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetInvalidated();
							gridStatus = 0;
							rightTv.setText("选择");
							mTvRemove.setVisibility(View.GONE);

							HttpUtil.getMyVideos(VideoCollectionListActivity.this, getVideoCallback);
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}
				});
			}
			break;
		case R.id.right_tv:
			// Runs on both toggles, so entering or leaving selection mode starts with no vids
			// picked.
			ids.clear();
			if (gridStatus == 0) {
				gridStatus = 1;
				rightTv.setText("取消");
				mTvRemove.setVisibility(View.VISIBLE);
			} else {
				gridStatus = 0;
				rightTv.setText("选择");
				mTvRemove.setVisibility(View.GONE);
				adapter.initData();
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Passes the click on so TopTemplate still handles back_img.
		super.onClick(v);
	}
}
