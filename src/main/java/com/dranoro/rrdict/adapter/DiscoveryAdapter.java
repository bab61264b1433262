/*
 * Binds DiscoveryBean items to list rows, showing each title and choosing the icon from it. Five
 * fixed titles get bundled drawables, and every other item loads its logo URL with Glide.
 */
package com.dranoro.rrdict.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.discovery.DiscoveryBean;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class DiscoveryAdapter extends KJAdapter<DiscoveryBean> {
    /**
     * The item layout is given by the caller rather than fixed here.
     */
    public DiscoveryAdapter(AbsListView view, Collection<DiscoveryBean> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, DiscoveryBean item, boolean isScrolling) {
        ImageView iconImg = helper.getView(R.id.discovery_lv_icon);
        // Titles are matched by exact string equality, so any change in wording falls through to
        // the logo branch; a null title would throw here.
        if (item.getTitle().equals("人人词典留言板")) {
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            helper.setImageResource(R.id.discovery_lv_icon, R.drawable.discovery_message);
        }else if(item.getTitle().equals("美剧排期表")){
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            helper.setImageResource(R.id.discovery_lv_icon, R.drawable.discovery_movie_date);
        }else if(item.getTitle().equals("电影电视剧资料库")){
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            helper.setImageResource(R.id.discovery_lv_icon, R.drawable.discovery_data_bank);
        }else if(item.getTitle().equals("美剧新闻")){
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            helper.setImageResource(R.id.discovery_lv_icon, R.drawable.discovery_news);
        }else if(item.getTitle().equals("quora精选")){
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            helper.setImageResource(R.id.discovery_lv_icon, R.drawable.discovery_quroa);
        }else {
            helper.setText(R.id.discovery_lv_title, item.getTitle());
            // Only this branch loads from the network, showing img_loading_bg while loading and on
            // error.
            Glide.with(RRApplication.getContext())
                    .load(item.getLogo())
                    .placeholder(R.drawable.img_loading_bg)
                    .error(R.drawable.img_loading_bg)
                    .crossFade()
                    .into(iconImg);
        }
        // Title and icon are set before the base binding runs.
        super.convert(helper, item, isScrolling);
    }
}
