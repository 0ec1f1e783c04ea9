/*
 * Shows the user's mall order list, loaded in pages of 20, and lets them pay an unpaid order from
 * it. loadData asks MallEngine for a page, using mStartId as the cursor. The
 * "/mall/edu/orders/list" handler matches the request id and passes the response to updateList,
 * which turns each order into a run of rows in the shared mItems list that the adapter draws.
 * Paying runs from pay to buildPayMethodDialog to addEduTrade, and then to the
 * "/mall/edu/trade/add" handler. That handler either calls payEduTrade or hands the pay info to
 * PayAction, and the result opens a success or failure page. Expanded orders are tracked in
 * expandItems and mExpandOrderIds, so a rebuilt list keeps them expanded.
 */
package com.dw.edu.maths.edumall.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.RefreshableView;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrderListRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduTrade;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edubean.pay.PayHBFQInfo;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiHolder;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiItem;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListActionItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListAdapter;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListExpandHolder;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListExpandItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListMoreItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListPriceItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListTipsItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListTitleItem;
import com.dw.edu.maths.edumall.order.adapter.payfailed.PayFailedAdapter;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements
        RefreshableView.RefreshListener, OrderActionListener,
        PayMethodHuabeiHolder.HuaBeiClickListener,
        OrderListExpandHolder.ExpandListener {

    /**
     * Adapter created in initViews and handed the same mItems list, so code edits mItems in place
     * and then calls a notify method instead of passing a new list.
     */
    private OrderListAdapter mOrderListAdapter;
    private RecyclerListView mOrderListView;
    /**
     * onMore and onDoRefresh start a request only when this is 0, so a load cannot begin while
     * another is in progress. The list message handler puts it back to 0.
     */
    private int mState;
    private RefreshableView mUpdateBar;
    /**
     * Flat list of rows for every loaded order, followed by a spacer row and, when more pages
     * exist, a "more" footer row.
     */
    private List<BaseItem> mItems;
    private View mLoadingView;
    private View mEmptyView;
    /**
     * Paging cursor. -1 asks for the first page and makes the next response replace all rows.
     * updateList sets it to the oid of the last order in each page, so the next request continues
     * after that order.
     */
    private Long mStartId = -1L;
    /**
     * Reset and set only in pay(). It is passed to the success and failure
     * pages.
     */
    private Long mPayingSku = -1L;//正在支付的商品id
    /**
     * Holds the id of the outstanding list request and is reset to 0 when its response arrives.
     * The empty view's retry only reloads while it is 0.
     */
    private int mOrderListRequestId;//订单列表请求id
    /**
     * True when the last page returned at least 20 orders. The scroll listener calls onMore only
     * while this is set.
     */
    private boolean mHasMore;//是否有更多
    /**
     * Key is the position the order's expand row had when updateList added it, which the row keeps
     * as its origin position. Value is that order's goods from the third one on. The map is
     * cleared whenever a first page replaces the list.
     */
    private HashMap<Integer, ArrayList<OrderListGoodsItem>> expandItems = new HashMap<>();
    /**
     * Orders the user has expanded. updateList draws these fully expanded when it rebuilds the
     * list, and change() adds or removes ids as rows are toggled.
     */
    private List<Long> mExpandOrderIds = new ArrayList<>();

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_layout);
        // initViews must run before loadData, because loadData shows mLoadingView and hides
        // mEmptyView, which are looked up there.
        initViews();
        loadData(true);
        // Any local "action_pay_success" broadcast reloads the list from the first page. The
        // receiver is removed in onDestroy.
        IntentFilter filters = new IntentFilter();
        filters.addAction("action_pay_success");//支付成功刷新界面
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(refreshListReceiver, filters);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPayResultCallback reads this flag. If the screen is in front it opens the success page
        // at once; otherwise it defers that to the next onResume.
        mAppResume = true;
        // A pay result that arrived while this screen was paused is handled here. On success the
        // success page opens now, and both flags are cleared so it opens only once.
        if (mReceiverCallBack) {
            mReceiverCallBack = false;
            if (mPaySuccess) {
                mPaySuccess = false;
                startActivity(PaySuccessActivity.buildIntent(OrderListActivity.this, mPayingSku, mOrderId));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared in both onPause and onStop, so a pay result that arrives in the background is
        // deferred rather than acted on.
        mAppResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        BTEngine.singleton().getBroadcastMgr().
                unregisterLocalReceiver(refreshListReceiver);
    }

    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting the cursor makes the response replace the list instead of appending to it.
            mStartId = -1L;
            loadData(true);
        }
    };

    //初始化视图
    private void initViews() {
        mOrderListView = findViewById(R.id.rv_order_list);
        mOrderListAdapter = new OrderListAdapter(mOrderListView, this);
        mItems = new ArrayList<>();
        mOrderListAdapter.setItems(mItems);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mOrderListView.setAdapter(mOrderListAdapter);
        mOrderListView.setLayoutManager(layoutManager);
        // Loads the next page when the user scrolls the last row fully into view. For example,
        // with 23 rows, a last fully visible position of 22 calls onMore, and mState stops repeat
        // calls until the response arrives.
        mOrderListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                    if (mHasMore) {
                        onMore();
                    }
                }
            }
        });
        mOrderListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions, for example a click that lands while the list is
                // being rebuilt.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem baseItem = mItems.get(position);
                // -1 marks rows with no order, such as the spacer and the "more" footer. Clicking
                // those rows does nothing.
                Long oid = -1L;
                if (baseItem instanceof OrderListTitleItem) {
                    oid = ((OrderListTitleItem) baseItem).getOrderId();
                } else if (baseItem instanceof OrderListGoodsItem) {
                    oid = ((OrderListGoodsItem) baseItem).getOrderId();
                } else if (baseItem instanceof OrderListTipsItem) {
                    oid = ((OrderListTipsItem) baseItem).getOrderId();
                } else if (baseItem instanceof OrderListActionItem) {
                    oid = ((OrderListActionItem) baseItem).getOrderId();
                } else if (baseItem instanceof OrderListExpandItem) {
                    oid = ((OrderListExpandItem) baseItem).getOrderId();
                } else if (baseItem instanceof OrderListPriceItem) {
                    oid = ((OrderListPriceItem) baseItem).getOrderId();
                }
                if (oid != -1L) {
                    startActivity(OrderDetailActivity.buildIntent(OrderListActivity.this, oid));
                }
            }
        });
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TitleBarV1 titleBarV1 = findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        // The pull bar stays hidden until the first list response sets the state to 0.
        setState(1, false, true);
    }

    /**
     * Only starts in state 0. State 3 shows the footer spinner and turns off pull-to-refresh.
     * mStartId is left as it is, so the request continues after the last loaded order.
     */
    private void onMore() {
        if (mState == 0) {
            setState(3, false, false);
            loadData(false);
        }
    }

    /**
     * Only stores the request id; rows change later, when the matching message reaches updateList.
     * The page size of 20 is the same threshold updateList uses to set mHasMore. The empty view is
     * always hidden, and the full-screen loading view is shown only when isShowWaitting is true.
     */
    private void loadData(boolean isShowWaitting) {
        mOrderListRequestId = MallEngine.singleton().getMallMgr().getOrderList(20, mStartId);
        //显示等待画面
        if (isShowWaitting) {
            BTViewUtils.setViewVisible(mLoadingView);
        }
        BTViewUtils.setViewGone(mEmptyView);
    }

    /**
     * mPayingAddress, mPayingAmount and mPayingOrders are set in pay() and read only by
     * goPayFailedPage. That page opens only when the address is non-null.
     */
    private Location mPayingAddress;
    private long mPayingAmount;
    private ArrayList<EduOrder> mPayingOrders;
    /**
     * mPayType is the pay type sent with addEduTrade, defaulting to 2. mPayExtraInfo is extra data
     * sent with it, either the JSON of the chosen installment option or a value set through
     * setDefaultExtraData.
     */
    private Dialog mPayDialog;
    private int mPayType = 2;
    private String mPayExtraInfo;

    /**
     * 选择支付方式
     *
     * @param eduOrder 订单
     */
    private void buildPayMethodDialog(EduOrder eduOrder) {
        // Builds a bottom dialog listing the order's supported pay infos. Type 30 entries get a
        // Huabei row and all others get a plain row. Tapping a row selects it alone and updates
        // mPayType, and the pay button submits addEduTrade for this one order. A null order shows
        // nothing.
        if (eduOrder == null) {
            return;
        }
        View payMethodView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_method_layout, null);
        Window window;
        mPayDialog = new Dialog(this);
        mPayDialog.setCancelable(false);
        mPayDialog.setCanceledOnTouchOutside(true);
        window = mPayDialog.getWindow();
        RecyclerListView mPayMethodListView = payMethodView.findViewById(R.id.pay_method_list);
        ImageView mCloseDialogView = payMethodView.findViewById(R.id.ic_dialog_close);
        mCloseDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                mPayDialog.dismiss();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mPayMethodListView.setLayoutManager(layoutManager);
        final List<BaseItem> payMethodItems = new ArrayList<>();
        final PayFailedAdapter adapter = new PayFailedAdapter(mPayMethodListView, this);
        adapter.setItems(payMethodItems);
        mPayMethodListView.setAdapter(adapter);
        List<MallTradePayInfo> mallTradePayInfos = eduOrder.getSupportedPayInfos();
        // Reset on each build so the previous dialog's choice does not carry over when no entry is
        // marked selected.
        mPayType = 2;
        if (mallTradePayInfos != null) {
            for (int i = 0; i < mallTradePayInfos.size(); i++) {
                MallTradePayInfo payInfo = mallTradePayInfos.get(i);
                if (payInfo != null) {
                    if (payInfo.isSelected()) {
                        // A selected entry sets the default pay type, and a null type counts as 2.
                        // If no entry is selected, mPayType keeps the default 2 set above.
                        mPayType = payInfo.getType() == null ? 2 : payInfo.getType();
                    }

                    // The order's own pay type, with null read as 2. It is compared with 30 to
                    // give the Huabei row its fifth constructor argument; the sixth is whether
                    // this entry is unselected.
                    int orderPayType = eduOrder.getPayType() == null ? 2 : eduOrder.getPayType();
                    int payType = payInfo.getType() == null ? 2 : payInfo.getType();

                    //花呗分期
                    if (payType == 30) {
                        // The row receives mSelectHuaBeiId as it stands before this entry's data
                        // is parsed below.
                        PayMethodHuabeiItem huabeiItem = new PayMethodHuabeiItem(PayFailedAdapter.TYPE_PAY_HUABEI,
                                mSelectHuaBeiId, this, payInfo, orderPayType != 30, !payInfo.isSelected());
                        payMethodItems.add(huabeiItem);
                        // data is parsed as a JSON array of PayHBFQInfo. A parse error is
                        // swallowed and leaves the list null, so no installment option is
                        // preselected.
                        String data = payInfo.getData();
                        if (!TextUtils.isEmpty(data)) {
                            List<PayHBFQInfo> payHBFQInfos = null;
                            Gson gson = GsonUtil.createGson();
                            try {
                                payHBFQInfos = gson.fromJson(data, new TypeToken<ArrayList<PayHBFQInfo>>() {
                                }.getType());
                            } catch (Exception e) {
                            }

                            if (payHBFQInfos != null) {
                                int size = payHBFQInfos.size();
                                for (int j = 0; j < size; j++) {
                                    PayHBFQInfo hbfqInfo = payHBFQInfos.get(j);
                                    if (hbfqInfo != null) {
                                        // A null selected flag counts as false. If several options
                                        // are selected, the last one wins and sets both
                                        // mSelectHuaBeiId and mPayExtraInfo.
                                        boolean selected = hbfqInfo.getSelected() == null ? false : hbfqInfo.getSelected();
                                        if (selected) {
                                            mSelectHuaBeiId = hbfqInfo.getFqId() == null ? -1 : hbfqInfo.getFqId();
                                            mPayExtraInfo = gson.toJson(hbfqInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        PayMethodListItem payMethodListItem = new PayMethodListItem(PayFailedAdapter.TYPE_PAY_ITEM, this, payInfo);
                        payMethodItems.add(payMethodListItem);
                    }
                }
            }
            // Only runs when pay infos exist. With none, the dialog opens with an empty list and
            // mPayType stays 2.
            adapter.notifyDataSetChanged();
        }

        //adapter必须是final，否则报错
        mPayMethodListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Selects rows like radio buttons. The tapped row is selected and every other row
                // is deselected. For rows [plain, Huabei, plain], tapping index 1 selects the
                // Huabei row, shows its option list with mSelectHuaBeiId applied, and sets
                // mPayType from getPayModeType.
                if (position >= 0 && position < payMethodItems.size()) {
                    BaseItem currentItem;
                    for (int i = 0; i < payMethodItems.size(); i++) {
                        currentItem = payMethodItems.get(i);
                        if (i == position) {
                            if (currentItem instanceof PayMethodListItem) {
                                PayMethodListItem payMethodListItem = (PayMethodListItem) currentItem;
                                payMethodListItem.setSelected(true);
                                mPayType = payMethodListItem.getPayType();
                            } else if (currentItem instanceof PayMethodHuabeiItem) {
                                PayMethodHuabeiItem huabeiItem = (PayMethodHuabeiItem) currentItem;
                                huabeiItem.setSelected(true);
                                huabeiItem.setSelectHuaBeiFqId(mSelectHuaBeiId);
                                huabeiItem.setHideHuaBeiList(false);
                                mPayType = huabeiItem.getPayModeType();
                            }
                        } else {
                            if (currentItem instanceof PayMethodListItem) {
                                PayMethodListItem payMethodListItem = (PayMethodListItem) currentItem;
                                payMethodListItem.setSelected(false);
                            } else if (currentItem instanceof PayMethodHuabeiItem) {
                                PayMethodHuabeiItem huabeiItem = (PayMethodHuabeiItem) currentItem;
                                huabeiItem.setSelected(false);
                                huabeiItem.setHideHuaBeiList(true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        if (window != null) {
            // requestFeature must be called before any content is set on the window, so it comes
            // before setContentView. 0xffffff has a zero alpha byte, so the background is
            // transparent.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Anchors the dialog to the bottom of the screen at full width, with height fitting
            // the list.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setContentView(payMethodView);
        }

        // addEduTrade takes a list, so the single order is wrapped. The response is matched
        // through mAddTradeRequestId in the "/mall/edu/trade/add" handler.
        final List<EduOrder> payingOrders = new ArrayList<>();
        payingOrders.add(eduOrder);
        payMethodView.findViewById(R.id.tv_pay).setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Reads mPayType and mPayExtraInfo at tap time, so the latest row or installment
                // choice is the one sent.
                mAddTradeRequestId = MallEngine.singleton().getMallMgr().addEduTrade(payingOrders, mPayType, -1L, mPayExtraInfo);
                showBTWaittingDialog();
                mPayDialog.dismiss();
            }
        }));
        mPayDialog.show();
    }

    private void showEmptyView(boolean showNetError) {
        // showNetError picks the network-error form of the empty view. The retry click reloads
        // only when no list request is outstanding, so repeated taps during a load do not send
        // duplicates.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, showNetError,
                null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mOrderListRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData(true);
                        }
                    }
                });
    }

    //获取更多时，底部ui
    private void setIsGetMore(boolean isGetMore) {
        // Finds the first "more" row and toggles its progress view if that row is on screen. The
        // adapter position is turned into a child index by subtracting the first visible position:
        // with first visible 10 and the footer at 15, the child is index 5. If the footer is off
        // screen nothing changes, and the loop stops at the first footer either way.
        if (mItems == null || mOrderListView == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mOrderListView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int visibleItems = linearLayoutManager.getChildCount();
        final int footerIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            //“更多”条目
            if (baseItem != null && baseItem.itemType == OrderListAdapter.TYPE_MORE) {
                if (i >= (footerIndex + firstVisibleItem) && i < (footerIndex + firstVisibleItem + visibleItems)) {
                    int footerViewPosition = i - (firstVisibleItem - footerIndex);
                    View footerView = linearLayoutManager.getChildAt(footerViewPosition);
                    if (footerView != null) {
                        View progressView = footerView.findViewById(R.id.more_item_progress);
                        if (isGetMore) {
                            //显示获取更多的进度条等
                            if (progressView != null) {
                                progressView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //隐藏获取更多的进度条等
                            if (progressView != null) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    //状态：0 正常，1 创建视图，2 刷新中，3 加载更多
    private void setState(int state, boolean autoRequestTask, boolean hideIndicator) {
        // State 1 hides the pull bar. State 3 shows the footer spinner and disables pulling. State
        // 2 calls startRefresh only when autoRequestTask is false. Any other value, normally 0,
        // shows the bar, hides the spinner, re-enables pulling and finishes a running refresh.
        mState = state;

        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else {
            if (state == 3) {
                setIsGetMore(true);
                if (mUpdateBar != null) {
                    mUpdateBar.setRefreshEnabled(false);
                }
            } else if (state == 2) {
                if (mUpdateBar != null && !autoRequestTask) {
                    mUpdateBar.startRefresh(!hideIndicator);
                }
            } else {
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
    }

    /**
     * 更新列表数据
     *
     * @param eduOrderListRes
     */
    private void updateList(EduOrderListRes eduOrderListRes) {
        // On a null response the existing rows are left as they are, and only the empty view is
        // shown over them. An empty first page clears the rows first; an empty later page ends paging.
        if (eduOrderListRes == null) {
            showEmptyView(false);
        } else {
            List<EduOrder> eduOrders = eduOrderListRes.getList();
            if (eduOrders == null || eduOrders.size() == 0) {
                // A cursor of -1 means this was a first-page request, so an empty result clears
                // everything. After earlier pages it only stops paging and drops the footer.
                if (mStartId == -1L) {
                    mItems.clear();
                    expandItems.clear();
                    mOrderListAdapter.notifyDataSetChanged();
                    showEmptyView(false);
                } else {
                    mHasMore = false;
                    if (!mItems.isEmpty() && mItems.get(mItems.size() - 1).itemType == OrderListAdapter.TYPE_MORE) {
                        mItems.remove(mItems.size() - 1);
                        mOrderListAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                int size = eduOrders.size();
                // A first-page response replaces all rows and forgets the stored hidden goods.
                if (mStartId == -1L && mItems != null) {
                    mItems.clear();
                    expandItems.clear();
                }
                //移除“更多”和底部留白条目
                if (mItems != null && mItems.size() > 0) {
                    // Walks backwards so that removing a row does not shift rows that have not
                    // been checked yet. The "more" footer (TYPE_MORE) and bottom spacer (7) are
                    // dropped here and appended again after the new orders.
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem != null && baseItem.itemType == OrderListAdapter.TYPE_MORE) {
                            mItems.remove(i);
                        } else if (baseItem != null && baseItem.itemType == 7) {
                            mItems.remove(i);
                        }
                    }
                }
                // A page of exactly 20 sets mHasMore even if nothing remains. The next request
                // then returns an empty list, and the branch above removes the footer.
                mHasMore = size >= 20;
                for (int i = 0; i < size; i++) {
                    EduOrder eduOrder = eduOrders.get(i);
                    if (eduOrder != null) {
                        if (i == size - 1) {
                            //记录当前数据中最后一个订单的id
                            mStartId = eduOrder.getOid();
                        }
                        String shopName = eduOrder.getSeller().getNick();
                        // Null status is passed to the title as 30, while the action check below
                        // reads null as 5.
                        int orderStatus = eduOrder.getStatus() == null ? 30 : eduOrder.getStatus();
                        String statusText = eduOrder.getStatusText();
                        mItems.add(new OrderListTitleItem(OrderListAdapter.TYPE_ORDER_LIST_HEADER, shopName,
                                orderStatus, statusText, eduOrder.getOid()));
                        List<MallGoods> mallGoodsList = eduOrder.getGoodsList();
                        int mallGoodsListCount = mallGoodsList == null ? 0 : mallGoodsList.size();
                        //存在商品
                        ArrayList<OrderListGoodsItem> hideItems = new ArrayList<>();
                        Long orderId = eduOrder.getOid();
                        // Chooses between drawing every good and drawing only the first two plus
                        // an expand row.
                        boolean isExist = mExpandOrderIds.contains(orderId);
                        for (int j = 0; j < mallGoodsListCount; j++) {
                            MallGoods mallGoods = mallGoodsList.get(j);
                            //若为展开状态，将所有商品添加到数据集合中即可
                            if (isExist) {
                                mItems.add(new OrderListGoodsItem(OrderListAdapter.TYPE_ORDER_LIST_GOODS, mallGoods, orderId));
                                if (j >= 2) {
                                    hideItems.add(new OrderListGoodsItem(OrderListAdapter.TYPE_ORDER_LIST_GOODS, mallGoods, orderId));
                                }
                                //若不为展开状态,只显示2条，更多数据数据做一个集合存起来，点击展开时也从中取值即可
                            } else {
                                // When collapsed, the first two goods are shown and the rest are
                                // stored. With 5 goods that gives 2 rows, 3 stored items and an
                                // expand row.
                                if (j < 2) {
                                    mItems.add(new OrderListGoodsItem(OrderListAdapter.TYPE_ORDER_LIST_GOODS, mallGoods, orderId));
                                } else {
                                    hideItems.add(new OrderListGoodsItem(OrderListAdapter.TYPE_ORDER_LIST_GOODS, mallGoods, orderId));
                                }
                            }
                        }
                        //若倒展开状态，则添加一个隐藏条目
                        if (isExist) {
                            //隐藏
                            mItems.add(new OrderListTipsItem(OrderListAdapter.TYPE_ORDER_LIST_TIPS, orderId));
                            //添加加载条目
                            int pos = mItems.size();
                            mItems.add(new OrderListExpandItem(OrderListAdapter.TYPE_ORDER_LIST_EXPAND, orderId, this, pos, true));
                            //加载更多条目
                            expandItems.put(pos, hideItems);
                        } else {
                            //若超过两条商品，添加加载条目，点击进行展开
                            if (mallGoodsListCount > 2) {
                                int pos = mItems.size();
                                //加载条目
                                mItems.add(new OrderListExpandItem(OrderListAdapter.TYPE_ORDER_LIST_EXPAND, orderId, this, pos, false));
                                //更多条目
                                expandItems.put(mItems.size() - 1, hideItems);
                            }
                        }
                        // Payment is divided by 100 and shown with two decimals in the default
                        // locale; 12345 becomes "123.45", and null counts as 0.
                        long orderPrice = eduOrder.getPayment() == null ? 0L : eduOrder.getPayment();
                        float price = orderPrice * 1.0f / 100;
                        mItems.add(new OrderListPriceItem(OrderListAdapter.TYPE_ORDER_LIST_PRICE
                                , getString(R.string.goods_sum, mallGoodsListCount),
                                getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(),
                                        "%.2f", price)), eduOrder.getOid()));
                        int status = eduOrder.getStatus() == null ? 5 : eduOrder.getStatus();
                        // Only orders with status 0 get an action row. pay() reaches this screen
                        // through that row's listener.
                        if (status == 0) {
                            mItems.add(new OrderListActionItem(OrderListAdapter.TYPE_ORDER_LIST_ACTION,
                                    eduOrder, eduOrder.getOid()));
                        }
                    }
                }
                if (mItems != null) {
                    // The spacer row is always last before the optional footer. The "more" footer
                    // (TYPE_MORE) is what setIsGetMore looks for.
                    mItems.add(new BaseItem(7));
                }
                if (mHasMore && mItems != null) {
                    // The footer goes after the spacer. The scroll listener and setIsGetMore both
                    // depend on it being the last row.
                    mItems.add(new OrderListMoreItem(OrderListAdapter.TYPE_MORE));
                }
                mOrderListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the pay info string and platform to PayAction. The result returns through
     * onPayResultCallback.
     */
    private void wakeUpPay(String payInfo, int platform) {
        PayAction action = new PayAction();
        action.setPayInfo(payInfo);
        action.setPlatform(platform);
        action.setOnPayResultCallback(onPayResultCallback);
        action.pay(this);
    }

    //支付结果回调
    private OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean success, int result, int code, String message,
                                Map<String, Object> map) {
            // Records that a result arrived. On success the success page opens now if the screen
            // is in front; otherwise onResume opens it later. Either way the list reloads from the
            // first page.
            mReceiverCallBack = true;
            if (success) {
                mPaySuccess = true;
                if (mAppResume) {
                    mPaySuccess = false;
                    mReceiverCallBack = false;
                    startActivity(PaySuccessActivity.buildIntent(OrderListActivity.this, mPayingSku, mOrderId));
                }
                //刷新数据
                mStartId = -1L;
                loadData(false);
            } else {
                // Result 1 with code -5999 shows the no_weChat toast instead of the failure page.
                // Every other failure opens the failure page.
                if (result == 1 && code == -5999) {
                    //未安装微信(微信支付)
                    ToastUtils.show(OrderListActivity.this, R.string.no_weChat);
                } else {
                    //支付失败
                    goPayFailedPage();
                }
            }
        }
    };

    public void goPayFailedPage() {
        // Works only after pay() has recorded the order's receiver. The amount is divided by 100
        // for display; 9900 becomes "99.00".
        if (mPayingAddress != null) {
            String priceText = getResources().getString(R.string.str_mall_price,
                    String.format(Locale.getDefault(), "%.2f", mPayingAmount * 1.0f / 100));
            startActivity(PayFailedActivity.buildIntent(OrderListActivity.this, mPayingAddress, priceText, mPayingOrders, mPayingSku));
        }
    }

    //选择支付方式后，添加支付信息到自己的服务器
    private int mAddTradeRequestId = 0;
    /**
     * Matches the "/mall/edu/trade/pay" response and is set only for pay type 20.
     */
    private int mEduTradePayRequestId = 0;
    /**
     * Oid of the first order in the last trade response, passed to the success page.
     */
    private long mOrderId;
    /**
     * mPaySuccess, mAppResume and mReceiverCallBack work together so that a success result
     * arriving while paused opens the success page on the next onResume.
     */
    private boolean mPaySuccess = false;
    private boolean mAppResume = false;
    private boolean mReceiverCallBack = false;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Each handler that checks a request id ignores messages whose id does not match its own
        // pending request. The cancel and confirm handlers have no id check, so any successful
        // cancel or confirm reloads the list.
        registerMessageReceiver("/mall/edu/orders/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Runs before the id check, so any list message returns the screen to state 0 and
                // ends refresh or load-more, even one meant for another request.
                setState(0, false, false);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mOrderListRequestId) {
                    // Clearing the id lets the empty view's retry start a new request.
                    mOrderListRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        EduOrderListRes eduOrderListRes = (EduOrderListRes) msg.obj;
                        updateList(eduOrderListRes);
                    } else {
                        // Only a failed first page shows the empty view. A failed later page keeps
                        // the loaded rows and only shows the error.
                        if (mStartId == -1L) {
                            showEmptyView(true);
                        }
                        // The server's error text is shown when present; otherwise the error is
                        // looked up from the code in arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mAddTradeRequestId) {
                    mAddTradeRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        EduTradeRes eduTradeRes = (EduTradeRes) msg.obj;
                        if (eduTradeRes != null) {
                            // Stays -1 when the response has no trade or no tid. That value is
                            // then passed to payEduTrade for type 20.
                            long tid = -1L;
                            EduTrade eduTrade = eduTradeRes.getTrade();
                            if (eduTrade != null) {
                                //获取订单id,跳转到成功支付界面、
                                List<EduOrder> eduOrders = eduTrade.getOrders();
                                if (eduOrders != null && !eduOrders.isEmpty()) {
                                    EduOrder eduOrder = eduOrders.get(0);
                                    mOrderId = eduOrder.getOid();
                                }
                                //获取交易id
                                tid = eduTrade.getTid() == null ? -1L : eduTrade.getTid();
                            }
                            MallTradePayInfo payInfo = eduTradeRes.getPayInfo();
                            if (payInfo != null) {
                                String url = payInfo.getUrl();
                                int payType = payInfo.getType() == null ?
                                        2 : payInfo.getType();
                                // Type 20, or 2 when the type is null, is settled through a server
                                // call on the trade id. Types 10 and 11 go to PayAction as
                                // platform 1, and all other types as platform 2.
                                if (payType == 20) {
                                    mEduTradePayRequestId = MallEngine.singleton().getMallMgr().payEduTrade(tid);
                                } else {
                                    //请求成功，走微信或者支付宝唤醒支付框架
                                    int platform = payType == 10 || payType == 11 ? 1 : 2;
                                    wakeUpPay(url, platform);
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderListActivity.this, msg.arg1);
                        }

                        //SelfMonitorReport
                        HashMap<String, String> properties = new HashMap<>(2);
                        properties.put("monitorType", "Trade_Add_Fail");
                        properties.put("monitorId", String.valueOf(msg.arg1));
                        AliAnalytics.logMallEventV3(getPageName(), "selfMonitor",
                                null, properties);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/edu/order/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // After a successful cancel or confirm, the list reloads from the first page
                    // so the order's new status shows.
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
        registerMessageReceiver("/mall/edu/trade/pay", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mEduTradePayRequestId) {
                    mEduTradePayRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        //跳转到成功支付界面
                        startActivity(PaySuccessActivity.buildIntent(OrderListActivity.this, mPayingSku, mOrderId));
                        //刷新
                        BaseApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStartId = -1L;
                                loadData(false);
                            }
                        }, 1000);
                    } else {
                        //失败,前往支付失败页面
                        goPayFailedPage();
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        //点击刷新时，刷新页面数据
        if (mState == 0) {
            setState(2, true, false);
            mStartId = -1L;
            loadData(false);
        }
    }

    @Override
    public String getPageName() {
        return "Math_My_OrderList";
    }

    @Override
    public void pay(EduOrder order) {
        // Records what the failure page needs. The SKU is reset, then taken from the first good
        // only when its custom value is 12 (or null).
        mPayingAmount = order.getAmount() == null ? 0L : order.getAmount();
        mPayingAddress = order.getReceiver();
        mPayingOrders = new ArrayList<>();
        mPayingOrders.add(order);
        mPayingSku = -1L;
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null && !goodsList.isEmpty()) {
            MallGoods goods = goodsList.get(0);
            // A null custom value counts as 12.
            int goodsType = goods.getCustom() == null ? 12 : goods.getCustom();
            if (goodsType == 12 && mPayingSku == -1L) {
                mPayingSku = goods.getModelId();
            }
        }
        buildPayMethodDialog(order);
    }

    @Override
    public void contactService() {

    }

    @Override
    public void cancel(Long orderId, Integer reason) {

    }

    @Override
    public void setDefaultExtraData(String info) {
        // Replaces the extra info sent with the next addEduTrade call.
        mPayExtraInfo = info;
    }

    @Override
    public void choosePayMethod(List<MallTradePayInfo> infos, EduOrder order) {

    }

    @Override
    public void confirmReceiver(Long orderId) {

    }

    /*-----------------华呗--------------*/
    private int mSelectHuaBeiId = -1;

    @Override
    public void click(PayHBFQInfo hbfqInfo) {
        // Stores the chosen installment option as JSON for addEduTrade and remembers its fqId,
        // with null read as -1, so the row keeps the choice.
        if (hbfqInfo != null) {
            mPayExtraInfo = GsonUtil.createGson().toJson(hbfqInfo);
            mSelectHuaBeiId = hbfqInfo.getFqId() == null ? -1 : hbfqInfo.getFqId();
        }
    }

    /*-----------------展开--------------*/

    @Override
    public void change(int position) {
        // Toggles the expand row at position. The row's stored state before the toggle decides
        // whether goods are removed or inserted. Out-of-range positions are ignored.
        if (mItems == null || mItems.size() <= position || position < 0) {
            return;
        }
        BaseItem item = mItems.get(position);
        boolean isExpand = false;
        int originPosition = 0;
        if (item instanceof OrderListExpandItem) {
            //取出原始位置和展开状态，并切换展开状态
            OrderListExpandItem pressItem = (OrderListExpandItem) item;
            // The origin position is the expandItems key, which stays the same even after rows
            // above it shift.
            originPosition = pressItem.getOriginPosition();
            isExpand = pressItem.isExpand();
            pressItem.setExpand(!isExpand);

            if (mOrderListAdapter != null) {
                mOrderListAdapter.notifyItemChanged(position);
            }
        }
        // Collapsing searches upward for the order's title and removes goods and tips rows after
        // its first two goods. With the title at 10, goods at 11 to 15, tips at 16 and the expand
        // row at 17, rows 16 down to 13 are removed, leaving goods 11 and 12 and moving the expand
        // row to 13.
        if (isExpand) {
            //如果是收起，则删除集合中显示的商品
            //向上寻找到第一个标题的位置，即我们加载的开始位置
            int titlePosition = 0;
            for (int i = position - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof OrderListTitleItem) {
                    titlePosition = i;
                    break;
                }
            }
            //删除标题后前两个商品之后、展开条目之前的商品和提示条目
            for (int i = position - 1; i > titlePosition + 2; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof OrderListGoodsItem || baseItem instanceof OrderListTipsItem) {
                    mItems.remove(i);
                }
            }
            if (mOrderListAdapter != null) {
                mOrderListAdapter.notifyDataSetChanged();
            }
            OrderListExpandItem pressItem = ((OrderListExpandItem) item);
            mExpandOrderIds.remove(pressItem.getOrderId());
            return;
        }
        // Expanding inserts the stored goods at the expand row's position, pushing it down, and
        // adds a tips row after them. With the expand row at 13 and 3 stored goods, the goods take
        // 11 to 13 of the list order's hidden part at 13 to 15, tips go to 16 and the expand row
        // moves to 17.
        ArrayList<OrderListGoodsItem> goodsItems = expandItems.get(originPosition);
        if (goodsItems != null && !goodsItems.isEmpty()) {
            int size = goodsItems.size();
            Long orderId = null;
            for (int i = 0; i < size; i++) {
                OrderListGoodsItem goodsItem = goodsItems.get(i);
                mItems.add(position + i, goodsItem);
                orderId = goodsItem.getOrderId();
            }
            mItems.add(position + size, new OrderListTipsItem(OrderListAdapter.TYPE_ORDER_LIST_TIPS, orderId));
            if (mOrderListAdapter != null) {
                mOrderListAdapter.notifyDataSetChanged();
            }
        }
        // Records the order as expanded so the next updateList draws it fully expanded.
        if (item instanceof OrderListExpandItem) {
            OrderListExpandItem pressItem = ((OrderListExpandItem) item);
            mExpandOrderIds.add(pressItem.getOrderId());
        }
    }
}
