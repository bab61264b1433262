/*
 * Shows a title-less dialog whose one tappable line copies the given string to the system
 * clipboard, confirms with a toast and then closes itself. The constructor stores the context and
 * text and asks for no title; onCreate builds and styles the TextView and wires its click to the
 * copy.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.util.Toasts;

/**
 * One choice, "复制": puts the given text on the clipboard. The view is built in code.
 */
public class CopyDialog extends Dialog {
    private Context context;
    private String text;

    public CopyDialog(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        // Window features have to be requested before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(context);
        // 14 dp converted to pixels for this screen's density; the 28 dp side padding, 14 dp top
        // and bottom padding and 196 dp minimum width are all multiples of it.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setMinWidth(pad * 14);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(ContextCompat.getColor(context, R.color.dict_list_title));
        tv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tv.setText("复制");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                Toasts.toastTxt(context, "已复制到剪切板");
                dismiss();
            }
        });
        setContentView(tv);
    }
}
