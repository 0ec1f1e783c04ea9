/*
 * Shows picture urls from the intent in a pager, one zoomable image per page, with a page counter.
 * onCreate reads the extras, builds the pager and jumps to the start page; the adapter makes each
 * page on demand and the page listener keeps the counter current. Both read mUrls, which onCreate
 * makes non-null.
 */
package com.dw.edu.maths.baselibrary.media;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.view.ExtendedViewPager;
import com.dw.edu.maths.baselibrary.view.TouchImageView;

import java.util.ArrayList;

/**
 * Full-screen pictures, one per page, zoomable. Extras: "gson_list" (the pictures' urls) and
 * "position" (the page shown first). A tap on a picture closes the screen.
 */
public class BaseLargeViewActivity extends BaseActivity {
    public ExtendedViewPager mViewPager;
    public TextView mIndicatorTv;
    public ArrayList<String> mUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_large_view);
        mUrls = getIntent().getStringArrayListExtra("gson_list");
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        mIndicatorTv = findViewById(R.id.large_view_indicator);
        mViewPager = findViewById(R.id.large_view_pager);
        mViewPager.setAdapter(new LargeViewAdapter());
        // The listener is added before the jump below so that jump also updates the counter.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                updateIndicator(pos);
            }
        });
        // An out-of-range start position is ignored and the pager stays on page 0.
        if (position >= 0 && position < mUrls.size()) {
            mViewPager.setCurrentItem(position, false);
        }
        // Staying on page 0 fires no onPageSelected, so the counter is set here directly.
        updateIndicator(mViewPager.getCurrentItem());
    }

    public void updateIndicator(int pos) {
        // The page index is 0-based, so the third of five pictures (index 2) is shown with
        // arguments 3 and 5.
        mIndicatorTv.setText(getString(R.string.base_large_view_indicator, pos + 1, mUrls.size()));
        // One picture or none needs no counter.
        mIndicatorTv.setVisibility(mUrls.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private class LargeViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(BaseLargeViewActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SimpleImageLoader.with(BaseLargeViewActivity.this).load(mUrls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view lets the pager drop pages far from the current one.
            container.removeView((View) object);
        }
    }
}
