/*
 * Response wrapping a single image page set on top of the CommonRes fields; the set stays null
 * until it is assigned.
 */
package com.dw.edu.maths.dto.img;

import com.dw.edu.maths.dto.commons.CommonRes;

/**
 * 內容을 추출하는 Res.
 */
public class ImgPageSetRes  extends CommonRes {
    public ImgPageSet imgPageSet;

    public ImgPageSet getImgPageSet(){
        return imgPageSet;
    }

    public void setImgPageSet(ImgPageSet imgPageSet){
        this.imgPageSet = imgPageSet;
    }


}
