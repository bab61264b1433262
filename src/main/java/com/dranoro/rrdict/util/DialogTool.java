/*
 * Builds AlertDialogs with the app logo as icon and returns them unshown, so the caller must call
 * show(). The two-listener createNormalDialog passes fixed "确定" and "取消" labels to the overload
 * that takes button text. Every builder except the one taking a title uses the fixed title "温馨提示".
 */
package com.dranoro.rrdict.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dranoro.rrdict.R;

/**
 * 对话框工具类<br/>
 */
public class DialogTool {

    /**
     * Same as the overload below with "确定" and "取消" as the button labels.
     */
    public static Dialog createNormalDialog(Context ctx, String msg, DialogInterface.OnClickListener posListener,
                                            DialogInterface.OnClickListener negListener) {
        return createNormalDialog(ctx, msg, "确定", "取消",
                posListener, negListener);
    }


    /**
     * 普通框
     *
     * @param ctx
     * @param title
     * @param msg
     * @param posListener
     */
    public static Dialog createNormalDialog(Context ctx, String title, String msg,
                                            DialogInterface.OnClickListener posListener) {
        // Has only a positive button and is made non-cancelable after create(), so the back key
        // cannot close it and the button is the user's way out.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setIcon(R.drawable.home_logo);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", posListener);
        Dialog normalDialog = builder.create();
        normalDialog.setCancelable(false);
        return normalDialog;
    }

    public static Dialog createNormalDialog(Context ctx, String msg, String posBtn, String negBtn, DialogInterface.OnClickListener posListener,
                                            DialogInterface.OnClickListener negListener) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(ctx);
        normalDialog.setIcon(R.drawable.home_logo);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage(msg);
        // Setting cancelable on the builder has the same effect as setting it on the built dialog.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton(posBtn, posListener);
        normalDialog.setNegativeButton(negBtn, negListener);


        return normalDialog.create();
    }

    /**
     * 继续播放，将影响您的流量
     * 确认，取消
     *
     * @param ctx
     * @param msg
     * @param posListener
     * @return
     */
    public static Dialog createVideoDialog(Context ctx, String msg, DialogInterface.OnClickListener posListener,
                                           DialogInterface.OnClickListener negListener) {
        // Unlike the other builders this one stays cancelable, so the back key can close it
        // without calling either listener.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(ctx);
        normalDialog.setIcon(R.drawable.home_logo);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("继续播放", posListener);
        normalDialog.setNegativeButton("取消", negListener);

        return normalDialog.create();
    }

    /**
     * loading框
     *
     * @param ctx
     * @param msg
     * @param posListener
     */
    public static Dialog createLoadingDialog(Context ctx, String msg,
                                             DialogInterface.OnClickListener posListener) {

        // One positive button, not cancelable, and a fixed title instead of a caller-given one.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(ctx);
        normalDialog.setIcon(R.drawable.home_logo);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定", posListener);

        Dialog dialog = normalDialog.create();
        dialog.setCancelable(false);
        return dialog;
    }
}
