package com.dw.edu.maths.baselibrary.engine;

import android.content.Context;

/**
 * Base of the request managers. Each manager gets its own CloudCommand, named by its tag, in
 * init(Context); requests before init have no client.
 */
public class BaseMgr {
    protected String mTag;
    protected CloudCommand mRPCClient;

    public BaseMgr(String tag) {
        mTag = tag;
    }

    public void initContext(Context context) {
    }

    public void init(Context context) {
        mRPCClient = new CloudCommand(mTag);
        mRPCClient.init(context);
    }

    public void unInit() {
    }

    public void cancelRequest(int requestId) {
        if (mRPCClient != null) {
            mRPCClient.cancel(requestId);
        }
    }
}
