/*
 * Starts sign-in through the ShareSDK platform named by setPlatform and acts as that platform's
 * action listener. login stores the context and asks the platform for user info; ShareSDK then
 * calls back onComplete, onError or onCancel. Only a completed user-info action reaches the
 * handler, and only when no listener has claimed the login. Errors and cancels end in a log line
 * and a toast and send nothing to the handler.
 */
package com.dranoro.rrdict.ui.activity.login.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dranoro.rrdict.util.Logs;
import com.dranoro.rrdict.util.Toasts;

import java.util.HashMap;

/**
 * QQ / WeChat sign-in through ShareSDK. When the platform has authorised the user, message 888
 * with the {@link Platform} as obj goes to the caller's handler, which reads the user id, name and
 * icon from {@code platform.getDb()}.
 */
public class LoginApi implements PlatformActionListener {
    public static final int MSG_AUTH_COMPLETE = 888;

    private Handler handler;
    private String platform;
    private OnLoginListener loginListener;
    private Context context;

    public LoginApi(Handler handler) {
        this.handler = handler;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * setPlatform must be called first. With no platform name, or when getPlatform returns null,
     * login returns without a toast or a message, though the context is still stored.
     */
    public void login(Context context) {
        this.context = context;
        if (platform == null) {
            return;
        }
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // The result comes back to onComplete with action ACTION_USER_INFOR, the only action
        // onComplete acts on.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            if (loginListener != null && loginListener.onLogin()) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Logs.e(platform.getName() + " 授权失败: " + t.getMessage());
        // context is the one passed to the most recent login call, which is why login stores it
        // before any early return.
        Toasts.toastTxt(context, "授权失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Logs.e(platform.getName() + " 授权取消");
        Toasts.toastTxt(context, "授权已取消");
    }
}
