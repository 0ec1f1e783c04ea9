/*
 * Plain holder for a social account's profile, filled through its setters and read through its
 * getters; it keeps no logic and checks none of its values.
 */
package com.dw.edu.maths.baselibrary.engine;

import java.io.Serializable;

/**
 * The profile a social account gives (WeChat sns/userinfo): type 4 is WeChat; gender is "m", "f"
 * or null.
 */
public class SNSUserDetail implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized copies readable while the set of fields stays
     * compatible.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until set, so an unfilled detail is not the WeChat type 4.
     */
    public int type;
    /**
     * In WeChat the unionid is shared across one developer's apps, while the openId is per app.
     */
    public String unionid;
    public String openId;
    public String screenName;
    public String avatar;
    public String province;
    public String city;
    public String gender;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
