/*
 * Collects a complaint about the current subtitle and posts it through HttpUtil.trash. Four
 * checkboxes add or remove reason codes 1 to 4 in the shared types list. The submit handler
 * refuses an empty list or a missing network; otherwise it joins the codes and sends them with the
 * subtitle id and the typed text. The HTTP callback closes the dialog, and on a result code of 200
 * it tells OnTrashSuccessListener which resource was reported.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.index.IndexResourcesBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.SystemTool;

public class DictFragmentSpitBadDialog extends Dialog {
    private Context context;
    /**
     * Reason codes in the order they were ticked; unticking removes the code, so each code appears
     * at most once.
     */
    private List<Integer> types;
    private EditText mEtSpidBad;
    private IndexResourcesBean indexResourcesBean;
    private OnTrashSuccessListener onTrashSuccessListener;

    public DictFragmentSpitBadDialog(Context context, IndexResourcesBean indexResourcesBean, OnTrashSuccessListener onTrashSuccessListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.indexResourcesBean = indexResourcesBean;
        this.onTrashSuccessListener = onTrashSuccessListener;
        types = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_spid_bad, null);
        setContentView(view);
        CheckBox cb1 = (CheckBox) view.findViewById(R.id.cb1);
        CheckBox cb2 = (CheckBox) view.findViewById(R.id.cb2);
        CheckBox cb3 = (CheckBox) view.findViewById(R.id.cb3);
        CheckBox cb4 = (CheckBox) view.findViewById(R.id.cb4);
        cb1.setOnCheckedChangeListener(onCheckedChangeListener);
        cb2.setOnCheckedChangeListener(onCheckedChangeListener);
        cb3.setOnCheckedChangeListener(onCheckedChangeListener);
        cb4.setOnCheckedChangeListener(onCheckedChangeListener);
        mEtSpidBad = (EditText) view.findViewById(R.id.spit_bad_et);
        Button mBtnSubmit = (Button) view.findViewById(R.id.submit_btn);
        mBtnSubmit.setOnClickListener(onClickListener);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        // 80 percent of the display width, truncated: a display 1080 pixels wide gives 864.
        lp.width = (int) (point.x * 0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * One listener serves all four boxes and tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.cb1:
                        types.add(1);
                        break;
                    case R.id.cb2:
                        types.add(2);
                        break;
                    case R.id.cb3:
                        types.add(3);
                        break;
                    case R.id.cb4:
                        types.add(4);
                        break;
                }
            } else {
                switch (buttonView.getId()) {
                    case R.id.cb1:
                        // The Integer cast selects remove(Object), which deletes the value 1; a
                        // plain int would call remove(int) and delete by index instead.
                        types.remove((Integer) 1);
                        break;
                    case R.id.cb2:
                        types.remove((Integer) 2);
                        break;
                    case R.id.cb3:
                        types.remove((Integer) 3);
                        break;
                    case R.id.cb4:
                        types.remove((Integer) 4);
                        break;
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent, and the dialog stays open, until at least one reason is ticked.
            if (types.isEmpty()) {
                Toasts.toastTxt(context, "您觉得什么不满意呢，请选一个吧！");
            } else {
                if (SystemTool.checkNet(context)) {
                    StringBuffer sb = new StringBuffer();
                    for (Integer i : types) {
                        // Every code is followed by a comma, so ticking 3 then 1 sends "3,1," with
                        // a trailing comma.
                        sb.append(i + ",");
                    }
                    // The report targets the subtitle currently set on the resource's video, read
                    // at submit time.
                    String id = "" + indexResourcesBean.getVideo().getCurrentSubtitle().getSubId();
                    HttpUtil.trash(context, id, sb.toString(), mEtSpidBad.getText().toString(), httpCallBack);
                } else {
                    Toasts.toastID(context, R.string.no_net);
                }
            }
        }
    };

    private HttpCallBack httpCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            // Closes before parsing, so the dialog goes away even when t is null or the server
            // reports an error.
            cancel();
            if (t != null) {
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                // Only code 200 counts as success and notifies the listener; any other code shows
                // the server's desc text.
                if (resultBean.getCode() == 200) {
                    Toasts.toastID(context, R.string.trash_suc);
                    onTrashSuccessListener.onTrashSuccess(indexResourcesBean);
                } else {
                    Toasts.toastTxt(context, resultBean.getDesc());
                }
                // The parent onSuccess is reached only for a non-null response.
                super.onSuccess(t);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // A failed request also closes the dialog, so the user must reopen it to retry.
            cancel();
            Toasts.toastID(context, R.string.net_fail);
            super.onFailure(errorNo, strMsg);
        }
    };


    /**
     * Implemented by the caller to react after the server accepts a report; it receives the same
     * resource that was passed to the constructor.
     */
    public interface OnTrashSuccessListener {
        void onTrashSuccess(IndexResourcesBean resourceBean);
    }
}
