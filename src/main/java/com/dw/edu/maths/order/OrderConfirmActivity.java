/*
 * Confirms and pays for one course purchase. The activity reads a CourseSku from its launch intent
 * and asks the mall manager to create edu orders for it and its sku models. It then draws the
 * returned receiver, goods, prices and pay methods. The user can pick or add an address through
 * screens opened with request code 170, which onActivityResult reads back. Submitting stamps the
 * parsed Location on every order and requests a trade. The trade response hands a pay URL to
 * PayAction, whose callback either sets a flag that onResume turns into the success page, or opens
 * the failure page. Message listeners act only on responses whose requestId matches the pending id
 * kept in a field. All money values are longs in hundredths and are divided by 100 for display.
 */
package com.dw.edu.maths.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dto.course.api.CourseSku;
import com.dw.edu.maths.dto.course.api.CourseSkuModel;
import com.dw.edu.maths.dto.mall.MallAddress;
import com.dw.edu.maths.dto.mall.api.Location;
import com.dw.edu.maths.dto.mall.api.MallCouponData;
import com.dw.edu.maths.dto.mall.api.MallCouponItem;
import com.dw.edu.maths.dto.mall.api.MallFullRebateData;
import com.dw.edu.maths.dto.mall.api.MallFullRebateItem;
import com.dw.edu.maths.dto.mall.api.MallGoods;
import com.dw.edu.maths.dto.mall.api.MallOrderDetailExpressInfo;
import com.dw.edu.maths.dto.mall.api.MallOrderTip;
import com.dw.edu.maths.dto.mall.api.MallSeller;
import com.dw.edu.maths.dto.mall.api.MallTradePayInfo;
import com.dw.edu.maths.dto.mall.api.edu.EduOrder;
import com.dw.edu.maths.dto.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.dto.mall.api.edu.EduTrade;
import com.dw.edu.maths.dto.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.order.adapter.PayMethodListAdapter;
import com.dw.edu.maths.order.adapter.PayMethodListItem;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;
import com.dw.paylib.PayAction;
import com.dw.paylib.impl.OnPayResultCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Its fields are public and shared by lifecycle methods, the message listeners, the pay callback
 * and the click handlers, so the order in which those run decides what each field holds.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
    public View mNoAddressLayout;
    public View mAddressLayout;
    public TextView mTvReceiverName;
    public TextView mTvReceiverPhone;
    public TextView mTvReceiverAddress;
    public TextView mTvCourseTitle;
    public ImageView mIvCourseImg;
    public TextView mTvCourseName;
    public TextView mTvCourseDetail;
    public TextView mTvCoursePrice;
    public TextView mTvCourseNum;
    public TextView mTvCourseTotal;
    public TextView mTvTransportCost;
    public TextView mTvAllCost;

    /**
     * Set only from the launch intent; loadData builds the goods list from it and returns early
     * while it is null.
     */
    public CourseSku mCourseSku;
    /**
     * Model id of the launched SKU, passed on to both the success page and the failure page.
     */
    public Long mSkuId;
    /**
     * Current receiver with its Location stored as JSON; null means no address is chosen. It is
     * replaced either by the address screens' result or by the first returned order's receiver in
     * updateList.
     */
    public MallAddress mMallAddress = null;

    //数据
    public long mPayment;
    /**
     * These amount fields keep their old value when the response omits them, because
     * initData(EduOrdersRes) assigns only non-null values.
     */
    public long mPostFee;

    public long mAmount;

    public long mDiscount;
    public long mRebate;//立减金额


    public String mOrderStatusText;
    public Date mOrderCreateTime;
    public String mLogisticsCompany;
    public MallOrderDetailExpressInfo mMallOrderDetailExpressInfo;
    public String mInvoiceNo;
    /**
     * -1 until a returned order carries a status; mOrderTrack follows the same rule.
     */
    public int mOrderStatue = -1;
    public int mOrderTrack = -1;
    public int mOrderReject;
    public boolean mCommented = false;
    public String mPhone;
    public String mIMUrl;

    public List<MallFullRebateItem> mRebateItems; //满减商品集合
    public MallFullRebateData mFullRebateData; //满减凑单相关信息
    public MallCouponData mUserCouponData;
    public List<MallCouponItem> mCanUserCouponItems; //可用优惠券集合

    /**
     * Becomes 0 when the response has no coupon or the coupon has no id.
     */
    public long couponId;//优惠券Id

    /**
     * Non-zero while a create-order request is pending. The listener compares it to the response's
     * requestId and resets it to 0, and the empty-view retry reloads only when it is 0.
     */
    public int mAddOrderRequestId = 0;

    public long mCurOid;
    /**
     * Orders from the last create-order response. Submitting writes the receiver into each of them
     * and sends the whole list as the trade.
     */
    public List<EduOrder> mOrders;
    public MallOrderTip mMallOrderTip;

    public TextView mTvBottomPrice;

    /**
     * Launch intent carrying the SKU as a serializable extra under the same key that initData
     * reads back.
     */
    public static Intent buildIntent(Context context, CourseSku courseSku) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("extra_sku_info", courseSku);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData must run before loadData, which needs mCourseSku, and initViews must run before
        // it too, because loadData toggles views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        initData();
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        // The pay callback only raises mPaySuccess, so navigation waits until the activity is back
        // in the foreground. Clearing the flag first stops a second resume from opening the
        // success page again.
        super.onResume();
        //如果支付成功，则跳转到支付成功页面
        if (mPaySuccess) {
            mPaySuccess = false;
            startActivity(PaySuccessActivity.buildIntent(this, mSkuId, mOrderId));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onPayResultCallback = null;
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCourseSku = (CourseSku) intent.getSerializableExtra("extra_sku_info");
            // The SKU's model id becomes mSkuId, which identifies the purchase on the success and
            // failure pages.
            mSkuId = mCourseSku.getModelId();
        }
    }

    public final void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setTitleBarBackgroundColor(Color.parseColor("#F8F8F8"));
        //收货地址
        mNoAddressLayout = findViewById(R.id.no_address_layout);
        // Both address layouts route to onClick, which opens the list screen when an address
        // exists and the edit screen when none does.
        mNoAddressLayout.setOnClickListener(this);
        mAddressLayout = findViewById(R.id.address_layout);
        mAddressLayout.setOnClickListener(this);
        mTvReceiverName = findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = findViewById(R.id.tv_receiver_phone);
        mTvReceiverAddress = findViewById(R.id.tv_receiver_address_detail);
        //提交订单
        mTvPay = findViewById(R.id.tv_pay);
        // The pay button's clicks are wrapped by ViewUtils before they reach onClick, where they
        // go to the tv_pay branch.
        mTvPay.setOnClickListener(ViewUtils.createInternalClickListener(this));
        //课程信息
        mIvCourseImg = findViewById(R.id.iv_course_img);
        mTvCourseTitle = findViewById(R.id.tv_course_title);
        mTvCourseName = findViewById(R.id.tv_course_name);
        mTvCourseDetail = findViewById(R.id.tv_course_detail);
        mTvCoursePrice = findViewById(R.id.tv_course_price);
        mTvCourseNum = findViewById(R.id.tv_course_number);
        mTvCourseTotal = findViewById(R.id.tv_course_cost);
        mTvTransportCost = findViewById(R.id.tv_transport_cost);
        mTvAllCost = findViewById(R.id.tv_total_cost);

        //支付方式
        RecyclerListView rvPayMethod = findViewById(R.id.rv_pay_method);
        // Vertical scrolling is turned off so the pay-method list never scrolls by itself inside
        // the page.
        rvPayMethod.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvPayMethod.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores clicks before the items exist and any position outside the list.
                if (mPayMethodItems == null || position < 0 || position >= mPayMethodItems.size()) {
                    return;
                }
                BaseItem item = mPayMethodItems.get(position);
                // Only type-0 items are pay-method rows, and selection is single-choice. Every
                // type-0 row is cleared, then the tapped one is selected, and its pay type is
                // copied to mPayType for addEduTrade. For example, tapping the second of three
                // rows leaves only that row selected.
                if (item.itemType == 0) {
                    for (int i = 0; i < mPayMethodItems.size(); i++) {
                        BaseItem baseItem = mPayMethodItems.get(i);
                        if (baseItem.itemType == 0) {
                            PayMethodListItem payMethodListItem = (PayMethodListItem) baseItem;
                            payMethodListItem.setSelected(false);
                        }
                    }
                    PayMethodListItem payMethodListItem = (PayMethodListItem) item;
                    payMethodListItem.setSelected(true);
                    mPayType = payMethodListItem.getPayType();
                    mPayMethodAdapter.notifyDataSetChanged();
                }
            }
        });
        // Starts empty and is filled by onAddOrderDone. The adapter holds this same list instance,
        // so clear and add followed by notifyDataSetChanged refresh the rows.
        mPayMethodItems = new ArrayList<>();
        mPayMethodAdapter = new PayMethodListAdapter(rvPayMethod);
        mPayMethodAdapter.setItems(mPayMethodItems);
        rvPayMethod.setAdapter(mPayMethodAdapter);

        mTvBottomPrice = findViewById(R.id.tv_price);
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 170 is used by all three address launches: the address layout, the no-address
        // layout and the add-address dialog.
        if (170 == requestCode) {
            // A cancelled result or missing data keeps the current address and views unchanged.
            if (data != null && Activity.RESULT_OK == resultCode) {
                mMallAddress = (MallAddress) data.getSerializableExtra("EXTRA_ADDRESS");
                if (mMallAddress != null) {
                    ViewUtils.setViewVisible(mAddressLayout);
                    ViewUtils.setViewGone(mNoAddressLayout);
                    setReceiverData();
                } else {
                    ViewUtils.setViewVisible(mNoAddressLayout);
                    ViewUtils.setViewGone(mAddressLayout);
                    mMallAddress = null;
                }
            }
        }
    }

    /**
     * Parses mMallAddress's JSON into a Location and fills the receiver views. A parse failure
     * leaves the views as they were, and an empty field keeps that view's previous text. The
     * address line joins province, city, district and street with no separator, so "P", "C", ""
     * and "S" give "PCS". Callers must ensure mMallAddress is non-null.
     */
    public final void setReceiverData() {
        String jsonData = mMallAddress.getJsonData();
        Gson gson = GsonUtil.createGson();
        Location location = null;
        try {
            location = gson.fromJson(jsonData, Location.class);
        } catch (Exception e) {
        }
        if (location != null) {
            if (!TextUtils.isEmpty(location.getName())) {
                mTvReceiverName.setText(location.getName());
            }
            if (!TextUtils.isEmpty(location.getPhone())) {
                mTvReceiverPhone.setText(location.getPhone());
            }
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(location.getProvince())) {
                builder.append(location.getProvince());
            }
            if (!TextUtils.isEmpty(location.getCity())) {
                builder.append(location.getCity());
            }
            if (!TextUtils.isEmpty(location.getDistrict())) {
                builder.append(location.getDistrict());
            }
            if (!TextUtils.isEmpty(location.getAddress())) {
                builder.append(location.getAddress());
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                mTvReceiverAddress.setText(builder.toString());
            }
        }
    }

    /**
     * Asks the server to create orders for the SKU. The goods list holds the SKU itself first,
     * then one entry per non-null sku model, each with quantity 1. A SKU with two models therefore
     * sends three goods.
     */
    public final void loadData() {
        if (mCourseSku == null) {
            return;
        }

        List<MallGoods> goods = new ArrayList<>();
        MallGoods m = new MallGoods();
        m.setNumIId(mCourseSku.getNumIId());
        m.setModelId(mCourseSku.getModelId());
        m.setNum(1);
        goods.add(m);
        List<CourseSkuModel> skuModels = mCourseSku.getSkuModels();
        if (skuModels != null) {
            for (int i = 0; i < skuModels.size(); i++) {
                CourseSkuModel skuModel = skuModels.get(i);
                if (skuModel != null) {
                    MallGoods skuMallGoods = new MallGoods();
                    skuMallGoods.setNumIId(skuModel.getNumIId());
                    skuMallGoods.setModelId(skuModel.getModelId());
                    skuMallGoods.setNum(1);
                    goods.add(skuMallGoods);
                }
            }
        }
        // The returned id is kept so the "/mall/edu/orders/add" listener can tell its own response
        // apart from others.
        mAddOrderRequestId = BTEngine.singleton().getMallMgr().addEduOrder(goods);

        // Until the response arrives, the loading view shows and the no-address layout is
        // displayed. updateList switches to the address layout if the server returns a receiver.
        ViewUtils.setViewVisible(mLoadingView);
        ViewUtils.setViewGone(mAddressLayout);
        ViewUtils.setViewVisible(mNoAddressLayout);
    }

    /**
     * Shown when submit finds no usable address. The positive button opens the edit-address screen
     * with request code 170, and cancel does nothing.
     */
    public final void showAddAddressDialog() {
        String content = getString(R.string.no_address_and_add);
        String title = getString(R.string.str_prompt);
        BTDialogV2.showCommonDialog(
                this,
                title,
                content,
                R.layout.bt_custom_hdialog,
                true,
                getString(R.string.add_address_btn_text),
                getString(R.string.str_cancel),
                new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        startActivityForResult(EditAddressActivity.buildIntent(OrderConfirmActivity.this, null, EditAddressActivity.COME_FROM_ORDER_CONFIRM), 170);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        switch (view.getId()) {
            case R.id.address_layout:
                startActivityForResult(AddressListActivity.buildIntent(OrderConfirmActivity.this, mMallAddress),
                        170);
                break;
            case R.id.no_address_layout:
                startActivityForResult(EditAddressActivity.buildIntent(OrderConfirmActivity.this, null, EditAddressActivity.COME_FROM_ORDER_CONFIRM), 170);
                break;
            case R.id.tv_pay:
                // Checks run in order: network, address present, address JSON non-empty, JSON
                // parseable. Any failed address check opens the add-address dialog and stops
                // before a trade is requested.
                if (!NetWorkUtils.networkIsAvailable(this)) {
                    ToastUtils.show(this, R.string.net_work_error);
                    return;
                }
                if (mMallAddress == null) {
                    showAddAddressDialog();
                    return;
                }
                String jsonData = mMallAddress.getJsonData();
                if (TextUtils.isEmpty(jsonData)) {
                    showAddAddressDialog();
                    return;
                }
                Location location;
                try {
                    Gson gson = GsonUtil.createGson();
                    location = gson.fromJson(jsonData, Location.class);
                } catch (Exception e) {
                    showAddAddressDialog();
                    return;
                }
                // The trade is requested only after a create-order response has set mOrders. Until
                // then the tap has no effect.
                if (mOrders != null) {
                    int size = mOrders.size();
                    for (int i = 0; i < size; i++) {
                        EduOrder order = mOrders.get(i);
                        if (order != null) {
                            // Every non-null order gets the same receiver Location.
                            order.setReceiver(location);
                        }
                    }
                    // The waiting dialog stays up until the matching "/mall/edu/trade/add"
                    // response hides it.
                    mAddTradeRequestId = BTEngine.singleton().getMallMgr().addEduTrade(mOrders, mPayType);
                    showBTWaittingDialog();
                }
                break;
        }
    }

    /**
     * Non-zero while a trade request is pending; the trade listener matches its response by this
     * id.
     */
    public int mAddTradeRequestId = 0;
    /**
     * Raised by the pay callback on success and consumed in onResume.
     */
    public boolean mPaySuccess = false;
    public List<BaseItem> mPayMethodItems;
    public PayMethodListAdapter mPayMethodAdapter;
    /**
     * Server type of the selected pay method. It is set from the server's selected item or by a
     * row tap, and stays 0 if neither has happened.
     */
    public int mPayType;
    /**
     * Oid of the first order in the trade response, passed to the success page.
     */
    public long mOrderId;

    public TextView mTvPay;
    public View mLoadingView;
    public View mEmptyView;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //创建订单回调
        registerMessageReceiver("/mall/edu/orders/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The loading view is hidden for any message on this path, before the requestId
                // check.
                ViewUtils.setViewGone(mLoadingView);
                if (requestId != 0 && requestId == mAddOrderRequestId) {
                    // Resetting to 0 allows the empty-view retry to call loadData again.
                    mAddOrderRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        EduOrdersRes eduOrdersRes = (EduOrdersRes) msg.obj;
                        onAddOrderDone(eduOrdersRes);
                    } else {
                        // On failure the course manager is also asked for the purchase page of the
                        // current bid. The server's error text is shown if present, otherwise the
                        // error code in arg1, and then the network-style empty view appears.
                        long currentBid = BTEngine.singleton().getBabyMgr().getCurrentBid();
                        BTEngine.singleton().getCourseMgr().getCoursePurchasePage(currentBid);
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderConfirmActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderConfirmActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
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
                    // The waiting dialog is dismissed only for the matching response, whether it
                    // succeeded or failed.
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(msg)) {
                        EduTradeRes eduTradeRes = (EduTradeRes) msg.obj;
                        if (eduTradeRes != null) {
                            EduTrade eduTrade = eduTradeRes.getTrade();
                            if (eduTrade != null) {
                                List<EduOrder> eduOrders = eduTrade.getOrders();
                                if (eduOrders != null && !eduOrders.isEmpty()) {
                                    // Only the first order's oid is kept, even if the trade has
                                    // several orders.
                                    EduOrder eduOrder = eduOrders.get(0);
                                    mOrderId = eduOrder.getOid();
                                }
                            }
                            MallTradePayInfo payInfo = eduTradeRes.getPayInfo();
                            if (payInfo != null) {
                                String url = payInfo.getUrl();
                                int payMode;
                                // Maps the server pay type to the PayAction platform. A null type
                                // gives 2, 10 or 11 give 1, and any other value, for example 3,
                                // gives 2.
                                if (payInfo.getType() == null) {
                                    payMode = 2;
                                } else {
                                    payMode = payInfo.getType();
                                }
                                if (payMode == 10 || payMode == 11) {
                                    payMode = 1;
                                } else {
                                    payMode = 2;
                                }
                                // Payment starts only when the response has pay info; otherwise
                                // nothing follows a successful trade.
                                wakeUpPay(url, payMode);
                            }
                        }

                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OrderConfirmActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(OrderConfirmActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Success only raises mPaySuccess for onResume. Platform 1 with code -5999 shows a toast and
     * stays on this page. Any other failure opens the failure page and finishes, but only when the
     * current address JSON parses to a Location.
     */
    public OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean result, int platform, int code, String msg, Map<String, Object> extras) {
            if (result) {
                // 支付成功处理
                mPaySuccess = true;
            } else {
                if (platform == 1 && code == -5999) {
                    ToastUtils.show(OrderConfirmActivity.this, R.string.no_weChat);
                } else {
                    // 支付失败处理
                    if (mMallAddress != null) {
                        String jsonData = mMallAddress.getJsonData();
                        if (!TextUtils.isEmpty(jsonData)) {
                            Location location = null;
                            try {
                                Gson gson = GsonUtil.createGson();
                                location = gson.fromJson(jsonData, Location.class);
                            } catch (Exception e) {
                            }
                            if (location != null) {
                                // Converts hundredths to a two-decimal string in the default
                                // locale, for example 12345 becomes "123.45".
                                String priceContent = String.format(Locale.getDefault(), "%.2f", mPayment / 100F);
                                String priceText = getResources().getString(R.string.str_mall_price, priceContent);
                                // mOrders comes from EduOrdersRes.getList(), which returns an
                                // ArrayList, so the cast matches what onAddOrderDone stored.
                                startActivity(PayFailedActivity.buildIntent(OrderConfirmActivity.this, location, priceText, (ArrayList<EduOrder>) mOrders, mSkuId));
                                finish();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts payment with the server URL as pay info, the mapped mode as platform and this
     * activity's callback field.
     */
    public final void wakeUpPay(String url, int payMode) {
        new PayAction().setPayInfo(url)
                .setPlatform(payMode)
                .setOnPayResultCallback(onPayResultCallback)
                .pay(this);
    }

    /**
     * Applies a create-order response. The pay-method rows are rebuilt only when the server sends
     * a non-empty list; otherwise the previous rows stay. If several infos are flagged selected,
     * the last one sets mPayType, and a null type counts as 2.
     */
    public final void onAddOrderDone(EduOrdersRes eduOrdersRes) {
        if (eduOrdersRes != null) {
            ArrayList<EduOrder> list = eduOrdersRes.getList();
            List<MallTradePayInfo> supportedPayInfos = eduOrdersRes.getSupportedPayInfos();
            if (supportedPayInfos != null && !supportedPayInfos.isEmpty()) {
                if (mPayMethodItems != null) {
                    mPayMethodItems.clear();
                }
                for (int i = 0; i < supportedPayInfos.size(); i++) {
                    MallTradePayInfo info = supportedPayInfos.get(i);
                    if (info != null) {
                        if (info.isSelected()) {
                            mPayType = info.getType() == null ? 2 : info.getType();
                        }
                        PayMethodListItem item = new PayMethodListItem(0, this, info);
                        if (mPayMethodItems != null) {
                            mPayMethodItems.add(item);
                        }
                    }
                }
                mPayMethodAdapter.notifyDataSetChanged();
            }
            // Submit is disabled when isAllOrderFaraway reports that every goods item is faraway,
            // and enabled otherwise.
            if (isAllOrderFaraway(list)) {
                setSubmitBtnState(false);
            } else {
                setSubmitBtnState(true);
            }

            MallCouponData couponData = eduOrdersRes.getCoupon();
            couponId = (couponData == null || couponData.getId() == null) ? 0 : couponData.getId();
            mMallOrderTip = eduOrdersRes.getOrderTip();
            // Must run before updateList, which formats mAmount, mPostFee and mPayment from the
            // fields this call fills.
            initData(eduOrdersRes);
            mOrders = eduOrdersRes.getList();
            updateList(eduOrdersRes.getList());
        }

    }

    /**
     * Draws the response, using only the first order's receiver, seller and first goods item. A
     * null or empty list shows the non-network empty view instead.
     */
    public final void updateList(ArrayList<EduOrder> list) {
        if (list != null && !list.isEmpty()) {
            EduOrder eduOrder = list.get(0);
            if (eduOrder != null) {
                Location receiver = eduOrder.getReceiver();
                if (receiver != null) {
                    // The address is replaced by the server's receiver. If serialising it fails,
                    // mMallAddress stays non-null with no JSON, so submit falls into the
                    // add-address dialog.
                    mMallAddress = new MallAddress();
                    String jsonData = null;
                    Gson gson = GsonUtil.createGson();
                    try {
                        jsonData = gson.toJson(receiver, Location.class);

                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(jsonData)) {
                        mMallAddress.setJsonData(jsonData);
                        ViewUtils.setViewVisible(mAddressLayout);
                        ViewUtils.setViewGone(mNoAddressLayout);
                        setReceiverData();
                    } else {
                        ViewUtils.setViewVisible(mNoAddressLayout);
                        ViewUtils.setViewGone(mAddressLayout);
                    }

                }
                MallSeller seller = eduOrder.getSeller();
                if (seller != null) {
                    mTvCourseTitle.setText(seller.getNick());
                }
                List<MallGoods> goodsList = eduOrder.getGoodsList();
                if (goodsList != null && !goodsList.isEmpty()) {
                    MallGoods mallGoods = goodsList.get(0);
                    if (mallGoods != null) {
                        //属性
                        String propSet = mallGoods.getPropSet();
                        if (!TextUtils.isEmpty(propSet)) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(propSet);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            StringBuilder courseDetailBuilder = new StringBuilder();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        String value = jsonArray.getJSONObject(i).getString("value");
                                        if (!TextUtils.isEmpty(value)) {
                                            courseDetailBuilder.append(value);
                                            courseDetailBuilder.append(" ");
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                if (!TextUtils.isEmpty(courseDetailBuilder.toString())) {
                                    mTvCourseDetail.setText(courseDetailBuilder.toString());
                                }
                            }
                        }

                        //图片
                        String url = mallGoods.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            FileItem fileItem = new FileItem(0, 0);
                            // A URL containing "http" is loaded as a link; any other string is
                            // handed to FileItem as its gson data.
                            if (url.contains("http")) {
                                fileItem.url = url;
                            } else {
                                fileItem.gsonData = url;
                            }
                            // Width and height come from the same dimension, so the thumbnail is
                            // requested square.
                            fileItem.displayWidth = fileItem.displayHeight = getResources()
                                    .getDimensionPixelOffset(R.dimen.default_size_course_img);
                            fileItem.fitType = 1;
                            ImageLoaderUtil.loadImage(this, fileItem, mThumbTarget);

                        } else {
                            mIvCourseImg.setBackgroundColor(0xFFE0E0E0);
                        }

                        //课程名字
                        String title = mallGoods.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            mTvCourseName.setText(title);
                        }
                        //num
                        Integer num = mallGoods.getNum();
                        if (num != null) {
                            mTvCourseNum.setText(getResources().getString(R.string.good_num, num));
                        }
                        //price
                        Long price = mallGoods.getPrice();
                        if (price != null) {
                            // Price is in hundredths, so 1999 shows as "19.99". The decimal
                            // separator follows the default locale.
                            float index = price * 1.0F / 100F;
                            String coursePrice = String.format(Locale.getDefault(), "%.2f", index);
                            String coursePriceText = getResources().getString(R.string.str_mall_price, coursePrice);
                            mTvCoursePrice.setText(coursePriceText);

                        }
                    }

                }
            }
            //课程 总价mAmount
            float index = mAmount / 100F;
            String courseTotal = String.format(Locale.getDefault(), "%.2f", index);
            String courseTotalText = getResources().getString(R.string.str_mall_price, courseTotal);
            mTvCourseTotal.setText(courseTotalText);

            //运费
            float postIndex = mPostFee / 100F;
            String postFee = String.format(Locale.getDefault(), "%.2f", postIndex);
            String postFeeText = getResources().getString(R.string.str_post_cost, postFee);
            mTvTransportCost.setText(postFeeText);
            //总计
            float totalIndex = mPayment / 100F;
            String allCost = String.format(Locale.getDefault(), "%.2f", totalIndex);
            String allCostText = getResources().getString(R.string.str_mall_price, allCost);
            mTvAllCost.setText(allCostText);

            mTvBottomPrice.setText(allCostText);

        } else {
            showEmptyView(false);
        }
    }

    /**
     * Receives the thumbnail. A null bitmap, the placeholder and a load error all fall back to a
     * solid grey background on the course image.
     */
    public ITarget<Bitmap> mThumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int hashId) {
            if (result != null) {
                mIvCourseImg.setImageBitmap(result);
            } else {
                mIvCourseImg.setBackgroundColor(0xFFE0E0E0);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int hashId) {
            mIvCourseImg.setBackgroundColor(0xFFE0E0E0);
        }

        @Override
        public void loadError(Drawable errorDrawable, int hashId) {

            mIvCourseImg.setBackgroundColor(0xFFE0E0E0);
        }
    };

    /**
     * Overload of the no-argument initData that copies response fields. Numeric values are
     * assigned only when non-null, so earlier values persist, while coupon and rebate fields are
     * copied as they are, including null. Order details come from the first order only.
     */
    public void initData(EduOrdersRes eduOrdersRes) {
        if (eduOrdersRes != null) {
            if (eduOrdersRes.getAmount() != null) {
                mAmount = eduOrdersRes.getAmount();
            }
            if (eduOrdersRes.getPostfee() != null) {
                mPostFee = eduOrdersRes.getPostfee();
            }
            if (eduOrdersRes.getDiscount() != null) {
                mDiscount = eduOrdersRes.getDiscount();
            }
            if (eduOrdersRes.getPayment() != null) {
                mPayment = eduOrdersRes.getPayment();
            }
            if (eduOrdersRes.getRebate() != null) {//立减
                mRebate = eduOrdersRes.getRebate();
            }
            //满减
            mFullRebateData = eduOrdersRes.getRebateData();
            mRebateItems = eduOrdersRes.getRebateItems();
            //优惠券
            mUserCouponData = eduOrdersRes.getCoupon();
            mCanUserCouponItems = eduOrdersRes.getCouponItems();
            List<EduOrder> eduOrders = eduOrdersRes.getList();
            if (eduOrders != null && !eduOrders.isEmpty()) {
                EduOrder order = eduOrders.get(0);
                if (order != null) {
                    mOrderStatusText = order.getStatusText();
                    mOrderCreateTime = order.getCreateTime();

                    mLogisticsCompany = order.getLogisticsCompany();
                    mMallOrderDetailExpressInfo = order.getOrderDetailExpressInfo();
                    mInvoiceNo = order.getInvoiceNo();
                    if (order.getStatus() != null) {
                        mOrderStatue = order.getStatus();
                    }
                    if (order.getTrackStatus() != null) {
                        mOrderTrack = order.getTrackStatus();
                    }
                    if (order.getReject() != null) {
                        mOrderReject = order.getReject();
                    }

                    mIMUrl = order.getImUrl();
                    MallSeller seller = order.getSeller();
                    if (seller != null) {
                        mPhone = seller.getPhone();
                    }
                    if (order.getOid() != null) {
                        mCurOid = order.getOid();
                    }
                    // Defaults to 0 when the order carries no source.
                    int source = 0;
                    if (order.getSource() != null) {
                        source = order.getSource();
                    }
                    mOrderSource = source;

                    mCommented = MallUtils.commented(order);
                }
            }

        }

    }

    public int mOrderSource;

    /**
     * Pairs the enabled state with its colour, blue when enabled and light grey when disabled, so
     * the button's look matches whether it accepts taps.
     */
    public final void setSubmitBtnState(boolean enabled) {
        if (mTvPay == null) {
            return;
        }
        mTvPay.setEnabled(enabled);
        if (enabled) {
            mTvPay.setBackgroundColor(0xFF536DFE);
        } else {
            mTvPay.setBackgroundColor(0xFFC8C8C8);
        }
    }

    /**
     * Returns true when every goods item of every order is faraway according to MallUtils, and
     * false as soon as one is not. A null list gives false, but an empty list, or orders whose
     * goods are all null, gives true and so disables submit.
     */
    public final boolean isAllOrderFaraway(ArrayList<EduOrder> list) {
        if (list == null) {
            return false;
        }
        boolean isAll = true;
        for (EduOrder eduOrder : list) {
            if (eduOrder == null) {
                continue;
            }
            List<MallGoods> goodsList = eduOrder.getGoodsList();
            if (goodsList == null) {
                continue;
            }
            for (MallGoods g : goodsList) {
                if (!MallUtils.isFarawayLocal(g)) {
                    isAll = false;
                    break;
                }
            }
            if (!isAll) {
                break;
            }
        }
        return isAll;
    }

    /**
     * Shows the clickable empty view, with netError choosing its style. A tap retries loadData
     * only when no create-order request is pending.
     */
    public final void showEmptyView(boolean netError) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, netError, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mAddOrderRequestId == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Math_Order_Confirm";
    }
}
