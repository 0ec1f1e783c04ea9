/*
 * Response carrying a list of image page sets and a total count on top of the CommonRes fields;
 * nothing ties total to the list size.
 */
package com.dw.edu.maths.dto.img;

import com.dw.edu.maths.dto.commons.CommonRes;

import java.util.List;

/**
 * 內容을 추출하는 Res.
 */
public class ImgPageSetListRes extends CommonRes {

    public List<ImgPageSet> imgPageSets;

    public Integer total;

    public List<ImgPageSet> getImgPageSets() {
        return imgPageSets;
    }

    public void setImgPageSets(List<ImgPageSet> imgPageSets) {
        this.imgPageSets = imgPageSets;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
