/*
 * Carries one load result to its target: status, body (a placeholder, error or loaded drawable),
 * request tag, pre-draw listener, target and error message. A new instance starts as FAIL and
 * reusable; toReUse lets one caller claim it, and unInit resets every field and reopens that
 * claim.
 */
package com.dw.core.imageloader.request;

import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.target.BaseTarget;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片加载返回
 */
public class Response {
    private OnPreDrawListener onPreDrawListener;
    private LoadStatus loadStatus;
    private Object retBody;
    private int requestTag;
    private BaseTarget<?> target;

    /**
     * Cleared by toReUse and set again by setCanReuse or unInit.
     */
    private AtomicBoolean canReuse;

    private String errorMsg;

    public Response() {
        canReuse = new AtomicBoolean(true);
        loadStatus = LoadStatus.FAIL;
    }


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

    public void setTarget(BaseTarget<?> target) {
        this.target = target;
    }

    /**
     * 判断实例是否可以复用
     */
    public boolean toReUse() {
        // compareAndSet lets only the first of concurrent callers get true; later calls return
        // false until the flag is set again.
        return canReuse.compareAndSet(true, false);
    }

    /**
     * 设置/重置实例复用状态
     */
    public void setCanReuse(boolean reuse) {
        canReuse.set(reuse);
    }

    /**
     * 释放字段资源
     */
    public void unInit() {
        // Leaves the instance in the constructor's state: FAIL status, reusable, every other field
        // cleared.
        setErrorMsg(null);
        setRequestTag(0);
        setTarget(null);
        setOnPreDrawListener(null);
        setLoadStatus(LoadStatus.FAIL);
        setRetBody(null);
        setCanReuse(true);
    }
}
