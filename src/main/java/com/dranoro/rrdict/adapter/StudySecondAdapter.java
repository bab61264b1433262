/*
 * Lists the subtitle lines of a study screen. The selected row, tracked by pos, is drawn in red.
 * The line whose English text equals current is marked with a white background and a visible tag.
 * isFromTranslate decides whether that line shows its Chinese text and whether the tag says
 * translatable or recordable.
 */
package com.dranoro.rrdict.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 类描述：学习功能二级界面
 */
public class StudySecondAdapter extends KJAdapter<OutsideSubtitleBean> {

    /**
     * pos is the index of the highlighted row. setpos changes it.
     */
    private int pos;
    /**
     * current is the English text of the line that can be recorded or translated, matched by exact
     * string equality.
     */
    private String current;
    /**
     * isFromTranslate stays false when the four-argument constructor is used.
     */
    private boolean isFromTranslate;

    public StudySecondAdapter(AbsListView view, List<OutsideSubtitleBean> mDatas, int position, String current) {
        super(view, mDatas, R.layout.item_study_sencond_lv);
        pos = position;
        this.current = current;
    }

    public StudySecondAdapter(AbsListView view, List<OutsideSubtitleBean> mDatas, int position, String current, boolean isFromTranslate) {
        super(view, mDatas, R.layout.item_study_sencond_lv);
        pos = position;
        this.current = current;
        this.isFromTranslate = isFromTranslate;
    }

    @Override
    public void convert(AdapterHolder helper, OutsideSubtitleBean item, boolean isScrolling, int position) {
        TextView mTvsubtitle = helper.getView(R.id.subtitle_tv);
        TextView mTvIsCurrent = helper.getView(R.id.is_current_subtitle_tv);
        RelativeLayout layout = helper.getView(R.id.relativelayout);
        // Both colours are set on every bind so a recycled row does not keep the red of another
        // position.
        if (position == pos) {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.red));
        } else {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.dict_list_title));
        }
        // Only the matching line hides its Chinese text, and only when isFromTranslate is true.
        // Every other line shows English and Chinese separated by "\r\n".
        if (item.getEn().equals(current)) {
            if (isFromTranslate) {
                mTvsubtitle.setText(item.getEn());
            } else {
                mTvsubtitle.setText(item.getEn() + "\r\n" + item.getCn());
            }
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.white));
            mTvIsCurrent.setVisibility(View.VISIBLE);
        } else {
            mTvsubtitle.setText(item.getEn() + "\r\n" + item.getCn());
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.main_bottom_color));
            mTvIsCurrent.setVisibility(View.GONE);
        }
        // The tag text depends only on the flag, but the tag is visible only on the matching line.
        if (isFromTranslate) {
            mTvIsCurrent.setText("本句可翻译");
        } else {
            mTvIsCurrent.setText("本句可录音");
        }
        super.convert(helper, item, isScrolling);
    }

    /**
     * The view is not refreshed here. The caller must call notifyDataSetChanged for the new
     * highlight to show.
     */
    public void setpos(int posi) {
        pos = posi;
    }

}
