/*
 * Serves a pager one fragment per position from the list given at construction, with titles taken
 * from a parallel list at the same index. The adapter keeps references to the caller's lists
 * rather than holding its own.
 */
package com.dw.edu.maths.edustudy.timetable.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dw.edu.maths.baselibrary.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per level; the titles feed the indicator.
 */
public class TimeTablePageAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> mFragments;
    private List<String> mTitles;

    public TimeTablePageAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list counts as zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than fragments, or null, and a position without one gets a null
        // title. For example, three fragments and two titles leave the third page untitled.
        return (mTitles != null && position < mTitles.size()) ? mTitles.get(position) : null;
    }
}
