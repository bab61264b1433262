/*
 * Stand-in for Mob ShareSDK's QQ platform, written for this project: the Platform named "QQ"
 * (settings: System properties sharesdk.QQ.*, see Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
