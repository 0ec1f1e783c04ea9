package com.dw.edu.maths.eduuser.engine;

import android.content.Context;

import com.dw.edu.maths.eduuser.engine.dao.UserDatabaseHelper;
import com.dw.edu.maths.eduuser.sp.UserSpMgr;

/**
 * Entry point of the user module: login, user and baby managers, the user preferences and the
 * user database.
 */
public class UserEngine {
    private static UserEngine instance;
    private UserMgr mUserMgr = null;
    private BabyMgr mBabyMgr = null;
    private LoginMgr mLoginMgr = null;
    private UserSpMgr mUserSpMgr = null;
    private UserDatabaseHelper mUserDatabaseHelper = null;

    private Context mContext;

    private UserEngine() {

    }

    public static UserEngine singleton() {
        if (instance == null) {
            synchronized (UserEngine.class) {
                if (instance == null) {
                    instance = new UserEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any manager is used; the preferences come first because the managers read
     * them.
     */
    public void init(Context context) throws IllegalArgumentException {
        mContext = context.getApplicationContext();
        mUserSpMgr = new UserSpMgr();
        mUserSpMgr.initContext(mContext);
        mUserDatabaseHelper = new UserDatabaseHelper(mContext);
        mUserMgr = new UserMgr();
        mUserMgr.init(mContext);
        mBabyMgr = new BabyMgr();
        mBabyMgr.init(mContext);
        mLoginMgr = new LoginMgr();
        mLoginMgr.init(mContext);
    }

    public UserMgr getUserMgr() {
        return mUserMgr;
    }

    public BabyMgr getBabyMgr() {
        return mBabyMgr;
    }

    public LoginMgr getLoginMgr() {
        return mLoginMgr;
    }

    public UserSpMgr getUserSpMgr() {
        return mUserSpMgr;
    }

    public UserDatabaseHelper getUserDatabaseHelper() {
        return mUserDatabaseHelper;
    }

    /**
     * Drops everything kept for the logged-out user: preferences, cached babies and stored rows.
     */
    public void clearDataAfterLogout() {
        mUserSpMgr.getUserSp().deleteAll();
        mUserSpMgr.getBabySp().deleteAll();
        mUserDatabaseHelper.deleteAllDB();
        mUserMgr.deleteAll();
        mBabyMgr.deleteAll();
    }
}
