/*
 * Supplies one ImageView per page of the goods image pager and loads each image asynchronously.
 * With looping on, the count is the fixed MAX_LENGTH and each position maps to position % image
 * count, so swiping seems endless in both directions. With looping off, the count is the image
 * count. Each page's view is added in instantiateItem, removed in destroyItem, and serves as its
 * own page key.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edumall.R;

import java.util.List;

/**
 * Image pager of the star goods detail. When looping it reports MAX_LENGTH pages and maps each to
 * position % image count; the caller starts near the middle.
 */
public class GoodsDetailAdapter extends PagerAdapter {
    /**
     * Page count while looping. For example, with 3 images the middle page 625000 shows image
     * 625000 % 3 = 1.
     */
    public static final int MAX_LENGTH = 1250000;

    private Context mContext;
    private boolean mLoop;
    private List<FileModel> mFileModels;

    public GoodsDetailAdapter(Context context, boolean loop, List<FileModel> fileModels) {
        mContext = context;
        mLoop = loop;
        mFileModels = fileModels;
    }

    private int getSize() {
        // A null list counts as 0 images.
        return mFileModels == null ? 0 : mFileModels.size();
    }

    @Override
    public int getCount() {
        return mLoop ? MAX_LENGTH : getSize();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewPager.LayoutParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = getSize();
        if (size > 0) {
            // For example, with 4 images, position 10 loads image 10 % 4 = 2. With no images the
            // page stays an empty ImageView.
            FileModel fileModel = mFileModels.get(position % size);
            ImageLoader2Utils.loadImage(mContext, fileModel, new SimpleITarget<Bitmap>() {
                @Override
                public void loadResult(Bitmap bitmap, int resultCode) {
                    // A failed load, signalled by a null bitmap, fills the page with the error
                    // placeholder color instead.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_default_error_placeholder_error)));
                    }
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself, so an identity check identifies the page.
        return view == object;
    }
}
