/*
 * Shows one task's subtitle above a list of translations fetched with HttpUtil.getOtherTrans, and
 * lets the user add a bravo to any of them. initData takes the task from the taskbean intent
 * extra. initWidget then fills the header, sizes the top image and wires a quick adapter into a
 * SuperSwipeRefreshLayout. Pulling down resets to page 1 with an empty list, and pushing up
 * requests the next page. Both go through otherTransCallback, which appends each non-empty page
 * and steps pageNo back on an empty page or a failure.
 */
package com.dranoro.rrdict.ui.activity.translate;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.OtherTranslateAdapter;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.mode.translate.TranslateBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.widget.SuperSwipeRefreshLayout;
import com.dranoro.rrdict.ui.widget.SuperSwipeRefreshLayout.OnPullRefreshListener;
import com.dranoro.rrdict.ui.widget.SuperSwipeRefreshLayout.OnPushLoadMoreListener;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.LinkedList;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class OtherTranslateActivity extends TopTemplate {
	@BindView(id = R.id.task_trans_tv)
	private TextView mTvTaskTrans;
	@BindView(id = R.id.top_bg_img)
	private ImageView mImgTopBg;

	@BindView(id = R.id.other_recycleview)
	private SwipeMenuRecyclerView mRecycleview;
	@BindView(id = R.id.swipeLayout)
	private SuperSwipeRefreshLayout swipeLayout;

	/**
	 * Page last requested. Pull-to-refresh resets it to 1, and load-more moves it forward before
	 * sending the request.
	 */
	private int pageNo = 1;
	private TaskBean taskbean;
	private int taskid;
	private OtherTranslateAdapter adapter;

	@Override
	protected void init(LinearLayout container) {
		View view = getLayoutInflater().inflate(
				R.layout.activity_other_translate, null);
		container.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initData() {
		mRecycleview.setLayoutManager(new LinearLayoutManager(this));
		// The taskbean extra must be present: its task id keys every page request and initWidget
		// reads its subtitle, so initData has to run before initWidget.
		taskbean = (TaskBean) getIntent().getSerializableExtra("taskbean");
		taskid = taskbean.getTaskId();
		Utility.chechNet(aty);
		HttpUtil.getOtherTrans(aty, taskid, pageNo, otherTransCallback);
		super.initData();
	}

	private OnPullRefreshListener onPullRefreshListener = new OnPullRefreshListener() {
		@Override
		public void onRefresh() {
			// Replaces the adapter data with an empty list before asking for page 1, so the
			// refreshed page is not appended after the old rows.
			pageNo = 1;
			adapter.setNewData(new ArrayList<Translation>(0));
			HttpUtil.getOtherTrans(aty, taskid, pageNo, otherTransCallback);
		}

		@Override
		public void onPullEnable(boolean enable) {
		}

		@Override
		public void onPullDistance(int distance) {
		}
	};

	private OnPushLoadMoreListener onPushLoadMoreListener = new OnPushLoadMoreListener() {
		@Override
		public void onLoadMore() {
			Utility.chechNet(aty);
			// pageNo moves ahead before the request; otherTransCallback moves it back when the
			// page is empty or the request fails.
			HttpUtil.getOtherTrans(aty, taskid, ++pageNo, otherTransCallback);
		}

		@Override
		public void onPushEnable(boolean enable) {
		}

		@Override
		public void onPushDistance(int distance) {
		}
	};

	@Override
	public void initWidget() {
		setOurTitle("更多翻译");
		String showOriginal = taskbean.getSubtitle().getOriginal() + "\r\n"
				+ taskbean.getSubtitle().getTranslation();
		mTvTaskTrans.setText(showOriginal);
		WindowManager wm = (WindowManager) aty.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		int width = point.x;
		// Keeps the top image at a 1125:273 width-to-height ratio across the full screen width.
		// For a width of 1080 px, integer division gives a height of 262.
		int height = width * 273 / 1125;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgTopBg.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		mImgTopBg.setLayoutParams(layoutParams);
		adapter = new OtherTranslateAdapter(R.layout.item_other_translate,
				new LinkedList<Translation>());
		// The adapter's own load-more is turned off because loading more is driven by the swipe
		// layout's push listener and footer view.
		adapter.setEnableLoadMore(false);
		adapter.openLoadAnimation(3);
		mRecycleview.setAdapter(adapter);
		// Listens for taps on child views inside rows; only the zan_num view is handled.
		mRecycleview.addOnItemTouchListener(onItemChildClickListener);
		swipeLayout.setTargetScrollWithLayout(true);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.push_load_more, null);
		swipeLayout.setFooterView(footerView);
		swipeLayout.setOnPullRefreshListener(onPullRefreshListener);
		swipeLayout.setOnPushLoadMoreListener(onPushLoadMoreListener);
		super.initWidget();
	}
	private OnItemChildClickListener onItemChildClickListener = new OnItemChildClickListener() {
		@Override
		public void onSimpleItemChildClick(BaseQuickAdapter baseQuickAdapter,
				final View view, final int position) {
			switch (view.getId()) {
			case R.id.zan_num:
				Utility.chechNet(aty);
				// The translation id is read at tap time. The count shown changes only after the
				// server answers with code 200.
				HttpUtil.bravoTrans(aty, adapter.getData().get(position)
						.getTranslationId(), new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						if (!StringUtils.isEmpty(t)) {
							ResultBean resultBean = JSON.parseObject(t,
									ResultBean.class);
							if (resultBean.getCode() != 200) {
								Toasts.toastTxt(aty, resultBean.getDesc());
								return;
							}
							// Adds one to the stored bravo count and writes the new value into the
							// tapped view; for example, 4 becomes 5.
							int zanNum = adapter.getData().get(position)
									.getBravoNum();
							adapter.getData().get(position)
									.setBravoNum(++zanNum);
							zanNum = adapter.getData().get(position)
									.getBravoNum();
							((TextView) view).setText(zanNum + "");
							super.onSuccess(t);
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						Toasts.toastID(aty, R.string.net_fail);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	private HttpCallBack otherTransCallback = new HttpCallBack() {

		@Override
		public void onSuccess(String t) {
			// Clears both the load-more and the refreshing state, because this callback serves the
			// first load, refreshes and load-more alike.
			swipeLayout.setLoadMore(false);
			swipeLayout.setRefreshing(false);
			if (!StringUtils.isEmpty(t)) {
				TranslateBean myTranslateBean = JSON.parseObject(t,
						TranslateBean.class);
				if (myTranslateBean.getCode() != 200) {
					Toasts.toastTxt(aty, myTranslateBean.getDesc());
					return;
				}
				if (myTranslateBean.getTranslations().isEmpty()) { // 当无更多数据时，修正页数，防止增长
					pageNo--;
					Toasts.toastID(aty, R.string.no_more);
					return;
				}
				// Appends the page to the adapter's data. A refresh has already emptied that data,
				// so page 1 starts a new list.
				adapter.addData(myTranslateBean.getTranslations());
				super.onSuccess(t);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// A failed first load takes pageNo from 1 to 0, so the next load-more asks for page 1
			// again.
			pageNo--;
			swipeLayout.setLoadMore(false);
			swipeLayout.setRefreshing(false);
			Toasts.toastID(aty, R.string.net_fail);
		}

	};

}
