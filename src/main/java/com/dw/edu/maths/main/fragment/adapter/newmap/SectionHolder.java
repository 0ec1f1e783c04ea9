/*
 * Binds a SectionItem to one map node. It chooses the decoration and snowball drawables from the
 * item's indices, fills the name and progress text, toggles the lock, and makes the snowball open
 * either an unlock dialog or LessonActivity. When asked, the current baby's avatar is loaded into
 * mAvatarTarget, with mIsBoy choosing the fallback drawable. The lock and progress views are made
 * invisible rather than gone, so they keep their layout space.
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

public class SectionHolder extends BaseRecyclerHolder {

    public ImageView mIvSnowBall;
    public ImageView mIvAvatar;
    public TextView mTvSectionName;
    public TextView mSectionProgress;
    public ImageView mIvDecorate;
    public ImageView mIvLock;
    public Fragment mFragment;
    public View mAvatarContainer;
    /**
     * Set in setInfo before the avatar load and read by the mAvatarTarget callbacks. It keeps its
     * earlier value when no baby is current.
     */
    public boolean mIsBoy;

    public SectionHolder(View itemView, Fragment fragment) {
        super(itemView);

        mIvSnowBall = itemView.findViewById(R.id.iv_snow_ball);
        mTvSectionName = itemView.findViewById(R.id.tv_section_name);
        mSectionProgress = itemView.findViewById(R.id.tv_section_progress);
        mIvDecorate = itemView.findViewById(R.id.iv_decorate);
        mIvLock = itemView.findViewById(R.id.iv_course_lock);
        mAvatarContainer = itemView.findViewById(R.id.avatar_container);
        mIvAvatar = itemView.findViewById(R.id.ic_avatar);
        mFragment = fragment;
    }

    public void setInfo(final SectionItem section) {
        // The left side uses decorate2 when index is 0 and decorate4 otherwise; the right side
        // uses decorate1 or decorate3. For example, decorateIndex 3 on the left gives 0 and
        // decorate2, while 4 gives decorate4. A negative index leaves a negative remainder and
        // takes the non-zero branch.
        int index = section.getDecorateIndex() % 3;
        if (section.isLeft()) {
            if (index == 0) {
                mIvDecorate.setBackgroundResource(R.drawable.ic_map_decorate2);
            } else {
                mIvDecorate.setBackgroundResource(R.drawable.ic_map_decorate4);
            }
        } else {
            if (index == 0) {
                mIvDecorate.setBackgroundResource(R.drawable.ic_map_decorate1);
            } else {
                mIvDecorate.setBackgroundResource(R.drawable.ic_map_decorate3);
            }
        }
        mTvSectionName.setText(section.getSectionName());
        if (mFragment != null) {
            // Formats done and total into progress_info_str. With a null fragment the text is not
            // touched and keeps whatever a reused holder showed before.
            String progress = mFragment.getResources().getString(R.string.progress_info_str,
                    section.getCourseLearnSum(), section.getCourseNum());
            mSectionProgress.setText(progress);
        }

        // For example, 5 % 3 is 2 and gives ball three. A negative index, such as -1, also falls
        // through to ball three.
        index = section.getSnowBallIndex() % 3;
        if (index == 0) {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_one);
        } else if (index == 1) {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_two);
        } else {
            mIvSnowBall.setBackgroundResource(R.drawable.ic_snow_ball_three);
        }

        if (section.isLock()) {
            ViewUtils.setViewVisible(mIvLock);
        } else {
            ViewUtils.setViewInVisible(mIvLock);
        }

        // The listener is re-set on every bind and captures this section. A click does nothing
        // without a fragment and its activity.
        mIvSnowBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);

                if (mFragment != null && mFragment.getActivity() != null) {
                    if (section.isLock()) {
                        BTDialogV2.showUnlockCourseDialog(mFragment.getActivity(), section.getSectionName(), section.getCourseDesc());
                    } else {
                        mFragment.startActivity(LessonActivity.buildIntent(mFragment.getActivity(), section.getCourseId(), section.getLessonId()));
                    }

                }

            }
        });

        if (section.isLock()) {
            ViewUtils.setViewInVisible(mSectionProgress);
        } else {
            ViewUtils.setViewVisible(mSectionProgress);
        }

        // The fragment must be present because it supplies the avatar size and drives the image
        // load. Without it the avatar container is hidden even if the item asks to show it.
        if (section.isShowAvatar() && mFragment != null) {
            ViewUtils.setViewVisible(mAvatarContainer);
            BabyData babyData = UserEngine.singleton().getBabyMgr().getCurrentBaby();
            String url = null;
            if (babyData != null) {
                url = babyData.getAvatar();
                mIsBoy = "m".equalsIgnoreCase(babyData.getGender());
            }
            int sw = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            int sh = mFragment.getResources().getDimensionPixelOffset(R.dimen.default_map_avatar_size);
            new BTImageLoaderUtil.ImageBuilder()
                    .setData(url)
                    .setDisplayWidth(sw)
                    .setDisplayHeight(sh)
                    .setSquare(true)
                    .setTarget(mAvatarTarget)
                    .build()
                    .loadImage(mFragment);
        } else {
            ViewUtils.setViewGone(mAvatarContainer);
        }
    }

    /**
     * Placeholder, error and a null bitmap each show the gender drawable; only a real bitmap
     * replaces it.
     */
    public ITarget<Bitmap> mAvatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadError(Drawable error, int requestCode) {
            if (mIsBoy) {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_boy);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar_girl);
            }
        }

        @Override
        public void loadResult(Bitmap result, int requestCode) {
            if (result != null) {
                mIvAvatar.setImageBitmap(result);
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
