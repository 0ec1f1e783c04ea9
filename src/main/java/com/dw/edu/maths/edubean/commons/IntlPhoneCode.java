/*
 * One international dialling entry: an id, a country string and its calling code. The code is a
 * String, so prefixes such as a plus sign or leading zeros are kept.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

public class IntlPhoneCode implements Serializable {

    private Long id;
    private String country;
    private String code;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
