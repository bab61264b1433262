/*
 * Changes the account password. The three fields are checked first, then the old and new passwords
 * are sent to the server with HttpUtil.modifyPwd. A progress dialog that cannot be cancelled
 * covers the wait. Server code 200 closes the screen; any other code shows the server's desc, and
 * network failures map to one of two messages.
 */
package com.dranoro.rrdict.ui.activity.login;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.util.Toasts;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 修改密码.
 */
public class ModifyPwdActivity extends TopTemplate {
    @BindView(id = R.id.old_pwd_et)
    private EditText mEtOldPwd;
    @BindView(id = R.id.new_pwd_et)
    private EditText mEtNewPwd;
    @BindView(id = R.id.re_new_pwd_again_et)
    private EditText mEtReNewPwd;
    @BindView(click = true, id = R.id.modify_pwd_btn)
    private Button mBtnModifyPwd;
    
    @Override
    protected void init(LinearLayout content) {
        content.addView(getLayoutInflater().inflate(R.layout.activity_change_pwd, null), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setOurTitle("修改密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_pwd_btn:
                final String oldPwd = mEtOldPwd.getText().toString();
                String newPwd = mEtNewPwd.getText().toString();
                String reNewPwd = mEtReNewPwd.getText().toString();
                if (StringUtils.isEmpty(oldPwd)) {
                    Toasts.toastTxt(this, "请输入旧密码！");
                    return;
                }
                if (StringUtils.isEmpty(newPwd)) {
                    Toasts.toastTxt(this, "请输入新密码！");
                    return;
                }
                if (StringUtils.isEmpty(reNewPwd)) {
                    Toasts.toastTxt(this, "请再次输入新密码！");
                    return;
                }
                // The match is exact and case-sensitive with no trimming, so "abc " and "abc" are
                // rejected as different.
                if (!newPwd.equals(reNewPwd)) {
                    Toasts.toastTxt(this, "新密码输入不一致，请重新输入！");
                    return;
                }
                // A new dialog is made on each submit, and because it cannot be cancelled the user
                // cannot tap submit again while a request is pending; both callbacks dismiss it.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("请稍后...");
                dialog.setCancelable(false);
                dialog.show();
                HttpUtil.modifyPwd(this, oldPwd, newPwd, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        dialog.dismiss();
                        ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                        // Code 200 means success; the screen closes without setting a result.
                        if (resultBean.getCode() == 200) {
                            Toasts.toastTxt(ModifyPwdActivity.this, getString(R.string.pwd_modify_suc));
                            finish();
                        } else {
                            Toasts.toastTxt(ModifyPwdActivity.this, resultBean.getDesc());
                        }
                        super.onSuccess(t);
                    }
                    
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        dialog.dismiss();
                        // errorNo -1 shows the connect_fail message and every other error shows
                        // net_fail.
                        if (errorNo == -1) {
                            Toasts.toastID(ModifyPwdActivity.this, R.string.connect_fail);
                        } else {
                            Toasts.toastID(ModifyPwdActivity.this, R.string.net_fail);
                        }
                        super.onFailure(errorNo, strMsg);
                    }
                });
                break;
        }
        // Each failed check above returns early and so skips this call.
        super.onClick(v);
    }
}
