/*
 * Shows the course introduction page in a WebView. onCreate builds the views, reads the
 * "extra_come_from" extra, and requests the purchase page for the current baby (-1 if none).
 * Replies arrive through the message receivers registered in onRegisterMessageReceiver; each one
 * checks the stored request id and clears it. updateData turns the introduction URL into either a
 * direct page load or a second web-info request whose reply supplies the URL. WebView callbacks
 * switch the progress, empty and error views. A successful course payment reloads or closes the
 * page.
 */
package com.dw.edu.maths.edustudy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.btwebview.WebViewEx;
import com.dw.edu.maths.edubean.commons.WebViewInfo;
import com.dw.edu.maths.edubean.commons.WebViewInfoRes;
import com.dw.edu.maths.edubean.course.api.CoursePurchasePage;
import com.dw.edu.maths.edubean.course.api.CoursePurchasePageRes;
import com.dw.edu.maths.edubean.member.IMember;

import java.util.HashMap;
import java.util.Map;

public class CourseDetailActivity extends BaseActivity {

    /**
     * Values of the "extra_come_from" extra. FROM_COURSE_CENTER makes a successful payment reload
     * the page; any other value closes it.
     */
    public static final String FROM_COURSE_OTHER = "0";
    public static final String FROM_COURSE_CENTER = "1";

    private View mEmpty;
    /**
     * Id of the outstanding purchase-page request; 0 means none, and replies carrying another id
     * are ignored.
     */
    private int mRequestId = 0;
    /**
     * Same role as mRequestId, for the web-info request made for "openwebview" links.
     */
    private int mWebInfoRequestId = 0;
    private WebViewEx courseDetailWebView;
    private BTUrlHelper mBTUrlHelper;
    private String mComeFrom = FROM_COURSE_OTHER;
    private String mH5Url;//H5链接
    private View mErrorView;//"无网络,点击刷新"
    private String mWebInfo;
    private View mProgress;
    /**
     * Empty until the first purchase page arrives; onResume logs a page view only once this is
     * set, so the first view is logged from updateData.
     */
    private String pageViewLogTrackInfo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edustudy_activity_course_detail_layout);

        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when the temp manager flags that data must be reloaded, so the page picks up
        // changes made elsewhere.
        if(BTEngine.singleton().getTempMgr().isMapReLoad()){
            loadData();
        }

        if (!TextUtils.isEmpty(pageViewLogTrackInfo)) {
            pageViewTrackLog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBTUrlHelper = null;
    }

    private void loadData() {
        long babyId = -1;
        Long currentBabyId = new BTUrlHelper(this).getCurrentBabyId();
        if (currentBabyId != null) {
            babyId = currentBabyId;
        }

        // A null id leaves mRequestId unchanged.
        Integer integer = new BTUrlHelper(this).requestCoursePurchasePage(babyId);
        if (integer != null) {
            mRequestId = integer;
        }
    }


    private void initData() {
        Intent i = getIntent();
        if (i != null) {
            // A missing extra sets mComeFrom to null. FROM_COURSE_CENTER.equals(null) is then
            // false, so a successful payment closes the activity.
            mComeFrom = i.getStringExtra("extra_come_from");
        }
    }

    private void updateData(CoursePurchasePage data){
        if (data == null) {
            return;
        }
        String introductionUrl = data.getIntroductionUrl();
        if (!TextUtils.isEmpty(introductionUrl)){

            // A parsed link with page "webview" and url=X loads X at once. Page "openwebview"
            // sends its webinfo value to requestWebInfo, and loading waits for the
            // /web/url/info/get reply. Other page names load nothing. A string that does not parse
            // is loaded as a plain URL.
            BTUrl btUrl = BTUrl.parser(introductionUrl);
            if (btUrl != null ){
                Map<String, String> mParams = btUrl.mParams;
                if (mParams != null){
                    if ("webview".equals(btUrl.mPageUrl)){
                        mH5Url = mParams.get("url");
                        loadWeb(mH5Url);
                    }else if ("openwebview".equals(btUrl.mPageUrl)){
                        mWebInfo = mParams.get("webinfo");
                        mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
                    }
                }
            }else {
                mH5Url = introductionUrl;
                loadWeb(mH5Url);
            }

        }

        // The first data logs a page view immediately. Later data only replaces the track info,
        // which onResume logs.
        if (TextUtils.isEmpty(pageViewLogTrackInfo)) {
            pageViewLogTrackInfo = data.getLogTrackInfo();
            pageViewTrackLog();
        } else {
            pageViewLogTrackInfo = data.getLogTrackInfo();
        }
    }

    /**
     * 加载web
     * @param mH5Url
     */
    private void loadWeb(String mH5Url) {
        // Online, the URL is loaded with a track id added and the empty view is hidden. Offline,
        // loading is hidden and the empty view is shown in its failed state.
        if (BTNetWorkUtils.networkIsAvailable(this)) {
            String result = Utils.addTrackIdToURL(this, mH5Url);
            courseDetailWebView.loadUrl(result);
            setEmptyVisible(false, false);
        }else{
            setLoadingVisible(false);
            setEmptyVisible(true, true);
        }
    }

    private void initViews() {

        // Handles custom links from the page. It is cleared in onDestroy, after which the listener
        // below builds a fresh helper per link.
        mBTUrlHelper = new BTUrlHelper(this, this);
        mEmpty = findViewById(R.id.edustudy_course_detail_empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.edustudy_course_detail_progress);
        BTViewUtils.setOnTouchListenerReturnTrue(mProgress);
        courseDetailWebView = (WebViewEx)findViewById(R.id.wv_course_detail);
        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.course_detail_titleBar);

        titleBar.addLeftImage(R.drawable.ic_nav_back);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        //无网络
        mErrorView = findViewById(R.id.webview_error_view);
        TextView refresh = (TextView) findViewById(R.id.tv_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Retry loads the known URL if there is one. Otherwise it shows progress and
                // repeats the web-info request with the stored webinfo value.
                if (!TextUtils.isEmpty(mH5Url)) {
                    loadWeb(mH5Url);
                }else {
                    setLoadingVisible(true);
                    mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
                }
            }
        });

        courseDetailWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldLoadingBTUrl(WebViewEx wv, BTUrl url) {
                if (mBTUrlHelper != null) {
                    return mBTUrlHelper.loadBTUrl(url);
                }
                BTUrlHelper btUrlHelper = new BTUrlHelper(CourseDetailActivity.this, CourseDetailActivity.this);
                return btUrlHelper.loadBTUrl(url);
            }

            @Override
            public void onReceivedTitle(WebViewEx wv, String title) {
                // The title is set only while the title bar has none, and titles beginning with
                // "http" are skipped.
                if (TextUtils.isEmpty(titleBar.getTitleText()) && !TextUtils.isEmpty(title)) {
                    if (!title.startsWith("http")) {
                        titleBar.setTitleText(title);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx wv, String url) {
                return false;
            }

            @Override
            public void onProgressChanged(WebViewEx wv, int newProgress) {

            }

            @Override
            public void onPageStarted(WebViewEx wv, String url, Bitmap favicon) {
                // Each page start picks progress or the error view by network state. It also makes
                // the web view visible again after onReceivedH5Error hid it.
                if(BTNetWorkUtils.networkIsAvailable(CourseDetailActivity.this)){
                    //断网之后重新加载处理
                    ViewUtils.setViewGone(mErrorView);
                    setLoadingVisible(true);
                }else{
                    setLoadingVisible(false);
                    ViewUtils.setViewVisible(mErrorView);
                }
                ViewUtils.setViewVisible(courseDetailWebView);
            }

            @Override
            public void onPageFinished(WebViewEx wv, String url) {
                setLoadingVisible(false);
            }

            @Override
            public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
                onReceivedH5Error();
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {

            }

        });

    }

    /**
     * H5网页接收异常
     */
    private void onReceivedH5Error() {
        // Replaces the page with the error view, whose refresh button retries through loadWeb or a
        // new web-info request.
        ViewUtils.setViewVisible(mErrorView);
        ViewUtils.setViewInVisible(courseDetailWebView);
        setLoadingVisible(false);
    }

    private void setEmptyVisible(boolean loadFail, boolean visible) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, loadFail, visible, null);
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mProgress);
        } else {
            BTViewUtils.setViewGone(mProgress);
        }
    }

    public static Intent buildIntent(Context context, String comeFrom) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("extra_come_from", comeFrom);
        return intent;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/edu/course/purchase/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {

                // The request id travels in the message's data bundle; 0 or a mismatch means this
                // reply is not for the pending request.
                int what = message.getData().getInt("requestId", 0);
                if(what == 0 || what != mRequestId){
                    return;
                }
                mRequestId = 0;
                if (BaseActivity.isMessageOK(message)){
                    CoursePurchasePageRes obj = (CoursePurchasePageRes) message.obj;
                    if (obj == null) {
                        return;
                    }
                    CoursePurchasePage data = obj.getPurchasePage();
                    updateData(data);

                }else {
                    // Failures are reported as a self-monitor event, with the error code from arg1
                    // as its id.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("monitorType", "SKU_Gain_error");
                    map.put("monitorId", String.valueOf(message.arg1));
                    AliAnalytics.logStudyEventV3(getPageName(), "selfMonitor", null, map);
                }
            }
        });


        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // An arg1 of 0 marks a successful order payment; other codes are ignored.
                int err = message.arg1;
                if (err == 0) {
                   // Coming from the course center, the page reloads to reflect the purchase; from
                   // anywhere else it closes.
                   if (FROM_COURSE_CENTER.equals(mComeFrom)){
                       loadData();
                   }else {
                       finish();
                   }
                }
            }
        });

        registerMessageReceiver("/web/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                int what = message.getData().getInt("requestId", 0);
                if(what == 0 || what != mWebInfoRequestId){
                    return;
                }
                mWebInfoRequestId = 0;
                if (BaseActivity.isMessageOK(message)) {
                    WebViewInfoRes webViewInfoRes = (WebViewInfoRes) message.obj;
                    if (webViewInfoRes == null) {
                        return;
                    }
                    WebViewInfo web = webViewInfoRes.getWeb();
                    if (web != null) {
                        // The web-info reply supplies the URL and also sets mH5Url, so a later
                        // refresh reloads it directly instead of repeating the request.
                        mH5Url = web.getUrl();
                        if (courseDetailWebView != null) {
                            loadWeb(mH5Url);
                        }
                    }
                }else {
                    // A failed web-info request shows the same error view as a page load error.
                    onReceivedH5Error();
                }
            }
        });
    }

    /**
     * 页面统计
     */
    private void pageViewTrackLog() {
        // Uses the same fixed page name that getPageName returns, with the track info from the
        // latest purchase page.
        AliAnalytics.logStudyEventV3("Math_System_Introduce", "pageView", pageViewLogTrackInfo, null);
    }

    @Override
    public String getPageName() {
        return "Math_System_Introduce";
    }
}
