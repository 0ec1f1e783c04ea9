/*
 * A serializable bean for a third-party account profile: nine private fields, each read and
 * written only through its own getter and setter, with no checks, defaults or conversion, so every
 * field stays null until a setter runs.
 */
package com.dw.edu.maths.edubean.user;

import java.io.Serializable;

/**
 * Profile of a third-party account as the server takes it (gender 0 unknown, 1 male, 2 female).
 */
public class SnsUserDetail implements Serializable {

    private String jsonData;
    /**
     * Boxed, as gender is too, so a caller must check for null before unboxing it into an int.
     */
    private Integer type;
    private String unionID;
    private String openID;
    private String nickName;
    private String avatarUrl;
    private String province;
    private String city;
    /**
     * Null here means never set, which stays distinct from 0, the unknown value; UserBasicData
     * keeps gender as a String, so copying between the two needs a conversion.
     */
    private Integer gender;

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }
}
