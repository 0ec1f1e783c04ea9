/*
 * Tests redeeming a code: a valid code leads through the receiver form and a confirm dialog to the
 * success page, backing out of a half-filled receiver form asks first, and an empty code shows a
 * tip without leaving the page. Each case starts with a fresh user and opens the code page through
 * the app's route.
 */
package com.dw.edu.maths.edumall.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.eduuser.UserFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CouponExchangeActivityTest {

    /**
     * Opens the code page by route for a fresh user and returns the page that was started.
     */
    private static CouponExchangeActivity codePage() {
        MallFlows.newUser();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goCouponExchangePage();
        return MallFlows.opened(null, CouponExchangeActivity.class);
    }

    @Test
    public void aRedeemCodeWithAReceiverEndsOnTheSuccessPage() {
        CouponExchangeActivity a = codePage();
        ((EditText) a.findViewById(R.id.et_redeem_code)).setText("MATH-2024-0002");
        // A code that is accepted moves on to the receiver form.
        a.findViewById(R.id.tv_exchange).performClick();

        RedeemInputReceiverActivity receiver = MallFlows.opened(a, RedeemInputReceiverActivity.class);
        ((EditText) receiver.findViewById(R.id.et_receiver)).setText("孙七");
        ((EditText) receiver.findViewById(R.id.et_phone)).setText("13612345678");
        ((EditText) receiver.findViewById(R.id.et_address_detail)).setText("学院路 3 号");
        // The tap is repeated until the area picker's dialog has opened, so the timing of its
        // readiness does not matter.
        assertTrue(Screens.idleUntil(() -> {
            receiver.findViewById(R.id.area_choose_container).performClick();
            return Screens.dialog() != null;
        }, 10000));
        // Confirming the picker as it opens keeps the first area entries, which is enough for the
        // form to be submitted.
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        // Submitting opens a confirm dialog that names the product the code is for.
        receiver.findViewById(R.id.tv_submit).performClick();
        // the receiver dialog names the product; confirming redeems the code
        assertTrue(Screens.describe(receiver).contains("思维数学 启蒙课 L1 一年课"));
        // This confirm button is tv_confirm, which differs from the picker's confirm_tv.
        Screens.dialog().findViewById(R.id.tv_confirm).performClick();

        ExchangeSuccActivity success = MallFlows.opened(receiver, ExchangeSuccActivity.class);
        // The success page shows the receiver and phone typed on the form.
        MallFlows.shows(success, R.id.tv_receiver_name, "孙七");
        MallFlows.shows(success, R.id.tv_receiver_phone, "13612345678");
    }

    @Test
    public void backAfterTypingAReceiverAsksBeforeLeaving() {
        CouponExchangeActivity a = codePage();
        ((EditText) a.findViewById(R.id.et_redeem_code)).setText("MATH-2024-0003");
        a.findViewById(R.id.tv_exchange).performClick();

        RedeemInputReceiverActivity receiver = MallFlows.opened(a, RedeemInputReceiverActivity.class);
        ((EditText) receiver.findViewById(R.id.et_receiver)).setText("孙七");
        // Back is pressed with a receiver already typed in.
        receiver.onBackPressed();
        // the typed receiver stays until the exit dialog is confirmed
        assertFalse(receiver.isFinishing());
        assertNotNull(Screens.dialog());
    }

    @Test
    public void anEmptyCodeIsRefused() {
        CouponExchangeActivity a = codePage();
        a.findViewById(R.id.tv_exchange).performClick();
        // Lets pending work run so that the tip toast exists before it is read.
        UserFlows.settle();
        assertEquals(a.getString(R.string.input_redeem_code_tips), ShadowToast.getTextOfLatestToast());
        // An empty code starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
