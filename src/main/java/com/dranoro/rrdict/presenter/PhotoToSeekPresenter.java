/*
 * Uploads a photo through HttpUtil.projectoxford for text recognition and forwards the response
 * string to the caller. On failure it shows a hint to retry and cancels the progress dialog the
 * caller supplied.
 */
package com.dranoro.rrdict.presenter;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import java.io.File;

import org.kymjs.kjframe.http.HttpCallBack;

public class PhotoToSeekPresenter {
    public static void Pts(final Activity context, File photo, final ProgressDialog progressDialog,
                           final HttpSucCallback sucCallback){
        HttpUtil.projectoxford(context, photo, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // A null result is dropped: no callback runs and the dialog stays open.
                if (result != null){
                    sucCallback.onSuc(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Toasts.toastTxt(context, "识别失败，请放平拍照重试");
                // The dialog is cancelled only here; after a successful response the caller must
                // close it.
                progressDialog.cancel();
            }
        });
    }

}
