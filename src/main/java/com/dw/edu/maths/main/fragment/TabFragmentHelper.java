/*
 * Manages the three main tab fragments inside a single container of MainTabActivity. initFragments
 * reuses fragments the FragmentManager already holds after recreation, finding them by a tag made
 * of the class name plus the tab index, and otherwise creates new ones. showFragment shows the
 * chosen tab and hides the other two in one transaction, adding a fragment under that same tag the
 * first time it is shown. initFragments must run before showFragment, since the fragment fields
 * are null until then. The current tab is saved under "extra_current_tab" and restored from it.
 */
package com.dw.edu.maths.main.fragment;

import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseFragment;
import com.dw.edu.maths.main.MainTabActivity;

public class TabFragmentHelper {
    /**
     * Tab indexes, also used as the suffix of each fragment tag and as the value saved in the
     * state Bundle.
     */
    public static final int TAB_TODAY = 0;
    public static final int TAB_MAP = 1;
    public static final int TAB_MORE = 2;

    public TodayFragment todayFragment;
    public LearnMapNewFragment learnMapFragment;
    public MoreFragment moreFragment;
    /**
     * A value of -1 means no tab has been shown yet; showFragment sets it before building the
     * transaction.
     */
    public int mCurrentTab = -1;

    public BaseFragment mCurrentFragment;
    public MainTabActivity mActivity;
    public FragmentManager mFragmentManager;

    public TabFragmentHelper(@NonNull MainTabActivity activity) {
        mActivity = activity;
        mFragmentManager = mActivity.getSupportFragmentManager();
    }

    public boolean initFragments(Bundle savedInstanceState) {
        if (mFragmentManager == null) {
            mFragmentManager = mActivity.getSupportFragmentManager();
        }
        // After recreation the manager may already hold these fragments, found by class name
        // followed by the index (for example the TodayFragment class name followed by "0").
        // Reusing them avoids adding a second copy to the container.
        Fragment fragTodayTmp = mFragmentManager.findFragmentByTag(TodayFragment.class.getName()+TAB_TODAY);
        if (fragTodayTmp instanceof TodayFragment) {
            todayFragment = (TodayFragment) fragTodayTmp;
        } else {
            todayFragment = TodayFragment.newInstance();
        }

        Fragment fragMapTmp = mFragmentManager.findFragmentByTag(LearnMapNewFragment.class.getName()+TAB_MAP);
        if (fragMapTmp instanceof LearnMapNewFragment) {
            learnMapFragment = (LearnMapNewFragment) fragMapTmp;
        } else {
            learnMapFragment = LearnMapNewFragment.newInstance();
        }
        Fragment fragMoreTmp = mFragmentManager.findFragmentByTag(MoreFragment.class.getName()+TAB_MORE);
        if (fragMoreTmp instanceof MoreFragment) {
            moreFragment = (MoreFragment) fragMoreTmp;
        } else {
            moreFragment = MoreFragment.newInstance();
        }
        // Returns true when a saved tab was shown. Bundle.getInt yields 0, which is TAB_TODAY, if
        // the key is absent.
        if (savedInstanceState != null) {
            int currentTab = savedInstanceState.getInt("extra_current_tab");
            showFragment(currentTab);
            return true;
        }
        return false;
    }

    /**
     * Any tab value other than 0, 1 or 2 hides all three fragments and leaves mCurrentFragment
     * unchanged.
     */
    public void showFragment(@IntRange(from = TAB_TODAY, to = TAB_MORE) int tab) {
        mCurrentTab = tab;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (tab == TAB_TODAY) {
            if (todayFragment.isAdded()) {
                transaction.show(todayFragment);
            } else {
                // Added with the same tag that initFragments searches for, so this instance is
                // found again after recreation.
                transaction.add(R.id.layout_main_tab_content, todayFragment,
                        TodayFragment.class.getName() + TAB_TODAY);
            }
            mCurrentFragment = todayFragment;
        } else {
            if (todayFragment.isAdded()) {
                transaction.hide(todayFragment);
            }
        }

        if (tab == TAB_MAP) {
            if (learnMapFragment.isAdded()) {
                transaction.show(learnMapFragment);
            } else {
                transaction.add(R.id.layout_main_tab_content, learnMapFragment,
                        LearnMapNewFragment.class.getName() + TAB_MAP);
            }
            mCurrentFragment = learnMapFragment;
        } else {
            if (learnMapFragment.isAdded()) {
                transaction.hide(learnMapFragment);
            }
        }

        if (tab == TAB_MORE) {
            if (moreFragment.isAdded()) {
                transaction.show(moreFragment);
            } else {
                transaction.add(R.id.layout_main_tab_content, moreFragment,
                        MoreFragment.class.getName() + TAB_MORE);
            }
            mCurrentFragment = moreFragment;
        } else {
            if (moreFragment.isAdded()) {
                transaction.hide(moreFragment);
            }
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // this change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key by initFragments and onRestoreInstanceState.
        outState.putInt("extra_current_tab", mCurrentTab);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int currentTab = savedInstanceState.getInt("extra_current_tab");
        showFragment(currentTab);
    }
}
