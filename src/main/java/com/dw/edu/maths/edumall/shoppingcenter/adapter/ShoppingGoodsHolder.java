/*
 * Shows two goods cards side by side in one list row, each filled from one half of a
 * ShoppingGoodsItem. The constructor sizes both cover images to the same square. setInfo then
 * binds each side: it hides the card when that side's info is null, and otherwise loads the cover
 * in the background, sets the title and star price, and wires a click that opens the goods detail
 * screen and logs an analytics event. Image callbacks check mCurrentItem, the item bound last, so
 * results that arrive after the holder is reused are dropped.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.widget.CustomImageView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.award.api.AwardItemBaseInfo;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.shoppingcenter.GoodsDetailActivity;

public class ShoppingGoodsHolder extends BaseRecyclerHolder {

    private Context mContext;
    /**
     * 宽
     */
    private int mImageWidth;
    /**
     * 高
     */
    private int mImageHeight;
    /**
     * 当前Item数据
     */
    private ShoppingGoodsItem mCurrentItem;

    // 左边
    private View mGoodsLeft;
    private CustomImageView mIvGoodsCoverLeft;
    private TextView mTvGoodsNameLeft;
    private TextView mTvGoodsStarLeft;

    // 右边
    private View mGoodsRight;
    private CustomImageView mIvGoodsCoverRight;
    private TextView mTvGoodsNameRight;
    private TextView mTvGoodsStarRight;

    public ShoppingGoodsHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        // Half of the screen width left after taking off 43dp, rounded down. For example, a 1080px
        // screen at density 3 loses 129px, and (1080 - 129) / 2 = 475.5 becomes 475.
        mImageWidth = (int) Math.floor((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 43.0F)) / 2.0F);
        // Covers are square, so height equals width.
        mImageHeight = mImageWidth;

        // 左边
        mGoodsLeft = itemView.findViewById(R.id.goods_view_left);
        mIvGoodsCoverLeft = (CustomImageView) itemView.findViewById(R.id.iv_good_left);
        // The cast requires the cover's parent to be a LinearLayout, otherwise a
        // ClassCastException is thrown. The params are changed in place and then requestLayout
        // applies the new size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvGoodsCoverLeft.getLayoutParams();
        params.width = mImageWidth;
        params.height = mImageHeight;
        mIvGoodsCoverLeft.requestLayout();
        mTvGoodsNameLeft = (TextView) itemView.findViewById(R.id.tv_goods_name_left);
        mTvGoodsStarLeft = (TextView) itemView.findViewById(R.id.tv_star_number_left);

        // 右边
        mGoodsRight = itemView.findViewById(R.id.goods_view_right);
        mIvGoodsCoverRight = (CustomImageView) itemView.findViewById(R.id.iv_good_right);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mIvGoodsCoverRight.getLayoutParams();
        params1.width = mImageWidth;
        params1.height = mImageHeight;
        mIvGoodsCoverRight.requestLayout();
        mTvGoodsNameRight = (TextView) itemView.findViewById(R.id.tv_goods_name_right);
        mTvGoodsStarRight = (TextView) itemView.findViewById(R.id.tv_star_number_right);
    }

    /**
     * Binds a row. A null item still becomes the current item, so pending image callbacks from the
     * previous bind drop their results, but the views keep their old content.
     */
    public void setInfo(ShoppingGoodsItem item) {
        // This must be set before any load starts, because the callbacks below compare against it
        // to detect that the holder was rebound.
        mCurrentItem = item;

        if (item != null) {

            // 左边
            AwardItemBaseInfo leftItemInfo = item.getLeft();
            if (leftItemInfo != null) {
                BTViewUtils.setViewVisible(mGoodsLeft);

                // 加载图片
                FileModel fileModel = FileModelCreator.createFileModel(leftItemInfo.getCover());
                // The target size travels with the cover request, so both covers are asked for at
                // the square computed in the constructor.
                fileModel.displayWidth = mImageWidth;
                fileModel.displayHeight = mImageHeight;
                // The placeholder, error and success paths all end in loadResult. A null bitmap
                // there shows a solid error-colour fill instead of a picture.
                ImageLoader2Utils.loadImage(mContext, fileModel, new ITarget<Bitmap>() {
                    @Override
                    public void loadPlaceholder(Drawable drawable, int i) {
                        // 加载默认图片
                        loadResult(null, i);
                    }

                    @Override
                    public void loadResult(Bitmap bitmap, int i) {
                        // An identity check. If the holder was rebound to another item while this
                        // load was running, the late bitmap must not overwrite the new cover.
                        if (mCurrentItem != item) {
                            return;
                        }
                        if (bitmap != null) {
                            mIvGoodsCoverLeft.setImageBitmap(bitmap);
                        } else {
                            mIvGoodsCoverLeft.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_default_error_placeholder_error)));
                        }
                    }

                    @Override
                    public void loadError(Drawable drawable, int i) {
                        // 加载默认图片
                        loadResult(null, i);
                    }
                });
                // 标题
                String title = leftItemInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTvGoodsNameLeft.setText(title);
                } else {
                    mTvGoodsNameLeft.setText("");
                }
                // 星星
                String starPrice = String.valueOf(leftItemInfo.getStarPrice() == null ? 0 : leftItemInfo.getStarPrice().intValue());
                if (!TextUtils.isEmpty(starPrice)) {
                    mTvGoodsStarLeft.setText(starPrice);
                } else {
                    mTvGoodsStarLeft.setText("");
                }
                // 点击
                final String uuidLeft = leftItemInfo.getUuid();
                // The listener is replaced on every bind and captures this item's uuid, so a
                // reused holder opens the goods it currently shows.
                mGoodsLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        mContext.startActivity(GoodsDetailActivity.buildIntent(mContext, uuidLeft));

                        // The tracking info is read from leftItemInfo when the click happens, not
                        // when the row is bound.
                        AliAnalytics.logStudyEventV3("Math_Star_Mall",
                                "Click", leftItemInfo.getLogTrackInfo(), null);
                    }
                });

            } else {
                // With no left goods the whole card is hidden. Its previous image and listener
                // stay attached but cannot be seen or clicked.
                BTViewUtils.setViewGone(mGoodsLeft);
            }


            // 右边
            AwardItemBaseInfo rightItemInfo = item.getRight();
            // Mirrors the left side, using the right-hand views and info.
            if (rightItemInfo != null) {
                BTViewUtils.setViewVisible(mGoodsRight);

                // 加载图片
                FileModel fileModel = FileModelCreator.createFileModel(rightItemInfo.getCover());
                fileModel.displayWidth = mImageWidth;
                fileModel.displayHeight = mImageHeight;
                ImageLoader2Utils.loadImage(mContext, fileModel, new ITarget<Bitmap>() {
                    @Override
                    public void loadPlaceholder(Drawable drawable, int i) {
                        // 加载默认图片
                        loadResult(null, i);
                    }

                    @Override
                    public void loadResult(Bitmap bitmap, int i) {
                        // Same rebind check as the left cover, for the same reason.
                        if (mCurrentItem != item) {
                            return;
                        }
                        if (bitmap != null) {
                            mIvGoodsCoverRight.setImageBitmap(bitmap);
                        } else {
                            mIvGoodsCoverRight.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_default_error_placeholder_error)));
                        }
                    }

                    @Override
                    public void loadError(Drawable drawable, int i) {
                        // 加载默认图片
                        loadResult(null, i);
                    }
                });
                // 标题
                String title = rightItemInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTvGoodsNameRight.setText(title);
                } else {
                    mTvGoodsNameRight.setText("");
                }
                // 星星
                String starPrice = String.valueOf(rightItemInfo.getStarPrice() == null ? 0 : rightItemInfo.getStarPrice().intValue());
                if (!TextUtils.isEmpty(starPrice)) {
                    mTvGoodsStarRight.setText(starPrice);
                } else {
                    mTvGoodsStarRight.setText("");
                }
                // 点击
                final String uuidRight = rightItemInfo.getUuid();
                // Like the left card, this captures the current uuid and info on each bind.
                mGoodsRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        mContext.startActivity(GoodsDetailActivity.buildIntent(mContext, uuidRight));
                        AliAnalytics.logStudyEventV3("Math_Star_Mall",
                                "Click", rightItemInfo.getLogTrackInfo(), null);
                    }
                });

            } else {
                // Hides the right card when the row has no right goods.
                BTViewUtils.setViewGone(mGoodsRight);
            }

        }
    }

    /**
     * Returns the item from the last setInfo call, which may be null.
     */
    public ShoppingGoodsItem getItem() {
        return mCurrentItem;
    }

    /**
     * Exposes the left card so callers can work with its view directly, for example to check
     * visibility.
     */
    public View getLeftView() {
        return mGoodsLeft;
    }

    public View getRightView() {
        return mGoodsRight;
    }

}
