/*
 * Holds a single url string for logistics information, which is null until set.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import java.io.Serializable;

public class MallLogistics implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
