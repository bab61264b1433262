/*
 * Asks the server for clips containing a word through HttpUtil.seekWord and passes the response
 * string to the caller's callback. On failure it only shows a toast: the connection message for
 * error -1 and the network message for any other number. The callback is not told of the failure,
 * so a caller waiting on it receives nothing.
 */
package com.dranoro.rrdict.presenter;

import android.app.Activity;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 查询单词视频片段
 */

public class SeekPresenter {
    public static void seekWord(final Activity context, String word, final HttpSucCallback sucCallback){
        HttpUtil.seekWord(context, word, 0, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                sucCallback.onSuc(result);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (errorNo == -1){
                    Toasts.toastID(context, R.string.connect_fail);
                }else {
                    Toasts.toastID(context, R.string.net_fail);
                }
                super.onFailure(errorNo, strMsg);
            }
        });
    }

}
