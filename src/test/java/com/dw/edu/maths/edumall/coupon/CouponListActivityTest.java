/*
 * Robolectric test of the coupon list screen for a new user, opened by route. Each tab's fragment
 * is found by its tag, and its list is waited on: unused coupons first, then the expired tab after
 * a tap, and the used tab, which shows its empty view.
 */
package com.dw.edu.maths.edumall.coupon;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CouponListActivityTest {

    /**
     * Tabs are tagged "coupon_" plus their type: 0 unused, 1 used, 2 expired. This returns null
     * while that fragment or its view does not exist yet.
     */
    private static View tab(CouponListActivity a, int type) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("coupon_" + type);
        return f == null ? null : f.getView();
    }

    @Test
    public void theTabsListUnusedUsedAndExpiredCoupons() {
        MallFlows.newUser();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goCouponListPage();
        CouponListActivity a = MallFlows.opened(null, CouponListActivity.class);
        RecyclerView unused = tab(a, 0).findViewById(R.id.coupon_list);
        MallFlows.listShows(unused, "新人立减券");
        MallFlows.listShows(unused, "满99元可用");

        a.findViewById(R.id.tv_tab_expired).performClick();
        // The expired tab's fragment exists only after its tab is tapped, hence the wait.
        assertTrue(Screens.idleUntil(() -> tab(a, 2) != null, 5000));
        MallFlows.listShows(tab(a, 2).findViewById(R.id.coupon_list), "过期体验券");
        // Switching tabs hides the unused fragment rather than removing it, so it can still be
        // found by its tag.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("coupon_0").isHidden());

        a.findViewById(R.id.tv_tab_used).performClick();
        // The used tab for a new user ends on its empty view, which becomes visible once loading
        // is done.
        assertTrue(Screens.idleUntil(() -> tab(a, 1) != null
                && tab(a, 1).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 10000));
    }
}
