/*
 * Stores one saved delivery address: an id, the owning uid, a default flag and the address body as
 * a single string.
 */
package com.dw.edu.maths.edubean.mall;

import java.io.Serializable;

/**
 * A delivery address of the user; jsonData holds the Location as JSON.
 */
public class MallAddress implements Serializable {
    private Long id;
    private Long uid;
    private Boolean isDefault;
    /**
     * Kept as raw text, so reading the name, phone or region means parsing it first; the setter
     * stores whatever string it gets without checking it.
     */
    private String jsonData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
