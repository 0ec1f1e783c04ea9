/*
 * Draws one logistics row from a LogisticsInfoItem in three separate parts. Goods data from
 * MallGoods supplies the status text, title, joined property values and thumbnail. The carrier
 * line comes from EduExpressInfo, and the tracking line comes from the first MallKdTracesInfo in
 * the trace list. The thumbnail goes through ImageLoaderUtil, whose callbacks arrive on
 * mThumbTarget and write into mIvGoods. getGoodsProps turns the JSON propSet string into a
 * space-separated list of values for the property line.
 */
package com.dw.edu.maths.edumall.order.adapter.logisticsinfo;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.dw.edu.maths.edubean.mall.api.edu.EduExpressInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduGoodExpress;
import com.dw.edu.maths.edubean.mall.opt.MallKdTracesInfo;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInfoHolder extends BaseRecyclerHolder {
    public ImageView mIvGoods;
    public TextView mTvGoodsName;
    public TextView mTvGoodsProp;
    public TextView mTvGoodsStatus;
    public TextView mTvGoodsNumber;
    public TextView mTvOrderStatus;
    public TextView mTvOrderTime;
    /**
     * Context of the row view, used to read the thumbnail dimension and passed to the image
     * loader.
     */
    public Context mContext;

    public LogisticsInfoHolder(View itemView) {
        super(itemView);
        mIvGoods = itemView.findViewById(R.id.iv_goods);
        mTvGoodsName = itemView.findViewById(R.id.tv_goods_name);
        mTvGoodsProp = itemView.findViewById(R.id.tv_goods_props);
        mTvGoodsStatus = itemView.findViewById(R.id.tv_goods_status);
        mTvGoodsNumber = itemView.findViewById(R.id.tv_order_number);
        mTvOrderStatus = itemView.findViewById(R.id.tv_order_status);
        mTvOrderTime = itemView.findViewById(R.id.tv_order_time);
        mContext = itemView.getContext();
    }

    public void setInfo(LogisticsInfoItem item) {
        // LogisticsInfoItem's constructor replaces a null argument with a new EduGoodExpress,
        // which is why this value is dereferenced without a null check.
        EduGoodExpress eduGoodExpres = item.getEduGoodExpres();
        MallGoods mallGoods = eduGoodExpres.getMallGoods();
        if (mallGoods != null) {
            // The status maps as follows: 1 shows wait_for_deliver, 2 shows good_delivered and 4
            // shows goods_received. A null status or any other value, such as 3, blanks the status
            // text.
            Integer expStatus = mallGoods.getExpStatus();
            if (expStatus != null) {
                if (expStatus == 1) {
                    mTvGoodsStatus.setText(R.string.wait_for_deliver);
                } else if (expStatus == 2) {
                    mTvGoodsStatus.setText(R.string.good_delivered);
                } else if (expStatus == 4) {
                    mTvGoodsStatus.setText(R.string.goods_received);
                } else {
                    mTvGoodsStatus.setText("");
                }
            } else {
                mTvGoodsStatus.setText("");
            }
            String title = mallGoods.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTvGoodsName.setText(title);
            } else {
                mTvGoodsName.setText("");
            }
            // getGoodsProps returns an empty string when props are missing or unparsable, so this
            // line resets the text on every bind that has goods.
            mTvGoodsProp.setText(getGoodsProps(mallGoods));
            String url = mallGoods.getUrl();
            if (!TextUtils.isEmpty(url)) {
                FileItem fileItem = new FileItem(0, 0);
                // A value containing "http" is passed as a direct URL. Anything else is passed as
                // gsonData for the loader to interpret.
                if (url.contains("http")) {
                    fileItem.url = url;
                } else {
                    fileItem.gsonData = url;
                }
                // Width and height both take the express_info_goods_iv_size dimension in pixels,
                // so the requested display size is square.
                fileItem.displayWidth = fileItem.displayHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.express_info_goods_iv_size);
                fileItem.fitType = 1;
                // The loader reports back through mThumbTarget, whose callbacks set this holder's
                // mIvGoods bitmap or background.
                ImageLoaderUtil.loadImage(mContext, fileItem, mThumbTarget);
            } else {
                // Without a URL, the previous bitmap is cleared and the placeholder background
                // color is shown, so a recycled row does not show another goods image.
                mIvGoods.setImageBitmap(null);
                mIvGoods.setBackgroundColor(0xffe0e0e0);
            }
        } else {
            // With no MallGoods, every goods view is blanked and the image is cleared.
            mTvGoodsProp.setText("");
            mTvGoodsName.setText("");
            mTvGoodsStatus.setText("");
            mIvGoods.setImageBitmap(null);
            mIvGoods.setBackgroundColor(0xffe0e0e0);
        }
        EduExpressInfo eduExpressInfo = eduGoodExpres.getEduExpressInfo();
        if (eduExpressInfo != null) {
            String logisticsCompany = eduExpressInfo.getLogisticsCompany();
            String invoiceNo = eduExpressInfo.getInvoiceNo();
            // Company and number are joined as "company: number". For example, company "X" and
            // number "123" give "X: 123", a number alone gives ": 123", and neither gives an empty
            // line.
            StringBuilder buffer = new StringBuilder();
            if (!TextUtils.isEmpty(logisticsCompany)) {
                buffer.append(logisticsCompany);
            }
            if (!TextUtils.isEmpty(invoiceNo)) {
                buffer.append(": ");
                buffer.append(invoiceNo);
            }
            if (!TextUtils.isEmpty(buffer.toString())) {
                mTvGoodsNumber.setText(buffer.toString());
            } else {
                mTvGoodsNumber.setText("");
            }
        } else {
            mTvGoodsNumber.setText("");
        }
        List<MallKdTracesInfo> tracesInfos = eduGoodExpres.getTracesInfos();
        // Only the first entry of the trace list is shown, as its station text and its time.
        if (tracesInfos != null && !tracesInfos.isEmpty()) {
            MallKdTracesInfo mallKdTracesInfo = tracesInfos.get(0);
            // A null first entry leaves both tracking views as they were.
            if (mallKdTracesInfo != null) {
                String acceptStation = mallKdTracesInfo.getAcceptStation();
                if (!TextUtils.isEmpty(acceptStation)) {
                    mTvOrderStatus.setText(acceptStation);
                } else {
                    mTvOrderStatus.setText("");
                }
                String acceptTime = mallKdTracesInfo.getAcceptTime();
                if (!TextUtils.isEmpty(acceptTime)) {
                    mTvOrderTime.setText(acceptTime);
                } else {
                    mTvOrderTime.setText("");
                }
            }
        } else {
            mTvOrderStatus.setText("");
            mTvOrderTime.setText("");
        }
    }

    /**
     * Parses propSet as a JSON array and appends each non-empty "value" string followed by a
     * space. For example, [{"value":"Red"},{"value":"L"}] gives "Red L ". An empty propSet or
     * invalid JSON returns "", and an element that is not an object or lacks "value" is skipped by
     * the inner catch.
     */
    public final String getGoodsProps(MallGoods mallGoods) {
        String propSet = mallGoods.getPropSet();
        if (!TextUtils.isEmpty(propSet)) {
            JSONArray jsonArray = null;
            try {
                // On a parse error jsonArray stays null, so the method falls through to return an
                // empty string.
                jsonArray = new JSONArray(propSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringBuilder buffer = new StringBuilder();
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String value = jsonObject.getString("value");
                        if (!TextUtils.isEmpty(value)) {
                            buffer.append(value);
                            buffer.append(" ");
                        }
                    } catch (Exception e) {
                    }
                }
                return buffer.toString();
            }

        }
        return "";
    }

    /**
     * One callback object per holder, passed to every loadImage call from setInfo. All three
     * methods act only on mIvGoods.
     */
    public ITarget<Bitmap> mThumbTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap bitmap, int loadFrom) {
            // A null bitmap leaves the current image in place and only sets the placeholder
            // background color.
            if (bitmap != null) {
                mIvGoods.setImageBitmap(bitmap);
            } else {
                mIvGoods.setBackgroundColor(0xffe0e0e0);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int loadFrom) {
            mIvGoods.setBackgroundColor(0xffe0e0e0);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadFrom) {
            mIvGoods.setBackgroundColor(0xffe0e0e0);
        }
    };
}
