/*
 * Loads a URL into an ImageView with Glide and a cross-fade, optionally showing a placeholder
 * drawable while loading.
 */
package com.dranoro.rrdict.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranoro.rrdict.app.RRApplication;

public class GlideUtil {

    /**
     * 第一张图加先加载默认占位图，然后添加渐渐出现的效果
     *
     * @param img
     * @param url
     * @param placeholder
     */
    public static void display(ImageView img, String url, int placeholder) {
        // The placeholder resource also serves as the error image, so a failed load leaves the
        // placeholder showing. Glide is bound to RRApplication.getContext() rather than the view's
        // Activity.
        Glide.with(RRApplication.getContext()).load(url)
                .placeholder(placeholder).error(placeholder)
                .crossFade()
                .into(img);
    }

    /**
     * 除了第一张图外，其他都加成渐渐出现的效果
     *
     * @param img
     * @param url
     */
    public static void display(ImageView img, String url) {
        // No placeholder or error image is set in this form.
        Glide.with(RRApplication.getContext()).load(url)
                .crossFade()
                .into(img);
    }
}
