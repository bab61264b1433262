/*
 * Shows comments as a vertical stack of text rows, rebuilt from scratch on each setDatas call.
 * Each row shows the commenter's name in its own colour, a full-width colon, then the content; a
 * null name or null content prints as nothing. The view hides itself when given null or an empty
 * list and shows itself again for a non-empty one. Long presses are reported to the single
 * listener set with setOnItemLongClickListener.
 */
package com.dranoro.rrdict.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.CommentBean;

import java.util.List;

/**
 * The comments under a translation, one text row each ("commenter: content"). A long press on a
 * row reports its index in the list given to setDatas.
 */
public class CommentListView extends LinearLayout {

    public interface OnItemLongClickListener {
        void onItemLongClick(int commentPosition);
    }

    private OnItemLongClickListener onItemLongClickListener;

    public CommentListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setDatas(List<CommentBean> datas) {
        // Removing the old rows first makes each call show exactly the given list; without it,
        // repeated calls would keep appending rows.
        removeAllViews();
        if (datas == null || datas.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < datas.size(); i++) {
            addView(createItem(i, datas.get(i)), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * position is final so the long-click listener can capture it; with three comments, the rows
     * report 0, 1 and 2.
     */
    private View createItem(final int position, CommentBean bean) {
        TextView tv = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.dict_list_title));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String name = bean.getCommenter() == null ? "" : bean.getCommenter();
        sb.append(name);
        // The span covers only the name, from index 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps the colon and content appended afterwards out of that colour.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.video_name)),
                0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("：");
        sb.append(bean.getComContent() == null ? "" : bean.getComContent());
        tv.setText(sb);
        tv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener field is read at press time, so a listener set after setDatas still
                // receives presses. The press is consumed by returning true even when no listener
                // is set.
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position);
                }
                return true;
            }
        });
        return tv;
    }
}
