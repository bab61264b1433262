/*
 * Builds and at once shows a non-cancelable AlertDialog with a caller-given title, message and
 * buttons, in a two-button and a one-button form.
 */
package com.dranoro.rrdict.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog工具类
 *
 */
public class DialogUtil {

    //显示弹出框
    public static void showDialog(Context context, String title, String message,
                                  String positiveBtnMsg, String negativBtnMsg,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Nothing is returned, so only the buttons close the dialog; a button given a null
        // listener still closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);//提示内容
        builder.setTitle(title);//对话框标题：提示
        builder.setPositiveButton(positiveBtnMsg, positiveListener);
        builder.setNegativeButton(negativBtnMsg, negativeListener);
        builder.setCancelable(false);//将返回键设置失效
        builder.create().show();//调用此方法，对话框显示出来
    }

    public static void showDialog(Context context, String title, String message,
                                  String positiveBtnMsg,
                                  DialogInterface.OnClickListener positiveListener) {
        // One-button form; the same rules on cancel and closing apply.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);//提示内容
        builder.setTitle(title);//对话框标题：提示
        builder.setPositiveButton(positiveBtnMsg, positiveListener);
        builder.setCancelable(false);//将返回键设置失效
        builder.create().show();//调用此方法，对话框显示出来
    }
}
