/*
 * Callback taking a Throwable. It is stored and returned by SimpleImageLoader's static setter and
 * getter.
 */
package com.dw.core.imageloader;

public interface OnThreadErrorCallBack{
    void onThreadExceptionOccur(Throwable throwable);
}
