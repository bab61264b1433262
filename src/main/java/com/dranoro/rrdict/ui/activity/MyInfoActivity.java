/*
 * Lets the user edit profile fields and replace the avatar. initData reads an InfoBean passed as
 * the "info" extra, fills the three text fields, and loads its picture into the head image after a
 * 300 ms post. Submitting validates the input, shows a non-cancelable progress dialog and sends
 * the fields through HttpUtil.modifyInfo, whose callback hides the dialog and finishes with
 * RESULT_OK when the server answers code 200. Tapping the head area asks for the camera permission
 * under request code 1; once it is granted, permissionSuc opens the avatar picker, previews the
 * chosen image and uploads it.
 */
package com.dranoro.rrdict.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.InfoBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.PermissionUtil;
import com.dranoro.rrdict.util.Toasts;

import java.io.File;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class MyInfoActivity extends TopTemplate implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionUtil.PermissionCallback {
    @BindView(id = R.id.info_head_img)
    private ImageView mImgHead;
    @BindView(id = R.id.info_name)
    private EditText mEtName;
    @BindView(id = R.id.info_nickname)
    private EditText mEtNickName;
    @BindView(id = R.id.info_email)
    private EditText mEtEmail;
    @BindView(click = true, id = R.id.info_submit)
    private TextView mTvSubmit;
    @BindView(click = true, id = R.id.info_head_layout)
    private RelativeLayout mLayoutHead;
    /**
     * Null when the starter passes no "info" extra; the fields then start empty and the default
     * head image stays.
     */
    private InfoBean infoBean;
    /**
     * Created in initData and shared by the submit path and modifyCallBack; it can't be cancelled
     * by the user, so only the callback closes it.
     */
    private ProgressDialog dialog;

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    protected void init(LinearLayout container) {
        container.addView(getLayoutInflater().inflate(
                        R.layout.activity_my_info, null), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        setOurTitle("我的资料");
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        dialog.setCancelable(false);

        infoBean = (InfoBean) getIntent().getSerializableExtra("info");
        if (null != infoBean) {
            // The picture load is posted to the image view with a 300 ms delay; placeholder and
            // error both fall back to default_head when no picture can be loaded.
            mImgHead.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Glide.with(MyInfoActivity.this).load(infoBean.getPic())
                            .placeholder(R.drawable.default_head)
                            .error(R.drawable.default_head).crossFade()
                            .into(mImgHead);
                }
            }, 300);

            mEtNickName.setText(infoBean.getNickname());
            mEtName.setText(infoBean.getRealName());
            mEtEmail.setText(infoBean.getEmail());
        }
        super.initData();
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_head_layout: // 更换头像
                // Request code 1 must match the check in onRequestPermissionsResult, which opens
                // the picker when the permission is granted.
                PermissionUtil.isPermissionGranted(this,
                        new String[]{Manifest.permission.CAMERA,}, 1, this);
                break;
            case R.id.info_submit: // 提交资料
                String nickName = mEtNickName.getText().toString();
                String name = mEtName.getText().toString();
                String email = mEtEmail.getText().toString();
                // A nickname is required; the early return also skips super.onClick.
                if (StringUtils.isEmpty(nickName)) {
                    Toasts.toastTxt(this, getString(R.string.no_nickname));
                    return;
                }
                // Email is optional, but a non-empty value must pass StringUtils.isEmail.
                if (!StringUtils.isEmpty(email)) {
                    if (!StringUtils.isEmail(email)) {
                        Toasts.toastTxt(this, getString(R.string.email_error));
                        return;
                    }
                }
                dialog.show();
                // Arguments go in the order nickname, email, real name, not the order in which the
                // fields are read above.
                HttpUtil.modifyInfo(this, nickName, email, name, modifyCallBack);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Both paths dismiss the dialog first. Only code 200 counts as success; any other code shows
     * the server's desc and keeps the screen open for another try.
     */
    private HttpCallBack modifyCallBack = new HttpCallBack() {

        @Override
        public void onSuccess(String response) {
            dialog.dismiss();
            // A null body only closes the dialog, with no message.
            if (null != response) {
                Logs.e(response);
                ResultBean resultBean = JSON.parseObject(response,
                        ResultBean.class);
                if (200 == resultBean.getCode()) {
                    Toasts.toastID(MyInfoActivity.this, R.string.info_modify_suc);
                    // RESULT_OK tells the starting activity that the save succeeded, and finish
                    // closes this screen.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toasts.toastTxt(MyInfoActivity.this, resultBean.getDesc());
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            dialog.dismiss();
            // errorNo -1 is reported as a connection failure, any other code as a general network
            // failure.
            if (-1 == errorNo) {
                Toasts.toastID(aty, R.string.connect_fail);
            } else {
                Toasts.toastID(aty, R.string.net_fail);
            }

        }

    };

    @Override
    public void onBackPressed() {
        // Backing out also returns RESULT_OK, so the caller gets the same result whether or not
        // the fields were saved, e.g. after only an avatar upload.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = true;
        // Only the first grant result of request 1 is checked. A denial shows a toast and the
        // picker isn't opened, nor is it for another request or an empty (interrupted) result.
        if (requestCode == 1 && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toasts.toastTxt(MyInfoActivity.this, getString(R.string.permission_toast));
                result = false;
            }
        } else {
            result = false;
        }
        if (result) {
            permissionSuc();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionSuc() {
        try {
            // The delegate runs when the picker finishes; a null result or missing image info
            // changes nothing.
            final TuAvatarComponent component = TuSdkGeeV1.avatarCommponent(
                    this, new TuSdkComponent.TuSdkComponentDelegate() {
                        @Override
                        public void onComponentFinished(
                                TuSdkResult result,
                                Error error,
                                TuFragment lastFragment) {
                            // 处理获取的结果数据
                            if (result != null && result.imageSqlInfo != null) {
                                // The local file is previewed at once, before the upload, so the
                                // head shows the new image even if the upload then fails.
                                String headPath = result.imageSqlInfo.path;
                                final File picFile = new File(result.imageSqlInfo.path);
                                Glide.with(MyInfoActivity.this).load(headPath)
                                        .placeholder(R.drawable.default_head)
                                        .error(R.drawable.default_head).crossFade()
                                        .into(mImgHead);
                                HttpUtil.uploadPic(
                                        MyInfoActivity.this,
                                        picFile,
                                        new HttpCallBack() {
                                            @Override
                                            public void onSuccess(
                                                    String response) {
                                                ResultBean resultBean = JSON.parseObject(response,
                                                        ResultBean.class);
                                                // An empty body parses to null and shows nothing.
                                                if (null != resultBean && 200 == resultBean.getCode()) {
                                                    // The local file is deleted only after a 200 reply;
                                                    // a failed or rejected upload leaves it on disk.
                                                    if (picFile.exists()) {
                                                        picFile.delete();
                                                    }
                                                    Toasts.toastID(MyInfoActivity.this, R.string.head_ic_upload_suc);

                                                } else if (null != resultBean) {
                                                    Toasts.toastTxt(MyInfoActivity.this, resultBean.getDesc());
                                                }
                                                super.onSuccess(response);
                                            }

                                            @Override
                                            public void onFailure(
                                                    int errorNo,
                                                    String strMsg) {
                                                if (-1 == errorNo) {
                                                    Toasts.toastID(MyInfoActivity.this, R.string.connect_fail);
                                                } else {
                                                    Toasts.toastID(MyInfoActivity.this, R.string.net_fail);
                                                }
                                                super.onFailure(errorNo, strMsg);
                                            }
                                        });

                            }
                        }
                    }
            );
            // 不自动跳转到照片列表
            component.componentOption().albumListOption().setDisableAutoSkipToPhotoList(true);
            // 编辑后的图片保存到相册，不保存到临时文件
            component.componentOption().editTurnAndCutOption().setSaveToAlbum(true);
            component.componentOption().editTurnAndCutOption().setSaveToTemp(false);
            // 关闭滤镜功能
            component.componentOption().cameraOption().setEnableFilters(false);
            // The options above must be set before showComponent, which opens the picker; it
            // closes itself when the user completes it.
            component.setAutoDismissWhenCompleted(true).showComponent();
        } catch (Exception e) {
            // Any failure while building or showing the picker is only printed, and the screen
            // stays as it was.
            e.printStackTrace();
        }
    }
}
