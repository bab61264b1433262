/*
 * Edits two playback settings kept in shared preferences, a loop count and an ignore flag. It also
 * shows how many listened (lOrW 0) and watched (lOrW 1) word records are stored in the database.
 * Tapping either count deletes those records, and the commit button saves both preferences and
 * closes the dialog. init(), run from onCreate(), builds the view, loads the stored values and
 * sizes the window.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ListenedBean;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 设置dialog
 */
public class TvSettingDialog extends Dialog {

    private Context context;
    /**
     * Whether the ignore option row is shown; true unless the two-argument constructor sets it
     * otherwise.
     */
    private boolean hasIgnor = true;

    public TvSettingDialog(Context context) {
        super(context);
        this.context = context;
        // The title bar is removed here, before onCreate() sets the content view, because
        // requestWindowFeature must be called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public TvSettingDialog(Context context, boolean hasIgnor) {
        super(context);
        this.context = context;
        this.hasIgnor = hasIgnor;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do not close the dialog, so the commit button's
        // cancel() is the only way out shown here.
        setCancelable(false);
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_tv_setting, null);
        setContentView(contentView);

        final EditText mEtCircleSum = (EditText) contentView.findViewById(R.id.circle_sum_et);
        TextView mTvListen = (TextView) contentView.findViewById(R.id.listen_tv);
        TextView mTvWatch = (TextView) contentView.findViewById(R.id.watch_tv);
        final CheckBox mCbIgnor = (CheckBox) contentView.findViewById(R.id.ignor_cb);
        LinearLayout mLayoutIgnor = (LinearLayout) contentView.findViewById(R.id.ignor_layout);
        // Hiding the row leaves the checkbox in place, so commit still writes back its value,
        // which was loaded from preferences, unchanged.
        if (!hasIgnor) {
            mLayoutIgnor.setVisibility(View.GONE);
        }
        final SQLiteDB db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        // The counts are read once, when the dialog is built, and are not refreshed from the
        // database afterwards.
        long listenNum = db.queryTotal(ListenedBean.class, "lOrW=?", new String[]{"0"});
        long watchNum = db.queryTotal(ListenedBean.class, "lOrW=?", new String[]{"1"});
        mTvListen.setText(listenNum + "个词已收听");
        mTvWatch.setText(watchNum + "个词已收看");
        // Stored values fill the form, defaulting to unchecked and a loop count of 1.
        mCbIgnor.setChecked(PreferenceHelper.readBoolean(context, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, false));
        int sum = PreferenceHelper.readInt(context, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, 1);
        mEtCircleSum.setText(sum + "");
        Button mBtnCommit = (Button) contentView.findViewById(R.id.commit_btn);
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty loop count is rejected with a toast and the dialog stays open;
                // otherwise both settings are saved and the dialog closes.
                if (StringUtils.isEmpty(mEtCircleSum.getText().toString())) {
                    Toasts.toastTxt(context, "请输入循环次数！");
                } else {
                    int sum = Integer.parseInt(mEtCircleSum.getText().toString());
                    PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, Constants.CIRCLE_SUM, sum);
                    if (mCbIgnor.isChecked()) {
                        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, true);
                    } else {
                        PreferenceHelper.write(context, Constants.SHAREDPREFERENCENAME, Constants.IS_IGNOR, false);
                    }
                    cancel();
                }
            }
        });
        mTvListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing loads every matching row and deletes them, then shows zero without
                // querying again.
                List<ListenedBean> list = db.query(ListenedBean.class, "lOrW=?", new String[]{"0"});
                db.delete(list);
                mTvListen.setText("0个词已收听");
            }
        });
        mTvWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ListenedBean> list = db.query(ListenedBean.class, "lOrW=?", new String[]{"1"});
                db.delete(list);
                mTvWatch.setText("0个词已收看");
            }
        });

        // Full screen width, with the height wrapping the content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
}
