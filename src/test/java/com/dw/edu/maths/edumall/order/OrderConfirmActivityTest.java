package com.dw.edu.maths.edumall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OrderConfirmActivityTest {

    /** Opens the confirm page of the one-year course by its route, for a user with an address. */
    private static OrderConfirmActivity confirmPage(boolean withAddress) {
        MallFlows.newUser();
        if (withAddress) {
            MallFlows.addAddress("王小明");
        }
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderConfirmPage(MallFlows.sku(3001, 30011));
        OrderConfirmActivity a = MallFlows.opened(null, OrderConfirmActivity.class);
        MallFlows.shows(a, R.id.tv_course_name, "思维数学 启蒙课 L1 一年课");
        return a;
    }

    @Test
    public void buyingWithInstalmentsEndsOnPayFailedBecauseBillingAnswersUnpaid() {
        OrderConfirmActivity a = confirmPage(true);
        MallFlows.shows(a, R.id.tv_receiver_name, "王小明");
        MallFlows.shows(a, R.id.tv_total_cost, "¥199.00");

        // the instalment row (third pay method) shows its choices once picked
        RecyclerListView payMethods = a.findViewById(R.id.rv_pay_method);
        MallFlows.tapRow(payMethods, 3, 2);
        assertTrue(Screens.idleUntil(() -> payMethods.findViewHolderForAdapterPosition(2) != null
                && payMethods.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.huabei_container)
                .getVisibility() == View.VISIBLE, 5000));

        a.findViewById(R.id.tv_pay).performClick();
        PayFailedActivity failed = MallFlows.opened(a, PayFailedActivity.class);
        assertTrue(a.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<EduOrder> orders = (ArrayList<EduOrder>) failed.getIntent().getSerializableExtra("extra_orders");
        JsonObject order = MallFlows.mall().orders.get(orders.get(0).getOid());
        assertEquals(0, order.get("status").getAsInt());
        assertEquals(30, order.get("payType").getAsInt());
        assertEquals("王小明", failed.mLocation.getName());
    }

    @Test
    public void payingWithoutAnAddressIsRefused() {
        OrderConfirmActivity a = confirmPage(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_address_layout).getVisibility());

        a.findViewById(R.id.tv_pay).performClick();
        assertNotNull(Screens.dialog());
        assertTrue(Screens.describe(a).contains(a.getString(R.string.no_address_and_add)));
        assertNull(shadowOf(a).peekNextStartedActivity());
        Screens.dialog().findViewById(R.id.cancel_tv).performClick();
    }
}
