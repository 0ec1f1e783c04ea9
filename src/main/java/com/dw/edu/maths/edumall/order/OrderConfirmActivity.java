/*
 * Builds and submits an order for one course SKU passed in the launching intent, then starts
 * payment and moves to a success or failure page. On create, loadData sends an add-order request
 * made of the SKU plus its package models. The response fills the amount fields through
 * initData(EduOrdersRes), then updateList renders the first order's goods, receiver, coupon and
 * pay-method list. Address or coupon changes come back through onActivityResult and are resent as
 * an order update, whose response goes through the same path again. Tapping pay sends a trade
 * request, whose reply either asks the server to pay or hands the pay info to PayAction; that
 * result reaches onPayResultCallback, which works with onResume to finish on success. Each network
 * request stores its id in a field, and the matching message receiver only acts when the returned
 * id equals that field, then resets it to zero.
 */
package com.dw.edu.maths.edumall.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.course.api.CourseSku;
import com.dw.edu.maths.edubean.course.api.CourseSkuModel;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallCouponItem;
import com.dw.edu.maths.edubean.mall.api.MallCouponModel;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateData;
import com.dw.edu.maths.edubean.mall.api.MallFullRebateItem;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallOrderDetailExpressInfo;
import com.dw.edu.maths.edubean.mall.api.MallOrderTip;
import com.dw.edu.maths.edubean.mall.api.MallSeller;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduTrade;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edubean.pay.PayHBFQInfo;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.coupon.AvailableCouponActivity;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiHolder;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiItem;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListAdapter;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 确认提交页面
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener,
        PayMethodHuabeiHolder.HuaBeiClickListener {

    private TextView mTvReceiverName;
    private TextView mTvReceiverPhone;
    private TextView mTvReceiverAddress;
    private TextView mTvPay;//提交订单

    private View mNoAddressLayout;
    private View mAddressLayout;

    private ImageView mIvCourseImg;
    private TextView mTvCourseTitle;
    private TextView mTvCourseName;
    private TextView mTvCourseDetail;
    private TextView mTvCoursePrice;
    private TextView mTvCourseNum;
    private TextView mTvCourseTotal;
    private TextView mTvTransportCost;
    private TextView mTvAllCost;
    private TextView mTvBottomPrice;
    private RecyclerListView mRvPayMethod;
    private PayMethodListAdapter mPayMethodAdapter;
    private View mLoadingView;
    private View mEmptyView;

    /**
     * Read from the intent in initData; when it is null, loadData sends nothing and the screen
     * keeps its initial state.
     */
    private CourseSku mCourseSku;
    /**
     * List of orders from the latest add or update response. The pay click writes the receiver
     * into each of them before sending the trade, and goPayFailedPage hands them to the failure
     * page.
     */
    private List<EduOrder> mOrders;
    /**
     * The same list instance is given to the adapter in initViews and rebuilt in place by
     * updateList (clear then add), so the adapter never needs a new list.
     */
    private List<BaseItem> mPayMethodItems;
    private MallAddress mMallAddress = null;

    /**
     * Minus one means no coupon. It is sent with the trade, passed to the coupon picker, and
     * compared with the picker's result so an unchanged choice triggers no update.
     */
    private long mCpId = -1L;//当前选中优惠券id
    /**
     * Request ids for the four calls; zero means nothing pending. Each receiver acts only when the
     * message's requestId is non-zero and equal to the stored id, so replies to other screens'
     * requests are ignored.
     */
    private int mAddOrderRequestId = 0;
    private int mAddTradeRequestId = 0;
    private int mUpdateOrderRequestId = 0;
    private int mEduTradePayRequestId = 0;

    /**
     * Set when a successful pay result arrives while the activity is not resumed, so onResume can
     * finish the flow later.
     */
    private boolean mPaySuccess = false;
    /**
     * Empty until the first order response supplies the goods' tracking info; pageViewTrackLog
     * skips logging while it is empty.
     */
    private String addLogTrackInfo = "";

    private Long mSkuId;
    /**
     * Order id taken from the first order of the trade response and passed to PaySuccessActivity.
     */
    private long mOrderId; //订单ID
    /**
     * First order of the latest response. Address and coupon changes are written into this object
     * and the whole order is sent back through updateEduOrders.
     */
    private EduOrder mEduOrder;
    /**
     * Pay type sent with the trade. It comes from the server's selected pay info, from a click in
     * the pay-method list, and is also copied into mEduOrder before each update request.
     */
    private int mPayType;
    /**
     * JSON of the chosen installment entry, set from the server's selected entry, from the
     * holder's click callback or from setDefaultExtraData, and sent as extra info with the trade.
     */
    private String mPayExtraInfo;
    private long couponId;

    /**
     * Filled by initData(EduOrdersRes) from the order response.
     */
    protected List<MallFullRebateItem> mRebateItems;//满减多档条目
    protected List<MallCouponItem> mCanUserCouponItems;//可用代金券列表条目
    protected String mOrderStatusText; //订单状态描述
    protected Date mOrderCreateTime; //订单创建时间
    protected MallOrderDetailExpressInfo mMallOrderDetailExpressInfo;
    protected String mLogisticsCompany; //物流公司
    protected String mInvoiceNo; //物流编号
    /**
     * Order id used for the coupon picker; set to -1 when the first order has no id.
     */
    private long mOId;//订单ID
    protected long mCurOid;
    /**
     * Amounts are whole cents and are divided by 100 for display; for example 12990 shows as
     * "129.90".
     */
    protected long mAmount;//单品总金额
    protected long mPostFee;//邮费
    protected long mDiscount;//优惠金额
    protected long mPayment;//实际付款金额
    protected long mRebate;//满减优惠
    protected int mOrderStatue = -1;// 订单状态
    protected int mOrderTrack = -1;//商家创建物流
    protected int mOrderReject;//拒收和退货状态
    protected int mOrderSource;
    protected MallOrderTip mMallOrderTip;

    protected String mIMUrl;//联系客服
    protected String mPhone;//联系客服
    protected MallFullRebateData mFullRebateData; // 满减依据信息
    protected MallCouponData mUserCouponData; //代金券数据对象
    protected boolean mCommented = false; //是否已评论

    private View mCouponView;
    private TextView mTvCouponValue; //优惠券
    private View mCouponChooseView;
    private TextView mTvCouponChoose; //选择优惠券

    /**
     * Minus one means no period chosen. It survives list rebuilds, so each new huabei item is
     * created with the last chosen period.
     */
    private int mSelectHuaBeiId = -1;//选中的花呗期数

    /**
     * Image-loader target for the goods thumbnail: a loaded bitmap is shown, while a null bitmap,
     * the placeholder stage and an error all fall back to a flat grey background.
     */
    ITarget<Bitmap> mThumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestCode) {
            if (bitmap != null) {
                mIvCourseImg.setImageBitmap(bitmap);
            } else {
                mIvCourseImg.setBackgroundColor(0xffe0e0e0);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {
            mIvCourseImg.setBackgroundColor(0xffe0e0e0);
        }

        @Override
        public void loadError(Drawable error, int requestCode) {
            mIvCourseImg.setBackgroundColor(0xffe0e0e0);
        }
    };
    /**
     * True only between onResume and the next onPause or onStop.
     */
    private boolean mAppResume = false;
    /**
     * Set when any pay result arrives; onResume checks it to handle a success that came in while
     * the activity was in the background.
     */
    private boolean mReceiverCallBack = false;

    /**
     * Receives the result from PayAction started by wakeUpPay.
     */
    private OnPayResultCallback onPayResultCallback = new OnPayResultCallback() {
        @Override
        public void onPayResult(boolean isSuccess, int platform, int errorCode, String errorMsg,
                                Map<String, Object> extras) {
            mReceiverCallBack = true;
            if (isSuccess) {
                mPaySuccess = true;
                // On success the page jumps only if the activity is resumed; otherwise both flags
                // stay set and onResume does the jump, so the navigation happens when the activity
                // is in front.
                if (mAppResume) {
                    mPaySuccess = false;
                    mReceiverCallBack = false;
                    // 支付成功
                    startActivity(PaySuccessActivity.buildIntent(OrderConfirmActivity.this, mSkuId, mOrderId));
                    finish();
                }

            } else {
                // 用户主动取消支付时不上报
                if ((platform == 2 && errorCode != 6001)
                        || (platform == 1 && errorCode != -2)) {
                    // Failures are reported under selfMonitor with monitorId "errorCode:platform",
                    // except the two code and platform pairs in the condition; for example
                    // platform 1 with code -1 is reported as "-1:1".
                    HashMap<String, String> map = new HashMap<>(2);
                    map.put("monitorType", "Pay_Fail");
                    map.put("monitorId", errorCode + ":" + platform);
                    AliAnalytics.logMallEventV3(getPageName(), "selfMonitor",
                            null, map);
                }

                // Platform 1 with code -5999 only shows the no_weChat toast and leaves this page
                // open; every other failure goes to the failure page.
                if (platform == 1 && errorCode == -5999) {
                    ToastUtils.show(OrderConfirmActivity.this, R.string.no_weChat);
                    return;
                }
                // 跳转支付失败页面
                goPayFailedPage();
            }
        }
    };

    //支付失败跳转
    public void goPayFailedPage() {
        // Navigates only when a receiver address exists and its JSON parses to a Location. With a
        // null address, empty JSON or a failed parse, nothing happens and this activity stays
        // open.
        if (mMallAddress != null) {
            String data = mMallAddress.getJsonData();
            if (!TextUtils.isEmpty(data)) {
                Location location = null;
                try {
                    Gson gson = GsonUtil.createGson();
                    location = gson.fromJson(data, Location.class);
                } catch (Exception ignored) {
                }

                if (location != null) {
                    // The payment is formatted from cents, e.g. mPayment 5000 gives "50.00" inside
                    // str_mall_price; mOrders is cast to ArrayList for the intent extra.
                    startActivity(PayFailedActivity.buildIntent(OrderConfirmActivity.this,
                            location, getResources().getString(R.string.str_mall_price,
                                    String.format(Locale.getDefault(), "%.2f", (float) mPayment / 100)),
                            (ArrayList<EduOrder>) mOrders, mSkuId));
                    finish();
                }
            }
        }
    }

    /**
     * The order matters: initData must set mCourseSku before loadData reads it, and initViews must
     * create the loading and address views before loadData changes their visibility.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        initData();
        initViews();
        loadData();
    }

    /**
     * Logs the page view and completes a pay success that arrived while paused, clearing both
     * flags first so it runs once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageViewTrackLog();
        mAppResume = true;
        if (mReceiverCallBack) {
            mReceiverCallBack = false;
            if (mPaySuccess) {
                mPaySuccess = false;
                // 支付成功
                startActivity(PaySuccessActivity.buildIntent(OrderConfirmActivity.this, mSkuId, mOrderId));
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
     * Dropping the callback reference stops this activity from holding onto it after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        onPayResultCallback = null;
    }

    /**
     * Reads the SKU stored by buildIntent under the same key; mSkuId stays null if the extra is
     * missing.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCourseSku = (CourseSku) intent.getSerializableExtra("extra_sku_info");
            if (mCourseSku != null) {
                mSkuId = mCourseSku.getModelId();
            }
        }
    }

    /**
     * Binds the views, sets the title bar's back action and colour, and wires the pay-method list
     * to its adapter.
     */
    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleBarBackgroundColor(Color.parseColor("#F8F8F8"));

        mNoAddressLayout = findViewById(R.id.no_address_layout);
        mNoAddressLayout.setOnClickListener(this);
        mAddressLayout = findViewById(R.id.address_layout);
        mAddressLayout.setOnClickListener(this);
        mTvReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = (TextView) findViewById(R.id.tv_receiver_phone);
        mTvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address_detail);
        mTvPay = (TextView) findViewById(R.id.tv_pay);
        mTvPay.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        mIvCourseImg = (ImageView) findViewById(R.id.iv_course_img);
        mTvCourseTitle = (TextView) findViewById(R.id.tv_course_title);
        mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
        mTvCourseDetail = (TextView) findViewById(R.id.tv_edustudy_course_detail);
        mTvCoursePrice = (TextView) findViewById(R.id.tv_course_price);
        mTvCourseNum = (TextView) findViewById(R.id.tv_course_number);
        mTvCourseTotal = (TextView) findViewById(R.id.tv_course_cost);
        mTvTransportCost = (TextView) findViewById(R.id.tv_transport_cost);
        mTvAllCost = (TextView) findViewById(R.id.tv_total_cost);

        mRvPayMethod = (RecyclerListView) findViewById(R.id.rv_pay_method);
        // The list reports that it cannot scroll vertically, so it never scrolls on its own.
        mRvPayMethod.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mRvPayMethod.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores clicks before the list is filled or with a position outside it.
                if (mPayMethodItems == null || position < 0 || position >= mPayMethodItems.size()) {
                    return;
                }
                // Walks every item so that only the clicked one ends up selected; if the clicked
                // item matches neither type, mPayType keeps its earlier value.
                for (int i = 0; i < mPayMethodItems.size(); i++) {
                    BaseItem baseItem = mPayMethodItems.get(i);
                    if (i == position) {
                        if (baseItem.itemType == PayMethodListAdapter.TYPE_PAY_METHOD && baseItem instanceof PayMethodListItem) {
                            ((PayMethodListItem) baseItem).setSelected(true);
                            // Plain items (TYPE_PAY_METHOD) carry their own pay type.
                            mPayType = ((PayMethodListItem) baseItem).getPayType();
                        } else if (baseItem.itemType == PayMethodListAdapter.TYPE_PAY_HUABEI && baseItem instanceof PayMethodHuabeiItem) {
                            ((PayMethodHuabeiItem) baseItem).setSelected(true);
                            ((PayMethodHuabeiItem) baseItem).setSelectHuaBeiFqId(mSelectHuaBeiId);
                            ((PayMethodHuabeiItem) baseItem).setHideHuaBeiList(false);
                            // Choosing the PayMethodHuabeiItem (TYPE_PAY_HUABEI) sets pay type 30,
                            // restores the last chosen period id and shows its period list.
                            // Leaving it hides the list again.
                            mPayType = 30;
                        }
                    } else {
                        if (baseItem.itemType == PayMethodListAdapter.TYPE_PAY_METHOD && baseItem instanceof PayMethodListItem) {
                            ((PayMethodListItem) baseItem).setSelected(false);
                        } else if (baseItem.itemType == PayMethodListAdapter.TYPE_PAY_HUABEI && baseItem instanceof PayMethodHuabeiItem) {
                            ((PayMethodHuabeiItem) baseItem).setSelected(false);
                            ((PayMethodHuabeiItem) baseItem).setHideHuaBeiList(true);
                        }
                    }
                }
                // One full refresh redraws both the newly selected and the deselected rows.
                mPayMethodAdapter.notifyDataSetChanged();
            }
        });

        // Created empty here; updateList fills it after the first order response.
        mPayMethodItems = new ArrayList<>();
        mPayMethodAdapter = new PayMethodListAdapter(mRvPayMethod, this);
        mPayMethodAdapter.setItems(mPayMethodItems);
        mRvPayMethod.setAdapter(mPayMethodAdapter);

        mTvBottomPrice = (TextView) findViewById(R.id.tv_price);

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);

        mCouponView = findViewById(R.id.coupon_view);
        mTvCouponValue = (TextView) findViewById(R.id.tv_coupon);

        mCouponChooseView = findViewById(R.id.coupon_choose_view);
        mCouponChooseView.setOnClickListener(this);
        mTvCouponChoose = (TextView) findViewById(R.id.tv_coupon_choose);
    }

    /**
     * Renders the first order of a response: pay methods, receiver, seller, goods, coupon, then
     * the totals from the fields set by initData(EduOrdersRes), which must run first.
     */
    private void updateList(ArrayList<EduOrder> eduOrdersList) {
        // A null or empty list shows the empty view without the retry button and skips all
        // rendering, the totals included.
        if (eduOrdersList == null || eduOrdersList.isEmpty()) {
            showEmptyView(false);
            return;
        }

        // Only the first order is shown, even if the response has several.
        mEduOrder = eduOrdersList.get(0);
        if (mEduOrder != null) {
            List<MallTradePayInfo> eduTradePayInfoList = mEduOrder.getSupportedPayInfos();
            if (eduTradePayInfoList != null && !eduTradePayInfoList.isEmpty()) {
                if (mPayMethodItems != null) {
                    // Cleared before refilling so that a later update response does not duplicate
                    // rows.
                    mPayMethodItems.clear();
                }
                for (int i = 0; i < eduTradePayInfoList.size(); i++) {
                    MallTradePayInfo payInfo = eduTradePayInfoList.get(i);
                    if (payInfo != null) {
                        if (payInfo.isSelected()) {
                            // The pay info marked selected sets mPayType, with a null type meaning
                            // 2. If none is marked, mPayType keeps its previous value, which
                            // starts at 0.
                            mPayType = payInfo.getType() == null ? 2 : payInfo.getType();
                        }
                        if (payInfo.getType() != null && payInfo.getType() == 30) {
                            // The last argument hides the period list unless mPayType is 30 at
                            // this point in the loop.
                            PayMethodHuabeiItem huabeiItem = new PayMethodHuabeiItem(PayMethodListAdapter.TYPE_PAY_HUABEI, mSelectHuaBeiId, this, payInfo, true, mPayType != 30);
                            if (mPayMethodItems != null) {
                                mPayMethodItems.add(huabeiItem);
                            }
                            String data = payInfo.getData();
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = GsonUtil.createGson();

                                ArrayList<PayHBFQInfo> list = null;
                                try {
                                    // The data is parsed as a JSON array of installment entries;
                                    // bad JSON is swallowed, leaving the list null so no period is
                                    // restored.
                                    list = gson.fromJson(data, new TypeToken<ArrayList<PayHBFQInfo>>() {
                                    }.getType());
                                } catch (Exception ignored) {
                                }

                                if (list != null) {
                                    for (int j = 0, size = list.size(); j < size; j++) {
                                        PayHBFQInfo info = list.get(j);
                                        // A null selected flag counts as false; if several entries
                                        // are selected, the last one sets both the period id and
                                        // mPayExtraInfo.
                                        if (info != null && (info.getSelected() == null ? false : info.getSelected())) {
                                            mSelectHuaBeiId = info.getFqId() == null ? -1 : info.getFqId();
                                            mPayExtraInfo = gson.toJson(info);
                                        }
                                    }
                                }
                            }
                        } else {
                            PayMethodListItem payMethodListItem = new PayMethodListItem(PayMethodListAdapter.TYPE_PAY_METHOD, this, payInfo);
                            if (mPayMethodItems != null) {
                                mPayMethodItems.add(payMethodListItem);
                            }
                        }
                    }
                }
                mPayMethodAdapter.notifyDataSetChanged();
            }

            // The receiver is turned into JSON inside a new MallAddress. Without a receiver the
            // address views stay as loadData left them, showing the no-address layout.
            Location receiver = mEduOrder.getReceiver();
            if (receiver != null) {
                mMallAddress = new MallAddress();
                String jsonData = null;
                try {
                    jsonData = GsonUtil.createGson().toJson(receiver, Location.class);
                } catch (Exception ignored) {
                }
                if (!TextUtils.isEmpty(jsonData)) {
                    mMallAddress.setJsonData(jsonData);
                    ViewUtils.setViewVisible(mAddressLayout);
                    ViewUtils.setViewGone(mNoAddressLayout);

                    // Runs only after mMallAddress holds JSON, which setReceiverData reads.
                    setReceiverData();
                } else {
                    ViewUtils.setViewVisible(mNoAddressLayout);
                    ViewUtils.setViewGone(mAddressLayout);
                }
            }

            mOId = mEduOrder.getOid() == null ? -1 : mEduOrder.getOid();
            MallSeller seller = mEduOrder.getSeller();
            if (seller != null) {
                mTvCourseTitle.setText(seller.getNick());
            }

            List<MallGoods> goodsList = mEduOrder.getGoodsList();
            if (goodsList != null && !goodsList.isEmpty()) {
                MallGoods mallGoods = goodsList.get(0);
                if (mallGoods != null) {
                    // propSet is a JSON array of objects; every non-empty "value" is joined with a
                    // trailing space, e.g. [{"value":"A"},{"value":"B"}] gives "A B ". Entries
                    // without "value" throw and are skipped, and if nothing is collected the
                    // detail text is left unchanged.
                    String propSet = mallGoods.getPropSet();
                    if (!TextUtils.isEmpty(propSet)) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(propSet);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String value = jsonObject.getString("value");
                                    if (!TextUtils.isEmpty(value)) {
                                        stringBuilder.append(value);
                                        stringBuilder.append(" ");
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(stringBuilder.toString())) {
                            mTvCourseDetail.setText(stringBuilder.toString());
                        }
                    }

                    String url = mallGoods.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // A URL starting with "http" is loaded directly; anything else is handed
                        // to the loader as gsonData. Both load at the square default course image
                        // size.
                        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.default_size_course_img);
                        FileItem fileItem = new FileItem(0, 0);
                        if (url.startsWith("http")) {
                            fileItem.url = url;
                        } else {
                            fileItem.gsonData = url;
                        }
                        fileItem.displayWidth = dimensionPixelOffset;
                        fileItem.displayHeight = dimensionPixelOffset;
                        fileItem.fitType = 1;
                        ImageLoaderUtil.loadImage(this, fileItem, mThumbTarget);
                    } else {
                        mIvCourseImg.setBackgroundColor(0xffe0e0e0);
                    }

                    String title = mallGoods.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        mTvCourseName.setText(title);
                    }

                    Integer num = mallGoods.getNum();
                    if (num != null) {
                        mTvCourseNum.setText(getResources().getString(R.string.good_num, num));
                    }

                    Long price = mallGoods.getPrice();
                    if (price != null) {
                        // Price in cents to two decimals, e.g. 9900 gives "99.00".
                        float v = (float) price * 1.0f / 100;
                        mTvCoursePrice.setText(getResources().getString(R.string.str_mall_price,
                                String.format(Locale.getDefault(), "%.2f", v)));
                    }

                    // On the first response onResume has already run with empty tracking info and
                    // logged nothing, so the view is logged here once; later updates only refresh
                    // the info.
                    if (TextUtils.isEmpty(addLogTrackInfo)) {
                        addLogTrackInfo = mallGoods.getLogTrackInfo();
                        pageViewTrackLog();
                    } else {
                        addLogTrackInfo = mallGoods.getLogTrackInfo();
                    }
                }
            }

            List<MallCouponItem> couponItems = mEduOrder.getCouponItems();//代金券列表
            // The coupon chooser is shown only when the order lists coupons.
            if (couponItems != null && !couponItems.isEmpty()) {
                ViewUtils.setViewVisible(mCouponChooseView);
            } else {
                ViewUtils.setViewGone(mCouponChooseView);
            }

            MallCouponData coupon = mEduOrder.getCoupon();
            if (coupon != null) {
                // A coupon without an id also counts as none (-1).
                mCpId = coupon.getCpid() == null ? -1 : coupon.getCpid();
                MallCouponModel model = coupon.getModel();
                if (model != null) {
                    String title = model.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        mTvCouponChoose.setText(title);
                    }
                    // Fee and condition are in cents; whole amounts drop the decimals, e.g. fee
                    // 500 gives "5" and 550 gives "5.50", condition 10000 gives "100". Missing
                    // values count as 0.
                    long couponDiscount = model.getFee() == null ? 0L : model.getFee();
                    long limitAmount = model.getCondition() == null ? 0L : model.getCondition();
                    String couponTotalFormat;
                    String couponLimitFormat;
                    if (couponDiscount % 100 == 0) {
                        couponTotalFormat = String.valueOf(couponDiscount / 100);
                    } else {
                        couponTotalFormat = String.format(Locale.getDefault(), "%.2f",
                                (float) couponDiscount * 1.0f / 100);
                    }
                    if (limitAmount % 100 == 0) {
                        couponLimitFormat = String.valueOf(limitAmount / 100);
                    } else {
                        couponLimitFormat = String.format(Locale.getDefault(), "%.2f",
                                (float) limitAmount * 1.0f / 100);
                    }
                    mTvCouponChoose.setText(getString(R.string.coupon_text, couponLimitFormat, couponTotalFormat));
                }
            } else {
                // With no coupon in the response, the selection is reset to -1 so the picker opens
                // with nothing chosen.
                mTvCouponChoose.setText(getString(R.string.do_not_use_coupon));
                mCpId = -1;
            }
        }

        // These totals are drawn even when the first order is null, from values kept by initData,
        // which skips missing fields.
        float itemCost = mAmount / 100f;
        mTvCourseTotal.setText(getResources().getString(R.string.str_mall_price,
                String.format(Locale.getDefault(), "%.2f", itemCost)));

        float postFee = mPostFee / 100f;
        mTvTransportCost.setText(getResources().getString(R.string.str_post_cost,
                String.format(Locale.getDefault(), "%.2f", postFee)));

        float payment = mPayment / 100f;
        mTvAllCost.setText(getResources().getString(R.string.str_mall_price,
                String.format(Locale.getDefault(), "%.2f", payment)));

        mTvBottomPrice.setText(getResources().getString(R.string.str_mall_price,
                String.format(Locale.getDefault(), "%.2f", payment)));

        // The discount row appears only for a positive discount, e.g. 300 shows "3.00".
        if (mDiscount > 0) {
            ViewUtils.setViewVisible(mCouponView);
            float discount = mDiscount / 100f;
            mTvCouponValue.setText(getResources().getString(R.string.coupon_value_format,
                    String.format(Locale.getDefault(), "%.2f", discount)));
        } else {
            ViewUtils.setViewGone(mCouponView);
        }
    }

    /**
     * Copies response values into fields; a null amount keeps the previous value, so a later
     * update response without a field leaves the earlier figure on screen. The first order's
     * status details are stored the same way.
     */
    private void initData(EduOrdersRes eduOrdersRes) {
        if (eduOrdersRes != null) {
            // 初始化数据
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

            if (eduOrdersRes.getRebate() != null) {
                mRebate = eduOrdersRes.getRebate();
            }
            mFullRebateData = eduOrdersRes.getRebateData();
            mRebateItems = eduOrdersRes.getRebateItems();
            mUserCouponData = eduOrdersRes.getCoupon();
            mCanUserCouponItems = eduOrdersRes.getCouponItems();

            List<EduOrder> mallOrderList = eduOrdersRes.getList();

            if (mallOrderList != null && !mallOrderList.isEmpty()) {
                EduOrder mallOrder = mallOrderList.get(0);

                if (mallOrder != null) {
                    mOrderStatusText = mallOrder.getStatusText();
                    mOrderCreateTime = mallOrder.getCreateTime();
                    mLogisticsCompany = mallOrder.getLogisticsCompany();
                    mMallOrderDetailExpressInfo = mallOrder.getOrderDetailExpressInfo();
                    mInvoiceNo = mallOrder.getInvoiceNo();
                    if (mallOrder.getStatus() != null) {
                        mOrderStatue = mallOrder.getStatus();
                    }
                    if (mallOrder.getTrackStatus() != null) {
                        mOrderTrack = mallOrder.getTrackStatus();
                    }
                    if (mallOrder.getReject() != null) {
                        mOrderReject = mallOrder.getReject();
                    }
                    mIMUrl = mallOrder.getImUrl();
                    MallSeller seller = mallOrder.getSeller();
                    if (seller != null) {
                        mPhone = seller.getPhone();
                    }
                    if (mallOrder.getOid() != null) {
                        mCurOid = mallOrder.getOid();
                    }
                    // A missing source is stored as 0.
                    mOrderSource = mallOrder.getSource() != null ? mallOrder.getSource() : 0;
                    mCommented = MallUtils.commented(mallOrder);
                }
            }
        }
    }

    /**
     * Enables or disables the pay button and switches its background between the enabled and
     * disabled colours; it does nothing before the view exists.
     */
    private void setSubmitBtnState(boolean canClick) {
        if (mTvPay == null) {
            return;
        }

        mTvPay.setEnabled(canClick);
        if (canClick) {
            mTvPay.setBackgroundColor(0xff536dfe);
        } else {
            mTvPay.setBackgroundColor(0xffc8c8c8);
        }
    }

    /**
     * True only when every goods item of every non-null order passes MallUtils.isFarawayLocal. A
     * null list gives false, while an empty list, or orders that are all null or have no goods,
     * gives true. The loops stop at the first goods item that fails the check.
     */
    private boolean isAllOrderFaraway(ArrayList<EduOrder> eduOrders) {
        boolean allFaraway = true;
        if (eduOrders == null) {
            return false;
        }
        for (EduOrder eduOrder : eduOrders) {
            if (eduOrder == null) {
                continue;
            }
            List<MallGoods> goodses = eduOrder.getGoodsList();
            if (goodses == null) {
                continue;
            }
            for (MallGoods goods : goodses) {
                if (!MallUtils.isFarawayLocal(goods)) {
                    allFaraway = false;
                    break;
                }
            }
            if (!allFaraway) {
                break;
            }
        }
        return allFaraway;
    }

    /**
     * The touch listener keeps touches from reaching views behind the empty view. Retry works only
     * while no add request is pending; it hides the empty view and sends the order again.
     */
    private void showEmptyView(boolean showButton) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView,
                this,
                true,
                showButton,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mAddOrderRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * Requires mMallAddress to be non-null. Province, city, district and street are joined with no
     * separator; empty parts are skipped, and a failed parse or empty fields leave the previous
     * text in place.
     */
    private void setReceiverData() {
        String data = mMallAddress.getJsonData();
        Gson gson = GsonUtil.createGson();
        Location location = null;
        try {
            location = gson.fromJson(data, Location.class);
        } catch (Exception ignored) {
        }

        if (location != null) {
            if (!TextUtils.isEmpty(location.getName())) {
                mTvReceiverName.setText(location.getName());
            }

            if (!TextUtils.isEmpty(location.getPhone())) {
                mTvReceiverPhone.setText(location.getPhone());
            }

            StringBuilder addressDetail = new StringBuilder();
            if (!TextUtils.isEmpty(location.getProvince())) {
                addressDetail.append(location.getProvince());
            }

            if (!TextUtils.isEmpty(location.getCity())) {
                addressDetail.append(location.getCity());
            }

            if (!TextUtils.isEmpty(location.getDistrict())) {
                addressDetail.append(location.getDistrict());
            }

            if (!TextUtils.isEmpty(location.getAddress())) {
                addressDetail.append(location.getAddress());
            }

            if (!TextUtils.isEmpty(addressDetail.toString())) {
                mTvReceiverAddress.setText(addressDetail.toString());
            }
        }
    }

    /**
     * The goods list starts with the SKU itself and adds each non-null package model, all with
     * quantity 1. Loading stays visible and the no-address layout is shown until the add reply
     * arrives.
     */
    private void loadData() {
        if (mCourseSku != null) {
            List<MallGoods> goodsList = new ArrayList<>();
            MallGoods mallGoods = new MallGoods();
            mallGoods.setNumIId(mCourseSku.getNumIId());
            mallGoods.setModelId(mCourseSku.getModelId());
            mallGoods.setNum(1);
            goodsList.add(mallGoods);
            //跟前课程的套餐包
            List<CourseSkuModel> skuModels = mCourseSku.getSkuModels();
            if (skuModels != null) {
                for (int i = 0; i < skuModels.size(); i++) {
                    CourseSkuModel model = skuModels.get(i);
                    if (model == null) {
                        continue;
                    }
                    MallGoods goods = new MallGoods();
                    goods.setNumIId(model.getNumIId());
                    goods.setModelId(model.getModelId());
                    goods.setNum(1);
                    goodsList.add(goods);
                }
            }

            mAddOrderRequestId = MallEngine.singleton().getMallMgr().addEduOrder(goodsList);
            ViewUtils.setViewVisible(mLoadingView);
            ViewUtils.setViewGone(mAddressLayout);
            ViewUtils.setViewVisible(mNoAddressLayout);
        }
    }

    /**
     * Add leads to the edit-address page under request code 170, whose result onActivityResult
     * handles like any address pick; cancel does nothing.
     */
    private void showAddAddressDialog() {
        String msgText = getString(R.string.no_address_and_add);
        BTDialogV2.showCommonDialog(this, getString(R.string.base_str_prompt), msgText, R.layout.bt_custom_hdialog, true,
                getString(R.string.add_address_btn_text), getString(R.string.base_str_cancel),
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

    /**
     * Starts payment on the given platform with the shared callback, so every result flows through
     * onPayResultCallback.
     */
    private void wakeUpPay(String payInfo, int platform) {
        PayAction action = new PayAction();
        action.setPayInfo(payInfo).
                setPlatform(platform)
                .setOnPayResultCallback(onPayResultCallback)
                .pay(OrderConfirmActivity.this);
    }

    /**
     * Handles both add and update replies. Submit is disabled when every goods item is faraway.
     * initData(EduOrdersRes) must run before updateList, which draws the amounts it sets.
     */
    private void onAddOrderDone(EduOrdersRes eduOrdersRes) {
        if (eduOrdersRes == null) {
            return;
        }

        // 商品全部为偏远地区时，提交按钮置灰
        if (isAllOrderFaraway(eduOrdersRes.getList())) {
            setSubmitBtnState(false);
        } else {
            setSubmitBtnState(true);
        }

        MallCouponData data = eduOrdersRes.getCoupon();
        if (data == null || data.getId() == null) {
            couponId = 0;
        }

        mMallOrderTip = eduOrdersRes.getOrderTip();
        initData(eduOrdersRes);
        mOrders = eduOrdersRes.getList();
        updateList(eduOrdersRes.getList());
    }

    /**
     * The extra key must match the one read in initData.
     */
    public static Intent buildIntent(Context context, CourseSku courseSku) {
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("extra_sku_info", courseSku);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 170: 地址选择/编辑, 187: 优惠券选择
        if (170 == requestCode) {
            // After showing the new address, its JSON is parsed and an update is sent with the new
            // receiver and current pay type. A parse failure opens the add-address dialog and
            // sends nothing; empty JSON sends a null receiver.
            if (data != null && resultCode == Activity.RESULT_OK) {
                mMallAddress = (MallAddress) data.getSerializableExtra("EXTRA_ADDRESS");
                if (mMallAddress != null) {
                    ViewUtils.setViewVisible(mAddressLayout);
                    ViewUtils.setViewGone(mNoAddressLayout);
                    setReceiverData();

                    String locData = mMallAddress.getJsonData();
                    Location location = null;
                    if (!TextUtils.isEmpty(locData)) {
                        Gson gson = GsonUtil.createGson();
                        try {
                            location = gson.fromJson(locData, Location.class);
                        } catch (Exception e) {
                            showAddAddressDialog();
                            return;
                        }
                    }

                    if (mEduOrder != null) {
                        mEduOrder.setReceiver(location);
                        mEduOrder.setPayType(mPayType);
                        ViewUtils.setViewVisible(mLoadingView);
                        mUpdateOrderRequestId = MallEngine.singleton().getMallMgr().updateEduOrders(mEduOrder);
                    }
                } else {
                    // An OK result without an address clears the selection, and the pay click will
                    // then ask for an address.
                    ViewUtils.setViewVisible(mNoAddressLayout);
                    ViewUtils.setViewGone(mAddressLayout);
                    mMallAddress = null;
                }
            }
        } else if (187 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Minus one means no coupon and is sent as a null cpid. An update is sent only
                // when the choice changed, e.g. mCpId 12 and picker result 12 sends nothing.
                long cpid = data.getLongExtra("extra_select_coupon_id", -1);
                if (mCpId != cpid && mEduOrder != null) {
                    MallCouponData couponData = new MallCouponData();
                    couponData.setCpid(cpid != -1 ? cpid : null);
                    mEduOrder.setCoupon(couponData);
                    mEduOrder.setPayType(mPayType);
                    ViewUtils.setViewVisible(mLoadingView);
                    mUpdateOrderRequestId = MallEngine.singleton().getMallMgr().updateEduOrders(mEduOrder);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);

        int clickID = v.getId();

        // Checks network, then requires an address whose JSON parses, before sending the trade
        // request.
        if (clickID == R.id.tv_pay) {
            //检查网络是否可用
            if (!NetWorkUtils.networkIsAvailable(this)) {
                ToastUtils.show(this, R.string.net_work_error);
                return;
            }
            // 收货地址
            if (mMallAddress == null) {
                showAddAddressDialog();
                return;
            }

            String data = mMallAddress.getJsonData();
            if (TextUtils.isEmpty(data)) {
                showAddAddressDialog();
                return;
            }

            Location location;
            try {
                location = GsonUtil.createGson().fromJson(data, Location.class);
            } catch (Exception e) {
                showAddAddressDialog();
                return;
            }

            // The parsed receiver is written into every order. When mOrders is null, because no
            // order response has arrived, nothing is sent and no waiting dialog appears.
            if (mOrders != null) {
                for (int i = 0, size = mOrders.size(); i < size; i++) {
                    EduOrder mallOrder = mOrders.get(i);
                    if (mallOrder != null) {
                        mallOrder.setReceiver(location);
                    }
                }

                // Sends the pay type, selected coupon id and installment extra info; the reply
                // arrives at the trade/add receiver.
                mAddTradeRequestId = MallEngine.singleton().getMallMgr().addEduTrade(mOrders, mPayType, mCpId, mPayExtraInfo);
                showBTWaittingDialog();
            }
        } else if (clickID == R.id.address_layout) {
            // Both address entries use request code 170, so their results share one branch in
            // onActivityResult.
            startActivityForResult(AddressListActivity.buildIntent(this,
                    mMallAddress,
                    AddressListActivity.COME_FROM_ORDER_CONFIRM),
                    170);
        } else if (clickID == R.id.no_address_layout) {
            startActivityForResult(EditAddressActivity.buildIntent(this,
                    null,
                    EditAddressActivity.COME_FROM_ORDER_CONFIRM),
                    170);
        } else if (clickID == R.id.coupon_choose_view) {
            // Opens the coupon picker with the current coupon and order id; the choice returns
            // under code 187.
            startActivityForResult(AvailableCouponActivity.buildIntent(this, mCpId, mOId),
                    187);
        }
    }

    /**
     * Registers one receiver per request path; each checks its own request id before touching the
     * screen.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/edu/orders/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);

                // Loading is hidden for every add message, even one whose request id does not
                // match.
                ViewUtils.setViewGone(mLoadingView);
                if (requestId != 0 && requestId == mAddOrderRequestId) {
                    mAddOrderRequestId = 0;

                    if (BaseActivity.isMessageOK(message)) {
                        EduOrdersRes eduOrdersRes = (EduOrdersRes) message.obj;
                        onAddOrderDone(eduOrdersRes);
                    } else {
                        // On failure a course purchase page request is sent with the current baby
                        // id (-1 when absent), the error text or code is shown, and the empty view
                        // appears with a retry button.
                        Long currentBabyId = new BTUrlHelper(OrderConfirmActivity.this).getCurrentBabyId();
                        MallEngine.singleton().getMallMgr().getCoursePurchasePage(currentBabyId == null ? -1 : currentBabyId);
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(OrderConfirmActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(OrderConfirmActivity.this, message.arg1);
                        }
                        showEmptyView(true);

                        HashMap<String, String> map = new HashMap<>(2);
                        map.put("monitorType", "Order_Add_Fail");
                        map.put("monitorId", String.valueOf(message.arg1));
                        AliAnalytics.logMallEventV3(getPageName(), "selfMonitor",
                                null, map);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mAddTradeRequestId) {
                    mAddTradeRequestId = 0;

                    // The waiting dialog shown by the pay click is closed here whether the trade
                    // succeeded or failed.
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(message)) {
                        EduTradeRes tradeRes = (EduTradeRes) message.obj;
                        if (tradeRes != null) {
                            // Stays -1 when the trade has no id, and that value is what a type 20
                            // pay request would send.
                            long tid = -1;
                            EduTrade trade = tradeRes.getTrade();
                            if (trade != null) {
                                List<EduOrder> orders = trade.getOrders();
                                if (orders != null && !orders.isEmpty()) {
                                    EduOrder order = orders.get(0);
                                    mOrderId = order.getOid();
                                }

                                if (trade.getTid() != null) {
                                    tid = trade.getTid();
                                }

                                AliAnalytics.logStudyEventV3(getPageName(), "Click",
                                        trade.getLogTrackInfo(), null);
                            }

                            MallTradePayInfo payInfo = tradeRes.getPayInfo();
                            if (payInfo != null) {
                                String info = payInfo.getUrl();

                                // A null type counts as 2. Type 20 asks the server to pay the
                                // trade; types 10 and 11 go to platform 1 and all other types to
                                // platform 2.
                                int type = payInfo.getType() == null ? 2 : payInfo.getType();

                                // 20 由服务端直接完成支付，其余拉起第三方支付
                                if (type == 20) {
                                    mEduTradePayRequestId = MallEngine.singleton().getMallMgr().payEduTrade(tid);
                                } else {
                                    int platform = 2;
                                    if (type == 10 || type == 11) {
                                        platform = 1;
                                    }
                                    wakeUpPay(info, platform);
                                }
                            }
                        }

                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(OrderConfirmActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(OrderConfirmActivity.this, message.arg1);
                        }

                        HashMap<String, String> map = new HashMap<>(2);
                        map.put("monitorType", "Trade_Add_Fail");
                        map.put("monitorId", String.valueOf(message.arg1));
                        AliAnalytics.logMallEventV3(getPageName(), "selfMonitor",
                                null, map);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/edu/orders/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mUpdateOrderRequestId) {
                    mUpdateOrderRequestId = 0;
                    // Only success is handled; a failed update just hides loading and leaves the
                    // previous order data on screen.
                    ViewUtils.setViewGone(mLoadingView);
                    if (BaseActivity.isMessageOK(message)) {
                        EduOrdersRes ordersRes = (EduOrdersRes) message.obj;
                        onAddOrderDone(ordersRes);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/edu/trade/pay", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int requestId = message.getData().getInt("requestId", 0);
                // Closes the waiting dialog; success opens the success page and finishes, failure
                // goes to the failure page and shows the error text or code.
                if (requestId != 0 && requestId == mEduTradePayRequestId) {
                    mEduTradePayRequestId = 0;

                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(message)) {
                        startActivity(PaySuccessActivity.buildIntent(OrderConfirmActivity.this, mSkuId, mOrderId));
                        finish();
                    } else {
                        goPayFailedPage();

                        if (!TextUtils.isEmpty(getErrorInfo(message))) {
                            CommonUI.showError(OrderConfirmActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showError(OrderConfirmActivity.this, message.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs a View event only once tracking info exists; called from onResume and on the first
     * order response.
     */
    private void pageViewTrackLog() {
        if (!TextUtils.isEmpty(addLogTrackInfo)) {
            AliAnalytics.logMallEventV3(getPageName(), "View", addLogTrackInfo, null);
        }
    }

    /**
     * Called by the huabei holder when a period is tapped; stores its JSON and id so the trade and
     * later list rebuilds use it. A null entry changes nothing.
     */
    @Override
    public void click(PayHBFQInfo payHBFQInfo) {
        if (payHBFQInfo != null) {
            Gson gson = GsonUtil.createGson();
            mPayExtraInfo = gson.toJson(payHBFQInfo);
            mSelectHuaBeiId = payHBFQInfo.getFqId() == null ? -1 : payHBFQInfo.getFqId();
        }
    }

    /**
     * Lets the huabei holder supply default extra info, replacing whatever mPayExtraInfo held.
     */
    @Override
    public void setDefaultExtraData(String extraData) {
        mPayExtraInfo = extraData;
    }

    /**
     * Used as the page name for every analytics event in this activity.
     */
    @Override
    public String getPageName() {
        return "Math_Order_Confirm";
    }
}
