/*
 * Keeps one instance of each of the three tab fragments and switches between them inside
 * R.id.layout_main_tab_content by hiding and showing rather than replacing. Each fragment is
 * tagged with its class name plus its tab index. After the activity is recreated, initFragments
 * picks up the instances the FragmentManager restored instead of creating duplicates.
 * MainTabActivity calls initFragments once in onCreate and then showFragment through selectTab,
 * and the chosen tab index is saved to and restored from the state Bundle.
 */
package com.dw.edu.maths.main;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.edustudy.tabcourse.CourseFragment;
import com.dw.edu.maths.edustudy.today.TodayFragment;
import com.dw.edu.maths.eduuser.user.MoreFragment;

public class TabFragmentHelper {
    /**
     * Tab indices 0, 1 and 3. They also form the fragment tags and the value saved in the Bundle,
     * so changing them breaks the lookup of fragments restored under the old tags.
     */
    public static final int TAB_TODAY = 0;
    public static final int TAB_COURSE = 1;
    public static final int TAB_MORE = 3;

    private MainTabActivity mActivity;
    private FragmentManager mFragmentManager;

    private TodayFragment todayFragment;
    private CourseFragment mCourseFragment;
    private MoreFragment moreFragment;

    /**
     * 当前正在学习tab索引
     */
    private int mCurrentTab = -1;
    /**
     * Null until a known tab is shown; the activity's back handling asks it first. mCurrentTab
     * stays -1 until showFragment runs, and the activity's current-baby receiver reads -1 as no
     * tab shown yet.
     */
    private BaseFragment mCurrentFragment;

    public TabFragmentHelper(@NonNull MainTabActivity activity) {
        mActivity = activity;
        mFragmentManager = mActivity.getSupportFragmentManager();
    }

    /**
     * 初始化各Tab可能的Fragment 实例
     */
    public boolean initFragments(Bundle savedInstanceState) {

        // Normally set by the constructor; fetched again here when it is null.
        if(mFragmentManager == null) {
            mFragmentManager = mActivity.getSupportFragmentManager();
        }
        Fragment fragment = mFragmentManager.findFragmentByTag(TodayFragment.class.getName() + TAB_TODAY);
        if (fragment instanceof TodayFragment) {
            todayFragment = (TodayFragment) fragment;
        } else {
            todayFragment = TodayFragment.newInstance();
        }
        fragment = mFragmentManager.findFragmentByTag(CourseFragment.class.getName() + TAB_COURSE);
        if (fragment instanceof CourseFragment) {
            mCourseFragment = (CourseFragment) fragment;
        } else {
            mCourseFragment = CourseFragment.newInstance();
        }

        fragment = mFragmentManager.findFragmentByTag(MoreFragment.class.getName() + TAB_MORE);
        if (fragment instanceof MoreFragment) {
            moreFragment = (MoreFragment) fragment;
        } else {
            moreFragment = MoreFragment.newInstance();
        }

        // With saved state, the saved tab is shown at once and true tells onCreate not to pick a
        // tab. A missing key reads as 0, which is TAB_TODAY.
        if (null != savedInstanceState) {
            showFragment(savedInstanceState.getInt("extra_current_tab"));
            return true;
        }
        return false;
    }

    /**
     * Builds one transaction: the chosen tab's fragment is added on first use, when neither
     * isAdded nor its tag finds it, and shown otherwise; every other added fragment is hidden. An
     * unknown index such as -1 hides all three and leaves mCurrentFragment unchanged.
     * commitAllowingStateLoss lets the switch run even after state has been saved.
     */
    public void showFragment(@IntRange(from = TAB_TODAY, to = TAB_MORE) int tab) {
        mCurrentTab = tab;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (tab == TAB_TODAY) {
            if (!todayFragment.isAdded() && mFragmentManager.findFragmentByTag(TodayFragment.class.getName() + TAB_TODAY) == null) {
                fragmentTransaction.add(R.id.layout_main_tab_content, todayFragment, TodayFragment.class.getName() + TAB_TODAY);
            } else {
                fragmentTransaction.show(todayFragment);
            }
            mCurrentFragment = todayFragment;
        } else {
            if (todayFragment.isAdded()) {
                fragmentTransaction.hide(todayFragment);
            }
        }

        if (tab == TAB_COURSE) {
            if (!mCourseFragment.isAdded() && mFragmentManager.findFragmentByTag(CourseFragment.class.getName() + TAB_COURSE) == null) {
                fragmentTransaction.add(R.id.layout_main_tab_content, mCourseFragment, CourseFragment.class.getName() + TAB_COURSE);
            } else {
                fragmentTransaction.show(mCourseFragment);
            }
            mCurrentFragment = mCourseFragment;
        } else {
            if (mCourseFragment.isAdded()) {
                fragmentTransaction.hide(mCourseFragment);
            }
        }
        if (tab == TAB_MORE) {
            if (!moreFragment.isAdded() && mFragmentManager.findFragmentByTag(MoreFragment.class.getName() + TAB_MORE) == null) {
                fragmentTransaction.add(R.id.layout_main_tab_content, moreFragment, MoreFragment.class.getName() + TAB_MORE);
            } else {
                fragmentTransaction.show(moreFragment);
            }
            mCurrentFragment = moreFragment;
        } else {
            if (moreFragment.isAdded()) {
                fragmentTransaction.hide(moreFragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("extra_current_tab", mCurrentTab);
    }

    /**
     * Called by the activity after onCreate, so the saved tab is shown again after initFragments
     * already showed it.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        showFragment(savedInstanceState.getInt("extra_current_tab"));
    }
}
