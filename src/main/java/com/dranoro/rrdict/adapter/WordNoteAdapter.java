/*
 * Shows WordBookBean rows in a ListView with a view holder. A row is inflated once and its child
 * views are cached in its tag; recycled rows reuse them. Each bind sets the word and paraphrase,
 * decides the letter header by comparing this row's first letter with the previous row's, and
 * picks the word color from learned. updateListView and deleteAndNotify change the backing list
 * and then call notifyDataSetChanged so the ListView redraws.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * Word list of the old word-book tab (item_word_note_list rows): word, paraphrase, and a letter
 * header on the first row of each first-letter group (the list comes sorted by letter).
 */
public class WordNoteAdapter extends BaseAdapter {
    private Context context;
    private List<WordBookBean> list;

    public WordNoteAdapter(Context context, List<WordBookBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the shown list and redraws.
     */
    public void updateListView(List<WordBookBean> list) {
        // A null list is accepted here, because getCount then reports zero rows.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Removes the word from the shown list (the caller's list, which is not copied) and redraws.
     */
    public void deleteAndNotify(WordBookBean bean) {
        // List.remove(Object) drops the first element equal to bean and leaves the list as it was
        // if none matches. The redraw happens either way, and the list must not be null here.
        list.remove(bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public WordBookBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated view lacks a ViewHolder tag; a recycled one always came from
        // this branch earlier.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_word_note_list, parent, false);
            holder = new ViewHolder();
            holder.word = (TextView) convertView.findViewById(R.id.word_name);
            holder.paraphrase = (TextView) convertView.findViewById(R.id.word_paraphrase);
            holder.letter = (TextView) convertView.findViewById(R.id.word_letter);
            holder.letterLayout = (LinearLayout) convertView.findViewById(R.id.word_all_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WordBookBean bean = list.get(position);
        holder.word.setText(bean.getWord());
        holder.paraphrase.setText(bean.getParaphrase());
        String letter = bean.getFirstLetter();
        // The header shows when this row starts a new letter group.
        boolean first = position == 0
                || !letterOf(list.get(position - 1).getFirstLetter()).equals(letterOf(letter));
        // A row with an empty first letter never shows a header, even when it starts a group.
        if (!StringUtils.isEmpty(letter) && first) {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.letter.setText(letter);
        } else {
            holder.letterLayout.setVisibility(View.GONE);
        }
        // Both branches set a color because a recycled row would otherwise keep the red of an
        // earlier learned word. learned 1 gives red; any other value gives the list-title color.
        if (bean.getLearned() == 1) {
            holder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.word.setTextColor(ContextCompat.getColor(context, R.color.dict_list_title));
        }
        return convertView;
    }

    private static String letterOf(String s) {
        // Null or empty gives "", so consecutive rows without a letter count as one group. "abc"
        // gives "A".
        return StringUtils.isEmpty(s) ? "" : s.substring(0, 1).toUpperCase();
    }

    private static class ViewHolder {
        TextView word;
        TextView paraphrase;
        TextView letter;
        LinearLayout letterLayout;
    }
}
