/*
 * Changes the account's phone number after the new number is verified by a code from SMSSDK, sent
 * as an SMS or as a voice call. SMSSDK results arrive in the event handler and are passed to the
 * Handler as message codes, and all dialog and view work happens there. A once-per-second timer
 * drives the resend countdown on the button, but only while it is unpaused. Once the code is
 * accepted, the Handler makes sure a ck value is stored and then calls modify, which posts the new
 * number and password to the server. initData must run before any click, because it creates the
 * dialog and the timer and registers the SDK handler.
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
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 修改手机号码.
 */
public class ModifyPhoneActivity extends TopTemplate {
    @BindView(id = R.id.modify_phone_et)
    private EditText mEtPhone;
    @BindView(id = R.id.modify_verification_et)
    private EditText mEtVeri;
    @BindView(id = R.id.modify_pwd_et)
    private EditText mEtPwd;
    /**
     * click = true sends taps on this view and on the modify button to onClick below.
     */
    @BindView(click = true, id = R.id.modify_send_verification_btn)
    private Button mBtnSendVeri;
    @BindView(click = true, id = R.id.modify_btn)
    private EditText mBtnModify;
    @BindView(id = R.id.area_code)
    private EditText mEtAreaCode;
    @BindView(id = R.id.choose_area_tv)
    private TextView mTvChooseArea;
    
    private ProgressDialog dialog;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private EventHandler eh;
    private Timer timer;
    /**
     * Seconds left in the resend countdown; it is reset to 30 each time the countdown reaches
     * zero.
     */
    private int waitTime = 30;
    /**
     * Read on the timer thread and written on the UI thread; it is false only while a countdown is
     * running.
     */
    private boolean isTimeerPause = true;
    /**
     * 0 makes the next code request an SMS and 1 a voice call; the value flips each time a
     * countdown ends.
     */
    private int voiceOrSms = 0;
    
    @Override
    protected void init(LinearLayout content) {
        content.addView(getLayoutInflater().inflate(R.layout.activity_modify_phone, null), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setOurTitle("更换手机号");
    }

    @Override
    public void initData() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        dialog.setCancelable(false);
        
        // The daemon timer ticks every 1000 ms from the start, and the task only posts a message
        // while the countdown is unpaused.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
        
        // No views are touched here; each outcome becomes a Handler message code (0 error, 2 code
        // sent, 3 code accepted).
        eh=new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                // result 0: error, -1: complete; event 3: code submitted, 2: code requested
                if (result == SMSSDK.RESULT_ERROR) {
                    try {
                        // An error's data is a Throwable whose message is parsed as JSON; if
                        // parsing fails, the exception is caught and the user sees nothing.
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        JSONObject object = new JSONObject(throwable.getMessage());
                        int status = object.optInt("status");
                        if (status > 0) {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.arg1 = status;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                    }
                } else if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(3);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        
        SMSSDK.registerEventHandler(eh);

        mTvChooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindowTool.showAreaPopupWindow(getApplicationContext(), mTvChooseArea, mTvChooseArea, mEtAreaCode);
            }
        });
        
        // The area code can only be filled in by the chooser popup, not typed.
        mEtAreaCode.setEnabled(false);
        super.initData();
    }
    
    @Override
    public void onClick(View v) {
        // Both buttons check these two fields, so they are read before the switch.
        String phone = mEtPhone.getText().toString();
        String areaCode = mEtAreaCode.getText().toString();
        
        switch (v.getId()) {
            case R.id.modify_btn:
                String veri = mEtVeri.getText().toString();
                String pwd = mEtPwd.getText().toString();
                if (StringUtils.isEmpty(areaCode)) {
                    Toasts.toastID(this, R.string.input_area_code);
                    return;
                }
                if (StringUtils.isEmpty(phone)) {
                    Toasts.toastTxt(aty, "请输入新手机号码！");
                    return;
                }
                if (StringUtils.isEmpty(veri)) {
                    Toasts.toastTxt(aty, "请输入验证码！");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    Toasts.toastTxt(aty, "请输入密码！");
                    return;
                }
                // The dialog stays up until the Handler receives its next message, which is
                // usually the submit result.
                dialog.show();
                if (voiceOrSms == 0) {
                    SMSSDK.submitVerificationCode(areaCode, phone, veri);
                } else {
                    SMSSDK.submitVerificationCode(areaCode, phone, veri);
                }
                break;
            case R.id.modify_send_verification_btn:
                if (StringUtils.isEmpty(areaCode)) {
                    Toasts.toastID(this, R.string.input_area_code);
                    return;
                }
                if (StringUtils.isEmpty(phone)) {
                    Toasts.toastTxt(aty, "请输入新手机号码！");
                    return;
                }
                
                // The dialog is only shown when the network is available; the Handler dismisses it
                // on any message, including the first countdown tick.
                if (SystemTool.checkNet(this)) {
                    dialog.show();
                }
                if (voiceOrSms == 0) {
                    SMSSDK.getVerificationCode(areaCode, phone);
                } else {
                    SMSSDK.getVoiceVerifyCode(areaCode, phone);
                }
                // Unpausing starts the countdown; the button stays unclickable until waitTime runs
                // down to zero.
                isTimeerPause = false;
                mBtnSendVeri.setClickable(false);
                break;
        }
        // Any early return above skips this call to super.onClick.
        super.onClick(v);
    }
    
    /**
     * Dismisses the dialog opened in onClick before returning on empty input, so it does not stay
     * on screen.
     */
    private void modify(String newPhone, String pwd) {
        if (StringUtils.isEmpty(newPhone)) {
            dialog.dismiss();
            return;
        } else if (StringUtils.isEmpty(pwd)) {
            dialog.dismiss();
            return;
        }
        HttpUtil.modifyPhone(aty, newPhone, pwd, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                dialog.dismiss();
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                // Server code 200 means success: RESULT_OK is returned to the caller and the
                // screen closes; any other code shows the server's desc text.
                if (resultBean.getCode() == 200) {
                    Toasts.toastTxt(aty, "手机号码修改成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toasts.toastTxt(aty, resultBean.getDesc());
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dialog.dismiss();
                // errorNo -1 shows the connect_fail message and every other error shows net_fail.
                if (errorNo == -1) {
                    Toasts.toastID(aty, R.string.connect_fail);
                } else {
                    Toasts.toastID(aty, R.string.net_fail);
                }
                super.onFailure(errorNo, strMsg);
            }
        });
    }
    
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, and messages from the SDK and timer threads run there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, including each countdown tick.
            dialog.dismiss();
            if (msg.what == 1) {
                // Example: starting at 30, the first tick shows "29s后重新获取"; on the 30th tick
                // waitTime hits 0, resets to 30, switches SMS/voice mode, pauses and re-enables
                // the button.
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
            } else if(msg.what == 0){
                Utility.setSmsErrorToast(getApplicationContext(), msg.arg1);
            } else if (msg.what == 2) {
                if (waitTime > 0) {
                    Toasts.toastTxt(ModifyPhoneActivity.this, "验证码已发送");
                }
            } else if (msg.what == 3) {
                Logs.e("提交验证码成功");
                // Without a stored ck, one is fetched first and modify runs in its callback; the
                // phone and password fields are read only at that moment.
                if (StringUtils.isEmpty(Constants.getCk(ModifyPhoneActivity.this))) {
                    Utility.getck(ModifyPhoneActivity.this, new Utility.CKCallback() {
                        @Override
                        public void callback(CKBean ck) {
                            modify(mEtPhone.getText().toString(), mEtPwd.getText().toString());
                        }
                    });
                } else {
                    modify(mEtPhone.getText().toString(), mEtPwd.getText().toString());
                }
            }
            return false;
        }
    });
    
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread, so the tick is posted to the Handler instead of changing
            // views here.
            if (!isTimeerPause) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pausing and cancelling stop any further ticks, and unregistering stops SDK callbacks to
        // this destroyed activity.
        isTimeerPause = true;
        timer.cancel();
        timer.purge();
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroy();
    }
}
