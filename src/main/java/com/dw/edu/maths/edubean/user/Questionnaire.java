/*
 * Holds the title, url and status of one entry; status is an Integer wrapper that is null when
 * absent, so compare it only after a null check.
 */
package com.dw.edu.maths.edubean.user;

import java.io.Serializable;

/**
 * One questionnaire of /edu/common/questionnaire/list/get: its title, the page url and its status.
 */
public class Questionnaire implements Serializable {

    private String title;
    private String url;
    /**
     * This class gives the numeric status values no meaning; callers interpret them.
     */
    private Integer status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
