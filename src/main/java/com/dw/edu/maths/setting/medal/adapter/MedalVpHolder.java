/*
 * Binds one pager page for a medal, showing its image, name, introduction and collection status.
 * setInfo does nothing when the item has no Medal. Status 1 means collected: it selects the bright
 * image, shows the collect date when known, and shows the collected background. Any other status
 * selects the dark image and hides that background. Images load asynchronously through
 * mMedalTarget, which shows the not-obtained icon until a bitmap arrives or when loading fails.
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.setting.item.MedalItem;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;

import java.util.Date;

public class MedalVpHolder {
    public ImageView ivMedalGetBg;
    public ImageView ivMedal;
    public TextView tvMedalName;
    public TextView tvMedalIntro;
    public TextView tvMedalStatus;
    public View itemView;

    public MedalVpHolder(View view) {
        itemView = view;
        ivMedal = view.findViewById(R.id.iv_medal);
        ivMedalGetBg = view.findViewById(R.id.iv_bg_get_medal);
        tvMedalName = view.findViewById(R.id.tv_medal_title);
        tvMedalIntro = view.findViewById(R.id.tv_medal_des);
        tvMedalStatus = view.findViewById(R.id.tv_medal_status);
    }

    public void setInfo(MedalItem medalItem) {
        Medal medal = medalItem.mMedal;
        // Without a Medal, none of the page's views are touched, so they keep their inflated
        // defaults.
        if (medal != null) {
            int status = medalItem.status;
            // Only status 1 is bright here, whereas MedalItemHolder treats everything except 0 as
            // bright. A status of 2 therefore shows the dark image in this pager but the bright
            // one in the list.
            FileItem fileItem = medalItem.status == 1 ? medalItem.brightFileItem : medalItem.darkFileItem;
            if (fileItem != null) {
                fileItem.displayWidth =  itemView.getResources().getDimensionPixelOffset(R.dimen.new_medal_list_img_width);
                fileItem.displayHeight =  itemView.getResources().getDimensionPixelOffset(R.dimen.new_medal_list_img_height);
            }
            ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, mMedalTarget);
            tvMedalName.setText(medal.getName());
            tvMedalIntro.setText(medal.getIntroduce());
            if (status == 1) {
                Date statusTime = medalItem.collectTime;
                if (statusTime != null) {
                    // The collect date is formatted as year.month.day and inserted into the
                    // collected-time string.
                    String time = BTDateUtils.getDateFormat(statusTime, "yyyy.MM.dd");
                    tvMedalStatus.setText(itemView.getResources().getString(R.string.medal_collected_time, time));
                } else {
                    tvMedalStatus.setText(R.string.medal_collected);
                }
            } else {
                tvMedalStatus.setText(R.string.medal_not_collect);
            }
            // The collected background is tied to the same status 1 check as the text above it.
            if (status != 1) {
                ViewUtils.setViewGone(ivMedalGetBg);
            } else {
                ViewUtils.setViewVisible(ivMedalGetBg);
            }
        }
    }

    /**
     * Created when the holder is constructed and reused by every load this holder starts. Its
     * callbacks touch ivMedal only after the constructor has bound it.
     */
    public ITarget<Bitmap> mMedalTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable placeHolder, int cookie) {
            ivMedal.setImageResource(R.drawable.ic_medal_not_obtained);
        }

        @Override
        public void loadError(Drawable errorDrawable, int cookie) {
            ivMedal.setImageResource(R.drawable.ic_medal_not_obtained);
        }

        @Override
        public void loadResult(Bitmap result, int cookie) {
            // The result is passed straight to the view, so a null bitmap clears the image.
            ivMedal.setImageBitmap(result);
        }
    };
}
