package com.dw.edu.maths.baselibrary.sp;

import android.content.Context;

/**
 * Holds the app-wide preference files. LauncherSp reads PersistSp through BTEngine while it is
 * built, so PersistSp is made first.
 */
public class SpMgr {
    private PersistSp mPersistSp;
    private CommonSp mCommonSp;
    private SettingSp mSettingSp;
    private LauncherSp mLauncherSp;

    public void initContext(Context context) {
        mPersistSp = new PersistSp(context);
        mCommonSp = new CommonSp(context);
        mSettingSp = new SettingSp(context);
        mLauncherSp = new LauncherSp(context);
    }

    public PersistSp getPersistSp() {
        return mPersistSp;
    }

    public CommonSp getCommonSp() {
        return mCommonSp;
    }

    public SettingSp getSettingSp() {
        return mSettingSp;
    }

    public LauncherSp getLauncherSp() {
        return mLauncherSp;
    }
}
