/*
 * Shows the lines around a subtitle, with the original and translated text and an image for each.
 * The extra object given to WjAdapter is treated as a SubContextBean. It supplies the current
 * line's index, which is drawn in a different colour, and the single width*height size used for
 * every image.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.subContext.SubContextBean;
import com.dranoro.rrdict.mode.subContext.SubTitleBean;
import com.dranoro.rrdict.util.Logs;

import java.util.Collection;

import org.kymjs.kjframe.utils.SystemTool;
import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 类描述：字幕上下文列表的adapter
 */
public class SubContenxtAdapter extends WjAdapter<SubTitleBean> {

    /**
     * The object must be a SubContextBean, because convert casts it to one on every bind.
     */
    public SubContenxtAdapter(AbsListView view, Collection<SubTitleBean> mDatas, int itemLayoutId, Object object) {
        super(view, mDatas, itemLayoutId, object);
    }

    @Override
    public void convert(AdapterHolder helper, SubTitleBean item) {
        SubContextBean bean = (SubContextBean) object;
        helper.setText(R.id.item_context_original_tv, item.getOriginal());
        helper.setText(R.id.item_context_translation_tv, item.getTranslation());
        TextView originalTv = helper.getView(R.id.item_context_original_tv);
        // Only the row whose subIndex equals the bean's current index gets sub_big_color. All
        // other rows are reset to white, since rows are recycled.
        if (item.getSubIndex().equals(bean.getCurrentSubIndex())) {
            originalTv.setTextColor(ContextCompat.getColor(mCxt, R.color.sub_big_color));
        } else {
            originalTv.setTextColor(ContextCompat.getColor(mCxt, R.color.white));
        }
        ImageView imageView = helper.getView(R.id.item_context_sub_img);
        // The size comes from the shared bean, not from the item, so every row's image has the
        // same height. For example, "640*360" on a 1080-pixel-wide screen gives a height of 607.
        String size = bean.getWh();
        String[] s = size.split("\\*");
        WindowManager wm = (WindowManager) mCxt.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = Integer.parseInt(s[1]) * width / Integer.parseInt(s[0]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        Logs.i(item.getSubImgWifi());
        // On Wi-Fi the subImgWifi URL is loaded, and otherwise subImg. No placeholder or error
        // image is set for either.
        if (SystemTool.isWiFi(mCxt)) {
            Glide.with(RRApplication.getContext()).load(item.getSubImgWifi()).into(imageView);
        } else {
            Glide.with(RRApplication.getContext()).load(item.getSubImg()).into(imageView);
        }
        super.convert(helper, item);
    }
}
