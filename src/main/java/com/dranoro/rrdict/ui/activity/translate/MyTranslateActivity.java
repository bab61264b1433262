/*
 * Shows the translations returned by HttpUtil.getMyTranslate one page at a time in a
 * pull-to-refresh list, loading the next page on a pull from the bottom. Every page request goes
 * through myCallback. It appends each non-empty page to adapterBeans, builds the adapter on the
 * first one and steps pageNo back when a page is empty, rejected or fails. A tap opens one of two
 * translate screens for the item. A long press asks for confirmation, then deletes the item on the
 * server and drops it from the list. onRestart clears the list and reloads from page 1.
 */
package com.dranoro.rrdict.ui.activity.translate;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.MyTranslateAdapter;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.mode.translate.TranslateBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 我的翻译
 */
public class MyTranslateActivity extends TopTemplate {

	@BindView(id = R.id.my_translate_lv)
	private PullToRefreshListView mListview;

	/**
	 * Backing list for the adapter. The item listeners read it at position - 1, so the row at
	 * position 1 maps to index 0.
	 */
	private List<Translation> adapterBeans;
	private MyTranslateAdapter adapter;
	/**
	 * Page last requested; starts at 1 and is set back to 1 by onRestart.
	 */
	private int pageNo = 1;

	@Override
	protected void init(LinearLayout container) {
		View view = getLayoutInflater().inflate(
				R.layout.activity_my_translate, null);
		container.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initData() {
		// Created before the first request so that myCallback has a list to append to.
		adapterBeans = new ArrayList<Translation>(0);
		Utility.chechNet(aty);
		HttpUtil.getMyTranslate(this, pageNo, myCallback);
		super.initData();
	}

	@Override
	public void initWidget() {
		setOurTitle("我的译品");
		// Only pulls from the bottom are enabled, so onPullDownToRefresh stays empty and paging
		// happens only through onPullUpToRefresh.
		mListview.setMode(Mode.PULL_FROM_END);
		mListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNo moves ahead before the request. An empty page, an error code or a failure
				// moves it back, so the next pull asks for the same page again.
				HttpUtil.getMyTranslate(aty, ++pageNo, myCallback);
			}
		});
		mListview.getRefreshableView().setOnItemClickListener(lvItemClick);
		mListview.getRefreshableView().setOnItemLongClickListener(lvItemLongClick);
		super.initWidget();
	}

	private OnItemClickListener lvItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Copies the fields the next screen needs from the Translation into a new TaskBean;
			// the finish time is stored as the publish time.
			TaskBean taskBean = new TaskBean();
			Translation myTranslationBean = adapterBeans.get(position - 1);
			taskBean.setSubtitle(myTranslationBean.getSubtitle());
			taskBean.setTaskId(myTranslationBean.getTaskId());
			taskBean.setFinished(myTranslationBean.getFinished());
			taskBean.setPublishTime(myTranslationBean.getFinishTime());
			taskBean.setTaskName(myTranslationBean.getTaskName());
			String myTranslate = myTranslationBean.getContent();
			Intent intent;
			// A finished value of 1 or 3 opens AllTranslateActivity and any other value opens
			// TranslateActivity. Both receive the item's content as my_translate and the TaskBean
			// as taskBean.
			if (taskBean.getFinished() == 1 || taskBean.getFinished() == 3)
				intent = new Intent(aty, AllTranslateActivity.class);
			else
				intent = new Intent(aty, TranslateActivity.class);
			intent.putExtra("my_translate", myTranslate);
			intent.putExtra("taskBean", taskBean);
			startActivity(intent);
		}
	};
	
	private OnItemLongClickListener lvItemLongClick=new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Nothing is sent until the user confirms; the second listener is the cancel button
			// and does nothing.
			DialogTool.createNormalDialog(aty, "确认删除该条翻译？",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utility.chechNet(aty);
							HttpUtil.deleteTranslate(aty,adapterBeans.get(position -1).getTranslationId(),new HttpCallBack() {					
								@Override
								public void onSuccess(String t) {
									if(t!=null){
										ResultBean resultBean=JSON.parseObject(t, ResultBean.class);
										if(resultBean.getCode()!=200)
											Toasts.toastTxt(aty, resultBean.getDesc());
										else{
											// The row is removed only after the server answers
											// with code 200, using the position captured when the
											// press happened.
											adapterBeans.remove(position-1);
											adapter.notifyDataSetChanged();
											super.onSuccess(t);
										}
									}
								}
								
								@Override
								public void onFailure(int errorNo, String strMsg) {
									Toasts.toastID(aty, R.string.net_fail);
									super.onFailure(errorNo, strMsg);
								}
							});
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			Logs.i(""+position);
			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			return true;
		}
	};

	private HttpCallBack myCallback = new HttpCallBack() {

		@Override
		public void onSuccess(String t) {
			// Stops the refresh indicator first, whatever the outcome. An empty body leaves both
			// pageNo and the list unchanged.
			mListview.onRefreshComplete();
			if (!StringUtils.isEmpty(t)) {
				TranslateBean myTranslateBean = JSON.parseObject(t,
						TranslateBean.class);
				if (myTranslateBean.getCode() != 200) {
					pageNo--;
					Toasts.toastTxt(aty, myTranslateBean.getDesc());
					return;
				}
				if (myTranslateBean.getTranslations().isEmpty()) { // 当无更多数据时，修正页数，防止增长
					pageNo--;
					Toasts.toastTxt(aty, "没有更多了！");
					return;
				}
				adapterBeans.addAll(myTranslateBean.getTranslations());
				// The adapter is built lazily on the first non-empty page. Later pages only notify
				// it, since the new items were added to adapterBeans, the list it was built with.
				if (adapter == null) {
					adapter = new MyTranslateAdapter(aty, adapterBeans,
							R.layout.item_old_translate);
					mListview.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// On the first load a failure takes pageNo from 1 to 0, so the next pull-up sends
			// ++pageNo = 1 and retries the first page.
			pageNo--;
			mListview.onRefreshComplete();
			if (aty != null)
				Toasts.toastID(aty, R.string.net_fail);
		}

	};

	@Override
	protected void onRestart() {
		// Clears the old rows and restarts paging at page 1, so the list is rebuilt from the
		// server each time the activity comes back after being stopped.
		adapterBeans.clear();
		if (adapter != null)
			adapter.notifyDataSetInvalidated();
		Utility.chechNet(aty);
		pageNo = 1;
		HttpUtil.getMyTranslate(this, pageNo, myCallback);
		super.onRestart();
	}

}
