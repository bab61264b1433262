package com.dranoro.rrdict.ui.activity.login.api;

import cn.sharesdk.framework.Platform;

public class Tool {

    /**
     * Whether the user info can be fetched through this platform, i.e. its app is installed.
     */
    public static boolean canGetUserInfo(Platform platform) {
        return platform != null && platform.isClientValid();
    }
}
