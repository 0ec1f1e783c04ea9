/*
 * Carries the outcome of one load to the display side: status, result body, error text, request
 * tag, target and pre-draw listener. Status starts as FAIL, and unInit returns every field to its
 * initial value so the object can be used again. canReuse is a claim flag for that reuse.
 */
package com.dw.btime.core.imageload.request;

import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.target.BaseTarget;

import java.util.concurrent.atomic.AtomicBoolean;

public class Response {
    public OnPreDrawListener onPreDrawListener;
    public int requestTag;
    public Object retBody;//返回结果体
    public String errorMsg;//错误说明
    public LoadStatus loadStatus = LoadStatus.FAIL;
    public BaseTarget<?> target;//显示容器

    /**
     * Only one toReUse call can succeed until setCanReuse(true) or unInit sets it back.
     */
    public AtomicBoolean canReuse = new AtomicBoolean(true);

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public void setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public Object getRetBody() {
        return retBody;
    }

    public void setRetBody(Object retBody) {
        this.retBody = retBody;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    public BaseTarget<?> getTarget() {
        return target;
    }

    public void setTarget(BaseTarget<?> baseTarget) {
        this.target = baseTarget;
    }

    public boolean toReUse(){
        // Atomically flips true to false: the first call returns true and later calls return
        // false.
        return canReuse.compareAndSet(true,false);
    }

    public void setCanReuse(boolean flag){
        canReuse.set(flag);
    }

    /**
     * Restores the initial state, including LoadStatus.FAIL and canReuse set to true.
     */
    public void unInit() {
        setErrorMsg(null);
        setRequestTag(0);
        setTarget(null);
        setOnPreDrawListener(null);
        setLoadStatus(LoadStatus.FAIL);
        setRetBody(null);
        setCanReuse(true);
    }

}
