/*
 * Section header for one medal category, carrying its title, how many medals it holds and how many
 * of those were collected.
 */
package com.dw.edu.maths.setting.item;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 *  勋章类型的Item
 */
public class MedalTypeItem extends BaseItem {

    public String title;

    public int allMedalTypeCount;

    public int collectedMedalCount;

    public MedalTypeItem(int itemType,String title,int allMedalTypeCount,int collectedMedalCount){
        super(itemType);
        this.title=title;
        this.allMedalTypeCount=allMedalTypeCount;
        this.collectedMedalCount=collectedMedalCount;
    }
}
