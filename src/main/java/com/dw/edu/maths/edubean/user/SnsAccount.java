/*
 * Bundles one third-party login: the snsToken, the snsType, the snsUid, a SnsUserDetail, an
 * expireDate and a uid, each of them null until set.
 */
package com.dw.edu.maths.edubean.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A third-party (SNS) account sent with /user/login/sns and /user/bind/sns (snsType 4 = WeChat).
 */
public class SnsAccount implements Serializable {

    private String snsToken;
    /**
     * Integer wrapper that is null when unset, so switch on it only after a null check.
     */
    private Integer snsType;
    private String snsUid;
    /**
     * The SnsUserDetail is held by reference and may be null.
     */
    private SnsUserDetail userDetail;
    /**
     * Mutable Date returned by reference, so a caller that changes it changes this account; it is
     * null when unset.
     */
    private Date expireDate;
    private Long uid;

    public String getSnsToken() {
        return snsToken;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }

    public Integer getSnsType() {
        return snsType;
    }

    public void setSnsType(Integer snsType) {
        this.snsType = snsType;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public SnsUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(SnsUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
