/*
 * Extends CommonRes with a list of contact strings, so it carries whatever CommonRes holds plus
 * contacts, which may be null.
 */
package com.dw.edu.maths.edubean.feedback.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

/**
 * /edu/feedback/contact/get
 */
public class FeedbackContactRes extends CommonRes {
    /**
     * Redeclared because each Serializable class has its own serialVersionUID, independent of
     * CommonRes.
     */
    public static final long serialVersionUID = 1L;

    public List<String> contacts;

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }
}
