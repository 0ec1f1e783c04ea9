/*
 * Extends UserBasicData with an activity count, a baby type code, the baby's gender and birthday,
 * and a message-notification count. Each is stored in a public field and mirrored by a getter and
 * setter.
 */
package com.dw.edu.maths.edubean.user;

import java.util.Date;

public class UserData extends UserBasicData {

    public static final long serialVersionUID = 7322412571539124083L;

    /**
     * The counts are boxed Integer, so an unset value is null rather than 0, and unboxing it
     * without a null check throws.
     */
    public Integer actiNum;//活动数量
    public Integer babyType;//宝宝类型
    /**
     * babyGender is kept as a String, while babyType is an Integer code; this class validates
     * neither.
     */
    public String babyGender;//宝宝性别
    public Date babyBirthday;//宝宝生日
    public Integer  msgNum;//消息通知数量

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyGender(String babyGender) {
        this.babyGender = babyGender;
    }

    public String getBabyGender() {
        return babyGender;
    }

    public void setMsgNum(Integer msgNum) {
        this.msgNum = msgNum;
    }

    public Integer getMsgNum() {
        return msgNum;
    }
}
