/*
 * Turns order-detail rows into RecyclerView holders by view type. onCreateViewHolder inflates one
 * layout per TYPE_ constant, reusing the order-list goods and tips holders for goods and
 * multi-goods rows, and onBindViewHolder casts each item to its matching item class and calls that
 * holder's setInfo. The notice listener passed to the constructor only reaches the tips holder.
 * The type constants run from -1 to 7, and any other type gets an empty view.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailLogisticsInfoHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailLogisticsInfoItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailSellerHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailSellerItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailTipHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderDetailTipItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderInfoHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderInfoItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderLocationHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderLocationItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusMultiLineHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusMultiLineItem;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusSingleLineHolder;
import com.dw.edu.maths.edumall.order.adapter.orderdetail.OrderStatusSingleLineItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListGoodsHolder;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListTipsHolder;

/**
 * 订单详情适配器
 */
public class OrderDetailAdapter extends BaseRecyclerAdapter {
    /**
     * These values are matched against BaseItem.itemType in both methods below, so each must stay
     * distinct; adding a type means adding a branch to both.
     */
    public static final int TYPE_ORDER_TIPS = -1;
    public static final int TYPE_ORDER_STATUS_SINGLE_LINE = 0;
    public static final int TYPE_ORDER_STATUS_MULTI_LINE = 1;
    public static final int TYPE_ORDER_ADDRESS = 2;
    public static final int TYPE_LOGISTICS_INFO = 3;
    public static final int TYPE_GOODS_SELLER = 4;
    public static final int TYPE_GOODS_ITEM = 5;
    public static final int TYPE_MULTI_GOODS = 6;
    public static final int TYPE_ORDER_INFO = 7;

    /**
     * Given only to OrderDetailTipHolder when a tips row is created.
     */
    private OrderDetailTipHolder.NoticeListener mNoticeListener;

    public OrderDetailAdapter(RecyclerView recyclerView, OrderDetailTipHolder.NoticeListener listener) {
        super(recyclerView);
        mNoticeListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);

        if (viewType == TYPE_ORDER_TIPS) {
            View view = mInflater.inflate(R.layout.item_order_detail_tips_layout, parent, false);
            // Each creation branch returns a holder class that onBindViewHolder checks with
            // instanceof for the same type.
            return new OrderDetailTipHolder(view, mNoticeListener);

        } else if (viewType == TYPE_ORDER_STATUS_SINGLE_LINE) {
            View view = mInflater.inflate(R.layout.item_order_status_single_line_layout, parent, false);
            return new OrderStatusSingleLineHolder(view);

        } else if (viewType == TYPE_ORDER_STATUS_MULTI_LINE) {
            View view = mInflater.inflate(R.layout.item_order_status_multi_line_layout, parent, false);
            return new OrderStatusMultiLineHolder(view);

        } else if (viewType == TYPE_ORDER_ADDRESS) {
            View view = mInflater.inflate(R.layout.item_order_location_layout, parent, false);
            return new OrderLocationHolder(view);

        } else if (viewType == TYPE_LOGISTICS_INFO) {
            View view = mInflater.inflate(R.layout.item_order_detail_logistics_info_layout, parent, false);
            return new OrderDetailLogisticsInfoHolder(view);

        } else if (viewType == TYPE_GOODS_SELLER) {
            View view = mInflater.inflate(R.layout.item_order_detail_seller_layout, parent, false);
            return new OrderDetailSellerHolder(view);

        } else if (viewType == TYPE_GOODS_ITEM) {
            View view = mInflater.inflate(R.layout.item_order_list_goods_layout, parent, false);
            // Goods rows reuse the order-list goods layout and holder, with false passed as its
            // second constructor argument.
            return new OrderListGoodsHolder(view, false);

        } else if (viewType == TYPE_MULTI_GOODS) {
            View view = mInflater.inflate(R.layout.item_order_detail_goods_tips_layout, parent, false);
            // Multi-goods rows reuse OrderListTipsHolder with a detail-specific layout.
            return new OrderListTipsHolder(view);

        } else if (viewType == TYPE_ORDER_INFO) {
            View view = mInflater.inflate(R.layout.item_order_info_layout, parent, false);
            return new OrderInfoHolder(view);
        }

        // Unknown view types get a bare view, so creation never returns null.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position is skipped instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        BaseItem item = items.get(position);
        // Each branch requires both the item type and the holder class to match, so a pair that
        // doesn't match is left unbound. TYPE_MULTI_GOODS has no branch, so those rows show their
        // layout as inflated.
        if (item.itemType == TYPE_ORDER_TIPS && holder instanceof OrderDetailTipHolder) {
            // Each cast below assumes that items of a given type are of the matching item class;
            // otherwise it throws ClassCastException.
            OrderDetailTipItem tipsItem = (OrderDetailTipItem) item;
            ((OrderDetailTipHolder) holder).setInfo(tipsItem);

        } else if (item.itemType == TYPE_ORDER_ADDRESS && holder instanceof OrderLocationHolder) {
            OrderLocationItem orderLocationItem = (OrderLocationItem) item;
            ((OrderLocationHolder) holder).setInfo(orderLocationItem);

        } else if (item.itemType == TYPE_ORDER_STATUS_SINGLE_LINE && holder instanceof OrderStatusSingleLineHolder) {
            OrderStatusSingleLineItem orderStatusSingleLineItem = (OrderStatusSingleLineItem) item;
            ((OrderStatusSingleLineHolder) holder).setInfo(orderStatusSingleLineItem);

        } else if (item.itemType == TYPE_ORDER_STATUS_MULTI_LINE && holder instanceof OrderStatusMultiLineHolder) {
            OrderStatusMultiLineItem orderStatusMultiLineItem = (OrderStatusMultiLineItem) item;
            ((OrderStatusMultiLineHolder) holder).setInfo(orderStatusMultiLineItem);

        } else if (item.itemType == TYPE_LOGISTICS_INFO && holder instanceof OrderDetailLogisticsInfoHolder) {
            OrderDetailLogisticsInfoItem mLogisticsInfoItem = (OrderDetailLogisticsInfoItem) item;
            ((OrderDetailLogisticsInfoHolder) holder).setInfo(mLogisticsInfoItem);

        } else if (item.itemType == TYPE_GOODS_SELLER && holder instanceof OrderDetailSellerHolder) {
            OrderDetailSellerItem sellerItem = (OrderDetailSellerItem) item;
            ((OrderDetailSellerHolder) holder).setInfo(sellerItem);

        } else if (item.itemType == TYPE_GOODS_ITEM && holder instanceof OrderListGoodsHolder) {
            OrderListGoodsItem goodsItem = (OrderListGoodsItem) item;
            ((OrderListGoodsHolder) holder).setInfo(goodsItem);

        } else if (item.itemType == TYPE_ORDER_INFO && holder instanceof OrderInfoHolder) {
            OrderInfoItem infoItem = (OrderInfoItem) item;
            ((OrderInfoHolder) holder).setInfo(infoItem);
        }
    }
}
