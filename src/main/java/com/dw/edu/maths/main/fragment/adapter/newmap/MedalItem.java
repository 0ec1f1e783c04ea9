/*
 * Turns a Medal into a list item that holds two image descriptors, one from the bright icon string
 * and one from the dark icon string, plus a collected flag taken from an integer status.
 * setCollect later keeps collect and status in step. When the medal is null, only the view type,
 * the layout flags and the avatar flag are set, and the icon FileItems stay null.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.medal.api.Medal;

import java.util.Date;

public class MedalItem extends BaseItem {

    public boolean left;
    public boolean last;
    public Medal mMedal;
    public FileItem collectFileItem;
    public FileItem unCollectFileItem;
    public boolean collect;
    public int status;
    public long mId;
    public Date collectTime;
    public boolean mShowAvatarContainer;

    public MedalItem(int viewType, boolean left, boolean last, Medal medal, int status, boolean isShowAvatarContainer) {
        super(viewType);
        this.left = left;
        this.last = last;
        mShowAvatarContainer = isShowAvatarContainer;
        this.mMedal = medal;
        if (medal != null) {
            this.status = status;
            // status 1 means the medal has been collected
            this.collect = status == 1;
            // A null medal id is stored as 0, so mId is never unset once a medal is present.
            this.mId = medal.getMedalId() == null ? 0 : medal.getMedalId();
            String fileItemStr = medal.getIconBright();
            // A non-empty icon string that contains "http" is stored as url, and any other
            // non-empty string goes into gsonData; either way fitType becomes 1. An empty or null
            // string leaves the new FileItem with its default fields. The dark icon below follows
            // the same rule.
            collectFileItem = new FileItem(0, 0);
            if (!TextUtils.isEmpty(fileItemStr)) {
                if (fileItemStr.contains("http")) {
                    collectFileItem.url = fileItemStr;
                } else {
                    collectFileItem.gsonData = fileItemStr;
                }
                collectFileItem.fitType = 1;
            }
            String unCollectFileItemStr = medal.getIconDark();
            unCollectFileItem = new FileItem(0, 1);
            if (!TextUtils.isEmpty(unCollectFileItemStr)) {
                if (unCollectFileItemStr.contains("http")) {
                    unCollectFileItem.url = unCollectFileItemStr;
                } else {
                    unCollectFileItem.gsonData = unCollectFileItemStr;
                }
                unCollectFileItem.fitType = 1;
            }
        }
    }

    public void setShowAvatarContainer(boolean show){
        mShowAvatarContainer = show;
    }

    /**
     * Maps true to status 1 and false to status 0. A constructor status other than 0 or 1, such as
     * 2, is therefore replaced by 0 or 1 after any call.
     */
    public void setCollect(boolean isCollect) {
        this.collect = isCollect;
        if (collect) {
            status = 1;
        } else {
            status = 0;
        }
    }
}
