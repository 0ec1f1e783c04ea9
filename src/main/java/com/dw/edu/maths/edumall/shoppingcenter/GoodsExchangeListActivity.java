/*
 * Shows the user's award redemption records as a paged list, where each record can expand and can
 * open its logistics page. Requests go out through MallEngine's mall manager, which returns a
 * request id. Replies arrive as messages on registered paths, and only a reply whose id matches
 * the stored one is handled, after which that id goes back to 0. Paging follows a cursor: 0 asks
 * for the first page, and each reply stores the next cursor and whether more pages exist.
 * Scrolling to the last row or pulling to refresh starts a request only while mState is 0, and
 * expansion flags are kept by list index in expandInfo.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.RefreshableView;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemRecord;
import com.dw.edu.maths.edubean.base.PageResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.mall.api.edu.MallLogistics;
import com.dw.edu.maths.edubean.mall.api.edu.MallLogisticsRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListMoreItem;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.GoodsExchangeListAdapter;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.GoodsExchangeListHolder;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.GoodsExchangeListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：商品兑换记录列表
 */

public class GoodsExchangeListActivity extends BaseActivity implements RefreshableView.RefreshListener,
        GoodsExchangeListHolder.LogisticsInfoCheckListener, GoodsExchangeListItem.ExpandListener {

    private RecyclerListView mExchangeListView;
    private GoodsExchangeListAdapter mExchangeListAdapter;
    private List<BaseItem> mItems;
    /**
     * Id of the pending list request, or 0 when none; replies carrying another id are dropped, and
     * the empty view's retry fires only at 0.
     */
    private int mExchangeListRequestId;
    /**
     * Reset to 0 once the matching reply is handled; a second lookup before that overwrites it, so
     * only the latest reply is acted on.
     */
    private int mCheckLogisticsInfoRequestId = 0;//检查物流信息请求id
    // loading
    private View mLoadingView;
    private View mEmptyView;

    private RefreshableView mUpdateBar;
    /**
     * Cursor sent with the next request; 0 means first page, and updateList replaces it with the
     * cursor from each reply.
     */
    private long mCursor = 0;
    private boolean mHasMore; //是否有更多
    /**
     * 0 idle, 1 initial load with the refresh bar hidden, 2 pull-to-refresh, 3 loading more;
     * setState maps each to the bar and progress views.
     */
    private int mState; // 加载状态
    /**
     * Expanded flag per list index, written by expand and read when record rows are built, so a
     * row rebuilt at the same index keeps its state.
     */
    private HashMap<Integer, Boolean> expandInfo = new HashMap<>(10);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edumall_activity_goods_exchange_list_layout);
        initViews();
        // The first request shows the full-screen loading view.
        loadData(true);
    }

    private void initViews() {

        mExchangeListView = findViewById(R.id.rv_exchange_list);
        // With no item animator, notifyItemChanged in expand redraws the row without the default
        // change animation.
        mExchangeListView.setItemAnimator(null);

        mExchangeListAdapter = new GoodsExchangeListAdapter(mExchangeListView);
        mItems = new ArrayList<>();
        mExchangeListAdapter.setItems(mItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mExchangeListView.setAdapter(mExchangeListAdapter);
        mExchangeListView.setLayoutManager(layoutManager);
        mExchangeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // E.g. 20 records plus the bottom row plus the more row give 22 items, so onMore
                // is asked for once row 21 is fully visible and more pages exist.
                if (lastVisibleItemPosition == (layoutManager.getItemCount() - 1) && mHasMore) {
                    onMore();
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

        // State 1 hides the refresh bar until the first reply sets state 0, which shows it again.
        setState(1, false, true);

    }

    private void loadData(boolean loading) {
        // Asks for 20 records after mCursor; the returned id is how the reply handler recognises
        // this request.
        mExchangeListRequestId = MallEngine.singleton().getMallMgr().getAwardRedeemRecordList(mCursor, 20);
        if (loading) {
            BTViewUtils.setViewVisible(mLoadingView);
        }
        BTViewUtils.setViewGone(mEmptyView);
    }

    private void onMore() {
        // Only from idle, so repeated scroll callbacks while a page is loading send no duplicate
        // request.
        if (mState == 0) {
            setState(3, false, false);
            loadData(false);
        }
    }

    /**
     * Toggles the progress of the first item of type 1, and only if that row is on screen; the
     * loop stops at the first such item either way. The child index is relative to the first
     * visible row, e.g. item 22 with row 18 first is child 4.
     */
    private void setIsGetMore(boolean enable) {
        if (mItems == null || mExchangeListView == null) {
            return;
        }
        int offsetViewIndex = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) mExchangeListView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition() + offsetViewIndex;
        int visibleCount = layoutManager.getChildCount();

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem info = mItems.get(i);
            if (info == null || info.itemType != GoodsExchangeListAdapter.TYPE_MORE) {
                continue;
            }
            if (i < first || i >= (first + visibleCount)) {
                break;
            }

            View view = layoutManager.getChildAt(i - first + offsetViewIndex);
            if (view != null) {
                View progress = view.findViewById(R.id.more_item_progress);
                if (enable) {
                    if (progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
    }

    /**
     * isStartFormNot true means the bar started the refresh itself, so startRefresh is not called
     * again; showGrey reaches startRefresh negated.
     */
    private void setState(int state, boolean isStartFormNot, boolean showGrey) {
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
            if (mUpdateBar != null && !isStartFormNot) {
                mUpdateBar.startRefresh(!showGrey);
            }
        } else {
            // State 0 and any unlisted value restore the bar, hide the more-row progress,
            // re-enable pull and end any refresh.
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

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // Refresh runs only when idle; the cursor goes back to 0 so the reply replaces the rows
        // instead of appending to them.
        if (mState == 0) {
            setState(2, true, false);
            mCursor = 0;
            loadData(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/award/item/redeem/record/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This runs before the id check, so any reply on this path ends the loading state,
                // even one that is then dropped.
                setState(0, false, false);
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0 || requestId != mExchangeListRequestId) {
                    return;
                }

                mExchangeListRequestId = 0;
                BTViewUtils.setViewGone(mLoadingView);
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Response<PageResult<AwardItemRedeemRecord>> response = (Response<PageResult<AwardItemRedeemRecord>>) msg.obj;
                    // A null or non-page payload is dropped and the list stays as it was.
                    if (response.data instanceof PageResult) {
                        PageResult<AwardItemRedeemRecord> pageResult = response.data;
                        updateList(pageResult);
                    }
                } else {
                    // true marks the empty view as a network error; the message shows the server's
                    // error text when present, else the code in arg1.
                    showEmptyView(true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(GoodsExchangeListActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(GoodsExchangeListActivity.this, msg.arg1);
                    }
                }

            }
        });

        registerMessageReceiver("/mall/edu/order/logistics/url/get", new BTMessageLooper.OnMessageListener() {//获取物流信息链接
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0 || requestId != mCheckLogisticsInfoRequestId) {
                    return;
                }
                mCheckLogisticsInfoRequestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    MallLogisticsRes res = (MallLogisticsRes) msg.obj;
                    // A null response only hides the waiting dialog.
                    if (res != null) {
                        MallLogistics mallLogistics = res.getData();
                        if (mallLogistics != null) {
                            String url = mallLogistics.getUrl();
                            // A non-empty URL is opened through BTUrlHelper; a missing URL or
                            // missing data shows the no-logistics toast instead.
                            if (!TextUtils.isEmpty(url)) {
                                BTUrlHelper urlHelper = new BTUrlHelper(GoodsExchangeListActivity.this);
                                urlHelper.loadBTUrl(url);
                            } else {
                                ToastUtils.show(GoodsExchangeListActivity.this, R.string.no_logistics_info_tips);
                            }
                        } else {
                            ToastUtils.show(GoodsExchangeListActivity.this, R.string.no_logistics_info_tips);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(GoodsExchangeListActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(GoodsExchangeListActivity.this, msg.arg1);
                    }
                }
            }
        });

    }

    private void updateList(PageResult<AwardItemRedeemRecord> pageResult) {
        if (pageResult != null) {
            // A null cursor counts as 0, and a reply to a request sent with cursor 0 clears the
            // current rows before new ones are added.
            boolean firstPage = mCursor == 0;
            mCursor = pageResult.getCursor() == null ? 0 : pageResult.getCursor();
            // A null more flag counts as no more pages, which also stops the scroll listener from
            // paging.
            mHasMore = pageResult.isMore() == null ? false : pageResult.isMore();
            List<AwardItemRedeemRecord> orderEntries = pageResult.getList();
            if (firstPage && mItems != null) {
                mItems.clear();
            }
            if (orderEntries != null && !orderEntries.isEmpty()) {
                if (mItems != null && mItems.size() > 0) {
                    // Walks backward so removals do not shift indexes still to be visited. TYPE_MORE and
                    // TYPE_BOTTOM items are taken out here and appended again after the new records, so they
                    // stay last.
                    for (int i = mItems.size() - 1; i >= 0; i--){
                        BaseItem baseItem = mItems.get(i);
                        if (baseItem != null && (baseItem.itemType == GoodsExchangeListAdapter.TYPE_MORE)) {
                            mItems.remove(i);
                        } else if (baseItem != null && (baseItem.itemType == GoodsExchangeListAdapter.TYPE_BOTTOM)) {
                            mItems.remove(i);
                        }
                    }
                }
                int size = orderEntries.size();
                for (int i = 0; i < size; i++) {
                    AwardItemRedeemRecord orderEntry = orderEntries.get(i);
                    // A record without an order id carries -1.
                    long orderId = orderEntry.getOrderId() == null ? -1 : orderEntry.getOrderId();
                    if(mItems != null) {
                        // key is the index the new row will take, e.g. with 20 rows left after
                        // stripping the footers, the next record reads expandInfo at 20.
                        int key = mItems.size();
                        boolean isExpand = expandInfo.get(key) == null ? false : expandInfo.get(key);
                        mItems.add(new GoodsExchangeListItem(
                                GoodsExchangeListAdapter.TYPE_RECORD,
                                this,
                                isExpand,
                                this,
                                orderEntry,
                                this,
                                orderId));
                    }
                }
                if(mItems != null) {
                    // The bottom row always follows the records, and the more row follows it only
                    // while more pages exist, matching the rows stripped above.
                    mItems.add(new BaseItem(GoodsExchangeListAdapter.TYPE_BOTTOM));
                }
                if (mHasMore) {
                    if(mItems != null) {
                        mItems.add(new OrderListMoreItem(GoodsExchangeListAdapter.TYPE_MORE));
                    }
                }
                // The whole list is redrawn because rows may have been cleared, stripped and
                // appended in one pass.
                mExchangeListAdapter.notifyDataSetChanged();

            } else {//服务器返回空列表
                // An empty page shows the empty view as a non-network case.
                showEmptyView(false);
            }
        } else {
            showEmptyView(false);
        }
    }

    private void showEmptyView(boolean isNetworkError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isNetworkError,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // Retry acts only when no list request is pending, and it starts again
                        // from cursor 0 with the loading view.
                        if (mExchangeListRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            mCursor = 0;
                            loadData(true);
                        }
                    }
                });
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, GoodsExchangeListActivity.class);
    }

    @Override
    public void expand(int position, boolean isExpand) {
        // The argument is the row's current state, so the new state is its negation.
        isExpand = !isExpand;
        if (mItems != null && !mItems.isEmpty() && position < mItems.size()) { //防止数组越界异常
            BaseItem baseItem = mItems.get(position);
            if(baseItem instanceof GoodsExchangeListItem){
                ((GoodsExchangeListItem) baseItem).setExpand(isExpand);
                mExchangeListAdapter.notifyItemChanged(position);
            }
        }
        // Stored even when the position is out of range or not a record row, so a row later built
        // at that index picks it up.
        expandInfo.put(position, isExpand);
    }

    @Override
    public void checkLogisticsInfo(long orderId) {
        showBTWaittingDialog();
        mCheckLogisticsInfoRequestId = MallEngine.singleton().getMallMgr().getOrderLogisticsUrl(orderId);
    }
}
