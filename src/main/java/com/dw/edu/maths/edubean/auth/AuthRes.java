/*
 * Answer of device authentication: the common result fields plus a token string and a UserData
 * object. Both are public fields with accessors and no defaults, so each stays null until set.
 */
package com.dw.edu.maths.edubean.auth;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.user.UserData;

/**
 * /auth: the device token and, for a known device, its user
 */
public class AuthRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    public String token;
    public UserData userData;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
