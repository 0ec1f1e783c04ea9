/*
 * Routes placeholder and error callbacks to loadResult with a null result, so subclasses implement
 * only loadResult.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;

public abstract class SimpleITarget<T> implements ITarget<T> {
    @Override
    public void loadPlaceholder(Drawable placeholder, int position) {
        // The drawable is dropped; only the position passes on.
        loadResult(null, position);
    }

    @Override
    public void loadError(Drawable errorDrawable, int position) {
        loadResult(null, position);
    }
}
