package com.dw.edu.maths.eduuser.sp;

import android.content.Context;

/**
 * Holds the user module's preference stores: the logged-in user (UserSp) and the current baby
 * (BabySp).
 */
public class UserSpMgr {

    private UserSp mUserSp;
    private BabySp mBabySp;

    public void initContext(Context context) {
        mUserSp = new UserSp(context);
        mBabySp = new BabySp(context);
    }

    public UserSp getUserSp() {
        return mUserSp;
    }

    public BabySp getBabySp() {
        return mBabySp;
    }
}
