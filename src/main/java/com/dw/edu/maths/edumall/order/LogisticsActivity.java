/*
 * Shows the shipping records of one order. initData reads the order id, and loadData requests
 * express info from MallMgr and keeps the request id. The listener on
 * "/mall/edu/order/express/get" matches that id, then either fills the list through updateList or
 * shows an empty view, with a retry after a failure. Clicking a row opens its express info URL in
 * the Help web screen.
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

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.edu.EduExpressInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduGoodExpress;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrderExpressRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.order.adapter.logisticsinfo.LogisticsInfoAdapter;
import com.dw.edu.maths.edumall.order.adapter.logisticsinfo.LogisticsInfoItem;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.web.Help;

import java.util.ArrayList;
import java.util.List;

public class LogisticsActivity extends BaseActivity {
    private static final String EXTRA_ORDER_ID = "extra_order_id";

    public View mLoadingView;
    public View mEmptyView;
    public LogisticsInfoAdapter mLogisticsInfoAdapter;
    public List<BaseItem> mItems;

    /**
     * Nonzero while an express request is pending. The listener resets it to 0, and the empty
     * view's retry only reloads when it is 0.
     */
    public int mExpressInfoRequestId = 0;

    /**
     * Order id from EXTRA_ORDER_ID, or -1 when the extra is absent; loadData passes it to
     * getOrderExpressInfo.
     */
    public Long mOrderId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_list);
        initData();
        initViews();
        loadData();
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOrderId = intent.getLongExtra(EXTRA_ORDER_ID, -1);
        }
    }

    public final void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        RecyclerListView logisticsList = findViewById(R.id.rl_logistics_info);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logisticsList.setLayoutManager(layoutManager);
        mLogisticsInfoAdapter = new LogisticsInfoAdapter(logisticsList);
        mItems = new ArrayList<>();
        mLogisticsInfoAdapter.setItems(mItems);
        logisticsList.setAdapter(mLogisticsInfoAdapter);
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        logisticsList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only TYPE_LOGISTICS_ITEM rows are handled. updateList creates every row as a
                // TYPE_LOGISTICS_ITEM LogisticsInfoItem, which makes the cast safe.
                if (item.itemType != LogisticsInfoAdapter.TYPE_LOGISTICS_ITEM) {
                    return;
                }
                LogisticsInfoItem logisticsInfoItem = (LogisticsInfoItem) item;
                // Rows without express data or express info, or with an empty URL, do nothing when
                // clicked.
                EduGoodExpress eduGoodExpres = logisticsInfoItem.getEduGoodExpres();
                EduExpressInfo eduExpressInfo;
                if (eduGoodExpres == null) {
                    return;
                }
                eduExpressInfo = eduGoodExpres.getEduExpressInfo();
                if (eduExpressInfo == null) {
                    return;
                }
                String expressKey = eduExpressInfo.getUrl();
                if (!TextUtils.isEmpty(expressKey)) {
                    // The express URL opens in Help with an empty title string.
                    startActivity(Help.buildIntent(LogisticsActivity.this, "", expressKey));
                }
            }
        });
    }

    public final void loadData() {
        mExpressInfoRequestId = MallEngine.singleton().getMallMgr().getOrderExpressInfo(mOrderId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener onMessageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // The loading view is hidden on every message for this path, before the request id
                // is checked.
                ViewUtils.setViewGone(mLoadingView);
                if (requestId != 0 && requestId == mExpressInfoRequestId) {
                    mExpressInfoRequestId = 0;
                    if (isMessageOK(msg)) {
                        EduOrderExpressRes res = (EduOrderExpressRes) msg.obj;
                        // A null response or an empty express list shows the empty view without
                        // retry. A failed message shows it with retry and an error, preferring the
                        // server's text over the arg1 code.
                        if (res != null) {
                            List<EduGoodExpress> expressList = res.getExpressList();
                            if (expressList != null && !expressList.isEmpty()) {
                                updateList(expressList);
                            } else {
                                showEmptyView(false);
                            }
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        showEmptyView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(LogisticsActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(LogisticsActivity.this, msg.arg1);
                        }
                    }
                }
            }
        };
        registerMessageReceiver("/mall/edu/order/express/get", onMessageListener);
    }

    /**
     * Called only with a non-null, non-empty list. Each express becomes one row, in response
     * order, in the same list object the adapter holds.
     */
    public final void updateList(List<EduGoodExpress> expressList) {
        if (mItems != null && !mItems.isEmpty()) {
            mItems.clear();
        }
        for (int i = 0, size = expressList.size(); i < size; i++) {
            EduGoodExpress express = expressList.get(i);
            if (mItems != null) {
                mItems.add(new LogisticsInfoItem(LogisticsInfoAdapter.TYPE_LOGISTICS_ITEM, express));
            }
        }
        mLogisticsInfoAdapter.notifyDataSetChanged();
    }

    public static Intent buildIntent(Context context, Long orderId) {
        Intent intent = new Intent(context, LogisticsActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Logistics";
    }

    /**
     * showRetry is passed through to BTViewUtils. A click hides the empty view and reloads, but
     * only when no express request is pending.
     */
    public final void showEmptyView(boolean showRetry) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true,
                showRetry, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mExpressInfoRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }
}
