package com.dw.edu.maths.eduuser.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.identification.IdentUserDataRes;
import com.dw.edu.maths.edubean.identification.IdentValidationCodeRes;
import com.dw.edu.maths.edubean.identification.IdentificationPhoneValidationRes;
import com.dw.edu.maths.edubean.user.LoginRes;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.login.CountDownTimerListener;

import java.util.HashMap;

/**
 * Phone login, registration, SMS codes and logout. Each reply is broadcast under its API path with
 * its requestId; a reply that logs a user in stores that user before it is broadcast. Also keeps
 * the 60 s resend countdown of the last phone a code was sent to.
 */
public class LoginMgr extends BaseMgr {

    /** Stored by setLoginType: how the current user logged in (4 = WeChat, the SNS type). */
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_CODE = 2;
    public static final int LOGIN_TYPE_WECHAT = 4;

    public static final long COUNT_DOWN_TIME = 60000;

    /** Code check purposes sent to /identification/phone/cert/code/check. */
    private static final int CHECK_TYPE_REGISTER = 1;
    private static final int CHECK_TYPE_MODIFY_PHONE = 2;

    private CountDownTimer mTimer;
    private String mTimerPhone;
    private CountDownTimerListener mTimerListener;

    public LoginMgr() {
        super("RPC-LoginMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    /**
     * rc 0: a new number; rc 2012: the number already has an account.
     */
    public int validatePhoneFromServer(String phone, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        return mRPCClient.runGetHttps("/identification/phone/validate", params,
                IdentificationPhoneValidationRes.class, null, null);
    }

    /**
     * Sends an SMS code to the phone: a login code when the user exists, otherwise a sign-up code.
     */
    public int requestSendVerifyCode(String phone, String areaCode, boolean userExist) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("type", userExist ? 1 : 0);
        return mRPCClient.runPostHttps("/identification/phone/cert/code/send", params, null,
                IdentValidationCodeRes.class, null);
    }

    /**
     * Logs an existing user in with the SMS code.
     */
    public int checkLoginVerifyCode(String phone, String code, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("code", code);
        return mRPCClient.runPostHttps("/identification/phone/cert/code/login", params, null,
                LoginRes.class, new LoginListener(LOGIN_TYPE_CODE));
    }

    /**
     * Checks a sign-up code; the reply carries the certificate code that /user/reg takes, and the
     * user the number belongs to, if any.
     */
    public int checkRegisterVerifyCode(String phone, String code, String areaCode) {
        return checkVerifyCode(phone, code, areaCode, CHECK_TYPE_REGISTER);
    }

    /**
     * Checks the code sent to the new number of a phone change.
     */
    public int modifyPhoneCheckRegisterVerifyCode(String phone, String code, String areaCode) {
        return checkVerifyCode(phone, code, areaCode, CHECK_TYPE_MODIFY_PHONE);
    }

    private int checkVerifyCode(String phone, String code, String areaCode, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("code", code);
        params.put("type", type);
        return mRPCClient.runPostHttps("/identification/phone/cert/code/check", params, null,
                IdentUserDataRes.class, null);
    }

    /**
     * Registers the phone with the certificate code from the code check. With a WeChat openId
     * (snsType 4) the new account is bound to that WeChat account; snsType -1 means none.
     */
    public int register(String phone, String areaCode, String code, String openId, int snsType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("code", code);
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
            params.put("snsType", snsType);
        }
        return mRPCClient.runPostHttps("/user/reg", params, null, LoginRes.class,
                new LoginListener(snsType == LOGIN_TYPE_WECHAT ? LOGIN_TYPE_WECHAT : LOGIN_TYPE_CODE));
    }

    /**
     * Code login that also binds the WeChat account (unionId) to the phone's user. rc 2017: the
     * user is bound to another WeChat account; bind = true replaces that binding.
     */
    public int verifyCodeLogin(String phone, String code, String areaCode, String unionId, int snsType, boolean bind) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("code", code);
        if (!TextUtils.isEmpty(unionId)) {
            params.put("unionId", Utils.paramURIEncode(PwdMaker.encode(unionId)));
        }
        params.put("snsType", snsType);
        params.put("bind", bind);
        return mRPCClient.runPostHttps("/identification/phone/maths/code/login", params, null,
                LoginRes.class, new LoginListener(LOGIN_TYPE_WECHAT));
    }

    /**
     * Phone and password login; the password travels encoded, as /user/password/set sends it
 * (URI-encoded in the query, as BabyMgr sends its title).
     */
    public int login(String phone, String pwd, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        params.put("pwd", Utils.paramURIEncode(PwdMaker.encode(pwd)));
        return mRPCClient.runPostHttps("/user/login", params, null, LoginRes.class,
                new LoginListener(LOGIN_TYPE_PASSWORD));
    }

    /**
     * Sets a new password with the checked code (or the session of a user who has just logged in
     * with the code) and logs in.
     */
    public int resetPwdandLogin(String phone, String code, String pwd, String confirmPwd, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        params.put("pwd", Utils.paramURIEncode(PwdMaker.encode(pwd)));
        params.put("confirmPwd", Utils.paramURIEncode(PwdMaker.encode(confirmPwd)));
        return mRPCClient.runPostHttps("/identification/phone/pwdreset/login", params, null,
                LoginRes.class, new LoginListener(LOGIN_TYPE_PASSWORD));
    }

    /**
     * Logs out on the server; whatever it answers, the local user data is dropped.
     */
    public int logout() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int resultCode, Object retObj) {
                UserEngine.singleton().clearDataAfterLogout();
            }

            @Override
            public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/user/logout", null, null, CommonRes.class, listener);
    }

    /**
     * Stores the user of a successful login reply: the user itself, the logged-in flag, the way
     * of login and the current phone (plain, as the phone input shows it; UserData carries it
     * encoded).
     */
    static void saveLoginUser(LoginRes res, int loginType) {
        if (res == null || res.getUserData() == null) {
            return;
        }
        UserData userData = res.getUserData();
        if (userData.getUID() == null) {
            userData.setUID(res.getUID());
        }
        UserEngine.singleton().getUserSpMgr().getUserSp().setUser(userData);
        UserEngine.singleton().getUserSpMgr().getUserSp().setLogout(false);
        UserEngine.singleton().getUserSpMgr().getUserSp().setLoginType(loginType);
        BTEngine.singleton().getSpMgr().getPersistSp().setCurrentUserPhone(PwdMaker.decode(userData.getPhone()));
    }

    static class LoginListener implements CloudCommand.OnResponseListener {
        private final int mLoginType;

        LoginListener(int loginType) {
            mLoginType = loginType;
        }

        @Override
        public void onResponse(int requestID, int resultCode, Object retObj) {
            if (resultCode == 0 && retObj instanceof LoginRes) {
                saveLoginUser((LoginRes) retObj, mLoginType);
            }
        }

        @Override
        public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {

        }
    }

    /**
     * Starts the resend countdown for this phone, replacing the one of any other phone.
     */
    public void startTimer(String phone) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerPhone = phone;
        mTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mTimerListener != null) {
                    mTimerListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                mTimer = null;
                if (mTimerListener != null) {
                    mTimerListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    /**
     * True unless a countdown is running for this very phone.
     */
    public boolean isCountDownFinish(String phone) {
        return mTimer == null || !TextUtils.equals(mTimerPhone, phone);
    }

    public void registerTimerListener(CountDownTimerListener listener) {
        mTimerListener = listener;
    }

    public void unRegisterTimerListener() {
        mTimerListener = null;
    }
}
