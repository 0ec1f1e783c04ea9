/*
 * Adapts the ITarget callbacks to versions that also receive a fixed index, so one callback
 * implementation can tell apart several loads, such as the slots of a list. Each of the three
 * overrides passes its arguments plus the index given at construction to the abstract
 * three-argument variant.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import android.graphics.drawable.Drawable;

import com.dw.core.imageloader.request.target.ITarget;

public abstract class IndexITarget<T> implements ITarget<T> {
    public int index;

    public IndexITarget(int index) {
        this.index = index;
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable,int placeHolderResId) {
        loadPlaceholder(placeholderDrawable,placeHolderResId,index);
    }

    @Override
    public void loadError(Drawable errorDrawable,int errorResId) {
        loadError(errorDrawable,errorResId,index);
    }

    @Override
    public void loadResult(T result,int resultType) {
        loadResult(result,resultType,index);
    }


    public abstract void loadPlaceholder(Drawable placeholderDrawable, int placeHolderResId, int index);
    public abstract void loadError(Drawable drawable,int errorResId, int index);
    public abstract void loadResult(T result,int resultType, int index);
}
