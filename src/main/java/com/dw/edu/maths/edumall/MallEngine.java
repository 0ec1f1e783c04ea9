/*
 * Lazily creates one shared engine that builds and hands out the mall, member and redeem managers
 * and the mall database helper. init must run with a Context before the getters are used, because
 * until then each getter returns null.
 */
package com.dw.edu.maths.edumall;

import android.content.Context;

import com.dw.edu.maths.edumall.engine.MallMgr;
import com.dw.edu.maths.edumall.engine.MemberMgr;
import com.dw.edu.maths.edumall.engine.RedeemMgr;
import com.dw.edu.maths.edumall.engine.dao.MallDatabaseHelper;

public class MallEngine {
    private static MallEngine instance;
    private MallMgr mMallMgr = null;
    private MemberMgr mMemberMgr = null;
    private MallDatabaseHelper mMallDatabaseHelper = null;
    private RedeemMgr mRedeemMgr = null;

    private Context mContext;

    private MallEngine() {

    }

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static MallEngine singleton() {
        if (instance == null) {
            synchronized (MallEngine.class) {
                if (instance == null) {
                    instance = new MallEngine();
                }
            }
        }
        return instance;
    }
    public void init(Context context) throws IllegalArgumentException {
        // The application context is kept rather than the one passed in, so the managers and
        // database helper never hold the caller's own context.
        mContext = context.getApplicationContext();
        mMallMgr = new MallMgr();
        mMallMgr.init(mContext);
        mMemberMgr = new MemberMgr();
        mMemberMgr.init(mContext);
        mMallDatabaseHelper = new MallDatabaseHelper(mContext);
        mRedeemMgr = new RedeemMgr();
        mRedeemMgr.init(mContext);
    }
    public MallMgr getMallMgr(){
        return mMallMgr;
    }

    public MemberMgr getMemberMgr(){
        return mMemberMgr;
    }

    public RedeemMgr getRedeemMgr(){
        return mRedeemMgr;
    }

    public MallDatabaseHelper getMallDatabaseHelper(){
        return mMallDatabaseHelper;
    }
}
