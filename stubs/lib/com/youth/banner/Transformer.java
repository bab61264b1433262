/*
 * Stand-in for the Banner library's Transformer list, written for this project: names the page
 * animations Banner.setBannerAnimation accepts. Only the one the project uses is here.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    /** The page leaving the screen shrinks back in place while the next one slides over it. */
    public static Class<? extends ViewPager.PageTransformer> ForegroundToBackground = ForegroundToBackgroundTransformer.class;

    public static class ForegroundToBackgroundTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < 0 && position > -1) {
                float scale = 1f + position * 0.5f;
                page.setPivotX(page.getWidth() * 0.5f);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Cancels the pager's own scroll, so the page stays where it was.
                page.setTranslationX(-page.getWidth() * position);
            } else {
                page.setScaleX(1f);
                page.setScaleY(1f);
                page.setTranslationX(0f);
            }
        }
    }
}
