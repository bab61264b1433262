/*
 * Shows word book entries in a swipeable RecyclerView, grouped under first-letter headers. A row's
 * section is the character code of its first letter. A header is shown only on the first row whose
 * uppercased first letter equals that code, so the list must be sorted by first letter for the
 * groups to hold together. Item clicks are forwarded, with the adapter position, to a listener
 * that can be set at any time. The database passed in is stored in a static field.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.wordbook.WordBookBean;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

public class WordBookListAdapter extends SwipeMenuAdapter<WordBookListAdapter.DefaultViewHolder> {

    private List<WordBookBean> mDatas;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Static, so each new adapter overwrites it for all other code that reads it.
     */
    public static SQLiteDB db;


    public WordBookListAdapter(Context context, List<WordBookBean> mDatas, SQLiteDB db) {
        this.mDatas = mDatas;
        this.context = context;
        WordBookListAdapter.db = db;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // 返回一个RecyclerView条目的Item布局。
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_note_list, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        // SwipeMenuAdapter passes the content view it has wrapped in the swipe menu.
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setData(mDatas.get(position), position);
        // Passed on every bind, so holders pick up a listener set after they were created.
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Returns 0 for an empty list or an empty letter. Otherwise it returns the raw character code
     * without uppercasing, so "A" gives 65 but "a" gives 97.
     */
    public int getSectionForPosition(int position) {
        return  mDatas.isEmpty() ? 0 :
                StringUtils.isEmpty(mDatas.get(position).getFirstLetter()) ? 0:
        mDatas.get(position).getFirstLetter().charAt(0);
    }

    /**
     * Scans from the start and compares uppercased first characters; it returns -1 when nothing
     * matches. A header therefore appears only when the stored letter is already uppercase, and
     * never for empty letters.
     */
    public int getPositionForSection(int section) {
        int i = 0;
        for (; i < getItemCount(); i++) {
            String sortStr = mDatas.get(i).getFirstLetter();
            if (StringUtils.isEmpty(sortStr)) {
                continue;
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inner class, so it can call the outer section methods and use the adapter's context.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTvWord;
        TextView mTvParaphrase;
        TextView wordLetter;
        LinearLayout wordLetterLayout;
        OnItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvWord = (TextView) itemView.findViewById(R.id.word_name);
            mTvParaphrase = (TextView) itemView.findViewById(R.id.word_paraphrase);
            wordLetter = (TextView) itemView.findViewById(R.id.word_letter);
            wordLetterLayout = (LinearLayout) itemView.findViewById(R.id.word_all_title);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public void setData(WordBookBean wordBookBean, int position ) {
            mTvWord.setText(wordBookBean.getWord());
            mTvParaphrase.setText(wordBookBean.getParaphrase());
            int section = getSectionForPosition(position);
            // With letters A, A, B, rows 0 and 2 are the first of their sections and show headers,
            // while row 1 hides its header.
            if( position == getPositionForSection(section)){
                wordLetterLayout.setVisibility(View.VISIBLE);
                wordLetter.setText(wordBookBean.getFirstLetter());
            }else{
                wordLetterLayout.setVisibility(View.GONE);
            }
            // A learned value of 1 turns the word red; any other value uses the list title colour.
            if(wordBookBean.getLearned() == 1){
                mTvWord.setTextColor(ContextCompat.getColor(context,R.color.red));
            }else{
                mTvWord.setTextColor(ContextCompat.getColor(context,R.color.dict_list_title));
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the layout is
                // being updated.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
