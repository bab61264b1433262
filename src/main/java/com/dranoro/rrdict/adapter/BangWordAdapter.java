/*
 * Renders a list of strings as rows of an AdapterView, one TextView per row. getView reuses any
 * recycled TextView and only replaces its text. It styles a view only when creating one, so every
 * row keeps the same padding, size and color.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoro.rrdict.R;

import java.util.List;

/**
 * Lists the words (or phrases) picked in a clip, one plain text row each. The rows are built in
 * code, so no row layout is needed.
 */
public class BangWordAdapter extends BaseAdapter {
    private Context context;
    private List<String> words;

    public BangWordAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getItem or getView with
        // it.
        return words == null ? 0 : words.size();
    }

    @Override
    public String getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A null convertView also fails this instanceof test, so a first-time row always goes to
        // the creation branch.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            // Converts 8 dp to pixels for the screen density, so at density 2.0 pad is 16 px. The
            // sides get twice that, 32 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(ContextCompat.getColor(context, R.color.dict_list_title));
        }
        // Only the text changes per position; a recycled view already carries the padding, size
        // and color set when it was made.
        tv.setText(words.get(position));
        return tv;
    }
}
