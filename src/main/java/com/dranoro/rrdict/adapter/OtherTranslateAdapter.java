/*
 * Shows other users' translations through BaseQuickAdapter. Each row has the author, the content,
 * the finish time, the like count and an avatar. Taps on the like count go to the adapter's
 * child-click listener.
 */
package com.dranoro.rrdict.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.util.GlideUtil;

import java.util.List;

public class OtherTranslateAdapter extends BaseQuickAdapter<Translation, BaseViewHolder> {


    public OtherTranslateAdapter(int layoutResId, List<Translation> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Translation translation) {

        // The setters chain on BaseViewHolder. addOnClickListener on zan_num sends taps on that
        // view to whatever OnItemChildClickListener is set on this adapter.
        helper.setText(R.id.name_tv,"作者：" +translation.getTranslater()).
                setText(R.id.content_tv, translation.getContent()).
                setText(R.id.time_tv,translation.getFinishTime()).
                setText(R.id.zan_num,String.valueOf(translation.getBravoNum())).addOnClickListener(R.id.zan_num);
        // default_head is passed to GlideUtil along with the icon URL.
        GlideUtil.display(helper.getView(R.id.head_img),translation.getIcon(),R.drawable.default_head);

    }
}
