/*
 * Stand-in for Mob ShareSDK's WeChat platform, written for this project: the Platform named
 * "Wechat" (settings: System properties sharesdk.Wechat.*, see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
