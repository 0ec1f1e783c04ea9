package com.dw.edu.maths.baselibrary.engine;

import java.io.Serializable;

/**
 * A WeChat OAuth grant (sns/oauth2/access_token): the access token, its lifetime in seconds as
 * WeChat sends it, when it was granted (ms) and the user's open and union ids.
 */
public class WeiXinAccount implements Serializable {
    public static final long serialVersionUID = 1L;

    public String token;
    public String expires;
    public long authTime;
    public String openId;
    public String unionid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
