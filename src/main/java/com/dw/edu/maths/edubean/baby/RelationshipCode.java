/*
 * One entry of the relationship code table: a row id, a numeric code, a language tag and a display
 * title. MathClientConfig holds a list of these.
 */
package com.dw.edu.maths.edubean.baby;

import java.io.Serializable;

public class RelationshipCode implements Serializable {

    /**
     * Both id and code are boxed Integers, so either reads null when absent.
     */
    private Integer id;
    private Integer code;
    private String lang;
    private String title;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
