/*
 * Holds a feedback message as text plus an Integer source code. The code has no constants here,
 * and both fields may be null.
 */
package com.dw.edu.maths.edubean.feedback.api;

import java.io.Serializable;

/**
 * /feedback/add/with/image
 */
public class Feedback implements Serializable {
    public static final long serialVersionUID = 1L;

    public String text;
    public Integer source;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }
}
