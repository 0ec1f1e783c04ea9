/*
 * Works out the WeChat link state from data the user engine has stored, and turns a third-party
 * profile into the bean form the user module uses. getWeiXinState reads the stored auth token and
 * its expiry, and returns one of the SnsState codes. isWeiXinBinded looks only at the stored
 * account's union ID, so it can disagree with the token-based state. generateUserDetail copies and
 * normalizes a profile field by field.
 */
package com.dw.edu.maths.eduuser.utils;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.SNSUserDetail;
import com.dw.edu.maths.baselibrary.engine.WeiXinAccount;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.edubean.user.SnsUserDetail;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.engine.WeiXinAuthInfo;

public class WeChatUtil {
    /**
     * Integer codes returned by getWeiXinState; the state is never UNBIND once a non-empty token
     * is stored.
     */
    public static class SnsState {
        public static final int UNBIND = 1;  //未绑定
        public static final int BINDED = 2;  //已绑定
        public static final int OVER = 3;   //失效
    }

    /**
     * The token counts as live only while authTime plus expires is in the future. For example,
     * authTime 1,000,000 ms and expires "7200" give 1,000,000 + 7,200,000 = 8,200,000 ms. An empty
     * or non-numeric expires leaves lastTime at 0, so the state becomes OVER rather than BINDED.
     */
    public static int getWeiXinState() {
        int state = SnsState.UNBIND;
        WeiXinAuthInfo weiXinAuthInfo = UserEngine.singleton().getUserSpMgr().getUserSp().getWeiXinAuthInfo();
        if (weiXinAuthInfo != null && !TextUtils.isEmpty(weiXinAuthInfo.getToken())) {
            long lastTime = 0;
            if (!TextUtils.isEmpty(weiXinAuthInfo.getExpires())) {
                try {
                    // Expires is treated as seconds and authTime as epoch milliseconds, because
                    // the sum is compared with currentTimeMillis.
                    lastTime = weiXinAuthInfo.getAuthTime() + Long.parseLong(weiXinAuthInfo.getExpires()) * 1000;
                } catch (NumberFormatException ignored) {

                }
            }
            if (lastTime > System.currentTimeMillis()) {
                state = SnsState.BINDED;
            } else {
                state = SnsState.OVER;
            }
        }
        return state;
    }

    public static boolean isWeiXinBinded() {
        WeiXinAccount snsState = UserEngine.singleton().getUserSpMgr().getUserSp().getWechatAccount();
        return snsState != null && !TextUtils.isEmpty(snsState.getUnionid());
    }

    /**
     * Returns null for null input. The whole source is also kept as JSON in jsonData.
     */
    public static SnsUserDetail generateUserDetail(SNSUserDetail snsUserDetail) {
        if (snsUserDetail == null) {
            return null;
        }
        SnsUserDetail detail = new SnsUserDetail();
        detail.setJsonData(GsonUtil.createGson().toJson(snsUserDetail));
        detail.setType(snsUserDetail.getType());
        if (!TextUtils.isEmpty(snsUserDetail.getUnionid())) {
            // Only the union ID goes through PwdMaker.encode; the open ID and the other fields are
            // copied as they are.
            detail.setUnionID(PwdMaker.encode(snsUserDetail.getUnionid()));
        }
        if (!TextUtils.isEmpty(snsUserDetail.getOpenId())) {
            detail.setOpenID(snsUserDetail.getOpenId());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getScreenName())) {
            detail.setNickName(snsUserDetail.getScreenName());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getAvatar())) {
            detail.setAvatarUrl(snsUserDetail.getAvatar());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getProvince())) {
            detail.setProvince(snsUserDetail.getProvince());
        }
        if (!TextUtils.isEmpty(snsUserDetail.getCity())) {
            detail.setCity(snsUserDetail.getCity());
        }
        // Gender codes: "m" becomes 1 and "f" becomes 2. Any other value, or an empty one, becomes
        // 0, so gender is always set.
        if (!TextUtils.isEmpty(snsUserDetail.getGender())) {
            if (snsUserDetail.getGender().equals("m")) {
                detail.setGender(1);
            }else if (snsUserDetail.getGender().equals("f")) {
                detail.setGender(2);
            }else{
                detail.setGender(0);
            }
        }else{
            detail.setGender(0);
        }
        return detail;
    }
}
