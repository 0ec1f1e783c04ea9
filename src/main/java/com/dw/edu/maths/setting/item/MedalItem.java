/*
 * Wraps one medal as a grid cell. It keeps the medal, its collected flag and collect time, and two
 * image items, one for the lit icon and one for the unlit icon, each built from the medal's icon
 * strings.
 */
package com.dw.edu.maths.setting.item;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.medal.api.Medal;

import java.util.Date;

/**
 *  勋章item
 */
public class MedalItem extends BaseItem {
    public long mId;
    public String name;
    public FileItem darkFileItem;
    public FileItem brightFileItem;
    public Medal mMedal;
    public Date collectTime;
    public int status = 0;//0未获得，1已获得

    public MedalItem(int itemType, Medal medal, int status, Date collectTime) {
        super(itemType);
        this.mMedal = medal;
        this.collectTime=collectTime;
        this.status = status;
        // A null medal leaves mId at 0 and the name and both image items null.
        if(medal != null){
            if (medal.getMedalId() != null) {
                mId = medal.getMedalId();
            }
            name = medal.getName();
            // Starts as an empty image item so the field is non-null even when the medal has no
            // lit icon; a non-empty icon string replaces it below.
            brightFileItem = new FileItem(itemType, 0);
            String iconBright = medal.getIconBright();
            if (!TextUtils.isEmpty(iconBright)) {
                brightFileItem = new FileItem(0, 0);
                // An icon string containing "http" becomes the URL, and anything else is stored in
                // gsonData; the unlit icon below follows the same rule with fitType 1.
                if(iconBright.contains("http")){
                    brightFileItem.url=iconBright;
                }else{
                    brightFileItem.gsonData=iconBright;
                }
                brightFileItem.fitType=1;
            }
            darkFileItem = new FileItem(itemType, 0);
            String iconDark = medal.getIconDark();
            if(!TextUtils.isEmpty(iconDark)){
                darkFileItem = new FileItem(0, 0);
                if(iconDark.contains("http")){
                    darkFileItem.url=iconDark;
                }else{
                    darkFileItem.gsonData=iconDark;
                }
                darkFileItem.fitType=1;
            }
        }
    }
}
