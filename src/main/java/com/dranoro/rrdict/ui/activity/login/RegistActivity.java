/*
 * Drives the sign-up screen, which becomes a phone-binding screen when the launching intent asks
 * for it. A send click asks the SMS SDK for a text or voice code and starts a 30-second countdown.
 * The SDK's results reach the main-thread handler as messages 0, 2 or 3. Message 3 means the code
 * was verified, and it leads to regist(), which sends the HTTP request. A successful reply wipes
 * the local word-book tables, flags a sync and finishes with RESULT_OK. The timer thread and the
 * handler share waitTime, isTimeerPause and voiceOrSms.
 */
package com.dranoro.rrdict.ui.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBConfig;
import cn.ittiger.database.SQLiteDBFactory;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 注册界面
 */
public class RegistActivity extends TopTemplate {

	@BindView(id = R.id.regist_btn, click = true)
	private Button mBtnRegist;

	@BindView(id = R.id.regist_send_verification_btn, click = true)
	private Button mBtnSendVeri;

	@BindView(id = R.id.regist_phone_et)
	private EditText mEtPhone;

	@BindView(id = R.id.regist_verification_et)
	private EditText mEtVeri;

	@BindView(id = R.id.regist_pwd_et)
	private EditText mEtPwd;

	@BindView(id = R.id.regist_pwd_again_et)
	private EditText mEtRePwd;

	@BindView(id = R.id.area_code)
	private EditText mEtAreaCode;

	@BindView(id = R.id.choose_area_tv)
	private TextView mTvChooseArea;

	@BindView(id = R.id.regist_bg_layout)
	private RelativeLayout bgLayout;

	private Timer timer;

	/**
	 * Seconds left on the resend countdown. The handler decrements it once per tick and sets it
	 * back to 30 when it reaches zero, so it stays between 1 and 30 between ticks.
	 */
	private int waitTime = 30;

	/**
	 * While true, timer ticks post nothing. A send click clears it, and the end of a countdown or
	 * onDestroy sets it again.
	 */
	private boolean isTimeerPause = true;

	/**
	 * Chooses the channel for the next send. It flips at the end of every countdown, so a user who
	 * waits 30 seconds is offered the other channel.
	 */
	private int voiceOrSms = 0; // 0:短信 1:语音

	private ProgressDialog dialog;

	private EventHandler eh;

	/**
	 * Makes regist() call the bind endpoint instead of the registration endpoint.
	 */
	private boolean isBind = false;

	private SQLiteDB db;

	/**
	 * Runs on the Timer thread once a second. It only posts message 1, so every widget change
	 * happens in the handler on the main thread.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			if (!isTimeerPause) {
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Runs on the main thread, so the countdown and dialog state below need no locking. Every
	 * message but the once-a-second countdown ticks dismisses the dialog.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1)
				dialog.dismiss();
			// Example: starting from 30, the first tick shows "29s…". On the 30th tick waitTime
			// reaches 0 and is reset to 30, the label switches channel, ticks pause and the button
			// becomes clickable again.
			if (msg.what == 1) { // 倒计时
				waitTime--;
				if (waitTime > 0) {
					mBtnSendVeri.setText(waitTime + "s后重新获取");
				} else {
					waitTime = 30;

					if (voiceOrSms == 0) {
						voiceOrSms = 1;
						mBtnSendVeri.setText("试试语音");
					} else {
						voiceOrSms = 0;
						mBtnSendVeri.setText("获取验证码");
					}

					isTimeerPause = true;
					mBtnSendVeri.setClickable(true);
				}
			} else if (msg.what == 0) { // 短信服务器返回的错误
				Utility.setSmsErrorToast(RegistActivity.this, msg.arg1);
			} else if (msg.what == 2) { // 验证码已发送
				mBtnSendVeri.setClickable(true);
				if (waitTime > 0)
					Toasts.toastTxt(RegistActivity.this, "验证码已发送");
			} else if (msg.what == 3) { // 提交验证码成功
				Logs.e(" 提交验证码成功");
				// With no stored ck, one is fetched first and registration runs in its callback.
				// Otherwise registration starts at once.
				if (StringUtils.isEmpty(Constants.getCk(RegistActivity.this))) {
					dialog.dismiss();
					Utility.getck(RegistActivity.this, new Utility.CKCallback() {

						@Override
						public void callback(CKBean ck) {
							// Reads the fields at callback time, so edits made after the code was
							// submitted are what gets sent.
							regist(mEtPhone.getText().toString(),
									mEtPwd.getText().toString());
						}
					});
				} else {
					regist(mEtPhone.getText().toString(), mEtPwd.getText()
							.toString());
				}
			}
			return false;
		}
	});

	HttpCallBack callBack = new HttpCallBack() {

		// Acts only when a body arrives. It saves the Set-Cookie header before parsing the body as
		// a ResultBean, and only code 200 counts as success.
		public void onSuccess(Map<String, String> headers, byte[] t) {
			if (t != null) {
				dialog.dismiss();
				mBtnRegist.setClickable(true);
				String cookie = headers.get("Set-Cookie");
				CookieUtil.saveCookie(RegistActivity.this, cookie);

				try {
					String str = new String(t, "UTF-8");
					Logs.d(str);
					ResultBean resultBean = JSON.parseObject(str,
							ResultBean.class);
					if (resultBean.getCode() == 200) {
						// Deletes the word-book tags, word books and sync times, and clears their
						// sqlite_sequence rows so new ids restart. needToSync then asks for the
						// data to be fetched again under the new account.
						db.deleteAll(WordBookTagBean.class);
						db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookTagBean'");
						db.deleteAll(WordBookBean.class);
						db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookBean'");
						db.deleteAll(SyncTime.class);
						db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'SyncTime'");
						Constants.needToSync = true;
						setResult(RESULT_OK);
						finish();
						Toasts.toastTxt(aty, resultBean.getDesc());
					} else {
						Toasts.toastTxt(aty, resultBean.getDesc());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Sent after any non-null reply, whether or not its code was 200.
				sendBroadcast(new Intent().setAction(getString(R.string.login_broadcast)));
				super.onSuccess(headers, t);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			dialog.dismiss();
			mBtnRegist.setClickable(true);
			// An error number of -1 shows connect_fail, and every other number shows net_fail.
			if (errorNo == -1) {
				Toasts.toastID(RegistActivity.this, R.string.connect_fail);
			} else
				Toasts.toastID(RegistActivity.this, R.string.net_fail);
			super.onFailure(errorNo, strMsg);
		}
	};

	/**
	 * Inflates the screen into the parent layout supplied by TopTemplate. initData may later
	 * replace the title with the binding one.
	 */
	protected void init(LinearLayout parentView) {
		View content = this.getLayoutInflater().inflate(
				R.layout.activity_regist, null);
		parentView.addView(content, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setOurTitle("注册");
	}

	@Override
	public void initData() {

		// The boolean extra "201" switches the screen into bind mode.
		if (getIntent().getBooleanExtra("201", false)) { // 绑定手机号页面
			setOurTitle("绑定手机号");
			isBind = true;
		}

		new SQLiteDBConfig(aty);
		db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍后...");
		dialog.setCancelable(false);

		// A daemon timer that starts at once and ticks every 1000 ms for the life of the activity.
		// Ticks that arrive while paused do nothing.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);

		eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// result 0 means failure; data is a Throwable whose message should be JSON with a
				// "status". A positive status reaches the handler as message 0; any other failure
				// as message 0 with status 0.
				if (result == SMSSDK.RESULT_ERROR) { // 回调失败
					mBtnSendVeri.setClickable(true);
					mBtnRegist.setClickable(true);
					try {
						Throwable throwable = (Throwable) data;
						throwable.printStackTrace();
						JSONObject object;
						object = new JSONObject(throwable.getMessage());
						int code = object.optInt("status");
						// Only a positive status is forwarded as the SMS error code. A zero or
						// missing status, bad JSON or a non-Throwable falls through to the empty
						// message 0 below.
						if (code > 0) {
							Message message = handler.obtainMessage();
							message.what = 0;
							message.arg1 = code;
							handler.sendMessage(message);
							return;
						}
					} catch (Exception e) {

					}
					handler.sendEmptyMessage(0);

				} else if (result == SMSSDK.RESULT_COMPLETE) { // 回调完成
					// A verified code becomes message 3, which starts registration. A sent code
					// becomes message 2.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 提交验证码成功
						handler.sendEmptyMessage(3);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码成功
						handler.sendEmptyMessage(2);
					}
				} else {
					((Throwable) data).printStackTrace();
				}
			}
		};

		// Registered after the handler exists and unregistered in onDestroy, so callbacks stop
		// with the activity.
		SMSSDK.registerEventHandler(eh);
		// The area code field cannot be typed into. The popup opened from mTvChooseArea receives
		// it as an argument.
		mEtAreaCode.setEnabled(false);
		super.initData();

	}

	@Override
	public void initWidget() {
		// 随机选取背景图片
		Random rand = new Random();
		// nextInt(5) yields 0 to 4, one value for each of the five backgrounds.
		int num = rand.nextInt(5);
		switch (num) {
		case 0:
			bgLayout.setBackgroundResource(R.drawable.login_bg1);
			break;
		case 1:
			bgLayout.setBackgroundResource(R.drawable.login_bg2);
			break;
		case 2:
			bgLayout.setBackgroundResource(R.drawable.login_bg3);
			break;
		case 3:
			bgLayout.setBackgroundResource(R.drawable.login_bg4);
			break;
		case 4:
			bgLayout.setBackgroundResource(R.drawable.login_bg5);
			break;
		}

		mTvChooseArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopWindowTool.showAreaPopupWindow(RegistActivity.this,
						mTvChooseArea, mTvChooseArea, mEtAreaCode);
			}
		});

		super.initWidget();
	}

	@Override
	public void onClick(View v) {
		// Both buttons need a non-empty area code, so it is read once before the switch.
		String phoneArea = mEtAreaCode.getText().toString();
		switch (v.getId()) {
		case R.id.regist_send_verification_btn: // 发送验证码
			if (StringUtils.isEmpty(phoneArea)) {
				Toasts.toastID(this, R.string.input_area_code);
				return;
			}

			String phone = mEtPhone.getText().toString();
			if (StringUtils.isEmpty(phone)) {
				Toasts.toastID(this, R.string.input_phone);
				return;
			}
			// The dialog only appears when a network is detected. The code request and the
			// countdown below start either way.
			if (SystemTool.checkNet(aty)) {
				mBtnSendVeri.setClickable(false);
				dialog.show();
			}
			if (voiceOrSms == 0) {
				SMSSDK.getVerificationCode(phoneArea, phone);
			} else {
				SMSSDK.getVoiceVerifyCode(phoneArea, phone);
			}

			// The countdown starts on the next tick. Message 2 makes the button clickable again
			// once the code is sent, while the countdown text keeps running.
			isTimeerPause = false;
			mBtnSendVeri.setClickable(false);

			break;

		case R.id.regist_btn: // 注册

			if (StringUtils.isEmpty(phoneArea)) {
				Toasts.toastID(this, R.string.input_area_code);
				return;
			}

			registBtnClcik(phoneArea);

			break;
		}
		super.onClick(v);
	}

	private void registBtnClcik(String phoneArea) {
		String phone = mEtPhone.getText().toString();
		String veri = mEtVeri.getText().toString();
		String pwd = mEtPwd.getText().toString();
		String rePwd = mEtRePwd.getText().toString();

		// The checks run in order, and only the first failure is reported. An empty confirmation
		// reuses the input_pwd message.
		if (StringUtils.isEmpty(phone)) { // 输入手机号
			Toasts.toastID(this, R.string.input_phone);
		} else if (StringUtils.isEmpty(veri)) { // 输入验证码
			Toasts.toastID(this, R.string.input_veri);
		} else if (StringUtils.isEmpty(pwd)) { // 输入密码
			Toasts.toastID(this, R.string.input_pwd);
		} else if (StringUtils.isEmpty(rePwd)) { // 输入确认密码
			Toasts.toastID(this, R.string.input_pwd);
		} else if (!pwd.equals(rePwd)) { // 两次密码不一致
			Toasts.toastID(this, R.string.pwd_no_match);
		} else {
			// Only asks the SMS SDK to check the code. The account request is sent later, when
			// message 3 arrives.
			SMSSDK.submitVerificationCode(phoneArea, phone, veri);
			if (SystemTool.checkNet(aty)) {
				dialog.show();
				mBtnRegist.setClickable(false);
			}
		}
	}

	/**
	 * An empty phone or password just closes the dialog and sends nothing. Otherwise isBind picks
	 * the endpoint, and both share callBack.
	 */
	private void regist(String phone, String pwd) {
		if (StringUtils.isEmpty(phone)) {
			dialog.dismiss();
		} else if (StringUtils.isEmpty(pwd)) {
			dialog.dismiss();
		} else if (isBind) {
			HttpUtil.bindPhone(this, phone, pwd, callBack);
		} else
			HttpUtil.regist(this, phone, pwd, callBack);
	}

	@Override
	protected void onDestroy() {
		// Pausing first means a tick already running cannot post. cancel and purge then stop the
		// timer thread.
		isTimeerPause = true;
		timer.cancel();
		timer.purge();
		SMSSDK.unregisterEventHandler(eh); // 解除短信返回监听
		super.onDestroy();
	}
}
