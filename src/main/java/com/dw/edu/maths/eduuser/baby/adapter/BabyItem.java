/*
 * List item for one baby, flattened from a BabyData. The constructor and update copy the same
 * fields, turn missing numbers into zero and get the access right from BabyMgr. They also build a
 * square avatar FileItem from the avatar string or the default avatar string. The source BabyData
 * stays reachable in the baby field. Holders such as MyBabyItemHolder and BabySelectHolder read
 * these public fields and may change avatarItem's display settings in place.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.engine.BabyMgr;

import java.util.Date;

public class BabyItem extends BaseItem {

    /**
     * Neither the constructor nor update sets this; it stays false until the list's owner changes
     * it, and the holders read it to show the selected mark.
     */
    public boolean isSelected;
    public long babyId;
    public Date birthday;
    public String nickName;
    public Date regTime;
    public long creator;    //创建者

    public int right;
    public String secret;
    public String gender;
    public int relativeNum;
    public float height;
    public float weight;
    public String avatar;
    public String logTrackInfo;
    public Date edcTime;
    public int isPregnancy;

    public int relationship;
    public int actiNum;
    /**
     * Like isSelected, this is left false by both the constructor and update; MyBabyItemHolder
     * shows the edit button only when it is true.
     */
    public boolean allowEdit;

    public BabyData baby;
    /** The avatar to load (the older BaseItem carried it; the baselibrary one does not). */
    public FileItem avatarItem;

    public BabyItem(final BabyData baby, int type) {
        super(type);
        this.baby = baby;
        if (baby != null) {
            logTrackInfo = baby.getLogTrackInfo();
            // Boxed getters are null-checked before they are assigned to primitive fields, because
            // unboxing a null would throw a NullPointerException. A missing value becomes 0 here
            // and in the numeric fields below.
            if (baby.getBID() != null) {
                babyId = baby.getBID();
            } else {
                babyId = 0;
            }
            birthday = baby.getBirthday();
            secret = baby.getSecret();
            gender = baby.getGender();
            right = BabyMgr.getBabyRight(baby);
            if (baby.getHeight() != null) {
                height = baby.getHeight();
            } else {
                height = 0;
            }

            // An empty or null avatar falls back to the default avatar. If both are empty, no
            // FileItem is built and avatarItem keeps its previous value, which is null for a new
            // item.
            avatar = baby.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = baby.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2);
                avatarItem.isSquare = true;
                // Any value containing "http" anywhere is stored as a URL; every other value goes
                // into gsonData instead.
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            nickName = baby.getNickName();
            if (baby.getRelativesNum() != null) {
                relativeNum = baby.getRelativesNum();
            } else {
                relativeNum = 0;
            }
            regTime = baby.getRegTime();
            if (baby.getRelationship() != null) {
                relationship = baby.getRelationship();
            } else {
                relationship = 0;
            }
            if (baby.getActiNum() != null) {
                actiNum = baby.getActiNum();
            } else {
                actiNum = 0;
            }
            if (baby.getWeight() != null) {
                weight = baby.getWeight();
            } else {
                weight = 0;
            }
            // edcTime and creator are assigned only when present. A null therefore leaves null or
            // 0 on a new item and the previous value on an update.
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime();
            }
            
            if (baby.getBabyType() != null) {
                isPregnancy = baby.getBabyType();
            } else {
                isPregnancy = 0;
            }

            if (baby.getCreator() != null) {
                creator = baby.getCreator();
            }
        }
    }

    /**
     * Refreshes this item in place with the same rules as the constructor, so the two must change
     * together. With a null baby, only the baby field changes and every other field keeps its old
     * value. A new avatarItem is built whenever an avatar string exists, which drops any display
     * settings a holder put on the old one.
     */
    public void update(BabyData baby) {
        this.baby = baby;
        if (baby != null) {
            logTrackInfo = baby.getLogTrackInfo();
            if (baby.getBID() != null) {
                babyId = baby.getBID();
            } else {
                babyId = 0;
            }
            birthday = baby.getBirthday();
            secret = baby.getSecret();
            gender = baby.getGender();
            right = BabyMgr.getBabyRight(baby);
            if (baby.getHeight() != null) {
                height = baby.getHeight();
            } else {
                height = 0;
            }

            avatar = baby.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = baby.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2);
                avatarItem.isSquare = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
            nickName = baby.getNickName();
            if (baby.getRelativesNum() != null) {
                relativeNum = baby.getRelativesNum();
            } else {
                relativeNum = 0;
            }
            regTime = baby.getRegTime();
            if (baby.getRelationship() != null) {
                relationship = baby.getRelationship();
            } else {
                relationship = 0;
            }
            if (baby.getActiNum() != null) {
                actiNum = baby.getActiNum();
            } else {
                actiNum = 0;
            }
            if (baby.getWeight() != null) {
                weight = baby.getWeight();
            } else {
                weight = 0;
            }
            if (baby.getEdcTime() != null) {
                edcTime = baby.getEdcTime();
            }

            if (baby.getBabyType() != null) {
                isPregnancy = baby.getBabyType();
            } else {
                isPregnancy = 0;
            }

            if (baby.getCreator() != null) {
                creator = baby.getCreator();
            }
        }
    }
}
