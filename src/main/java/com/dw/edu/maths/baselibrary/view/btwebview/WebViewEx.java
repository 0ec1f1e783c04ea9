/*
 * Extends the platform WebView into a page host that applies its settings, user agent and a
 * JavaScript bridge in every constructor, then passes page events to an optional
 * BTWebViewListener. Navigations go through BTWebVewClient, which refreshes the login token in the
 * user agent, saves images that parsed BTUrl links ask for, opens non-web schemes in other apps
 * and leaves the rest to the listener. Bridge handlers answer pages with small JSON strings
 * through NativeCallBack. After each finished page, notifyWebViewState tells the page whether it
 * is in view. Nested interfaces let the host supply scroll, file-choosing, title and resume hooks,
 * and onDestroy detaches the view before destroying it.
 */
package com.dw.edu.maths.baselibrary.view.btwebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.config.HostConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.permission.SystemPermissionSettingMgr;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.MD5FileNameGenerator;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.edubean.commons.H5TokenRes;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.jsbridge.BridgeWebViewClient;
import com.dw.jsbridge.DwJsBridgeInject;
import com.dw.jsbridge.IBridge;
import com.dw.jsbridge.IJSRequest;
import com.dw.jsbridge.NativeCallBack;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is also its own DownloadListener, and downloads are only forwarded to
 * mBTWebViewListener.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx extends WebView implements DownloadListener {
    public static final String TAG = "WebViewEx";
    public boolean isLoaded = false;
    private Context mContext;
    /**
     * Wall-clock millis of the last page start and finish, written by the client callbacks below.
     */
    private long urlReqStart, urlReqEnd;
    private String mPageName;
    private Activity mActivity;
    private OnFileChoosedListener mOnFileChoosedListener;
    private OnScrollChangedListener mOnScrollChangedListener;
    private OnScrollEndListener mOnScrollEndListener;
    /**
     * Receives navigation, page, progress, title, error and download events; while it is null,
     * shouldOverrideUrlLoading returns false and WebView loads every URL itself.
     */
    private BTWebViewListener mBTWebViewListener;
    public void setOnWebViewStateCallBack(OnWebViewStateCallBack onWebViewStateCallBack) {
        this.onWebViewStateCallBack = onWebViewStateCallBack;
    }
    /**
     * Asked by notifyWebViewState() whether the host is resumed; without it the page is always
     * told it is in view.
     */
    private OnWebViewStateCallBack onWebViewStateCallBack;
    private IBridge mBridge;
    /**
     * Id of the H5 token request in flight; 0 means none is pending, so a second request is not
     * started while one is still running.
     */
    private int mH5TokenRequestId = 0;
    /**
     * Bridge callback of the latest token call; it is replaced on every call, so only the newest
     * caller hears the answer of a shared pending request.
     */
    private NativeCallBack mH5CallBack;
    private OnH5SetTitleListener onH5TitleListener;

    /**
     * Each constructor stores the context before setupWebView, which reads mContext for the track
     * info, the accessibility workaround and the permission text.
     */
    public WebViewEx(Context context) {
        super(context);
        mContext = context;
        setupWebView();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupWebView();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setupWebView();
    }

    /**
     * Answers a bridge call with the JSON {"success":"1"} or {"success":"0"}; a null callback
     * means nothing is sent.
     */
    private void nativeCallback(NativeCallBack nativeCallBack, boolean success){
        if(nativeCallBack != null){
            HashMap<String, String> map = new HashMap<>();
            map.put("success", success ? "1" : "0");
            nativeCallBack.onCallBack(GsonUtil.createSimpleGson().toJson(map));
        }
    }



    /**
     * Sends the in-view state to the page by two routes: the bridge handlers when a bridge exists,
     * and a global webviewInView(true|false) function.
     */
    public void notifyWebViewState(boolean isResumed){
        if (mBridge != null) {
            if (isResumed) {
                webViewInViewJsBridge();
            } else {
                webViewOutViewJsBridge();
            }
        }

        // Before Lollipop evaluateJavascript is not available, so the call goes as a javascript:
        // URL through callJSFunction and the overridden loadUrl; the returned value is ignored on
        // both routes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            callJSFunction("webviewInView", String.valueOf(isResumed));
        }else {
            evaluateJavascript("javascript:webviewInView("+isResumed+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    /**
     * Calls the page's bridge handler with an empty payload and no response callback, so nothing
     * comes back.
     */
    public void webViewInViewJsBridge(){
        if (mBridge != null) {
            mBridge.callWebHandler("NativeCallH5TowebViewInview", "", null);
        }
    }

    public void webViewOutViewJsBridge(){
        if (mBridge != null) {
            mBridge.callWebHandler("NativeCallH5TowebViewOutview", "", null);
        }
    }

    public void setOnH5TitleListener(OnH5SetTitleListener onH5TitleListener) {
        this.onH5TitleListener = onH5TitleListener;
    }

    /**
     * Builds the bridge for this view and registers four handlers that the page calls by name; it
     * runs once, at the end of setupWebView.
     */
    private void initJsBridge(){

        mBridge = DwJsBridgeInject.inject(this);

        // 获取网络状态的 JSBridge 处理
        mBridge.registerHandler("H5CallNativeTogetNetStatus", new IJSRequest() {
            @Override
            public void doAction(String data, NativeCallBack nativeCallBack) {
                // Reports status 0 when no network is available, 1 when one is but it is not
                // mobile data, and 2 on mobile data, with success always 1; with no callback
                // nothing is checked.
                if (nativeCallBack != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("success", "1");
                    Context context = getContext();
                    if (!BTNetWorkUtils.networkIsAvailable(context)) {
                        map.put("status", "0");
                    } else if (!BTNetWorkUtils.isMobileNetwork(context)) {
                        map.put("status", "1");
                    } else {
                        map.put("status", "2");
                    }
                    nativeCallBack.onCallBack(GsonUtil.createSimpleGson().toJson(map));
                }
            }
        });

        // 设置标题头 JSBridge 处理
        mBridge.registerHandler("H5CallNativeTosetTitleBar", new IJSRequest() {
            @Override
            public void doAction(String strPara, NativeCallBack nativeCallBack) {
                // Expects a JSON object such as {"title":"Home"}; a missing or empty title, or
                // unparsable JSON, answers success 0 and leaves the title unchanged, while an
                // empty payload gets no answer at all.
                if (!TextUtils.isEmpty(strPara)) {
                    try {
                        JSONObject jsonObject = new JSONObject(strPara);
                        if(jsonObject.has("title")){
                            String titleName = jsonObject.getString("title");
                            if (!TextUtils.isEmpty(titleName)) {
                                if (onH5TitleListener != null) {
                                    onH5TitleListener.onSetTitle(titleName);
                                }
                                nativeCallback(nativeCallBack, true);
                            } else {
                                nativeCallback(nativeCallBack, false);
                            }
                        }else {
                            nativeCallback(nativeCallBack, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        nativeCallback(nativeCallBack, false);
                    }
                }
            }
        });

        // 获取H5页面参数所需要的Token
        mBridge.registerHandler("H5CallNativeTogetH5Token", new IJSRequest() {
            @Override
            public void doAction(String strPara, NativeCallBack nativeCallBack) {
                // The callback is stored before the pending check, so a call that arrives during a
                // running request takes over that request's answer.
                mH5CallBack = nativeCallBack;
                // The page may pass its current token as h5Token; when the key is absent or the
                // JSON fails, null goes with the request.
                String h5Token = null;
                if (!TextUtils.isEmpty(strPara)) {
                    try {
                        JSONObject jsonObject = new JSONObject(strPara);
                        if(jsonObject.has("h5Token")){
                            h5Token = jsonObject.getString("h5Token");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One request at a time: a non-zero id means a request is pending and this call
                // just waits on its result through mH5CallBack.
                if(mH5TokenRequestId == 0) {
                    CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
                    mH5TokenRequestId = commonMgr.requestH5Token(h5Token, new CloudCommand.OnResponseListener() {
                        @Override
                        public void onResponse(int requestId, int code, Object retInfo) {

                        }

                        @Override
                        public void afterResponse(int requestId, int code, Object retInfo, Bundle data) {
                            // Cleared first, whatever the outcome, so the next page call can start
                            // a fresh request.
                            mH5TokenRequestId = 0;
                            if (mH5CallBack != null) {
                                // Code 0 with a non-empty token answers
                                // {"success":"1","token":...}; any other code or an empty token
                                // answers success 0 and drops the stored callback.
                                if (code == 0) {
                                    String h5token = ((H5TokenRes) retInfo).getH5Token();
                                    if (!TextUtils.isEmpty(h5token)) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("success", "1");
                                        map.put("token", h5token);
                                        mH5CallBack.onCallBack(GsonUtil.createSimpleGson().toJson(map));
                                    } else {
                                        nativeCallback(mH5CallBack, false);
                                        mH5CallBack = null;
                                    }
                                } else {
                                    nativeCallback(mH5CallBack, false);
                                    mH5CallBack = null;
                                }

                            }
                        }
                    });
                }
            }
        });

        // H5调用Native系统的权限设置页面的处理
        mBridge.registerHandler("H5CallNativeSystemPermission", new IJSRequest() {
            @Override
            public void doAction(String data, NativeCallBack nativeCallBack) {
                // Needs {"requestPermissionId":"<number>"}: the id is read as a string and parsed,
                // and a missing key, bad JSON or a non-numeric value is ignored. The settings
                // request goes to the top activity of ActivityStack, and the page is never
                // answered.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.has("requestPermissionId")){
                            String requestPermissionIdStr = jsonObject.getString("requestPermissionId");
                            if(!TextUtils.isEmpty(requestPermissionIdStr)) {
                                try {
                                    int requestPermissionId = Integer.parseInt(requestPermissionIdStr);
                                    SystemPermissionSettingMgr.requestPermission(ActivityStack.getTopActivity(), requestPermissionId);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so writePermission already exists when
     * this method fills it.
     */
    @SuppressLint("NewApi")
    private void setupWebView() {
        setWebChromeClient(new BTWebChromeClient());
        setWebViewClient(new BTWebVewClient());
        setDownloadListener(this);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Fixed at 100 so the system font size setting does not rescale page text.
        getSettings().setTextZoom(100);
        if(getContext() != null){
            getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        }
        getSettings().setDisplayZoomControls(false);


        // getDefaultUserAgent exists from API 17; an older device or any failure leaves an empty
        // base, which still gets the suffixes below.
        String ua = null;
        try{
            if(Build.VERSION.SDK_INT >= 17){
                ua = WebSettings.getDefaultUserAgent(getContext());
            }
        } catch (Exception | Error ignored) {}
        if(ua == null){
            ua = "";
        }

        // Example: a default agent ending "Mobile Safari/537.36" becomes "...Mobile Safari/537.36;
        // trackinfo/<t> versioncode/25 env/<env>". setTokenToUserAgent cuts at " token/", so these
        // parts must stay ahead of any token.
        if(!ua.endsWith(";")){
            ua = ua + ";";
        }
        ua = ua + " trackinfo/" + new BTUrlHelper(mContext).getTrackInfo();
        ua = ua + " versioncode/25";
        ua = ua + " env/" + Utils.getEnvStr();
        // the login token is added per page, for the app's own hosts only (setTokenToUserAgent)

        try{
            getSettings().setUserAgentString(ua);
        } catch (Exception | Error ignored) {}

        // Compatibility mode lets secure pages load some insecure subresources, and this view
        // accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // 允许WebView跨域
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        // A process-wide switch that lets drawing capture the whole document rather than only the
        // visible part, at a cost in memory and speed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enableSlowWholeDocumentDraw();
        }

        // Returning true consumes every long press, so WebView's own long-press handling, such as
        // text selection, does not start.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // 4.4以下：辅助功能开启时通过反射将其状态置为关闭
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mContext != null) {
            try {
                AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                    Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(accessibilityManager, 0);
                }
            } catch (Exception ignored) {
            }
        }
        // Removed on every version so pages cannot reach objects registered under these two names.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        initJsBridge();

        // Text for the storage rationale dialog shown when a save-image link arrives without write
        // permission.
        if (mContext != null) {
            writePermission.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getString(R.string.base_write_storage_des)));
        }
    }

    /**
     * Every load, including the javascript: URLs of callJSFunction, first runs
     * DwJsBridgeInject.revert. Only http and https loads refresh the token part of the user agent,
     * and that happens before super.loadUrl so the request carries it.
     */
    @Override
    public void loadUrl(String url) {
        DwJsBridgeInject.revert(this);
        if (URLUtil.isNetworkUrl(url)) {
            setTokenToUserAgent(url);
        }
        super.loadUrl(url);
        this.scrollTo(0, 0);
    }

    /**
     * Reverts the bridge like loadUrl but leaves the user agent alone, so the token part stays as
     * the last navigation set it.
     */
    @Override
    public void reload() {
        DwJsBridgeInject.revert(this);
        super.reload();
    }

    /**
     * Called after each page finishes; with no state callback the page is told it is in view.
     */
    public void notifyWebViewState(){
        boolean isResumed = true;
        if(onWebViewStateCallBack != null){
            isResumed = onWebViewStateCallBack.isResumed();
        }
        notifyWebViewState(isResumed);
    }

    public void scrollToLastPosition(String actionType){
        TextUtils.isEmpty(actionType);
    }

    public void changeWebMinHeight(String type){
        TextUtils.isEmpty(type);
    }

    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    public void setOnFileChoosedListener(OnFileChoosedListener onFileChoosedListener){
        this.mOnFileChoosedListener = onFileChoosedListener;
    }

    public void setPageName(String pageName){
        this.mPageName = pageName;
    }

    /**
     * Builds a javascript: URL and loads it. Each parameter but the last is skipped when empty,
     * and the last is always appended; for example callJSFunction("f", "1", "", "x") loads
     * javascript:f(1, x); and no parameters give javascript:f();. Values are inserted raw, so
     * string arguments must carry their own JS quotes.
     */
    public void callJSFunction(String functionName, String... params) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:").append(functionName)
                .append("(");
        if (params != null && params.length > 0) {
            int i = 0;
            // Stops before the last index so the last value gets no trailing comma; with one
            // parameter the loop never runs and i stays 0.
            for (; i <= params.length - 2; i++) {
                if (!TextUtils.isEmpty(params[i])) {
                    builder.append(params[i]).append(", ");
                }
            }
            builder.append(params[i]);
        }
        builder.append(");");
        final String url = builder.toString();

        loadUrl(url);
    }

    private void setUrlReqStart(long time) {
        this.urlReqStart = time;
    }

    public void setUrlReqEnd(long urlReqEnd) {
        this.urlReqEnd = urlReqEnd;
    }

    /**
     * Appends trackinfo from the user data only while the agent has none yet, so repeated page
     * starts do not stack copies; any failure is printed and the agent is left as it was.
     */
    private void addTrackInfoToUserAgent() {
        try {
            String userAgent = getSettings().getUserAgentString();
            if (!TextUtils.isEmpty(userAgent) && !userAgent.contains("trackinfo")) {
                UserData user = new BTUrlHelper(mContext).getUserData();
                String trackInfo = "";
                if (user != null) {
                    trackInfo = user.getTrackinfo();
                }
                String newUserAgent = userAgent + " trackinfo/" + trackInfo;
                getSettings().setUserAgentString(newUserAgent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The login token goes in the user agent only while a page of the app's own hosts loads: its
     * web host, or the api host that the host setting names. Any other host gets the agent without it.
     */
    private void setTokenToUserAgent(String url) {
        String userAgent = getSettings().getUserAgentString();
        // Drops the old token and everything after it, which works because the token is always the
        // last part appended. Example: "...env/e token/abc" becomes "...env/e".
        int tokenIndex = userAgent.indexOf(" token/");
        if (tokenIndex >= 0) {
            userAgent = userAgent.substring(0, tokenIndex);
        }
        // Matches the web host exactly or any of its subdomains, plus the host of
        // HostConfig.HOST_NAME; a URL with no host, or any other host, leaves the agent without a
        // token.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("webhost.example") || host.endsWith(".webhost.example")
                || host.equals(Uri.parse(HostConfig.HOST_NAME).getHost()))) {
            userAgent = userAgent + " token/" + BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
        }
        try {
            getSettings().setUserAgentString(userAgent);
        } catch (Exception | Error ignored) {}
    }

    private boolean isOutSideUrlSchemeLink(String url){
        if(!TextUtils.isEmpty(url)){
            if(!url.contains("webhost.example") && !url.startsWith("http:") && !url.startsWith("https:")){
                return true;
            }
        }
        return false;
    }

    /**
     * Detects the bottom by comparing scaled content height with view height plus scroll offset.
     * Example: content 2000 at scale 1.5 gives 3000, and a 1000 high view scrolled to 2000 also
     * gives 3000, a gap under 1, so onScrollEnd fires. Only vertical moves count, every change
     * also reaches OnScrollChanged, and exceptions are swallowed.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try{
            super.onScrollChanged(l,t,oldl,oldt);
            //webViewContent高度
            float webContent = getContentHeight() * getScale();
            //webView高度
            float webNow = getHeight() + getScrollY();
            if(t != oldt && Math.abs(webContent - webNow) < 1.0F){//已经达到底部
                if(mOnScrollEndListener != null){
                    mOnScrollEndListener.onScrollEnd(l,t,oldl,oldt);
                }
            }

            if(mOnScrollChangedListener != null){
                mOnScrollChangedListener.OnScrollChanged(l, t,oldl,oldt);
            }
        }catch (Exception ignored){}
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        this.mOnScrollEndListener = onScrollEndListener;
    }

    public void setBTWebViewListener(BTWebViewListener btWebViewListener){
        mBTWebViewListener = btWebViewListener;
    }

    /**
     * Exceptions from the platform intercept are swallowed, and the event is then not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        }catch (Exception ignored){
        }
        return result;
    }

    /**
     * Inside a ViewPager, a press asks the ancestors not to intercept, so horizontal drags scroll
     * the page instead of switching pages, and release or cancel hands control back; the event is
     * always reported as consumed there. Elsewhere the view behaves like a plain WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isInViewPager()){
            super.onTouchEvent(event);
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                requestDisallowInterceptTouchEvent(true);
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Walks up the parents until a ViewPager turns up or a parent that is not a View, such as the
     * view root, ends the walk.
     */
    private boolean isInViewPager(){
        View v = this;
        while (v.getParent() != null) {
            if (v.getParent() != null && v.getParent() instanceof ViewPager) {
                return true;
            }else if(v.getParent() instanceof View) {
                v = (View)v.getParent();
            }else {
                break;
            }
        }
        return false;
    }

    /**
     * Once the content hits its scroll edge, the ViewPager may intercept again, so a further swipe
     * turns the page.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if(isInViewPager()){
            requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void downloadImage(final String url, final String cbfun){
        if(!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)){
            if(downloadingTask.contains(url)){
                return;
            }

            String ext = FileUtils.getFileType(url);
            String fileName = new MD5FileNameGenerator().generator(url);
            if(!TextUtils.isEmpty(fileName)){
                fileName = fileName + System.currentTimeMillis() + (ext == null ? ".jpg" : ext);
            }else {
                fileName = System.currentTimeMillis() + (ext == null ? ".jpg" : ext);
            }
            File parentDir = new File(FileConfig.SAVE_DIR);
            if(!parentDir.exists()){
                parentDir.mkdirs();
            }
            File file = new File(FileConfig.SAVE_DIR, fileName);
            // Marked before the async download starts and removed in onDownload whatever the
            // result.
            downloadingTask.add(url);
            DownloadUtils.downloadAsync(new DownloadItem(url, file.getAbsolutePath(), false, new OnDownloadListener() {
                @Override
                public void onProgress(String downloadUrl, int currentSize, int totalSize) {

                }

                @Override
                public void onError(String downloadUrl, String errMsg) {

                }

                @Override
                public void onDownload(int result, boolean multitask, Bitmap bitmap, String path) {
                    // Result 0 means success: the file is registered in MediaStore with its path,
                    // plus a MIME type for png and jpeg names only, and a media scan is requested.
                    // A failing insert is ignored and the success tip still shows.
                    if (result == 0) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, path);
                            String type = FileUtils.getFileType(path);
                            if (".png".equalsIgnoreCase(type)) {
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                            } else if (".jpe".equalsIgnoreCase(type)
                                    || ".jpeg".equalsIgnoreCase(type)
                                    || ".jpg".equalsIgnoreCase(type)) {
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                            }
                            Uri imgUrl = getContext().getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(imgUrl);
                        } catch (Exception ignored) {
                        }
                        CommonUI.showTipInfo(getContext(), getContext().getString(R.string.base_str_save_picture_to_qbb6));
                    } else {
                        CommonUI.showError(getContext(), getContext().getString(R.string.base_save_failed));
                    }
                    downloadingTask.remove(url);
                    if (!TextUtils.isEmpty(cbfun)) {
                        // callJSFunction loads a URL on this view, so it is posted to
                        // BaseApplication.mHandler instead of running directly inside the download
                        // callback.
                        BaseApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callJSFunction(cbfun, result == 0 ? "0" : "-1");
                            }
                        });
                    }
                }
            }));
        }
    }

    /**
     * Permission list for the rationale dialog; filled once in setupWebView.
     */
    private List<PermissionObj> writePermission = new ArrayList<>();
    /**
     * URLs of images being saved, used to drop repeated save requests for the same URL.
     */
    private List<String> downloadingTask = new ArrayList<>();
    /**
     * Downloads are passed on unchanged; with no listener they are dropped.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if(mBTWebViewListener != null){
            mBTWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * Maps to WebView.onPause or onResume; onDestroy uses it to pause the view before destroying
     * it.
     */
    public void toggleWebViewState(boolean isPause){
        if(isPause){
            onPause();
        }else{
            onResume();
        }
    }

    /**
     * Routes navigation and page events: the string form of shouldOverrideUrlLoading does the
     * app-specific routing, and page start, finish and error reach mBTWebViewListener after the
     * base class has handled them.
     */
    private class BTWebVewClient extends BridgeWebViewClient {
        private long startTime;
        private boolean isError = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The token is refreshed for every http or https navigation, even when the listener
            // later keeps the load from happening.
            if (URLUtil.isNetworkUrl(url)) {
                setTokenToUserAgent(url);
            }
            // When the parser returns a link, save-image links are handled here and every other
            // link goes to shouldLoadingBTUrl. When it returns null, non-web schemes open in
            // another app and the rest go to the listener. Without a listener WebView loads the
            // URL.
            BTUrl btURl = BTUrl.parser(url);
            if (mBTWebViewListener != null) {
                if (btURl != null) {
                    //判断是否存图
                    if (btURl.isSaveImage()) {
                        // A save link needs a valid url parameter. With write permission the image
                        // is downloaded; otherwise the rationale dialog shows only when mContext
                        // is an Activity, and the request itself is dropped. The link is consumed
                        // in every case.
                        if (btURl.mParams != null) {
                            String imgUrl = btURl.mParams.get("url");
                            String cbfun = btURl.mParams.get("cbfun");
                            if (!TextUtils.isEmpty(imgUrl) && URLUtil.isValidUrl(imgUrl)) {
                                if(PermissionTool.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    downloadImage(imgUrl, cbfun);
                                }else {
                                    if (mContext instanceof Activity) {
                                        PermissionTool.showRationalesDialog((Activity)mContext, 170, writePermission, false);
                                    }
                                }

                            }
                        }
                        return true;
                    } else {
                        return mBTWebViewListener.shouldLoadingBTUrl(WebViewEx.this, btURl);
                    }
                } else {
                    // The URL goes to any app that handles ACTION_VIEW, and NEW_TASK lets it start
                    // from a non-activity context; if no app matches, the error is printed and the
                    // URL is still consumed.
                    if (isOutSideUrlSchemeLink(url)) {// 自定义URL Scheme link
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return true;
                    }
                    return mBTWebViewListener.shouldOverrideUrlLoading(WebViewEx.this, url);
                }
            }
            return false;
        }

        /**
         * This form adds nothing of its own; the routing lives in the string form above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Records the start time and clears the error flag before the base runs; for URLs that
         * contain the web host text it also makes sure trackinfo is in the agent.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon){
            setUrlReqStart(System.currentTimeMillis());
            isError = false;
            super.onPageStarted(webView, url, favicon);
            if (url != null && url.contains("webhost.example")) {
                addTrackInfoToUserAgent();
                startTime = System.currentTimeMillis();
            }

            if (mBTWebViewListener != null) {
                mBTWebViewListener.onPageStarted(WebViewEx.this, url, favicon);
            }
        }

        /**
         * After each finished page the page is first told its in-view state, and then the listener
         * is notified.
         */
        @Override
        public void onPageFinished(WebView webView, String url){
            WebViewEx.this.setUrlReqEnd(System.currentTimeMillis());
            super.onPageFinished(webView, url);
            notifyWebViewState();

            if (mBTWebViewListener != null) {
                mBTWebViewListener.onPageFinished(WebViewEx.this, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Marks the load as failed before the base and the listener see it; the next page start
         * clears the flag.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onReceivedError(view, errorCode,
                        description, failingUrl);
            }
        }
    }

    /**
     * Passes progress and titles to the listener and routes page file inputs to
     * mOnFileChoosedListener.
     */
    private class BTWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onProgressChanged(WebViewEx.this, progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onReceivedTitle(WebViewEx.this, title);
            }
        }

        // For Android >=5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this view owns the callback, so with no listener it is answered
            // with null at once and the page's file input is not left waiting; a listener must
            // likewise call onReceiveValue.
            if(mOnFileChoosedListener != null){
                mOnFileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
            }else if(filePathCallback != null){
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }

    }

    /**
     * Host-side hooks; the two boolean methods return true when they have consumed the URL, which
     * keeps WebView from loading it.
     */
    public interface BTWebViewListener {
        boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btURL);
        boolean shouldOverrideUrlLoading(WebViewEx view, String url);
        void onPageStarted(WebViewEx view, String url, Bitmap favicon);
        void onPageFinished(WebViewEx view, String url);
        void onProgressChanged(WebViewEx view, int newProgress);
        void onReceivedTitle(WebViewEx view, String title);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
    }

    /**
     * This view calls only the overload that takes a Uri array and FileChooserParams.
     */
    public interface OnFileChoosedListener{
        void onFileChoose(android.webkit.ValueCallback<android.net.Uri> uploadMsg);
        void onFileChoose(android.webkit.ValueCallback<android.net.Uri> uploadMsg, String acceptType);
        void onFileChoose(android.webkit.ValueCallback<android.net.Uri> uploadMsg, String acceptType, String capture);
        void onFileChoose(android.webkit.ValueCallback<android.net.Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public interface OnScrollChangedListener{
        void OnScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Called when a vertical scroll ends within 1 pixel of the content bottom.
     */
    public interface OnScrollEndListener{
        void onScrollEnd(int l, int t, int oldl, int oldt);
    }

    /**
     * Lets the host report its resume state each time a page finishes.
     */
    public interface OnWebViewStateCallBack{
        boolean isResumed();
    }

    /**
     * Called by the title bridge handler with a non-empty title from the page.
     */
    public interface OnH5SetTitleListener {
        void onSetTitle(String title);
    }

    /**
     * Tear-down order: drop the activity and file listener, hide the view and detach it from its
     * parent, remove children, pause, and only then destroy. Any exception is swallowed so the
     * host's own cleanup continues, and the view must not be used afterwards.
     */
    public void onDestroy(){
        try {
            mActivity = null;
            setVisibility(View.GONE);
            ViewParent webViewParent = getParent();
            if(webViewParent != null && webViewParent instanceof ViewGroup){
                ((ViewGroup)webViewParent).removeView(this);
            }
            mOnFileChoosedListener = null;
            removeAllViews();
            toggleWebViewState(true);
            destroy();
        }catch (Exception ignored){}
    }

}
