/*
 * Drives the order list and order detail pages against the in-memory mall backend, creating orders
 * through MallMgr in the same way the confirm page does. One test opens the newest order and
 * cancels it with a reason. Another pays an order in full with a coupon, ships it, then checks its
 * logistics and confirms receipt. The last two fill exactly one page of 20 orders, so that
 * scrolling to the end asks for a second page that is empty in one test and fails in the other.
 * All status checks poll the backend's order records, because the requests complete
 * asynchronously.
 */
package com.dw.edu.maths.edumall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.engine.MallMgr;
import com.dw.edu.maths.eduuser.UserFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OrderListActivityTest {

    /** Orders the trial course through MallMgr, as the confirm page does; returns the order. */
    private static EduOrder order() {
        // One unit of model 30021 of item 3002, the trial course.
        MallGoods goods = new MallGoods();
        goods.setNumIId(3002L);
        goods.setModelId(30021L);
        goods.setNum(1);
        MallMgr mgr = MallEngine.singleton().getMallMgr();
        // UserFlows.reply runs the call and returns the reply message for that path; its obj holds
        // the created orders, and the first one is returned, so an empty list throws.
        Message m = UserFlows.reply("/mall/edu/orders/add", () -> mgr.addEduOrder(Collections.singletonList(goods)));
        return ((EduOrdersRes) m.obj).getList().get(0);
    }

    @Test
    public void theListOpensAnOrderWhoseCountdownRunsAndCancellingTakesAReason() {
        MallFlows.newUser();
        MallFlows.addAddress("李雷");
        // The first order is only filler; the second is the newest, and the assertion below shows
        // the list puts it at row 0.
        order();
        EduOrder newest = order();
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderListPage();
        OrderListActivity list = MallFlows.opened(null, OrderListActivity.class);

        // per order a title, goods, price and pay row, then the bottom space
        MallFlows.tapRow(list.findViewById(R.id.rv_order_list), 9, 0);
        OrderDetailActivity detail = MallFlows.opened(list, OrderDetailActivity.class);
        // The cast makes both sides long so assertEquals compares numbers; the -1 default shows up
        // if the extra is missing.
        assertEquals((long) newest.getOid(), detail.getIntent().getLongExtra("extra_oid", -1));
        // "剩余" is part of the countdown text, so its presence shows the countdown is running for
        // the unpaid order.
        MallFlows.listShows(detail.findViewById(R.id.rl_order_detail), "剩余");

        // For an unpaid order the left action cancels, and a dialog with the reasons opens.
        detail.findViewById(R.id.tv_left_action).performClick();
        Dialog reasons = Screens.dialog();
        // The reason list has 3 rows; position 0 is the reason that is later stored as the remark.
        MallFlows.tapRow(reasons.findViewById(R.id.pay_method_list), 3, 0);
        reasons.findViewById(R.id.tv_confirm).performClick();
        // Polls until the backend marks the order with status 6; the remark check relies on this
        // wait.
        assertTrue(Screens.idleUntil(() -> MallFlows.mall().orders.get(newest.getOid()).get("status").getAsInt() == 6, 10000));
        assertEquals("不想买了", MallFlows.mall().orders.get(newest.getOid()).get("remark").getAsString());
    }

    @Test
    public void aShippedOrderShowsItsLogisticsAndIsConfirmedAsReceived() {
        MallFlows.newUser();
        MallFlows.addAddress("韩梅梅");
        EduOrder order = order();
        MallMgr mgr = MallEngine.singleton().getMallMgr();
        // the trial course coupon leaves nothing to pay, so the server completes the trade
        MallCouponData coupon = new MallCouponData();
        // Coupon 504 is attached and the order is updated first, so the trade is created on the
        // discounted order.
        coupon.setCpid(504L);
        order.setCoupon(coupon);
        UserFlows.reply("/mall/edu/orders/update", () -> mgr.updateEduOrders(order));
        List<EduOrder> orders = new ArrayList<>(Collections.singletonList(order));
        // The trade is added for one order with 2 and coupon 504; the backend answers with pay
        // type 20.
        EduTradeRes trade = (EduTradeRes) UserFlows.reply("/mall/edu/trade/add", () -> mgr.addEduTrade(orders, 2, 504L, null)).obj;
        assertEquals(20, (int) trade.getPayInfo().getType());
        // The pay reply must carry arg1 0 before the backend is told to ship the order.
        assertEquals(0, UserFlows.reply("/mall/edu/trade/pay", () -> mgr.payEduTrade(trade.getTrade().getTid())).arg1);
        // Shipping in the backend gives the order logistics and switches the detail page's left
        // action to confirm receipt.
        MallFlows.mall().ship(order.getOid());

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), order.getOid())).setup().get();
        // The left action text confirms that the shipped order is waiting for the receipt to be
        // confirmed.
        MallFlows.shows(detail, R.id.tv_left_action, detail.getString(R.string.confirm_receive));
        // status, address, then the logistics row
        MallFlows.tapRow(detail.findViewById(R.id.rl_order_detail), 3, 2);
        LogisticsActivity logistics = MallFlows.opened(detail, LogisticsActivity.class);
        // The logistics page lists the events the backend attached when the order was shipped.
        MallFlows.listShows(logistics.findViewById(R.id.rl_logistics_info), "【北京】已揽收");

        detail.findViewById(R.id.tv_left_action).performClick();
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        // Confirming receipt moves the order to status 5.
        assertTrue(Screens.idleUntil(() -> MallFlows.mall().orders.get(order.getOid()).get("status").getAsInt() == 5, 10000));
    }

    @Test
    public void anEmptyNextPageEndsTheListAndKeepsTheOrdersShown() {
        OrderListActivity list = openOnePageOfOrders("王芳");
        RecyclerView rows = list.findViewById(R.id.rv_order_list);
        // showing the last row asks for the next page, which is empty: the "more" row goes
        assertTrue(Screens.idleUntil(() -> showLastRow(rows) == 81, 10000));
        // The empty view stays hidden because the first page's orders are still shown.
        assertTrue(list.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFailedNextPageKeepsTheOrdersShown() {
        OrderListActivity list = openOnePageOfOrders("李明");
        RecyclerView rows = list.findViewById(R.id.rv_order_list);
        // the backend is gone when the last row asks for the next page, which fails with a tip
        TestApp.stopServer();
        // showLastRow never returns a negative count; it sits in the condition so the list is
        // scrolled and laid out on every poll, and the wait ends when the failure toast appears.
        assertTrue(Screens.idleUntil(() -> ShadowToast.getLatestToast() != null || showLastRow(rows) < 0, 10000));
        // After the failure the row count is unchanged at 82, so neither orders nor the "more" row
        // were removed.
        assertEquals(82, rows.getAdapter().getItemCount());
        assertTrue(list.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
    }

    // exactly one full page of 20 orders, so the list asks for a next page at its last row
    private static OrderListActivity openOnePageOfOrders(String receiver) {
        // Each call uses a fresh user, so only the 20 orders made here are listed.
        MallFlows.newUser();
        MallFlows.addAddress(receiver);
        for (int i = 0; i < 20; i++) {
            order();
        }
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goOrderListPage();
        OrderListActivity list = MallFlows.opened(null, OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_order_list);
        // 4 rows an order, the bottom space and the "more" row
        assertTrue(Screens.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 82, 10000));
        return list;
    }

    /**
     * Scrolls to the last position, then measures and lays the list out at a fixed 1080 by 1920
     * exactly, so the last row is bound and the list's next-page request can fire; it returns the
     * item count afterwards.
     */
    private static int showLastRow(RecyclerView rows) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.getAdapter().getItemCount();
    }
}
