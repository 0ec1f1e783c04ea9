package com.dw.edu.maths.edubean.base;

import java.io.Serializable;

/**
 * Base of the beans that travel in intents and carry the analytics track info of their item.
 */
public class BaseObject implements Serializable {
    public static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
