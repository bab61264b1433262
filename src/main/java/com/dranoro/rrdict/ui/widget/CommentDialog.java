/*
 * Builds a small untitled dialog in code, with one text row per action on a long-pressed comment.
 * The copy row is always shown; the delete row appears only when the comment's author id equals
 * ownId. Neither row changes any data itself: copy writes to the clipboard, and delete only posts
 * a message, so updating the list and the server stays with the handler's owner. Each row
 * dismisses the dialog after it acts.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.CommentBean;
import com.dranoro.rrdict.util.Toasts;

/**
 * Choices for a long-pressed comment: copy its text, and, for the user's own comment
 * (comMid == ownId), delete it. Delete sends message 131 (SEND_TO_DELETE) to the owner's handler
 * with obj = the comment and arg1 = the translation row, and the owner does the deleting. The
 * views are built in code.
 */
public class CommentDialog extends Dialog {
    /**
     * Same value as AllTranslateAdapter.SEND_TO_DELETE and CommentAdapter.SEND_TO_DELETE.
     */
    private static final int SEND_TO_DELETE = 131;

    private Context context;
    private int ownId;
    private CommentBean comment;
    private int position;
    private Handler handler;

    public CommentDialog(Context context, int ownId, CommentBean comment, int position, Handler handler) {
        super(context);
        this.context = context;
        this.ownId = ownId;
        this.comment = comment;
        this.position = position;
        this.handler = handler;
        // Must be called before the content view is set in onCreate, because a window feature
        // cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        layout.addView(item("复制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the older android.text ClipboardManager, whose setText places the comment
                // as plain text on the clipboard.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(comment.getComContent());
                Toasts.toastTxt(context, "已复制到剪切板");
                dismiss();
            }
        }));
        if (comment.getComMid() == ownId) {
            layout.addView(item("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is queued, not handled on the spot. When the handler runs on the
                    // UI thread, it is processed after this click returns, which is after dismiss.
                    Message msg = handler.obtainMessage();
                    msg.what = SEND_TO_DELETE;
                    msg.obj = comment;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                    dismiss();
                }
            }));
        }
        setContentView(layout);
    }

    /**
     * Every row shares one look: 14dp vertical and 28dp horizontal padding, a minimum width of
     * 196dp and 16sp text. At density 2, pad is 28 px, giving 56 px side padding and a 392 px
     * minimum width. The int cast drops any fraction of a pixel.
     */
    private TextView item(String text, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setMinWidth(pad * 14);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(ContextCompat.getColor(context, R.color.dict_list_title));
        tv.setText(text);
        tv.setOnClickListener(listener);
        return tv;
    }
}
