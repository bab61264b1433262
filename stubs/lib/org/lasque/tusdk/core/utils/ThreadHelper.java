/*
 * Stand-in for TuSDK's ThreadHelper, written for this project: the shared main-thread handler.
 */
package org.lasque.tusdk.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {

    public static final Handler handler = new Handler(Looper.getMainLooper());
}
