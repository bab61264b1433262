/*
 * Fetches the details of one video by id through HttpUtil.getVideoDetail and passes the response
 * string to the caller's callback. A failure shows a toast, the connection message for error -1
 * and the network message otherwise, and the callback gets no failure notice.
 */
package com.dranoro.rrdict.presenter;

import android.app.Activity;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import org.kymjs.kjframe.http.HttpCallBack;

public class VideoDetailPresenter {
    public static void getVideoDetail(final Activity context, int videoId, final HttpSucCallback sucCallback){
        HttpUtil.getVideoDetail(context, videoId, new HttpCallBack() {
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
