/*
 * Binds subtitle lines into list rows, colouring the text of the row at pos red. The row whose
 * English text equals current exactly shows three lines on a white background: the English, the
 * user's translation and the site's translation. Every other row shows English over Chinese on the
 * bottom-bar colour. No tag stripping is applied before the comparison.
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

public class TranslateCompleteAdapter extends KJAdapter<OutsideSubtitleBean>{

    private int pos;
    /**
     * Text of the user's own translation, shown only in the row that matches current.
     */
    private String translation;
    /**
     * Compared with each item's English using equals, so any extra markup or spacing prevents a
     * match.
     */
    private String current;

    public TranslateCompleteAdapter(AbsListView view, List<OutsideSubtitleBean> mDatas, int pos, String current, String translation) {
        super(view, mDatas, R.layout.item_study_sencond_lv);
        this.pos = pos;
        this.current = current;
        this.translation = translation;
    }

    @Override
    public void convert(AdapterHolder helper, OutsideSubtitleBean item, boolean isScrolling, int position) {
        TextView mTvsubtitle = helper.getView(R.id.subtitle_tv);
        TextView mTvIsCurrent = helper.getView(R.id.is_current_subtitle_tv);
        mTvIsCurrent.setVisibility(View.GONE);
        RelativeLayout layout = helper.getView(R.id.relativelayout);
        if (position == pos) {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.red));
        } else {
            mTvsubtitle.setTextColor(ContextCompat.getColor(mCxt, R.color.dict_list_title));
        }
        if (item.getEn().equals(current)) {
            // The labels mean "my translation" and "RenRen translation"; CRLF breaks put each part
            // on its own line.
            mTvsubtitle.setText(item.getEn() + "\r\n我的翻译：" + translation +"\r\n人人翻译：" + item.getCn());
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.white));
        } else {
            mTvsubtitle.setText(item.getEn() + "\r\n" + item.getCn());
            layout.setBackgroundColor(ContextCompat.getColor(mCxt, R.color.main_bottom_color));

        }
        super.convert(helper, item, isScrolling);
    }

    /**
     * Updates the red row index; it takes effect when rows are next bound.
     */
    public void setpos(int pos) {
        this.pos = pos;
    }

}
