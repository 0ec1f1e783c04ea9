/*
 * Covers the star mall: buying goods with stars when the user has no address, and reloading the
 * exchange records. In the first test the exchange has to pass through the address editor, and the
 * checks are the star balance and the record list. In the second a redemption is made through
 * MallMgr, then a pull-to-refresh of the record list is watched through the message looper until
 * the reply arrives. The test asserts that the refresh leaves the row count unchanged, meaning it
 * replaces the list and does not append.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.Screens;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.edubean.redeem.AwardItemRedeemConfirm;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.MallFlows;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.EditAddressActivity;
import com.dw.edu.maths.edustudy.StudyFlows;
import com.dw.edu.maths.eduuser.UserFlows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShoppingCenterActivityTest {

    @Test
    public void starsBuyGoodsToANewAddressAndTheExchangeIsRecorded() {
        // Uses the seeded user so the goods and star balance come from fixed backend data.
        MallFlows.seededUser();
        // Clearing the addresses of 10001 forces the exchange to go through the address editor.
        MallFlows.mall().addressesOf(10001L).clear();
        // The balance of 20001 is recorded first so the exact deduction can be checked later.
        int before = MallFlows.mall().starBalance(20001L);
        new BTUrlHelper(RuntimeEnvironment.getApplication()).goShoppingCenterPage();
        ShoppingCenterActivity mall = MallFlows.opened(null, ShoppingCenterActivity.class);
        RecyclerView list = mall.findViewById(R.id.rv_shopping_list);
        MallFlows.listShows(list, "数字贴纸");

        // header, banner, title, then the goods two per row: the sticker is the first
        MallFlows.tapRow(list, 4, 3);
        // Position 3 is the first goods row; the wait until its left cover holds a BitmapDrawable
        // shows the image has loaded.
        ImageView cover = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_good_left);
        assertTrue(Screens.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable, 10000));
        // The left goods view of that row is the sticker, and tapping it opens its detail page.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.goods_view_left).performClick();
        GoodsDetailActivity detail = MallFlows.opened(mall, GoodsDetailActivity.class);
        MallFlows.shows(detail, R.id.tv_goods_name, "数字贴纸");

        // no address yet: the exchange goes through a new one
        detail.findViewById(R.id.tv_exchange).performClick();
        // With no address, exchanging opens the address editor in place of a confirm step.
        EditAddressActivity address = MallFlows.opened(detail, EditAddressActivity.class);
        ((EditText) address.findViewById(R.id.et_receiver)).setText("豆豆妈妈");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) address.findViewById(R.id.et_address_detail)).setText("朝阳路 6 号");
        // The tap is repeated until the area picker opens, as in the other address tests.
        assertTrue(Screens.idleUntil(() -> {
            address.findViewById(R.id.area_choose_container).performClick();
            return Screens.dialog() != null;
        }, 10000));
        Screens.dialog().findViewById(R.id.confirm_tv).performClick();
        address.findViewById(R.id.tv_address_save).performClick();
        // Saving the address leads to a confirm dialog naming the sticker; the wait covers both
        // the save and the dialog.
        assertTrue(Screens.idleUntil(() -> Screens.dialog() != null
                && Screens.describe(address).contains("数字贴纸"), 10000));
        Screens.dialog().findViewById(R.id.tv_confirm).performClick();

        GoodsExchangeSuccessActivity success = MallFlows.opened(address, GoodsExchangeSuccessActivity.class);
        MallFlows.shows(success, R.id.tv_receiver_name, "豆豆妈妈");
        // The exchange costs the sticker's 2 stars.
        assertEquals(before - 2, MallFlows.mall().starBalance(20001L));

        success.findViewById(R.id.exchange_record_view).performClick();
        GoodsExchangeListActivity records = MallFlows.opened(success, GoodsExchangeListActivity.class);
        // The record list reached from the success page includes the new exchange.
        MallFlows.listShows(records.findViewById(R.id.rv_exchange_list), "数字贴纸");
    }

    @Test
    public void pullToRefreshShowsEachExchangeRecordOnce() {
        long bid = StudyFlows.studyingBaby();
        // Two finished sections give the baby stars before the sticker is redeemed.
        StudyFlows.done(bid, 101, 1011);
        StudyFlows.done(bid, 101, 1012);
        RedeemReceiver receiver = new RedeemReceiver();
        receiver.setName("豆豆妈妈");
        receiver.setAddress("朝阳路 6 号");
        AwardItemRedeemConfirm confirm = new AwardItemRedeemConfirm();
        confirm.setItemUuid("star-sticker");
        confirm.setReceiver(receiver);
        // The redeem-confirm reply has to carry arg1 0, so a record exists before the list opens.
        assertEquals(0, UserFlows.reply("/edu/award/item/redeem/confirm",
                () -> MallEngine.singleton().getMallMgr().confirmAwardRedeemItem(confirm)).arg1);

        GoodsExchangeListActivity records = Robolectric.buildActivity(GoodsExchangeListActivity.class,
                GoodsExchangeListActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_exchange_list);
        MallFlows.listShows(list, "数字贴纸");
        // The row count after the first load is the baseline the refresh must keep.
        int rows = list.getAdapter().getItemCount();

        // A one-slot array lets the listener flag the reply from inside the lambda.
        boolean[] replied = new boolean[1];
        BTMessageLooper.OnMessageListener l = msg -> replied[0] = true;
        // The receiver is registered before the refresh so the reply to the record-list request
        // cannot be missed.
        BTEngine.singleton().getMessageLooper().registerReceiver("/edu/award/item/redeem/record/list/get", l);
        records.onDoRefresh(null);
        assertTrue(Screens.idleUntil(() -> replied[0], 10000));
        // Unregistered so the listener does not outlive this test.
        BTEngine.singleton().getMessageLooper().unregisterReceiver("/edu/award/item/redeem/record/list/get", l);
        // the refreshed first page replaces the list: the one record is not added again
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
