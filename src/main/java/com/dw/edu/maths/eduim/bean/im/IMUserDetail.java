package com.dw.edu.maths.eduim.bean.im;

import java.io.Serializable;

/**
 * A chat member as the IM server describes it (the customer-service account here): id, name,
 * avatar file JSON and gender ("m"/"f"). Kept in IMUserDetailDao.
 */
public class IMUserDetail implements Serializable {
    public static final long serialVersionUID = 1L;

    private Long uid;
    private String screenName;
    private String avatar;
    private String gender;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
