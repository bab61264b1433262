/*
 * Lists discovery entries fetched from the server and opens the tapped one in a web view. initData
 * sends the request and installs the row click handler, and the request is repeated whenever the
 * fragment is shown again. A reply with code 200 replaces dataList and puts a fresh adapter on the
 * list, so click positions map onto the same list the adapter shows. onResume and onPause mark
 * page start and end for analytics.
 */
package com.dranoro.rrdict.ui.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.DiscoveryAdapter;
import com.dranoro.rrdict.mode.discovery.DiscoveryBean;
import com.dranoro.rrdict.mode.discovery.DiscoveryListBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.WebViewAvtivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.util.Logs;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

/**
 * 此类描述的是
 * 发现fragment
 *
 */
public class DiscoveryFragment extends TitleBarFragment {
	private MainActivity aty;
	@BindView(id = R.id.discovery_lv)
	private ListView mLvDiscovery;
	/**
	 * Entries behind the current adapter; reassigned on every code-200 response.
	 */
	private List<DiscoveryBean> dataList;
	
	@SuppressLint("NewApi")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		aty = (MainActivity) getActivity();
		return View.inflate(aty, R.layout.fragment_discovery, null);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initData() {
		HttpUtil.discovery(getActivity(), discoveryCallBack());
		mLvDiscovery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(aty.getApplicationContext(), WebViewAvtivity.class);
				intent.putExtra("url", dataList.get(position).getUrl());
				intent.putExtra("title", dataList.get(position).getTitle());
				aty.startActivity(intent);
			}
		});
		super.initData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes only when the fragment becomes visible, not when it is hidden.
		if (!hidden) {
			HttpUtil.discovery(getActivity(), discoveryCallBack());
		}
		super.onHiddenChanged(hidden);
	}


	@NonNull
	private HttpCallBack discoveryCallBack() {
		return new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				Logs.i(t);
				DiscoveryListBean discoveryListBean = JSON.parseObject(t, DiscoveryListBean.class);
				// Any other code leaves the previous list and adapter in place.
				if (discoveryListBean.getCode()==200){
					dataList = discoveryListBean.getList();
					// A new adapter is built on each success rather than updating the old one.
					DiscoveryAdapter adapter = new DiscoveryAdapter(mLvDiscovery,dataList,R.layout.item_discovery);
					mLvDiscovery.setAdapter(adapter);
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		};
	}

	/**
	 * 统计
	 */
	@Override
	public void onResume() {
		// onPageStart here and onPageEnd in onPause must use the same page name so the analytics
		// agent pairs them.
		MobclickAgent.onPageStart("DiscoveryFragment");
		super.onResume();
	}

	/**
	 * 统计
	 */
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("DiscoveryFragment");
		super.onPause();
	}
}
