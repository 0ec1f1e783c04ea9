/*
 * Holds a teacher's avatar and desc as two strings; each is null until set and is returned as
 * stored.
 */
package com.dw.edu.maths.edubean.member;

import java.io.Serializable;

public class Teacher implements Serializable {
    private String avatar;
    private String desc;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
