/*
 * Serializable record of one logistics trace entry, holding a time, a station and a status remark
 * as plain strings exposed through public fields and getters and setters.
 */
package com.dw.edu.maths.edubean.mall.opt;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing the
 * members changes it.
 */
public class MallKdTracesInfo implements Serializable {

    /***
     *  物流标记
     */
    public String acceptTime;  //时间
    public String acceptStation; //地址
    public String remark; //物流状态

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
