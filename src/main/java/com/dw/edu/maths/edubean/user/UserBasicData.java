/*
 * A serializable bean holding one user's account record: login identifiers, profile text, status
 * flags, storage figures and registration and login times, each behind a plain getter and setter
 * with no validation. No serialVersionUID is declared, so Java derives one from the class shape;
 * adding, removing or retyping a field changes it, and older serialized copies then fail to load.
 */
package com.dw.edu.maths.edubean.user;

import java.io.Serializable;
import java.util.Date;

/**
 * Account fields of a user (status 3 = banned); UserData adds the app's own counters.
 */
public class UserBasicData implements Serializable {

    /**
     * The uppercase name gives the accessors getUID and setUID; JavaBeans introspection keeps the
     * property name as UID because its first two letters are capitals.
     */
    private Long UID;
    private String accountType;
    private String areaCode;
    private String phone;
    private String email;
    private String pwd;
    private String screenName;
    private String name;
    private String avatar;
    /**
     * A String here, while SnsUserDetail holds gender as an Integer, so a value copied from a
     * third-party profile must be converted.
     */
    private String gender;
    /**
     * The getters hand back the stored Date itself, so changing a returned Date, such as birthday,
     * regTime or lastLogin, changes this object too.
     */
    private Date birthday;
    private String province;
    private String city;
    private String location;
    private String des;
    private String secret;
    private String trackinfo;
    /**
     * Boxed: a test such as status == 3 unboxes it and throws NullPointerException when status was
     * never set, so check for null first or use equals.
     */
    private Integer status;
    private Integer geoEnabled;
    /**
     * Nothing here keeps usedSpace at or below maxSpace, and either may be null; compare them only
     * after checking both.
     */
    private Long maxSpace;
    private Long usedSpace;
    private Integer regAppid;
    private String regDeviceid;
    private Date regTime;
    /**
     * Null until a setter runs, as for every field; nothing in this class stamps regTime or
     * lastLogin by itself.
     */
    private Date lastLogin;

    public Long getUID() {
        return UID;
    }

    public void setUID(Long UID) {
        this.UID = UID;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getTrackinfo() {
        return trackinfo;
    }

    public void setTrackinfo(String trackinfo) {
        this.trackinfo = trackinfo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(Integer geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    public Long getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(Long maxSpace) {
        this.maxSpace = maxSpace;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Integer getRegAppid() {
        return regAppid;
    }

    public void setRegAppid(Integer regAppid) {
        this.regAppid = regAppid;
    }

    public String getRegDeviceid() {
        return regDeviceid;
    }

    public void setRegDeviceid(String regDeviceid) {
        this.regDeviceid = regDeviceid;
    }

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }
}
