/*
 * Personal-centre screen that shows either a logged-in profile or a prompt to log in, and routes
 * taps to settings, collections and account screens. Login state comes from getInfo, which asks
 * the server for the user's info and switches the layout on the reply code. getInfo runs on
 * creation, when the fragment is shown again, when a login broadcast arrives, and after any of the
 * four tracked child screens returns RESULT_OK. Logging out goes through a confirmation dialog
 * and, on success, wipes the local word-book tables and the stored cookie before resetting the
 * view. The static is_login flag carries the current state for the head-image click.
 */
package com.dranoro.rrdict.ui.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.InfoBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.AboutActivity;
import com.dranoro.rrdict.ui.activity.BindActivity;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.MyInfoActivity;
import com.dranoro.rrdict.ui.activity.SubtitleSetActivity;
import com.dranoro.rrdict.ui.activity.VideoCollectionListActivity;
import com.dranoro.rrdict.ui.activity.WordCacheListActivity;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.activity.login.ModifyPhoneActivity;
import com.dranoro.rrdict.ui.activity.login.ModifyPwdActivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 此类描述的是 个人中心fragment
 * 
 */
public class MineFragment extends TitleBarFragment {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats all four alike and
	 * just refreshes the info.
	 */
	private final int TO_LOGIN = 1;
	private final int TO_INFO = 2;
	private final int TO_MODIFY_PHONE = 3;
	private final int TO_BIND = 4;
	private MainActivity aty;
	/**
	 * Last parsed info reply; passed to MyInfoActivity when a logged-in user taps the head image.
	 */
	private InfoBean infoBean;
	private SQLiteDB db;

	@BindView(id = R.id.mine_top_bg_img)
	private ImageView mImgTopBg;
	@BindView(click = true, id = R.id.mine_head_img)
	private ImageView mImgHead;
	@BindView(id = R.id.mine_pwd_phone_layout)
	private LinearLayout mLayoutPwdPhone;
	@BindView(id = R.id.loginout_layout)
	private LinearLayout mLayoutLoginout;
	@BindView(click = true, id = R.id.mine_videolist_tv)
	private TextView mTvVideoList;
	@BindView(click = true, id = R.id.mine_word_cache_tv)
	private TextView mTvWordCache;
	@BindView(click = true, id = R.id.mine_clear_cache_tv)
	private TextView mTvClearCache;

	@BindView(click = true, id = R.id.mine_account_tv)
	private TextView mTvAccount;
	@BindView(click = true, id = R.id.mine_loginout_tv)
	private TextView mTvLoginOut;
	@BindView(click = true, id = R.id.mine_nickname_no_tv)
	private TextView mTvNickName;
	@BindView(click = true, id = R.id.mine_phone_no_tv)
	private TextView mTvPhoneNo;

	@BindView(click = true, id = R.id.mine_change_pwd_tv)
	private TextView mTvChangePwd;
	@BindView(click = true, id = R.id.mine_change_phone_tv)
	private TextView mTvChangePHone;

	@BindView(click = true, id = R.id.mine_about_tv)
	private TextView mTvAbout;
	@BindView(click = true, id = R.id.mine_suvtitle_setting_tv)
	private TextView mTvSubtitleSet;

	/**
	 * Static, so it is shared by every instance and readable from other classes; in this class it
	 * is set only by getInfo and the logout callback.
	 */
	public static boolean is_login = false;

	@SuppressLint("NewApi")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		aty = (MainActivity) getActivity();
		return View.inflate(aty, R.layout.fragment_mine, null);
	}

	@Override
	protected void initData() {
		db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
		// Starts in the logged-out layout until getInfo's reply says otherwise.
		mLayoutPwdPhone.setVisibility(View.GONE);
		mLayoutLoginout.setVisibility(View.GONE);
		mTvNickName.setText("点击头像登录");

		getInfo();

		// Each broadcast with the login action triggers another getInfo, so a login done elsewhere
		// updates this screen.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				getInfo();
			}
		};
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(getString(R.string.login_broadcast));
		getActivity().registerReceiver(broadcastReceiver, filter1);

		super.initData();
	}

	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onDestroyView() {
		// Pairs with registerReceiver in initData, which runs each time the view is created.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * 初始化顶部
	 * 
	 * @param parentView
	 */
	@Override
	protected void initWidget(View parentView) {
		WindowManager wm = (WindowManager) aty
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The top image keeps a 1125:273 aspect ratio: a 1080-pixel width gives 1080*273/1125 =
		// 262 after integer division.
		int height = width * 273 / 1125;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImgTopBg.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) mImgHead
				.getLayoutParams();
		// The head image sits 20 px from the left and half the banner height plus 30 px from the
		// top, e.g. 262/2+30 = 161 px.
		headLayoutParams.setMargins(20, (height / 2 + 30), 0, 0);
		mImgHead.setLayoutParams(headLayoutParams);

		super.initWidget(parentView);
	}

	@SuppressLint("NewApi")
	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.mine_videolist_tv:
			Intent intent1 = new Intent(getActivity(),
					VideoCollectionListActivity.class);
			startActivity(intent1);
			break;
		case R.id.mine_word_cache_tv:
			Intent intent2 = new Intent(getActivity(),
					WordCacheListActivity.class);
			startActivity(intent2);
			break;
		case R.id.mine_head_img:
			// When logged in, the tap opens the profile screen with the current infoBean.
			// Otherwise the login screen opens only when a network is available, and a no-network
			// toast is shown if not.
			if (is_login) {
				Intent intent = new Intent(aty, MyInfoActivity.class);
				intent.putExtra("info", infoBean);
				startActivityForResult(intent, TO_INFO);
			} else {
				if (SystemTool.checkNet(aty)) {
					Intent intent5 = new Intent(aty, LoginActivity.class);
					intent5.putExtra("is_from_mine", true);
					startActivityForResult(intent5, TO_LOGIN);
				} else {
					Toasts.toastID(aty, R.string.no_net);
				}
			}
			break;
		case R.id.mine_change_pwd_tv:
			aty.showActivity(aty, ModifyPwdActivity.class);
			break;
		case R.id.mine_change_phone_tv:
			Intent intent3 = new Intent(aty, ModifyPhoneActivity.class);
			startActivityForResult(intent3, TO_MODIFY_PHONE);
			break;
		case R.id.mine_account_tv:
			Intent bindintent = new Intent(getActivity(), BindActivity.class);
			startActivityForResult(bindintent, TO_BIND);
			break;

		case R.id.mine_loginout_tv:
			DialogTool.createNormalDialog(aty, "确定退出当前帐号？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The network is checked only after the user confirms, right before
							// the logout request is sent.
							if (SystemTool.checkNet(aty)) {
								HttpUtil.logout(aty, loginOutCallback);
							} else {
								Toasts.toastID(aty, R.string.no_net);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.mine_suvtitle_setting_tv:
			Intent subtitleintent = new Intent(getActivity(),
					SubtitleSetActivity.class);
			startActivity(subtitleintent);
			break;
		case R.id.mine_clear_cache_tv:
			// Glide's disk cache must be cleared off the main thread, so that runs on a Timer
			// thread after 100 ms. clearMemory must run on the main thread and is called directly.
			// The success toast appears without waiting for the disk clear.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Glide.get(getActivity()).clearDiskCache();

				}
			}, 100);
			Glide.get(getActivity()).clearMemory();
			Toasts.toastTxt(aty, "清除成功！");
			break;
		case R.id.mine_about_tv:
			Intent intent4 = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			getInfo();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.d(resultCode + "");
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled login, leave the screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_LOGIN:
			case TO_INFO:
			case TO_MODIFY_PHONE:
			case TO_BIND:
				Logs.i("TO_BIND-------------");
				getInfo();
				break;
			default:
				break;
			}
		}
	}

	private void getInfo() {
		HttpUtil.getInfo(aty, new HttpCallBack() {
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				// The Set-Cookie header from this reply is stored on each success, before the body
				// is parsed.
				String cookie = headers.get("Set-Cookie");
				CookieUtil.saveCookie(aty, cookie);
				try {
					// The body bytes are decoded as UTF-8. The checked exception cannot occur for
					// this standard charset but must still be caught.
					String string = new String(t, "UTF-8");
					Logs.i("~~~~~~~~~~~~" + string);
					infoBean = JSON.parseObject(string, InfoBean.class);
					// Code 200 means logged in: show the password/phone block and the video list,
					// and set is_login. 401 resets to logged-out. Any other code leaves the UI
					// untouched.
					if (infoBean.getCode() == 200) {
						mLayoutPwdPhone.setVisibility(View.VISIBLE);
						mTvVideoList.setVisibility(View.VISIBLE);
						mLayoutLoginout.setVisibility(View.GONE);
						is_login = true;

						mTvPhoneNo.setText(infoBean.getPhone());
						mTvNickName.setText(infoBean.getNickname());

						// Loads the avatar with the application context, showing default_head
						// while loading and on error.
						Glide.with(RRApplication.getContext())
								.load(infoBean.getPic())
								.placeholder(R.drawable.default_head)
								.error(R.drawable.default_head).crossFade()
								.into(mImgHead);

						// Password change is offered only when the account has a phone number.
						if (StringUtils.isEmpty(infoBean.getPhone())) {
							mTvChangePwd.setVisibility(View.GONE);
						} else {
							mTvChangePwd.setVisibility(View.VISIBLE);
						}

					} else if (infoBean.getCode() == 401) {
						mLayoutPwdPhone.setVisibility(View.GONE);
						mLayoutLoginout.setVisibility(View.GONE);
						mTvVideoList.setVisibility(View.GONE);
						is_login = false;
						mTvPhoneNo.setText(infoBean.getPhone());
						mTvNickName.setText("点击头像登录");
						mImgHead.setImageResource(R.drawable.default_head);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				super.onSuccess(headers, t);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A failed request changes nothing, so the screen keeps whatever state it last
				// showed.
				Logs.e("onFailure");
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	/**
	 * Handles the logout reply; built once with the fragment and reused for every logout attempt.
	 */
	private HttpCallBack loginOutCallback = new HttpCallBack() {
		@Override
		public void onSuccess(String t) {
			// A null body is ignored silently.
			if (t != null) {
				ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
				if (resultBean.getCode() == 200) {
					// Deletes all local word-book, tag and sync-time rows; the following queryAll
					// only logs how many tags remain.
					db.deleteAll(WordBookBean.class);
					db.deleteAll(WordBookTagBean.class);
					db.deleteAll(SyncTime.class);
					List<WordBookTagBean> list = db
							.queryAll(WordBookTagBean.class);
					Logs.i(list.size()+"");

					// Flags that a sync is needed and blanks the saved cookie under the
					// shared-preference cookie key.
					Constants.needToSync = true;
					PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME,
							Constants.COOKIE, "");

					// Resets the header to the logged-out look and clears the cached myComBean.
					mLayoutPwdPhone.setVisibility(View.GONE);
					mLayoutLoginout.setVisibility(View.GONE);
					mTvVideoList.setVisibility(View.VISIBLE);
					is_login = false;
					mTvPhoneNo.setText("");
					mTvNickName.setText(R.string.click_head_to_login);
					mImgHead.setImageResource(R.drawable.default_head);
					Constants.myComBean = null;
				} else {
					// A non-200 reply keeps the user logged in and shows the server's desc text.
					Toasts.toastTxt(aty, resultBean.getDesc());
				}

			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// errorNo -1 gets the connection-failure message; every other code gets the general
			// network-failure one.
			if (errorNo == -1) {
				Toasts.toastID(aty, R.string.connect_fail);
			} else {
				Toasts.toastID(aty, R.string.net_fail);
			}
		}
	};
	
	/**
     * 统计
     */
    @Override
    public void onResume() {
        // The page name must match the onPageEnd call in onPause.
        MobclickAgent.onPageStart("MineFragment");
        super.onResume();
    }

    /**
     * 统计
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MineFragment");
        super.onPause();
    }

}
