package com.dw.edu.maths.edubean.medal.api;

import java.io.Serializable;

/**
 * One medal of the client config's medal types (MedalsType). local_category is not sent by the
 * server: MedalMgr sets it to the type's name before storing the medal.
 */
public class Medal implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * 勋章id
     */
    public Long medalId;

    /**
     * 名称
     */
    public String name;

    /**
     * 介绍
     */
    public String introduce;

    /**
     * 暗色调图标
     */
    public String iconDark;

    /**
     * 亮色调图标
     */
    public String iconBright;

    /**
     * 本地分类（勋章类型名）
     */
    public String local_category;

    public Long getMedalId() {
        return medalId;
    }

    public void setMedalId(Long medalId) {
        this.medalId = medalId;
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

    public String getLocal_category() {
        return local_category;
    }

    public void setLocal_category(String local_category) {
        this.local_category = local_category;
    }
}
