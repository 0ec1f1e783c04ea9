/*
 * Serializable description of a medal: its id and status, the creator, its display name and
 * introduction, a type code, a collection condition, and dark and bright icon strings. Every field
 * is public and also has a getter and setter pair that only reads or writes it. MedalOptRes wraps
 * one instance as a response.
 */
package com.dw.edu.maths.edubean.medal.opt;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any member
 * change alters it for serialized copies.
 */
public class MedalOpt implements Serializable {
    /**
     * 勋章id
     */
    public Long medalId;

    /**
     * 勋章状态
     */
    public Integer status;

    /**
     * 创建人
     */
    public Long creator;

    /**
     * 名称
     */
    public String name;

    /**
     * 介绍
     */
    public String introduce;

    /**
     * 类型
     */
    public Integer type;

    /**
     * 勋章条件-动作
     */
    public Integer conditionsAction;

    /**
     * 勋章条件-动作对象
     */
    public Integer conditionsActionObject;

    /**
     * 勋章条件-统计方法
     */
    public Integer conditionsStatisticalMethods;

    /**
     * 勋章条件-单位
     */
    public Integer conditionsUnit;

    /**
     * 勋章条件-动作对象id
     */
    public String conditionsActionObjectId;

    /**
     * 暗色调图标
     */
    public String iconDark;

    /**
     * 亮色调图标
     */
    public String iconBright;

    public Long getMedalId() {
        return medalId;
    }

    public void setMedalId(Long medalId) {
        this.medalId = medalId;
    }

    /**
     * status, type and the condition codes are boxed Integer, so they are null until set. Compare
     * them with equals, since == compares references and only matches reliably for values in the
     * Integer cache from -128 to 127.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The condition is split across four integer codes (action, action object, statistical method
     * and unit) plus conditionsActionObjectId, the only one held as a String. This class neither
     * validates the codes nor checks that they are filled in together.
     */
    public Integer getConditionsAction() {
        return conditionsAction;
    }

    public void setConditionsAction(Integer conditionsAction) {
        this.conditionsAction = conditionsAction;
    }

    public Integer getConditionsActionObject() {
        return conditionsActionObject;
    }

    public void setConditionsActionObject(Integer conditionsActionObject) {
        this.conditionsActionObject = conditionsActionObject;
    }

    public Integer getConditionsStatisticalMethods() {
        return conditionsStatisticalMethods;
    }

    public void setConditionsStatisticalMethods(Integer conditionsStatisticalMethods) {
        this.conditionsStatisticalMethods = conditionsStatisticalMethods;
    }

    public Integer getConditionsUnit() {
        return conditionsUnit;
    }

    public void setConditionsUnit(Integer conditionsUnit) {
        this.conditionsUnit = conditionsUnit;
    }

    public String getConditionsActionObjectId() {
        return conditionsActionObjectId;
    }

    public void setConditionsActionObjectId(String conditionsActionObjectId) {
        this.conditionsActionObjectId = conditionsActionObjectId;
    }

    /**
     * iconDark and iconBright are independent strings; nothing here requires both to be set or
     * chooses between them.
     */
    public String getIconDark() {
        return iconDark;
    }

    public void setIconDark(String iconDark) {
        this.iconDark = iconDark;
    }

    public String getIconBright() {
        return iconBright;
    }

    public void setIconBright(String iconBright) {
        this.iconBright = iconBright;
    }
}
