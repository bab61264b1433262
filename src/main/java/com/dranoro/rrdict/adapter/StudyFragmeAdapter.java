package com.dranoro.rrdict.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the study screen: the step fragments in the order given (learn, watch, spell).
 */
public class StudyFragmeAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public StudyFragmeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
