/*
 * Ties the Long ids numIId and modelId to a list of CourseSkuModel entries; it is the element type
 * of CourseSkus.courseSkus.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSku implements Serializable {

    public static final long serialVersionUID = 625892309158874520L;

    public Long numIId;
    public Long modelId;
    /**
     * Null until set; getSkuModels returns the stored list itself, not a copy.
     */
    public List<CourseSkuModel> skuModels;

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

    public List<CourseSkuModel> getSkuModels() {
        return skuModels;
    }

    public void setSkuModels(List<CourseSkuModel> skuModels) {
        this.skuModels = skuModels;
    }
}
