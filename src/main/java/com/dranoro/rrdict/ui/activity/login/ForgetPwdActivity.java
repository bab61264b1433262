/*
 * Resets an account password through phone verification: the user picks an area code, requests an
 * SMS or voice code through SMSSDK, then submits that code together with the new password. SMSSDK
 * results arrive in the EventHandler and are forwarded as numbered messages to the Handler, which
 * does all UI work and starts forgetPwd once the code is accepted. forgetPwd posts the phone and
 * password to the server, first fetching a ck value if none is stored. A one-second Timer drives
 * the resend countdown through the same Handler, gated by isTimeerPause. The SMS callback
 * registered in initData and the timer are both released in onDestroy.
 */
package com.dranoro.rrdict.ui.activity.login;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ResultBean;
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

public class ForgetPwdActivity extends TopTemplate {

    /**
     * Taps reach onClick. Its text shows either the countdown or the next request mode, and it
     * stays unclickable while a countdown runs.
     */
    @BindView(click = true, id = R.id.regist_send_verification_btn)
    private Button   mBtnSendVeri;
    @BindView(id = R.id.regist_verification_et)
    private EditText      mEtVeri;
    @BindView(id = R.id.regist_pwd_et)
    private EditText      mEtPwd;
    @BindView(id = R.id.regist_pwd_again_et)
    private EditText      mEtRePwd;

    @BindView(click = true, id = R.id.regist_btn)
    private Button           mBtnRegist;
    @BindView(id = R.id.regist_phone_et)
    private EditText         mEtPhone;
    /**
     * Decremented once per timer tick while a countdown runs. For example, after a send the button
     * reads 29s, 28s … 1s; the 30th tick brings it to 0, which resets it to 30 and ends the
     * countdown.
     */
    private int              waitTime       = 30;                                    // 按钮上的倒计时初始时间
    private EventHandler     eventHandler;
    private ProgressDialog   dialog;
    @BindView(id = R.id.regist_bg_layout)
    private RelativeLayout   bgLayout;
    @BindView(id = R.id.choose_area_tv)
    private TextView         mTvChooseArea;
    @BindView(id = R.id.area_code)
    private EditText         mEtAreaCode;
    /**
     * When true, timer ticks post nothing. It is set false by sending a code and set true again
     * when the countdown ends or the activity is destroyed.
     */
    private boolean          isTimeerPause  = true;                                  // 计时器暂停
    /**
     * Selects which SMSSDK request the send button makes. It flips each time a countdown finishes,
     * so a finished SMS countdown offers voice next, and a finished voice countdown offers SMS
     * again.
     */
    private int              voiceOrSms     = 0;                                     // 0标示短信，1标示语音
    /**
     * Runs on the timer thread every second and touches no views. It only posts what=1 so the
     * countdown is updated on the handler's thread.
     */
    TimerTask                task           = new TimerTask() {
        @Override
        public void run() {
            if (!isTimeerPause) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void init(LinearLayout mContent) {
        // Reuses the registration layout, so the confirm action is the regist_btn button, which
        // initData relabels.
        mContent.addView(getLayoutInflater().inflate(R.layout.activity_regist, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setOurTitle("忘记密码");
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        // Not cancellable, so the user cannot close it while a request is pending. The handler
        // dismisses it on every message except timer ticks.
        dialog.setCancelable(false);
    }

    @Override
    public void initData() {
        super.initData();
        mBtnRegist.setText("确  认");
        // A daemon timer with no initial delay and a 1000 ms period runs for the activity's whole
        // life. Countdowns are started and stopped by toggling isTimeerPause rather than by
        // rescheduling, so the single task field is scheduled only once.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
        Logs.d("1" + timer.toString());
        // Maps SMSSDK outcomes to handler messages: 0 for an error (with arg1 holding a parsed
        // status when one exists), 2 when a code was sent, and 3 when a submitted code was
        // accepted.
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_ERROR) { // 短信发送失败
                    Logs.e("SMSSDK.RESULT_ERROR");
                    try {
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        // On error, data is cast to a Throwable whose message is parsed as JSON. A
                        // positive "status" goes out as arg1 of message 0. Any cast or parse
                        // failure is swallowed and falls through to a plain message 0 whose arg1
                        // is 0.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        int status = object.optInt("status");
                        if (status > 0) {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.arg1 = status;
                            handler.sendMessage(message);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    handler.sendEmptyMessage(0);
                } // 短信发送成功，这个状态并不表示用户手机已收到短信
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Logs.e("SMSSDK.RESULT_COMPLETE");
                    // Events are told apart only for RESULT_COMPLETE.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交短信成功。
                        handler.sendEmptyMessage(3);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取短信验证码成功，但不表示用户惊完成收到该短信
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        // Must be balanced by the unregister call in onDestroy.
        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
        // The area code cannot be typed. It is set through the popup opened from mTvChooseArea,
        // and both buttons refuse to proceed while it is empty.
        mEtAreaCode.setEnabled(false);

    }

    @Override
    public void initWidget() {
        // nextInt(5) yields 0 to 4, and each value picks one of the five login backgrounds.
        int randNum = new Random().nextInt(5);
        switch (randNum) {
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
                PopWindowTool.showAreaPopupWindow(ForgetPwdActivity.this, mTvChooseArea, mTvChooseArea, mEtAreaCode);
            }
        });
        super.initWidget();
    }

    /**
     * Message codes: 1 is a timer tick, 0 is an SMS error, 2 means a code was sent, and 3 means
     * the submitted code was verified. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what != 1) {
                                dialog.dismiss();
                            }
                            if (msg.what == 1) {
                                waitTime--;
                                if (waitTime > 0) {
                                    mBtnSendVeri.setText(waitTime + "s后重新获取");
                                } else {
                                    // When the countdown ends: restore 30, switch between SMS and
                                    // voice for the next request, stop ticking and make the button
                                    // clickable again.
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
                            } else if (msg.what == 0) {
                                Utility.setSmsErrorToast(ForgetPwdActivity.this, msg.arg1);
                            } else if (msg.what == 2) {
                                Toasts.toastTxt(ForgetPwdActivity.this, "验证码已发送");
                            } else if (msg.what == 3) {
                                Logs.e(" 提交验证码成功");
                                // A ck value must exist before the reset request. If none is
                                // stored, Utility.getck fetches one and forgetPwd runs in its
                                // callback.
                                if (StringUtils.isEmpty(Constants.getCk(ForgetPwdActivity.this))) {
                                    Utility.getck(ForgetPwdActivity.this, new Utility.CKCallback() {
                                        @Override
                                        public void callback(CKBean ck) {
                                            // The phone and password are read from the fields when
                                            // this callback runs, not when the code was submitted.
                                            forgetPwd(mEtPhone.getText().toString(), mEtPwd.getText().toString());
                                        }
                                    });
                                } else {
                                    forgetPwd(mEtPhone.getText().toString(), mEtPwd.getText().toString());
                                }
                            }
                            return false;
                        }
                    });
    private Timer            timer;

    @Override
    public void onClick(View v) {
        // Read once for both buttons, since each needs a non-empty area code.
        String areaCode = mEtAreaCode.getText().toString();
        switch (v.getId()) {
        case R.id.regist_btn:
            if (StringUtils.isEmpty(areaCode)) {
                Toasts.toastID(this, R.string.input_area_code);
                return;
            }
            registBtnClcik();
            break;
        case R.id.regist_send_verification_btn:
            String phone = mEtPhone.getText().toString();
            if (StringUtils.isEmpty(areaCode)) {
                Toasts.toastID(this, R.string.input_area_code);
                return;
            }
            if (StringUtils.isEmpty(phone)) {
                Toasts.toastID(this, R.string.input_phone);
                return;
            }
            // The progress dialog appears only when the network check passes, but the code request
            // is made either way.
            if (SystemTool.checkNet(this)) {
                dialog.show();
            }
            if (voiceOrSms == 0) {
                SMSSDK.getVerificationCode(areaCode, phone);
            } else {
                SMSSDK.getVoiceVerifyCode(areaCode, phone);
            }
            // 开始倒计时，倒计时结束前按钮不可再次点击
            isTimeerPause = false;
            mBtnSendVeri.setClickable(false);
            break;
        }
        // Every click that passes the checks is also handed to TopTemplate. The early returns
        // above skip this call.
        super.onClick(v);
    }

    /**
     * 开始点击注册
     */
    private void registBtnClcik() {
        // The checks run in order and the first empty or mismatched field shows its toast. An
        // empty repeat-password field reuses the input_pwd message. Only the SMS code is verified
        // here; the password is sent later, from handler message 3.
        final String phone = mEtPhone.getText().toString();
        String veri = mEtVeri.getText().toString();
        final String pwd = mEtPwd.getText().toString();
        final String rePwd = mEtRePwd.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            Toasts.toastID(this, R.string.input_phone);
        } else if (StringUtils.isEmpty(veri)) {
            Toasts.toastID(this, R.string.input_veri);
        } else if (StringUtils.isEmpty(pwd)) {
            Toasts.toastID(this, R.string.input_pwd);
        } else if (StringUtils.isEmpty(rePwd)) {
            Toasts.toastID(this, R.string.input_pwd);
        } else if (!pwd.equals(rePwd)) {
            Toasts.toastID(this, R.string.pwd_no_match);
        } else {
            dialog.show();
            // The dialog shown here is dismissed by the handler's next non-tick message, either 0
            // for a failure or 3 for success.
            SMSSDK.submitVerificationCode(mEtAreaCode.getText().toString(), phone, veri);
        }
    }

    /**
     * 忘记密码
     * @param phone
     * @param pwd
     */
    private void forgetPwd(String phone, String pwd) {
        // Quietly does nothing if either value has been cleared since the code was submitted.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pwd)) {
            return;
        }
        HttpUtil.forgetPwd(this, phone, pwd, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                dialog.dismiss();
                // The Set-Cookie header is saved before the body is examined, whatever the result
                // code.
                String cookie = headers.get("Set-Cookie");
                CookieUtil.saveCookie(ForgetPwdActivity.this, cookie);
                try {
                    String result = new String(t, "UTF-8");
                    Logs.d(result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    // Code 200 returns RESULT_OK to the caller, which makes LoginActivity (request
                    // code 0) finish as well. Any other code shows the server's desc text.
                    if (resultBean.getCode() == 200) {
                        ForgetPwdActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        Toasts.toastTxt(ForgetPwdActivity.this, resultBean.getDesc());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                super.onSuccess(headers, t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dialog.dismiss();
                // errorNo -1 shows connect_fail; every other failure shows net_fail.
                if (errorNo == -1) {
                    Toasts.toastID(ForgetPwdActivity.this, R.string.connect_fail);
                } else {
                    Toasts.toastID(ForgetPwdActivity.this, R.string.net_fail);
                }
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Pausing first stops any further tick posts before the timer is cancelled and its queue
        // purged. The SMS callback is then unregistered.
        isTimeerPause = true;
        timer.cancel();
        timer.purge();
        SMSSDK.unregisterEventHandler(eventHandler);// 注销短信回调
        super.onDestroy();
    }

}
