/*
 * Sends a list of words to the server through HttpUtil.getNotExistWord and passes the raw response
 * string to the caller's HttpSucCallback. On failure it shows a toast chosen by error number,
 * tells the caller through onfailed, then lets the base handler run.
 */
package com.dranoro.rrdict.presenter;

import android.content.Context;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;

public class IsExistPresenter {
    public static void isExist(final Context context, List<String> words, final HttpSucCallback sucCallback){
        HttpUtil.getNotExistWord(context, words, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                sucCallback.onSuc(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // An error number of -1 gets the connection message; any other number gets the
                // network message.
                if (errorNo == -1){
                    Toasts.toastID(context, R.string.connect_fail);
                }else {
                    Toasts.toastID(context, R.string.net_fail);
                }
                sucCallback.onfailed();
                super.onFailure(errorNo, strMsg);
            }
        });
    }
}
