/*
 * Stand-in for Mob ShareSDK's PlatformActionListener, written for this project: how a Platform
 * reports the end of a sign-in (called on the main thread).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
