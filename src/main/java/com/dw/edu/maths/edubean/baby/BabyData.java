/*
 * Data holder for one baby profile: identity and display strings, integer codes and counters,
 * several dates and two float measurements. Every member is a private field with a same-named
 * getter and setter. There is no logic, validation or defaulting, so any field left unset stays
 * null. It implements Serializable without a serialVersionUID, so the runtime derives one from the
 * class structure, and any field change makes older serialized instances unreadable.
 */
package com.dw.edu.maths.edubean.baby;

import java.io.Serializable;
import java.util.Date;

/**
 * A baby of the user (gender "m"/"f"/"n"); passed through intents and stored as JSON.
 */
public class BabyData implements Serializable {

    /**
     * A boxed Long under an upper-case name. The accessors getBID and setBID make JavaBeans tools
     * see the property as BID, so a mapper keyed on field or property names must use that exact
     * spelling.
     */
    private Long BID;
    private String nickName;
    /**
     * Any string is accepted here; nothing restricts it to the documented letters.
     */
    private String gender;
    /**
     * Each Date field holds a mutable java.util.Date, and its getter returns that same instance,
     * so editing a returned date also changes this object.
     */
    private Date birthday;
    private String avatar;
    private String defAvatar;
    private String cover;
    private String secret;
    private String logTrackInfo;
    /**
     * This and the other Integer fields are boxed. A missing value reads as null, not 0, and
     * auto-unboxing it throws NullPointerException.
     */
    private Integer relationship;
    private Integer babyType;
    private Integer right;
    private Integer relativesNum;
    private Integer actiNum;
    private Integer babyOrder;
    /**
     * The accessors are named getpCareVisible and setpCareVisible, so JavaBeans introspection
     * derives the property name pCareVisible. Renaming them to getPCareVisible and setPCareVisible
     * would make that name PCareVisible, because a name starting with two capitals is kept as is.
     */
    private Integer pCareVisible;
    private Long creator;
    private Date regTime;
    private Date edcTime;
    private Date lastMenstrualPeriod;
    private Date growthTime;
    private Date vaccTime;
    /**
     * Height and weight are boxed Floats, and this class enforces no unit or range on them. As
     * with the other wrapper fields, null means not set.
     */
    private Float height;
    private Float weight;
    private Integer algorithmId;
    private Integer beans;
    private String blood;

    public Long getBID() {
        return BID;
    }

    public void setBID(Long BID) {
        this.BID = BID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDefAvatar() {
        return defAvatar;
    }

    public void setDefAvatar(String defAvatar) {
        this.defAvatar = defAvatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

    public Integer getRelativesNum() {
        return relativesNum;
    }

    public void setRelativesNum(Integer relativesNum) {
        this.relativesNum = relativesNum;
    }

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    public Integer getBabyOrder() {
        return babyOrder;
    }

    public void setBabyOrder(Integer babyOrder) {
        this.babyOrder = babyOrder;
    }

    public Integer getpCareVisible() {
        return pCareVisible;
    }

    public void setpCareVisible(Integer pCareVisible) {
        this.pCareVisible = pCareVisible;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public Date getEdcTime() {
        return edcTime;
    }

    public void setEdcTime(Date edcTime) {
        this.edcTime = edcTime;
    }

    public Date getLastMenstrualPeriod() {
        return lastMenstrualPeriod;
    }

    public void setLastMenstrualPeriod(Date lastMenstrualPeriod) {
        this.lastMenstrualPeriod = lastMenstrualPeriod;
    }

    public Date getGrowthTime() {
        return growthTime;
    }

    public void setGrowthTime(Date growthTime) {
        this.growthTime = growthTime;
    }

    public Date getVaccTime() {
        return vaccTime;
    }

    public void setVaccTime(Date vaccTime) {
        this.vaccTime = vaccTime;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(Integer algorithmId) {
        this.algorithmId = algorithmId;
    }

    public Integer getBeans() {
        return beans;
    }

    public void setBeans(Integer beans) {
        this.beans = beans;
    }

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }
}
