/*
 * Hosts the coupon tabs. onCreate wires the tab views and shows tab 0, and every tap goes through
 * showType. showType keeps at most one fragment per type in the fragment manager, found by tag: it
 * adds that fragment once and afterwards only shows or hides it. mCurrentType remembers the
 * visible tab, so tapping the current tab again does nothing.
 */
package com.dw.edu.maths.edumall.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edumall.R;

/**
 * 我的优惠券 (route edumall/couponList): three tabs, each a CouponFragment of one coupon type:
 * 0 unused, 1 used, 2 expired.
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The position of each id is the coupon type: indexes 0, 1 and 2 become the fragment's type
     * and its tag.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_unused, R.id.tv_tab_used, R.id.tv_tab_expired};

    private TextView[] mTabs = new TextView[TAB_IDS.length];
    /**
     * Starts at -1 so the first showType(0) is not skipped as a repeat.
     */
    private int mCurrentType = -1;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CouponListActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list_layout);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            mTabs[i] = findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(this);
        }
        showType(0);
    }

    /**
     * Shows the fragment of the coupon type, creating it on first use; the others are hidden so
     * each tab keeps its list and paging.
     */
    private void showType(int type) {
        if (type == mCurrentType) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Tags such as "coupon_1" let a fragment already held by the fragment manager be found
            // and reused instead of being added twice.
            Fragment f = fm.findFragmentByTag(tag(i));
            if (i == type) {
                if (f == null) {
                    ft.add(R.id.coupon_container, CouponFragment.newInstance(i), tag(i));
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            mTabs[i].setSelected(i == type);
        }
        // Allowing state loss lets a tab switch go through even after the activity state has been
        // saved; that change is then not kept in the saved state.
        ft.commitAllowingStateLoss();
        mCurrentType = type;
    }

    private static String tag(int type) {
        return "coupon_" + type;
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Matches the tapped view against the tab ids; a view that matches none changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showType(i);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Math_Coupon_List";
    }
}
