/*
 * Shows the coupons that can be used on one order and returns the one the user picks. The caller
 * launches it with an intent from buildIntent carrying the order id and the current coupon id.
 * onCreate reads these, asks MallMgr for the list and keeps the request id. The reply arrives as a
 * message on the available-coupon channel, is matched against that id and becomes a "no coupon"
 * row plus one row per coupon, with the current choice preselected. Tapping a row moves the
 * selection and, after a short delay, finishes with the chosen id, where -1 means no coupon.
 */
package com.dw.edu.maths.edumall.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponInfoDTO;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponItemListRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.coupon.adapter.AvailableCouponAdapter;
import com.dw.edu.maths.edumall.coupon.adapter.AvailableCouponItem;
import com.dw.edu.maths.edumall.coupon.adapter.AvailableCouponUnSelectItem;

import java.util.ArrayList;
import java.util.List;

public class AvailableCouponActivity extends BaseActivity {
    /**
     * Result extra key that holds the chosen coupon id as a long; -1 means no coupon.
     */
    public static final String EXTRA_SELECT_COUPON_ID = "extra_select_coupon_id";

    private long mOrderId;
    private long mCouponId;
    private View mLoadingView;
    private View mEmptyView;
    private AvailableCouponAdapter mAvailableCouponAdapter;
    /**
     * Id of the pending list request, or 0 when none is pending; replies with any other id are
     * ignored, and the empty view's retry only reloads at 0.
     */
    private int mAvailableCouponRequestId = 0;
    /**
     * Row models shared with the adapter by reference, so adding to this list and calling
     * notifyDataSetChanged updates the screen.
     */
    private List<BaseItem> mItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edumall_available_coupon_activity);
        initViews();
        // initData must run before loadData so the request carries the order id from the intent,
        // and initViews runs first so the loading view exists when loadData shows it.
        initData();

        loadData();
    }

    private void initViews(){
        TitleBarV1 titleBarV1 = (TitleBarV1)findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        RecyclerListView availableCouponList = (RecyclerListView)findViewById(R.id.available_coupon_list);
        availableCouponList.setLayoutManager(new LinearLayoutManager(this));
        mAvailableCouponAdapter = new AvailableCouponAdapter(availableCouponList);
        availableCouponList.setAdapter(mAvailableCouponAdapter);
        availableCouponList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores taps that arrive before the list has rows or that fall outside it.
                if (mItems == null || position < 0 || position >= mItems.size()){
                    return;
                }
                int itemSize = mItems.size();
                AvailableCouponItem itemTmp;
                AvailableCouponUnSelectItem unSelectItem;
                // Finds the first selected row and clears it unless it is the tapped row; the loop
                // stops there, so at most one row is cleared per tap.
                for (int i= 0; i< itemSize; i++){
                    itemTmp = null;
                    unSelectItem = null;
                    Object object = mItems.get(i);
                    if (object instanceof AvailableCouponUnSelectItem){
                        unSelectItem = (AvailableCouponUnSelectItem)object;
                        if (unSelectItem.isSelect()){

                            if (position != i){
                                unSelectItem.setSelect(false);
                            }
                            break;
                        }
                    }else if (object instanceof AvailableCouponItem){
                        itemTmp = (AvailableCouponItem) object;
                        if (itemTmp.isSelect()){
                            if (position != i){
                                itemTmp.setSelect(false);
                            }
                            break;
                        }
                    }
                }
                BaseItem object = mItems.get(position);
                if (object != null){
                    // TYPE_UN_SELECT is the "no coupon" row and TYPE_COUPON is a coupon row, matching the
                    // types created in updateList. A coupon with no id is reported as -1, the same as "no
                    // coupon".
                    if (AvailableCouponAdapter.TYPE_UN_SELECT == object.itemType){
                        unSelectItem = (AvailableCouponUnSelectItem)object;
                        unSelectItem.setSelect(true);
                        mCouponId = -1;
                    }else if (AvailableCouponAdapter.TYPE_COUPON == object.itemType){
                        itemTmp = (AvailableCouponItem) object;
                        itemTmp.setSelect(true);
                        mCouponId = itemTmp.getcId() == null ? -1 : itemTmp.getcId();
                    }

                    // Redraws so the new check state is drawn, then waits 200 ms on the shared
                    // handler before returning the result and closing.
                    mAvailableCouponAdapter.notifyDataSetChanged();
                    BaseApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // mCouponId is read when the runnable runs, so it holds the value set
                            // by this tap.
                            intent.putExtra(EXTRA_SELECT_COUPON_ID,mCouponId);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    },200);

                }
            }
        });
        // The list is created here and given to the adapter, so later updates to it go through
        // this same object.
        mItems = new ArrayList<>();
        mAvailableCouponAdapter.setItems(mItems);

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
    }

    private void loadData(){
        BTViewUtils.setViewVisible(mLoadingView);
        // The manager returns an id for this request; the reply message carries it back, and the
        // receiver compares the two.
        mAvailableCouponRequestId = MallEngine.singleton().getMallMgr().getAvailableCouponList(mOrderId);
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null){
            // Both default to -1 when the extra is absent, and a coupon id of -1 means no coupon
            // is currently chosen.
            mOrderId = intent.getLongExtra("extra_order_id",-1);
            mCouponId = intent.getLongExtra("extra_coupon_id",-1);
        }
    }

    /**
     * Appends rows without clearing mItems first. A null response or an empty coupon list shows
     * the empty view in its non-network form.
     */
    private void updateList(EduCouponItemListRes res){
        if (res == null){
            showEmptyView(false);
        }else {
            List<EduCouponInfoDTO> list = res.getCouponItems();
            if (list != null && !list.isEmpty()){
                BTViewUtils.setViewGone(mEmptyView);

                // The "no coupon" row comes first and is preselected only when the caller passed
                // -1.
                AvailableCouponUnSelectItem unSelectItem = new AvailableCouponUnSelectItem(AvailableCouponAdapter.TYPE_UN_SELECT,mCouponId == -1);
                mItems.add(unSelectItem);

                int size = list.size();
                for (int i= 0; i<size; i++ ){
                    EduCouponInfoDTO couponInfoDTO = list.get(i);
                    if (couponInfoDTO != null){
                        // A coupon with a null cpId gets -1, and the cId != -1 check keeps such a
                        // row from being preselected. For example, with an incoming id of 42 and
                        // coupons 17 and 42, only the row for 42 starts selected.
                        long cId = couponInfoDTO.getCpId() == null ? -1 : couponInfoDTO.getCpId();
                        AvailableCouponItem item = new AvailableCouponItem(AvailableCouponAdapter.TYPE_COUPON,couponInfoDTO,cId == mCouponId && cId != -1);
                        mItems.add(item);
                    }
                }
                mAvailableCouponAdapter.notifyDataSetChanged();
            }else {
                showEmptyView(false);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/edu/coupons/list/available", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Only the reply to this screen's own pending request is handled. Resetting the id
                // to 0 marks the request finished, so the retry handler may send another.
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mAvailableCouponRequestId){
                    mAvailableCouponRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    hideBTWaittingDialog();
                    if (isMessageOK(message)){
                        EduCouponItemListRes res = (EduCouponItemListRes) message.obj;
                        updateList(res);
                    }else {
                        showEmptyView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(message))){
                            CommonUI.showError(AvailableCouponActivity.this, getErrorInfo(message));
                        }else {
                            CommonUI.showError(AvailableCouponActivity.this, message.arg1);
                        }

                    }
                }
            }
        });
    }

    /**
     * Shows the empty view and swallows touches beneath it. Its tap handler retries only when no
     * request is pending, so repeated taps send no duplicate requests.
     */
    private void showEmptyView(boolean isNetError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true,
                isNetError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mAvailableCouponRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * Builds the launch intent. id is the currently chosen coupon (-1 for none), and orderId is
     * the order whose coupons are listed; the keys match those read in initData.
     */
    public static Intent buildIntent(Context context, long id, long orderId) {
        Intent intent = new Intent(context, AvailableCouponActivity.class);
        intent.putExtra("extra_coupon_id", id);
        intent.putExtra("extra_order_id", orderId);
        return intent;
    }

}
