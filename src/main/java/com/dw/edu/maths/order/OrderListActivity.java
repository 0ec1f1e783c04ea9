/*
 * Shows the signed-in user's orders as a paged list, flattening each order into typed rows (title,
 * goods, tips, expand, price, action, and a trailing "more" row) held in mItems. Pages of 20 are
 * requested through the mall manager, and the answer arrives on a message receiver that only acts
 * on the request id it stored, with mStartId as the paging cursor. Scrolling to the end or pulling
 * to refresh goes through mState so that only one list load runs at a time. Tapping pay on an
 * order opens a reusable pay-method dialog, sends a trade-add request, and hands the returned pay
 * info to PayAction; the pay result then leads to the success page (deferred to onResume) or the
 * failure page. Goods beyond the first two per order can be expanded or collapsed in place, and
 * the ids of expanded orders survive reloads so those orders are rebuilt already open.
 */
package com.dw.edu.maths.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dw.edu.maths.dto.mall.api.Location;
import com.dw.edu.maths.dto.mall.api.MallGoods;
import com.dw.edu.maths.dto.mall.api.MallTradePayInfo;
import com.dw.edu.maths.dto.mall.api.edu.EduOrder;
import com.dw.edu.maths.dto.mall.api.edu.EduOrderListRes;
import com.dw.edu.maths.dto.mall.api.edu.EduTrade;
import com.dw.edu.maths.dto.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.order.adapter.PayMethodListItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListActionItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListAdapter;
import com.dw.edu.maths.order.adapter.orderlist.OrderListExpandHolder;
import com.dw.edu.maths.order.adapter.orderlist.OrderListExpandItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListMoreItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListPriceItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListTipsItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListTitleItem;
import com.dw.edu.maths.order.adapter.payfailed.PayFailedAdapter;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.RefreshableView;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the pull-to-refresh listener, the order action listener passed to the adapter, and the
 * expand-row listener; of the action callbacks, only pay and change do work here.
 */
public class OrderListActivity extends BaseActivity
        implements RefreshableView.RefreshListener, OrderActionListener, OrderListExpandHolder.ExpandListener {
    /**
     * Message name for the trade-creation response; the same string is used to register its
     * receiver below.
     */
    private static final String PAY_TRADE_ADD = "/mall/edu/trade/add";
    public RecyclerListView mOrderListView;
    public OrderListAdapter mOrderListAdapter;
    public List<BaseItem> mItems;
    public View mLoadingView;
    public View mEmptyView;
    public RefreshableView mUpdateBar;

    /**
     * Paging cursor: -1 asks for the first page and makes updateList clear all rows, otherwise it
     * holds the oid of the last order of the page loaded before.
     */
    public Long mStartId = -1L;
    /**
     * Stays -1 unless the first goods of the order being paid has custom value 12; passed on to
     * both the success and the failure page.
     */
    public Long mPayingSku = -1L;

    /**
     * Set to 0 by every list response and checked by onMore and onDoRefresh, so neither starts a
     * load while another is running; 1 is the initial state, 2 a pull refresh, 3 a load-more.
     */
    public int mState;
    /**
     * Id of the pending list request, 0 when none is pending; responses with any other id are
     * ignored, and the empty view's retry only fires while it is 0.
     */
    public int mOrderListRequestId;
    public boolean mHasMore;
    /**
     * Keyed by the index the expand row had when it was built (also stored in that row as its
     * origin position); each value holds the goods rows from the third one onward, ready to insert
     * on expand.
     */
    public HashMap<Integer, ArrayList<OrderListGoodsItem>> expandItems = new HashMap<>();
    /**
     * Order ids currently expanded; updateList uses it to build those orders with all goods
     * visible after a reload.
     */
    public List<Long> mExpandOIds = new ArrayList<>();

    /**
     * A local pay-success broadcast reloads the list from the first page, with the loading view
     * shown.
     */
    public BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mStartId = -1L;
            loadData(true);
        }
    };

    /**
     * Carries no extras; the activity loads everything itself.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_My_OrderList";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before loadData, which toggles the loading and empty views.
        setContentView(R.layout.activity_order_list_layout);
        initViews();
        loadData(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_success");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshListReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(refreshListReceiver);
    }

    public final void initViews() {
        mOrderListView = (RecyclerListView) findViewById(R.id.rv_order_list);
        mOrderListAdapter = new OrderListAdapter(mOrderListView, this);
        mItems = new ArrayList<>();
        mOrderListAdapter.setItems(mItems);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mOrderListView.setAdapter(mOrderListAdapter);
        mOrderListView.setLayoutManager(llm);
        mOrderListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires for every scroll step at the end; the mState check inside onMore keeps
                // repeated events from sending duplicate requests while mState is 3.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == (layoutManager.getItemCount() - 1)) {
                    if (mHasMore) {
                        onMore();
                    }
                }
            }
        });

        mOrderListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Each row type carries its order id; the "more" row matches none of the branches,
                // so oid stays -1 and no detail page opens.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    Long oid = -1L;
                    if (item instanceof OrderListTitleItem) {
                        oid = ((OrderListTitleItem)item).getOrderId();
                    } else if (item instanceof OrderListGoodsItem) {
                        oid = ((OrderListGoodsItem)item).getOrderId();
                    } else if (item instanceof OrderListTipsItem) {
                        oid = ((OrderListTipsItem)item).getOrderId();
                    } else if (item instanceof OrderListActionItem) {
                        oid = ((OrderListActionItem)item).getOrderId();
                    } else if (item instanceof OrderListExpandItem) {
                        oid = ((OrderListExpandItem)item).getOrderId();
                    } else if (item instanceof OrderListPriceItem) {
                        oid = ((OrderListPriceItem)item).getOrderId();
                    }

                    if (oid != -1) {
                        startActivity(OrderDetailActivity.buildIntent(OrderListActivity.this, oid));
                    }
                }
            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View item) {
                onBackPressed();
            }
        });
        // Hides the refresh bar until the first list response calls setState(0), which shows it
        // again.
        setState(1, false, true);
    }

    public final void onMore() {
        if (mState == 0) {
            // State 3 shows the spinner inside the "more" row and disables pull refresh until the
            // response arrives.
            setState(3, false, false);
            loadData(false);
        }
    }

    public final void loadData(boolean showLoading) {
        // Asks for 20 orders after mStartId; storing the new id means a response to an earlier,
        // still pending request no longer matches and is dropped.
        mOrderListRequestId = BTEngine.singleton().getMallMgr().getOrderList(20, mStartId);
        if (showLoading) {
            ViewUtils.setViewVisible(mLoadingView);
        }
        ViewUtils.setViewGone(mEmptyView);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/edu/orders/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Runs before the request-id check, so any message on this channel returns the
                // page to the idle state.
                setState(0, false, false);
                final Bundle data = msg.getData();
                final int requestId = data.getInt("requestId", 0);
                if (requestId != 0 && requestId == mOrderListRequestId) {
                    mOrderListRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        EduOrderListRes res = (EduOrderListRes) msg.obj;
                        updateList(res);
                    } else {
                        // A failed later page keeps the rows already shown; only a failed first
                        // page shows the empty view in network-error form.
                        if (mStartId == -1) {
                            showEmptyView(true);
                        }
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver(PAY_TRADE_ADD, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final Bundle data = msg.getData();
                final int requestId = data.getInt("requestId", 0);
                // The trade response is matched by request id in the same way as the list
                // response.
                if (requestId != 0 && requestId == mAddTradeRequestId) {
                    mAddTradeRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        EduTradeRes res = (EduTradeRes) msg.obj;
                        if (res != null) {
                            EduTrade trade = res.getTrade();
                            if (trade != null) {
                                List<EduOrder> orders = trade.getOrders();
                                if (orders != null && !orders.isEmpty()) {
                                    EduOrder order = orders.get(0);
                                    // Only the first order's id is kept; onResume passes it to the
                                    // success page.
                                    mOrderId = order.getOid();
                                }
                            }
                            MallTradePayInfo payInfo = res.getPayInfo();
                            if (payInfo != null) {
                                String url = payInfo.getUrl();
                                Integer intType = payInfo.getType();
                                // A missing type counts as 2; types 10 and 11 map to platform 1
                                // and every other value to 2, e.g. type 10 gives 1 and a null type
                                // gives 2.
                                if (intType == null) {
                                    intType = 2;
                                } else {
                                    intType = payInfo.getType();
                                }
                                int platform = 2;
                                if (intType == 10 || intType == 11) {
                                    platform = 1;
                                }
                                wakeUpPay(url, platform);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/mall/edu/order/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // No request-id check: any successful cancel or confirm message reloads from the
                // first page without the loading view.
                if (isMessageOK(msg)) {
                    mStartId = -1L;
                    loadData(false);
                }
            }
        });
        registerMessageReceiver("/mall/edu/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mStartId = -1L;
                    loadData(false);
                }
            }
        });
    }

    /**
     * Set by the pay callback and consumed in onResume, so navigation to the success page happens
     * once the activity is back in front.
     */
    public boolean mPaySuccess = false;

    @Override
    public void onResume() {
        super.onResume();
        if (mPaySuccess) {
            mPaySuccess = false;
            // The activity finishes after opening the success page, so the list is not returned
            // to.
            startActivity(PaySuccessActivity.buildIntent(this, mPayingSku, Long.valueOf(mOrderId)));
            finish();
        }
    }

    public final void wakeUpPay(String url, int platform) {
        new PayAction()
                .setPayInfo(url)
                .setPlatform(platform)
                .setOnPayResultCallback(onPayResultCallback)
                .pay(this);
    }

    /**
     * Success only sets the flag; navigation waits for onResume.
     */
    public OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean success, int code, int rawResult,
                                String tag, Map<String, Object> resultInfo) {
            if (success) {
                mPaySuccess = true;
            } else {
                // This one code pair shows a toast and leaves the user on the list instead of
                // opening the failure page.
                if (code == 1 && rawResult == -5999) {
                    ToastUtils.show(OrderListActivity.this, R.string.no_weChat);
                } else {
                    // The failure page needs an address, so when mPayingAddress is null nothing
                    // happens. The amount is in cents, e.g. 12345 is shown as 123.45 in the price
                    // string.
                    if (mPayingAddress != null) {
                        String totalPrice = getResources().getString(R.string.str_mall_price,
                                String.format(Locale.getDefault(), "%.2f", mPayingAmount / 100f));
                        startActivity(PayFailedActivity.buildIntent(OrderListActivity.this, mPayingAddress, totalPrice, mPayingOrders, mPayingSku));
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Builds rows for one page: a null response shows the empty view without the network-error
     * form, and an empty page either clears everything (first page) or ends paging (later page).
     */
    public final void updateList(EduOrderListRes res) {
        if (res == null) {
            showEmptyView(false);
            return;
        }
        List<EduOrder> orderList = res.getList();
        if (orderList == null || orderList.size() == 0) {
            if (mStartId == -1) {
                if (mItems != null) {
                    mItems.clear();
                    expandItems.clear();
                }
                mOrderListAdapter.notifyDataSetChanged();
                showEmptyView(false);
            } else {
                mHasMore = false;
                // Drops the trailing "more" row (type 6) so the list no longer offers more after
                // an empty page.
                if (mItems != null && !mItems.isEmpty() && mItems.get(mItems.size() - 1).itemType == 6) {
                    mItems.remove(mItems.size() - 1);
                    mOrderListAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        int size = orderList.size();
        if (mStartId == -1) {
            if (mItems != null) {
                mItems.clear();
                expandItems.clear();
            }
        }
        // Removes the old "more" row, scanning from the end, so the new page's rows are appended
        // directly after the previous page and a fresh "more" row can go last.
        if (mItems != null && mItems.size() > 0) {
            for (int index = mItems.size() - 1; index >= 0; index--) {
                BaseItem item = mItems.get(index);
                if (item != null && item.itemType == 6) {
                    mItems.remove(index);
                    break;
                }
            }
        }
        // Page size is 20, as in loadData: 20 orders set mHasMore, 13 clear it.
        mHasMore = size >= 20;
        for (int index = 0; index < size; index++) {
            EduOrder order = orderList.get(index);
            if (order != null) {
                // The last order of the page becomes the cursor for the next request.
                if (index == (size - 1)) {
                    mStartId = order.getOid();
                }
                //titleItem
                String shopName = order.getSeller().getNick();
                // A missing status counts as 30 for the title row, while the action-row check
                // below treats it as 5; only status 0 gets an action row.
                int status = order.getStatus() == null ? 30 : order.getStatus();
                String statusText = order.getStatusText();
                mItems.add(new OrderListTitleItem(0, shopName, status, statusText, order.getOid()));
                //goodsItem
                List<MallGoods> goodsItems = order.getGoodsList();
                int goodsSize = goodsItems == null ? 0 : goodsItems.size();
                ArrayList<OrderListGoodsItem> tempList = new ArrayList<>();
                Long oid = order.getOid();
                // Collapsed orders show the first two goods and keep the rest in tempList;
                // expanded orders show all goods, but those from the third onward also go into
                // tempList so a later collapse and re-expand can restore them. Example: 5 goods
                // collapsed give 2 visible rows and 3 in tempList.
                boolean isExpandOId = mExpandOIds.contains(oid);
                for (int goodsIndex = 0; goodsIndex < goodsSize; goodsIndex++) {
                    MallGoods goods = goodsItems.get(goodsIndex);
                    if (isExpandOId) {
                        mItems.add(new OrderListGoodsItem(1, goods, oid));
                        if (goodsIndex >= 2) {
                            tempList.add(new OrderListGoodsItem(1, goods, oid));
                        }
                    } else {
                        if (goodsIndex < 2) {
                            mItems.add(new OrderListGoodsItem(1, goods, oid));
                        } else {
                            tempList.add(new OrderListGoodsItem(1, goods, oid));
                        }
                    }
                }
                // For an order in mExpandOIds the tips and expand rows are added whatever its
                // goods count; otherwise an expand row appears only with more than two goods.
                if (isExpandOId) {
                    mItems.add(new OrderListTipsItem(5, oid));
                    int size1 = mItems.size();
                    mItems.add(new OrderListExpandItem(2, oid, this, size1, true));
                    expandItems.put(size1, tempList);
                } else {
                    if (goodsSize > 2) {
                        int size1 = mItems.size();
                        mItems.add(new OrderListExpandItem(2, oid, this, size1, false));
                        expandItems.put(mItems.size() - 1, tempList);
                    }
                }
                Long amountLong = order.getPayment();
                long amount = amountLong == null ? 0 : amountLong.longValue();
                // Payment is in cents, e.g. 1999 becomes 19.99 in the price row; a missing payment
                // shows 0.00.
                float amountFloat = amount * 1.0f / 100f;
                mItems.add(new OrderListPriceItem(3, getString(R.string.goods_sum, goodsSize), getResources().getString(R.string.str_mall_price,
                        String.format(Locale.getDefault(), "%.2f", amountFloat)), order.getOid()));
                int orderStatus = order.getStatus() == null ? 5 : order.getStatus();
                if (orderStatus == 0) {
                    mItems.add(new OrderListActionItem(4, order, order.getOid()));
                }
            }
        }
        if (mHasMore) {
            if (mItems != null) {
                mItems.add(new OrderListMoreItem(6));
            }
        }
        mOrderListAdapter.notifyDataSetChanged();
    }

    /**
     * Drives the refresh bar and the "more" row's spinner from mState.
     */
    public void setState(int state, boolean error, boolean updating) {
        mState = state;
        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == 3) {
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            // onDoRefresh passes error=true, so a user's pull only records the state and the bar's
            // own pull animation is left running.
            if (mUpdateBar != null && !error) {
                mUpdateBar.startRefresh(!updating);
            }
        } else {
            // The idle state (0): shows the bar, hides the "more" spinner, re-enables pull refresh
            // and ends any refresh animation.
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    /**
     * Only the first "more" row is touched, and only when it is among the attached child views;
     * off screen the call returns without change.
     */
    public void setIsGetMore(boolean loading) {
        if (mItems == null || mOrderListView == null) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) mOrderListView.getLayoutManager();
        int firstVisiblePosition = manager.findFirstVisibleItemPosition();
        int last = manager.getChildCount();
        for (int index = 0; index < mItems.size(); index++) {
            BaseItem item = mItems.get(index);
            if (item != null && item.itemType == 6) {
                if (index < firstVisiblePosition || index >= (firstVisiblePosition + last)) {
                    return;
                }
                // Child index is the row index minus the first visible position, e.g. a "more" row
                // at 25 with 20 first visible is child 5.
                View childAt = manager.getChildAt(index - firstVisiblePosition + 0);
                if (childAt == null) {
                    return;
                }
                View moreProgressView = childAt.findViewById(R.id.more_item_progress);
                if (loading) {
                    if (moreProgressView != null) {
                        moreProgressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (moreProgressView != null) {
                        moreProgressView.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored unless idle; resets the cursor so updateList replaces all rows, and keeps the
        // loading view hidden since the bar shows progress.
        if (mState == 0) {
            setState(2, true, false);
            mStartId = (long)-1;
            loadData(false);
        }
    }

    @Override
    public void contactService() {

    }

    public Location mPayingAddress;
    /**
     * Order amount in cents, used to build the price string on the failure page.
     */
    public long mPayingAmount;
    public ArrayList<EduOrder> mPayingOrders;
    /**
     * Defaults to 2, replaced by the pre-selected pay info's type when the dialog is built and by
     * each tap on a method row; it persists across dialog openings.
     */
    public int mPayType = 2;
    public long mOrderId;
    /**
     * Id of the pending trade request, 0 when none; the trade response handler only acts when its
     * id matches.
     */
    public int mAddTradeRequestId = 0;
    /**
     * Built on the first pay tap and reused afterwards, with its method list and selection kept.
     */
    public Dialog mPayDialog;

    public void buildPayMethodDialog(EduOrder order) {
        // A fresh view is inflated on every call, but only on the first call does it become the
        // dialog's content.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_method_layout, null);
        if (mPayDialog == null) {
            mPayDialog = new Dialog(this);
            mPayDialog.setCancelable(false);
            mPayDialog.setCanceledOnTouchOutside(true);
            Window window = mPayDialog.getWindow();

            RecyclerListView mPayMethodList = (RecyclerListView) view.findViewById(R.id.pay_method_list);
            ImageView imageView = (ImageView) view.findViewById(R.id.ic_dialog_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    mPayDialog.dismiss();
                }
            });
            mPayMethodList.setLayoutManager(new LinearLayoutManager(OrderListActivity.this));
            final List<BaseItem> payMethodItems = new ArrayList<>();
            final PayFailedAdapter mPayFailedAdapter = new PayFailedAdapter(mPayMethodList);
            mPayFailedAdapter.setItems(payMethodItems);
            mPayMethodList.setAdapter(mPayFailedAdapter);
            // Pay methods come from the mall manager; each non-null entry becomes a row, and the
            // one marked selected sets the initial mPayType.
            final List<MallTradePayInfo> payInfors = BTEngine.singleton().getMallMgr().getPayInfors();
            if (payInfors != null) {
                for (int index = 0; index < payInfors.size(); index++) {
                    MallTradePayInfo tradePayInfo = payInfors.get(index);
                    if (tradePayInfo != null) {
                        if (tradePayInfo.isSelected()) {
                            mPayType = tradePayInfo.getType() == null ? 2 : tradePayInfo.getType();
                        }
                        payMethodItems.add(new PayMethodListItem(2, this, tradePayInfo));
                    }
                }
                mPayFailedAdapter.notifyDataSetChanged();
            }
            mPayMethodList.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Selection is exclusive: the tapped row is selected, all others cleared, and
                    // its type recorded.
                    if (position >= 0 && position < payMethodItems.size()) {
                        for (int index = 0; index < payMethodItems.size(); index++) {
                            BaseItem item = payMethodItems.get(index);
                            if (item instanceof PayMethodListItem) {
                                PayMethodListItem methodListItem = (PayMethodListItem) item;
                                if (index == position) {
                                    methodListItem.setSelected(true);
                                    mPayType = methodListItem.getPayType();
                                } else {
                                    methodListItem.setSelected(false);
                                }
                            }
                        }
                        mPayFailedAdapter.notifyDataSetChanged();
                    }
                }
            });

            if (window != null) {
                // Must run before setContentView below, since window features can only be
                // requested before content is added.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                // The colour has alpha 0, so the window background is transparent and only the
                // inflated layout is visible, pinned to the bottom at full width.
                window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setContentView(view);
            }
        }
        // The listener is set again on every call, so the pay button always sends the order of the
        // latest tap.
        final List<EduOrder> payingOrders = new ArrayList<>();
        payingOrders.add(order);
        // the pay button lives in the view shown by the dialog, which is only inflated on first use
        TextView tvPay = (TextView) mPayDialog.findViewById(R.id.tv_pay);
        if (tvPay == null) {
            tvPay = (TextView) view.findViewById(R.id.tv_pay);
        }
        tvPay.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The waiting dialog shown here is hidden by the trade response handler.
                mAddTradeRequestId = BTEngine.singleton().getMallMgr().addEduTrade(payingOrders, mPayType);
                showBTWaittingDialog();
                mPayDialog.dismiss();
            }
        }));
        mPayDialog.show();
    }

    @Override
    public void cancel(Long oid, Integer status) {

    }

    @Override
    public void pay(List<MallTradePayInfo> payInfos, EduOrder order) {
        // Amount, address and order list are kept for the failure page, which is opened from the
        // pay callback.
        mPayingAmount = order.getAmount() == null ? 0 : order.getAmount();
        mPayingAddress = order.getReceiver();
        mPayingOrders = new ArrayList<>();
        mPayingOrders.add(order);
        mPayingSku = -1L;
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null && !goodsList.isEmpty()) {
            MallGoods goods = goodsList.get(0);
            int custom = goods.getCustom() == null ? 12 : goods.getCustom();
            if (custom == 12) {
                // The sku is reset above, so each pay tap takes its own order's sku. A missing
                // custom value counts as 12.
                if (mPayingSku == -1) {
                    mPayingSku = goods.getModelId();
                }
            }
        }
        buildPayMethodDialog(order);
    }

    @Override
    public void choosePayMethod(List<MallTradePayInfo> payInfos, EduOrder order) {

    }

    @Override
    public void confirmReceiver(Long oId) {

    }

    /**
     * 列表展开与收起
     *
     * @param position our position
     * */
    @Override
    public void change(int position) {
        // A collapse removes the order's extra goods and its tips row; an expand inserts the
        // stored goods and a tips row above the expand row. For a row that is not an expand row,
        // the lookup uses key 0, which no expand row has because index 0 is a title row, so
        // nothing is inserted.
        if (mItems == null || mItems.size() <= position) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        boolean isExpandItem = baseItem instanceof OrderListExpandItem;
        int originExpandPos = 0;
        boolean isExpand = false;
        if (isExpandItem) {
            OrderListExpandItem expandItem = (OrderListExpandItem) baseItem;
            originExpandPos = expandItem.getOriginPosition();
            isExpand = expandItem.isExpand();
            expandItem.setExpand(!isExpand);
            if (mOrderListAdapter != null) {
                mOrderListAdapter.notifyItemChanged(position);
            }
        }
        if (isExpand) {//移除item操作  执行收起动作
            int startPosition = 0;
            int endPosition = position - 1;
            // Walks back to the order's title row; rows above title+2 are removed, keeping the
            // title and two goods. Example: title 10, goods 11 to 15, tips 16, expand 17: indices
            // 16 down to 13 are removed, and the expand row moves to 13.
            for (int index = endPosition; index >= 0; index--) {
                BaseItem item = mItems.get(index);
                if (item instanceof OrderListTitleItem) {
                    startPosition = index;
                    break;
                }
            }
            for (int index = endPosition; index > startPosition + 2; index--) {
                BaseItem item = mItems.get(index);
                if (item instanceof OrderListGoodsItem || item instanceof OrderListTipsItem) {
                    mItems.remove(index);
                }
            }
            if (mOrderListAdapter != null) {
                mOrderListAdapter.notifyDataSetChanged();
            }
            // The Long argument selects remove(Object), so the id is removed by value rather than
            // used as an index.
            mExpandOIds.remove(((OrderListExpandItem) baseItem).getOrderId());
        } else {//添加item操作  执行展开动作
            ArrayList<OrderListGoodsItem> items = expandItems.get(originExpandPos);
            if (items != null && !items.isEmpty()) {
                Long tipsOrderId = null;
                int mSize = items.size();
                for(int index = 0; index < mSize; index++) {
                    OrderListGoodsItem orderListGoodsItem = items.get(index);
                    // Inserting at the expand row's current index pushes it down. Example: expand
                    // row at 13 with 3 stored goods gives goods at 13 to 15, tips at 16, expand
                    // row at 17.
                    mItems.add(position + index, orderListGoodsItem);
                    tipsOrderId = orderListGoodsItem.getOrderId();
                }
                mItems.add(mSize + position, new OrderListTipsItem(5, tipsOrderId));
                if (mOrderListAdapter != null) {
                    mOrderListAdapter.notifyDataSetChanged();
                }
            }
            if (isExpandItem) {
                OrderListExpandItem expandItem = (OrderListExpandItem) baseItem;
                mExpandOIds.add(expandItem.getOrderId());
            }
        }
    }

    public final void showEmptyView(boolean netError) {
        // The touch listener keeps touches from passing through the empty view to the list
        // beneath.
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this,
                true, netError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // Retry only works while no list request is pending, so repeated taps do
                        // not queue extra loads.
                        if (mOrderListRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            loadData(true);
                        }
                    }
                });
    }
}
