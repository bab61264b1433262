/*
 * Shows recent search entries, at most ten, each drawn with the gray highlight style.
 */
package com.dranoro.rrdict.adapter;

import android.widget.AbsListView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.ui.widget.MagicTextView;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class VideoNameRecordAdapter extends KJAdapter<String> {

    public VideoNameRecordAdapter(AbsListView view, List<String> mDatas) {
        super(view, mDatas, R.layout.item_record_seekword);
    }

    @Override
    public int getCount() {
        // With 15 entries only the first 10 rows are shown; the rest stay in the list.
        return mDatas.size() <= 10 ? mDatas.size() : 10;
    }

    @Override
    public void convert(AdapterHolder helper, String item, boolean isScrolling) {
        MagicTextView seekTv = helper.getView(R.id.seek_word_tv);
        seekTv.setHighLight(item, R.style.hignt_light_gray_text);
        super.convert(helper, item, isScrolling);
    }

    public void setDatas(List<String> mDatas) {
        // Replaces the list reference and then notifies the view of both a change and an
        // invalidation.
        this.mDatas = mDatas;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

}
