/*
 * Request body holding one token string for the exchange: a public field with accessors and
 * nothing else.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

/**
 * /auth/h5pub/token/exchange 请求
 */
public class H5Token implements Serializable {
    public static final long serialVersionUID = 1L;

    public String h5Token;

    public String getH5Token() {
        return h5Token;
    }

    public void setH5Token(String h5Token) {
        this.h5Token = h5Token;
    }
}
