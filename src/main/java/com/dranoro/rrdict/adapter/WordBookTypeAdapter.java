/*
 * Binds word-book tags to swipe-menu rows of a RecyclerView. onCreateContentView inflates
 * item_recommend_word and onCompatCreateViewHolder wraps it in a DefaultViewHolder.
 * onBindViewHolder then fills the name and asks the database for the word count on every bind. A
 * tap goes from the holder to the listener set on the adapter, which is copied into the holder
 * when it is bound. A listener set later therefore reaches only rows bound after the call.
 */
package com.dranoro.rrdict.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;

import java.util.List;

/**
 * Word books (tags) with swipe menus. The row's view type is the tag's type (1 my word book,
 * 2 imported, 3 created), which is what the screen's SwipeMenuCreator builds its menu from. Each
 * row shows the book's name and its count of undeleted distinct words, read from the database.
 */
public class WordBookTypeAdapter extends SwipeMenuAdapter<WordBookTypeAdapter.DefaultViewHolder> {

    private List<WordBookTagBean> mDatas;
    private SQLiteDB db;
    private OnItemClickListener mOnItemClickListener;

    public WordBookTypeAdapter(List<WordBookTagBean> mDatas, SQLiteDB db) {
        this.mDatas = mDatas;
        this.db = db;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Returns the adapter's own list, so changes made through it show once the caller notifies the
     * adapter.
     */
    public List<WordBookTagBean> getAllDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_word, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        WordBookTagBean bean = mDatas.get(position);
        holder.mTvName.setText(bean.getName());
        // Runs a count query on each bind, on the thread that binds. Both parameters are strings,
        // deleted "0" and the tag name. With count(distinct word), two undeleted rows of one word
        // under a tag add 1, not 2.
        long num = db.queryTotal("select count(distinct word) from WordBookBean where deleted=? and tag=?",
                new String[]{"0", bean.getName()});
        holder.mTvNum.setText(String.valueOf(num));
        // The holder reads the listener from its own field, so the adapter's current one is copied
        // in each time a position is bound.
        holder.mOnItemClickListener = mOnItemClickListener;
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvName;
        TextView mTvNum;
        OnItemClickListener mOnItemClickListener;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvName = (TextView) itemView.findViewById(R.id.tag_name);
            mTvNum = (TextView) itemView.findViewById(R.id.tag_word_num);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at click time, not bind time, so it follows inserts
                // or removals made before the row is rebound.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
