/*
 * Adds nothing of its own; both constructors pass straight to the superclass, so it behaves
 * exactly like ViewPager.
 */
package com.dranoro.rrdict.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the study screen's steps.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
