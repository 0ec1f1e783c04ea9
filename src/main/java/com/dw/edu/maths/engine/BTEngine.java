package com.dw.edu.maths.engine;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.filecache.FileLocalCache;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.edu.maths.AgencySNS;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.dto.auth.AuthRes;
import com.dw.edu.maths.dto.user.UserData;
import com.dw.edu.maths.engine.dao.DatabaseHelper;
import com.dw.edu.maths.util.BTDeviceInfoUtils;
import com.dw.edu.maths.util.BTLog;
import com.dw.edu.maths.util.ImageUrlUtil;
import com.dw.edu.maths.util.PwdMaker;
import com.dw.edu.maths.util.permission.PermissionTool;

import java.util.HashMap;

public class BTEngine {
    public static final native void native_init();
    public final native void native_setAppKey(String appKey);
    public final native void native_setSecret(String secret);
    public final native void native_setHost(String host);

    static {
        // The shared libraries must be loaded before native_init runs, or the native methods are
        // not yet bound when it is called.
        System.loadLibrary("btime");
        QbbFunModule.loadSo();
        native_init();
    }

    public volatile static BTEngine sEngine = null;

    public CommonMgr mCommonMgr;
    public LoginMgr mLoginMgr;
    public TempMgr mTempMgr;
    public SpMgr mSpMgr;
    public UserMgr mUserMgr;
    public DatabaseHelper mDatabaseHelper;
    public CloudCommand mCloudCommand;
    public FileLocalCache mFileLocalCache;
    public Context mContext;
    public Config mConfig;
    public BabyMgr mBabyMgr;
    public CourseMgr mCourseMgr;
    public MedalMgr mMedalMgr;
    public LeboMgr mLeboMgr;
    public BroadcastMgr mBroadcastMgr;
    public MallMgr mMallMgr;
    public MemberMgr mMemberMgr;
    public CocosMgr mCocosMgr;
    public AgencySNS mAgencySNS;

    public int mAuthRequestId = 0;

    /**
     * Double-checked locking. sEngine is volatile so another thread never sees a half-built
     * engine. The instance is only constructed here; init(Context) must still be called
     * separately.
     */
    public static BTEngine singleton() {
        if (sEngine == null) {
            synchronized (BTEngine.class) {
                if (sEngine == null) {
                    sEngine = new BTEngine();
                }
            }
        }
        return sEngine;
    }

    /**
     * Precondition: singleton() has already created the engine, since sEngine is dereferenced
     * without a null check.
     */
    public static void releaseSingleton() {
        sEngine.unInit();
        sEngine = null;
    }

    public void init(Context context) throws IllegalArgumentException {
        // Keeps the application context, so the engine does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mConfig = new Config(mContext);

        // SpMgr must be set up before the native host is set below, because the host is read from
        // its launcher prefs.
        mSpMgr = new SpMgr();
        mSpMgr.initContext(mContext);

        native_setAppKey(mConfig.getAppKey());
        native_setSecret(mConfig.getAppSecret());
        native_setHost(mSpMgr.getLauncherSp().getHost(true));

        mCloudCommand = new CloudCommand(null);
        mCloudCommand.init(mContext);

        mDatabaseHelper = new DatabaseHelper(mContext);
        FarmMgr.getInstance();

        mLoginMgr = new LoginMgr();
        mLoginMgr.init(mContext);

        mTempMgr =  new TempMgr();

        mUserMgr = new UserMgr();
        mUserMgr.init(mContext);
        mCommonMgr = new CommonMgr();
        mCommonMgr.init(mContext);
        mCourseMgr = new CourseMgr();
        mCourseMgr.init(mContext);
        mBabyMgr = new BabyMgr();
        mBabyMgr.init(mContext);
        mMedalMgr = new MedalMgr();
        mMedalMgr.init(mContext);
        mLeboMgr = new LeboMgr();
        mLeboMgr.init(mContext);
        mBroadcastMgr = new BroadcastMgr();
        mBroadcastMgr.initContext(mContext);

        mMallMgr = new MallMgr();
        mMallMgr.init(context);

        mMemberMgr = new MemberMgr();
        mMemberMgr.init(context);

        mCocosMgr = new CocosMgr();
        mCocosMgr.init(context);

        mAgencySNS = new AgencySNS(context);
        mFileLocalCache = new FileLocalCache(FileConfig.getFilesCachePath());
    }

    /**
     * Only the SNS agency is released. All other managers stay as they are.
     */
    public void unInit() {
        mAgencySNS.uninit();
        mAgencySNS = null;
    }

    public CocosMgr getCocosMgr() {
        return mCocosMgr;
    }

    public BroadcastMgr getBroadcastMgr() {
        return mBroadcastMgr;
    }

    public LeboMgr getLeboMgr() {
        return mLeboMgr;
    }

    public CourseMgr getCourseMgr() {
        return mCourseMgr;
    }

    public MedalMgr getMedalMgr() {
        return mMedalMgr;
    }

    public BabyMgr getBabyMgr() {
        return mBabyMgr;
    }

    public CommonMgr getCommonMgr() {
        return mCommonMgr;
    }

    public LoginMgr getLoginMgr() {
        return mLoginMgr;
    }

    public TempMgr getTempMgr() {
        return mTempMgr;
    }

    public SpMgr getSpMgr() {
        return mSpMgr;
    }

    public UserMgr getUserMgr() {
        return mUserMgr;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public CloudCommand getCloudCommand() {
        return mCloudCommand;
    }

    public FileLocalCache getFileLocalCache() {
        return mFileLocalCache;
    }

    public Config getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The looper is created on the first call, on MyApplication.mHandler, and then shared through
     * BTListenerMgr.
     */
    public BTMessageLooper getMessageLooper() {
        if (BTListenerMgr.mBTMessageLooper == null) {
            BTListenerMgr.mBTMessageLooper = new BTMessageLooper(MyApplication.mHandler);
        }
        return BTListenerMgr.mBTMessageLooper;
    }

    /**
     * The device counts as authorised whenever a non-empty token is stored. Nothing here checks
     * whether the token has expired.
     */
    public boolean isAuth() {
        return !TextUtils.isEmpty(getSpMgr().getLauncherSp().getToken());
    }

    public int doAuth(Context context) {
        return doAuth(context, false);
    }

    /**
     * A non-zero mAuthRequestId means an auth request is in flight. An unforced call reuses it,
     * while force cancels it and sends a new one. Returns 0 and sends nothing without
     * READ_PHONE_STATE.
     */
    public final int doAuth(Context context, boolean force) {
        if (!force && mAuthRequestId != 0)
            return mAuthRequestId;
        if (!PermissionTool.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE))
            return 0;

        if (mAuthRequestId != 0)
            mCloudCommand.cancel(mAuthRequestId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object obj, Bundle params) {
                // Token, user and OS release are stored only on errCode 0 with a non-null
                // response. The file config and client config refresh run on any errCode 0.
                if(errCode == 0) {
                    AuthRes aRes = (AuthRes) obj;
                    if (aRes != null) {
                        String token = aRes.getToken();
                        BTEngine.singleton().getSpMgr().getLauncherSp().setToken(token);
                        UserData userData = aRes.getUserData();
                        if (userData != null) {
                            BTEngine.singleton().getSpMgr().getUserSp().setUser(userData);
                            // The phone number is stored in encoded form, not as plain text.
                            String encPhone = PwdMaker.encodePhone(userData.getPhone());
                            BTEngine.singleton().getSpMgr().getPersistSp().setCurrentUserPhone(encPhone);
                        }
                        BTEngine.singleton().getSpMgr().getPersistSp().setOSReleaseVersion(Build.VERSION.RELEASE);
                    }
                    ImageUrlUtil.getFileConfig();
                    BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                }
                // Cleared on success and on failure alike, so the next unforced doAuth can start a
                // fresh request.
                mAuthRequestId = 0;
            }
        };
        // Each device identifier becomes a header only when it is non-empty.
        HashMap<String, Object> headers = new HashMap<>();
        String unionId = BTDeviceInfoUtils.getUniqueDeviceId(mContext);
        if (!TextUtils.isEmpty(unionId)) {
            headers.put("device", unionId);
        }
        String imei = DeviceInfoUtils.getIMEI(mContext);
        if (!TextUtils.isEmpty(imei)) {
            headers.put("imeiCode", imei);
        }
        String macAddress = DeviceInfoUtils.getMacAddressNew(mContext);
        BTLog.d("BTEngine","macAddr = " + macAddress);
        if (!TextUtils.isEmpty(macAddress)) {
            headers.put("macAddress", macAddress);
        }
        mAuthRequestId = mCloudCommand.runPostHttps("/auth", headers,
                BTDeviceInfoUtils.getDeviceInfo(context), AuthRes.class, listener);
        return mAuthRequestId;
    }

    public MallMgr getMallMgr() {
        return mMallMgr;
    }

    public MemberMgr getMemberMgr() {
        return mMemberMgr;
    }

    public AgencySNS getAgencySNS(){
        return mAgencySNS;
    }

    /**
     * Only forgets the pending auth id without cancelling it. A late response still runs its
     * listener and sets the id to 0 again.
     */
    public void deleteAll() {
        mAuthRequestId = 0;
    }

    public int getChannel(){
        return BTDeviceInfoUtils.getChannel(mContext);
    }
}
