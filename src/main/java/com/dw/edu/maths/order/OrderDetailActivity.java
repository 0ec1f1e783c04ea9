/*
 * Shows one mall order's details and lets the user pay for, cancel or confirm receipt of it. The
 * order id comes from the launching intent, and loadData asks the mall manager for the order. The
 * reply arrives on a message receiver, and updateList turns it into list rows and bottom buttons.
 * Each request stores a request id that its reply must match. Paying goes from the pay-method
 * dialog to a trade request and then to PayAction, and the pay callback ends on the success or the
 * failed page. While an order is unpaid, a one-second countdown rewrites the multi-line status
 * row.
 */
package com.dw.edu.maths.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dto.mall.api.Location;
import com.dw.edu.maths.dto.mall.api.MallGoods;
import com.dw.edu.maths.dto.mall.api.MallOrderDetailExpressInfo;
import com.dw.edu.maths.dto.mall.api.MallOrderTip;
import com.dw.edu.maths.dto.mall.api.MallTradePayInfo;
import com.dw.edu.maths.dto.mall.api.edu.EduOrder;
import com.dw.edu.maths.dto.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.dto.mall.api.edu.EduTrade;
import com.dw.edu.maths.dto.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.order.adapter.OrderDetailAdapter;
import com.dw.edu.maths.order.adapter.PayMethodListItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailLogisticsInfoItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailSellerItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailTipHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailTipItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderInfoItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderLocationItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusMultiLineItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusSingleLineItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListTipsItem;
import com.dw.edu.maths.order.adapter.payfailed.PayFailedAdapter;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.bturl.BTUrlHelper;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.web.Help;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gets list clicks, tip-close events and bottom-bar clicks. Its state is shared by the network
 * replies, the countdown and the pay callback, all on the UI thread.
 */
public class OrderDetailActivity extends BaseActivity implements OrderActionListener, OrderDetailTipHolder.NoticeListener, View.OnClickListener {

    public static final int TYPE_SINGLE_EXPRESS = 0;  // 单个物流信息

    public static final int TYPE_MULTI_EXPRESS = 1;  // 多个物流信息

    public static final String ACTION_PAY_SUCCESS = "action_pay_success";

    /**
     * Order id read from the intent extra "extra_oid". It stays -1 when there is no intent, and
     * the detail, cancel, confirm and logistics requests all send it.
     */
    public Long mOId = -1L;

    public View mLoadingView;
    public View mEmptyView;

    public List<BaseItem> mItems;
    public OrderDetailAdapter mOrderDetailAdapter;

    /**
     * Id of the pending detail request, or 0 when none is pending. The empty view's retry checks
     * it so that it never sends a second request.
     */
    public int mOrderDetailRequestId = 0;

    /**
     * Milliseconds left to pay, as order end time minus server time, never below 0. Each countdown
     * tick lowers it by 1000.
     */
    public long mLeftTime;
    public CountDownTimer mCountDownTimer;

    public List<String> mCancelOrderReasons;

    public TextView mTvPay;
    public TextView mTvLeft;

    /**
     * Pay type sent with the trade request. It is set from the pre-selected pay info or from the
     * user's tap in the pay-method dialog, and a null type becomes 2.
     */
    public int mPayType;

    public Dialog mPayDialog;
    /**
     * Each of these ids is 0 when idle and holds the manager's request id while that request is
     * pending, so a reply is handled only if it matches.
     */
    public int mAddTradeRequestId = 0;

    public int mCancelTradeRequestId = 0;
    public int mConfirmTradeRequestId = 0;

    /**
     * Orders, address and amount from the latest detail reply. They are kept so the trade request
     * and the pay-failed page can be built without reloading.
     */
    public ArrayList<EduOrder> mPayingOrders;
    public EduOrder mOrder;
    public Location mPayingAddress;
    public Long mPayingAmount;

    /**
     * Oid of the first order in the trade reply, passed to the success page.
     */
    public long mOrderId;
    /**
     * Model id of the first goods item whose custom value is 12 or null. It is set only while the
     * field is still -1, so a reload keeps the first value found.
     */
    public Long mPayingSku = -1l;

    public boolean mPaySuccess = false;  // 支付成功标记，onResume 时进入支付成功页面

    /**
     * Runs when PayAction reports the outcome. Success is not handled here: the flag is set so
     * onResume opens the success page, and the detail is reloaded quietly.
     */
    public OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean success, int payType, int resultCode, String resultMsg, Map<String, Object> extras) {
            // The local broadcast lets other screens know that a payment went through.
            if (success) {
                mPaySuccess = true;
                loadData(false);

                Intent intent = new Intent(ACTION_PAY_SUCCESS);
                BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
            } else {
                // Pay type 1 with result code -5999 shows the no_weChat toast and stays on this
                // page. Any other failure goes to the pay-failed page.
                if (payType == 1 && resultCode == -5999) {  // 没有微信
                    ToastUtils.show(OrderDetailActivity.this, R.string.no_weChat);
                } else {
                    // The failed page needs an address, so without one the failure is silent and
                    // the user stays here.
                    if (mPayingAddress != null) {
                        // The amount is in the smallest unit. For example, 12345 / 100f formats as
                        // "123.45" before it goes into the price string.
                        String formatPaying = getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", mPayingAmount / 100f));
                        startActivity(PayFailedActivity.buildIntent(OrderDetailActivity.this, mPayingAddress, formatPaying, mPayingOrders, mPayingSku));
                        finish();
                    }
                }
            }
        }
    };

    /**
     * The only way to pass the order id. initData reads the same "extra_oid" key.
     */
    public static Intent buildIntent(Context context, Long oid) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("extra_oid", oid);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        // The order matters: initData sets mOId and initViews sets mLoadingView before loadData
        // uses both.
        initData();
        initViews();
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the timer here keeps ticks from touching the list after the page is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOId = intent.getLongExtra("extra_oid", -1L);
        }
    }

    /**
     * Wires the detail list, the loading and empty views, the title bar and the three bottom-bar
     * actions. Pay, left action and service clicks all go through this activity's onClick.
     */
    public final void initViews() {
        RecyclerListView listView = (RecyclerListView) findViewById(R.id.rl_order_detail);
        LinearLayoutManager managerDetail = new LinearLayoutManager(this);
        listView.setLayoutManager(managerDetail);
        mItems = new ArrayList<>();
        mOrderDetailAdapter = new OrderDetailAdapter(listView, this);
        mOrderDetailAdapter.setItems(mItems);
        listView.setAdapter(mOrderDetailAdapter);

        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        // With no change animation, the once-a-second notifyItemChanged from the countdown redraws
        // the status row in place instead of fading it each tick.
        itemAnimator.setChangeDuration(0);

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Bounds are checked because a click can arrive while updateList has cleared or is
                // rebuilding mItems.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    // Status 1 opens the in-app logistics page and status 0 opens the row's url.
                    // Other statuses, or no status, do nothing.
                    if (item.itemType == OrderDetailAdapter.TYPE_LOGISTICS_INFO) {
                        OrderDetailLogisticsInfoItem logisticsInfoItem = (OrderDetailLogisticsInfoItem) item;
                        Integer status = logisticsInfoItem.getStatus();
                        if (status != null) {
                            if (status == 1) {
                                startActivity(LogisticsActivity.buildIntent(OrderDetailActivity.this, mOId));
                            } else if (status == 0) {
                                startActivity(Help.buildIntent(OrderDetailActivity.this, "", logisticsInfoItem.getUrl()));
                            }
                        }
                    }
                }
            }
        });

        // Both views are needed later: the loading view by loadData and the detail receiver, and
        // the empty view by showEmptyView and its retry.
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        // This is the bottom bar's pay button. The pay-method dialog has its own tv_pay, which is
        // wired in buildPayMethodDialog.
        mTvPay = findViewById(R.id.tv_pay);
        mTvPay.setOnClickListener(ViewUtils.createInternalClickListener(this));

        mTvLeft = findViewById(R.id.tv_left_action);
        mTvLeft.setOnClickListener(ViewUtils.createInternalClickListener(this));

        TextView tvService = findViewById(R.id.tv_service);
        tvService.setOnClickListener(ViewUtils.createInternalClickListener(this));
    }

    /**
     * Only starts the request and saves its id, and the result comes back through the
     * "/mall/edu/order/get" receiver. Passing false, as the pay callback does, refreshes without
     * showing the spinner.
     */
    public final void loadData(boolean isShowLoading) {
        mOrderDetailRequestId = BTEngine.singleton().getMallMgr().getOrderDetail(mOId);
        if (isShowLoading) {
            ViewUtils.setViewVisible(mLoadingView);
        }
    }

    /**
     * Builds the countdown but does not start it, so the caller must call start(). Any earlier
     * timer is cancelled first, so a reload never leaves two timers running.
     */
    public final void startCount() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Fires every 1000 ms until mLeftTime runs out, and onFinish does nothing, so the row
        // keeps its last text.
        mCountDownTimer = new CountDownTimer(mLeftTime, 1000l) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick count drives the remaining time, not millisUntilFinished.
                // getTimeLeftStr reads this field.
                mLeftTime = mLeftTime - 1000l;

                if (mItems == null || mItems.isEmpty()) {
                    return;
                }

                int size = mItems.size();
                for (int i = 0; i < size; i++) {
                    BaseItem item = mItems.get(i);
                    // Only the first multi-line status row is updated, and the break stops the
                    // search there. That row is the one updateList adds for an unpaid order.
                    if (item instanceof OrderStatusMultiLineItem) {
                        ((OrderStatusMultiLineItem) item).setOrderTips(getTimeLeftStr());
                        if (mOrderDetailAdapter != null) {
                            mOrderDetailAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };

    }

    /**
     * Splits mLeftTime into hours, minutes and seconds and picks the shortest format whose largest
     * unit is non-zero. For example, 3,725,000 ms gives 1 h (3725000 / 3600000), 2 min (125000 /
     * 60000) and 5 s (5000 / 1000), so the hour format is used.
     */
    public String getTimeLeftStr() {
        String leftTime;
        long minuteUnit = 1000 * 60; // 一分钟的毫秒数
        long hourUnit = minuteUnit * 60;  // 一小时的毫秒数
        int timeHour = (int)(mLeftTime / hourUnit);
        int timeMinute = (int)((mLeftTime % hourUnit) / minuteUnit);
        // After % minuteUnit the value is already below 60000, so % 100000 leaves it unchanged,
        // and dividing by 1000 gives whole seconds from 0 to 59.
        int timeSecond = (int)((mLeftTime % minuteUnit % 100000) / 1000);

        // Zero hours and zero minutes, for example 42,000 ms, gives the seconds-only text. Zero
        // hours with some minutes gives the minute-and-second text.
        if (timeHour == 0) {
            if (timeMinute == 0) {
                leftTime = getString(R.string.left_time_second_tips, timeSecond);
            } else {
                leftTime = getString(R.string.left_time_minute_tips, timeMinute, timeSecond);
            }
        } else {
            leftTime = getString(R.string.left_time_hour_tips, timeHour, timeMinute, timeSecond);
        }

        return leftTime;
    }


    /**
     * Registers one handler for each mall reply: detail, trade add, cancel and confirm. Each
     * handler keeps only a reply whose requestId matches the stored id and is not 0.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/mall/edu/order/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A reply with no id, or one for another or an earlier request, is dropped, so
                // older data never overwrites the list.
                if (requestId == 0 || requestId != mOrderDetailRequestId) return;
                // Clearing the id marks the request as done, which lets the empty view's retry
                // send a new one.
                mOrderDetailRequestId = 0;

                ViewUtils.setViewGone(mLoadingView);
                // On failure the empty view is shown in its network-error form, and the error text
                // from the reply is used when there is one, otherwise the code in arg1.
                if (isMessageOK(msg)) {
                    EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                    updateList(eduOrdersRes);
                } else {
                    showEmptyView(true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Reply to the trade request sent from the pay-method dialog. It starts the payment in the
        // pay SDK.
        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // The waiting dialog is hidden before the id check, so it closes even when the
                // reply is dropped.
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mAddTradeRequestId) return;

                mAddTradeRequestId = 0;
                if (isMessageOK(msg)) {
                    EduTradeRes eduTradeRes = (EduTradeRes) msg.obj;
                    if (eduTradeRes != null) {
                        EduTrade eduTrade = eduTradeRes.getTrade();
                        if (eduTrade != null) {
                            List<EduOrder> orders = eduTrade.getOrders();
                            if (orders != null && !orders.isEmpty()) {
                                EduOrder order = orders.get(0);
                                // Only the first order's id is kept, and it is later passed to the
                                // success page.
                                mOrderId = order.getOid();
                            }
                        }


                        MallTradePayInfo payInfo = eduTradeRes.getPayInfo();
                        if (payInfo != null) {
                            String payInfoStr = payInfo.getUrl();
                            Integer type = payInfo.getType();
                            // Platform 2 is the default, used also when the pay info has no type.
                            // Types 10 and 11 switch it to 1.
                            int platform = 2;
                            if (type == null) {
                                type = 2;
                            } else {
                                type = payInfo.getType();
                            }
                            if (type == 10 || type == 11) {  // 微信支付
                                platform = 1;
                            }

                            // The payment is started even if the trade had no orders, in which
                            // case mOrderId keeps its earlier value.
                            wakeUpPay(payInfoStr, platform);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });

        // After a successful cancel the list is rebuilt from the returned orders and the countdown
        // is stopped.
        registerMessageReceiver("/mall/edu/order/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mCancelTradeRequestId) return;

                mCancelTradeRequestId = 0;
                if (isMessageOK(msg)) {
                    EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                    if (eduOrdersRes != null) {
                        updateList(eduOrdersRes);

                        // This runs after updateList, so any timer that updateList started for the
                        // returned orders is stopped too.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }

                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });

        // A confirmed receipt only rebuilds the list, and renderBottomButton then shows the bottom
        // bar for the new status.
        registerMessageReceiver("/mall/edu/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mConfirmTradeRequestId) return;

                    mConfirmTradeRequestId = 0;
                    if (isMessageOK(msg)) {
                        EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                        if (eduOrdersRes != null) {
                            updateList(eduOrdersRes);
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderDetailActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                        }
                    }

            }
        });
    }

    /**
     * Rebuilds every row from a detail, cancel or confirm reply. Only the first order in the list
     * is shown, and the bottom bar is refreshed at the end. A null reply, or one with no orders,
     * shows the empty view in its no-data form.
     */
    public final void updateList(EduOrdersRes ordersRes) {
        if (ordersRes != null) {
            Date serverTime = ordersRes.getServerTime();
            mPayingOrders = ordersRes.getList();
            //订单取消的原因列表
            mCancelOrderReasons = ordersRes.getCancelReasons();

            // Rows are cleared before new ones are added, so repeated replies never duplicate
            // rows.
            if (mItems != null && !mItems.isEmpty()) {
                mItems.clear();
            }

            MallOrderTip orderTip = ordersRes.getOrderTip();

            if (orderTip != null && !TextUtils.isEmpty(orderTip.getTitle())) {
                // The tip always goes in first, at index 0, which is what noticeClose relies on.
                mItems.add(new OrderDetailTipItem(OrderDetailAdapter.TYPE_ORDER_TIPS, orderTip.getTitle()));
            }

            // With no orders, the rows cleared above are not redrawn and the empty view is shown
            // over them.
            if (mPayingOrders == null || mPayingOrders.isEmpty()) {
                showEmptyView(false);
            } else {
                // Only the first order is shown, and it is also the order the bottom-bar actions
                // and the pay dialog work on.
                mOrder = mPayingOrders.get(0);
                if (mOrder != null) {
                    // 取出地址和总的支付金额
                    mPayingAddress = mOrder.getReceiver();
                    mPayingAmount = mOrder.getAmount();

                    // 订单操作提示
                    String orderTips = mOrder.getOrderTips();
                    Integer status = mOrder.getStatus();
                    if (status != null) {
                        if (status == 0) {  // 待支付状态，需要倒计时显示
                            Date orderEndTimeDate = mOrder.getEndTime();
                            // For example, an end time 30 minutes after server time gives
                            // 1,800,000 ms, which shows as 30 min and 0 s. Using the server's
                            // clock keeps the result independent of the device clock.
                            mLeftTime = orderEndTimeDate.getTime() - serverTime.getTime();
                            if (mLeftTime < 0) {
                                mLeftTime = 0l;
                            }
                            mItems.add(new OrderStatusMultiLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_MULTI_LINE,
                                    mOrder.getStatusText(), getTimeLeftStr(), mOrder.getStatus()));
                            // With no time left the row shows zero and no timer is started.
                            if (mLeftTime > 0) {
                                startCount();
                                mCountDownTimer.start();
                            }
                        } else {
                            if (TextUtils.isEmpty(orderTips)) {
                                mItems.add(new OrderStatusSingleLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_SINGLE_LINE, mOrder.getStatusText(), mOrder.getStatus()));
                            } else {
                                mItems.add(new OrderStatusMultiLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_MULTI_LINE, mOrder.getStatusText(), orderTips, mOrder.getStatus()));
                            }

                        }
                    }

                    // 收货人信息
                    Location receiver = mOrder.getReceiver();
                    // The remaining rows are added in this order: address, logistics, seller,
                    // goods, multi-goods tip, and order info.
                    if (receiver != null) {
                        mItems.add(new OrderLocationItem(OrderDetailAdapter.TYPE_ORDER_ADDRESS, receiver));
                    }

                    // 物流信息
                    MallOrderDetailExpressInfo orderDetailExpressInfo = mOrder.getOrderDetailExpressInfo();
                    if (orderDetailExpressInfo != null) {
                        mItems.add(new OrderDetailLogisticsInfoItem(OrderDetailAdapter.TYPE_LOGISTICS_INFO, orderDetailExpressInfo.getTextLeft(),
                                orderDetailExpressInfo.getTextRight(), orderDetailExpressInfo.getStatus(), orderDetailExpressInfo.getUrl()));
                    }

                    // 卖家昵称
                    String nick = mOrder.getSeller().getNick();
                    mItems.add(new OrderDetailSellerItem(OrderDetailAdapter.TYPE_GOODS_SELLER, nick));

                    // 商品信息
                    List<MallGoods> goodsList = mOrder.getGoodsList();
                    if (goodsList != null) {
                        int size = goodsList.size();
                        // For example, customs of [12, 5, null] count one non-12 item, because
                        // null is treated as 12, so no tip is added. Customs of [12, 5, 7] count
                        // two, so the tip row is added after the goods.
                        int discountCount = 0;  // custom 不为 12 的商品个数，多于一个时添加提示项
                        for (int i = 0; i < size; i++) {
                            MallGoods mallGoods = goodsList.get(i);
                            // A null custom is treated as 12, so its model id can become
                            // mPayingSku.
                            int custom = mallGoods.getCustom() == null ? 12 : mallGoods.getCustom();
                            if (custom != 12) {
                                discountCount++;
                            } else {
                                if (mPayingSku == -1l) {
                                    mPayingSku = mallGoods.getModelId();
                                }
                            }
                            mItems.add(new OrderListGoodsItem(OrderDetailAdapter.TYPE_GOODS_ITEM, mallGoods, mOrder.getOid()));
                        }

                        // The tip row is added only when two or more goods have a custom other
                        // than 12.
                        if (discountCount > 1) {
                            mItems.add(new OrderListTipsItem(OrderDetailAdapter.TYPE_MULTI_GOODS, mOrder.getOid()));
                        }
                    }

                    // 订单信息
                    mItems.add(new OrderInfoItem(OrderDetailAdapter.TYPE_ORDER_INFO, mOrder, this));

                    // notifyDataSetChanged is needed because the rows were replaced all at once.
                    mOrderDetailAdapter.notifyDataSetChanged();

                    // The bottom buttons are only updated when a first order exists, so the
                    // buttons keep their earlier state when there are no orders.
                    renderBottomButton();
                }
            }
        } else {
            showEmptyView(false);
        }
    }

    /**
     * Needs mOrder to be set, because its status is read without a null check. Status 0 shows pay
     * and cancel, 1 shows cancel only, 2 shows confirm receipt, and any other status or null hides
     * both buttons.
     */
    public void renderBottomButton() {
        Integer status = mOrder.getStatus();
        if (status != null) {
            if (status == 0) {  // 待支付
                ViewUtils.setViewVisible(mTvPay);
                ViewUtils.setViewVisible(mTvLeft);
                mTvLeft.setText(R.string.cancel_order_str);
            } else if (status == 1) {  // 待发货
                ViewUtils.setViewGone(mTvPay);
                ViewUtils.setViewVisible(mTvLeft);
                mTvLeft.setText(R.string.cancel_order_str);
            } else if (status == 2) {  // 待收货
                ViewUtils.setViewVisible(mTvLeft);
                ViewUtils.setViewGone(mTvPay);
                mTvLeft.setText(R.string.confirm_receive);
            } else {  // 其他状态不显示
                ViewUtils.setViewGone(mTvPay);
                ViewUtils.setViewGone(mTvLeft);
            }
        } else {
            ViewUtils.setViewGone(mTvPay);
            ViewUtils.setViewGone(mTvLeft);
        }
    }

    /**
     * The success page is opened here, not in the pay callback. The flag is cleared first, so it
     * opens only once before the page finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPaySuccess) {
            mPaySuccess = false;
            startActivity(PaySuccessActivity.buildIntent(this, mPayingSku, mOrderId));
            finish();
        }
    }

    /**
     * The callback passed here is onPayResultCallback, so every result comes back through that
     * field.
     */
    public final void wakeUpPay(String payInfoStr, int platform) {
        PayAction payAction = new PayAction();
        payAction.setPayInfo(payInfoStr)
                .setPlatform(platform)
                .setOnPayResultCallback(onPayResultCallback)
                .pay(this);
    }

    /**
     * Shows the waiting dialog and saves the request id. The "/mall/edu/order/cancel" receiver
     * hides the dialog and rebuilds the list.
     */
    public final void cancelTrade(Long oid, String reason) {
        showBTWaittingDialog();
        mCancelTradeRequestId = BTEngine.singleton().getMallMgr().cancelOrder(oid, reason);
    }

    @Override
    public void contactService() {

    }

    @Override
    public void cancel(Long oid, Integer status) {

    }

    @Override
    public void confirmReceiver(Long oid) {

    }

    /**
     * pay and choosePayMethod both open the same dialog. The order they are given is not used, and
     * the trade is built from mPayingOrders.
     */
    @Override
    public void pay(List<MallTradePayInfo> mallTradePayInfos, EduOrder order) {
        buildPayMethodDialog(mallTradePayInfos);
    }

    @Override
    public void choosePayMethod(List<MallTradePayInfo> mallTradePayInfos, EduOrder order) {
        buildPayMethodDialog(mallTradePayInfos);
    }

    /**
     * Shows a bottom sheet of pay methods. Tapping a row makes it the only selected one and sets
     * mPayType, and its pay button sends the trade request. The dialog is built only when
     * mPayDialog is null, so later calls reuse its rows and only show it again.
     */
    public void buildPayMethodDialog(List<MallTradePayInfo> payInfoList) {

        // A new view is inflated on every call, but it becomes the dialog's content only on the
        // first build.
        View bottomContentView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_method_layout, null);
        // The setup below runs once for each activity instance.
        if (mPayDialog == null) {
            mPayDialog = new Dialog(this);

            // The back key does not close the dialog, but a touch outside it or the close icon
            // does.
            mPayDialog.setCancelable(false);
            mPayDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mPayDialog.getWindow();

            RecyclerListView payMethodList = (RecyclerListView) bottomContentView.findViewById(R.id.pay_method_list);  // 支付方式列表
            ImageView ivClose = (ImageView) bottomContentView.findViewById(R.id.ic_dialog_close);  // 关闭按钮
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    mPayDialog.dismiss();
                }
            });

            LinearLayoutManager payMethodListManager = new LinearLayoutManager(this);  // 布局管理器
            payMethodList.setLayoutManager(payMethodListManager);

            final List<BaseItem> payMethodItems = new ArrayList<>();
            final PayFailedAdapter payFailedAdapter = new PayFailedAdapter(payMethodList);
            payFailedAdapter.setItems(payMethodItems);

            payMethodList.setAdapter(payFailedAdapter);

            if (payInfoList != null) {
                for (int i = 0; i < payInfoList.size(); i++) {
                    MallTradePayInfo payInfo = payInfoList.get(i);
                    if (payInfo != null) {
                        if (payInfo.isSelected()) {
                            // mPayType starts as the first selected pay info's type, or 2 if that
                            // type is null. If none is selected it keeps its earlier value, which
                            // starts at 0.
                            mPayType = payInfo.getType() == null ? 2 : payInfo.getType();
                        }
                        payMethodItems.add(new PayMethodListItem(2, this, payInfo));
                    }
                }

                payFailedAdapter.notifyDataSetChanged();
            }

            payMethodList.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Only one row stays selected: the tapped row is selected and every other
                    // pay-method row is cleared, then the list is redrawn.
                    if (position >= 0 && position < payMethodItems.size()) {
                        for (int i = 0; i < payMethodItems.size(); i++) {
                            BaseItem item = payMethodItems.get(i);
                            if (item instanceof PayMethodListItem) {
                                PayMethodListItem payMethodListItem = (PayMethodListItem) item;
                                if (i == position) {
                                    payMethodListItem.setSelected(true);
                                    mPayType = payMethodListItem.getPayType();
                                } else {
                                    payMethodListItem.setSelected(false);

                                }
                            }
                        }
                        payFailedAdapter.notifyDataSetChanged();
                    }
                }
            });

            if (dialogWindow != null) {
                // The title feature has to be requested before setContentView, which is why the
                // content is set last, after the window setup.
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));//dialog边缝隙透明
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                dialogWindow.setGravity(Gravity.BOTTOM);//设置在窗口的底部显示

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                dialogWindow.setContentView(bottomContentView);
            }
        }

        // On every call, the pay button's listener is set on tv_pay in this call's inflated view.
        TextView tvPay = bottomContentView.findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Sends the orders from the last detail reply with the chosen type. The reply is
                // handled by the "/mall/edu/trade/add" receiver, which starts PayAction.
                mAddTradeRequestId = BTEngine.singleton().getMallMgr().addEduTrade(mPayingOrders, mPayType);
                showBTWaittingDialog();
                mPayDialog.dismiss();
            }
        }));
        mPayDialog.show();
    }

    /**
     * Removes the tip row only if it is at index 0, where updateList always places it, so other
     * rows are never removed by mistake.
     */
    @Override
    public void noticeClose() {
        if (mItems != null) {
            if (!mItems.isEmpty()) {
                BaseItem item = mItems.get(0);
                if (item instanceof OrderDetailTipItem) {
                    mItems.remove(0);
                    if (mOrderDetailAdapter != null) {
                        mOrderDetailAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Override
    public String getPageName() {
        return "Math_Order_Detail";
    }

    /**
     * isNetErr is true after a failed request and false when the reply had no orders. The retry
     * click does nothing while a detail request is pending.
     */
    public final void showEmptyView(boolean isNetErr) {
        BTViewUtils.setClickableEmptyViewVisible(
                mEmptyView, this,
                true, isNetErr,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // The retry only sends a request when none is pending, so repeated taps do
                        // not stack requests.
                        if (mOrderDetailRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            loadData(true);
                        }
                    }
                });
    }
    /**
     * Handles the bottom bar's pay, left action and service buttons. Each branch except service
     * needs mOrder from a detail reply.
     */
    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        switch (v.getId()) {
            case R.id.tv_pay:
                if (mOrder != null) {
                    // Pay methods come from the order when it lists any, otherwise from the mall
                    // manager's general list.
                    List<MallTradePayInfo> payInfoList = mOrder.getSupportedPayInfos();
                    if (payInfoList == null || payInfoList.isEmpty()) {
                        payInfoList = BTEngine.singleton().getMallMgr().getPayInfors();
                    }
                    buildPayMethodDialog(payInfoList);
                }
                break;
            case R.id.tv_left_action:  // 取消订单或确认收货
                if (mOrder != null) {
                    final Long oid = mOrder.getOid();
                    Integer status = mOrder.getStatus();
                    if (status != null) {
                        // A paid order waiting for shipment asks for confirmation first, and only
                        // then asks for a reason.
                        if (status == 1) {  // 待发货，弹出取消订单提示框。
                            BTDialogV2.showCancelOrderTipsDialog(this, new BTDialogV2.CancelOrderListener() {
                                @Override
                                public void cancel() {
                                    if (mCancelOrderReasons == null || mCancelOrderReasons.isEmpty()) {
                                        cancelTrade(mOId, null);
                                    } else {
                                        BTDialogV2.showCancelOrderReasonDialog(OrderDetailActivity.this, mCancelOrderReasons, new BTDialogV2.SubmitReasonListener() {
                                            @Override
                                            public void submitReason(String s) {
                                                cancelTrade(mOId, s);
                                            }
                                        });
                                    }
                                }
                            });
                        } else if (status == 0) { // 待支付
                            // When the reply had no cancel reasons, the order is cancelled with a
                            // null reason and no reason dialog is shown.
                            if (mCancelOrderReasons == null || mCancelOrderReasons.isEmpty()) {
                                cancelTrade(oid, null);
                            } else {
                                BTDialogV2.showCancelOrderReasonDialog(this, mCancelOrderReasons, new BTDialogV2.SubmitReasonListener() {
                                    @Override
                                    public void submitReason(String s) {
                                        cancelTrade(mOId, s);
                                    }
                                });
                            }
                        } else if (status == 2) {
                            // Status 2 is the confirm-receipt case. The request is sent only after
                            // the user accepts the dialog.
                            showConfirmReceiveDialog();
                        }
                    }
                }
                break;
            // This branch does not need an order. It opens the service URL saved in the common
            // preferences, and an empty URL does nothing.
            case R.id.tv_service://联系客服
                String serviceUrl = BTEngine.singleton().getSpMgr().getCommonSp().getMicroProgramServiceUrl();
                if (!TextUtils.isEmpty(serviceUrl)) {
                    new BTUrlHelper(this).loadBTUrl(serviceUrl);
                }
                break;
        }
    }

    /**
     * The positive button sends the confirm request for mOId, and the negative button just closes
     * the dialog.
     */
    public final void showConfirmReceiveDialog() {
        BTDialogV2.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_mall_confirm_order_text,
                R.layout.bt_custom_hdialog, true,
                R.string.confirm,
                R.string.str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The id is saved before the waiting dialog is shown, and the confirm
                        // receiver checks it and then rebuilds the list.
                        mConfirmTradeRequestId = BTEngine.singleton().getMallMgr().requestConfirmOrder(mOId);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
}
