/*
 * Shows a grid of video covers, each one third of the screen width, with a check mark whose
 * visibility comes from a static map keyed by position. Each time an adapter is constructed, the
 * map is replaced and filled with false for every current item. Because the map is static, other
 * classes read and write it through the getters.
 */
package com.dranoro.rrdict.adapter;

import android.app.Activity;
import android.app.Service;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.index.HomeResourceBean;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;

public class VideoListdapter extends WjAdapter<HomeResourceBean> {


    private static HashMap<Integer, Boolean> isSelected;

    /**
     * Screen size in pixels, filled in by the constructor.
     */
    private Point point = new Point();

    public VideoListdapter(Activity context, Collection<HomeResourceBean> mDatas) {
        super(context, mDatas, R.layout.item_video_list);
        WindowManager wm = (WindowManager)context.getSystemService(Service.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        // Replacing the static map discards any selection made through an earlier adapter.
        isSelected = new HashMap<>();
        initData();

    }

    @Override
    public void convert(AdapterHolder helper, HomeResourceBean item, final int position) {
        ImageView img = helper.getView(R.id.video_img);
        ImageView checkImg = helper.getView(R.id.check_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // For a screen 1080 pixels wide, the width is 360 and the height is 360*4/3-20, which is
        // 460.
        params.width = point.x/3;
        params.height = params.width * 4/3 - 20;
        img.setLayoutParams(params);
        Glide.with(RRApplication.getContext())
                .load(item.getPicUrl())
                .placeholder(R.drawable.loading_s)
                .error(R.drawable.loading_s)
                .crossFade()
                .into(img);
        helper.setText(R.id.video_name, item.getName());
        // The map must hold an entry for every bound position, because a missing key unboxes null.
        // Entries exist only for items present when initData last ran.
        checkImg.setVisibility(isSelected.get(position) ? View.VISIBLE : View.GONE);
        super.convert(helper, item, position);
    }


    /**
     * Puts false for keys 0 to size-1, overwriting existing values; keys beyond the current size
     * are left in place.
     */
    public void initData() {
        for (int i = 0; i < mDatas.size(); i++)
            getIsSelected().put(i, false);
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map shared by every instance.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        VideoListdapter.isSelected = isSelected;
    }
}
