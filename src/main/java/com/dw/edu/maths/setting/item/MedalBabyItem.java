/*
 * Holds the baby details and the collected medal count for the medal list's header row, and turns
 * the baby's avatar string into the inherited avatar image item.
 */
package com.dw.edu.maths.setting.item;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.baby.BabyData;

/**
 *  勋章头部布局的Item
 */

public class MedalBabyItem extends BaseItem {
    public String gender;
    public String nickName;
    public int mMedalCount;
    public long bid;

    public MedalBabyItem(int itemType, BabyData babyData,int medalCount) {
        super(itemType);
        mMedalCount = medalCount;
        // A null baby leaves the strings null and bid at 0, while the medal count is still set.
        if (babyData != null) {
            if (babyData.getBID() != null) {
                bid = babyData.getBID();
            }
            gender = babyData.getGender();
            nickName = babyData.getNickName();
            String avatar = babyData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarOldItem = new FileItem(0, 0);
                // An avatar containing "http" is kept as the URL; any other non-empty value is
                // stored in gsonData instead.
                if(avatar.contains("http")){
                    avatarOldItem.url = avatar;
                }else {
                    avatarOldItem.gsonData = avatar;
                }
                avatarOldItem.fitType = 2;
                avatarOldItem.isSquare = true;
            }
        }
    }
}
