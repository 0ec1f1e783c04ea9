/*
 * Row model for the banner carousel. It keeps the banner list and, through addFileItem from
 * BaseItem, registers the picture of each banner that has one; the holder later reads these as its
 * image list. index holds the pager's raw page, and realDataPos holds the matching data position.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.award.api.AwardMallBanner;

import java.util.List;

public class ShoppingBannerItem extends BaseItem {

    /**
     * -1 means no page has been saved yet, which tells setInfo to pick its own starting page.
     */
    private int index = -1;
    private int realDataPos;
    public List<AwardMallBanner> banners;


    public ShoppingBannerItem(int itemType, List<AwardMallBanner> awardMallBanners) {
        super(itemType);
        if (awardMallBanners != null && !awardMallBanners.isEmpty()) {
            banners = awardMallBanners;
            for (int i = 0; i < awardMallBanners.size(); i++) {
                AwardMallBanner awardMallBanner = awardMallBanners.get(i);
                if (awardMallBanner != null && !TextUtils.isEmpty(awardMallBanner.getPicture())) {
                    addFileItem(awardMallBanner.getPicture(), this, 1);
                }
            }
        }
    }

    public List<AwardMallBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<AwardMallBanner> banners) {
        this.banners = banners;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRealDataPos() {
        return realDataPos;
    }

    public void setRealDataPos(int realDataPos) {
        this.realDataPos = realDataPos;
    }


}
