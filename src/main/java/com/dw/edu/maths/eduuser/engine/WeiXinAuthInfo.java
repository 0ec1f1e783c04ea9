package com.dw.edu.maths.eduuser.engine;

/**
 * The WeChat authorisation kept by UserSp after a WeChat login: the access token, its lifetime in
 * seconds (expires), the time it was granted (authTime, ms) and the openId it belongs to.
 */
public class WeiXinAuthInfo {

    private String token;
    private String expires;
    private long authTime;
    private String openId;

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
}
