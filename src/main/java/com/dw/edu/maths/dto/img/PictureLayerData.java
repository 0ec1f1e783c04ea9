/*
 * Serializable payload for a picture layer: an image source, a mask source and a source-type code.
 * It repeats the maskSrc and srcType fields of MaskLayerData but does not extend it, so the two
 * types are not interchangeable.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;

/**
 * 图层数据
 */
public class PictureLayerData implements Serializable {

    public static final long serialVersionUID = -7070761639271303838L;

    public String imgSrc;
    public String maskSrc;
    public Integer srcType;

    public void setMaskSrc(String maskUrl) {
        this.maskSrc = maskUrl;
    }
    public String getMaskSrc() {
        return this.maskSrc;
    }
    public void setImgSrc(String imgUrl) {
        this.imgSrc = imgUrl;
    }
    public String getImgSrc() {
        return this.imgSrc;
    }

    public void setSrcType(Integer srcType){this.srcType = srcType; }
    public Integer getSrcType(){return this.srcType;}
}
