/*
 * Wraps a caller-supplied ITarget through a strong reference so the wrapper can be pooled and
 * rebound with setTarget.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

public class CustomTarget extends BaseTarget<ITarget>{
    public ITarget mTarget;

    public CustomTarget(RequestManager requestManager ,ITarget target) {
        super(requestManager);
        mTarget = target;
    }

    public void setTarget(ITarget target) {
        mTarget = target;
    }

    @Override
    public ITarget getTarget() {
        return mTarget;
    }

    @Override
    public String getKey() {
        // Key is the wrapped object's hashCode and the index, so hash 77 with index 2 gives 77_2.
        // With nothing wrapped, the key is just the index.
        if (mTarget == null) return String.valueOf(getIndex());
        String key = String.valueOf(getIndex());
        try {
            key = mTarget.hashCode() + "_" + getIndex();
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
