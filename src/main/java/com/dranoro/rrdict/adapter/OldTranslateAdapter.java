/*
 * Binds an older translation task into a list row. The task's status sets a label, and the row
 * also shows the video title, the task name, a styled join count and the subtitle image. Unlike
 * MyTranslateAdapter, it has no like-count view, and status 1 here reads as completed rather than
 * published.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.SubtitleBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.GlideUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

public class OldTranslateAdapter extends WjAdapter<TaskBean> {


    public OldTranslateAdapter(Context context, List<TaskBean> tasks, int layout) {
        super(context, tasks, layout);
    }

    @Override
    public void convert(AdapterHolder helper, TaskBean item, int position) {
        SubtitleBean subtitleBean = item.getSubtitle();
        TextView finished = helper.getView(R.id.finished_tv);
        // Status 2 hides the label. Status 1 shows a red "completed" label, 0 a grey "unfinished"
        // one and 3 a green "abandoned" one. Any other value leaves the label as the recycled row
        // last set it.
        if (item.getFinished() == 2) {
            finished.setVisibility(View.GONE);
        } else if (item.getFinished() == 1) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_red_button);
            finished.setText("已完成");
        } else if (item.getFinished() == 0) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_grey_button);
            finished.setText("未完成");
        }else if (item.getFinished() == 3) {
            finished.setVisibility(View.VISIBLE);
            finished.setBackgroundResource(R.drawable.shape_green_button);
            finished.setText("已放弃");
        }
        // The task name is written into the view with id task_time.
        helper.setText(R.id.title,item.getSubtitle().getVideoName());
        helper.setText(R.id.task_time,item.getTaskName());
        // The join count is written into MagicTextView, which gets the same black shadow and
        // smoke-coloured stroke as in MyTranslateAdapter.
        MagicTextView joinTv = helper.getView(R.id.join_num);
        joinTv.setText(item.getJoinNum());
        joinTv.addOuterShadow(3.0f, 3.0f, 3.0f, ContextCompat.getColor(mCxt, R.color.black));
        joinTv.setStroke(0.2f, ContextCompat.getColor(mCxt, R.color.smoke_color));
        ImageView img =helper.getView(R.id.old_task_img);
        GlideUtil.display(img, subtitleBean.getSubImg());
        super.convert(helper, item, position);
    }


}
