/*
 * Pairs one goods item with its list of courier trace entries and its EduExpressInfo shipment
 * details; EduOrderExpressRes returns a list of these. It implements Serializable without
 * declaring a serialVersionUID, so the runtime derives one from the class shape and any field
 * change alters it, and serializing fails unless every non-null field value is itself
 * serializable.
 */
package com.dw.edu.maths.edubean.mall.api.edu;

import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.opt.MallKdTracesInfo;

import java.io.Serializable;
import java.util.List;

public class EduGoodExpress implements Serializable {

    public MallGoods mallGoods;
    public List<MallKdTracesInfo> tracesInfos;
    public EduExpressInfo eduExpressInfo;

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        this.mallGoods = mallGoods;
    }

    public List<MallKdTracesInfo> getTracesInfos() {
        return tracesInfos;
    }

    public void setTracesInfos(List<MallKdTracesInfo> tracesInfos) {
        this.tracesInfos = tracesInfos;
    }

    public EduExpressInfo getEduExpressInfo() {
        return eduExpressInfo;
    }

    public void setEduExpressInfo(EduExpressInfo eduExpressInfo) {
        this.eduExpressInfo = eduExpressInfo;
    }
}
