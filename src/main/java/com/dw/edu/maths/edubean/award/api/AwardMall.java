/*
 * Holder for the two lists that make up the mall page.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;
import java.util.List;

/**
 * The star mall page: banners and goods.
 */
public class AwardMall implements Serializable {
    /**
     * Neither list is created here, so each stays null until a setter or deserializer fills it.
     */
    private List<AwardMallBanner> banners;
    private List<AwardItemBaseInfo> items;

    public List<AwardMallBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<AwardMallBanner> banners) {
        this.banners = banners;
    }

    public List<AwardItemBaseInfo> getItems() {
        return items;
    }

    public void setItems(List<AwardItemBaseInfo> items) {
        this.items = items;
    }
}
