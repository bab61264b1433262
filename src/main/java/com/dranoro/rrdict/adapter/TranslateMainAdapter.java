/*
 * Renders translation task cards. The finished code picks a status badge. The video name is drawn
 * with a stroke, the join count with a shadow and stroke, and the cover image is sized to half the
 * screen width. The image height keeps the aspect ratio given by the subtitle's "W*H" size string,
 * using the screen size passed in by the caller.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.translate.SubtitleBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.GlideUtil;
import com.dranoro.rrdict.util.Utility;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

public class TranslateMainAdapter extends WjAdapter<TaskBean> {

    /**
     * Screen size supplied by the caller; only x is read, to size the cover.
     */
    private Point point;
    private List<TaskBean> tasks;

    public TranslateMainAdapter(Context context, List<TaskBean> tasks, int layout, Point point) {
        super(context, tasks, layout);
        this.point = point;
    }

    @Override
    public void convert(AdapterHolder helper, TaskBean item, int position) {
        SubtitleBean subtitleBean = item.getSubtitle();
        MagicTextView videoName = helper.getView(R.id.video_name_tv);
        TextView finished = helper.getView(R.id.finished_tv);

        // Status codes: 2 hides the badge, 1 shows it red as done, 0 shows it grey as unfinished,
        // and 3 shows it green as abandoned. Any other value leaves the badge as it was.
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

        videoName.setText(subtitleBean.getVideoName());
        Utility.setStroke(mCxt, videoName);
        helper.setText(R.id.title, item.getTaskName());

        MagicTextView joinTv = helper.getView(R.id.join_num);
        joinTv.setText(item.getJoinNum());
        joinTv.addOuterShadow(3, 3, 3, ContextCompat.getColor(mCxt, R.color.black));
        joinTv.setStroke(0.2f, ContextCompat.getColor(mCxt, R.color.smoke_color));


        //根据屏幕宽度和图片宽高比设置图片大小
        ImageView img = helper.getView(R.id.old_task_img);

        // The asterisk is escaped because split takes a regex. For example, "1280*720" with
        // point.x 1080 gives a width of 540 and a height of 720*540/1280, which is 303 after
        // integer division. Multiplying before dividing keeps the precision.
        String[] s = subtitleBean.getWh().split("\\*");
        int width = point.x / 2;
        int height = (Integer.parseInt(s[1])) * width / (Integer.parseInt(s[0]));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img.setLayoutParams(layoutParams);

        // The image is loaded after its layout params are set, so it fills the computed size.
        GlideUtil.display(img, subtitleBean.getSubImg());

        super.convert(helper, item, position);
    }

}
