/*
 * Recycler adapter for practice and training target cards. Every row is inflated from the target
 * card layout into an ExtensionHolder. Each ExtensionItem in the base adapter's items list is
 * bound to it by position.
 */
package com.dw.edu.maths.edustudy.extension.adapter;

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
 * Target cards of a practice or training section (type 0).
 */
public class ExtensionAdapter extends BaseRecyclerAdapter {

    public ExtensionAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not read, so every row gets a target card holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extension_target_layout, parent, false);
        return new ExtensionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position binds nothing rather than throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Items of any other kind leave the holder showing whatever it was last bound to.
        if (item instanceof ExtensionItem && holder instanceof ExtensionHolder) {
            ((ExtensionHolder) holder).setInfo((ExtensionItem) item);
        }
    }
}
