/*
 * Binds one row of the redeemed-goods history list: setInfo copies a GoodsExchangeListItem's
 * redeem record into the row's views, and the holder then acts as both click listener and
 * image-load target. Taps on the logistics link are passed to the item's
 * LogisticsInfoCheckListener with the cached order id. Taps on the expand area are passed to the
 * item's ExpandListener with the adapter position. The current item, order id and listener are
 * stored in fields by setInfo, so onClick relies on setInfo having run first, and the cover bitmap
 * arrives later through loadResult.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.PwdMaker;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.award.api.AwardItemBaseInfo;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemRecord;
import com.dw.edu.maths.edubean.redeem.api.RedeemReceiver;
import com.dw.edu.maths.edumall.R;

import java.util.Date;

/**
 * 兑换历史条目详情
 */
public class GoodsExchangeListHolder extends BaseRecyclerHolder implements View.OnClickListener,
        ITarget<Bitmap> {
    private TextView mTvExchangeTime;
    private ImageView mIvGoodsCover;
    private TextView mTvGoodsName;
    private TextView mTvGoodsDesc;
    private TextView mTvGoodsPrice;
    private TextView mTvLookUpLogistics;
    private View mLogisticsView;
    private TextView mTvReceiverName;
    private TextView mTvPhone;
    private TextView mTvAddress;
    private View mExpandView;
    private TextView mTvStatus;
    private ImageView mIvArrow;
    private Context mContext;
    /**
     * Item last bound by setInfo; onClick reads its expand state and ExpandListener, and it stays
     * null until the first non-null bind.
     */
    private GoodsExchangeListItem currentExchangeItem;
    /**
     * Order id copied from the bound item and passed unchanged to the logistics listener on click.
     */
    private long mCurrentOrderId;
    //物流信息回调
    private LogisticsInfoCheckListener mLogisticsInfoCheckListener;

    public GoodsExchangeListHolder(View v) {
        super(v);
        mTvExchangeTime = v.findViewById(R.id.tv_exchange_time);
        mIvGoodsCover = v.findViewById(R.id.iv_goods_cover);
        mTvGoodsName = v.findViewById(R.id.tv_goods_name);
        mTvGoodsDesc = v.findViewById(R.id.tv_goods_desc);
        mTvGoodsPrice = v.findViewById(R.id.tv_goods_price);
        mTvLookUpLogistics = v.findViewById(R.id.tv_look_up_logistics);
        mLogisticsView = v.findViewById(R.id.receiver_view);
        mTvReceiverName = v.findViewById(R.id.tv_name);
        mTvPhone = v.findViewById(R.id.tv_phone);
        mTvAddress = v.findViewById(R.id.tv_address);
        mExpandView = v.findViewById(R.id.expand_view);
        mTvStatus = v.findViewById(R.id.tv_status);
        mIvArrow = v.findViewById(R.id.iv_arrow);
        mContext = v.getContext();
    }

    /**
     * 外层接口回调
     */
    public interface LogisticsInfoCheckListener {
        /**
         * Receives the order id of the row whose logistics link was tapped.
         */
        void checkLogisticsInfo(long currentOrderId);
    }

    /**
     * A null item returns at once, so the row keeps whatever it showed from its previous binding.
     * Otherwise each text field is set to an empty string when its source is missing, so a reused
     * row does not carry over text from an earlier record.
     */
    public void setInfo(GoodsExchangeListItem item) {
        if (item == null) {
            return;
        }
        currentExchangeItem = item;
        AwardItemRedeemRecord awardItemRedeemRecord = currentExchangeItem.getAwardItemRedeemRecord();
        if (awardItemRedeemRecord != null) {
            Date exchangeTime = awardItemRedeemRecord.getRedeemTime();
            if (exchangeTime != null) {
                mTvExchangeTime.setText(BTDateUtils.getDateFormat(exchangeTime, "yyyy.MM.dd"));
            } else {
                mTvExchangeTime.setText("");
            }
            AwardItemBaseInfo awardItemBaseInfo = awardItemRedeemRecord.getItemInfo();
            if (awardItemBaseInfo != null) {
                String goodsName = awardItemBaseInfo.getTitle();
                if (!TextUtils.isEmpty(goodsName)) {
                    mTvGoodsName.setText(goodsName);
                } else {
                    mTvGoodsName.setText("");
                }
                String goodsDesc = awardItemBaseInfo.getPropValue();
                if (!TextUtils.isEmpty(goodsDesc)) {
                    mTvGoodsDesc.setText(goodsDesc);
                } else {
                    mTvGoodsDesc.setText("");
                }
                // A missing star price shows as "0", while a missing item info (else branch below)
                // shows an empty price instead.
                int starPrice = awardItemBaseInfo.getStarPrice() == null ? 0 : awardItemBaseInfo.getStarPrice().intValue();
                mTvGoodsPrice.setText(String.valueOf(starPrice));
                // The logistics link gets its click listener only here, that is, only when the
                // record has item info.
                mTvLookUpLogistics.setOnClickListener(this);
            } else {
                mTvGoodsName.setText("");
                mTvGoodsDesc.setText("");
                mTvGoodsPrice.setText("");
            }
            // Order id and logistics listener are copied in both branches of the record check, so
            // they are refreshed even when the record is null.
            mCurrentOrderId = currentExchangeItem.getOrderId();
            mLogisticsInfoCheckListener = currentExchangeItem.getLogisticsInfoCheckListener();
            RedeemReceiver receiver = awardItemRedeemRecord.getReceiver();
            if (receiver != null) {
                // This visibility is provisional: the expand block below runs afterwards and sets
                // the same view visible or gone from the item's expand flag.
                BTViewUtils.setViewVisible(mLogisticsView);
                String name = receiver.getName();
                if (!TextUtils.isEmpty(name)) {
                    mTvReceiverName.setText(name);
                } else {
                    mTvReceiverName.setText("");
                }
                if (!TextUtils.isEmpty(receiver.getPhone())) {
                    // The stored phone is passed through PwdMaker.decode before display; an empty
                    // value skips the call.
                    mTvPhone.setText(PwdMaker.decode(receiver.getPhone()));
                } else {
                    mTvPhone.setText("");
                }
                // Parts are joined with no separator and empty parts are skipped; for example
                // province "P", empty city, district "D" and address "A" give "PDA".
                StringBuilder address = new StringBuilder();
                if (!TextUtils.isEmpty(receiver.getProvince())) {
                    address.append(receiver.getProvince());
                }
                if (!TextUtils.isEmpty(receiver.getCity())) {
                    address.append(receiver.getCity());
                }
                if (!TextUtils.isEmpty(receiver.getDistrict())) {
                    address.append(receiver.getDistrict());
                }
                if (!TextUtils.isEmpty(receiver.getAddress())) {
                    address.append(receiver.getAddress());
                }
                if (!TextUtils.isEmpty(address.toString())) {
                    mTvAddress.setText(address.toString());
                } else {
                    mTvAddress.setText("");
                }
            } else {
                mTvReceiverName.setText("");
                mTvPhone.setText("");
                mTvAddress.setText("");
                BTViewUtils.setViewGone(mLogisticsView);
            }
        } else {
            mCurrentOrderId = currentExchangeItem.getOrderId();
            mLogisticsInfoCheckListener = currentExchangeItem.getLogisticsInfoCheckListener();
        }
        // Runs last so the expand flag, not the presence of a receiver, decides whether
        // mLogisticsView is shown; the status text and arrow icon follow the same flag.
        if (currentExchangeItem.isExpand()) {
            mTvStatus.setText(mContext.getString(R.string.close_detail));
            BTViewUtils.setViewVisible(mLogisticsView);
            mIvArrow.setImageResource(R.drawable.edumall_ic_redeem_history_fold);
        } else {
            mTvStatus.setText(mContext.getString(R.string.open_detail));
            BTViewUtils.setViewGone(mLogisticsView);
            mIvArrow.setImageResource(R.drawable.edumall_ic_redeem_history_expand);
        }
        // The holder itself is the load target, so the result, placeholder or error comes back
        // through the ITarget methods below.
        ImageLoader2Utils.loadImage(mContext, currentExchangeItem.avatarItem, this);
        mExpandView.setOnClickListener(this);
    }

    /**
     * 回调
     */
    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // A tap on the logistics link is dropped when no listener was supplied.
        if (v == mTvLookUpLogistics && mLogisticsInfoCheckListener != null) {
            mLogisticsInfoCheckListener.checkLogisticsInfo(mCurrentOrderId);
        } else if (v == mExpandView) {
            if (currentExchangeItem != null) {
                GoodsExchangeListItem.ExpandListener listener = currentExchangeItem.getExpandListener();
                if (listener != null) {
                    // The current expand state is passed as-is rather than toggled, and the holder
                    // does not change the item's flag itself. getAdapterPosition can return
                    // RecyclerView.NO_POSITION when the row is no longer bound to the adapter.
                    listener.expand(getAdapterPosition(), currentExchangeItem.isExpand());
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {
        // The placeholder and error drawables are ignored; both fall through to loadResult with
        // null, which paints the default color.
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable error, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Bitmap result, int requestId) {
        // A null bitmap, whether from a placeholder, an error or a null result, is shown as a flat
        // ColorDrawable of base_default_image_color.
        if (result != null) {
            mIvGoodsCover.setImageBitmap(result);
        } else {
            mIvGoodsCover.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.base_default_image_color)));
        }
    }
}
