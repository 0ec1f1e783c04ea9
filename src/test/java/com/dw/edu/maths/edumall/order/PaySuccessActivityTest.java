/*
 * Buys the trial course with a coupon that brings the total to zero, then checks that the
 * pay-success page names the course and shows the teacher tip, and that the backend marks the
 * coupon as used. The coupon comes back to the confirm page as an activity result delivered by
 * hand.
 */
package com.dw.edu.maths.edumall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.coupon.AvailableCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PaySuccessActivityTest {

    @Test
    public void aCouponThatLeavesNothingToPayLetsTheServerPayAndShowsTheTeacher() {
        // uid is kept to look up the user's coupon in the backend at the end.
        long uid = MallFlows.newUser();
        MallFlows.addAddress("张伟");
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderConfirmPage(MallFlows.sku(3002, 30021));
        OrderConfirmActivity confirm = MallFlows.opened(null, OrderConfirmActivity.class);
        // The trial course costs ¥9.90 before any coupon.
        MallFlows.shows(confirm, R.id.tv_total_cost, "¥9.90");

        // the coupon page lists "no coupon", then the usable coupons: 502 (no threshold), 504
        confirm.findViewById(R.id.coupon_choose_view).performClick();
        AvailableCouponActivity coupons = MallFlows.opened(confirm, AvailableCouponActivity.class);
        // The coupon list has 3 rows, and position 2 is coupon 504.
        MallFlows.tapRow(coupons.findViewById(R.id.available_coupon_list), 3, 2);
        // The coupon page finishes after a short delay, so the looper is advanced before
        // isFinishing and the result intent are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(coupons.isFinishing());
        Intent chosen = shadowOf(coupons).getResultIntent();
        assertEquals(504L, chosen.getLongExtra(AvailableCouponActivity.EXTRA_SELECT_COUPON_ID, -1));
        // The coupon page's result is handed to the confirm page, and the total drops to ¥0.00.
        shadowOf(confirm).receiveResult(coupons.getIntent(), Activity.RESULT_OK, chosen);
        MallFlows.shows(confirm, R.id.tv_total_cost, "¥0.00");

        confirm.findViewById(R.id.tv_pay).performClick();
        // With nothing to pay, tapping pay opens the success page directly.
        PaySuccessActivity success = MallFlows.opened(confirm, PaySuccessActivity.class);
        MallFlows.shows(success, R.id.tv_success_desc, "你已成功购买「思维数学 启蒙课 体验课」");
        MallFlows.shows(success, R.id.tv_bubble_tips, "添加老师，领取学习资料");
        // The backend records coupon 504 as used for this user.
        assertTrue(MallFlows.mall().coupon(uid, 504).get("used").getAsBoolean());
    }
}
