/*
 * Shows and edits which sign-in methods are linked to the current account (phone number, QQ,
 * WeChat), and logs the user out. A status request fills bindResultBean, and the three rows and
 * the logout area are drawn from it. Taps either open the phone screens, start a third-party login
 * whose result comes back through the handler and is sent as a bind request, or confirm and send
 * an unbind request. Logout first uploads wordbook tags through LoginAndLoginOutHelper, then calls
 * the logout API, and only then clears the local tables and session. bindResultBean, clickPlat,
 * progressDialog and db are shared by all these callbacks.
 */
package com.dranoro.rrdict.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.dranoro.rrdict.mode.InfoBean;
import com.dranoro.rrdict.mode.IsBindBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.Sync.SyncTime;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.login.ModifyPhoneActivity;
import com.dranoro.rrdict.ui.activity.login.RegistActivity;
import com.dranoro.rrdict.ui.activity.login.api.LoginApi;
import com.dranoro.rrdict.ui.activity.login.api.OnLoginListener;
import com.dranoro.rrdict.ui.activity.login.api.Tool;
import com.dranoro.rrdict.ui.fragment.main.MineFragment;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * The screen's state lives in fields that the async callbacks and the handler read and write on
 * the main thread. Every row update goes through the view fields and through bindResultBean
 * together, so later taps pick the bind or unbind path from what is shown.
 */
public class BindActivity extends TopTemplate {
    /**
     * One dialog object is reused for the status fetch, the wordbook upload and logout; only its
     * message text changes between uses.
     */
    private ProgressDialog progressDialog;
    @BindView(click = true, id = R.id.phone_layout)
    private RelativeLayout  mLayoutPhone;
    @BindView(click = true, id = R.id.qq_img)
    private ImageView       mImgQQ;
    @BindView(id = R.id.qq_tv)
    private TextView        mTvQQ;
    @BindView(click = true, id = R.id.weixin_img)
    private ImageView       mImgWeixin;
    @BindView(id = R.id.weixin_tv)
    private TextView        mTvWeixin;
    /**
     * Shown as soon as any one of phone, QQ or WeChat is bound. Only the logout callback hides it
     * again; unbinding leaves it visible.
     */
    @BindView(click = true, id = R.id.login_out_layout)
    private LinearLayout    mLayoutLoginout;
    @BindView(click = true, id = R.id.loginout_tv)
    private TextView        mTvLoginout;
    @BindView(id = R.id.phone_left_tv)
    private TextView        mTvPhoneLeft;
    @BindView(id = R.id.phone_right_tv)
    private TextView        mTvPhoneRight;
    // Empty until the status arrives, as the rows are drawn: no phone, QQ and WeChat off.
    private IsBindBean      bindResultBean = new IsBindBean();

    @Override
    protected void init(LinearLayout bodyLayout) {
        // Inflates the screen body with a null parent and adds it to the container supplied by
        // TopTemplate, filling it in both directions.
        bodyLayout.addView(getLayoutInflater().inflate(R.layout.activity_bind, null),
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        // The same database handle is later passed to LoginAndLoginOutHelper and used by
        // loginOutCallback to wipe the wordbook tables.
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求数据，请稍后。。。");
        // The dialog stays up until the status callback answers, or until onResume finds no
        // network and cancels it.
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so returning from ModifyPhoneActivity or the
        // register screen redraws the rows from fresh server data.
        if (!SystemTool.checkNet(this)) {
            Toasts.toastID(this, R.string.no_net);
            progressDialog.cancel();
        } else {
            HttpUtil.getBindStatus(this, getBindStatusCallback);
        }
        super.onResume();
    }

    /**
     * Redraws all three rows from the status reply. Each row is tested on its own: an empty or
     * null value means unbound, and anything else is shown and marks the logout area visible.
     */
    private HttpCallBack getBindStatusCallback = new HttpCallBack() {

        @Override
        public void onSuccess(String string) {
            progressDialog.cancel();
            // A null body leaves bindResultBean and the views as they were; the dialog was already
            // cancelled above.
            if (string != null) {
                // Replaces the whole bean, so the values set by earlier bind or unbind callbacks
                // are overwritten by the server's view.
                bindResultBean = JSON.parseObject(string, IsBindBean.class);
                if (bindResultBean.getCode() == 200) {
                    if (StringUtils.isEmpty(bindResultBean.getPhone())) {
                        mTvPhoneLeft.setText("手机号");
                        mTvPhoneRight.setText("绑定手机号");
                        mTvPhoneRight.setTextColor(getResources().getColor(R.color.video_name));
                    } else {
                        mTvPhoneLeft.setText("更换手机号");
                        mTvPhoneRight.setText(bindResultBean.getPhone());
                        mTvPhoneRight.setTextColor(getResources().getColor(R.color.red));
                        mLayoutLoginout.setVisibility(View.VISIBLE);
                    }
                    // Example: a reply with qqNickname "abc" shows "QQ(abc)" with the switch on,
                    // while an empty qqNickname shows plain "QQ" with the switch off.
                    if (StringUtils.isEmpty(bindResultBean.getQqNickname())) {
                        mTvQQ.setText("QQ");
                        mImgQQ.setImageResource(R.drawable.switch_off);
                    } else {
                        mTvQQ.setText("QQ(" + bindResultBean.getQqNickname() + ")");
                        mImgQQ.setImageResource(R.drawable.switch_on);
                        mLayoutLoginout.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.isEmpty(bindResultBean.getWxNickname())) {
                        mTvWeixin.setText("微信");
                        mImgWeixin.setImageResource(R.drawable.switch_off);
                    } else {
                        mTvWeixin.setText("微信(" + bindResultBean.getWxNickname() + ")");
                        mImgWeixin.setImageResource(R.drawable.switch_on);
                        mLayoutLoginout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any code other than 200 only shows the server's desc text; the rows keep
                    // whatever they showed before.
                    Toasts.toastTxt(aty, bindResultBean.getDesc());
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            Toasts.toastID(aty, R.string.net_fail);
            progressDialog.cancel();
        }
    };

    @Override
    public void initWidget() {
        setOurTitle("账号和绑定");
    }

    /**
     * Records which switch was tapped last, "qq" or "weixin". The bind and unbind callbacks read
     * it later to decide which row to update, so it must be set before any request is sent.
     */
    private String clickPlat = "";

    @Override
    public void onClick(View v) {
        // Each case picks bind or unbind from the values held in bindResultBean, not from the
        // switch image.
        switch (v.getId()) {
            case R.id.phone_layout:
                // Binding opens RegistActivity with request code 1 and the "201" extra set to
                // true, so onActivityResult refetches status on success. Changing the number uses
                // a plain startActivity, and the refresh comes from onResume instead.
                if (StringUtils.isEmpty(bindResultBean.getPhone())) {
                    // 绑定手机号
                    Intent intent = new Intent(this, RegistActivity.class);
                    intent.putExtra("201", true);
                    startActivityForResult(intent, 1);
                } else {
                    // 更换手机号
                    Intent intent = new Intent(aty, ModifyPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.qq_img:
                // An early return here also skips super.onClick at the end of the method.
                if (!SystemTool.checkNet(this)) {
                    Toasts.toastID(this, R.string.no_net);
                    return;
                } else {
                    // Set before the async login or unbind starts, because the callbacks only
                    // learn the platform from this field.
                    clickPlat = "qq";
                    if (StringUtils.isEmpty(bindResultBean.getQqNickname())) {
                        // 绑定QQ
                        Platform platform = ShareSDK.getPlatform(QQ.NAME);
                        // When Tool.canGetUserInfo refuses the QQ platform, only the platform name
                        // is logged and the user sees nothing. The WeChat branch below shows a
                        // toast in the same case.
                        if (Tool.canGetUserInfo(platform)) {
                            loginOther(platform.getName());
                        } else {
                            Logs.i(platform.getName());
                            return;
                        }
                    } else {
                        // 取消绑定QQ
                        DialogTool.createNormalDialog(aty, "确定解除QQ绑定？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!SystemTool.checkNet(aty)) {
                                    Toasts.toastID(aty, R.string.no_net);
                                    dialog.cancel();
                                } else {
                                    // Network is checked again inside the dialog, because it may
                                    // have dropped while the dialog was open. The QQ path passes 1
                                    // to removeBind.
                                    HttpUtil.removeBind(aty, 1, unBindQQOrWechatCallback);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                    }
                }
                break;
            case R.id.weixin_img:
                if (!SystemTool.checkNet(this)) {
                    Toasts.toastID(this, R.string.no_net);
                    return;
                } else {
                    // Any value other than "qq" makes both callbacks update the WeChat row.
                    clickPlat = "weixin";
                    if (StringUtils.isEmpty(bindResultBean.getWxNickname())) {
                        // 绑定微信
                        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                        if (Tool.canGetUserInfo(platform)) {
                            loginOther(platform.getName());
                        } else {
                            Toasts.toastTxt(this, "您还没有安装微信，请安装后再登录！");
                            return;
                        }
                    } else {
                        // 取消绑定微信
                        DialogTool.createNormalDialog(aty, "确定解除微信绑定？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!SystemTool.checkNet(aty)) {
                                    Toasts.toastID(aty, R.string.no_net);
                                    dialog.cancel();
                                } else {
                                    // The WeChat path passes 0 to removeBind; the result goes to
                                    // the same callback as QQ, which tells the two apart through
                                    // clickPlat.
                                    HttpUtil.removeBind(aty, 0, unBindQQOrWechatCallback);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                }
                break;
            case R.id.loginout_tv:
                if (!SystemTool.checkNet(this)) {
                    Toasts.toastID(this, R.string.no_net);
                    return;
                } else {
                    // loginout only opens a confirmation dialog; the network calls start after the
                    // user agrees.
                    loginout();
                }

                break;
            default:
                break;
        }
        // Reached only for the phone row, the default case and any path that did not return early.
        super.onClick(v);
    }

    private LoginApi api;

    /**
     * Builds a new LoginApi on each call and ties it to the activity's handler. Authorization
     * results arrive there as MSG_AUTH_COMPLETE, not through the listener, whose methods both
     * return false.
     */
    private void loginOther(String platType) {
        api = new LoginApi(handler);
        api.setPlatform(platType);
        api.setOnLoginListener(new OnLoginListener() {

            @Override
            public boolean onRegister(String info) {
                return false;
            }

            @Override
            public boolean onLogin() {
                return false;
            }
        });
        api.login(this);
    }

    /**
     * Handles the server's answer to a bind request sent from the handler. On 200 it turns on the
     * row chosen by clickPlat, stores the returned nickname in bindResultBean and shows the logout
     * area.
     */
    private HttpCallBack bindQQOrWechatCallback   = new HttpCallBack() {

                                                      @Override
                                                      public void onSuccess(String t) {
                                                          InfoBean resultBean = JSON.parseObject(t, InfoBean.class);
                                                          if (resultBean.getCode() == 200) {
                                                              // Raises the shared Constants.needToSync flag after
                                                              // any change to the account's bindings; unbind and
                                                              // logout set it too.
                                                              Constants.needToSync = true;
                                                              if (clickPlat.equals("qq")) {
                                                                  mImgQQ.setImageResource(R.drawable.switch_on);
                                                                  bindResultBean.setQqNickname(resultBean.getNickname());
                                                                  mTvQQ.setText("QQ(" + resultBean.getNickname() + ")");
                                                              } else {
                                                                  mImgWeixin.setImageResource(R.drawable.switch_on);
                                                                  bindResultBean.setWxNickname(resultBean.getNickname());
                                                                  mTvWeixin.setText("微信(" + resultBean.getNickname() + ")");
                                                              }
                                                              Toasts.toastTxt(aty, "绑定成功");
                                                              mLayoutLoginout.setVisibility(View.VISIBLE);
                                                          } else if (resultBean.getCode() == 201) {
                                                              Toasts.toastTxt(BindActivity.this,
                                                                                resultBean.getDesc());
                                                              Intent intent = new Intent(BindActivity.this, RegistActivity.class);
                                                              intent.putExtra("201", true);
                                                              startActivityForResult(intent, 1);
                                                          } else {
                                                              Toasts.toastTxt(BindActivity.this,
                                                                                resultBean.getDesc());
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(int errorNo, String strMsg) {

                                                      }
                                                  };

    /**
     * Handles the answer to an unbind request. On 200 the chosen row's nickname is set to an empty
     * string, so StringUtils.isEmpty is true and the next tap on that switch takes the bind path.
     */
    private HttpCallBack unBindQQOrWechatCallback = new HttpCallBack() {

                                                      @Override
                                                      public void onSuccess(String t) {
                                                          ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                                                          if (resultBean.getCode() == 200) {
                                                              Constants.needToSync = true;
                                                              if (clickPlat.equals("qq")) {
                                                                  mImgQQ.setImageResource(R.drawable.switch_off);
                                                                  bindResultBean.setQqNickname("");
                                                                  mTvQQ.setText("QQ");
                                                              } else {
                                                                  mImgWeixin.setImageResource(R.drawable.switch_off);
                                                                  bindResultBean.setWxNickname("");
                                                                  mTvWeixin.setText("微信");
                                                              }
                                                              Toasts.toastTxt(aty, "解除绑定成功");
                                                          } else {
                                                              Toasts.toastTxt(BindActivity.this,
                                                                                resultBean.getDesc());
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(int errorNo, String strMsg) {

                                                      }
                                                  };

    /**
     * Uploads local wordbook tags before logging out, because the local tables are wiped once
     * logout succeeds.
     */
    private void loginout() {
        DialogTool.createNormalDialog(aty, "确定退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 在退出的时候判断是否有需要同步的生词本
                LoginAndLoginOutHelper helper = new LoginAndLoginOutHelper(db, BindActivity.this, handler);
                // The same progress dialog is reused with a new message. It stays visible through
                // the upload and the logout request until loginOutCallback cancels it on success.
                progressDialog.setMessage("正在同步生词本数据...");
                progressDialog.show();
                helper.syncUpTag();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();

    }

    /**
     * Runs after the logout request. On 200 it clears local wordbook data, the stored cookie and
     * login flags, resets the rows, and finishes with RESULT_OK.
     */
    private HttpCallBack loginOutCallback = new HttpCallBack() {

                                              @Override
                                              public void onSuccess(String t) {
                                                  if (t != null) {
                                                      ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                                                      if (resultBean.getCode() == 200) {
                                                          // 清空所有生词本
                                                          db.deleteAll(WordBookTagBean.class);
                                                          // Removing each table's sqlite_sequence row resets
                                                          // its AUTOINCREMENT counter, so rows inserted after
                                                          // the next login start numbering again from 1.
                                                          db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookTagBean'");
                                                          db.deleteAll(WordBookBean.class);
                                                          db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'WordBookBean'");
                                                          db.deleteAll(SyncTime.class);
                                                          db.executeBySqlNoError("DELETE FROM sqlite_sequence WHERE name = 'SyncTime'");
                                                          // Queries the tag table again only to log its size;
                                                          // after the deletes above it is expected to be 0.
                                                          List<WordBookTagBean> tagList = db.queryAll(WordBookTagBean.class);
                                                          Logs.i(tagList.size() + "");
                                                          Constants.needToSync = true;
                                                          // 登出
                                                          PreferenceHelper.write(aty, Constants.SHAREDPREFERENCENAME,
                                                                                   Constants.COOKIE, "");
                                                          MineFragment.is_login = false;
                                                          Constants.myComBean = null;
                                                          // Puts the rows back in the same state the status
                                                          // callback draws for an account with nothing bound.
                                                          mTvPhoneLeft.setText("手机号");
                                                          mTvPhoneRight.setText("绑定手机号");
                                                          mTvPhoneRight.setTextColor(getResources().getColor(R.color.video_name));
                                                          mTvQQ.setText("QQ");
                                                          mImgQQ.setImageResource(R.drawable.switch_off);
                                                          mTvWeixin.setText("微信");
                                                          mImgWeixin.setImageResource(R.drawable.switch_off);
                                                          mLayoutLoginout.setVisibility(View.GONE);
                                                          bindResultBean.setQqNickname("");
                                                          bindResultBean.setWxNickname("");
                                                          bindResultBean.setPhone("");
                                                          progressDialog.cancel();
                                                          Intent intent = new Intent(BindActivity.this,
                                                                                       MainActivity.class);
                                                          // Sets the result before finish so the calling
                                                          // screen receives RESULT_OK together with an intent
                                                          // naming MainActivity.
                                                          setResult(RESULT_OK, intent);
                                                          finish();
                                                      } else {
                                                          Toasts.toastTxt(BindActivity.this, resultBean.getDesc());
                                                      }
                                                  }
                                              }

                                              @Override
                                              public void onFailure(int errorNo, String strMsg) {
                                                  // An errorNo of -1 gets the connect_fail message,
                                                  // and any other error gets net_fail. The progress
                                                  // dialog is not cancelled on this path.
                                                  if (errorNo == -1) {
                                                      Toasts.toastID(BindActivity.this, R.string.connect_fail);
                                                  } else {
                                                      Toasts.toastID(BindActivity.this, R.string.net_fail);
                                                  }
                                              }
                                          };
    /**
     * Opened in initData and shared by the logout helper and loginOutCallback.
     */
    private SQLiteDB               db;

    /**
     * Receives the results of both async flows: LoginApi posts MSG_AUTH_COMPLETE, and the handler
     * reacts to SYNC_UP_OVER in the logout flow. Returning false lets Handler.handleMessage run
     * after this callback.
     */
    private Handler handler            = new Handler(new Handler.Callback() {
                                           @Override
                                           public boolean handleMessage(Message msg) {
                                               switch (msg.what) {
                                                   case LoginApi.MSG_AUTH_COMPLETE:
                                                       // msg.obj must be the authorized Platform. Its
                                                       // stored user id, user name and icon are sent with
                                                       // the platform name, and the reply goes to
                                                       // bindQQOrWechatCallback.
                                                       Platform loginPlat = (Platform) msg.obj;
                                                       HttpUtil.bindQQOrWechat(aty, loginPlat.getName(),
                                                                                 loginPlat.getDb().getUserId(),
                                                                                 loginPlat.getDb().getUserName(),
                                                                                 loginPlat.getDb().getUserIcon(),
                                                                                 bindQQOrWechatCallback);
                                                       break;
                                                   case LoginAndLoginOutHelper.SYNC_UP_OVER:
                                                       // The tag upload has finished, so the logout request
                                                       // is sent only now, and loginOutCallback can then
                                                       // clear the tables.
                                                       progressDialog.setMessage("正在退出。。。");
                                                       HttpUtil.logout(aty, loginOutCallback);
                                                       break;
                                                   default:
                                                       break;
                                               }
                                               return false;
                                           }
                                       });

    @Override
    protected void onDestroy() {
        // Drops queued messages, including pending auth or sync results, so the handler does not
        // start network calls after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns refetch the status. Request code 1 is used by both the
        // phone-bind tap and the 201 bind reply.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    HttpUtil.getBindStatus(this, getBindStatusCallback);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
