/*
 * Carries the receiver of a redeemed item as eight strings: name, phone, country, province, city,
 * district, street address and zip.
 */
package com.dw.edu.maths.edubean.redeem.api;

import java.io.Serializable;

public class RedeemReceiver implements Serializable {
    /**
     * Matches Location field for field, so moving data between the two types means copying each of
     * the eight values one by one.
     */
    private String name;
    private String phone;
    /**
     * Region parts are plain text; nothing here checks that province, city and district form a
     * valid chain.
     */
    private String province;
    private String city;
    private String district;
    private String address;
    private String country;
    private String zip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
