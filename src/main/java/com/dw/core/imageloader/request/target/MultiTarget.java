/*
 * Holds an ITarget weakly and can carry an index, so one callback object can back several targets
 * that are told apart by position.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

public class MultiTarget extends BaseTarget<ITarget>{
    public WeakReference<ITarget> mTarget;
    public MultiTarget(RequestManager requestManager,ITarget target) {
        super(requestManager);
        mTarget = new WeakReference<>(target);
    }

    /**
     * Index is set after delegating to the two-argument constructor, so both the key and the
     * callbacks see the given position.
     */
    public MultiTarget(RequestManager requestManager,ITarget target, int index) {
        this(requestManager, target);
        setIndex(index);
    }

    public void setTarget(ITarget target) {
        mTarget = new WeakReference<>(target);
    }

    public void setTarget(ITarget target, int index) {
        mTarget = new WeakReference<>(target);
        setIndex(index);
    }

    @Override
    public ITarget getTarget() {
        if(mTarget != null) return mTarget.get();
        else return null;
    }

    @Override
    public String getKey() {
        if (mTarget == null || mTarget.get() == null) return String.valueOf(getIndex());
        String key = String.valueOf(getIndex());
        try {
            // Key is the hashCode plus the index, so one callback object with hash 77 used at
            // indices 0 and 1 yields 77_0 and 77_1. A cleared reference falls back to the index
            // alone.
            key = mTarget.get().hashCode() + "_" + getIndex();
        }catch (Exception e){
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void unInit() {
        super.unInit();
        mTarget = null;
    }
}
