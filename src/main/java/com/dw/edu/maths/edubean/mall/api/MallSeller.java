/*
 * Holds a seller's nick and phone as two strings, each null until its setter is called.
 */
package com.dw.edu.maths.edubean.mall.api;

import java.io.Serializable;

public class MallSeller implements Serializable {
    private String nick;
    private String phone;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
