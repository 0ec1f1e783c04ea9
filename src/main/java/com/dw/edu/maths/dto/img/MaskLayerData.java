/*
 * Serializable payload for a mask layer: a mask source string and an integer source-type code,
 * both stored and returned as given, with no checks or defaults.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;

/**
 * 图层数据
 */
public class MaskLayerData implements Serializable {

    public static final long serialVersionUID = 180018478259000764L;

    public Integer srcType;
    public String maskSrc;

    public void setMaskSrc(String maskUrl) {
        this.maskSrc = maskUrl;
    }
    public String getMaskSrc() {
        return this.maskSrc;
    }
    public void setSrcType(Integer srcType){this.srcType = srcType; }
    public Integer getSrcType(){return this.srcType;}

}
