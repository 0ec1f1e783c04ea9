/*
 * Carries the banner list for the course tab's banner row and the index of the banner on screen.
 * The banner holder writes that index on each page change and reads it back on rebind.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.sell.SellHomePageBanner;

import java.util.List;

/**
 * Banner row of the course tab. realDataPos is the banner shown now.
 */
public class CourseTabBannerItem extends BaseItem {

    public List<SellHomePageBanner> banners;
    /**
     * The index starts at 0, so a new row opens on the first banner.
     */
    private int realDataPos;

    public CourseTabBannerItem(int itemType, List<SellHomePageBanner> banners) {
        super(itemType);
        this.banners = banners;
    }

    public int getRealDataPos() {
        return realDataPos;
    }

    public void setRealDataPos(int realDataPos) {
        this.realDataPos = realDataPos;
    }
}
