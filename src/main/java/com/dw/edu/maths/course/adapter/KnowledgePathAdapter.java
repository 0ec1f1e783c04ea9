/*
 * Adapter for the knowledge path list, which has two row types: section titles
 * (KnowledgePathTitleItem) and path entries (KnowledgePathItem). onCreateViewHolder picks the
 * layout and holder from the view type. onBindViewHolder reads the shared items list from
 * BaseRecyclerAdapter and sends each item to the holder that matches its itemType.
 */
package com.dw.edu.maths.course.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class KnowledgePathAdapter extends BaseRecyclerAdapter {
    /**
     * These values must match both the itemType given to each item's constructor and the view type
     * that BaseRecyclerAdapter reports.
     */
    public static final int TYPE_PATH_ITEM = 0;
    public static final int TYPE_PATH_TITLE = 1;

    public KnowledgePathAdapter(RecyclerView view) {
        super(view);
    }

    @Override
    @NonNull
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        BaseRecyclerHolder holder;
        if (viewType == TYPE_PATH_ITEM) {
            View itemView = inflater.inflate(R.layout.item_knowledge_path_item_layout, parent, false);
            holder = new KnowledgePathItemHolder(itemView);
        } else if (viewType == TYPE_PATH_TITLE) {
            View itemView = inflater.inflate(R.layout.item_knowledge_path_title_layout, parent, false);
            holder = new KnowledgePathTitleHolder(itemView);
        } else {
            View itemView = new View(context);
            holder = new BaseRecyclerHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // this.items is owned by BaseRecyclerAdapter; it is read into a local only for the checks
        // below.
        List<BaseItem> items = this.items;
        // A null list or a position out of range binds nothing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Both the item type and the holder class are checked; an item marked TYPE_PATH_ITEM must
        // still be a KnowledgePathItem, or the cast throws ClassCastException.
        if (item.itemType == TYPE_PATH_ITEM && holder instanceof KnowledgePathItemHolder) {
            KnowledgePathItem pathItem = (KnowledgePathItem) item;
            ((KnowledgePathItemHolder) holder).setInfo(pathItem);
        } else if (item.itemType == TYPE_PATH_TITLE && holder instanceof KnowledgePathTitleHolder){
            // In the same way, an item marked TYPE_PATH_TITLE must be a KnowledgePathTitleItem.
            KnowledgePathTitleItem pathTitleItem = (KnowledgePathTitleItem) item;
            ((KnowledgePathTitleHolder) holder).setInfo(pathTitleItem);
        }
    }
}
