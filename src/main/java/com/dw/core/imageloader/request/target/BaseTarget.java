/*
 * Base wrapper for whatever receives a load result. It carries an index and an owning manager, and
 * exposes the wrapped object and a key that identifies it.
 */
package com.dw.core.imageloader.request.target;

import androidx.annotation.CallSuper;

import com.dw.core.imageloader.request.RequestManager;

public abstract class BaseTarget<T> {
    public int index;
    public RequestManager mRequestManager;
    public BaseTarget(RequestManager requestManager){
        mRequestManager = requestManager;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @CallSuper
    public void unInit(){
        mRequestManager = null;
        index = 0;
    }

    public abstract T getTarget();

    public abstract String getKey();

    /**
     * Hands this target to the manager's reuse queue. After unInit, which clears the manager, it
     * does nothing.
     */
    public void recycler(){
        if(mRequestManager != null) {
            mRequestManager.addToReUseTargetQueue(this);
        }
    }
}
