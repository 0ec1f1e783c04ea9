/*
 * Holds the data for one redeem-history row: the redeem record, the expand flag, the order id and
 * two callbacks, all read by GoodsExchangeListHolder in setInfo and onClick. The constructor also
 * builds the cover image model (avatarItem) that the holder hands to the image loader.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edubean.award.api.AwardItemBaseInfo;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemRecord;

public class GoodsExchangeListItem extends BaseItem {

    private AwardItemRedeemRecord awardItemRedeemRecord;
    /**
     * Read by the holder but never flipped by it; it changes only through the constructor or
     * setExpand.
     */
    private boolean expand;
    private ExpandListener mExpandListener;
    // 订单id
    private long orderId;
    // 物流信息回调
    private GoodsExchangeListHolder.LogisticsInfoCheckListener logisticsInfoCheckListener;

    public GoodsExchangeListItem(int type, Context context, boolean isExpand, ExpandListener listener,
                                 AwardItemRedeemRecord awardItemRedeemRecord,
                                 GoodsExchangeListHolder.LogisticsInfoCheckListener
                                         logisticsInfoCheckListener, long orderId) {
        super(type);
        this.awardItemRedeemRecord = awardItemRedeemRecord;
        // The cover path stays null when the record or its item info is missing, and a model is
        // still created from that null path.
        String imagePath = null;
        if (awardItemRedeemRecord != null) {
            AwardItemBaseInfo awardItemBaseInfo = awardItemRedeemRecord.getItemInfo();
            if (awardItemBaseInfo != null) {
                imagePath = awardItemBaseInfo.getCover();
            }
        }
        this.avatarItem = FileModelCreator.createFileModel(imagePath);
        this.avatarItem.fitType = 2;
        // The display size is 80dp converted to pixels, and the height copies the width so the
        // requested cover is square.
        this.avatarItem.displayWidth = ScreenUtils.dp2px(context, 80.0F);
        this.avatarItem.displayHeight = this.avatarItem.displayWidth;
        this.expand = isExpand;
        this.mExpandListener = listener;
        this.logisticsInfoCheckListener = logisticsInfoCheckListener;
        this.orderId = orderId;
    }

    public AwardItemRedeemRecord getAwardItemRedeemRecord() {
        return awardItemRedeemRecord;
    }

    /**
     * Replacing the record does not rebuild avatarItem, so the cover keeps the path taken in the
     * constructor.
     */
    public void setAwardItemRedeemRecord(AwardItemRedeemRecord awardItemRedeemRecord) {
        this.awardItemRedeemRecord = awardItemRedeemRecord;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public ExpandListener getExpandListener() {
        return mExpandListener;
    }

    public void setExpandListener(ExpandListener mExpandListener) {
        this.mExpandListener = mExpandListener;
    }

    public GoodsExchangeListHolder.LogisticsInfoCheckListener getLogisticsInfoCheckListener() {
        return logisticsInfoCheckListener;
    }

    public void setLogisticsInfoCheckListener(GoodsExchangeListHolder.LogisticsInfoCheckListener logisticsInfoCheckListener) {
        this.logisticsInfoCheckListener = logisticsInfoCheckListener;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public interface ExpandListener {
        /**
         * Called with the tapped row's adapter position and the item's expand state at the moment
         * of the tap.
         */
        void expand(int position, boolean isExpand);
    }
}
