/*
 * Opens a url through BTUrl when BTUrl.parser recognises it, or otherwise as a web page through
 * Help.buildIntent for http urls. Each constructor sets only one of the three targets. The launch
 * uses the fragment first, then the activity, then the context.
 */
package com.dw.edu.maths.util.bturl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dw.edu.maths.web.Help;

/**
 * <p/>
 * Url处理
 */

public class BTUrlHelper {
    public Context mContext;
    public Activity mActivity;
    public Fragment mFragment;

    public BTUrlHelper(@NonNull Context context) {
        mContext = context;
    }

    public BTUrlHelper(@NonNull Activity activity) {
        mActivity = activity;
    }

    public BTUrlHelper(@NonNull Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Clears the activity and fragment but keeps mContext, so a helper built from a context still
     * works after this call.
     */
    public void unInitHelper() {
        mActivity = null;
        mFragment = null;
    }

    public boolean loadBTUrl(final String url) {
        return loadBTUrl(url, null);
    }

    public boolean loadBTUrl(final String url, final String title) {
        // This default flags value is passed unchanged to BTUrl.startIntent.
        return loadBTUrl(url, title, 3840);
    }

    public boolean loadBTUrl(final String url, final String title, int flags) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BTUrl btUrl = BTUrl.parser(url);
        // A string the parser rejects falls back to the web path.
        if (btUrl == null) {
            return handleH5Url(url);
        }
        if (mFragment != null) {
            btUrl.startIntent(mFragment.getContext(), title, flags);
        } else if (mActivity != null) {
            btUrl.startIntent(mActivity, title, flags);
        } else {
            btUrl.startIntent(mContext, title, flags);
        }
        // True once startIntent has been called, whatever it then does with the url.
        return true;
    }

    public final boolean handleH5Url(String url) {
        // Only strings starting with http, which includes https, are opened; when no target is set
        // the method returns false.
        if (url.startsWith("http") || url.startsWith("https")) {
            if (mFragment != null) {
                mFragment.startActivity(Help.buildIntent(mFragment.getContext(), "", url));
            } else if (mActivity != null) {
                mActivity.startActivity(Help.buildIntent(mActivity, "", url));
            } else if (mContext != null) {
                mContext.startActivity(Help.buildIntent(mContext, "", url));
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
}
