/*
 * Keeps one process-wide engine that owns the app's managers (preferences, database, network
 * commands, broadcasts, social login), signs requests and runs device authentication. Callers get
 * the instance from singleton() and must call init(context) before using any getter or doAuth,
 * because every manager field stays null until then. doAuth sends a POST to /auth through
 * CloudCommand, and its listener saves the returned token into the launcher preferences. isAuth
 * reads that token back, so the two share state only through SpMgr. mAuthRequestId links doAuth,
 * its listener and deleteAll, and it marks whether an auth request is still pending.
 */
package com.dw.edu.maths.baselibrary.engine;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.AgencySNS;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.dao.DatabaseHelper;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.DeviceInfoUtils;
import com.dw.edu.maths.baselibrary.sp.SpMgr;
import com.dw.edu.maths.baselibrary.utils.BTDeviceInfoUtils;
import com.dw.edu.maths.baselibrary.utils.BTLog;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.Sha1Util;
import com.dw.edu.maths.edubean.auth.AuthRes;
import com.dw.edu.maths.edubean.user.UserData;

import java.util.HashMap;

/**
 * The managers are public fields and also have getters, and both give the same references that
 * init created.
 */
public class BTEngine {
    // No native "btime" library is shipped: the key, secret and host are read from Config and
    // HostConfig directly, so these setters have nothing to hand on.
    public final void native_setAppKey(String appKey) {
    }
    public final void native_setSecret(String secret) {
    }
    public final void native_setHost(String host) {
    }

    /**
     * Request signature, done in Java with the HMAC-SHA1 scheme of the older CloudCommand:
     * HMAC-SHA1 (key = app secret) over secret + signStr + secret, standard Base64 without line
     * breaks.
     * signStr is the sorted, URI-decoded parameter values joined together (see CloudCommandUtils).
     */
    public final String native_getSign(String signStr) {
        String secret = Config.APP_SECRET;
        String sign = secret + signStr + secret;
        try {
            sign = Sha1Util.calculateRFC2104HMAC(sign, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Signature of a download url (checked against AppVersionRes.downloadUrlSign): HMAC-SHA1 of the
     * url keyed with the app secret, Base64 without line breaks.
     */
    public final String native_getSignedUrl(String url) {
        // Null stands for a failed signature, so a caller comparing it with a server value gets no
        // match.
        try {
            return Sha1Util.calculateRFC2104HMAC(url, Config.APP_SECRET);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The field is volatile so that, under double-checked locking, a thread that sees a non-null
     * value also sees a fully constructed engine.
     */
    public volatile static BTEngine sEngine = null;

    public CommonMgr mCommonMgr;
    public TempMgr mTempMgr;
    public SpMgr mSpMgr;
    public DatabaseHelper mDatabaseHelper;
    public CloudCommand mCloudCommand;
    public Context mContext;
    public Config mConfig;
    public BroadcastMgr mBroadcastMgr;
    public AgencySNS mAgencySNS;

    public int mAuthRequestId = 0;
    public long mStartTime;

    /**
     * The first check skips the lock once the engine exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an engine.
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
     * After this, the next singleton() call builds a new engine, and that engine needs init again
     * before use.
     */
    public static void releaseSingleton() {
        sEngine.unInit();
        sEngine = null;
    }

    public void init(Context context) throws IllegalArgumentException {
        // Keeping the application context keeps the engine from holding on to an activity that
        // called init.
        mContext = context.getApplicationContext();
        mConfig = new Config(mContext);

        // SpMgr must be set up before the host line below, because the host comes from the
        // launcher preferences.
        mSpMgr = new SpMgr();
        mSpMgr.initContext(mContext);

        native_setAppKey(mConfig.getAppKey());
        native_setSecret(mConfig.getAppSecret());
        native_setHost(mSpMgr.getLauncherSp().getHost(true));

        // The command object is built and then given the context, and it must exist before doAuth
        // runs.
        mCloudCommand = new CloudCommand(null);
        mCloudCommand.init(mContext);

        mDatabaseHelper = new DatabaseHelper(mContext);
        // The returned instance is thrown away, so the call only makes the shared farm manager
        // exist now.
        FarmMgr.getInstance();

        mTempMgr =  new TempMgr();

        mCommonMgr = new CommonMgr();
        mCommonMgr.init(mContext);
        mBroadcastMgr = new BroadcastMgr();
        mBroadcastMgr.initContext(mContext);

        mAgencySNS = new AgencySNS(mContext);
    }

    /**
     * Marks the app start (LauncherActivity.onCreate), on the elapsed-time clock.
     */
    public void setStartTime() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public void unInit() {
        // Only the social agency is released here, and the other managers stay referenced until
        // the engine is replaced.
        mAgencySNS.uninit();
        mAgencySNS = null;
    }

    public BroadcastMgr getBroadcastMgr() {
        return mBroadcastMgr;
    }

    public CommonMgr getCommonMgr() {
        return mCommonMgr;
    }

    public TempMgr getTempMgr() {
        return mTempMgr;
    }

    public SpMgr getSpMgr() {
        return mSpMgr;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public CloudCommand getCloudCommand() {
        return mCloudCommand;
    }

    public Config getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The looper is created on the first call, on BaseApplication.mHandler, and then shared through
     * BTListenerMgr.
     */
    public BTMessageLooper getMessageLooper() {
        if (BTListenerMgr.mBTMessageLooper == null) {
            BTListenerMgr.mBTMessageLooper = new BTMessageLooper(BaseApplication.mHandler);
        }
        return BTListenerMgr.mBTMessageLooper;
    }

    public boolean isAuth() {
        // A null token and an empty token both count as not authenticated.
        return !TextUtils.isEmpty(getSpMgr().getLauncherSp().getToken());
    }

    public int doAuth(Context context) {
        return doAuth(context, false);
    }

    public final int doAuth(Context context, boolean force) {
        // Unless forced, a pending request's id is returned again, so repeated calls send no
        // duplicates. Zero means no request is pending.
        if (!force && mAuthRequestId != 0)
            return mAuthRequestId;
        // Without the phone-state permission nothing is sent, and the 0 returned matches the "none
        // pending" value.
        if (!PermissionTool.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE))
            return 0;

        // A forced call cancels the pending request before a new one replaces it.
        if (mAuthRequestId != 0)
            mCloudCommand.cancel(mAuthRequestId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errCode, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int errCode, Object obj, Bundle params) {
                // Only errCode 0 saves the token and user data. The file and client config
                // refreshes also run only on success, after the token is stored.
                if(errCode == 0) {
                    AuthRes aRes = (AuthRes) obj;
                    if (aRes != null) {
                        String token = aRes.getToken();
                        BTEngine.singleton().getSpMgr().getLauncherSp().setToken(token);
                        UserData userData = aRes.getUserData();
                        if (userData != null) {
                            new BTUrlHelper(mContext).setUser(userData);
                            // The user data holds the phone in encoded form; the decoded value is
                            // stored, as the login paths store it.
                            String phone = PwdMaker.decode(userData.getPhone());
                            BTEngine.singleton().getSpMgr().getPersistSp().setCurrentUserPhone(phone);
                        }
                        BTEngine.singleton().getSpMgr().getPersistSp().setOSReleaseVersion(Build.VERSION.RELEASE);
                    }
                    ImageUrlUtil.getFileConfig();
                    BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                }
                // The id is cleared on success and failure alike, so the next doAuth sends a fresh
                // request.
                mAuthRequestId = 0;
            }
        };
        // Each identifier is added only when non-empty. For example, an empty IMEI means the
        // "imeiCode" header is left out rather than sent blank.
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
        // The id is stored before the method returns, and the listener sets it back to 0 when the
        // response is handled.
        mAuthRequestId = mCloudCommand.runPostHttps("/auth", headers,
                BTDeviceInfoUtils.getDeviceInfo(context), AuthRes.class, listener);
        return mAuthRequestId;
    }

    public AgencySNS getAgencySNS(){
        return mAgencySNS;
    }

    public void deleteAll() {
        // Clearing the id lets the next doAuth send again, but it does not cancel a request
        // already in flight.
        mAuthRequestId = 0;
    }

    public int getChannel(){
        return BTDeviceInfoUtils.getChannel(mContext);
    }
}
