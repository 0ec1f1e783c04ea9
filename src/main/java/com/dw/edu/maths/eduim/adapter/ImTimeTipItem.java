package com.dw.edu.maths.eduim.adapter;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;

import java.util.Date;

/**
 * The time shown above a message that starts a new time group: the hour today, else the date and
 * hour.
 */
public class ImTimeTipItem extends BaseItem {
    public long createTime;
    public String time;

    public ImTimeTipItem(Context context, int type, Date createDate) {
        super(type);
        Date date = createDate != null ? createDate : new Date();
        createTime = date.getTime();
        if (BTDateUtils.isSameDay(date, new Date())) {
            time = BTDateUtils.getDateFormat(date, "HH:mm");
        } else {
            time = BTDateUtils.getDateFormat(date, BTDateUtils.MM_DD_HH_MM);
        }
    }
}
