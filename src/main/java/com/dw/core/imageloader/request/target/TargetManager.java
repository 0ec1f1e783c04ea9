/*
 * Keeps three pieces of shared state for target reuse. A map links each target key to the request
 * currently bound to it, a second map links target keys to tag strings, and a pool holds released
 * targets for rebinding. saveRequest and removeRequest update the request map under one lock, so a
 * check-then-remove cannot interleave with a save. getRecyclerTarget takes a released target of
 * the requested class back out of the pool.
 */
package com.dw.core.imageloader.request.target;

import androidx.annotation.Nullable;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TargetManager {
    private static final String TAG = "TargetManager";

    /**
     * Held only by saveRequest and removeRequest. The other methods rely on the synchronized
     * collections alone.
     */
    public final Object lock = new Object();
    public final Map<String, String> targetTagManager = Collections.synchronizedMap(new HashMap<String, String>());
    public final List<BaseTarget> mRecyclerTarget = new Vector<>(15);
    public final Hashtable<String, Request> targetWithRequest = new Hashtable<>();

    public void saveRequest(BaseTarget target, Request request){
        synchronized (lock){
            // Targets whose wrapped object is gone are skipped, since their key would fall back to
            // the bare index.
            if(target == null || target.getTarget() == null || request == null) return;
            targetWithRequest.put(target.getKey(), request);
        }
    }

    public void removeRequest(BaseTarget target, Request request){
        synchronized (lock){
            if(target == null || target.getTarget() == null) return;
            Request reqIn = targetWithRequest.get(target.getKey());
            // Removes the entry only when the stored request is this same instance, so a finished
            // older request cannot unbind a newer one that took over the key.
            if(reqIn == request) {
                if(targetWithRequest.remove(target.getKey()) != null) {
                    if(request != null)
                        Logger.d(TAG, "remove key-request " + request.getRequestTag());
                }
            } else {
                if(request != null && reqIn != null)
                    Logger.d(TAG, "no need remove key-request " + reqIn.getRequestTag() + " " + request.getRequestTag());
            }
        }
    }

    @Nullable
    public Request getRequestWithTarget(BaseTarget target){
        if(target == null || target.getTarget() == null) return null;
        return targetWithRequest.get(target.getKey());
    }

    public void clearRequest(){
        targetWithRequest.clear();
    }

    public void addToRecyclerTargetQueue(BaseTarget target){
        if(target == null) return;
        // Cleared before pooling so pooled entries hold no old view or callback. The contains
        // check keeps at most one entry per target object.
        target.unInit();
        if(!mRecyclerTarget.contains(target)) {
            mRecyclerTarget.add(target);
        }
    }

    /**
     * Reuse target
     * @param recyclerType target type
     * @return target
     */
    @SuppressWarnings("unchecked")
    public <T> T getRecyclerTarget(Class<T> recyclerType){
        // Scans from the end, so the most recently pooled match is reused first. It stops at the
        // first instance of the type, and if removing it fails or any access throws, it returns
        // null instead of trying older entries.
        for (int i = mRecyclerTarget.size()-1; i >=0; i--) {
            try {
                BaseTarget target = mRecyclerTarget.get(i);
                if (target != null) {
                    if(recyclerType.isInstance(target)){
                        boolean isSuccess = mRecyclerTarget.remove(target);
                        if(isSuccess){
                            Logger.d(TAG,"reuse Target: " + recyclerType.getSimpleName() + " left size = " + mRecyclerTarget.size());
                            return (T) target;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    public void saveTag(String targetKey, String tag){
        if(targetTagManager == null) throw new RuntimeException("TargetMap is null");
        targetTagManager.put(targetKey, tag);
    }

    public String getTag(String targetKey){
        if(targetTagManager == null) throw new RuntimeException("TargetMap is null");
        return targetTagManager.get(targetKey);
    }

    public void clearTags(){
        if(targetTagManager != null) {
            targetTagManager.clear();
        }
    }

}
