/*
 * Builds the rows of a star detail list: onCreateViewHolder picks a layout and holder class by
 * view type, and onBindViewHolder fills only star rows from the adapter's item list. Binding
 * compares each item's itemType with these constants, so items must carry the same values.
 */
package com.dw.edu.maths.edustudy.award.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

public class StarDetailAdapter extends BaseRecyclerAdapter{
    public static final int TYPE_STAR_ITEM = 0;
    // 脚部类型
    public static final int TYPE_BOTTOM = 1;
    /**
     * Type of the load-more row; each type is matched by equality, so its value need not follow 0
     * and 1.
     */
    public static final int TYPE_MORE = 6;
    public StarDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_STAR_ITEM) {
            View view = inflater.inflate(R.layout.edustudy_item_star_detail_layout, parent, false);
            return new StarDetailHolder(view);
        }else if (viewType == TYPE_MORE) {
            View  view = inflater.inflate(R.layout.list_load_more, parent, false);
            return new StarDetailMoreItemHolder(view);
        }else if (viewType == TYPE_BOTTOM) {
            View view = inflater.inflate(R.layout.edustudy_star_detail_bottom_layout, parent, false);
            return new BaseRecyclerHolder(view);
        }
        return new BaseRecyclerHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Empty lists and out-of-range positions are skipped without binding, so the row keeps
        // whatever it showed before.
        if (items == null || items.size()==0 || position<0 || position>= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Checking both the item type and the holder class before casting skips mismatched pairs;
        // load-more and bottom rows show their inflated layouts with no data.
        if (item.itemType == TYPE_STAR_ITEM && holder instanceof StarDetailHolder) {
            StarDetailItem starDetailItem = (StarDetailItem) item;
            ((StarDetailHolder)holder).setInfo(starDetailItem);
        }
    }
}
