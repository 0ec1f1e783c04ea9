/*
 * Shows a web page in a WebViewEx with a title bar, a loading overlay and an empty-state view for
 * when there is no network. The URL and title come from the intent extras that buildIntent writes;
 * onCreate wires the views and the WebViewEx listener, then loadWeb either starts loading or shows
 * the empty view. Three flags connect the callbacks: mPressKeyDown pairs back key down with up,
 * mGoBack marks a history step so its page start skips the network check, and isResume, true from
 * onResume until onStop, is reported to the WebView through its state callback.
 */
package com.dw.edu.maths.baselibrary.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.bturl.BTUrl;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.btwebview.WebViewEx;

public class Help extends BaseActivity {
    public WebViewEx mWebView;
    public View mProgress;
    public View mEmpty;
    public TitleBarV1 mTitleBar;

    public String mUrl;
    /**
     * Set on back key down and consumed on back key up; a back key up with no matching down in
     * this activity is ignored.
     */
    public boolean mPressKeyDown = false;
    /**
     * True from a history step until the next page start or finish.
     */
    public boolean mGoBack = false;
    public boolean mPageFinished = false;
    /**
     * Read by the WebView through OnWebViewStateCallBack; it is cleared in onStop, not in onPause.
     */
    public boolean isResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = null;
        if (intent != null) {
            mUrl = intent.getStringExtra("extra_url");
            title = intent.getStringExtra("extra_title");
        }
        setContentView(R.layout.activity_help);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // A missing extra leaves title null; onReceivedTitle later fills the bar from the page,
        // but only while the bar's text is empty.
        mTitleBar.setTitleText(title);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mEmpty = findViewById(R.id.empty);
        ViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        ViewUtils.setOnTouchListenerReturnTrue(mProgress);
        mWebView = (WebViewEx) findViewById(R.id.webview);
        mWebView.setOnWebViewStateCallBack(new WebViewEx.OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                return isResume;
            }
        });
        mWebView.setPageName(getPageName());
        mWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // A page start caused by goBack skips the network check, so going back never
                // brings up the empty view; the flag is cleared either way, so only one start is
                // skipped.
                if (!mGoBack) {
                    if (NetWorkUtils.networkIsAvailable(Help.this)) {
                        setEmptyVisible(false, false);
                    } else {
                        setLoadingVisible(false);
                        setEmptyVisible(true, true);
                    }
                }
                mGoBack = false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                mGoBack = false;
                mPageFinished = true;
                setLoadingVisible(false);
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {

            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
                // The result of startIntent is returned as the decision on this special URL.
                return btUrl.startIntent(Help.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                // Returning false lets the WebView load ordinary URLs itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                // The page title is used only when the bar has no title and the page title is
                // non-empty and does not start with "http", which filters out a page whose title
                // is just its own address.
                if (TextUtils.isEmpty(mTitleBar.getTitleText()) && !TextUtils.isEmpty(title)
                        && !title.startsWith("http")) {
                    mTitleBar.setTitleText(title);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Errors while the network is up leave the page as it is; only with no network
                // does the empty view replace it.
                if (!NetWorkUtils.networkIsAvailable(Help.this)) {
                    mPageFinished = true;
                    setEmptyVisible(true, true);
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

        });
        loadWeb();
    }

    /**
     * Without network the load is skipped and the page is marked finished, so the empty view, with
     * touch enabled, shows in its place.
     */
    public final void loadWeb() {
        if (NetWorkUtils.networkIsAvailable(this)) {
            mWebView.loadUrl(mUrl);
            setEmptyVisible(false, false);
        } else {
            mPageFinished = true;
            setLoadingVisible(false);
            setEmptyVisible(true, true);
        }
    }

    public final void setEmptyVisible(boolean visible, boolean enableTouch) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, enableTouch, null);
    }

    /**
     * Visibility is only changed when it differs; hiding uses GONE, so the overlay gives up its
     * space.
     */
    public final void setLoadingVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                if (mProgress.getVisibility() == View.GONE
                        || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through WebView history first and finishes only when there is nothing to go
        // back to; returning true consumes the key so the default back handling does not also
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown) {
                return false;
            }
            mPressKeyDown = false;
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                mGoBack = true;
            } else {
                back();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void back() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after super.onDestroy, guarded in case the layout did not
        // supply it.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (mWebView != null) {
            // notifyWebViewState runs after isResume is set, so anything it reads through
            // isResumed() sees the new value.
            mWebView.toggleWebViewState(false);
            mWebView.notifyWebViewState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is hidden before the WebView state is switched for the pause.
        KeyBoardUtils.hideSoftKeyBoard(mWebView);
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // isResume turns false only here, so between onPause and onStop the WebView still reads it
        // as resumed.
        isResume = false;
        if (mWebView != null) {
            mWebView.notifyWebViewState();
        }
    }

    /**
     * The extras keys must match the ones onCreate reads, or the page opens with a null URL and
     * title.
     */
    public static Intent buildIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, Help.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        return intent;
    }
}
