package com.dw.edu.maths.setting.item;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 *  勋章类型的Item
 */
public class MedalTypeItem extends BaseItem {

    public String title;

    public int allMedalTypeCount;

    public int collectedMedalCount;

    /**
     * count1 is the number of medals in the category and count2 is how many of them are collected.
     */
    public MedalTypeItem(int itemType,String title,int count1,int count2){
        super(itemType);
        this.title=title;
        this.allMedalTypeCount=count1;
        this.collectedMedalCount=count2;
    }
}
