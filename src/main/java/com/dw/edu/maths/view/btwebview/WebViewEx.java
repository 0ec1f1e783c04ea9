/*
 * Configures a WebView on construction (JavaScript, zoom, caching, a user agent string with track,
 * environment and device fields) and forwards page events to listeners supplied by the host
 * screen. Before each network URL loads, the login token is added to the user agent when the host
 * is the app's own domain and removed for any other host. Navigation goes through the inner
 * client: parsed app URLs either save an image to the gallery after a storage permission check or
 * go to the listener, non-web schemes open through an ACTION_VIEW intent, and other URLs go to the
 * listener to decide. Touch and overscroll handling share gestures with any enclosing ViewPager,
 * and onDestroy detaches and destroys the view.
 */
package com.dw.edu.maths.view.btwebview;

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
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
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
import android.webkit.WebViewClient;

import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.FileUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.user.UserBasicData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.engine.FileConfig;
import com.dw.edu.maths.util.BTDeviceInfoUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.MD5FileNameGenerator;
import com.dw.edu.maths.util.Utils;
import com.dw.edu.maths.util.bturl.BTUrl;
import com.dw.edu.maths.util.permission.PermissionObj;
import com.dw.edu.maths.util.permission.PermissionTool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for enabling JavaScript, which setupWebView does for every instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx extends WebView implements DownloadListener {
    public static final String TAG = "WebViewEx";

    /**
     * When null, shouldOverrideUrlLoading returns false for every URL, so the WebView loads all
     * navigation itself, and page-started downloads are dropped.
     */
    public BTWebViewListener mBTWebViewListener;
    public Activity mActivity;
    public String mPageName;
    /**
     * When null, a file chooser request gets a null result, so the page is not left waiting for a
     * selection.
     */
    public OnFileChoosedListener mOnFileChoosedListener;
    public boolean isLoaded = false;
    /**
     * Wall-clock millis stamped at page start and page finish; for example, a start of 1000 and an
     * end of 1450 mean the load took 450 ms.
     */
    public long urlReqStart;
    public long urlReqEnd;
    public OnScrollEndListener mOnScrollEndListener;
    public OnScrollChangedListener mOnScrollChangedListener;
    /**
     * The one rationale entry shown by the permission dialog when a page asks to save an image; it
     * is filled in setupWebView only when a context exists.
     */
    public List<PermissionObj> writePermission = new ArrayList<>();
    public OnWebViewStateCallBack onWebViewStateCallBack;
    public Context mContext;
    /**
     * Image URLs whose save is in progress; downloadImage ignores a URL while it is listed, and
     * the download callback removes it on success or failure.
     */
    public List<String> downloadingTask = new ArrayList<>();

    public void setOnWebViewStateCallBack(OnWebViewStateCallBack onWebViewStateCallBack) {
        this.onWebViewStateCallBack = onWebViewStateCallBack;
    }

    /**
     * Each constructor stores the context before calling setupWebView, because setupWebView reads
     * mContext for the accessibility step and the permission rationale.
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

    @SuppressLint("NewApi")
    public final void setupWebView() {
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
        getSettings().setTextZoom(100);
        if (getContext() != null) {
            getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        }
        getSettings().setDisplayZoomControls(false);

        // ret records whether reading the default user agent threw; after a failure, or below API
        // 17 where ua stays null, the base string becomes empty.
        boolean ret = true;
        String ua = null;
        try {
            if ((android.os.Build.VERSION.SDK_INT >= 17)) {
                ua = WebSettings.getDefaultUserAgent(getContext());
            }
        } catch (Exception e) {
            ret = false;
        } catch (Error e) {
            ret = false;
        }

        if (!ret) {
            ua = "";
        }
        if (ua == null) {
            ua = "";
        }

        // Keeps a separator before the added fields; a base of "X" becomes "X; trackinfo/..." and
        // an empty base becomes "; trackinfo/...".
        if (!ua.endsWith(";")) {
            ua = ua + ";";
        }
        // The fields are space-separated name/value pairs, and versioncode is fixed at 3. The
        // login token is not added here; loadUrl adds it for each page.
        ua = ua + " trackinfo/" + BTEngine.singleton().getUserMgr().getTrackInfo();
        ua = ua + " versioncode/3";
        ua = ua + " env/" + Utils.getEnvStr();
        ua = ua + " deviceid/" + BTDeviceInfoUtils.getUniqueDeviceId(getContext());
        // 登录 token 按页面加入，只给应用自己的域名（setTokenToUserAgent）
        try {
            // Any exception or error from setting the string is swallowed, which leaves the
            // previous user agent in place.
            getSettings().setUserAgentString(ua);
        } catch (Exception e) {

        } catch (Error e) {

        }
        // From Lollipop on, the view allows mixed content in compatibility mode, accepts
        // third-party cookies for this view, and draws the whole document instead of only the
        // visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            enableSlowWholeDocumentDraw();
        }

        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, never runs.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 禁止长按事件
                return true;
            }
        });

        // Below KitKat with accessibility enabled, reflection calls the manager's non-public
        // setState(int) with 0; any failure is ignored and setup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mContext != null) {
            try {
                Context appContext = mContext.getApplicationContext();
                AccessibilityManager am = (AccessibilityManager)
                        appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am != null && am.isEnabled()) {
                    Method setState = am.getClass().getDeclaredMethod("setState", int.class);
                    setState.setAccessible(true);
                    setState.invoke(am, 0);
                }
            } catch (Exception e) {

            }

        }
        // 移除系统注入的辅助功能 JS 接口
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // Added once per instance, because setupWebView runs only from a constructor.
        if (mContext != null) {
            writePermission.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getString(R.string.write_storage_des)));
        }
    }

    /**
     * The token check runs only for network URLs, so javascript: calls from callJSFunction leave
     * the user agent alone. Every load, including those JS calls, then scrolls the view back to
     * the top.
     */
    @Override
    public void loadUrl(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            setTokenToUserAgent(url);
        }
        super.loadUrl(url);
        scrollTo(0, 0);
    }

    /**
     * 登录 token 只在加载应用自己的域名（maths-app.example）时放进 UserAgent，其他域名的 UserAgent 不带 token
     */
    public final void setTokenToUserAgent(String url) {
        // The user agent is cut at any earlier " token/" field, so a token sent to an app-domain
        // page is not sent to the next host. For example, "... deviceid/D token/T" loading another
        // host becomes "... deviceid/D".
        String userAgent = getSettings().getUserAgentString();
        int tokenIndex = userAgent.indexOf(" token/");
        if (tokenIndex >= 0) {
            userAgent = userAgent.substring(0, tokenIndex);
        }
        // getHost is null for URLs without a host, and those get no token. A match needs the host
        // to equal the app domain or to end with a dot followed by it, so a host that only ends
        // with the same letters does not match.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("maths-app.example") || host.endsWith(".maths-app.example"))) {
            userAgent = userAgent + " token/" + BTEngine.singleton().getSpMgr().getLauncherSp().getToken();
        }
        try {
            getSettings().setUserAgentString(userAgent);
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    /**
     * With no state callback set, the page is told it is visible (true).
     */
    public void notifyWebViewState() {
        notifyWebViewState(onWebViewStateCallBack != null ? onWebViewStateCallBack.isResumed() : true);
    }

    /**
     * Both branches call the page's webviewInView with true or false. Below Lollipop the call goes
     * through a javascript: URL, which also scrolls to the top; otherwise evaluateJavascript is
     * used and its result is ignored.
     */
    public void notifyWebViewState(boolean isResumed) {
        //通知前端界面在Web上的显示状态变化
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callJSFunction("webviewInView", String.valueOf(isResumed));
        } else {
            evaluateJavascript("javascript:webviewInView(" + isResumed + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    public void scrollToLastPosition(String favoriteTime) {
        if (TextUtils.isEmpty(favoriteTime)) {
            return;
        }
    }


    public void changeWebMinHeight(String height) {
        if (!TextUtils.isEmpty(height)) {
        }
    }


    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnFileChoosedListener(OnFileChoosedListener onFileChoosedListener) {
        mOnFileChoosedListener = onFileChoosedListener;
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    /**
     * Builds "javascript:name(args);" and loads it. Arguments go in verbatim, unquoted, so string
     * arguments must carry their own quotes. For example, ("f","1","2") gives "javascript:f(1,
     * 2);", ("f","","2") gives "javascript:f(2);" because empty arguments before the last are
     * skipped, ("f","x") gives "javascript:f(x);", and no arguments give "javascript:f();".
     */
    public void callJSFunction(String methodName, String... params) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        StringBuilder js = new StringBuilder();
        js.append("javascript:").append(methodName).append("(");

        if (params != null && params.length > 0) {
            int i = 0;
            for (; i <= params.length - 2; i++) {
                if (!TextUtils.isEmpty(params[i])) {
                    js.append(params[i]).append(", ");
                }

            }
            js.append(params[i]);
        }
        js.append(");");
        loadUrl(js.toString());
    }

    private void setUrlReqStart(long urlReqStart) {
        this.urlReqStart = urlReqStart;
    }

    public void setUrlReqEnd(long urlReqEnd) {
        this.urlReqEnd = urlReqEnd;
    }

    /**
     * 将trackinfo添加到UA尾部
     */
    public final void addTrackInfoToUserAgent() {
        try {
            String defUA = getSettings().getUserAgentString();
            if (!TextUtils.isEmpty(defUA) &&
                    !defUA.contains("trackinfo")) {
                UserBasicData user = BTEngine.singleton().getSpMgr().getUserSp().getUser();
                String trackInfo = user != null ? user.getTrackinfo() : "";
                defUA = defUA + " trackinfo/" + trackInfo;
                getSettings().setUserAgentString(defUA);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 判断是否为外部 scheme 链接（mailto/sms 等），不能只用 http 或 https 开头来判断
     */
    public final boolean isOutSideUrlSchemeLink(String url) {
        if (!TextUtils.isEmpty(url) &&
                (!url.contains("maths-app.example"))
                && (!url.startsWith("http:") && !url.startsWith("https:"))) {
            return true;
        }
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            // getContentHeight times getScale gives the content height in view pixels, and height
            // plus scrollY gives the viewport's bottom. For example, content 2000 at scale 1.5 is
            // 3000, and an 800-pixel view scrolled to 2200 reaches 3000, so the end listener fires
            // when the vertical offset has changed and the gap is under one pixel.
            float contentH = getContentHeight() * getScale();
            float scrollH = getHeight() + getScrollY();
            if ((t != oldt) && (Math.abs(contentH - scrollH) < 1.0f)) {
                if (mOnScrollEndListener != null) {
                    mOnScrollEndListener.onScrollEnd(l, t, oldl, oldt);
                }
            }

            if (mOnScrollChangedListener != null) {
                mOnScrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
            }
        } catch (Exception e) {

        }

    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        mOnScrollEndListener = onScrollEndListener;
    }

    public void setBTWebViewListener(BTWebViewListener BTWebViewListener) {
        mBTWebViewListener = BTWebViewListener;
    }

    /**
     * An exception from the WebView's own intercept logic is treated as not intercepting.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inside a ViewPager, the WebView still handles the event, but this always returns true. On
     * down, it asks ancestors not to intercept, so drags scroll the page instead of the pager. On
     * up or cancel, it lifts that request.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isInViewPager()) {
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                requestDisallowInterceptTouchEvent(true);
                return true;
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Walks up the parent chain until it finds a ViewPager, reaches a null parent, or reaches a
     * parent that is not a View, such as the view root. It runs on every touch and overscroll
     * event.
     */
    public final boolean isInViewPager(){
        View parent = this;
        while (parent.getParent() != null) {
            if (parent.getParent() != null && parent.getParent() instanceof ViewPager) {
                return true;
            } else if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            }else{
                break;
            }
        }
        return false;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // When the page overscrolls at an edge, ancestors may intercept again, so the enclosing
        // ViewPager can take the rest of the swipe.
        if(isInViewPager()) {
            requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Ignores empty or invalid URLs and URLs already being saved. The file name is the generator's
     * name for the URL, then the current millis, then the URL's file type, or ".jpg" when there is
     * none. For example, a name "abc", time 123 and type ".png" give "abc123.png" in
     * FileConfig.SAVE_DIR; an empty generator name gives "123.png".
     */
    public final void downloadImage(final String imgUrl, final String cbfun) {
        if (!TextUtils.isEmpty(imgUrl) && URLUtil.isValidUrl(imgUrl)) {
            if (downloadingTask.contains(imgUrl)) {
                return;
            }
            String type = FileUtils.getFileType(imgUrl);
            MD5FileNameGenerator nameGen = new MD5FileNameGenerator();
            String baseName = nameGen.generator(imgUrl);
            if (!TextUtils.isEmpty(baseName)) {
                baseName += System.currentTimeMillis() + (type != null ? type : ".jpg");
            } else {
                baseName = System.currentTimeMillis() + (type != null ? type : ".jpg");
            }
            final File file = new File(FileConfig.SAVE_DIR, baseName);
            // The URL is listed before the async download starts, so a second request arriving
            // meanwhile is dropped.
            downloadingTask.add(imgUrl);
            DownloadItem item = new DownloadItem(imgUrl, file.getAbsolutePath(), false, new OnDownloadListener() {
                @Override
                public void onDownload(final int result, boolean updateImageLoaderCache, Bitmap bitmap, String path) {
                    // A result of 0 counts as success. The saved path is inserted into MediaStore
                    // with a MIME type only for png and jpeg extensions, and a media scan is
                    // broadcast. Insertion failures are ignored, and the success tip still shows.
                    if (result == 0) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            String name = FileUtils.getFileType(path);
                            if (".png".equalsIgnoreCase(name)) {
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                            } else if (".jpe".equalsIgnoreCase(name) || ".jpeg"
                                    .equalsIgnoreCase(name) || ".jpg".equalsIgnoreCase(name)) {
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            }
                            Uri uri = getContext().getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(uri);
                        } catch (Exception e) {
                        }

                        CommonUI.showTipInfo(getContext(), getContext().getString(R.string.str_save_picture_to_qbb6));
                    } else {
                        CommonUI.showError(getContext(), getContext().getString(R.string.save_failed));
                    }
                    downloadingTask.remove(imgUrl);
                    // The page callback receives an unquoted 0 on success or -1 otherwise; a cbfun
                    // of "done" loads "javascript:done(0);".
                    if (!TextUtils.isEmpty(cbfun)) {
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //在主线程调用JS脚本
                                callJSFunction(cbfun, result == 0 ? "0" : "-1");
                            }
                        });
                    }
                }

                @Override
                public void onProgress(String url, int current, int total) {

                }

                @Override
                public void onError(String s, String s1) {

                }
            });
            DownloadUtils.downloadAsync(item);
        }

    }

    /**
     * Downloads started by the page are only forwarded; with no listener, nothing is downloaded.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        if (null != mBTWebViewListener) {
            mBTWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * true pauses the WebView, false resumes it.
     */
    public void toggleWebViewState(boolean hidden) {
        if (hidden) {
            onPause(); // 暂停网页中正在播放的视频
        } else {
            onResume();
        }
    }

    /**
     * Teardown order: clear references, hide, detach from the parent, remove children, pause, then
     * destroy. Any exception is swallowed, and after destroy no other WebView method may be called
     * on this instance.
     */
    public void onDestroy() {
        try {
            mActivity = null;
            setVisibility(GONE);
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            mOnFileChoosedListener = null;
            removeAllViews();
            toggleWebViewState(true);
            destroy();
        } catch (Exception e) {

        }

    }

    /**
     * Routes navigation requests and passes page lifecycle events to mBTWebViewListener.
     */
    private class BTWebVewClient extends WebViewClient {

        public boolean isError = false;

        /**
         * The token update runs before routing, even for navigation that is then consumed. With no
         * listener, false lets the WebView load the URL. A save-image app URL is always consumed,
         * even when the image URL is invalid or the permission is missing, and other app URLs go
         * to shouldLoadingBTUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
            if (URLUtil.isNetworkUrl(loadUrl)) {
                setTokenToUserAgent(loadUrl);
            }
            BTUrl url = BTUrl.parser(loadUrl);
            if (mBTWebViewListener != null) {
                if (url != null) {
                    if(url.isSaveImage()){
                        Map<String, String> map = url.mParams;
                        if(map != null) {
                            String imgUrl = map.get("url");
                            String cbfun = url.mParams.get("cbfun");
                            if (!TextUtils.isEmpty(imgUrl) && URLUtil.isValidUrl(imgUrl)) {
                                // Without the storage permission, an Activity context gets the
                                // rationale dialog with request code 170. The requested save is
                                // not kept, so the page must ask again after permission is
                                // granted, and cbfun is not called.
                                if(PermissionTool.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    downloadImage(imgUrl, cbfun);
                                }else if(mContext instanceof Activity){
                                    PermissionTool.showRationalesDialog((Activity) mContext, 170, writePermission, false);
                                }
                            }
                        }
                        return true;
                    }
                    return mBTWebViewListener.shouldLoadingBTUrl(WebViewEx.this, url);
                } else if (isOutSideUrlSchemeLink(loadUrl)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(loadUrl));
                        // Failures such as no app handling the scheme are printed, and the link is
                        // still consumed, so the WebView never tries to load it.
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                return mBTWebViewListener.shouldOverrideUrlLoading(WebViewEx.this, loadUrl);
            }

            return false;
        }

        /**
         * The default implementation passes the request's URL string to the overload above, so
         * both entry points share one routing path.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        /**
         * Millis when an app-domain page began loading; other pages leave it unchanged.
         */
        public long startTime;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start stamps the request time and clears the error flag. App-domain pages
            // also re-check the trackinfo field in the user agent.
            setUrlReqStart(System.currentTimeMillis());
            this.isError = false;
            super.onPageStarted(view, url, favicon);
            if (url != null && url.contains("maths-app.example")) {
                addTrackInfoToUserAgent();
                startTime = System.currentTimeMillis();
            }

            if (mBTWebViewListener != null) {
                mBTWebViewListener.onPageStarted(WebViewEx.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page is told its visibility through webviewInView before the listener
            // hears of it.
            setUrlReqEnd(System.currentTimeMillis());
            super.onPageFinished(view, url);
            //webView加载网页完成后通知网页

            notifyWebViewState();

            if (mBTWebViewListener != null) {
                mBTWebViewListener.onPageFinished(WebViewEx.this, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error flag stays set until the next page start clears it. The listener receives
            // the raw WebView, not this wrapper.
            this.isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Passes progress and title to the listener and routes file chooser requests.
     */
    private class BTWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onProgressChanged(WebViewEx.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mBTWebViewListener != null) {
                mBTWebViewListener.onReceivedTitle(WebViewEx.this, title);
            }
        }

        /**
         * Always returns true, which claims the request, so the callback must receive a result.
         * With no listener it receives null at once; otherwise the listener must call it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mOnFileChoosedListener != null) {
                mOnFileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }
    }

    /**
     * Host callbacks for page events; the boolean results become the client's return value, where
     * true means the WebView does not load the URL.
     */
    public interface BTWebViewListener {
        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
        public void onPageStarted(WebViewEx webview, String url, Bitmap favicon);
        public void onPageFinished(WebViewEx webview, String url);
        void onProgressChanged(WebViewEx webview, int progress);
        void onReceivedTitle(WebViewEx webview, String title);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        boolean shouldOverrideUrlLoading(WebViewEx webview, String url);
        boolean shouldLoadingBTUrl(WebViewEx webview, BTUrl url);
    }

    /**
     * The chrome client calls the array variant; implementers must eventually pass selected URIs,
     * or null, to its callback.
     */
    public interface OnFileChoosedListener {
        void onFileChoose(ValueCallback<Uri> uploadMsg);
        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType);
        void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
        void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * Supplies the visibility that notifyWebViewState reports to the page.
     */
    public interface OnWebViewStateCallBack {
        boolean isResumed();

    }

    /**
     * Called when a vertical scroll brings the viewport to within one pixel of the content's end.
     */
    public interface OnScrollEndListener {
        void onScrollEnd(int l, int t, int oldl, int oldt);
    }

    /**
     * Called on every scroll change, after the end-of-content check.
     */
    public interface OnScrollChangedListener {
        void OnScrollChanged(int l, int t, int oldl, int oldt);
    }
}
