/*
 * Shows the details of one mall order and drives its cancel, confirm-receipt and payment actions.
 * Each server call through MallEngine returns a request id that is stored in a field, and the
 * matching receiver in onRegisterMessageReceiver only acts on a reply carrying that id. updateList
 * turns the reply into list rows and bottom buttons, and starts a per-second countdown for an
 * order awaiting payment. Payment goes from addEduTrade to either a server-side payEduTrade or a
 * PayAction whose callback opens the success or failure page. The flags mAppResume,
 * mReceiverCallBack and mPaySuccess hold back a success result until the activity is resumed.
 */
package com.dw.edu.maths.edumall.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.web.Help;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallOrderDetailExpressInfo;
import com.dw.edu.maths.edubean.mall.api.MallOrderTip;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduTrade;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edubean.pay.PayHBFQInfo;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.dialog.MallDialog;
import com.dw.edu.maths.edumall.order.adapter.OrderDetailAdapter;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiHolder;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiItem;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailLogisticsInfoItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailSellerItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailTipHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailTipItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderInfoItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderLocationItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusMultiLineItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusSingleLineItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListTipsItem;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedAdapter;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the row-action listener for the detail adapter, the listener for PayMethodHuabeiHolder
 * rows in the pay dialog, and the close listener for the tip row at the top of the list.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,
        OrderActionListener, PayMethodHuabeiHolder.HuaBeiClickListener, OrderDetailTipHolder.NoticeListener {
    public static final int TYPE_SINGLE_EXPRESS  = 0; // 单个商品
    public static final int TYPE_MULTI_EXPRESS = 1; // 多个商品
    /**
     * Intent extra key, written by buildIntent and read back by initData into mOId.
     */
    private static final String EXTRA_O_ID = "extra_oid";
    /**
     * Local broadcast action sent after a successful payment, both from the PayAction callback and
     * from the /mall/edu/trade/pay receiver.
     */
    public static final String ACTION_PAY_SUCCESS = "action_pay_success";
    /**
     * Order id taken from the intent, or -1 if none was given; the detail, logistics, cancel and
     * confirm requests all use it.
     */
    private Long mOId = -1L;
    /**
     * Set from the first order in a /mall/edu/trade/add reply and handed to PaySuccessActivity; it
     * stays 0 until that reply arrives.
     */
    private long mOrderId;
    /**
     * Model id of the first goods item whose custom value is 12 or null; it is only assigned while
     * still -1, so later reloads keep the first value found.
     */
    private Long mPayingSku = -1L;
    private List<BaseItem> mItems;
    private View mLoadingView;
    private View mEmptyView;
    private OrderDetailAdapter mOrderDetailAdapter;
    /**
     * Each request id field is 0 when nothing is pending. A reply whose id does not match the
     * stored value is ignored, and the field goes back to 0 once its reply is handled.
     */
    private int mOrderDetailRequestId = 0;
    private CountDownTimer mCountDownTimer;
    private int mAddTradeRequestId = 0;
    private int mCancelTradeRequestId = 0;
    private int mConfirmTradeRequestId = 0;
    private int mEduTradePayRequestId = 0;
    private EduOrder mOrder;
    private TextView mTvPay;
    private TextView mTvLeft;
    /**
     * Milliseconds left to pay, worked out in updateList and reduced by 1000 on each countdown
     * tick.
     */
    private long mLeftTime;

    /**
     * Only acts once updateList has stored a receiver address. The amount is held in hundredths
     * and is printed with two decimals, and this activity is closed so that the failure page
     * replaces it.
     */
    public void goPayFailedPage() {
        if (null != mPayingAddress) {
            // For example, mPayingAmount 12345 gives 123.45f, which formats as "123.45" and is
            // passed into R.string.str_mall_price.
            String priceStr = String.format(Locale.getDefault(), "%.2f", (float) (mPayingAmount)/100);
            String payPriceTips = getResources().getString(R.string.str_mall_price, priceStr);
            startActivity(PayFailedActivity.buildIntent(this, mPayingAddress, payPriceTips, mPayingOrders,
                    mPayingSku));
            finish();
        }
    }

    /**
     * Cancel reasons from the last detail reply. When this is null or empty, onClick cancels
     * straight away without showing a reason dialog.
     */
    private List<String> mCancelOrderReasons;
    private Dialog mPayDialog;
    /**
     * The order list from the last detail reply. It is sent whole to addEduTrade and passed to the
     * failure page.
     */
    private ArrayList<EduOrder> mPayingOrders;
    private Location mPayingAddress;
    private Long mPayingAmount;
    /**
     * fqId of the chosen PayHBFQInfo entry, or -1 when none is chosen. It is used to mark the
     * selected entry in the PayMethodHuabeiItem row.
     */
    private int mSelectHuaBeiId = -1;
    /**
     * JSON of the chosen PayHBFQInfo entry, sent as the extra argument of addEduTrade. It is
     * written by buildPayMethodDialog, click, setDefaultExtraData and getDefaultHuabeiPayExtInfo.
     */
    private String mPayExtraInfo;
    /**
     * Pay type sent with addEduTrade. It starts from the order's pay type (2 when null) and
     * changes when a row in the pay dialog is clicked.
     */
    private int mPayType;

    /**
     * Receives the result of the PayAction started by wakeUpPay. On success, if the activity is in
     * the foreground it opens the success page at once; otherwise mPaySuccess and
     * mReceiverCallBack stay set so that onResume opens the page later.
     */
    private OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean isSucc, int errCode, int errorSource, String errInfo, Map<String, Object> extra) {
            // Set before any branch runs, so onResume can tell that a result has come in even on
            // the failure path, where mPaySuccess stays false.
            mReceiverCallBack = true;
            if (isSucc) {
                mPaySuccess = true;
                if (mAppResume) {
                    mPaySuccess = false;
                    mReceiverCallBack = false;
                    startActivity(PaySuccessActivity.buildIntent(OrderDetailActivity.this,
                            mPayingSku, mOrderId));
                    finish();
                }
                // Runs on both success paths, even after finish() above, so the detail is
                // requested again and listeners of ACTION_PAY_SUCCESS are told in every case.
                loadData(false);
                Intent localIntent = new Intent(ACTION_PAY_SUCCESS);
                BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(localIntent);
            } else {
                // This exact error code and source pair shows the R.string.no_weChat toast and
                // keeps the user on this page; any other failure opens the failure page.
                if (errCode == 1 && errorSource == -5999) {
                    ToastUtils.show(OrderDetailActivity.this, R.string.no_weChat);
                } else {
                    goPayFailedPage();
                }
            }
        }
    };

    private boolean mPaySuccess = false;

    /**
     * True between onResume and onPause/onStop; it decides whether a success result can start the
     * next page right away.
     */
    private boolean mAppResume = false;
    private boolean mReceiverCallBack = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        initData();
        initViews();
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppResume = true;
        if (mReceiverCallBack) {
            mReceiverCallBack = false;
            if (mPaySuccess) {
                mPaySuccess = false;
                startActivity(PaySuccessActivity.buildIntent(this,
                        mPayingSku, mOrderId));
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAppResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppResume = false;
    }

    /**
     * With no intent, or no extra, mOId stays -1 and the detail request is made with that value.
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            mOId = intent.getLongExtra(EXTRA_O_ID, -1);
        }
    }

    /**
     * Connects the RecyclerListView to OrderDetailAdapter over the shared mItems list, which
     * updateList later fills in place.
     */
    private void initViews() {
        RecyclerListView recyclerListView = findViewById(R.id.rl_order_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerListView.setLayoutManager(layoutManager);
        mItems = new ArrayList<>();
        mOrderDetailAdapter = new OrderDetailAdapter(recyclerListView, this);
        mOrderDetailAdapter.setItems(mItems);
        recyclerListView.setAdapter(mOrderDetailAdapter);
        // A zero change duration keeps the notifyItemChanged call made every second by the
        // countdown from running a change animation on the status row.
        recyclerListView.getItemAnimator().setChangeDuration(0);
        recyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Only logistics rows respond to a click. Status 1 opens LogisticsActivity for
                // this order, status 0 opens the row's URL in the Help web page, and a null or any
                // other status does nothing.
                if (null != mItems && position >= 0 && position < mItems.size()) {
                    BaseItem baseItem = mItems.get(position);
                    if (baseItem.itemType == OrderDetailAdapter.TYPE_LOGISTICS_INFO) {
                        OrderDetailLogisticsInfoItem orderDetailLogisticsInfoItem = (OrderDetailLogisticsInfoItem) baseItem;
                        Integer status = orderDetailLogisticsInfoItem.getStatus();
                        if (null != status) {
                            if (status == 1) {
                                // 物流信息详情页
                                startActivity(LogisticsActivity.buildIntent(OrderDetailActivity.this,
                                        mOId));
                            } else if (status == 0) {
                                startActivity(Help.buildIntent(OrderDetailActivity.this, "",
                                        orderDetailLogisticsInfoItem.getUrl()));
                            }
                        }
                    }
                }
            }
        });
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        // The pay, left-action and service buttons all end up in this activity's onClick, which
        // tells them apart by view id.
        mTvPay.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mTvLeft = (TextView) findViewById(R.id.tv_left_action);
        mTvLeft.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        TextView tvService = (TextView) findViewById(R.id.tv_service);
        tvService.setOnClickListener(BTViewUtils.createInternalClickListener(this));
    }

    /**
     * Replaces the stored request id, so a reply to any earlier detail request is ignored. The
     * loading view is only shown for the first load, not for refreshes after payment.
     */
    private void loadData(boolean showLoading) {
        mOrderDetailRequestId = MallEngine.singleton().getMallMgr().getOrderDetail(mOId);
        if (showLoading) {
            ViewUtils.setViewVisible(mLoadingView);
        }
    }

    /**
     * Only creates the timer, stopping any previous one first; the caller has to call start(). The
     * timer runs for mLeftTime in steps of one second.
     */
    private void startCount() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mCountDownTimer = new CountDownTimer(mLeftTime, 1000) {
            private int mPos = -1;

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is kept in mLeftTime rather than taken from
                // millisUntilFinished, so getTimeLeftStr and updateList read the same value.
                mLeftTime -= 1000;
                if (null == mItems || mItems.isEmpty()) {
                    return;
                }

                // Only the first OrderStatusMultiLineItem in the list gets the new text and a
                // notify; if there is no such row, the tick only lowers mLeftTime.
                for (int i = 0, j = mItems.size(); i < j; i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem instanceof OrderStatusMultiLineItem) {
                        mPos = i;
                        ((OrderStatusMultiLineItem) baseItem).setOrderTips(getTimeLeftStr());
                        if (null != mOrderDetailAdapter) {
                            mOrderDetailAdapter.notifyItemChanged(mPos);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Splits mLeftTime into hours, minutes below 60 and seconds, and picks a shorter text when the
     * leading parts are zero. For 3,723,000 ms: hours 1, minutes 62 % 60 = 2, seconds 3000 / 1000
     * = 3, so the hour text is used. For 125,000 ms: hours 0, minutes 2, seconds 5, so the minute
     * text is used.
     */
    private String getTimeLeftStr() {
        int hours = (int) (mLeftTime / (1000 * 60 * 60));
        int minutes = (int) (mLeftTime / (1000 * 60) % 60);
        // The remainder after % (1000 * 60) is always below 60000, so the % (1000 * 100) step
        // leaves it unchanged, and dividing by 1000 gives seconds 0 to 59.
        int seconds = (int) (mLeftTime % (1000 * 60) % (1000 * 100) / 1000);
        if (hours == 0) {
            if (minutes == 0) {
                return getString(R.string.left_time_second_tips, seconds);
            } else {
                return getString(R.string.left_time_minute_tips, minutes, seconds);
            }
        }
        return getString(R.string.left_time_hour_tips, hours, minutes, seconds);
    }

    /**
     * Rebuilds mItems from a detail, cancel or confirm reply. The rows come in this order: the tip
     * row, status, address, logistics, seller, one row per goods item, a multi-goods row, and
     * order info. Only the first order in the list is shown. A null reply or an empty list shows
     * an empty view that cannot be clicked.
     */
    private void updateList(EduOrdersRes eduOrdersRes) {
        if (null != eduOrdersRes) {
            Date serverTime = eduOrdersRes.getServerTime();
            mPayingOrders = eduOrdersRes.getList();
            mCancelOrderReasons = eduOrdersRes.getCancelReasons();
            // Clearing in place keeps the adapter bound to the same list object that was given to
            // it in initViews.
            if (null != mItems && !mItems.isEmpty()) mItems.clear();
            MallOrderTip mallOrderTip = eduOrdersRes.getOrderTip();
            if (null != mallOrderTip) {
                String title = mallOrderTip.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mItems.add(new OrderDetailTipItem(OrderDetailAdapter.TYPE_ORDER_TIPS, title));
                }
            }
            if (null != mPayingOrders && !mPayingOrders.isEmpty()) {
                // The paying fields come from this first order, so goPayFailedPage and the payment
                // calls use its receiver and amount.
                mOrder = mPayingOrders.get(0);
                if (null != mOrder) {
                    mPayingAddress = mOrder.getReceiver();
                    mPayingAmount = mOrder.getAmount();
                    String orderTips = mOrder.getOrderTips();
                    Integer status = mOrder.getStatus();
                    // A null pay type counts as 2, the same default used in buildPayMethodDialog
                    // and for the trade reply's pay mode.
                    mPayType = mOrder.getPayType() ==  null ? 2 : mOrder.getPayType();
                    if (null != status) {
                        if (status == 0) { // 等待付款
                            // The time left is measured against the server time in the reply
                            // rather than the device clock. For example, an end time 30 minutes
                            // after the server time gives 1,800,000 ms, shown as 30 minutes 0
                            // seconds. A past end time is clamped to 0.
                            mLeftTime = mOrder.getEndTime().getTime() - serverTime.getTime();
                            if (mLeftTime < 0) {
                                mLeftTime = 0;
                            }
                            mItems.add(new OrderStatusMultiLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_MULTI_LINE, mOrder.getStatusText(),
                                    getTimeLeftStr(), mOrder.getStatus()));
                            // With no time left, the row shows the zero-seconds text and no timer
                            // is started; otherwise startCount builds the timer and it is started
                            // here.
                            if (mLeftTime > 0) {
                                startCount();
                                mCountDownTimer.start();
                            }
                        } else {
                            // For any status other than 0, the status row is single-line when the
                            // order has no tip text and multi-line when it does.
                            if (TextUtils.isEmpty(orderTips)) {
                                mItems.add(new OrderStatusSingleLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_SINGLE_LINE,
                                        mOrder.getStatusText(), mOrder.getStatus()));
                            } else {
                                mItems.add(new OrderStatusMultiLineItem(OrderDetailAdapter.TYPE_ORDER_STATUS_MULTI_LINE,
                                        mOrder.getStatusText(), orderTips, mOrder.getStatus()));
                            }
                        }
                    }
                    Location location = mOrder.getReceiver();
                    if (null != location) {
                        mItems.add(new OrderLocationItem(OrderDetailAdapter.TYPE_ORDER_ADDRESS, location));
                    }
                    MallOrderDetailExpressInfo orderDirectExpress = mOrder.getOrderDetailExpressInfo();
                    if (null != orderDirectExpress) {
                        mItems.add(new OrderDetailLogisticsInfoItem(OrderDetailAdapter.TYPE_LOGISTICS_INFO,
                                orderDirectExpress.getTextLeft(), orderDirectExpress.getTextRight(),
                                orderDirectExpress.getStatus(), orderDirectExpress.getUrl()));
                    }
                    // The seller row is added for every order shown, after the optional address
                    // and logistics rows.
                    String sellerNick = mOrder.getSeller().getNick();
                    mItems.add(new OrderDetailSellerItem(OrderDetailAdapter.TYPE_GOODS_SELLER, sellerNick));
                    // add goods list
                    List<MallGoods> goodsList = mOrder.getGoodsList();
                    if (null != goodsList) {
                        int size = goodsList.size();
                        int goodsSize = 0;
                        boolean isCoupon = false;
                        for (int i = 0; i < size; i++) {
                            MallGoods mallGoods = goodsList.get(i);
                            Integer customType = mallGoods.getCustom();
                            // A null custom value counts as 12. Items with 12 are left out of
                            // goodsSize, and the first one sets mPayingSku. Every item still gets
                            // its own goods row.
                            isCoupon = (customType == null ? 12 : customType) == 12;
                            if (!isCoupon) {
                                goodsSize++;
                            } else {
                                if (mPayingSku == -1) {
                                    mPayingSku = mallGoods.getModelId();
                                }
                            }
                            // Item type numbers 0 to 7 set the row order top to bottom. The click handler in
                            // initViews relies on TYPE_LOGISTICS_INFO being OrderDetailLogisticsInfoItem.
                            mItems.add(new OrderListGoodsItem(OrderDetailAdapter.TYPE_GOODS_ITEM, mallGoods, mOrder.getOid()));
                        }
                        // The multi-goods row needs more than one counted item. For example, three
                        // goods with one of custom value 12 give goodsSize 2, so the row is added.
                        if (goodsSize > 1) {
                            mItems.add(new OrderListTipsItem(OrderDetailAdapter.TYPE_MULTI_GOODS, mOrder.getOid()));
                        }
                    }
                    mItems.add(new OrderInfoItem(OrderDetailAdapter.TYPE_ORDER_INFO, mOrder, this));
                    // The adapter is notified once, after all rows are in place, and then the
                    // buttons are updated for the same mOrder.
                    mOrderDetailAdapter.notifyDataSetChanged();
                    renderBottomButton();
                }
            } else {
                showEmptyView(false);
            }
        } else {
            showEmptyView(false);
        }
    }

    /**
     * Status 0 shows pay and cancel. Status 1 shows only cancel, and hides it when trackStatus is
     * 26 (a null trackStatus counts as 20). Status 2 shows only confirm-receipt in the left
     * button. Any other status, or a null one, hides both buttons.
     */
    private void renderBottomButton() {
        Integer status = mOrder.getStatus();
        Integer trackStatus = mOrder.getTrackStatus() == null ? 20 : mOrder.getTrackStatus();
        if (null != status) {
            if (status == 0) { //等待付款, 可以付款和取消
                ViewUtils.setViewVisible(mTvPay);
                ViewUtils.setViewVisible(mTvLeft);
                mTvLeft.setText(R.string.cancel_order_str);
            } else if (status == 1) { //等待发货，可以取消
                if (trackStatus == 26) {
                    ViewUtils.setViewGone(mTvLeft);
                } else {
                    ViewUtils.setViewVisible(mTvLeft);
                    mTvLeft.setText(R.string.cancel_order_str);
                }
                ViewUtils.setViewGone(mTvPay);
            } else if (status == 2) { //确认收货
                ViewUtils.setViewVisible(mTvLeft);
                ViewUtils.setViewGone(mTvPay);
                mTvLeft.setText(R.string.confirm_receive);
            } else {
                ViewUtils.setViewGone(mTvPay);
                ViewUtils.setViewGone(mTvLeft);
            }
        } else {
            ViewUtils.setViewGone(mTvPay);
            ViewUtils.setViewGone(mTvLeft);
        }
    }

    /**
     * On confirm, sends the confirm request for mOId and shows the waiting dialog; the
     * /mall/edu/order/confirm receiver hides it and rebuilds the list.
     */
    private void showConfirmReceiveDialog() {
        BTDialogV2.showCommonDialog(OrderDetailActivity.this,
                R.string.base_str_prompt, R.string.str_mall_confirm_order_text,
                R.layout.bt_custom_hdialog, true,
                R.string.base_confirm, R.string.base_str_cancel,
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mConfirmTradeRequestId = MallEngine.singleton().getMallMgr().requestConfirmOrder(mOId);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The pay result comes back through onPayResultCallback. The platform value is worked out in
     * the /mall/edu/trade/add receiver from the pay-info type.
     */
    private void wakeUpPay(String payInfo, int payModeType) {
        PayAction payAction = new PayAction().setPayInfo(payInfo);
        payAction.setPlatform(payModeType);
        payAction.setOnPayResultCallback(onPayResultCallback);
        payAction.pay(this);
    }

    /**
     * The waiting dialog is shown before the request is sent; the /mall/edu/order/cancel receiver
     * hides it.
     */
    private void cancelTrade(Long oIdList, String reason) {
        showBTWaittingDialog();
        mCancelTradeRequestId = MallEngine.singleton().getMallMgr().cancelOrder(oIdList, reason);
    }

    /**
     * Builds and shows a bottom dialog with one row per supported pay info. It records the
     * PayHBFQInfo entry marked as selected, keeps mPayType in step with the clicked row, and its
     * pay button starts a new trade through addEduTrade.
     */
    private void buildPayMethodDialog(EduOrder order) {
        if (null == order) {
            return;
        }
        View inflate = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.dialog_pay_method_layout, null);
        mPayDialog = new Dialog(OrderDetailActivity.this);
        // Back does not close the dialog, but a touch outside it or the close icon does.
        mPayDialog.setCancelable(false);
        mPayDialog.setCanceledOnTouchOutside(true);
        Window window = mPayDialog.getWindow();
        RecyclerListView recyclerListView = inflate.findViewById(R.id.pay_method_list);
        ImageView ivClose = inflate.findViewById(R.id.ic_dialog_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                mPayDialog.dismiss();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderDetailActivity.this);
        recyclerListView.setLayoutManager(linearLayoutManager);
        final List<BaseItem> payMethodItems = new ArrayList<>();
        PayFailedAdapter payFailedAdapter = new PayFailedAdapter(recyclerListView, this);
        payFailedAdapter.setItems(payMethodItems);
        recyclerListView.setAdapter(payFailedAdapter);
        List<MallTradePayInfo> supportedPayInfos = order.getSupportedPayInfos();
        if (null != supportedPayInfos) {
            int size = supportedPayInfos.size();
            for (int i = 0; i < size; i++) {
                MallTradePayInfo tradePayInfo = supportedPayInfos.get(i);
                if (null != tradePayInfo) {
                    // The row's fourth flag is true unless the shown order's own pay type is 30; a
                    // missing order or a null pay type counts as 2.
                    int payType = 2;
                    if (null != mOrder) {
                        Integer payType1 = mOrder.getPayType();
                        payType = payType1 == null ? 2 : payType1;
                    }
                    Integer type = tradePayInfo.getType();
                    int tradePayType = type == null ? 2 : type;
                    // Type 30 pay info becomes an instalment row, and any other type a plain row. A null
                    // type counts as 2.
                    if (tradePayType == 30) {
                        payMethodItems.add(new PayMethodHuabeiItem(PayFailedAdapter.TYPE_PAY_HUABEI, mSelectHuaBeiId,
                                this, tradePayInfo, payType != 30, !tradePayInfo.isSelected()));
                        String data = tradePayInfo.getData();
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = GsonUtil.createGson();
                            List<PayHBFQInfo> payHBFQInfos = null;
                            try {
                                // Bad JSON is swallowed, leaving payHBFQInfos null, so no entry is
                                // recorded and mPayExtraInfo and mSelectHuaBeiId keep their
                                // earlier values.
                                payHBFQInfos = gson.fromJson(data, new TypeToken<ArrayList<PayHBFQInfo>>() {
                                }.getType());
                            } catch (Exception e) {
                            }
                            if (null != payHBFQInfos) {
                                int length = payHBFQInfos.size();
                                for (int j = 0; j < length; j++) {
                                    PayHBFQInfo payHBFQInfo = payHBFQInfos.get(j);
                                    if (null != payHBFQInfo) {
                                        // If several entries are marked selected, the last one
                                        // wins for both the id and the JSON.
                                        boolean selected = payHBFQInfo.getSelected() == null ? false : payHBFQInfo.getSelected();
                                        if (selected) {
                                            mSelectHuaBeiId = payHBFQInfo.getFqId() == null ? -1 : payHBFQInfo.getFqId();
                                            mPayExtraInfo = gson.toJson(payHBFQInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        payMethodItems.add(new PayMethodListItem(PayFailedAdapter.TYPE_PAY_ITEM, this, tradePayInfo));
                    }
                }
            }
            payFailedAdapter.notifyDataSetChanged();
        }
        recyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Marks only the clicked row as selected. A clicked PayMethodHuabeiItem row shows
                // its entry list with mSelectHuaBeiId marked, and every other such row hides its
                // list. Then mPayType is set from the clicked row's type.
                if (position < 0 || position >= payMethodItems.size()) {
                    return;
                }
                for (int i = 0; i < payMethodItems.size(); i++) {
                    BaseItem baseItem = payMethodItems.get(i);
                    if (i == position) {
                        if (baseItem instanceof PayMethodListItem) {
                            PayMethodListItem payMethodListItem = (PayMethodListItem) baseItem;
                            payMethodListItem.setSelected(true);
                            mPayType = payMethodListItem.getPayType();
                        } else if (baseItem instanceof PayMethodHuabeiItem) {
                            PayMethodHuabeiItem payMethodHuabeiItem = (PayMethodHuabeiItem) baseItem;
                            payMethodHuabeiItem.setSelected(true);
                            payMethodHuabeiItem.setSelectHuaBeiFqId(mSelectHuaBeiId);
                            payMethodHuabeiItem.setHideHuaBeiList(false);
                            mPayType = payMethodHuabeiItem.getPayModeType();
                        }
                    } else {
                        if (baseItem instanceof PayMethodListItem) {
                            PayMethodListItem payMethodListItem = (PayMethodListItem) baseItem;
                            payMethodListItem.setSelected(false);
                        } else if (baseItem instanceof PayMethodHuabeiItem) {
                            PayMethodHuabeiItem payMethodHuabeiItem = (PayMethodHuabeiItem) baseItem;
                            payMethodHuabeiItem.setSelected(false);
                            payMethodHuabeiItem.setHideHuaBeiList(true);
                        }
                    }
                }
                payFailedAdapter.notifyDataSetChanged();
            }
        });
        if (null != window) {
            // requestFeature has to be called before the window gets its content, which is why it
            // comes before setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE);//设置无标题
            // 0xffffff has a zero alpha byte, so the window background is fully transparent and
            // only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            //去掉Dialog两边的空边
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);//设置底部弹出
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度铺满
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setContentView(inflate);
        }
        TextView textView = inflate.findViewById(R.id.tv_pay);
        textView.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);

                // Uses mPayType and mPayExtraInfo as last set by the row clicks or by the
                // PayMethodHuabeiItem rows through click and setDefaultExtraData.
                mAddTradeRequestId = MallEngine.singleton().getMallMgr().addEduTrade(
                        mPayingOrders, mPayType, -1L, mPayExtraInfo);
                showBTWaittingDialog();
                mPayDialog.dismiss();
            }
        }));
        mPayDialog.show();
    }

    /**
     * canClick is true only after a failed load, so the user can retry. A tap reloads only while
     * no detail request is pending, that is while mOrderDetailRequestId is 0.
     */
    private void showEmptyView(boolean canClick) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, OrderDetailActivity.this,
                true, canClick, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mOrderDetailRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData(true);
                        }
                    }
                });
    }

    /**
     * Builds the intent that opens this page for one order; initData reads the id back from
     * EXTRA_O_ID.
     */
    public static Intent buildIntent(Context context, Long oId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(EXTRA_O_ID, oId);
        return intent;
    }

    @Override
    public void pay(EduOrder order) {

    }

    @Override
    public void cancel(Long oidList, Integer status) {

    }

    @Override
    public void confirmReceiver(Long oidList) {

    }

    @Override
    public void contactService() {

    }

    @Override
    public String getPageName() {
        return "Math_Order_Detail";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/mall/edu/order/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mOrderDetailRequestId) {
                    return;
                }
                // The field is reset before the result is handled, so the empty-view retry in
                // showEmptyView can start a new load.
                mOrderDetailRequestId = 0;
                BTViewUtils.setViewGone(mLoadingView);
                if (OrderDetailActivity.isMessageOK(msg)) {
                    EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                    updateList(eduOrdersRes);
                } else {
                    showEmptyView(true);
                    if (!TextUtils.isEmpty(OrderDetailActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, OrderDetailActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // The waiting dialog is hidden for every message on this path, before the request
                // id check; the same applies to the cancel and confirm receivers.
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mAddTradeRequestId) {
                    return;
                }
                mAddTradeRequestId = 0;
                if (OrderDetailActivity.isMessageOK(msg)) {
                    EduTradeRes eduTradeRes = (EduTradeRes) msg.obj;
                    if (eduTradeRes != null) {
                        long tId = -1;
                        EduTrade trade = eduTradeRes.getTrade();
                        if (null != trade) {
                            List<EduOrder> orders = trade.getOrders();
                            if (orders != null && !orders.isEmpty()) {
                                EduOrder order = orders.get(0);
                                // The first order of the new trade becomes mOrderId, which is
                                // passed to PaySuccessActivity. tId stays -1 when the trade or its
                                // tid is null.
                                mOrderId = order.getOid();
                            }
                            if (trade.getTid() != null) {
                                tId = trade.getTid();
                            }
                        }
                        MallTradePayInfo mallTradePayInfo = eduTradeRes.getPayInfo();
                        if (null != mallTradePayInfo) {
                            String url = mallTradePayInfo.getUrl();
                            Integer payMode = mallTradePayInfo.getType();
                            int payModeType = payMode == null ? 2 : payMode.intValue();
                            // Pay mode 20 is settled by a payEduTrade server call with tId. Modes
                            // 10 and 11 use PayAction platform 1, and any other mode, including
                            // null read as 2, uses platform 2. For example, mode 11 gives platform
                            // 1 and mode 2 gives platform 2.
                            if (payModeType == 20) {
                                mEduTradePayRequestId = MallEngine.singleton().getMallMgr().payEduTrade(tId);
                            } else {
                                int platform = 1;
                                if (payModeType != 10 && payModeType != 11) {
                                    platform = 2;
                                }
                                wakeUpPay(url, platform);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(OrderDetailActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, OrderDetailActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                    // A failed trade creation is logged as a selfMonitor event, with the error
                    // code from arg1 as its id.
                    HashMap<String, String> selfMonitorExt = new HashMap<>(2);
                    selfMonitorExt.put("monitorType", "Trade_Add_Fail");
                    selfMonitorExt.put("monitorId", String.valueOf(msg.arg1));
                    AliAnalytics.logMallEventV3(getPageName(), "selfMonitor", null, selfMonitorExt);
                }
            }
        });

        registerMessageReceiver("/mall/edu/order/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mCancelTradeRequestId) {
                    return;
                }
                mCancelTradeRequestId = 0;
                if (OrderDetailActivity.isMessageOK(msg)) {
                    EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                    if (eduOrdersRes != null) {
                        // The timer is stopped after updateList, so any timer that updateList has
                        // just started again for a status-0 order is stopped too.
                        updateList(eduOrdersRes);
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(OrderDetailActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, OrderDetailActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                    HashMap<String, String> selfMonitorExt = new HashMap<>(2);
                    selfMonitorExt.put("monitorType", "Order_Cancel_Fail");
                    selfMonitorExt.put("monitorId", String.valueOf(msg.arg1));
                    AliAnalytics.logMallEventV3(getPageName(), "selfMonitor", null, selfMonitorExt);
                }
            }
        });
        registerMessageReceiver("/mall/edu/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                hideBTWaittingDialog();
                if (requestId == 0 || requestId != mConfirmTradeRequestId) {
                    return;
                }
                mConfirmTradeRequestId = 0;
                if (OrderDetailActivity.isMessageOK(msg)) {
                    EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                    if (eduOrdersRes != null) {
                        updateList(eduOrdersRes);
                    }
                } else {
                    if (!TextUtils.isEmpty(OrderDetailActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, OrderDetailActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/edu/trade/pay", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Unlike the other receivers, this one only hides the waiting dialog after the
                // request id matches.
                if (requestId == 0 || requestId != mEduTradePayRequestId) {
                    return;
                }
                mEduTradePayRequestId = 0;
                hideBTWaittingDialog();
                if (OrderDetailActivity.isMessageOK(msg)) {
                    // The success page receives mPayingSku and mOrderId, as on the PayAction
                    // success path.
                    startActivity(PaySuccessActivity.buildIntent(OrderDetailActivity.this, mPayingSku, mOrderId));
                    finish();
                    // The reload and broadcast run one second later on the application handler,
                    // after this activity has already been asked to finish.
                    BaseApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false);
                            Intent intent = new Intent(ACTION_PAY_SUCCESS);
                            BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
                        }
                    }, 1000);
                } else {
                    // The failure page is opened first, and the error is then shown from this
                    // activity.
                    goPayFailedPage();
                    if (!TextUtils.isEmpty(OrderDetailActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(OrderDetailActivity.this, OrderDetailActivity.this.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OrderDetailActivity.this, msg.arg1);
                    }
                }
            }
        });

    }

    @Override
    public void choosePayMethod(List<MallTradePayInfo> data, EduOrder order) {
        buildPayMethodDialog(order);
    }

    @Override
    public void noticeClose() {
        if (null != mItems && !mItems.isEmpty()) {
            BaseItem baseItem = mItems.get(0);
            if (baseItem instanceof OrderDetailTipItem) {
                mItems.remove(0);
                if (null != mOrderDetailAdapter) {
                    mOrderDetailAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_left_action) {
            if (null != mOrder) {
                Long oid = mOrder.getOid();
                Integer status = mOrder.getStatus();
                if (null != status) {
                    if (status == 1) { // 等待发货, 可以取消
                        MallDialog.showCancelOrderTipsDialog(OrderDetailActivity.this, new MallDialog.CancelOrderListener() {
                            @Override
                            public void cancel() {
                                if (null == mCancelOrderReasons || mCancelOrderReasons.isEmpty()) {
                                    // The cancels for status 1, and the status-0 cancel with a
                                    // reason, use mOId from the intent. The status-0 cancel
                                    // without a reason uses the oid of the order shown.
                                    cancelTrade(mOId, null);
                                } else {
                                    MallDialog.showCancelOrderReasonDialog(OrderDetailActivity.this,
                                            mCancelOrderReasons, new MallDialog.SubmitReasonListener() {
                                                @Override
                                                public void submitReason(String reason) {
                                                    cancelTrade(mOId, reason);
                                                }
                                            });
                                }
                            }
                        });
                    } else if (status == 0) { // 等待付款
                        if (null != mCancelOrderReasons && !mCancelOrderReasons.isEmpty()) {
                            MallDialog.showCancelOrderReasonDialog(OrderDetailActivity.this,
                                    mCancelOrderReasons, new MallDialog.SubmitReasonListener() {
                                        @Override
                                        public void submitReason(String reason) {
                                            cancelTrade(mOId, reason);
                                        }
                                    });
                        } else {
                            cancelTrade(oid, null);
                        }
                    } else if (status == 2) { // 确认收货
                        showConfirmReceiveDialog();
                    }
                }
            }
        } else if (viewId == R.id.tv_pay) {
            // Sets mPayExtraInfo from the order's default selected entry before the trade request,
            // so the bottom pay button does not depend on the pay dialog having been opened.
            getDefaultHuabeiPayExtInfo();
            mAddTradeRequestId = MallEngine.singleton().getMallMgr().addEduTrade(mPayingOrders,
                                mPayType, -1L, mPayExtraInfo);
        } else if (viewId == R.id.tv_service) {
            BTUrlHelper btUrlHelper = new BTUrlHelper(OrderDetailActivity.this);
            // Opens the service page through BTUrlHelper with the fixed argument 5.
            btUrlHelper.goServicePage(null, null, 5);
        }
    }

    @Override
    public void click(PayHBFQInfo info) {
        if (null != info) {
            mPayExtraInfo = GsonUtil.createGson().toJson(info);
            mSelectHuaBeiId = info.getFqId() == null ? -1 : info.getFqId();
        }
    }

    @Override
    public void setDefaultExtraData(String extInfo) {
        mPayExtraInfo = extInfo;
    }

    /**
     * Goes through the same type-30 pay info and JSON parse as buildPayMethodDialog, but only
     * rewrites mPayExtraInfo. mSelectHuaBeiId is left as it was. If no entry is marked selected,
     * or the data cannot be parsed, the earlier value stays.
     */
    private void getDefaultHuabeiPayExtInfo() {
        if (null != mOrder) {
            List<MallTradePayInfo> tradePayInfos = mOrder.getSupportedPayInfos();
            if (null != tradePayInfos) {
                int payModeSize = tradePayInfos.size();
                for (int i = 0; i < payModeSize; i++) {
                    MallTradePayInfo tradePayInfo = tradePayInfos.get(i);
                    if (null != tradePayInfo) {
                        Integer type = tradePayInfo.getType();
                        int tradePayType = type == null ? 2 : type;
                        if (tradePayType == 30) {
                            String data = tradePayInfo.getData();
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = GsonUtil.createGson();
                                List<PayHBFQInfo> payHBFQInfos = null;
                                try {
                                    payHBFQInfos = gson.fromJson(data, new TypeToken<ArrayList<PayHBFQInfo>>() {
                                    }.getType());
                                } catch (Exception e) {
                                }
                                if (null != payHBFQInfos) {
                                    int length = payHBFQInfos.size();
                                    for (int j = 0; j < length; j++) {
                                        PayHBFQInfo payHBFQInfo = payHBFQInfos.get(j);
                                        if (null != payHBFQInfo) {
                                            boolean selected = payHBFQInfo.getSelected() == null ? false : payHBFQInfo.getSelected();
                                            if (selected) {
                                                mPayExtraInfo = gson.toJson(payHBFQInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
