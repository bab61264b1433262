/*
 * Lists the user's word-search history through KJAdapter. It shows at most ten records, each with
 * the word and its meaning.
 */
package com.dranoro.rrdict.adapter;

import android.widget.AbsListView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.RecordBean;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 类描述：找词历史
 */
public class SeekWordRecordAdapter extends KJAdapter<RecordBean> {

    public SeekWordRecordAdapter(AbsListView view, List<RecordBean> mDatas) {
        super(view, mDatas, R.layout.item_record_seekword);
    }

    // 最多显示10条历史
    @Override
    public int getCount() {
        // A list of 15 records reports 10 rows, so only the first ten are ever bound. A list of 4
        // reports all 4.
        return mDatas.size() <= 10 ? mDatas.size() : 10;
    }

    @Override
    public void convert(AdapterHolder helper, RecordBean item, boolean isScrolling) {
        helper.setText(R.id.seek_word_tv, item.getName());
        helper.setText(R.id.paraphrase_tv, item.getFanyi());
        super.convert(helper, item, isScrolling);
    }

    /**
     * The list is swapped without refreshing the view. The caller must call notifyDataSetChanged
     * afterwards for the new records to appear.
     */
    public void setDatas(List<RecordBean> mDatas) {
        this.mDatas = mDatas;
    }
}
