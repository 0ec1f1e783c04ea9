/*
 * Binds one unit header row of the course map: setInfo copies a UnitHeaderItem into the views
 * found once in the constructor, picks the snow ball and mountain art, shows or hides the lock,
 * progress and avatar, and wires the snow ball click. The click goes through the hosting Fragment
 * and either opens an unlock dialog or starts LessonActivity, so a null fragment makes it do
 * nothing. The avatar is loaded into mAvatarTarget, whose callbacks read mIsBoy, which setInfo
 * sets before the load starts.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.core.BTImageLoaderUtil;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.edustudy.LessonActivity;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 单元头部item
 */

public class UnitHeaderHolder extends BaseRecyclerHolder {

    public ImageView mIvSnowBall;

    public TextView mTvSectionName;

    public TextView mSectionProgress;

    public ImageView mIvLock;

    public ImageView mIvBackground;

    public View mAvatarContainer;

    public ImageView mIvAvatar;

    /**
     * Set from the current baby's gender in setInfo and read by mAvatarTarget to pick the boy or
     * girl default picture; when no baby is available it keeps its value from an earlier bind.
     */
    public boolean mIsBoy;

    /**
     * Host used for resources, the unlock dialog, starting activities and the image load; when
     * null, the progress text, avatar load and click action are skipped.
     */
    public Fragment mFragment;

    public UnitHeaderHolder(View itemView, Fragment fragment) {
        super(itemView);
        mIvSnowBall = itemView.findViewById(R.id.iv_snow_ball);
        mTvSectionName = itemView.findViewById(R.id.tv_section_name);
        mSectionProgress = itemView.findViewById(R.id.tv_section_progress);
        mIvLock = itemView.findViewById(R.id.iv_course_lock);
        mIvBackground = itemView.findViewById(R.id.iv_background);
        mAvatarContainer = itemView.findViewById(R.id.avatar_container);
        mIvAvatar = itemView.findViewById(R.id.ic_avatar);
        mFragment = fragment;
    }

    public void setInfo(final UnitHeaderItem item) {
        // Cycles through three snow ball pictures: index 4 gives 1 and the second picture, 5 gives
        // 2 and the third; a negative index gives a negative remainder and also lands on the
        // third.
        int index = item.getSnowBallIndex() % 3;
        if (index == 0) {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_one);
        } else if (index == 1) {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_two);
        } else {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_three);
        }
        mTvSectionName.setText(item.getSectionName());
        if (mFragment != null) {
            // Formats the done and total counts, e.g. 3 and 8, into the progress string; without a
            // fragment the view keeps the text from any previous bind.
            String info =
                    mFragment.getResources().getString(R.string.progress_info_str, item.getCourseLearnSum(), item.getCourseNum());
            mSectionProgress.setText(info);
        }
        if (item.isLock()) {
            ViewUtils.setViewVisible(mIvLock);
        } else {
            ViewUtils.setViewInVisible(mIvLock);
        }

        // The listener is replaced on every bind, so a click acts on the item bound last, and the
        // lock state is read at click time.
        mIvSnowBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mFragment != null && mFragment.getActivity() != null) {
                    if (item.isLock()) {
                        BTDialogV2.showUnlockCourseDialog(mFragment.getActivity(), item.getSectionName(), item.getCourseDesc());
                    } else {
                        mFragment.startActivity(
                                LessonActivity.buildIntent(mFragment.getActivity(), item.getCourseId(), item.getLessonId()));
                    }
                }
            }
        });

        if (item.isFirstSection()) {
            mIvBackground.setBackgroundResource(R.drawable.ic_first_unit_header_moutain);
        } else {
            mIvBackground.setBackgroundResource(R.drawable.ic_unit_header_mountain);
        }

        // Locked units hide the progress text and unlocked ones show it.
        if (item.isLock()) {
            ViewUtils.setViewInVisible(mSectionProgress);
        } else {
            ViewUtils.setViewVisible(mSectionProgress);
        }

        if (item.isShowAvatarContainer()) {
            ViewUtils.setViewVisible(mAvatarContainer);
            String url = null;
            // Without a current baby the URL stays null and mIsBoy is left unchanged.
            BabyData babyData = UserEngine.singleton().getBabyMgr().getCurrentBaby();
            if (babyData != null) {
                url = babyData.getAvatar();
                mIsBoy = "m".equalsIgnoreCase(babyData.getGender());
            }
            if (mFragment != null) {
                // Width and height both come from the same dimension, so together with setSquare
                // the avatar is requested as a square.
                int defaultRealSize =
                        mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
                int defaultHeight =
                        mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);

                BTImageLoaderUtil.ImageBuilder builder =
                        new BTImageLoaderUtil.ImageBuilder()
                        .setData(url)
                        .setDisplayWidth(defaultRealSize)
                        .setDisplayHeight(defaultHeight)
                        .setSquare(true)
                        .setTarget(mAvatarTarget);

                builder.build().loadImage(mFragment);
            }
        } else {
            ViewUtils.setViewGone(mAvatarContainer);
        }
    }

    /**
     * Receives the avatar load results; every path except a non-null bitmap shows the gender
     * default chosen by mIsBoy as it is at callback time.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            // A null result is handled like an error and falls back to the default picture.
            if (bitmap != null) {
                mIvAvatar.setImageBitmap(bitmap);
            } else {
                if (mIsBoy) {
                    mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
                } else {
                    mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
                }
            }
        }
    };

}
