/*
 * Request body with one field, pwd, which is null until set and is sent as given.
 */
package com.dw.edu.maths.edubean.user;

import java.io.Serializable;

public class PasswordSetParam implements Serializable {

    private String pwd;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
