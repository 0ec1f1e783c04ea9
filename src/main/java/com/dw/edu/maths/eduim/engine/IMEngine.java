package com.dw.edu.maths.eduim.engine;

import android.content.Context;

import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.eduim.engine.dao.BlockUploadDBAdapter;
import com.dw.edu.maths.eduim.sp.IMSpMgr;

/**
 * Entry point of the IM module: the IM manager (customer-service chat and its uploads), the IM
 * preferences, the IM database and the fixed IM settings.
 */
public class IMEngine {
    private static IMEngine instance;

    private Context mContext;
    private ImMgr mImMgr;
    private IMSpMgr mImSpMgr;
    private IMConfig mConfig;

    private IMEngine() {
    }

    public static IMEngine singleton() {
        if (instance == null) {
            synchronized (IMEngine.class) {
                if (instance == null) {
                    instance = new IMEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the module is used; the preferences and database come before the manager,
     * which reads them.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mImSpMgr = new IMSpMgr();
        mImSpMgr.initContext(mContext);
        mConfig = new IMConfig();
        BlockUploadDBAdapter.Instance(mContext);
        mImMgr = new ImMgr();
        mImMgr.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public ImMgr getImMgr() {
        return mImMgr;
    }

    public IMSpMgr getImSpMgr() {
        return mImSpMgr;
    }

    public IMConfig getConfig() {
        return mConfig;
    }

    /** The signed-in user's id (asked of the user module); 0 when nobody is signed in. */
    public long getUId() {
        if (mContext == null) {
            return 0;
        }
        Long uid = new BTUrlHelper(mContext).getUserId();
        return uid == null ? 0 : uid;
    }
}
