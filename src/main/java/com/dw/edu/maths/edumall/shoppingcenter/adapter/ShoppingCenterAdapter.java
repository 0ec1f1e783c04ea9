/*
 * RecyclerView adapter for the mall screen: it inflates a layout per item type, binds only banner
 * and goods rows, and reports goods-row exposure to analytics. Banner holders are handed to the
 * activity as its banner listener so the activity can pause and resume auto-scroll. Title, empty,
 * bottom-spacing and header rows are static layouts with no binding.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.shoppingcenter.ShoppingCenterActivity;

public class ShoppingCenterAdapter extends BaseRecyclerAdapter {

    /**
     * These values must match the itemType of the items in the list, since both view creation and
     * binding switch on them.
     */
    public static final int TYPE_BANNER = 0;//banner
    public static final int TYPE_MORE_TITLE = 1; // 更多别的课程商品标题
    public static final int TYPE_GOODS_LIST = 2; // 课程列表
    public static final int TYPE_GOODS_EMPTY = 3;//商品为空显示
    public static final int TYPE_LIST_BOTTOM = 4;//列表底部间隔
    public static final int TYPE_HEADER = 5;

    private ShoppingCenterActivity shoppingCenterActivity;


    public ShoppingCenterAdapter(RecyclerView recyclerView, ShoppingCenterActivity shoppingCenterActivity) {
        super(recyclerView);
        this.shoppingCenterActivity = shoppingCenterActivity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            View bannerView = layoutInflater.inflate(R.layout.edumall_item_shopping_banner_layout, parent, false);
            ShoppingBannerHolder bannerHolder = new ShoppingBannerHolder(bannerView);
            // Each created banner holder is registered with the activity, which calls bannerPause
            // and bannerResume on it.
            shoppingCenterActivity.setBannerListener(bannerHolder);
            return bannerHolder;

        } else if (viewType == TYPE_MORE_TITLE) {
            View titleView = layoutInflater.inflate(R.layout.edumall_item_shopping_goods_title_layout, parent, false);
            return new BaseRecyclerHolder(titleView);

        } else if (viewType == TYPE_GOODS_LIST) {
            View goodsView = layoutInflater.inflate(R.layout.edumall_item_shopping_goods_line_layout, parent, false);
            return new ShoppingGoodsHolder(goodsView);

        } else if (viewType == TYPE_GOODS_EMPTY) {
            View emptyView = layoutInflater.inflate(R.layout.edumall_item_shopping_goods_empty_layout, parent, false);
            return new BaseRecyclerHolder(emptyView);
            //列表底部间隔填充viewholder类型
        } else if (viewType == TYPE_LIST_BOTTOM) {
            View bottomView = layoutInflater.inflate(R.layout.edumall_item_shopping_bottom_layout, parent, false);
            return new BaseRecyclerHolder(bottomView);

        } else if (viewType == TYPE_HEADER) {
            View headerView = layoutInflater.inflate(R.layout.edumall_item_shopping_header_layout, parent, false);
            return new BaseRecyclerHolder(headerView);
        }
        // An unknown view type gets an empty plain view instead of failing.
        return new BaseRecyclerHolder(new View(context));
    }


    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Positions outside the item list are ignored.
        if (items == null || position < 0 || position >= items.size())
            return;
        BaseItem baseItem = items.get(position);
        // Both the item type and the holder class are checked before casting, so a mismatched pair
        // is left unbound instead of throwing.
        if (baseItem.itemType == TYPE_BANNER && holder instanceof ShoppingBannerHolder) {
            ShoppingBannerItem item = (ShoppingBannerItem) baseItem;
            ShoppingBannerHolder bannerHolder = (ShoppingBannerHolder) holder;
            bannerHolder.setInfo(item);

        } else if (baseItem.itemType == TYPE_GOODS_LIST && holder instanceof ShoppingGoodsHolder) {
            ShoppingGoodsItem item = (ShoppingGoodsItem) baseItem;
            ShoppingGoodsHolder itemHolder = (ShoppingGoodsHolder) holder;
            itemHolder.setInfo(item);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each time a goods row comes on screen, its left and right views are registered for
        // exposure tracking, skipping a side that holds no goods; this relies on the holder's item
        // having already been bound.
        if (holder instanceof ShoppingGoodsHolder) {
            ShoppingGoodsHolder shoppingGoodsHolder = (ShoppingGoodsHolder) holder;
            ShoppingGoodsItem item = shoppingGoodsHolder.getItem();
            if (item.getLeft() != null) {
                AliAnalytics.monitorMallView(shoppingGoodsHolder.getLeftView(), "Math_Star_Mall",
                        item.getLogTrackInfoLeft(), null);
            }
            if (item.getRight() != null) {
                AliAnalytics.monitorMallView(shoppingGoodsHolder.getRightView(), "Math_Star_Mall",
                        item.getLogTrackInfoRight(), null);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseRecyclerHolder holder) {
        // Only delegates to the base class; no exposure tracking is undone here.
        super.onViewDetachedFromWindow(holder);
    }
}
