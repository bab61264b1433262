/*
 * Binds recommended word-book tags, showing each tag's name and word count in the fixed
 * item_recommend_word layout.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 类描述：推荐词书
 */

public class RecommendListAdapter extends WjAdapter<WordBookTagBean> {
    /**
     * The layout is fixed here, so callers pass only a context and the tags.
     */
    public RecommendListAdapter(Context context, Collection<WordBookTagBean> mDatas) {
        super(context, mDatas, R.layout.item_recommend_word);
    }

    @Override
    public void convert(AdapterHolder helper, WordBookTagBean item, int position) {
        // Appending an empty string turns the count into text, so setText shows the number itself.
        helper.setText(R.id.tag_name,item.getName()).
                setText(R.id.tag_word_num,item.getNum()+"");
        super.convert(helper, item, position);
    }
}
