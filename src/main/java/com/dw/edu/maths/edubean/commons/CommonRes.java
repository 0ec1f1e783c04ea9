package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields every server answer carries: rc (0 = ok, else the error code), the server's time, and
 * the config version and app info the client keeps in SettingSp.
 */
public class CommonRes implements Serializable {
    public static final long serialVersionUID = 1L;

    public int rc;
    public Date serverTime;
    public Integer ccdVersion;
    public String serAppInfo;
    /**
     * The server's error text for a failed call, shown to the user.
     */
    public String errorInfo;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public Integer getCcdVersion() {
        return ccdVersion;
    }

    public void setCcdVersion(Integer ccdVersion) {
        this.ccdVersion = ccdVersion;
    }

    public String getSerAppInfo() {
        return serAppInfo;
    }

    public void setSerAppInfo(String serAppInfo) {
        this.serAppInfo = serAppInfo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
