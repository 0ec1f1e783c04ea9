/*
 * Shows the course purchase page for the current bid. It first renders the cached page, then
 * refreshes it through course manager requests whose replies come back as messages matched by
 * mRequestId. updateData fills the action button and loads the introduction URL into the web view,
 * whose callbacks switch between the page, the progress view and an empty view with reload,
 * depending on connectivity. Pressing the button either opens the page's button URL through
 * BTUrlHelper or falls back to a bottom dialog of cached SKUs. That dialog's pay button opens
 * OrderConfirmActivity for the selected SKU.
 */
package com.dw.edu.maths.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CoursePurchasePage;
import com.dw.edu.maths.dto.course.api.CoursePurchasePageRes;
import com.dw.edu.maths.dto.course.api.CourseSku;
import com.dw.edu.maths.dto.course.api.CourseSkus;
import com.dw.edu.maths.dto.member.IMember;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.dao.CourseSkuDao;
import com.dw.edu.maths.main.fragment.adapter.CourseSkuAdapter;
import com.dw.edu.maths.main.fragment.adapter.CourseSkuItem;
import com.dw.edu.maths.order.OrderConfirmActivity;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.bturl.BTUrl;
import com.dw.edu.maths.util.bturl.BTUrlHelper;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.btwebview.WebViewEx;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailActivity extends BaseActivity {
    public WebViewEx courseDetailWebView;
    public TextView tvBtn;
    public View mEmpty;
    public View mProgress;
    /**
     * Id of the outstanding purchase-page request. 0 means none is pending, and replies carrying
     * any other id are ignored.
     */
    public int mRequestId = 0;
    /**
     * Held only while the SKU dialog exists. Dismissing the dialog sets this back to null, so the
     * next showSkuSelectDialog builds a new one.
     */
    public Dialog mSkuDialog;
    /**
     * The SKU passed to OrderConfirmActivity. It is set either by the single-SKU default or by
     * tapping an item.
     */
    public CourseSku mSelectCourseSku;


    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail_layout);
        initViews();

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateData's click handler calls setMapReLoad(true) after the button URL was opened, so
        // returning to this screen requests a fresh purchase page.
        if (BTEngine.singleton().getTempMgr().isMapReLoad()) {
            long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
            mRequestId = BTEngine.singleton().getCourseMgr().getCoursePurchasePage(bid);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/purchase/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply is used only if it matches the latest request. Clearing mRequestId first
                // means a duplicate reply with the same id is dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    if (isMessageOK(msg)) {
                        CoursePurchasePageRes purchasePageRes = (CoursePurchasePageRes) msg.obj;
                        if (purchasePageRes != null) {
                            CoursePurchasePage purchasePage = purchasePageRes.getPurchasePage();
                            updateData(purchasePage);
                        }
                    }
                }
            }
        });

        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // When the order pay message has arg1 equal to 0, the purchase page is requested
                // again, replacing any id still pending.
                if (message.arg1 == 0) {
                    long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
                    mRequestId = BTEngine.singleton().getCourseMgr().getCoursePurchasePage(bid);
                }
            }
        });
    }

    /**
     * Draws from the course manager's cached items, so the screen has content before any reply
     * arrives. Nothing is filled in if the cache holds no purchase page.
     */
    public final void loadData() {
        long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
        CoursePurchasePage purchasePage = BTEngine.singleton().getCourseMgr().getCacheStudyItems(bid)
                .getPurchasePage();
        if (purchasePage != null) {
            updateData(purchasePage);
        }
    }

    public final void updateData(CoursePurchasePage purchasePage) {
        if (purchasePage != null) {
            purchasePage.getButtonDisabled();
            // A missing disabled flag counts as disabled, so the button becomes clickable only
            // when the page explicitly sets the flag to false.
            Boolean btnDisabled = purchasePage.getButtonDisabled() == null ? true : purchasePage.getButtonDisabled();
            String btnStr = purchasePage.getButtonValue();
            final String introductionUrl = purchasePage.getIntroductionUrl();
            tvBtn.setText(btnStr);
            tvBtn.setEnabled(!btnDisabled);
            final String buttonUrl = purchasePage.getButtonUrl();

            // The listener is replaced on every update, so it always uses the buttonUrl captured
            // in this call.
            tvBtn.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    if (!TextUtils.isEmpty(buttonUrl)) {
                        BTUrlHelper btUrlHelper = new BTUrlHelper(CourseDetailActivity.this);
                        // If the URL was handled, both temp-manager reload flags are raised, and
                        // the map flag makes onResume here request the page again. An unhandled or
                        // empty URL opens the SKU dialog instead.
                        boolean startResult = btUrlHelper.loadBTUrl(buttonUrl);
                        if (startResult) {
                            BTEngine.singleton().getTempMgr().setTodayReLoad(true);
                            BTEngine.singleton().getTempMgr().setMapReLoad(true);
                        } else {
                            showSkuSelectDialog();
                        }
                    } else {
                        showSkuSelectDialog();
                    }
                }
            }));

            // Without an introduction URL, the web view keeps whatever it showed before.
            if (!TextUtils.isEmpty(introductionUrl)) {
                loadWeb(introductionUrl);
            }
        }
    }

    public final void loadWeb(String introductionUrl) {
        // When offline, the page is not loaded at all. The empty view with reload takes its place
        // and the action button is hidden.
        if (NetWorkUtils.networkIsAvailable(CourseDetailActivity.this)) {
            courseDetailWebView.loadUrl(introductionUrl);
            setEmptyVisible(false, false);
            ViewUtils.setViewVisible(tvBtn);
        } else {
            setLoadingVisible(false);
            setEmptyVisible(true, true);
            ViewUtils.setViewGone(tvBtn);
        }
    }

    public final void initViews() {
        mEmpty = findViewById(R.id.course_detail_empty);
        ViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.course_detail_progress);
        ViewUtils.setOnTouchListenerReturnTrue(mProgress);

        courseDetailWebView = (WebViewEx) findViewById(R.id.wv_course_detail);
        tvBtn = (TextView) findViewById(R.id.tv_course_status);

        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        courseDetailWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onProgressChanged(WebViewEx webViewEx, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebViewEx webViewEx, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx webViewEx, String url) {
                return false;
            }

            // For links delivered as a BTUrl, the result of startIntent is returned as whether
            // loading was taken over.
            @Override
            public boolean shouldLoadingBTUrl(WebViewEx webViewEx, BTUrl btUrl) {
                return btUrl.startIntent(CourseDetailActivity.this);
            }

            @Override
            public void onPageStarted(WebViewEx webViewEx, String url, Bitmap icon) {
                // Connectivity is checked again at each page start, because loadWeb checks it only
                // once, before loading.
                if (NetWorkUtils.networkIsAvailable(CourseDetailActivity.this)) {
                    setEmptyVisible(false, false);
                } else {
                    setLoadingVisible(false);
                    setEmptyVisible(true, true);
                }
            }

            @Override
            public void onPageFinished(WebViewEx webViewEx, String url) {
                setLoadingVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors while online leave the page as it is; only a lost connection switches to
                // the empty view.
                if (!NetWorkUtils.networkIsAvailable(CourseDetailActivity.this)) {
                    setEmptyVisible(true, true);
                    setLoadingVisible(false);
                }
            }
        });
    }

    /**
     * Both branches pass the same reload flag and a null last argument; only the visibility
     * differs.
     */
    public final void setEmptyVisible(boolean visible, boolean showReload) {
        if (visible) {
            BTViewUtils.setEmptyViewVisible(mEmpty, CourseDetailActivity.this, true,
                    showReload, null);
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, CourseDetailActivity.this, false,
                    showReload, null);
        }
    }

    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            ViewUtils.setViewVisible(mProgress);
        } else {
            ViewUtils.setViewGone(mProgress);
        }
    }

    public final void showSkuSelectDialog() {
        View skuLayout = LayoutInflater.from(this).inflate(R.layout.dialog_sku_select_layout, null);
        // The dialog and its list are built only when none exists. Because onDismiss nulls the
        // field, each showing after a dismissal rereads the SKUs from CourseSkuDao.
        if (mSkuDialog == null) {
            mSkuDialog = new Dialog(this);
            mSkuDialog.setCancelable(false);
            mSkuDialog.setCanceledOnTouchOutside(true);

            final Window window = mSkuDialog.getWindow();
            RecyclerListView skuListView = (RecyclerListView) skuLayout.findViewById(R.id.pay_method_list);
            ImageView ivDialogClose = (ImageView) skuLayout.findViewById(R.id.ic_dialog_close);
            ivDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    mSkuDialog.dismiss();
                }
            });

            TextView tvPay = (TextView) skuLayout.findViewById(R.id.tv_pay);
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    // Paying needs a chosen SKU. Otherwise a toast asks for one and the dialog
                    // stays open.
                    if (mSelectCourseSku != null) {
                        mSkuDialog.dismiss();
                        startActivity(OrderConfirmActivity.buildIntent(CourseDetailActivity.this, mSelectCourseSku));
                    } else {
                        ToastUtils.show(CourseDetailActivity.this, R.string.choose_course_tips);
                    }
                }
            });
            skuListView.setLayoutManager(new LinearLayoutManager(this));
            final List<BaseItem> skuItems = new ArrayList<>();
            final CourseSkuAdapter courseSkuAdapter = new CourseSkuAdapter(skuListView);
            courseSkuAdapter.setItems(skuItems);
            skuListView.setAdapter(courseSkuAdapter);

            CourseSkus courseSkus = CourseSkuDao.getInstance().queryAllCourseSku();
            if (courseSkus != null) {
                List<CourseSku> courseSkuList = courseSkus.getCourseSkus();
                for (int i = 0; courseSkuList != null && i < courseSkuList.size(); i++) {
                    CourseSku courseSku = courseSkuList.get(i);
                    if (courseSku != null) {
                        CourseSkuItem skuItem = new CourseSkuItem(CourseSkuAdapter.TYPE_SKU_ITEM, courseSku);
                        // With exactly one SKU, that SKU is preselected and recorded, so pay works
                        // without a tap. With two or more, nothing is selected until the user taps
                        // one.
                        if (i == 0 && courseSkuList.size() == 1) {
                            //只有一个sku就默认选中它
                            skuItem.setSelect(true);
                            mSelectCourseSku = skuItem.getCourseSku();
                        } else {
                            skuItem.setSelect(false);
                        }
                        skuItems.add(skuItem);
                    }
                }
                courseSkuAdapter.notifyDataSetChanged();
            }

            skuListView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int position) {
                    // Selection is exclusive: the tapped item is marked and recorded, every other
                    // SKU item is unmarked, and then the whole list redraws.
                    if (position >= 0 && position < skuItems.size()) {
                        for (int i = 0; i < skuItems.size(); i++) {
                            BaseItem baseItem = skuItems.get(i);
                            if (baseItem instanceof CourseSkuItem) {
                                CourseSkuItem courseSkuItem = (CourseSkuItem) baseItem;
                                if (i == position) {
                                    courseSkuItem.setSelect(true);
                                    mSelectCourseSku = courseSkuItem.getCourseSku();
                                } else {
                                    courseSkuItem.setSelect(false);
                                }
                            }
                        }
                        courseSkuAdapter.notifyDataSetChanged();
                    }
                }
            });

            if (window != null) {
                // requestFeature must come before content is set, so it runs ahead of
                // setContentView at the end of this block. The window is then pinned to the bottom
                // at full width with wrapped height.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                // This ARGB value has zero alpha, so the window background is transparent behind
                // the layout.
                window.setBackgroundDrawable(new ColorDrawable(0xffffff));
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setContentView(skuLayout);
            }

            // Runs for the close icon, a successful pay tap and outside touches alike, since each
            // of them dismisses the dialog.
            mSkuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSkuDialog = null;
                }
            });
        }
        mSkuDialog.show();
    }

}
