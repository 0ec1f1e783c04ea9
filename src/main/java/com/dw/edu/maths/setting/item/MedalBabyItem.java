package com.dw.edu.maths.setting.item;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.baby.BabyData;

/**
 *  勋章头部布局的Item
 */

public class MedalBabyItem extends BaseItem {
    public String gender;
    public String nickName;
    public int mMedalCount;
    public long bid;

    /**
     * Builds the header row; medalCount is shown as given and is not checked against any list.
     */
    public MedalBabyItem(int itemType, BabyData babyData,int medalCount) {
        super(itemType);
        mMedalCount = medalCount;
        if (babyData != null) {
            // With no baby id, bid stays 0.
            if (babyData.getBID() != null) {
                bid = babyData.getBID();
            }
            gender = babyData.getGender();
            nickName = babyData.getNickName();
            String avatar = babyData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(0, 0);
                // Any avatar string containing "http" is treated as a URL; everything else is
                // passed on as gsonData.
                if(avatar.contains("http")){
                    avatarItem.url = avatar;
                }else {
                    avatarItem.gsonData = avatar;
                }
                avatarItem.fitType = 2;
                avatarItem.isSquare = true;
            }
        }
    }
}
