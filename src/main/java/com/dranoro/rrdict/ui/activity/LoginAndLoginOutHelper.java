package com.dranoro.rrdict.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.ittiger.database.SQLiteDB;

import com.dranoro.rrdict.mode.wordbook.WordBookBean;
import com.dranoro.rrdict.ui.fragment.SyncHelper;

import java.util.ArrayList;

/**
 * Before a login or a logout, uploads the word-book tags and words not yet synced (sync=0), so
 * nothing is lost when the local word books are cleared for the other account. When the upload
 * is over, whether it worked, failed or had nothing to send, message 777 goes to the caller's
 * handler, which then carries on with the login or logout.
 */
public class LoginAndLoginOutHelper {
    public static final int SYNC_UP_OVER = 777;

    private SQLiteDB db;
    private Activity activity;
    private Handler handler;

    public LoginAndLoginOutHelper(SQLiteDB db, Activity activity, Handler handler) {
        this.db = db;
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Uploads pending tags, then pending words, through SyncHelper. SyncHelper ends every path
     * (done, server refusal, network failure, nothing pending) with SEND_TO_CANCLE_PROGRESS,
     * which is turned into 777 here.
     */
    public void syncUpTag() {
        SyncHelper syncHelper = new SyncHelper(activity, db, new ArrayList<WordBookBean>(), syncHandler);
        syncHelper.syncUpTag();
    }

    private Handler syncHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SyncHelper.SEND_TO_CANCLE_PROGRESS) {
                handler.sendEmptyMessage(SYNC_UP_OVER);
            }
            return true;
        }
    });
}
