/*
 * Turns each list row's view type into an inflated layout and a matching holder, then fills that
 * holder from the item at the bound position. The item list is the inherited `items` field, and a
 * row is bound only when its item type and holder class agree. The pay listener passed to the
 * constructor is stored once and handed to every action holder as it is created. It is not handed
 * over again on later binds, so replacing the field afterwards does not reach holders that already
 * exist.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edumall.order.OrderActionListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for a flat list. Each order is split into title, goods, expand, price, action and tips
 * rows.
 */
public class OrderListAdapter extends BaseRecyclerAdapter {
    //标题类型，商品类型，展开类型，价格类型，操作类型，提示类型，底部更多类型
    public static final int TYPE_ORDER_LIST_HEADER = 0;
    /**
     * Each constant is matched against the viewType in onCreateViewHolder and against
     * item.itemType in onBindViewHolder. The values must stay distinct, because both methods pick
     * a branch by plain equality.
     */
    public static final int TYPE_ORDER_LIST_GOODS = 1;
    public static final int TYPE_ORDER_LIST_EXPAND = 2;
    public static final int TYPE_ORDER_LIST_PRICE = 3;
    public static final int TYPE_ORDER_LIST_ACTION = 4;
    public static final int TYPE_ORDER_LIST_TIPS = 5;
    /**
     * Rows of this type get a holder that onBindViewHolder never fills.
     */
    public static final int TYPE_MORE = 6;
    /**
     * Read only in onCreateViewHolder, so every action holder built by this adapter reports to
     * this same listener.
     */
    public OrderActionListener mOrderActionListenter;

    @SuppressWarnings("unchecked")
    public OrderListAdapter(RecyclerView recyclerView, OrderActionListener orderActionListener) {
        super(recyclerView);
        // Must be set before the first holder is created, since each action holder copies it in
        // its constructor.
        mOrderActionListenter = orderActionListener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ORDER_LIST_HEADER) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params. RecyclerView attaches the view itself later.
            View view = inflater.inflate(R.layout.item_order_list_title, parent, false);
            return new OrderListTitleHolder(view);
        } else if (viewType == TYPE_ORDER_LIST_GOODS) {
            View view = inflater.inflate(R.layout.item_order_list_goods_layout, parent, false);
            return new OrderListGoodsHolder(view);
        } else if (viewType == TYPE_ORDER_LIST_EXPAND) {
            View view = inflater.inflate(R.layout.item_order_list_expand_layout, parent, false);
            return new OrderListExpandHolder(view);
        } else if (viewType == TYPE_ORDER_LIST_PRICE) {
            View view = inflater.inflate(R.layout.item_order_list_price_layout, parent, false);
            return new OrderListPriceHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.list_load_more, parent, false);
            // Branch order has no effect because the type values are distinct; the "more" check
            // can sit before the action check.
            return new OrderListMoreItemHolder(view);
        } else if (viewType == TYPE_ORDER_LIST_ACTION) {
            View view = inflater.inflate(R.layout.item_order_list_action, parent, false);
            // The action row is the only holder that gets the listener. Its pay button calls it
            // with the order from the last bind.
            return new OrderListActionHolder(view, mOrderActionListenter);
        } else if (viewType == TYPE_ORDER_LIST_TIPS) {
            View view = inflater.inflate(R.layout.item_order_list_tips_layout, parent, false);
            return new OrderListTipsHolder(view);
        } else {
            // An unknown type gets an empty View with no layout, so the row shows nothing. Because
            // no holder class matches it, onBindViewHolder skips it as well.
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A position outside the current item list is ignored rather than bound.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        // For example, a price item at position 3 with a holder created for TYPE_ORDER_LIST_PRICE
        // takes the fourth branch and gets its strings.
        BaseItem item = items.get(position);
        // Binding requires both the item type and the holder class to match. The cast still
        // assumes every item of a given type is the matching item class; a mismatch throws
        // ClassCastException.
        if (item.itemType == TYPE_ORDER_LIST_HEADER && holder instanceof OrderListTitleHolder) {
            OrderListTitleItem titleItem = (OrderListTitleItem) item;
            OrderListTitleHolder titleHolder = (OrderListTitleHolder) holder;
            titleHolder.setInfo(titleItem);
        } else if (item.itemType == TYPE_ORDER_LIST_GOODS && holder instanceof OrderListGoodsHolder) {
            OrderListGoodsItem goodsItem = (OrderListGoodsItem) item;
            OrderListGoodsHolder goodsHolder = (OrderListGoodsHolder) holder;
            goodsHolder.setInfo(goodsItem);
        } else if (item.itemType == TYPE_ORDER_LIST_EXPAND && holder instanceof OrderListExpandHolder) {
            OrderListExpandItem expandItem = (OrderListExpandItem) item;
            OrderListExpandHolder expandHolder = (OrderListExpandHolder) holder;
            expandHolder.setInfo(expandItem);
        } else if (item.itemType == TYPE_ORDER_LIST_PRICE && holder instanceof OrderListPriceHolder) {
            OrderListPriceItem priceItem = (OrderListPriceItem) item;
            OrderListPriceHolder priceHolder = (OrderListPriceHolder) holder;
            priceHolder.setInfo(priceItem);
        } else if (item.itemType == TYPE_ORDER_LIST_ACTION && holder instanceof OrderListActionHolder) {
            OrderListActionItem actionItem = (OrderListActionItem) item;
            OrderListActionHolder actionHolder = (OrderListActionHolder) holder;
            // Tips and "more" rows have no branch here; they show their layouts as inflated.
            actionHolder.setInfo(actionItem);
        }
    }
}
