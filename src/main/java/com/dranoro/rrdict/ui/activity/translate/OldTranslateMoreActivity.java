/*
 * Shows past translation tasks from HttpUtil.getOldTranslate in a pull-to-refresh list, twenty per
 * page, and fetches the next page when the user pulls up from the bottom. oldCallback handles
 * every page request. It appends tasks to adapterTasks, creates the adapter on the first non-empty
 * page and steps pageNo back on an empty page, an error code or a failure. Tapping a task opens a
 * translate screen chosen by its finished state. onRestart empties the list and reloads from page
 * 1. Umeng analytics events are logged when the screen opens and when a task is opened.
 */
package com.dranoro.rrdict.ui.activity.translate;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.OldTranslateAdapter;
import com.dranoro.rrdict.mode.translate.OldBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 查看更多往期翻译
 */
public class OldTranslateMoreActivity extends TopTemplate {

	@BindView(id = R.id.old_translate_lv)
	private PullToRefreshListView mListview;

	private List<TaskBean> adapterTasks;
	private OldTranslateAdapter adapter;
	/**
	 * Page last requested, with a page size of 20 on every call; reset to 1 on restart.
	 */
	private int pageNo = 1;

	@Override
	protected void init(LinearLayout container) {
		View view = getLayoutInflater().inflate(
				R.layout.activity_old_translate_more, null);
		container.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public void initData() {
		MobclickAgent.onEvent(aty, "trans_more_tran");
		// Must exist before oldCallback appends the first page.
		adapterTasks = new ArrayList<TaskBean>(0);
		Utility.chechNet(aty);
		HttpUtil.getOldTranslate(OldTranslateMoreActivity.this, pageNo, 20,
				oldCallback);
		super.initData();
	}

	@Override
	public void initWidget() {
		setOurTitle("往期翻译");
		mListview.setMode(Mode.PULL_FROM_END);
		mListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNo moves ahead before the request. An empty page, an error code or a failed
				// request moves it back.
				HttpUtil.getOldTranslate(aty, ++pageNo, 20, oldCallback);
			}
		});
		mListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 is the index into adapterTasks. The TaskBean itself is passed on as
				// the taskBean extra, with its content as my_translate.
				TaskBean taskBean = adapterTasks.get(position - 1);
				String myTranslate = taskBean.getContent();
				Intent intent;
				// 判断状态，可分为已完成和未完成
				if (taskBean.getFinished() == 1 || taskBean.getFinished() == 3)
					intent = new Intent(aty, AllTranslateActivity.class);
				else
					intent = new Intent(aty, TranslateActivity.class);
				MobclickAgent.onEvent(aty, "trans_pre_tran");
				intent.putExtra("taskBean", taskBean);
				intent.putExtra("my_translate", myTranslate);

				startActivity(intent);
			}
		});
		super.initWidget();
	}

	private HttpCallBack oldCallback = new HttpCallBack() {

		@Override
		public void onSuccess(String t) {
			// Ends the pull-up indicator before any other handling; an empty body changes nothing
			// else.
			mListview.onRefreshComplete();
			if (!StringUtils.isEmpty(t)) {
				OldBean oldBean = JSON.parseObject(t, OldBean.class);
				if (oldBean.getCode() != 200) {
					pageNo--;
					Toasts.toastTxt(aty, oldBean.getDesc());
					return;
				}
				if (oldBean.getTasks().isEmpty()) { // 当无更多数据时，修正页数，防止增长
					pageNo--;
					Toasts.toastTxt(aty, "没有更多了！");
					return;
				}
				adapterTasks.addAll(oldBean.getTasks()); // List添加
				// Created once, on the first non-empty page. After that, appended tasks are shown
				// by notifying the adapter that was given adapterTasks.
				if (adapter == null) {
					adapter = new OldTranslateAdapter(aty, adapterTasks,
							R.layout.item_old_translate);
					mListview.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			mListview.onRefreshComplete();
			// Undoes the increment made before the request. A failed first load leaves pageNo at
			// 0, so the next pull asks for page 1.
			pageNo--;
			Toasts.toastID(aty, R.string.net_fail);
		}

	};

	@Override
	protected void onRestart() {
		// Drops the loaded tasks and requests page 1 again whenever the activity is restarted, so
		// paging starts over.
		adapterTasks.clear();
		if (adapter != null)
			adapter.notifyDataSetInvalidated();
		pageNo = 1;
		Utility.chechNet(aty);
		HttpUtil.getOldTranslate(OldTranslateMoreActivity.this, pageNo, 20, oldCallback);
		super.onRestart();
	}
}
