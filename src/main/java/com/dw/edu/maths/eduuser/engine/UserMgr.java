/*
 * Runs user-account requests and reads the locally cached user. Each request method builds query
 * parameters and a body, sends them through mRPCClient and returns the task id at once. When
 * errCode is 0, its listener writes the result into the user preferences from UserEngine. Where a
 * phone is involved, the listener also writes the decoded phone into BTEngine's persistent
 * preferences. The local readers only consult that cached user, so they reflect what was last
 * stored there.
 */
package com.dw.edu.maths.eduuser.engine;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.commons.IntegerRes;
import com.dw.edu.maths.edubean.identification.IdentUserDataRes;
import com.dw.edu.maths.edubean.user.LoginRes;
import com.dw.edu.maths.edubean.user.PasswordSetParam;
import com.dw.edu.maths.edubean.user.SnsAccount;
import com.dw.edu.maths.edubean.user.UserBasicData;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.utils.Utils;

import java.util.HashMap;

/**
 * User account operations. Requests go through mRPCClient, and results are saved to the user
 * preferences held by UserEngine.
 */
public class UserMgr extends BaseMgr {

    public static final String MALE = "m";
    public static final String FEMALE = "f";
    public Context mContext;

    public final static int MAX_AVATAR_WIDTH = 640;
    public final static int MAX_AVATAR_HEIGHT = 640;

    public UserMgr() {
        super("RPC-UserMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    // 被封禁的用户也算未登录
    public boolean isLogin() {
        UserBasicData user = UserEngine.singleton().getUserSpMgr().getUserSp().getUser();

        // Status 3 counts as banned; a null status does not. Example: a cached user with UID 42
        // and status 3 gives false even when not logged out.
        boolean userBanned = user != null && user.getStatus() != null && user.getStatus() == 3;
        return (user != null && user.getUID() != null)
                && !UserEngine.singleton().getUserSpMgr().getUserSp().isLogout()
                && !userBanned;
    }

    public long getUID() {
        UserBasicData user = UserEngine.singleton().getUserSpMgr().getUserSp().getUser();
        // 0 stands for no user: it is returned when nothing is cached or the cached user has no
        // UID.
        if (user != null && user.getUID() != null ) {
            Long uid = user.getUID();
            return uid == null ? 0 : uid;
        } else {
            return 0;
        }
    }

    public UserData getUserData() {
        return UserEngine.singleton().getUserSpMgr().getUserSp().getUser();
    }

    public String getTrackInfo() {
        // Null when no user is cached.
        UserBasicData user = UserEngine.singleton().getUserSpMgr().getUserSp().getUser();
        if (user != null) {
            return user.getTrackinfo();
        } else {
            return null;
        }
    }

    public void deleteAll() {

    }

    /**
     * Sends userData as the body and, on success, caches that same object rather than anything
     * from the CommonRes response, so the local copy matches what was sent. Returns the task id.
     */
    public int updateUserInfo(final UserData userData) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int key, int errCode, Object obj, Bundle bd) {

            }

            @Override
            public void onResponse(int taskID, int errCode, Object obj) {
                if (errCode == 0) {
                    // setUser is called with null too; only the phone step is guarded.
                    UserEngine.singleton().getUserSpMgr().getUserSp().setUser(userData);
                    if (userData != null) {
                        // The user data holds the phone in encoded form, and the decoded value is
                        // kept as the current user's phone.
                        String phone = PwdMaker.decode(userData.getPhone());
                        BTEngine.singleton().getSpMgr().getPersistSp().setCurrentUserPhone(phone);
                    }
                }
            }
        };
        int taskID = mRPCClient.runPostHttps("/user/profile/update", null, userData,
                CommonRes.class, listener);
        return taskID;
    }

    /**
     * The password is encoded with PwdMaker before it is sent. Success is handled in
     * afterResponse, not onResponse, and only marks the user as having a password.
     */
    public int setNewPwd(final String pwd) {
        PasswordSetParam setPwdParam = new PasswordSetParam();
        setPwdParam.setPwd(PwdMaker.encode(pwd));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskID, int errCode, Object obj) {

            }

            @Override
            public void afterResponse(int key, int errCode, Object obj, Bundle bd) {
                if (errCode == 0) {
                    // Set to true directly, without asking the server again.
                    UserEngine.singleton().getUserSpMgr().getUserSp().setUserSetPwd(true);
                }
            }
        };
        int taskID = mRPCClient.runPostHttps("/user/password/set", null, setPwdParam,
                CommonRes.class, listener);
        return taskID;
    }

    /**
     * Asks the server whether a password is set and caches the answer as a flag.
     */
    public int getIfUserSetPwd() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskID, int errCode, Object obj) {
                if (errCode == 0) {
                    IntegerRes integerRes = (IntegerRes) obj;
                    if (integerRes != null) {
                        // Defaults to 1, so a response without a value counts as set. Example:
                        // value 0 stores false, while value 1 or null stores true; a null response
                        // stores nothing.
                        int pwdFlag = 1;
                        if (integerRes.getValue() != null) {
                            pwdFlag = integerRes.getValue();
                        }
                        UserEngine.singleton().getUserSpMgr().getUserSp().setUserSetPwd(pwdFlag == 1);

                    }
                }
            }

            @Override
            public void afterResponse(int key, int errCode, Object o, Bundle bd) {

            }
        };
        int taskID = mRPCClient.runGetHttps("/user/is/password/set", null, IntegerRes.class,
                listener, null);
        return taskID;
    }


    /**
     * Logs in with a third-party account (snsType 4 = WeChat). rc 2021: no user has this account
     * yet, so a phone must be bound first; with autoReg the server creates the user instead.
     */
    public int loginBySns(SnsAccount account, boolean autoReg) {
        HashMap<String, Object> params = new HashMap<>();
        // autoReg goes as a request parameter, while the account is the body.
        params.put("autoReg", autoReg);
        // The login type handed to the listener is the account's snsType, or 0 when the account or
        // its type is missing.
        int loginType = account != null && account.getSnsType() != null ? account.getSnsType() : 0;
        return mRPCClient.runPostHttps("/user/login/sns", params, account, LoginRes.class,
                new LoginMgr.LoginListener(loginType));
    }

    /**
     * Moves the checked phone (code from the code check) over to the current user, although it
     * belongs to another account; openId/unionId also move that account's WeChat binding.
     */
    public int continueBinding(String code, String phone, String openId, String unionId, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("phone", phone);
        params.put("areaCode", areaCode);
        // A null openId or unionId is left out of the parameters.
        if (openId != null) {
            params.put("openId", openId);
        }
        if (unionId != null) {
            // unionId is encoded with PwdMaker and then URI-encoded for the query string; openId
            // is sent as given.
            params.put("unionId", Utils.paramURIEncode(PwdMaker.encode(unionId)));
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskID, int errCode, Object obj) {
                // Unlike updateUserInfo, the user cached here comes from the server response.
                if (errCode == 0 && obj instanceof IdentUserDataRes) {
                    UserData userData = ((IdentUserDataRes) obj).getUserData();
                    if (userData != null) {
                        UserEngine.singleton().getUserSpMgr().getUserSp().setUser(userData);
                        BTEngine.singleton().getSpMgr().getPersistSp().setCurrentUserPhone(PwdMaker.decode(userData.getPhone()));
                    }
                }
            }

            @Override
            public void afterResponse(int key, int errCode, Object obj, Bundle bd) {

            }
        };
        // No body is sent; all values travel as parameters, and the reply is parsed as
        // IdentUserDataRes.
        return mRPCClient.runPostHttps("/identification/phone/rebind", params, null,
                IdentUserDataRes.class, listener);
    }

    /**
     * Binds a third-party account to the user uid; force takes it over from another user.
     */
    public int bindSns(SnsAccount account, boolean force, long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("force", force);
        // No listener is passed, so this method writes nothing to the preferences.
        return mRPCClient.runPostHttps("/user/bind/sns", params, account, CommonRes.class, null);
    }

    @Nullable
    public static UserData copyUserData(UserData userData) {
        if (userData == null) {
            return null;
        }
        UserData ret = new UserData();
        ret.setActiNum(userData.getActiNum());
        ret.setAccountType(userData.getAccountType());
        ret.setAreaCode(userData.getAreaCode());
        ret.setAvatar(userData.getAvatar());
        ret.setBabyBirthday(userData.getBabyBirthday());
        ret.setBabyGender(userData.getBabyGender());
        ret.setBabyType(userData.getBabyType());
        ret.setBirthday(userData.getBirthday());
        ret.setCity(userData.getCity());
        ret.setDes(userData.getDes());
        ret.setEmail(userData.getEmail());
        ret.setGender(userData.getGender());
        ret.setGeoEnabled(userData.getGeoEnabled());
        ret.setLastLogin(userData.getLastLogin());
        ret.setLocation(userData.getLocation());
        ret.setMsgNum(userData.getMsgNum());
        ret.setMaxSpace(userData.getMaxSpace());
        ret.setName(userData.getName());
        ret.setPhone(userData.getPhone());
        ret.setProvince(userData.getProvince());
        ret.setPwd(userData.getPwd());
        ret.setRegAppid(userData.getRegAppid());
        ret.setRegDeviceid(userData.getRegDeviceid());
        ret.setRegTime(userData.getRegTime());
        ret.setScreenName(userData.getScreenName());
        ret.setSecret(userData.getSecret());
        ret.setStatus(userData.getStatus());
        ret.setTrackinfo(userData.getTrackinfo());
        ret.setUID(userData.getUID());
        ret.setUsedSpace(userData.getUsedSpace());
        return ret;
    }

}
