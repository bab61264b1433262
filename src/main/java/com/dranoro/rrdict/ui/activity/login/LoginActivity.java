/*
 * Signs the user in with a phone and password, or through a WeChat or QQ account via ShareSDK, and
 * opens the registration and password-reset screens. Both sign-in paths first run
 * helper.syncUpTag. When the handler receives SYNC_UP_OVER, it either calls HttpUtil.otherLogin
 * with the platform profile or validates the form and calls HttpUtil.login. Both requests report
 * to loginCallback, which on code 200 clears the local word-book tables, sets needToSync and
 * broadcasts the login. The isOtherLogin and platform fields carry state from the click or the
 * authorization to the later SYNC_UP_OVER message.
 */
package com.dranoro.rrdict.ui.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.LoginAndLoginOutHelper;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.activity.login.api.LoginApi;
import com.dranoro.rrdict.ui.activity.login.api.OnLoginListener;
import com.dranoro.rrdict.ui.activity.login.api.Tool;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.CookieUtil;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class LoginActivity extends TopTemplate {
    /**
     * Created in init and shared with the helper. loginCallback also uses it to clear local tables
     * after a successful login.
     */
    private SQLiteDB                   db;
    @BindView(id = R.id.login_bg_layout)
    private RelativeLayout        bgLayout;
    @BindView(click = true, id = R.id.login_regist_tv)
    private TextView              mTvRegist;
    @BindView(click = true, id = R.id.login_btn)
    private Button                mBtnLogin;
    @BindView(click = true, id = R.id.login_qq)
    private ImageView             mImgQQ;
    @BindView(click = true, id = R.id.login_wx)
    private ImageView             mImgWX;
    @BindView(id = R.id.login_phone_et)
    private EditText              mEtPhone;
    @BindView(id = R.id.login_pwd_et)
    private EditText              mEtPwd;
    @BindView(click = true, id = R.id.login_forget_pwd_tv)
    private TextView              mTvForgetPwd;
    /**
     * Built with db, this activity and handler, and the handler processes its SYNC_UP_OVER
     * message.
     */
    private LoginAndLoginOutHelper helper;
    private ProgressDialog             progressDialog;


    /**
     * Shared by phone login and third-party login, so both get the same cookie saving, table reset
     * and navigation.
     */
    public HttpCallBack loginCallback = new HttpCallBack() {
        @Override
        public void onSuccess(Map<String, String> headers, byte[] t) {
            progressDialog.cancel();
            String cookie = headers.get("Set-Cookie");
            CookieUtil.saveCookie(aty, cookie);
            try {
                String result = new String(t, "UTF-8");
                Logs.d(result);
                ResultBean bean = JSON.parseObject(result, ResultBean.class);
                if (bean.getCode() == 200) {
                    //成功
                    db.deleteAll(WordBookTagBean.class);
                    db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookTagBean'");
                    db.deleteAll(WordBookBean.class);
                    db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookBean'");
                    db.deleteAll(SyncTime.class);
                    db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'SyncTime'");
                    Constants.needToSync = true;
                    sendBroadcast(new Intent().setAction(getString(R.string.login_broadcast)));
                    // login_broadcast is always sent first. When opened with is_from_mine,
                    // RESULT_OK goes back to the caller; otherwise learen_broadcast is also sent
                    // before finishing.
                    if (getIntent().getBooleanExtra("is_from_mine", false)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
                        finish();
                    }
                }  else if (bean.getCode() == 201) {
                    is201 = true;
                    Toasts.toastTxt(aty, bean.getDesc());
                    Intent registIntent = new Intent(aty, RegistActivity.class);
                    registIntent.putExtra("201", true);
                    startActivityForResult(registIntent, 1);
                } else {
                    Toasts.toastTxt(aty, bean.getDesc());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            super.onSuccess(headers, t);
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            progressDialog.cancel();
            if (errorNo == -1) {
                Toasts.toastID(aty, R.string.connect_fail);
            } else {
                Toasts.toastID(aty, R.string.net_fail);
            }
            super.onFailure(errorNo, strMsg);
        }
    };
    private boolean                is201 = false;
    /**
     * Decides which request follows SYNC_UP_OVER. It is false after the login button and true
     * after a third-party authorization completes.
     */
    private boolean isOtherLogin = false;


    @Override
    protected void init(LinearLayout mContent) {
        mContent.addView(getLayoutInflater().inflate(R.layout.activity_login, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setOurTitle("登录");
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        progressDialog = new ProgressDialog(this);
        // The message mentions word-book syncing because the same dialog covers the tag upload
        // that runs before every login request.
        progressDialog.setMessage("正在同步生词本数据...");
        helper = new LoginAndLoginOutHelper(db, this, handler);
    }

    @Override
    public void initData() {
        // nextInt(5) gives 0 to 4, and each value selects one of five backgrounds.
        int randNum = new Random().nextInt(5);
        Logs.d(""+randNum);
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
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Without a network no click is handled at all, including the register and forgot-password
        // links, and the early return also skips super.onClick.
        if (!SystemTool.checkNet(this)) {
            Toasts.toastID(this, R.string.no_net);
            return;
        }
        switch (v.getId()) {
        case R.id.login_btn:
            if (!SystemTool.checkNet(this)) {
                Toasts.toastID(aty, R.string.no_net);
                return;
            }
            // The fields are not checked here. The sync runs first, and loginClick validates them
            // only after SYNC_UP_OVER.
            isOtherLogin = false;
            progressDialog.show();
            helper.syncUpTag();
            break;
        case R.id.login_wx:
            Platform wechatplatform = ShareSDK.getPlatform(Wechat.NAME);
            // Returns when the platform cannot provide user info. WeChat shows a toast, while QQ
            // only logs the platform name.
            if (!Tool.canGetUserInfo(wechatplatform)) {
                Toasts.toastTxt(this, "您还没有安装微信，请安装后再登录！");
                return;
            }
            loginOther(wechatplatform.getName());
            break;
        case R.id.login_qq:
            Platform qqplatform = ShareSDK.getPlatform(QQ.NAME);
            if (!Tool.canGetUserInfo(qqplatform)) {
                Logs.i(qqplatform.getName());
                return;
            }
            loginOther(qqplatform.getName());
            break;
        case R.id.login_regist_tv:
            Intent registIntent = new Intent(aty, RegistActivity.class);
            startActivityForResult(registIntent, 1);
            break;
        case R.id.login_forget_pwd_tv:
            Intent intent = new Intent(aty, ForgetPwdActivity.class);
            startActivityForResult(intent, 0);
            break;
        }
        super.onClick(v);
    }

    private void loginOther(String platformName) {
        // The LoginApi is given handler, so the completed authorization arrives there as
        // MSG_AUTH_COMPLETE with the Platform in obj.
        LoginApi api = new LoginApi(handler);
        api.setPlatform(platformName);
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onRegister(String result) {
                return false;
            }
            @Override
            public boolean onLogin() {
                return false;
            }
        });
        api.login(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. Request code 0 is the password reset and 1 is registration,
        // reached either from the link or from a 201 reply; both broadcast learen_broadcast and
        // finish with RESULT_OK.
        if (resultCode == RESULT_OK) {
            sendBroadcast(new Intent().setAction(getString(R.string.learen_broadcast)));
            if (requestCode == 0) {
                // 忘记密码
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 1) {
                // 注册成功
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始点击登录
     */
    private void loginClick() {
        final String phone = mEtPhone.getText().toString();
        final String pwd = mEtPwd.getText().toString();

        // The dialog shown by the login button is cancelled here, since validation fails only
        // after the sync has run.
        if (StringUtils.isEmpty(phone)) {
            progressDialog.cancel();
            Toasts.toastID(aty, R.string.input_phone);
        } else if (StringUtils.isEmpty(pwd)) {
            progressDialog.cancel();
            Toasts.toastID(aty, R.string.input_pwd);
        } else {
            // As in the password reset, a ck value is fetched first when none is stored, and login
            // then runs in its callback.
            if (StringUtils.isEmpty(Constants.getCk(this))) {
                Utility.getck(this, new Utility.CKCallback() {

                    @Override
                    public void callback(CKBean ck) {
                        login(phone, pwd);
                    }
                });
            } else {
                login(phone, pwd);
            }
        }
    }

    /**
     * 登录
     */
    private void login(String phone, String pwd) {
        HttpUtil.login(aty, phone, pwd, loginCallback);
    }

    /**
     * Set on MSG_AUTH_COMPLETE and read on SYNC_UP_OVER when isOtherLogin is true.
     */
    private Platform platform;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LoginApi.MSG_AUTH_COMPLETE://第一个回调
                    platform = (Platform) msg.obj;
                    isOtherLogin = true;
                    // The dialog is shown only when some tags are still marked sync=0, but the
                    // sync itself always runs, so SYNC_UP_OVER can follow.
                    List<WordBookTagBean> syncUpTaBeans = db.query(WordBookTagBean.class, "sync=?", new String[]{"0"});
                    if (!syncUpTaBeans.isEmpty()) {
                        progressDialog.show();
                    }
                    helper.syncUpTag();
                    break;
                case LoginAndLoginOutHelper.SYNC_UP_OVER://同步完以后再回调
                    if (isOtherLogin) {
                        // Sends the platform name and the user id, name and icon stored on the
                        // authorized platform, reporting to the same loginCallback as phone login.
                        HttpUtil.otherLogin(LoginActivity.this, platform.getName(), platform.getDb().getUserId(),
                                platform.getDb().getUserName(), platform.getDb().getUserIcon(), loginCallback);
                    } else {
                        loginClick();
                    }
                    break;
            }
            return false;
        }
    });
}
