/*
 * Serializable record of one SKU option: two ids, a property value string, a price, a quantity and
 * an image string.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure. Any change to the
 * fields alters that id, and earlier serialized forms then fail to deserialize.
 */
public class CourseSkuModel implements Serializable {

	public Long numIId;

    public Long modelId;

    public String propValue;

    /**
     * A Long with no scale or unit stated in this class. It may be null.
     */
    public Long price;
    
    public Integer quantity;
    
    public String skuImg;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

	public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getSkuImg() {
        return skuImg;
    }

    public void setSkuImg(String skuImg) {
        this.skuImg = skuImg;
    }
}
