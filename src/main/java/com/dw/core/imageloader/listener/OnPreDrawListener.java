/*
 * Hooks that take a load's result, placeholder or error drawable plus its request tag and return
 * the value to use.
 */
package com.dw.core.imageloader.listener;

import android.graphics.drawable.Drawable;

public interface OnPreDrawListener {
    Object onResultPreDraw(Object bitmap, int requestTag);

    Drawable onPlaceHolderPreDraw(Drawable drawable, int requestTag);

    Drawable onErrorDrawablePreDraw(Drawable drawable, int requestTag);
}
