/*
 * Shows a list of course SKU choices in a RecyclerView. onCreateViewHolder inflates a
 * CourseSkuHolder for TYPE_SKU_ITEM and creates an empty plain View for any other type.
 * onBindViewHolder takes each CourseSkuItem from the inherited items list and hands it to its
 * holder's setInfo.
 */
package com.dw.edu.maths.main.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CourseSkuAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_SKU_ITEM = 0;

    public CourseSkuAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any other view type gets a bare View, so an unexpected type renders as nothing instead
        // of failing.
        if (viewType == TYPE_SKU_ITEM) {
            View view = layoutInflater.inflate(R.layout.item_sku_select_layout, parent, false);
            return new CourseSkuHolder(view);
        }
        View view = new View(context);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder untouched.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Both the item type and the holder class are checked, but the cast below still assumes
        // every TYPE_SKU_ITEM entry is a CourseSkuItem.
        if (baseItem.itemType == TYPE_SKU_ITEM && holder instanceof CourseSkuHolder) {
            CourseSkuItem skuItem = (CourseSkuItem) baseItem;
            ((CourseSkuHolder)holder).setInfo(skuItem);
        }
    }
}
