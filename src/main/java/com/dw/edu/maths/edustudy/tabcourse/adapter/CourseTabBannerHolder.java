/*
 * Shows the course tab's banners in an auto-scrolling pager inside the course list. setInfo stores
 * the item that the inner BannerAdapter reads its page count and banners from, returns to the page
 * the item last showed and starts scrolling. The page change listener writes each new page back
 * into the item and logs banner views. The fragment calls startAutoScroll and stopAutoScroll on
 * resume and pause. Each pager page is a new ImageView with a color placeholder, a picture load
 * and a tap that opens the banner url and logs the click.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.AutoScrollViewPager;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.sell.SellHomePageBanner;
import com.dw.edu.maths.edustudy.R;

import java.util.List;

/**
 * Banner row of the course tab: an auto-scrolling pager, one page per banner; a tap opens the
 * banner's url. The course fragment pauses and resumes the scrolling with the page.
 */
public class CourseTabBannerHolder extends BaseRecyclerHolder {

    private Context mContext;
    /**
     * The outer list is read only to tell whether it is idle when a banner view is logged.
     */
    private RecyclerView mRecyclerView;
    private AutoScrollViewPager mViewPager;
    /**
     * The pager adapter and listener both read this bound item instead of holding their own copy
     * of the banners.
     */
    private CourseTabBannerItem mItem;
    private BannerAdapter mAdapter;

    public CourseTabBannerHolder(View itemView, RecyclerView recyclerView) {
        super(itemView);
        mContext = itemView.getContext();
        mRecyclerView = recyclerView;
        mViewPager = itemView.findViewById(R.id.viewpager);
        mViewPager.setInterval(3000L);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes before the first setInfo have no item to update.
                if (mItem == null) {
                    return;
                }
                // The page is saved in the item, so a rebind of this row after it scrolls off and
                // back returns to the same banner.
                mItem.setRealDataPos(position);
                List<SellHomePageBanner> banners = mItem.banners;
                // Only a banner scrolled in while the list itself is idle counts as seen.
                if (banners != null && position < banners.size() && banners.get(position) != null
                        && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    AliAnalytics.logStudyEventV3("Math_Tab_Course", "View", banners.get(position).getLogTrackInfo(), null);
                }
            }
        });
    }

    public CourseTabBannerItem getItem() {
        return mItem;
    }

    public void setInfo(CourseTabBannerItem item) {
        mItem = item;
        // A missing or empty banner list hides the whole row and stops scrolling, because a
        // recycled holder may still be scrolling earlier banners.
        if (item == null || item.banners == null || item.banners.isEmpty()) {
            BTViewUtils.setViewGone(itemView);
            mViewPager.stopAutoScroll();
            return;
        }
        BTViewUtils.setViewVisible(itemView);
        // The adapter is created once per holder, and later binds only notify it. Because
        // getItemPosition returns POSITION_NONE, every page is rebuilt from the new item.
        if (mAdapter == null) {
            mAdapter = new BannerAdapter();
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Jumps without animation to the saved page; for example, a realDataPos of 2 reopens the
        // third banner.
        mViewPager.setCurrentItem(item.getRealDataPos(), false);
        startAutoScroll();
    }

    public void startAutoScroll() {
        // A single banner does not scroll: with one banner nothing starts, and with two or more
        // scrolling starts.
        if (mItem != null && mItem.banners != null && mItem.banners.size() > 1) {
            mViewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        mViewPager.stopAutoScroll();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The bound item is read on each call, so notifyDataSetChanged picks up a new banner
            // list.
            return (mItem == null || mItem.banners == null) ? 0 : mItem.banners.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new ImageView, and destroyItem drops it, so nothing is reused between
            // pages.
            final ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A flat color shows until the picture arrives, and stays if the load yields no
            // bitmap.
            imageView.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.edustudy_banner_placeholder)));
            final SellHomePageBanner banner = mItem.banners.get(position);
            // A null entry still yields a page, with only the placeholder and no tap action, so
            // page positions keep matching the list.
            if (banner != null) {
                FileModel fileModel = FileModelCreator.createFileModel(banner.getPicture());
                if (fileModel != null) {
                    // Only a real bitmap replaces the placeholder; null results are ignored.
                    ImageLoader2Utils.loadImage(mContext, fileModel, new SimpleITarget<Bitmap>() {
                        @Override
                        public void loadResult(Bitmap bitmap, int resultCode) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // A new url helper is created for each tap from the holder's context.
                        new BTUrlHelper(mContext).loadBTUrl(banner.getUrl());
                        AliAnalytics.logStudyEventV3("Math_Tab_Course", "Click", banner.getLogTrackInfo(), null);
                    }
                });
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object returned by instantiateItem, so the two are
            // compared by identity.
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate its pages on notifyDataSetChanged,
            // so they reflect the current banner list.
            return POSITION_NONE;
        }
    }
}
