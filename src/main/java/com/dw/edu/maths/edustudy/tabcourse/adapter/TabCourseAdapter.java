/*
 * Builds the rows of the course tab list from typed items and sends analytics when course and
 * banner rows appear. onCreateViewHolder picks a layout and holder class from one of five
 * view-type constants. onBindViewHolder casts the item at a position according to its itemType and
 * passes it to the matching holder. Bound banner holders are also handed to the owning
 * CourseFragment. View events come from two places: onViewAttachedToWindow, when a row is
 * attached, and the public onResume, which re-reports banners that are already on screen.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.sell.SellHomePageBanner;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.tabcourse.CourseFragment;

import java.util.List;

public class TabCourseAdapter extends BaseRecyclerAdapter {
    /**
     * onBindViewHolder casts on itemType, so an item of TYPE_BANNER must be a CourseTabBannerItem,
     * TYPE_COURSE_ITEM a CourseTabCourseItem, and both title types a CourseTitleItem.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_SUB_TITLE = 2;
    public static final int TYPE_COURSE_ITEM = 3;
    public static final int TYPE_BOTTOM_EMPTY = 4;


    /**
     * Receives every bound banner holder through setBannerListener.
     */
    private CourseFragment mCourseFragment;
    /**
     * Given to each banner holder this adapter creates.
     */
    private RecyclerView mRecyclerView;

    public TabCourseAdapter(RecyclerView recyclerView, CourseFragment courseFragment) {
        super(recyclerView);
        mCourseFragment = courseFragment;
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            View view = inflater.inflate(R.layout.item_coursetab_title_layout, parent, false);
            return new CourseTitleHolder(view);
        } else if (viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.item_coursetab_banner_layout, parent, false);
            // Only the banner holder also receives the RecyclerView.
            return new CourseTabBannerHolder(view, mRecyclerView);
        } else if (viewType == TYPE_SUB_TITLE) {
            View view = inflater.inflate(R.layout.item_coursetab_subtitle_layout, parent, false);
            return new CourseSubTitleHolder(view);
        } else if (viewType == TYPE_COURSE_ITEM) {
            View view = inflater.inflate(R.layout.item_coursetab_course_item_layout, parent, false);
            return new CourseTabCourseHolder(view);
        } else if (viewType == TYPE_BOTTOM_EMPTY) {
            // The bottom row uses a plain holder and has no case in onBindViewHolder, so it keeps
            // its inflated layout unchanged.
            View view = inflater.inflate(R.layout.item_today_teach_bottom_layout,parent,false);
            return new BaseRecyclerHolder(view);
        }
        // Unknown view types get an empty View, so a holder is returned for every type.
        return new BaseRecyclerHolder(new View(context));
    }

    /**
     * Runs each time a row is attached to the window, so one item can be reported more than once
     * while scrolling. Course rows pass their track info to monitorStudyView, and banner rows log
     * a View event for the banner their item currently shows.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof CourseTabCourseHolder) {
            CourseTabCourseHolder tabCourseHolder = (CourseTabCourseHolder) holder;
            CourseTabCourseItem item = tabCourseHolder.getItem();
            if (item != null) {
                AliAnalytics.monitorStudyView(holder.itemView, "Math_Tab_Course", item.getLogTrackInfoV2(), null);
            }

        } else if (holder instanceof CourseTabBannerHolder) {
            CourseTabBannerHolder bannerHolder = (CourseTabBannerHolder) holder;
            CourseTabBannerItem item = bannerHolder.getItem();
            if (item != null) {
                // realDataPos is checked against the banner list before it is used. For example,
                // with 3 banners, position 2 logs banners.get(2), while position 3 logs nothing.
                int realDataPos = item.getRealDataPos();
                List<SellHomePageBanner> banners = item.banners;
                if (banners != null && realDataPos < banners.size()) {
                    SellHomePageBanner banner = banners.get(realDataPos);
                    if (banner != null) {
                        AliAnalytics.logStudyEventV3("Math_Tab_Course", "View", banner.getLogTrackInfo(), null);
                    }
                }
            }

        }

    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A missing list or an out-of-range position is ignored instead of reaching items.get.
        if (items == null || (position < 0 || position >= items.size())) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // The course and title branches also check the holder class, so an item handed to a holder
        // of another class is left unbound.
        if (baseItem.itemType == TYPE_COURSE_ITEM && holder instanceof CourseTabCourseHolder) {
            CourseTabCourseItem item = (CourseTabCourseItem) baseItem;
            CourseTabCourseHolder courseHolder = (CourseTabCourseHolder) holder;
            courseHolder.setInfo(item);
        } else if (baseItem.itemType == TYPE_BANNER) {
            CourseTabBannerItem bannerItem = (CourseTabBannerItem) baseItem;
            CourseTabBannerHolder bannerHolder = (CourseTabBannerHolder) holder;
            bannerHolder.setInfo(bannerItem);
            // Each bind of a banner row passes that holder to the fragment again.
            mCourseFragment.setBannerListener(bannerHolder);
        } else if (baseItem.itemType == TYPE_SUB_TITLE && holder instanceof CourseSubTitleHolder) {
            // The sub-title row reads the same CourseTitleItem type as the main title row.
            CourseTitleItem titleItem = (CourseTitleItem) baseItem;
            CourseSubTitleHolder subTitleHolder = (CourseSubTitleHolder) holder;
            subTitleHolder.setInfo(titleItem);
        } else if (baseItem.itemType == TYPE_TITLE && holder instanceof CourseTitleHolder) {
            CourseTitleHolder titleHolder = (CourseTitleHolder) holder;
            CourseTitleItem titleItem = (CourseTitleItem) baseItem;
            titleHolder.setInfo(titleItem);
        }
    }

    /**
     * Logs the banner View event again for every banner item between the first and last visible
     * positions, using the same realDataPos range check as onViewAttachedToWindow. It requires a
     * LinearLayoutManager because of the cast. The loop does not run when
     * findFirstVisibleItemPosition returns -1, and it stops at items.size(). For example, if
     * positions 0..4 are visible but there are 3 items, only 0, 1 and 2 are checked.
     */
    public void onResume() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisiblePosition; firstVisiblePosition >= 0 && i <= lastVisiblePosition
                    && items != null && items.size() > i; i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem.itemType == TYPE_BANNER && baseItem instanceof CourseTabBannerItem) {
                    CourseTabBannerItem item = (CourseTabBannerItem) baseItem;
                    int realDataPos = item.getRealDataPos();
                    List<SellHomePageBanner> banners = item.banners;
                    if (banners != null && realDataPos < banners.size()) {
                        SellHomePageBanner banner = banners.get(realDataPos);
                        if (banner != null) {
                            AliAnalytics.logStudyEventV3("Math_Tab_Course", "View", banner.getLogTrackInfo(), null);
                        }
                    }

                }
            }
        }

    }
}
