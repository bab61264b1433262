/*
 * Binds subtitle lines into list rows that show the English text above the Chinese text. The row
 * whose index equals pos gets yellow text. Any row whose English text matches current, after <em>
 * tags are removed, gets a gray background. Calling setpos moves the yellow highlight, and the
 * change appears when rows are next bound.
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

public class SubtitleAdapter extends KJAdapter<OutsideSubtitleBean> {


    /**
     * Index of the row drawn in yellow; convert compares it with each row's position.
     */
    private int pos;

    /**
     * Reference sentence that may contain <em> markers; ignorEM strips them on every bind before
     * comparing.
     */
    private String current;

    public SubtitleAdapter(AbsListView view, List<OutsideSubtitleBean> mDatas, int pos, String current) {
        super(view, mDatas, R.layout.item_study_sencond_lv);
        this.pos = pos;
        this.current = current;
    }

    @Override
    public void convert(AdapterHolder helper, OutsideSubtitleBean item, boolean isScrolling, int position) {
        TextView mTvsubtitle = helper.getView(R.id.subtitle_tv);
        TextView mTvIsCurrent = helper.getView(R.id.is_current_subtitle_tv);
        RelativeLayout layout = helper.getView(R.id.relativelayout);
        // Hidden on every bind, so a recycled row never keeps the marker visible.
        mTvIsCurrent.setVisibility(View.GONE);
        if (position == pos) {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.yellow_color));
        } else {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.white));
        }
        mTvsubtitle.setText(item.getEn() + "\r\n" + item.getCn());

        // The match is exact after tag removal: a current of "a <em>cat</em>" becomes "a cat",
        // which matches an item whose English is "a cat".
        if (item.getEn().equals(ignorEM(current))) {
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.lsq_color_gray));
        } else {
            mTvsubtitle.setText(item.getEn() + "\r\n" + item.getCn());
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.transparent));
        }
        super.convert(helper, item, isScrolling);
    }

    public void setpos(int pos) {
        this.pos = pos;
    }

    /**
     * 去掉<em>字样
     *
     * @param text 源字符串
     * @return 去掉标签后的字符串
     */
    private String ignorEM(String text) {
        // String.replace removes every occurrence of each tag, not only the first.
        return text.replace("<em>", "").replace("</em>", "");
    }
}
