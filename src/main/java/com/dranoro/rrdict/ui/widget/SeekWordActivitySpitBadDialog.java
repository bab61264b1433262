/*
 * Lets the user report problems with the current subtitle. Four checkboxes keep a list of reason
 * codes, and the submit button sends those codes, the subtitle id and a free-text remark through
 * HttpUtil.trash. The reply goes to httpCallBack, which closes the dialog, parses the body as a
 * ResultBean and, on code 200, tells the OnTrashSuccessListener. init(), run from onCreate(),
 * wires the views to the listener fields and sets the window width.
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
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Toasts;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 字幕吐槽（报错）弹窗
 */
public class SeekWordActivitySpitBadDialog extends Dialog {

    private Context context;
    private Subtitle subtitle;
    /**
     * Told about the subtitle only when the server answers with code 200.
     */
    private OnTrashSuccessListener onTrashSuccessListener;
    /**
     * Free-text remark sent with the report; assigned in init().
     */
    private EditText mEtSpidBad;

    public SeekWordActivitySpitBadDialog(Context context, Subtitle subtitle, OnTrashSuccessListener onTrashSuccessListener) {
        // Uses the R.style.dialog theme. types is created here because the checkbox listener and
        // the submit handler both read it, and neither can fire before init() has wired them.
        super(context, R.style.dialog);
        this.context = context;
        this.subtitle = subtitle;
        this.onTrashSuccessListener = onTrashSuccessListener;
        types = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Codes of the checked reasons, in the order they were checked; cb1 to cb4 map to 1 to 4.
     */
    private List<Integer> types;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checkbox listener fires only when the state changes, so a code is added on check
            // and removed on uncheck, and each code appears at most once.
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
                        // Integer.valueOf makes remove() drop the element equal to the code;
                        // remove(1) with an int would remove by index instead.
                        types.remove(Integer.valueOf(1));
                        break;
                    case R.id.cb2:
                        types.remove(Integer.valueOf(2));
                        break;
                    case R.id.cb3:
                        types.remove(Integer.valueOf(3));
                        break;
                    case R.id.cb4:
                        types.remove(Integer.valueOf(4));
                        break;
                }

            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At least one reason must be checked and the network must be reachable before
            // anything is sent.
            if (types.isEmpty()) {
                Toasts.toastTxt(context, "您觉得什么不满意呢，请选一个吧！");
            } else {
                if (SystemTool.checkNet(context)) {
                    // Each code is followed by a comma, the last one included: checking cb3 then
                    // cb1 gives 3,1, as the sent string.
                    StringBuffer sb = new StringBuffer();
                    for (Integer i : types) {
                        sb.append(i + ",");
                    }
                    // The report targets the subtitle's current entry; its id is sent as a string
                    // along with the codes and the remark.
                    String id = subtitle.getCurrentSubtitle().getSubId() + "";
                    HttpUtil.trash(context, id, sb.toString(), mEtSpidBad.getText().toString(), httpCallBack);
                }else{
                    Toasts.toastID(context, R.string.no_net);
                }
            }
        }
    };
    private HttpCallBack httpCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            // The dialog closes on every server answer before the body is read; a null body then
            // returns with no toast.
            SeekWordActivitySpitBadDialog.this.cancel();
            if(t!=null){
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                // Only code 200 counts as success and notifies the listener; any other code shows
                // the server's description in a toast.
                if(resultBean.getCode()==200){
                    Toasts.toastID(context, R.string.trash_suc);
                    onTrashSuccessListener.onTrashSuccess(subtitle);
                }else {
                    Toasts.toastTxt(context, resultBean.getDesc());
                }
                super.onSuccess(t);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // On failure the dialog also closes and shows a network-failure toast.
            SeekWordActivitySpitBadDialog.this.cancel();
            Toasts.toastID(context, R.string.net_fail);
            super.onFailure(errorNo, strMsg);
        }
    };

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
        // The window width is set to 80% of the screen width; the height is left as the theme sets
        // it.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        lp.width = (int) (0.8 * point.x);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Implemented by the caller, which is notified with the reported subtitle once the server
     * accepts the report.
     */
    public interface OnTrashSuccessListener {
        void onTrashSuccess(Subtitle subtitle);
    }
}
