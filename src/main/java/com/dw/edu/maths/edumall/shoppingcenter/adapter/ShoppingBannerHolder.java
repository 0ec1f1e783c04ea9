/*
 * Shows the mall's banners as a paging, auto-scrolling carousel inside a RecyclerView row, with a
 * dot indicator and click-through links. setInfo binds a ShoppingBannerItem. It hides the row when
 * there are no images; otherwise it decides whether to loop, sizes the pager from the first image,
 * attaches the inner BannerImageAdapter and jumps to a saved or computed start page. When looping,
 * the pager reports a huge page count, and getIndicatorPosition reduces every raw page number
 * modulo the image count; the adapter, indicator, click and analytics code all rely on that
 * mapping. The current raw page is written back into the item so that a later bind restores it.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTScreenUtils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.AutoScrollViewPager;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.award.api.AwardMallBanner;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.shoppingcenter.ShoppingCenterActivity;
import com.dw.edu.maths.edumall.shoppingcenter.view.ShoppingBannerIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShoppingBannerHolder extends BaseRecyclerHolder implements ShoppingCenterActivity.BannerListner {

    /**
     * Page count reported while looping; starting near its middle lets the user swipe a long way
     * in either direction.
     */
    public static final int MAX_LENGTH = 1250000; //设置viewPager的最大长度

    private Context mContext;
    private RelativeLayout mRoot;
    private AutoScrollViewPager mViewPager;
    private LinearLayout mLlIndicator;
    private ShoppingBannerIndicator mIndicator;
    private int mImgDisplayWidth;//图片显示的宽度
    /**
     * Read by getCount and getIndicatorPosition, so it must be set before the adapter is attached
     * or notified.
     */
    private boolean mIsInfiniteLoop = true; // viewPager是否能无限滑动,后台加载可能造成只有一张图片
    private int mImageHeight;
    private List<FileModel> mFileModels;
    private ShoppingBannerItem mHomeBannerItem;
    private BannerImageAdapter mBannerAdapter;


    /**
     * Views are looked up once per holder. The display width is the screen width minus 16dp on
     * each side, and pages auto-advance every 3000 ms with a 16dp gap between them.
     */
    public ShoppingBannerHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mRoot = itemView.findViewById(R.id.root);
        mViewPager = itemView.findViewById(R.id.viewpager);
        mLlIndicator = itemView.findViewById(R.id.ll_indicator);
        mIndicator = itemView.findViewById(R.id.indicator);
        int dp2px = BTScreenUtils.dp2px(mContext, 16);
        //viewpager显示宽度为屏幕宽度-两倍间距
        mImgDisplayWidth = BTScreenUtils.getScreenWidth(mContext) - BTScreenUtils.dp2px(mContext, 32);
        mViewPager.setInterval(3000L);
        mViewPager.setPageMargin(dp2px);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Raw page numbers are mapped to data positions; for example, with 3 images, page
                // 625001 shows image 2.
                int indicatorPosition = getIndicatorPosition(position);
                if (mIndicator != null) {
                    mIndicator.setCurrentPage(indicatorPosition);
                }
                // Saving the raw page lets setInfo restore the same page after the row is
                // recycled; mHomeBannerItem must already be set by setInfo, because it is
                // dereferenced below.
                setCurrentIndex(position);
                List<AwardMallBanner> banners = mHomeBannerItem.getBanners();
                if (banners != null && !banners.isEmpty() && banners.size() > indicatorPosition) {
                    AwardMallBanner awardMallBanner = banners.get(indicatorPosition);
                    if (awardMallBanner != null) {
                        // Each page selection logs a view event with that banner's tracking info.
                        AliAnalytics.logMallEventV3("Math_Star_Mall", "View", awardMallBanner.getLogTrackInfo(), null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // The click maps the pager's current raw page to a banner, opens its URL through
                // BTUrlHelper and logs a click event.
                int position = getIndicatorPosition(mViewPager.getCurrentItem());
                List<AwardMallBanner> banners = mHomeBannerItem.getBanners();
                if (banners != null && !banners.isEmpty() && banners.size() > position) {
                    AwardMallBanner awardMallBanner = banners.get(position);
                    if (awardMallBanner != null) {
                        String url = awardMallBanner.getUrl();
                        BTUrlHelper helper = new BTUrlHelper(mContext);
                        helper.loadBTUrl(url);
                        AliAnalytics.logMallEventV3("Math_Star_Mall", "Click", awardMallBanner.getLogTrackInfo(), null);
                    }
                }
            }
        });
    }


    /**
     * Called from the adapter on every bind. An empty image list hides the row and detaches the
     * adapter so nothing keeps scrolling, and a later bind reattaches it in setBannerData. A
     * single image turns looping off and hides the dots.
     */
    public void setInfo(ShoppingBannerItem homeBannerItem) {
        mFileModels = homeBannerItem.fileItemList;
        mHomeBannerItem = homeBannerItem;
        if (mFileModels == null || mFileModels.isEmpty()) {
            BTViewUtils.setViewGone(mRoot);
            if (mViewPager != null) {
                mViewPager.stopAutoScroll();
                mViewPager.setAdapter(null);
            }
            return;
        }
        BTViewUtils.setViewVisible(mRoot);
        if (mViewPager == null) return;
        // Looping is decided here, before setBannerData, because getCount depends on
        // mIsInfiniteLoop.
        if (mFileModels.size() <= 1) {
            BTViewUtils.setViewGone(mLlIndicator);
            mIsInfiniteLoop = false;
        } else {
            BTViewUtils.setViewVisible(mLlIndicator);
            mIsInfiniteLoop = true;//设置无限滑动
            if (mIndicator != null) {
                //indicator设置
                int dp2px = BTScreenUtils.dp2px(mContext, 6);
                mIndicator.setPageCount(mFileModels.size(),
                        R.drawable.edumall_shopping_indicator_dot_focus,
                        R.drawable.edumall_shopping_indicator_dot_unfocus,
                        dp2px);
                // A saved raw page is reduced to a dot position so that the dots match the page
                // restored below.
                if (homeBannerItem.getIndex() > 0) {
                    mIndicator.setCurrentPage(getIndicatorPosition(homeBannerItem.getIndex()));
                }
            }

        }
        //图片设置
        setVpWidth(homeBannerItem.banners);//设置vp宽度
        // Height must be computed before setBannerData, because new pages copy mImageHeight into
        // their own layout params.
        setVpHeight();//设置vp高度
        setBannerData();//设置viewpager数据和适配器
        //初始化viewPager数据
        int currentItem;
        if (mFileModels.size() > 1 && mIsInfiniteLoop) {//从中间位置开始，且对应第一张图
            // Starts on a multiple of the image count near the middle so the first page shows
            // image 0; for example, with 3 images, 625000 - 625000 % 3 = 624999, and 624999 % 3 =
            // 0.
            int startItem = MAX_LENGTH / 2 - (MAX_LENGTH / 2) % mFileModels.size();
            // A raw page saved by an earlier bind takes precedence over the computed start.
            currentItem = homeBannerItem.getIndex() != -1 ? homeBannerItem.getIndex() : startItem;
            mViewPager.setCurrentItem(currentItem, false);
            mViewPager.startAutoScroll();
        } else {
            mViewPager.stopAutoScroll();
            // Without looping, a saved index is used directly as the page, or 0 when none was
            // saved.
            currentItem = homeBannerItem.getIndex() == -1 ? 0 : homeBannerItem.getIndex();
            mViewPager.setCurrentItem(currentItem, false);
        }
        // Records the page the pager actually settled on rather than the requested one.
        setCurrentIndex(mViewPager.getCurrentItem());
    }


    public void startAutoScroll() {
        // Checks the child views attached to the pager, not the data count, so a pager holding a
        // single page view does not start scrolling.
        if (mViewPager != null && mViewPager.getChildCount() > 1) {
            mViewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
    }

    /**
     * The adapter is created once per holder. Later binds reattach it if an empty bind detached it,
     * or else only notify, and POSITION_NONE makes every page rebuild with the new images.
     */
    private void setBannerData() {
        if (mBannerAdapter == null) {
            mBannerAdapter = new BannerImageAdapter();
            mViewPager.setAdapter(mBannerAdapter);
        } else if (mViewPager.getAdapter() != mBannerAdapter) {
            mViewPager.setAdapter(mBannerAdapter);
        } else {
            mBannerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Recomputes mImgDisplayWidth with the same 16dp-per-side inset as the constructor; it returns
     * early when the banner list is missing or empty.
     */
    private void setVpWidth(List<AwardMallBanner> awardMallBanners) {
        if (awardMallBanners == null || awardMallBanners.isEmpty() || mViewPager == null)
            return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
        int horizontalPadding = BTScreenUtils.dp2px(mContext, 16) * 2;
        mImgDisplayWidth = BTScreenUtils.getScreenWidth(mContext) - horizontalPadding;
        mViewPager.setLayoutParams(layoutParams);
    }

    /**
     * The height keeps the first image's aspect ratio at the display width, so a 750x300 image at
     * width 1000 gives 400. Without valid sizes it falls back to a 128:343 ratio, giving 373 at
     * width 1000. A null first model turns looping off.
     */
    private void setVpHeight() {
        if (mFileModels == null || mFileModels.isEmpty())
            return;
        FileModel fileModel = mFileModels.get(0);
        if (fileModel != null) {
            int originalWidth = fileModel.width;
            int originalHeight = fileModel.height;
            if (originalWidth > 0 && originalHeight > 0) {
                mImageHeight = originalHeight * mImgDisplayWidth / originalWidth;
            } else {
                mImageHeight = (int) (mImgDisplayWidth * 128f / 343f);
            }
        } else {
            mIsInfiniteLoop = false;
        }
        // The cast expects the pager's params to be RelativeLayout params; the width is forced to
        // match the parent and the height to the computed value.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mImageHeight);
        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = mImageHeight;
        }
        mViewPager.setLayoutParams(params);
    }


    /**
     * Stores in the bound item both the raw page, used to restore the pager, and its data
     * position.
     */
    private void setCurrentIndex(int position) {
        if (mHomeBannerItem != null) {
            mHomeBannerItem.setIndex(position);
            mHomeBannerItem.setRealDataPos(getIndicatorPosition(position));
        }
    }

    /**
     * @return 图片数量
     */
    private int getSize() {
        if (mFileModels != null) {
            return mFileModels.size();
        }
        return 0;
    }


    /**
     * 获取指示器位置，无限滑动时对图片数量取模
     */
    private int getIndicatorPosition(int position) {
        try {
            // With no images, getSize returns 0 and the modulo throws an ArithmeticException,
            // which is caught so 0 is returned; without looping, the raw page already is the data
            // position.
            return mIsInfiniteLoop ? (position) % getSize() : position;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Called by the activity through the listener registered in the adapter, to pause and later
     * resume paging without rebinding.
     */
    @Override
    public void bannerPause() {
        if (mViewPager != null) {
            mViewPager.pauseAutoScroll();
        }
    }

    @Override
    public void bannerResume() {
        if (mViewPager != null) {
            mViewPager.resumeAutoScroll();
        }
    }


    /**
     * Pages are image views recycled through mCacheViews: destroyItem parks removed views there,
     * and instantiateItem takes the first one before creating a new view.
     */
    private class BannerImageAdapter extends PagerAdapter {
        private ArrayList<CustomImageView> mCacheViews = new ArrayList<>();

        @Override
        public int getCount() {
            // When looping, page numbers far above the image count are mapped back to images by
            // getIndicatorPosition.
            return mIsInfiniteLoop ? MAX_LENGTH : getSize();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int realPostion = getIndicatorPosition(position);
            CustomImageView customImageView = null;
            // An out-of-range position or a null model creates no view, so null is added to
            // nothing and returned.
            if (realPostion >= 0 && realPostion < getSize()) {
                FileModel fileModel = mFileModels.get(realPostion);
                if (fileModel != null) {
                    if (!mCacheViews.isEmpty()) {
                        customImageView = mCacheViews.remove(0);
                    }
                    if (customImageView == null) {
                        customImageView = new CustomImageView(mContext);
                    }
                    // Each reused view gets fresh layout params, 4dp rounded corners and center
                    // cropping, since a cached view may have come from any page.
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.height = mImageHeight;
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    customImageView.setLayoutParams(params);
                    customImageView.setTypeRoundRect(ScreenUtils.dp2px(mContext, 4));
                    customImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    //图尺不规范可能导致图片模糊，现都按如下比例缩减展示
                    fileModel.displayWidth = mImgDisplayWidth;
                    fileModel.displayHeight = mImageHeight;
                }
                CustomImageView bannerView = customImageView;
                // A fresh token is tagged on the view, and the callback draws only if the tag is
                // still this token, so a late result for a recycled view's earlier page is
                // dropped.
                final Object loadToken = new Object();
                if (bannerView != null) {
                    bannerView.setTag(loadToken);
                }
                ImageLoader2Utils.loadImage(mContext, fileModel, new SimpleITarget<Bitmap>() {
                    @Override
                    public void loadResult(Bitmap bitmap, int resultCode) {
                        if (bannerView != null && bannerView.getTag() == loadToken) {
                            if (bitmap != null) {
                                bannerView.setImageBitmap(bitmap);
                            } else {
                                // A failed load shows the error placeholder color instead of a
                                // bitmap.
                                bannerView.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_default_error_placeholder_error)));
                            }
                        }
                    }
                });
            }
            if (customImageView != null) {
                // The view is added at index 0 and returned itself, which isViewFromObject
                // compares by identity.
                container.addView(customImageView, 0);
            }
            return customImageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
            // Removed views are kept for reuse by the next instantiateItem call.
            mCacheViews.add((CustomImageView) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }


}
