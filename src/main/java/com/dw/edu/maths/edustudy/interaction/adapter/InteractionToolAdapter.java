/*
 * Turns a list of BaseItem entries into a grid of tool cells and filler cells. onCreateViewHolder
 * picks the layout and holder from the view type. onBindViewHolder passes each tool item to its
 * InteractionToolHolder, which shows the picture and quantity. Filler cells get a plain holder and
 * are never bound.
 */
package com.dw.edu.maths.edustudy.interaction.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Grid of tools: type 0 a tool cell, type 1 an empty cell that fills the last row.
 */
public class InteractionToolAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TOOL = 0;
    public static final int TYPE_EMPTY = 1;

    public InteractionToolAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TOOL) {
            View view = inflater.inflate(R.layout.item_interaction_tool_layout, parent, false);
            return new InteractionToolHolder(view);
        }
        // Any view type other than TYPE_TOOL falls through to the empty layout, so an unexpected
        // type still gets a blank cell.
        View view = inflater.inflate(R.layout.item_interaction_tool_empty_layout, parent, false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A missing list or an out-of-range position leaves the cell as it is instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Binding needs both a tool item type and a tool holder, so filler cells skip setInfo.
        if (item.itemType == TYPE_TOOL && holder instanceof InteractionToolHolder) {
            ((InteractionToolHolder) holder).setInfo((InteractionToolItem) item);
        }
    }
}
