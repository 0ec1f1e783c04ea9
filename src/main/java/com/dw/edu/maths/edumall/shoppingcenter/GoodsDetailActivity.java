/*
 * Shows the detail page of a redeemable award item and drives its exchange flow. initData reads
 * the goods uuid from the intent, and loadData asks MallEngine's mall manager for the item detail.
 * Each request returns an id, and the matching receiver in onRegisterMessageReceiver acts only
 * when the reply carries that id; it then resets the id to 0, so 0 means nothing is pending. A
 * detail reply fills the image carousel, the text fields and the WebView. The exchange button
 * starts a redeem check, then an address-list request, then opens an address screen with request
 * code 170; an OK result from that screen closes this page.
 */
package com.dw.edu.maths.edumall.shoppingcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.media.BaseLargeViewActivity;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.AutoScrollViewPager;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.award.api.AwardItemDetailInfo;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.MallAddressListRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.AddressListActivity;
import com.dw.edu.maths.edumall.order.EditAddressActivity;
import com.dw.edu.maths.edumall.shoppingcenter.adapter.GoodsDetailAdapter;
import com.dw.edu.maths.edumall.shoppingcenter.view.NestedScrollWebView;
import com.dw.jsbridge.BridgeWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity {
    /**
     * Shown while the detail request runs; hidden when the detail reply or the address-list reply
     * arrives.
     */
    private View mLoadingView;

    /**
     * Goods uuid from the "extra_goods_uuid" extra; sent with both the detail request and the
     * redeem check, and stays null if the activity had no intent.
     */
    private String mUuid;

    private View mEmptyView;

    private TextView mTvGoodsName;

    private TextView mTvGoodsDesc;

    private TextView mTvGoodsPrice;

    private TextView mTvGoodsSuitedDesc;

    private TextView mTvIndicator;

    private TextView mTvReload;

    private NestedScrollWebView mGoodsInfoWebView;

    /**
     * Screen width in pixels, set in initViewPager; used as the carousel width and as each image's
     * display size.
     */
    private int mImgDisplayWidth;

    /**
     * Carousel height from the last setVpHeight call; it starts at 0 and is kept when the first
     * file model is null.
     */
    private int mImageHeight;

    private TitleBarV1 mTitleBar;

    /**
     * Tracking info from the last detail reply; onResume logs a "View" event only once this is
     * non-empty.
     */
    private String logTrackInfo;

    private View mWebLoadingView;

    private View mWebEmptyView;

    /**
     * File models rebuilt on each setViewPagerData call; getPos and the page indicator use its
     * size as the real image count.
     */
    private List<FileModel> mFileItems;

    private AutoScrollViewPager mViewPager;

    private ImageView mTitleLeftImage;

    private ColorDrawable whiteBgDrawable;

    private GoodsDetailAdapter mGoodsAdapter;

    /**
     * Each of these three ids is 0 when no reply is awaited; the receivers and the empty-view
     * retry test against 0.
     */
    private int mGoodDetailRequestId = 0;

    private int mVerifyRedeemAwardItemRequestId = 0;

    private int mAddressListRequestId = 0;

    /**
     * Detail URL with the track id added; the reload button loads it again after a web error.
     */
    private String mWebUrl;

    /**
     * initViews must run before loadData, which shows mLoadingView, and initData must run before
     * it so the request carries mUuid.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edumall_activity_goods_detail_new_layout);
        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both address screens are started with request code 170 from the address-list
            // receiver.
            if (requestCode == 170) {
                // 如果编辑或者添加地址成功，那么要返回到该页面的调用页面，关闭该页面
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(logTrackInfo)){
            AliAnalytics.logMallEventV3(getPageName(),"View",
                    logTrackInfo,null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On success, stores the detail in the mall manager's temp slot so other screens can read
        // it, fills the page, then logs the first "View" event with the new tracking info. On
        // failure, shows the retry empty view and prefers the server's error text over the numeric
        // code in arg1.
        registerMessageReceiver("/edu/award/item/detail/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mGoodDetailRequestId) {
                    mGoodDetailRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        Response res = (Response) msg.obj;
                        if (res.data instanceof AwardItemDetailInfo) {
                            AwardItemDetailInfo detailInfo = (AwardItemDetailInfo) res.data;
                            MallEngine.singleton().getMallMgr().setTempAwardDetailInfo(detailInfo);
                            updateList(detailInfo);
                            logTrackInfo = detailInfo.getLogTrackInfo();
                            AliAnalytics.logMallEventV3(getPageName(),"View"
                                    ,logTrackInfo,null);

                        }
                    } else {
                        showEmptyView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(GoodsDetailActivity.this,getErrorInfo(msg));
                        }else {
                            CommonUI.showError(GoodsDetailActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/edu/award/item/redeem/verify", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int requestId = msg.getData().getInt("requestId", 0);
                // The waiting dialog from the exchange click stays open on success, because the
                // address-list request follows; the address-list receiver hides it.
                if (requestId != 0 && requestId == mVerifyRedeemAwardItemRequestId) {
                    mVerifyRedeemAwardItemRequestId = 0;
                    if (isMessageOK(msg)) {
                        // 获取收货地址列表
                        mAddressListRequestId = MallEngine.singleton().getMallMgr().listReceiverAddress();
                    } else {
                        hideBTWaittingDialog();
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(GoodsDetailActivity.this,getErrorInfo(msg));
                        }else {
                            CommonUI.showError(GoodsDetailActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        // An empty or null address list opens the edit-address screen with no address to add one;
        // otherwise the address list opens. A null response body hides the loading views and opens
        // nothing.
        registerMessageReceiver("/mall/edu/address/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mAddressListRequestId) {
                    mAddressListRequestId = 0;
                    BTViewUtils.setViewGone(mLoadingView);
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        MallAddressListRes response = (MallAddressListRes) msg.obj;
                        if (response != null) {
                            ArrayList<MallAddress> addressList = response.getList();
                            if (addressList == null || addressList.isEmpty()) {
                                startActivityForResult(EditAddressActivity.buildIntent(
                                        GoodsDetailActivity.this, null, EditAddressActivity.COME_FROM_GOODS_DETAIL), 170);
                            } else {
                                startActivityForResult(AddressListActivity.buildIntent(GoodsDetailActivity.this, null, AddressListActivity.COME_FROM_GOODS_DETAIL), 170);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(GoodsDetailActivity.this,getErrorInfo(msg));
                        }else {
                            CommonUI.showError(GoodsDetailActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives the white title-bar background and the title text (RGB 24,24,24) the same alpha, 0 to
     * 255, with 0 when transparent. mutate() keeps the alpha change from reaching other drawables
     * that share this ColorDrawable's state.
     */
    private void onScrollAlphaChanged(TitleBarV1 titleBarV1, boolean isTransParent, int alpha) {
        if (isTransParent) {
            whiteBgDrawable.mutate().setAlpha(0);
            titleBarV1.setTitleTextColor(Color.argb(0, 24, 24, 24));
        } else {
            whiteBgDrawable.mutate().setAlpha(alpha);
            titleBarV1.setTitleTextColor(Color.argb(alpha, 24, 24, 24));
        }
        titleBarV1.setTitleBarBackgroundDrawable(whiteBgDrawable);
    }

    // 设置viewpager高度
    private void setVpHeight() {
        if (mFileItems != null && !mFileItems.isEmpty()) {
            FileModel mFile = mFileItems.get(0);
            if (mFile != null) {
                // Height scales with the first image's aspect ratio; for example, a 750x500 image
                // on a 1080-pixel screen gives 500 * 1080 / 750 = 720. Unknown sizes give a
                // square.
                int orgW = mFile.width;
                int orgH = mFile.height;
                // 根据宽高比设置viewpager显示高度
                if(orgW > 0 && orgH > 0){
                    mImageHeight = orgH * mImgDisplayWidth / orgW;
                }else{
                    mImageHeight = mImgDisplayWidth;
                }
            }
            // Reuses the pager's existing params when present so that other layout rules on it are
            // kept.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mImageHeight);
            } else {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = mImageHeight;
            }

            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * Does nothing when images is null. Each file model is shown at a screen-width square with
     * fitType 1. The adapter is told to loop when there is more than one image.
     */
    private void setViewPagerData(List<String> images) {
        if (images != null) {
            if (mFileItems == null) {
                mFileItems = new ArrayList<>();
            } else {
                mFileItems.clear();
            }
            int listSize = images.size();
            for (int index = 0; index < listSize; index++) {
                FileModel fileModel = FileModelCreator.createFileModel(images.get(index));
                fileModel.fitType = 1;
                fileModel.displayWidth = mImgDisplayWidth;
                fileModel.displayHeight = mImgDisplayWidth;
                mFileItems.add(fileModel);
            }

            setVpHeight();
            mGoodsAdapter = new GoodsDetailAdapter(this, (images.size() > 1), mFileItems);
            mViewPager.setAdapter(mGoodsAdapter);
            // 初始 selectionIndex 位置让第一张图显示在最前面
            if (images.size() > 1) {
                // Starts far into the looped range on a multiple of the image count, so the first
                // image shows and the user can swipe backwards too. For 3 images: 625000 % 3 = 1,
                // giving 624999, and 624999 % 3 = 0.
                final int selectionIndex = 625000 - (625000 % images.size());
                mViewPager.setCurrentItem(selectionIndex, false);
            }
            // The indicator always starts at 1 because the pager is placed on the first image.
            String indicatorText = getString(R.string.edumall_indicator_text,
                    1, mFileItems.size());
            mTvIndicator.setText(indicatorText);

        }
    }


    /**
     * A null detail leaves the page unchanged. Empty text fields keep their layout defaults.
     */
    private void updateList(AwardItemDetailInfo detailInfo) {
        if (detailInfo != null) {
            // 设置viewPager数据
            final ArrayList<String> images = detailInfo.getItemImgs();
            setViewPagerData(images);

            // Opens the large-image viewer with the URLs of the non-empty image names and the
            // current real index from getPos.
            mViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    if (images != null && !images.isEmpty()) {
                        Intent intent = new Intent(GoodsDetailActivity.this, BaseLargeViewActivity.class);
                        ArrayList<String> imageList = new ArrayList<String>();
                        for (int index = 0; index < images.size(); index++) {
                            String name = images.get(index);
                            if (!TextUtils.isEmpty(name)) {
                                FileModel fileModel = FileModelCreator.createFileModel(name);
                                if (fileModel != null) {
                                    imageList.add(fileModel.url);
                                }
                            }
                        }
                        intent.putStringArrayListExtra("gson_list", imageList);
                        intent.putExtra("position", getPos(mViewPager.getCurrentItem()));
                        startActivity(intent);
                    }
                }
            });

            String name = detailInfo.getTitle();
            if (!TextUtils.isEmpty(name)) {
                mTvGoodsName.setText(name);
            }

            String desc = detailInfo.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                mTvGoodsDesc.setText(desc);
            }

            // A null star price shows as "0"; intValue drops any fractional part.
            String price = String.valueOf(detailInfo.getStarPrice() == null ? 0 : detailInfo.getStarPrice().intValue());
            if (!TextUtils.isEmpty(price)) {
                mTvGoodsPrice.setText(price);
            }

            String suitedDes = detailInfo.getSuitedDes();
            if (!TextUtils.isEmpty(suitedDes)) {
                mTvGoodsSuitedDesc.setText(suitedDes);
            }

            String url = detailInfo.getDetailUrl();
            // The track id is added before loading, and the result is kept for the reload button.
            mWebUrl = Utils.addTrackIdToURL(this, url);
            mGoodsInfoWebView.loadUrl(mWebUrl);
        }
    }

    private void initViews() {
        ImageView imgBack = (ImageView) findViewById(R.id.iv_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                onBackPressed();
            }
        });
        // 控件从状态栏下开始布局，返回按钮的上边距需加上状态栏高度
        RelativeLayout.LayoutParams imgBackParams = (RelativeLayout.LayoutParams) imgBack.getLayoutParams();
        imgBackParams.topMargin = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.dp2px(this,5f);

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);

        ImageView mIvService = (ImageView) findViewById(R.id.iv_service);
        // Opens the service page, using the same argument as the exchange-failed screen, and logs
        // the click.
        mIvService.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                new BTUrlHelper(GoodsDetailActivity.this).goServicePage(null, null,
                        5);
                AliAnalytics.logMallEventV3(getPageName(), "Click_Service"
                        ,null,null);
            }
        }));


        TextView tvExchange = (TextView) findViewById(R.id.tv_exchange);
        // Shows the waiting dialog first so it covers the whole verify, address-list and
        // navigation chain.
        tvExchange.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                AliAnalytics.logMallEventV3(getPageName(), "Click_Exchange"
                        ,null,null);
                showBTWaittingDialog(true);
                mVerifyRedeemAwardItemRequestId = MallEngine.singleton().getMallMgr().verifyRedeemAwardItem(mUuid);
            }
        }));


        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        mTitleLeftImage = mTitleBar.getLeftImage();
        // The title bar starts fully transparent.
        onScrollAlphaChanged(mTitleBar, true, 0);

        initViewPager();

        initGoodsInfo();

        //初始化webView
        initGoodsWebView();

    }

    // 循环索引转为0到n-1的索引
    private int getPos(int curPosition) {
        if (mFileItems == null || mFileItems.isEmpty()) {
            return -1;
        }

        return curPosition % mFileItems.size();
    }


    private void initViewPager() {
        mTvIndicator = (TextView) findViewById(R.id.tv_indicator);
        mImgDisplayWidth = ScreenUtils.getScreenWidth(GoodsDetailActivity.this);
        mViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        // Keeps two pages on each side of the current one attached during swipes.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mFileItems != null) {
                    String indicatorText = getString(R.string.edumall_indicator_text,
                            getPos(position) + 1, mFileItems.size());
                    mTvIndicator.setText(indicatorText);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds the WebView, its loading view, its error view with the reload button, and the WebView
     * client that switches between them.
     */
    private void initGoodsWebView() {
        mGoodsInfoWebView = (NestedScrollWebView) findViewById(R.id.goods_webView);

        //设置webView宽高
        ViewGroup.LayoutParams param = mGoodsInfoWebView.getLayoutParams();
        param.width = ScreenUtils.getScreenWidth(this);
        // Before loading, the WebView takes the height left under a square image area, screen
        // height minus screen width; onPageFinished then makes it full screen height.
        param.height = ScreenUtils.getScreenHeight(this) - ScreenUtils.getScreenWidth(this);
        mGoodsInfoWebView.setLayoutParams(param);
        mGoodsInfoWebView.requestLayout();

        mGoodsInfoWebView.setWebViewClient(new GoodsDetailWebVewClient());


        mWebLoadingView = findViewById(R.id.loading_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mWebLoadingView);

        mTvReload = (TextView) findViewById(R.id.tv_reload);
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Reload works only after a detail reply has set mWebUrl. It swaps in new
                // RelativeLayout params sized to the full screen before loading again.
                if (!TextUtils.isEmpty(mWebUrl)) {
                    BTViewUtils.setViewVisible(mWebLoadingView);
                    BTViewUtils.setViewGone(mWebEmptyView);
                    BTViewUtils.setViewVisible(mGoodsInfoWebView);
                    mGoodsInfoWebView.setLayoutParams(new RelativeLayout.LayoutParams(GoodsDetailActivity.this.getResources()
                            .getDisplayMetrics().widthPixels, ScreenUtils.getScreenHeight(GoodsDetailActivity.this)));
                    mGoodsInfoWebView.requestLayout();
                    mGoodsInfoWebView.loadUrl(mWebUrl);
                }
            }
        });

        mWebEmptyView = findViewById(R.id.web_empty_view);

        ViewGroup.LayoutParams params = mWebLoadingView.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this);
        // The loading view fills the space below the square image and a further 126dp, but is
        // never less than 80dp. For example, a 1920x1080 screen at density 3 gives 1920 − 1080 −
        // 378 = 462px, which is above the 240px minimum.
        int heightRemain = ScreenUtils.getScreenHeight(this) - params.width - ScreenUtils.dp2px(this, 126f);
        int minHeight = ScreenUtils.dp2px(this, 80f);
        if (heightRemain <= minHeight) {
            params.height = minHeight;
        } else {
            params.height = heightRemain;
        }

        mWebLoadingView.setLayoutParams(params);
        mWebLoadingView.requestLayout();

    }

    private void initGoodsInfo() {

        mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        mTvGoodsDesc = (TextView) findViewById(R.id.tv_goods_introduce);
        mTvGoodsPrice = (TextView) findViewById(R.id.tv_star_price);
        mTvGoodsSuitedDesc = (TextView) findViewById(R.id.tv_suitedDesc);

    }

    /**
     * mUuid stays null if there is no intent.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUuid = intent.getStringExtra("extra_goods_uuid");
        }
    }

    private void loadData() {
        // 加载详情数据
        BTViewUtils.setViewVisible(mLoadingView);
        mGoodDetailRequestId = MallEngine.singleton().getMallMgr()
                .getAwardItemDetailInfo(mUuid);
    }

    /**
     * Retrying is ignored while a detail request is still pending, which stops duplicate requests
     * from repeated taps.
     */
    private void showEmptyView(boolean bError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, bError,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AopLog.autoLog(view);
                        if (mGoodDetailRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * The extra key must match the one read in initData.
     */
    public static Intent buildIntent(Context context, String uuid) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("extra_goods_uuid", uuid);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Goods_Detail";
    }

    /**
     * Switches between the WebView, its loading view and its error view as the detail page loads
     * or fails.
     */
    private class GoodsDetailWebVewClient extends BridgeWebViewClient {

        /**
         * Each finished load hides both the loading and error views and makes the WebView full
         * screen size.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BTViewUtils.setViewGone(mWebEmptyView);
            BTViewUtils.setViewGone(mWebLoadingView);
            ViewGroup.LayoutParams param = mGoodsInfoWebView.getLayoutParams();
            param.width = ScreenUtils.getScreenWidth(GoodsDetailActivity.this);
            param.height = ScreenUtils.getScreenHeight(GoodsDetailActivity.this);
            mGoodsInfoWebView.setLayoutParams(param);
            mGoodsInfoWebView.requestLayout();

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // When the main page fails, hides the WebView and shows the web error view, whose
            // reload button uses mWebUrl.
            super.onReceivedError(view, request, error);
            // Sub-resource failures return early, so one failed image or script does not hide the
            // whole page.
            if (request == null || !request.isForMainFrame()) {
                return;
            }
            BTViewUtils.setViewGone(mWebLoadingView);
            BTViewUtils.setViewGone(mGoodsInfoWebView);
            BTViewUtils.setViewVisible(mWebEmptyView);
        }
    }
}
