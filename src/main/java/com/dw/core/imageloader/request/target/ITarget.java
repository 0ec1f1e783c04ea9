/*
 * Callbacks a caller-supplied target receives for the result, the placeholder and the error
 * drawable, each with a position, all annotated for the main thread.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;
import androidx.annotation.MainThread;

public interface ITarget<T> {
    @MainThread
    void loadResult(T bitmap, int position);
    @MainThread
    void loadPlaceholder(final Drawable placeholder, int position);
    @MainThread
    void loadError(final Drawable errorDrawable, int position);
}
