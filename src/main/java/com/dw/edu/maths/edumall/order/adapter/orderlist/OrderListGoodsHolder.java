/*
 * Fills one goods row from the MallGoods inside an OrderListGoodsItem: image, title, joined
 * properties, price, quantity and delivery status. setInfo writes or clears every view on each
 * call, because a recycled holder keeps the text of its previous row. The picture loads through
 * ImageLoaderUtil into mThumbTarget, which sets the ImageView from placeholder, error and result
 * callbacks. The same solid ColorDrawable appears whenever there is no bitmap. mContext is taken
 * once from the item view and guards the image, price and quantity steps.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListGoodsHolder extends BaseRecyclerHolder {
    public ImageView mIvGoodsImg;
    public TextView mTvGoodsName;
    public TextView mTvGoodsDesc;
    public TextView mTvGoodsStatus;
    public TextView mTvGoodsPrice;
    public TextView mTvGoodsNum;
    public Context mContext;
    /**
     * True for rows of the order list, false for the order detail screen (which passes it).
     */
    public boolean mIsOrderList = true;

    /**
     * Runs the view lookups in the one-argument constructor, then replaces the default true flag.
     */
    public OrderListGoodsHolder(View itemView, boolean isOrderList) {
        this(itemView);
        mIsOrderList = isOrderList;
    }

    @SuppressWarnings("unchecked")
    public OrderListGoodsHolder(View itemView) {
        super(itemView);

        mIvGoodsImg = itemView.findViewById(R.id.iv_course_img);
        mTvGoodsName = itemView.findViewById(R.id.tv_course_name);
        mTvGoodsDesc = itemView.findViewById(R.id.tv_course_detail);
        mTvGoodsStatus = itemView.findViewById(R.id.tv_good_status);
        mTvGoodsPrice = itemView.findViewById(R.id.tv_course_price);
        mTvGoodsNum = itemView.findViewById(R.id.tv_course_number);
        mContext = itemView.getContext();
    }

    public void setInfo(OrderListGoodsItem item) {
        // A null item leaves the row showing whatever it last held.
        if (item == null) {
            return;
        }
        MallGoods mallGoods = item.getMallGoods();
        // The item's constructor never stores null here, but setMallGoods(null) leads to this
        // branch, which blanks every field.
        if (mallGoods == null) {
            mTvGoodsName.setText("");
            mTvGoodsDesc.setText("");
            mTvGoodsPrice.setText("");
            mTvGoodsNum.setText("");
            mTvGoodsStatus.setText("");
            mIvGoodsImg.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
            return;
        }
        String url = mallGoods.getUrl();
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0);
            // A value containing "http" anywhere is used as a direct URL; any other value is
            // stored in gsonData instead.
            if (url.contains("http")) {
                fileItem.url = url;
            } else {
                fileItem.gsonData = url;
            }
            if (mContext != null) {
                // The requested size is square, with both sides taken in pixels from
                // default_size_course_img.
                fileItem.displayWidth = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.default_size_course_img);
                fileItem.displayHeight = fileItem.displayWidth;
                fileItem.fitType = 1;
                ImageLoaderUtil.loadImage(mContext, fileItem, mThumbTarget);
            }
        } else {
            mIvGoodsImg.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
        }

        String title = mallGoods.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mTvGoodsName.setText(title);
        } else {
            mTvGoodsName.setText("");
        }

        String propSet = mallGoods.getPropSet();
        // Cleared first, so an unparsable propSet leaves a blank description rather than the
        // previous row's.
        mTvGoodsDesc.setText("");

        if (!TextUtils.isEmpty(propSet)) {
            // propSet is read as a JSON array of objects, and each object's non-empty "value" is
            // appended with a trailing space. For example, [{"value":"Red"},{"value":"L"}] gives
            // "Red L ".
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(propSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringBuilder sb = new StringBuilder();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object, or that lacks "value", throws here and is
                    // skipped; the loop goes on.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String propString = jsonObject.getString("value");
                        if (TextUtils.isEmpty(propString)) {
                            continue;
                        }
                        sb.append(propString).append(" ");
                    } catch (Exception e) {
                        //ignore error;
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    mTvGoodsDesc.setText(sb.toString());
                } else {
                    mTvGoodsDesc.setText("");
                }
            }
        }
        Long amount = mallGoods.getAmount();
        if (amount != null && mContext != null) {
            // amount is in hundredths, so 1999 becomes 19.99. It is formatted with two decimals in
            // the default locale, which may print a comma, and inserted into str_mall_price.
            float price = amount * 1.0f / 100;
            String priceString = mContext.getResources().getString(R.string.str_mall_price,
                    String.format(Locale.getDefault(), "%.2f", price));
            mTvGoodsPrice.setText(priceString);
        } else {
            mTvGoodsPrice.setText("");
        }

        Integer num = mallGoods.getNum();
        if (num != null && mContext != null) {
            String numString = mContext.getResources().getString(R.string.good_num, num);
            mTvGoodsNum.setText(numString);
        } else {
            mTvGoodsNum.setText("");
        }

        // A null custom counts as 12 and shows the complete label; any other value falls through
        // to the delivery status.
        int custom = mallGoods.getCustom() == null ? 12 : mallGoods.getCustom();
        if (custom == 12) {
            //此时显示商品已完成
            mTvGoodsStatus.setText(R.string.good_complete);
        } else {
            // A null status, or any code other than 1, 2 and 4, leaves the status text blank.
            Integer status = mallGoods.getExpStatus();
            if (status == null) {
                mTvGoodsStatus.setText("");
            } else if (status == 1) {
                //待发货提示
                mTvGoodsStatus.setText(R.string.wait_for_deliver);
            } else if (status == 2) {
                //已发货
                mTvGoodsStatus.setText(R.string.good_delivered);
            } else if (status == 4) {
                //已签收
                mTvGoodsStatus.setText(R.string.goods_received);
            } else {
                mTvGoodsStatus.setText("");
            }
        }
    }

    /**
     * Created once per holder, so every load for this row reports into the same ImageView. Each
     * callback ignores the type argument.
     */
    public ITarget<Bitmap> mThumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable placeHolder, int type) {
            mIvGoodsImg.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
        }

        @Override
        public void loadError(Drawable error, int type) {
            mIvGoodsImg.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
        }

        @Override
        public void loadResult(Bitmap result, int type) {
            // A null bitmap is handled like an error.
            if (result != null) {
                mIvGoodsImg.setImageBitmap(result);
            } else {
                mIvGoodsImg.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
            }
        }
    };
}
