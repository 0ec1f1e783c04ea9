/*
 * Holds the data for the finish-summary row: the greeting strings, the day, time and star counts,
 * a gender flag and an avatar file item. The constructor reads the current baby through
 * BTUrlHelper to get the avatar source and the gender. It then sizes the avatar to the finish
 * avatar dimension for the holder's image load.
 */
package com.dw.edu.maths.edustudy.today;

import android.content.Context;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edustudy.R;

public class TodayFinishItem extends BaseItem {

    private String mGreetingTitle;
    private String mGreetingDesc;
    private int days;
    private int times;
    private int stars;
    private boolean mIsBoy;

    public TodayFinishItem(int itemType, Context context, String greetingTitle,
                           String greetingDesc,
                           int days, int times, int stars) {
        super(itemType);

        // With no current baby, avatarUrl stays null and mIsBoy stays false, so the holder falls
        // back to the girl icon. A gender of "m" or "M" means boy; any other value, including
        // null, does not.
        BTUrlHelper urlHelper = new BTUrlHelper(context);
        String avatarUrl = null;
        BabyData babyData = urlHelper.getCurrentBaby();
        if (babyData != null) {
            avatarUrl = babyData.getAvatar();
            String gender = babyData.getGender();
            mIsBoy = "m".equalsIgnoreCase(gender);
        }


        // avatarOldItem is created even when there is no avatar. A value that starts with "http"
        // (including "https") goes into url. Any other non-empty value goes into gsonData.
        avatarOldItem = new FileItem(0, 0);
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (avatarUrl.startsWith("http")) {
                avatarOldItem.url = avatarUrl;
            } else {
                avatarOldItem.gsonData = avatarUrl;
            }
        }
        // Width and height use the same dimension, so the avatar is requested as a square.
        avatarOldItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.edustudy_finish_baby_avatar_size);
        avatarOldItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.edustudy_finish_baby_avatar_size);

        mGreetingTitle = greetingTitle;
        mGreetingDesc = greetingDesc;
        this.days = days;
        this.times = times;
        this.stars = stars;
    }

    public boolean isBoy() {
        return mIsBoy;
    }

    public String getGreetingTitle() {
        return mGreetingTitle;
    }

    public String getGreetingDesc() {
        return mGreetingDesc;
    }

    public int getDays() {
        return days;
    }

    public int getTimes() {
        return times;
    }

    public int getStars() {
        return stars;
    }

}
