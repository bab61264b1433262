/*
 * Lists WordCacheBean entries in a swipe-menu RecyclerView and groups them under letter headers.
 * On each bind a row asks the outer adapter for its section, the char code of its first letter. It
 * then asks for the first position holding that letter and shows the header only when the two
 * match. Row clicks go from the holder to the listener set on the adapter, which is passed on in
 * onBindViewHolder.
 */
package com.dranoro.rrdict.adapter.viewHolder;

import android.content.Context;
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
import com.dranoro.rrdict.mode.WordCacheBean;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

public class WordCacheListAdapter extends SwipeMenuAdapter<WordCacheListAdapter.DefaultViewHolder> {

    private List<WordCacheBean> mDatas;

    /**
     * Static, so each new adapter replaces the handle that every other instance and any reader of
     * WordCacheListAdapter.db sees.
     */
    public static SQLiteDB db;

    private Context context;

    private OnItemClickListener mOnItemClickListener;

    public WordCacheListAdapter(Context context, List<WordCacheBean> datas, SQLiteDB db) {
        mDatas = datas;
        this.context = context;
        WordCacheListAdapter.db = db;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, and the swipe library hands this content view
        // back to onCompatCreateViewHolder.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_note_list, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {

        holder.setData(mDatas.get(position), position);
        // The listener is set again on every bind because holders are recycled between positions.
        holder.setOnItemClickListener(mOnItemClickListener);
    }


    /**
     * Returns the char code of the item's first letter, so "B" gives 66, or 0 when the list is
     * empty or the letter is empty.
     */
    public int getSectionForPosition(int position) {
        return (mDatas.isEmpty()) ? 0 : (StringUtils.isEmpty(mDatas.get(position).getFirstLetter()) ? 0 : (int) mDatas
                .get(position).getFirstLetter().charAt(0));
    }

    /**
     * Scans from the top, skips empty letters and returns the first index whose uppercased first
     * letter equals section, or -1 if none matches. With letters A, B, B and section 66 it returns
     * 1, so only position 1 shows the B header.
     */
    public int getPositionForSection(int section) {

        for (int i = 0; i < getItemCount(); i++) {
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
     * A non-static inner class, so setData can call the adapter's section methods on mDatas.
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

        public void setData(WordCacheBean wordCacheBean, int position) {

            mTvWord.setText(wordCacheBean.getName());
            mTvParaphrase.setText(wordCacheBean.getParaphrase());
            // Each bind scans the list from the start, so the cost grows with the number of items.
            int nowGroup = getSectionForPosition(position);

            // Only the first item of each letter group shows the letter header
            if (position == getPositionForSection(nowGroup)) {
                wordLetterLayout.setVisibility(View.VISIBLE);
                wordLetter.setText(wordCacheBean.getFirstLetter());
            } else {
                // Hiding must be explicit, because a recycled holder may still show the header
                // from an earlier position.
                wordLetterLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                // updating, and it is forwarded unchanged.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
