/*
 * Builds the swipeable row of today's study cards from a list of CourseStudyItem, one inflated
 * card per page, and opens the matching course screen when a card is tapped. instantiateItem fills
 * each card's number, schedule, cover, status icon, lock colours and texts, while getPageWidth
 * sizes each page from the same card width so neighbouring cards stay partly visible. Each card
 * carries a CardClickListener that holds only its index and rereads studyItems at click time, then
 * checks the start date, the lock and the section type before starting an activity.
 * currentPosition changes only in onPageSelected, so it follows the pager only when this adapter
 * is also registered as the pager's page change listener.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.course.OutwardTrainingActivity;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.explanation.EvaluationPrepareActivity;
import com.dw.edu.maths.extension.ExtensionListActivity;
import com.dw.edu.maths.interaction.InteractionDetailActivity;
import com.dw.edu.maths.view.PointindIncatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TodayStudyCardAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Shared by getCount, instantiateItem, every click listener and getFirstUnFinishCourseType; a
     * null list counts as zero pages.
     */
    public List<CourseStudyItem> studyItems;
    public Context mContext;
    public int mNavigationBarHeight;
    //位置管理
    public int currentPosition = 0;
    /**
     * When true, a click on an item whose study date is later than the stored current time shows a
     * toast with that date instead of opening the section.
     */
    public boolean mNeedTimeJudgement;

    public TodayStudyCardAdapter(Context context, List<CourseStudyItem> items, int navigationBarHeight, boolean needTimeJudgement) {
        studyItems = items;
        mContext = context;
        mNavigationBarHeight = navigationBarHeight;
        mNeedTimeJudgement = needTimeJudgement;
    }

    /**
     * Only swaps the reference; shown pages change after notifyDataSetChanged, and existing click
     * listeners read the new list by index at click time.
     */
    public void setStudyItems(List<CourseStudyItem> items) {
        studyItems = items;
    }

    @Override
    public int getCount() {
        return studyItems == null ? 0 : studyItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the card view itself as the page key.
        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View cardView = null;
        // Inflated without a parent because the card is attached by container.addView below.
        cardView = LayoutInflater.from(mContext).inflate(R.layout.item_study_begin_card_layout, null);

        PointindIncatorView pointView = cardView.findViewById(R.id.view_point);
        // The point indicator is hidden on the last card only; with 3 items, position 2 hides it
        // and positions 0 and 1 show it.
        if (position == getCount() - 1) {
            ViewUtils.setViewInVisible(pointView);
        } else {
            ViewUtils.setViewVisible(pointView);
        }
        cardView.setOnClickListener(new CardClickListener(position));
        TextView scheduleCatTv = cardView.findViewById(R.id.tv_course_number);
        TextView scheduleTv = cardView.findViewById(R.id.tv_schedule);
        ImageView coverIv = cardView.findViewById(R.id.iv_course_bg);
        TextView courseTypeTv = cardView.findViewById(R.id.tv_courseType);
        TextView courseSubHeadTv = cardView.findViewById(R.id.tv_courseName);
        ImageView statusIv = cardView.findViewById(R.id.iv_course_status);
        // Card numbers are 1-based, so position 0 shows "1"; this is set even when the item is
        // missing.
        scheduleCatTv.setText(String.valueOf(position + 1));
        if (studyItems != null) {
            if (position >= 0 && position < studyItems.size()) {
                CourseStudyItem item = studyItems.get(position);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getSchedule())) {
                        scheduleTv.setText(item.getSchedule());
                    } else {
                        scheduleTv.setText("");
                    }
                    String cover = item.getCover();
                    FileItem fileItem = new FileItem(0, 0);
                    fileItem.fitType = 2;
                    // Cover size follows the screen width: on a 1080 px long screen the width is
                    // 1080*250/375 = 720 and the height 720*287/250 = 826.56, cut to 826;
                    // otherwise 1080*192/375 = 552.96 gives 552 and 552*220/192 = 632.5 gives 632.
                    int screenWidth = ScreenUtils.getScreenWidth(mContext, true);
                    if (BTScreenUtils.isLongScreen(mContext)) {
                        fileItem.displayWidth = (int) (screenWidth * 1.0f * 250 / 375);
                        fileItem.displayHeight = (int) (fileItem.displayWidth * 1.0f * 287 / 250);
                    } else {
                        fileItem.displayWidth = (int) (screenWidth * 1.0f * 192 / 375);
                        fileItem.displayHeight = (int) (fileItem.displayWidth * 1.0f * 220 / 192);
                    }
                    // The image view is resized to the computed size before loading, so the loader
                    // and the layout use the same size.
                    ViewGroup.LayoutParams layoutParams = coverIv.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = fileItem.displayWidth;
                        layoutParams.height = fileItem.displayHeight;
                        coverIv.setLayoutParams(layoutParams);
                    }
                    // A cover starting with "http" is used as a URL and any other non-empty text
                    // goes to gsonData; an empty cover leaves both unset, yet loadImage is still
                    // called.
                    if (!TextUtils.isEmpty(cover)) {
                        if (cover.startsWith("http")) {
                            fileItem.url = cover;
                        } else {
                            fileItem.gsonData = cover;
                        }
                    }
                    ImageLoaderUtil.loadImage(mContext, fileItem, coverIv);
                    View pointCover = cardView.findViewById(R.id.point_view);
                    Integer status = item.getStatus();
                    // Status DONE shows the completed icon and enables the point. A null status
                    // leaves the freshly inflated layout's defaults.
                    if (status != null) {
                        if (status == ICourse.SectionDoneStatus.DONE) {
                            statusIv.setBackgroundResource(R.drawable.ic_course_complete);
                            pointView.setEnable(true);
                        } else {
                            statusIv.setBackgroundColor(Color.WHITE);
                            pointView.setEnable(false);
                        }
                    }
                    cardView.setOnClickListener(new CardClickListener(position));
                    // Runs after the status branch, so a locked item's lock icon replaces the
                    // status background; a null lock keeps the layout's default text colours.
                    Boolean isLock = item.isLock();
                    if (isLock != null) {
                        if (isLock) {
                            courseTypeTv.setTextColor(Color.parseColor("#B3333333"));
                            courseSubHeadTv.setTextColor(Color.parseColor("#B3999999"));
                            statusIv.setBackgroundResource(R.drawable.ic_today_course_lock);
                        } else {
                            courseTypeTv.setTextColor(Color.parseColor("#333333"));
                            courseSubHeadTv.setTextColor(Color.parseColor("#999999"));
                        }
                    }

                    String title = item.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        courseTypeTv.setText(title);
                    } else {
                        courseTypeTv.setText("");
                    }

                    String subHead = item.getSubhead();
                    if (!TextUtils.isEmpty(subHead)) {
                        courseSubHeadTv.setText(subHead);
                    } else {
                        courseSubHeadTv.setText("");
                    }


                }
            }
        }
        container.addView(cardView);

        return cardView;

    }

    @Override
    public float getPageWidth(int position) {
        // Returns the page width as a fraction of the pager's inner width; for example a 1080 px
        // long screen at density 3 gives a padding of 48 px, a pager width of 1080 - 96 = 984, a
        // card width of 720 + 8*3*2 = 768 and a page width of 768/984 ≈ 0.78.
        int lrPadding = ScreenUtils.dp2px(mContext, 16.0f);
        int screenWidth = ScreenUtils.getScreenWidth(mContext, true);


        int viewPagerWidth = screenWidth - lrPadding * 2;
        float cardWidth = BTScreenUtils.isLongScreen(mContext) ? screenWidth * 1.0f * 250 / 375 : screenWidth * 1.0f * 192 / 375;
        cardWidth += (8 * ScreenUtils.getScreenDensity(mContext)) * 2;
        return (cardWidth / viewPagerWidth);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem added for this page.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The only place currentPosition is updated; both position getters read it.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, which is how list changes reach cards that already exist.
        return POSITION_NONE;
    }

    /**
     * Keeps only the card index, so the item it acts on is whatever studyItems holds at that index
     * when the click happens.
     */
    class CardClickListener implements View.OnClickListener {
        public int position;

        public CardClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AopLog.autoLog(v);
            CourseStudyItem item = null;
            // An index outside the current list, or a null entry, ends the click with no action.
            if (studyItems != null && position >= 0 && position < studyItems.size()) {
                item = studyItems.get(position);
            }
            if (item == null) {
                return;
            }

            if (mNeedTimeJudgement) {
                // The reference time is the one stored in the course preferences, not the device
                // clock; without a stored time the date check is skipped.
                Date currentDate = BTEngine.singleton().getSpMgr().getCourseSp().getCurrentTime();
                if (currentDate != null) {
                    Date startDate = item.getStudyDate();
                    if (startDate != null && startDate.after(currentDate)) {
                        // The date pattern comes from a string resource and is formatted in the
                        // default locale, then inserted into the not-started tip.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.course_start_str), Locale.getDefault());
                        String dateStr = simpleDateFormat.format(startDate);
                        ToastUtils.show(mContext, mContext.getString(R.string.course_not_start_tip, dateStr));
                        return;
                    }
                }
            }

            Boolean isLock = item.isLock();
            // A null lock flag counts as locked, so only an explicit false lets the click go on.
            if (isLock == null || isLock) {
                // The tip names the first earlier card still marked status UNDO; with none of a
                // known type it falls back to the generic tip.
                String firstUnFinishCourseType = getFirstUnFinishCourseType(position);
                if (!TextUtils.isEmpty(firstUnFinishCourseType)) {
                    ToastUtils.show(mContext, mContext.getString(R.string.lock_tips, firstUnFinishCourseType));
                } else {
                    ToastUtils.show(mContext, R.string.course_not_unlock);
                }
                return;
            }
            // A missing type or id becomes -1, and any -1 stops the click before an activity is
            // chosen.
            int type = item.getType() == null ? -1 : item.getType();
            long lessonId = item.getLessonId() == null ? -1 : item.getLessonId();
            long courseId = item.getCourseId() == null ? -1 : item.getCourseId();
            long sectionId = item.getSectionId() == null ? -1 : item.getSectionId();
            long babyId = BTEngine.singleton().getBabyMgr().getCurrentBid();
            if (type == -1 || lessonId == -1 || courseId == -1 || sectionId == -1) {
                return;
            }
            Intent intent = null;
            // Each of the four known section types maps to its own screen with the same five ids;
            // any other type leaves intent null and nothing starts.
            if (type == ICourse.SectionType.PRACTICE) {
                intent = ExtensionListActivity.buildIntent(mContext, babyId, lessonId, courseId, sectionId);
            } else if (type == ICourse.SectionType.TRAINING) {
                intent = OutwardTrainingActivity.buildIntent(mContext, babyId, lessonId, courseId, sectionId);
            } else if (type == ICourse.SectionType.INTERACTION) {
                intent = InteractionDetailActivity.buildIntent(mContext, babyId, lessonId, courseId, sectionId);
            } else if (type == ICourse.SectionType.EXAMINATION) {
                intent = EvaluationPrepareActivity.buildIntent(mContext, babyId, lessonId, courseId, sectionId);
            }
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Returns the same value as getCurrentPosition.
     */
    public int getPrePosition() {
        return currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Scans the items before position in list order and returns the label of the first one with
     * status UNDO and a known type. UNDO items with a null or unknown type are skipped and the
     * scan goes on. For example, position 0 scans nothing and returns "". The empty string makes
     * the click listener fall back to the generic tip. The loop reads studyItems.get(i), so
     * position must not exceed the list size.
     */
    public String getFirstUnFinishCourseType(int position) {
        if (studyItems == null) {
            return "";
        }

        for (int i = 0; i < position; i++) {
            CourseStudyItem item = studyItems.get(i);
            // Status UNDO counts as unfinished. Status DONE is the completed state in
            // instantiateItem.
            if (item.getStatus() != null && item.getStatus() == ICourse.SectionDoneStatus.UNDO) {
                Integer type = item.getType();
                if (type != null) {
                    if (type == ICourse.SectionType.TRAINING) {
                        return mContext.getString(R.string.outward_traing);
                    } else if (type == ICourse.SectionType.INTERACTION) {
                        return mContext.getString(R.string.str_parenting_interact);
                    } else if (type == ICourse.SectionType.PRACTICE) {
                        return mContext.getString(R.string.str_extension_practise);
                    } else if (type == ICourse.SectionType.EXAMINATION) {
                        return mContext.getString(R.string.evaluation_after_class);
                    }
                }
            }
        }
        return "";
    }
}
