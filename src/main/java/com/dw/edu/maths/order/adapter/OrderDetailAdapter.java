/*
 * Adapter for the order detail screen, which lists rows of different shapes such as notices, order
 * status, delivery address, logistics, seller, goods and order info. onCreateViewHolder maps each
 * view type constant to a layout and a holder class. onBindViewHolder then takes the item at the
 * position and hands it to the matching holder's setInfo. The item type is the key shared by both
 * methods, so a new row kind needs a constant, a creation branch and a bind branch kept in step.
 */
package com.dw.edu.maths.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailLogisticsInfoHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailLogisticsInfoItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailSellerHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailSellerItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailTipHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderDetailTipItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderInfoHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderInfoItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderLocationHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderLocationItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusMultiLineHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusMultiLineItem;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusSingleLineHolder;
import com.dw.edu.maths.order.adapter.orderdetail.OrderStatusSingleLineItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListGoodsHolder;
import com.dw.edu.maths.order.adapter.orderlist.OrderListGoodsItem;
import com.dw.edu.maths.order.adapter.orderlist.OrderListTipsHolder;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

public class OrderDetailAdapter extends BaseRecyclerAdapter {
    /**
     * These are the view type keys; an item's itemType must equal one of them for the row to get a
     * real holder. The notice row uses -1, so the values are not positions in any array.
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
     * Only notice holders receive this listener, when they are created, so notice callbacks reach
     * whoever built this adapter.
     */
    public OrderDetailTipHolder.NoticeListener mNoticeListener;
    public OrderDetailAdapter(RecyclerView recyclerView, OrderDetailTipHolder.NoticeListener listener) {
        super(recyclerView);
        mNoticeListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The branches test viewType against each constant in turn; since every constant differs,
        // at most one branch matches.
        if (viewType == TYPE_ORDER_TIPS) {
            View view = layoutInflater.inflate(R.layout.item_order_detail_tips_layout, parent, false);
            return new OrderDetailTipHolder(view, mNoticeListener);
        } else if (viewType == TYPE_ORDER_STATUS_SINGLE_LINE) {
            View view = layoutInflater.inflate(R.layout.item_order_status_single_line_layout, parent, false);
            return new OrderStatusSingleLineHolder(view);
        } else if (viewType == TYPE_ORDER_STATUS_MULTI_LINE) {
            View view = layoutInflater.inflate(R.layout.item_order_status_multi_line_layout, parent, false);
            return new OrderStatusMultiLineHolder(view);
        } else if (viewType == TYPE_ORDER_ADDRESS) {
            View view = layoutInflater.inflate(R.layout.item_order_location_layout, parent, false);
            return new OrderLocationHolder(view);
        } else if (viewType == TYPE_LOGISTICS_INFO) {
            View view = layoutInflater.inflate(R.layout.item_order_detail_logistics_info_layout, parent, false);
            return new OrderDetailLogisticsInfoHolder(view);
        } else if (viewType == TYPE_GOODS_SELLER) {
            View view = layoutInflater.inflate(R.layout.item_order_detail_seller_layout, parent, false);
            return new OrderDetailSellerHolder(view);
        } else if (viewType == TYPE_GOODS_ITEM) {
            // Goods rows reuse the order list's goods layout and holder, so goods on the detail
            // screen look the same as in the order list.
            View view = layoutInflater.inflate(R.layout.item_order_list_goods_layout, parent, false);
            return new OrderListGoodsHolder(view);
        } else if (viewType == TYPE_MULTI_GOODS) {
            // Type 6 inflates the detail goods-tips layout but builds an OrderListTipsHolder from
            // the order list package.
            View view = layoutInflater.inflate(R.layout.item_order_detail_goods_tips_layout, parent, false);
            return new OrderListTipsHolder(view);
        } else if (viewType == TYPE_ORDER_INFO) {
            View view = layoutInflater.inflate(R.layout.item_order_info_layout, parent, false);
            return new OrderInfoHolder(view);
        } else {
            // Any other type gets an empty View created in code, so an unexpected itemType shows a
            // blank row instead of throwing.
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null item list, or a position outside it, binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Each branch checks both the itemType and the holder's class before casting, and the
            // item cast relies on every item of a type being that type's item class. For example,
            // an item with itemType 5 bound to an OrderListGoodsHolder is cast to
            // OrderListGoodsItem and passed to setInfo.
            if (item.itemType == TYPE_ORDER_TIPS && holder instanceof OrderDetailTipHolder) {
                OrderDetailTipItem tipItem = (OrderDetailTipItem) item;
                OrderDetailTipHolder tipHolder = (OrderDetailTipHolder)holder;
                tipHolder.setInfo(tipItem);
            } else if (item.itemType == TYPE_ORDER_ADDRESS && holder instanceof OrderLocationHolder) {
                OrderLocationItem listItem = (OrderLocationItem) item;
                OrderLocationHolder locationHolder = (OrderLocationHolder) holder;
                locationHolder.setInfo(listItem);
            } else if (item.itemType == TYPE_ORDER_STATUS_SINGLE_LINE && holder instanceof OrderStatusSingleLineHolder) {
                OrderStatusSingleLineItem statusSingleLineItem = (OrderStatusSingleLineItem) item;
                OrderStatusSingleLineHolder statusSingleLineHolder = (OrderStatusSingleLineHolder) holder;
                statusSingleLineHolder.setInfo(statusSingleLineItem);
            } else if (item.itemType == TYPE_ORDER_STATUS_MULTI_LINE && holder instanceof OrderStatusMultiLineHolder) {
                OrderStatusMultiLineItem statusMultiLineItem = (OrderStatusMultiLineItem) item;
                OrderStatusMultiLineHolder statusMultiLineHolder = (OrderStatusMultiLineHolder) holder;
                statusMultiLineHolder.setInfo(statusMultiLineItem);
            } else if (item.itemType == TYPE_LOGISTICS_INFO && holder instanceof OrderDetailLogisticsInfoHolder) {
                OrderDetailLogisticsInfoItem logisticsInfoItem = (OrderDetailLogisticsInfoItem) item;
                OrderDetailLogisticsInfoHolder logisticsInfoHolder = (OrderDetailLogisticsInfoHolder) holder;
                logisticsInfoHolder.setInfo(logisticsInfoItem);
            } else if (item.itemType == TYPE_GOODS_SELLER && holder instanceof OrderDetailSellerHolder) {
                OrderDetailSellerItem sellerItem = (OrderDetailSellerItem) item;
                OrderDetailSellerHolder sellerHolder = (OrderDetailSellerHolder) holder;
                sellerHolder.setInfo(sellerItem);
            } else if (item.itemType == TYPE_GOODS_ITEM && holder instanceof OrderListGoodsHolder) {
                OrderListGoodsItem listGoodsItem = (OrderListGoodsItem) item;
                OrderListGoodsHolder listGoodsHolder = (OrderListGoodsHolder) holder;
                listGoodsHolder.setInfo(listGoodsItem);
            } else if (item.itemType == TYPE_ORDER_INFO && holder instanceof OrderInfoHolder) {
                OrderInfoItem orderInfoItem = (OrderInfoItem) item;
                OrderInfoHolder orderInfoHolder = (OrderInfoHolder) holder;
                orderInfoHolder.setInfo(orderInfoItem);
            }
        }
    }
}
