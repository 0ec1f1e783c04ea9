/*
 * Tests the order confirm page, opened through the app's route for the one-year course SKU, in
 * three situations. In the first, an instalment payment leads to the pay-failed page while the
 * backend keeps the order unpaid. In the second, a user without an address is stopped by a dialog
 * and nothing else is started. In the third, an address chosen before the order has loaded is
 * still shown once the page finishes loading.
 */
package com.dw.edu.maths.edumall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OrderConfirmActivityTest {

    /** Opens the confirm page of the one-year course by its route, for a user with an address. */
    private static OrderConfirmActivity confirmPage(boolean withAddress) {
        // Every case starts from a fresh user, so no address or order left by another test can
        // appear on the page.
        MallFlows.newUser();
        // With false, the user has no address, which is the state payingWithoutAnAddressIsRefused
        // needs.
        if (withAddress) {
            MallFlows.addAddress("王小明");
        }
        // Goes through the route and not buildActivity, so the intent extras are those the app
        // builds itself; MallFlows.opened(null, ...) then picks up the activity the route started.
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderConfirmPage(MallFlows.sku(3001, 30011));
        OrderConfirmActivity a = MallFlows.opened(null, OrderConfirmActivity.class);
        // Waiting for the course name means the order data has loaded before the test taps
        // anything.
        MallFlows.shows(a, R.id.tv_course_name, "思维数学 启蒙课 L1 一年课");
        return a;
    }

    @Test
    public void buyingWithInstalmentsEndsOnPayFailedBecauseBillingAnswersUnpaid() {
        OrderConfirmActivity a = confirmPage(true);
        MallFlows.shows(a, R.id.tv_receiver_name, "王小明");
        // The one-year course totals ¥199.00 before any pay method is picked.
        MallFlows.shows(a, R.id.tv_total_cost, "¥199.00");

        // the instalment row (third pay method) shows its choices once picked
        RecyclerListView payMethods = a.findViewById(R.id.rv_pay_method);
        // The list is expected to have 3 rows, and position 2, the third method, is tapped.
        MallFlows.tapRow(payMethods, 3, 2);
        // The holder is checked for null first because a row has no holder until the list has laid
        // it out.
        assertTrue(Screens.idleUntil(() -> payMethods.findViewHolderForAdapterPosition(2) != null
                && payMethods.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.huabei_container)
                .getVisibility() == View.VISIBLE, 5000));

        a.findViewById(R.id.tv_pay).performClick();
        PayFailedActivity failed = MallFlows.opened(a, PayFailedActivity.class);
        // Once the failed page has started, the confirm page is already finishing.
        assertTrue(a.isFinishing());
        // The pay-failed page receives the orders as a serializable list, and the first oid is
        // used to look up the backend's own record of that order.
        @SuppressWarnings("unchecked")
        ArrayList<EduOrder> orders = (ArrayList<EduOrder>) failed.getIntent().getSerializableExtra("extra_orders");
        JsonObject order = MallFlows.mall().orders.get(orders.get(0).getOid());
        // Status 0 and pay type 30 are the values the backend stored for this unpaid instalment
        // order.
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(30, order.get("payType").getAsInt());
        // The receiver from the confirm page is carried over to the pay-failed page.
        assertEquals("王小明", failed.mLocation.getName());
    }

    @Test
    public void payingWithoutAnAddressIsRefused() {
        OrderConfirmActivity a = confirmPage(false);
        // Without an address the page shows the add-address prompt in place of the receiver block.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_address_layout).getVisibility());

        a.findViewById(R.id.tv_pay).performClick();
        assertNotNull(Screens.dialog());
        // The dialog text is the no-address prompt, and no activity has been started, so paying
        // did not go ahead.
        assertTrue(Screens.describe(a).contains(a.getString(R.string.no_address_and_add)));
        assertNull(shadowOf(a).peekNextStartedActivity());
        // The dialog is dismissed so the test does not end with it still open.
        Screens.dialog().findViewById(R.id.cancel_tv).performClick();
    }

    @Test
    public void anAddressAddedBeforeTheOrderArrivesIsShown() {
        MallFlows.newUser();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderConfirmPage(MallFlows.sku(3001, 30011));
        // A one-slot array because the lambda cannot assign a local variable, yet the intent is
        // needed after the wait.
        Intent[] route = new Intent[1];
        // Waits until the route has actually started an activity and captures its intent.
        assertTrue(Screens.idleUntil(() -> (route[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 10000));
        // Only create() runs, so the address result below arrives before start and resume and
        // ahead of the order's own load.
        ActivityController<OrderConfirmActivity> page = Robolectric.buildActivity(OrderConfirmActivity.class, route[0]).create();
        OrderConfirmActivity a = page.get();
        // the user adds an address at once, before the order has come back
        a.findViewById(R.id.no_address_layout).performClick();
        // Tapping the prompt starts the address picker; its intent is the request that the result
        // answers.
        Intent add = shadowOf(a).getNextStartedActivity();
        Location l = new Location();
        l.setName("李四");
        l.setPhone("13812345678");
        l.setProvince("北京市");
        l.setCity("北京市");
        l.setDistrict("朝阳区");
        l.setAddress("望京街 2 号");
        MallAddress address = new MallAddress();
        // The address is passed as a MallAddress whose jsonData is a Gson-serialized Location, the
        // same shape the backend stores.
        address.setJsonData(new Gson().toJson(l));
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ADDRESS", address));
        // Completing the lifecycle after the result shows that the order load which follows does
        // not erase the chosen receiver.
        page.start().resume().visible();
        MallFlows.shows(a, R.id.tv_receiver_name, "李四");
        MallFlows.shows(a, R.id.tv_course_name, "思维数学 启蒙课 L1 一年课");
    }
}
