/*
 * Stand-in for the Banner library's Banner, written for this project from its callers: a
 * FrameLayout with a ViewPager of images and a row of indicator dots. start() builds one page per
 * image through the image loader, the pages wrap around (after the last image comes the first),
 * auto-play moves to the next page every delay time, and a tap on a page reports its image's
 * 1-based position to the OnBannerClickListener.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Banner extends FrameLayout {

    /** setBannerStyle value that hides the indicator; any other value shows the dots. */
    private static final int STYLE_NO_INDICATOR = 0;
    /** setIndicatorGravity values: 5 left, 6 centre, 7 right. */
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private List<?> mImages = Collections.emptyList();
    private int mBannerStyle = 1;
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface mImageLoader;
    private Class<? extends ViewPager.PageTransformer> mTransformerClass;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mIndicatorGravity = 6;
    private OnBannerClickListener mListener;

    /** Pages shown by the pager; with two or more images the last image comes first and the first image last. */
    private final List<View> mPages = new ArrayList<>();
    private int mCount;

    /**
     * This task goes on moving pages while the user drags one, because this stub has no touch
     * handling; the Banner library instead stops auto-play on touch down and starts it again when
     * the touch ends.
     */
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mCount > 1) {
                int current = mViewPager.getCurrentItem();
                if (current >= mCount + 1) {
                    mViewPager.setCurrentItem(1, false);
                    current = 1;
                }
                mViewPager.setCurrentItem(current + 1);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a wrap-around page has settled, jump to the same image inside the range.
                if (state == ViewPager.SCROLL_STATE_IDLE && mCount > 1) {
                    int current = mViewPager.getCurrentItem();
                    if (current == 0) {
                        mViewPager.setCurrentItem(mCount, false);
                    } else if (current == mCount + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? Collections.emptyList() : images;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        mTransformerClass = transformer;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        mIndicatorGravity = indicatorGravity;
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the pages and indicator from the current settings and starts auto-play if on. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        mCount = mImages.size();
        mPages.clear();
        Context context = getContext();
        int first = mCount > 1 ? -1 : 0;
        int last = mCount > 1 ? mCount : mCount - 1;
        for (int i = first; i <= last; i++) {
            final int real = (i + mCount) % mCount;
            View page;
            if (mImageLoader != null) {
                page = mImageLoader.createImageView(context);
            } else {
                page = new ImageView(context);
            }
            if (page instanceof ImageView) {
                ((ImageView) page).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (mImageLoader != null) {
                mImageLoader.displayImage(context, mImages.get(real), page);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(real + 1);
                    }
                }
            });
            mPages.add(page);
        }
        if (mTransformerClass != null) {
            try {
                mViewPager.setPageTransformer(true, mTransformerClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot create " + mTransformerClass, e);
            }
        }
        mViewPager.setAdapter(new PagesAdapter());
        mViewPager.setCurrentItem(mCount > 1 ? 1 : 0, false);
        buildIndicator();
        if (mAutoPlay) {
            mHandler.postDelayed(mAutoPlayTask, mDelayTime);
        }
        return this;
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    /** Stops auto-play and drops every pending message of the banner. */
    public void releaseBanner() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Image index shown by a pager page. */
    private int toRealPosition(int pagerPosition) {
        if (mCount <= 1) {
            return 0;
        }
        return (pagerPosition - 1 + mCount) % mCount;
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        // Any style other than 0 draws plain dots in this stub; in the Banner library, styles 2
        // and above show a number indicator or a title indicator instead, which this stub never
        // draws.
        if (mBannerStyle == STYLE_NO_INDICATOR || mCount <= 1) {
            mIndicator.setVisibility(View.GONE);
            return;
        }
        mIndicator.setVisibility(View.VISIBLE);
        if (mIndicatorGravity == GRAVITY_LEFT) {
            mIndicator.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else if (mIndicatorGravity == GRAVITY_RIGHT) {
            mIndicator.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            mIndicator.setGravity(Gravity.CENTER);
        }
        int size = dp(6);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
        selectDot(toRealPosition(mViewPager.getCurrentItem()));
    }

    private void selectDot(int real) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == real ? 0xFFFFFFFF : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(d);
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
