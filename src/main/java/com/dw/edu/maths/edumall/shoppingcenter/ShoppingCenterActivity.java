/*
 * Loads the star mall through MallMgr, turns the reply into adapter rows, and reloads when a local
 * broadcast reports a finished exchange. loadData sends the request and stores its id. The message
 * receiver on the same path accepts only a reply with that id, clears the id, hides the loading
 * view, and then either rebuilds the rows or shows the empty view. The broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. Banner auto scroll pauses and resumes with
 * the activity through the listener passed to setBannerListener.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.award.api.AwardItemBaseInfo;
import com.dw.edu.maths.edubean.award.api.AwardMall;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.ShoppingBannerItem;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.ShoppingCenterAdapter;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.ShoppingGoodsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 星星商城: banners and the star goods, two per row. A goods tap opens GoodsDetailActivity; the
 * title bar's right item opens the exchange records.
 */
public class ShoppingCenterActivity extends BaseActivity {

    /**
     * The banner row's auto scroll follows this screen's pause and resume.
     */
    public interface BannerListner {
        void bannerPause();

        void bannerResume();
    }

    private ShoppingCenterAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter once in initViews. updateList clears and
     * refills it in place, so the field must never be reassigned.
     */
    private List<BaseItem> mItems;
    private View mLoadingView;
    private View mEmptyView;
    /**
     * Null until setBannerListener is called, which is why onResume and onPause check it.
     */
    private BannerListner mBannerListener;
    /**
     * 0 when idle. Otherwise it holds the id of the latest mall request; only that request's reply
     * is accepted.
     */
    private int mAwardMallRequestId = 0;

    public static Intent buildIntent(Context context) {
        return new Intent(context, ShoppingCenterActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edumall_activity_shopping_center_layout);
        initViews();
        // The first load shows the loading view. Broadcast reloads pass false, so the current
        // goods stay visible while the request runs.
        loadData(true);
        IntentFilter filter = new IntentFilter(GoodsExchangeSuccessActivity.ACTION_REFRESH_SHOPPING_DATA);
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(mRefreshReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen from another page counts as a new
        // page view.
        AliAnalytics.logMallEventV3(getPageName(), "pageView", null, null);
        if (mBannerListener != null) {
            mBannerListener.bannerResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBannerListener != null) {
            mBannerListener.bannerPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity stops receiving
        // refreshes.
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(mRefreshReceiver);
    }

    /**
     * A goods exchange changes the star balance and stock, so the mall reloads.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // loadData overwrites the request id without checking it, so a reply to an earlier
            // request still in flight is then ignored.
            loadData(false);
        }
    };

    public void setBannerListener(BannerListner listener) {
        mBannerListener = listener;
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                startActivity(GoodsExchangeListActivity.buildIntent(ShoppingCenterActivity.this));
            }
        });

        RecyclerListView listView = findViewById(R.id.rv_shopping_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ShoppingCenterAdapter(listView, this);
        mItems = new ArrayList<>();
        // The adapter is given the list before it has any rows. Its content arrives later through
        // updateList.
        mAdapter.setItems(mItems);
        listView.setAdapter(mAdapter);

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
    }

    private void loadData(boolean showLoading) {
        if (showLoading) {
            BTViewUtils.setViewVisible(mLoadingView);
        }
        // The empty view is hidden on every load, including a retry. It returns only for a failed
        // reply or one without mall data.
        BTViewUtils.setViewGone(mEmptyView);
        mAwardMallRequestId = MallEngine.singleton().getMallMgr().getEduAwardMall();
    }

    /**
     * Rows: header, banner, title, the goods two per row (or the empty row), bottom space.
     */
    private void updateList(AwardMall awardMall) {
        mItems.clear();
        mItems.add(new BaseItem(ShoppingCenterAdapter.TYPE_HEADER));
        // The banner row is added only when there is at least one banner. The header, title and
        // bottom rows are always present.
        if (awardMall.getBanners() != null && !awardMall.getBanners().isEmpty()) {
            mItems.add(new ShoppingBannerItem(ShoppingCenterAdapter.TYPE_BANNER, awardMall.getBanners()));
        }
        mItems.add(new BaseItem(ShoppingCenterAdapter.TYPE_MORE_TITLE));
        List<AwardItemBaseInfo> goods = awardMall.getItems();
        if (goods == null || goods.isEmpty()) {
            mItems.add(new BaseItem(ShoppingCenterAdapter.TYPE_GOODS_EMPTY));
        } else {
            // Goods are paired two per row. For example, 5 goods give the rows (0,1), (2,3) and
            // (4,null); the last row's right cell is null.
            for (int i = 0; i < goods.size(); i += 2) {
                AwardItemBaseInfo right = i + 1 < goods.size() ? goods.get(i + 1) : null;
                mItems.add(new ShoppingGoodsItem(ShoppingCenterAdapter.TYPE_GOODS_LIST, goods.get(i), right));
            }
        }
        mItems.add(new BaseItem(ShoppingCenterAdapter.TYPE_LIST_BOTTOM));
        // A full refresh is used because the whole list was rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/award/mall/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A missing id or a stale id (from a request that a later loadData replaced) is
                // ignored.
                if (requestId == 0 || requestId != mAwardMallRequestId) {
                    return;
                }
                mAwardMallRequestId = 0;
                BTViewUtils.setViewGone(mLoadingView);
                if (isMessageOK(msg)) {
                    Response res = (Response) msg.obj;
                    // A successful reply whose data is not an AwardMall shows the empty view as a
                    // non-network case.
                    if (res != null && res.data instanceof AwardMall) {
                        updateList((AwardMall) res.data);
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // A failure shows both the empty view, in its network error state, and an
                    // error message.
                    showEmptyView(true);
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(ShoppingCenterActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(ShoppingCenterActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    private void showEmptyView(boolean isNetError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isNetError, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // A retry runs only when nothing is in flight, so repeated taps don't send
                        // duplicate requests.
                        if (mAwardMallRequestId == 0) {
                            loadData(true);
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "Math_Star_Mall";
    }
}
