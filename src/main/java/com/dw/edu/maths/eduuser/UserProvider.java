/*
 * Answers questions about the user, the babies and the stored WeChat account. Each method forwards
 * to a manager or preference store reached through UserEngine.singleton(), so UserEngine.init must
 * have run before any call, or those managers are null. The boxed Long, Integer and Boolean return
 * types are what the callers cast to.
 */
package com.dw.edu.maths.eduuser;

import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.eduuser.engine.UserEngine;

/**
 * The user module's provider ("/providers/user", named in the manifest): what other modules ask of
 * the user, the babies and the stored WeChat account through BTUrlHelper. Return types are the
 * ones BTUrlHelper casts to.
 */
public class UserProvider {

    public Long getCurrentBabyId() {
        return UserEngine.singleton().getBabyMgr().getCurrentBid();
    }

    public Long getUserId() {
        return UserEngine.singleton().getUserMgr().getUID();
    }

    public Integer requestCurrentBaby() {
        return UserEngine.singleton().getBabyMgr().requestCurrentBaby();
    }

    public UserData getUserData() {
        return UserEngine.singleton().getUserMgr().getUserData();
    }

    public BabyData getCurrentBaby() {
        return UserEngine.singleton().getBabyMgr().getCurrentBaby();
    }

    public void setWechatAccount(WeiXinAccount account) {
        UserEngine.singleton().getUserSpMgr().getUserSp().setWechatAccount(account);
    }

    public WeiXinAccount getWechatAccount() {
        return UserEngine.singleton().getUserSpMgr().getUserSp().getWechatAccount();
    }

    public void setSNSUserInfo(SNSUserDetail detail) {
        UserEngine.singleton().getUserSpMgr().getUserSp().setSNSUserInfo(detail);
    }

    public String getTrackInfo() {
        return UserEngine.singleton().getUserMgr().getTrackInfo();
    }

    public Boolean isLogin() {
        return UserEngine.singleton().getUserMgr().isLogin();
    }

    public void setUser(UserData userData) {
        // Stores the user in preferences only. Unlike a login reply, it does not set the logged-in
        // flag, the login type or the current phone.
        UserEngine.singleton().getUserSpMgr().getUserSp().setUser(userData);
    }

    public void clearDataAfterLogout() {
        // Clears user and baby preferences, cached babies and the user database through
        // UserEngine, without contacting the server.
        UserEngine.singleton().clearDataAfterLogout();
    }

    public Integer requestBabyList() {
        return UserEngine.singleton().getBabyMgr().requestBabyList();
    }
}
