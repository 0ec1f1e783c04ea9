/*
 * Pass-through OnPreDrawListener: the result, the placeholder and the error drawable are each
 * returned unchanged and the request tag is ignored, so a subclass can override just one hook.
 */
package com.dw.btime.core.imageload.listener;

import android.graphics.drawable.Drawable;

import com.dw.core.imageloader.listener.OnPreDrawListener;

public class SimpleOnPreDrawListener implements OnPreDrawListener {

    @Override
    public Object onResultPreDraw(Object result, int requestTag) {
        return result;
    }

    @Override
    public Drawable onPlaceHolderPreDraw(Drawable drawable, int requestTag) {
        return drawable;
    }

    @Override
    public Drawable onErrorDrawablePreDraw(Drawable drawable, int requestTag) {
        return drawable;
    }

}
