/*
 * Makes both stores in initContext. The getters return null until that has run, and a later call
 * replaces both stores.
 */
package com.dw.edu.maths.eduim.sp;

import android.content.Context;

/**
 * Holds the IM module's preference stores.
 */
public class IMSpMgr {
    private IMCommonSp mImCommonSp;
    private IMSp mIMSp;

    public void initContext(Context context) {
        mImCommonSp = new IMCommonSp(context);
        mIMSp = new IMSp(context);
    }

    public IMCommonSp getmImCommonSp() {
        return mImCommonSp;
    }

    public IMSp getIMSp() {
        return mIMSp;
    }
}
