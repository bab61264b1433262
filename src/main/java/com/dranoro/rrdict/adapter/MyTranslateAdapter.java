/*
 * Binds one of the user's own translation tasks into a list row. The task's status sets the status
 * label, and only a published task shows its like count. The row also gets the task name, the
 * video title, an outlined join count and the subtitle image. The base adapter's convert runs
 * last, after all the row's views are filled.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.SubtitleBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.GlideUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * The row layout comes from the caller, and it must contain every view id looked up in convert.
 */
public class MyTranslateAdapter extends WjAdapter<Translation> {


    /**
     * The task list and the layout id go straight to WjAdapter, which holds them and provides the
     * context field mCxt.
     */
    public MyTranslateAdapter(Context context, List<Translation> tasks, int layout) {
        super(context, tasks, layout);
    }

    @Override
    public void convert(AdapterHolder helper, Translation item, int position) {
        SubtitleBean subtitleBean = item.getSubtitle();
        TextView finished = helper.getView(R.id.finished_tv);
        TextView zanNum = helper.getView(R.id.my_zan_num);
        // Status 2 hides the label, and 1, 0 and 3 each set their own background and text. Any
        // other value leaves the label as the recycled row had it. The like count is hidden
        // unless status 1 shows it.
        zanNum.setVisibility(View.GONE);
        if (item.getFinished() == 2) {
            finished.setVisibility(View.GONE);
        } else if (item.getFinished() == 1) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_red_button);
            finished.setText("已发布");
            zanNum.setVisibility(View.VISIBLE);
            // Adding the number to an empty string makes a text value, so setText shows the count
            // itself.
            zanNum.setText(""+item.getBravoNum());
        } else if (item.getFinished() == 0) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_grey_button);
            finished.setText("未完成");
        }else if (item.getFinished() == 3) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_green_button);
            finished.setText("已放弃");
        }
        // The task name goes into the view with id task_time, whatever that id suggests.
        helper.setText(R.id.task_time,item.getTaskName());
        // The item's subtitle is fetched again here. It is the same object held in subtitleBean.
        helper.setText(R.id.title,item.getSubtitle().getVideoName());
        MagicTextView joinTv = helper.getView(R.id.join_num);
        joinTv.setText(item.getJoinNum());
        // The shadow and stroke colours are read through ContextCompat from mCxt, and both are
        // applied again on every bind.
        joinTv.addOuterShadow(3.0f, 3.0f, 3.0f, ContextCompat.getColor(mCxt, R.color.black));
        joinTv.setStroke(0.2f, ContextCompat.getColor(mCxt, R.color.smoke_color));
        ImageView img =helper.getView(R.id.old_task_img);
        GlideUtil.display(img, subtitleBean.getSubImg());
        // The base convert runs last, after the task's views have been filled.
        super.convert(helper, item, position);
    }


}
