/*
 * Shows a retry-payment screen for orders whose payment did not complete. The launching intent
 * supplies the location, amount, orders and sku, and the mall manager supplies the supported pay
 * methods, which become selectable rows. Tapping the pay action submits a new trade for the same
 * orders with the chosen pay type. The matching "/mall/edu/trade/add" reply carries the pay info
 * that is handed to PayAction. A successful pay result only sets a flag; the switch to
 * PaySuccessActivity happens on the next onResume and carries the sku and the first order id from
 * the reply.
 */
package com.dw.edu.maths.edumall.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduTrade;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedAdapter;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedBottomItem;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedHeaderItem;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedReceiverItem;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayFailedActivity extends BaseActivity {
    public Location mLocation;
    public String mAmount;
    public List<EduOrder> mOrders;
    public Long mSku;

    public PayFailedAdapter mPayFailedAdapter;
    public List<BaseItem> mItems;
    /**
     * 0 means no trade request is pending; the reply listener accepts only a message with this id
     * and then resets it to 0, so later messages on the same path are ignored.
     */
    public int mAddTradeRequestId = 0;
    /**
     * Sent with the trade request; it stays 0 if the user never taps a pay-method row.
     */
    public int mPayType;
    /**
     * Oid of the first order in the trade reply, passed on to PaySuccessActivity; it stays 0 if
     * the reply holds no orders.
     */
    public long mOrderId;

    public List<MallTradePayInfo> mSupportedPayInfoList;

    /**
     * Set by the pay callback and read in onResume, so the success screen opens once this activity
     * is back in front; it is cleared there so the jump happens only once.
     */
    public boolean mPaySuccess = false;

    /**
     * The extra keys must match those read in initData; orders are an ArrayList so they travel as
     * a Serializable extra.
     */
    public static Intent buildIntent(Context context, Location location, String amount, ArrayList<EduOrder> orders, Long sku) {
        Intent intent = new Intent(context, PayFailedActivity.class);
        intent.putExtra("extra_location", location);
        intent.putExtra("extra_amount", amount);
        intent.putExtra("extra_orders", orders);
        intent.putExtra("extra_sku", sku);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed_layout);
        // initData must run before loadData, since the rows use mLocation, mAmount and
        // mSupportedPayInfoList, and initViews must create mItems and the adapter before loadData
        // fills them.
        initData();
        initViews();
        loadData();
    }

    @Override
    public String getPageName() {
        return "Math_Pay_Result";
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLocation = (Location) intent.getSerializableExtra("extra_location");
            mAmount = intent.getStringExtra("extra_amount");
            mOrders = (ArrayList<EduOrder>) intent.getSerializableExtra("extra_orders");
            // Without an "extra_sku" extra the sku becomes -1.
            mSku = intent.getLongExtra("extra_sku", -1);
        }
        // Read outside the intent check, so pay methods load even with no intent; a null or empty
        // list simply adds no pay-method rows.
        mSupportedPayInfoList = MallEngine.singleton().getMallMgr().getPayInfors();
    }

    public final void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        RecyclerListView recyclerListView = (RecyclerListView) findViewById(R.id.rv_list);
        mPayFailedAdapter = new PayFailedAdapter(recyclerListView);
        mItems = new ArrayList<>();
        mPayFailedAdapter.setItems(mItems);
        recyclerListView.setLayoutManager(new LinearLayoutManager(this));
        recyclerListView.setAdapter(mPayFailedAdapter);

        recyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores taps whose position no longer maps to a row, for example -1.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // TYPE_PAY_ITEM rows are the pay-method rows added in loadData. Selection is single:
                // every pay-method row is cleared, then the tapped one is set. Until a row is
                // tapped, mPayType keeps its initial 0.
                switch (item.itemType) {
                    // pay method item
                    case PayFailedAdapter.TYPE_PAY_ITEM:
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem tempItem = mItems.get(i);
                            //避免所有类型的Item都被修改
                            if (tempItem.itemType == PayFailedAdapter.TYPE_PAY_ITEM) {
                                ((PayMethodListItem) tempItem).setSelected(false);
                            }
                        }
                        PayMethodListItem methodListItem = (PayMethodListItem) item;
                        methodListItem.setSelected(true);
                        mPayType = methodListItem.getPayType();
                        // The whole list is refreshed because both the previously selected row and
                        // the new one change.
                        mPayFailedAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        final TextView tvPayAction = (TextView) findViewById(R.id.tv_pay_action);
        tvPayAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Checked before any request, so no trade is added and no dialog is shown while
                // offline.
                if (!NetWorkUtils.networkIsAvailable(PayFailedActivity.this)) {
                    ToastUtils.show(PayFailedActivity.this, R.string.net_work_error);
                    return;
                }
                // With no orders from the intent, the tap does nothing.
                if (mOrders != null) {
                    // The returned id is kept so that only this request's reply is handled; the
                    // waiting dialog shown next is closed in that reply handler.
                    mAddTradeRequestId = MallEngine.singleton().getMallMgr().addEduTrade(mOrders, mPayType, -1L, null);
                    showBTWaittingDialog();
                }
            }
        });
    }


    /**
     * Rows go in this order: header, receiver, pay methods, bottom. The types passed in are the
     * itemType values checked by the click listener.
     */
    public final void loadData() {
        mItems.add(new PayFailedHeaderItem(PayFailedAdapter.TYPE_HEADER));
        mItems.add(new PayFailedReceiverItem(PayFailedAdapter.TYPE_RECEIVER_INFO, mLocation, mAmount));

        if (mSupportedPayInfoList != null && !mSupportedPayInfoList.isEmpty()) {
            for (int i = 0; i < mSupportedPayInfoList.size(); i++) {
                MallTradePayInfo payInfo = mSupportedPayInfoList.get(i);
                if (payInfo != null) {
                    mItems.add(new PayMethodListItem(PayFailedAdapter.TYPE_PAY_ITEM, this, payInfo));
                }
            }
        }
        mItems.add(new PayFailedBottomItem(PayFailedAdapter.TYPE_BOTTOM));

        mPayFailedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mAddTradeRequestId) {
                    mAddTradeRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        EduTradeRes eduTradeRes = (EduTradeRes) msg.obj;
                        if (eduTradeRes != null) {
                            EduTrade trade = eduTradeRes.getTrade();
                            if (trade != null) {
                                List<EduOrder> eduOrders = trade.getOrders();
                                if (eduOrders != null && !eduOrders.isEmpty()) {
                                    // Only the first order's oid is kept; a trade with orders [A,
                                    // B] yields A's oid.
                                    EduOrder eduOrder = eduOrders.get(0);
                                    mOrderId = eduOrder.getOid();
                                }
                            }

                            MallTradePayInfo tradePayInfo = eduTradeRes.getPayInfo();
                            if (tradePayInfo != null) {
                                String url = tradePayInfo.getUrl();
                                // A missing type falls back to 2, which the next line maps to
                                // platform 2.
                                int payType = tradePayInfo.getType() == null ? 2 : tradePayInfo.getType();
                                // pay types 10 and 11 go to platform 1, the rest to platform 2
                                payType = payType == 10 || payType == 11 ? 1 : 2;
                                wakeUpPay(url, payType);
                            }
                        }
                    } else {
                        // Server error text is shown when present; otherwise the numeric code in
                        // arg1 is shown.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(PayFailedActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(PayFailedActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the pay screen returns with success, mPaySuccess is true, the flag is cleared,
        // PaySuccessActivity starts, and this screen finishes.
        if (mPaySuccess) {
            mPaySuccess = false;
            startActivity(PaySuccessActivity.buildIntent(this, mSku, mOrderId));
            finish();
        }
    }

    /**
     * orderInfo is the URL from the trade's pay info, and payType is the platform value 1 or 2
     * computed in the reply handler, not the mall pay type.
     */
    public final void wakeUpPay(String orderInfo, int payType) {
        PayAction action = new PayAction();
        action.setPayInfo(orderInfo)
              .setPlatform(payType)
              .setOnPayResultCallback(onPayResultCallback)
              .pay(this);
    }

    public OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean success, int type, int payResultStatus, String errorMsg, Map<String, Object>
                payResultInfo) {
            if (success) {
                mPaySuccess = true;
            } else {
                // The only failure feedback here is for platform 1 with status -5999, which shows
                // the no_weChat string; other failures stay silent and leave the user on this
                // screen to retry.
                if (type == 1 && payResultStatus == -5999) {
                    ToastUtils.show(PayFailedActivity.this, R.string.no_weChat);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // wakeUpPay reads this field, so a payment must not be started after onDestroy.
        onPayResultCallback = null;
    }
}
