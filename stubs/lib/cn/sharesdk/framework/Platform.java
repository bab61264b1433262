/*
 * Stand-in for Mob ShareSDK's Platform (one sign-in service such as QQ or WeChat), written for
 * this project. No outside app or server is asked: showUser() "signs in" with the account given
 * by System properties, keyed by the platform name (QQ.NAME = "QQ", Wechat.NAME = "Wechat"):
 *   sharesdk.NAME.userId, sharesdk.NAME.userName, sharesdk.NAME.userIcon  the account handed back
 *   sharesdk.NAME.installed  "false" makes the platform's app count as not installed (default true)
 *   sharesdk.NAME.cancel     "true" makes the user cancel the sign-in
 * Without a userId the sign-in fails (onError). On success getDb() holds the id, name and icon
 * (an unset name or icon comes back as "", as a signed-in account always has both).
 * The listener is called on the main thread, a moment after the request.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether the platform's own app is on the device (setting sharesdk.NAME.installed). */
    public boolean isClientValid() {
        return !"false".equalsIgnoreCase(setting("installed"));
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and fetches the user's id, name and icon (account is unused here). */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("true".equalsIgnoreCase(setting("cancel"))) {
                    Log.i("ShareSDK", name + " sign-in cancelled");
                    if (l != null) {
                        l.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                    return;
                }
                String userId = setting("userId");
                if (userId == null || userId.isEmpty()) {
                    Log.i("ShareSDK", name + " sign-in failed");
                    if (l != null) {
                        l.onError(Platform.this, ACTION_USER_INFOR,
                                new Throwable(name + ": no account to sign in with"));
                    }
                    return;
                }
                db.set(userId, setting("userName", ""), setting("userIcon", ""));
                Log.i("ShareSDK", name + " signed in as " + userId + " (" + db.getUserName() + ")");
                HashMap<String, Object> res = new HashMap<>();
                res.put("userId", db.getUserId());
                res.put("nickname", db.getUserName());
                res.put("icon", db.getUserIcon());
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    private String setting(String key) {
        return System.getProperty("sharesdk." + name + "." + key);
    }

    private String setting(String key, String unset) {
        return System.getProperty("sharesdk." + name + "." + key, unset);
    }
}
