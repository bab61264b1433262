package com.dranoro.rrdict.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类: short toasts from a text or a string resource.
 */
public class Toasts {

    public static void toastTxt(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    public static void toastID(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
