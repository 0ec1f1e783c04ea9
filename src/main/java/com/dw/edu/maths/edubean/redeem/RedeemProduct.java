/*
 * Holds a product's title and picture as two strings; each is null until set and is returned
 * exactly as stored.
 */
package com.dw.edu.maths.edubean.redeem;

import java.io.Serializable;

public class RedeemProduct implements Serializable {
    private String title;
    private String picture;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
