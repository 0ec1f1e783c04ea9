/*
 * Adapter for a relationship picker. Every row, whatever its view type, uses
 * RelationShipItemHolder. Binding passes each RelationShipItem together with the currently chosen
 * id so the holder can mark the match. mRelationShipId is the single selection shared by all rows.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class RelationShipAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_NORMAL = 0;
    /**
     * Compared against RelationShipItem.id, not its code; only a row whose id equals this value
     * shows the check.
     */
    public int mRelationShipId;

    public RelationShipAdapter(RecyclerView recycler, int id) {
        super(recycler);
        mRelationShipId = id;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_baby_relation_ship_layout, parent, false);
        holder = new RelationShipItemHolder(v);
        return (BaseRecyclerHolder) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list, an out-of-range position, a null entry or an item that is not a
        // RelationShipItem leaves the row unbound.
        if (null == items || (position < 0 || position >= items.size())) {
            return;
        }
        BaseItem item = items.get(position);
        if (null == item) {
            return;
        }
        if (item instanceof RelationShipItem) {
            RelationShipItem bitem = (RelationShipItem) item;
            if (holder instanceof RelationShipItemHolder) {
                RelationShipItemHolder babyHolder = (RelationShipItemHolder) holder;
                babyHolder.setInfo(bitem, mRelationShipId);
            }
        }
    }

    /**
     * Only stores the new id; rows already on screen keep their old mark until they are bound
     * again.
     */
    public void setRelationShipId(int id) {
        mRelationShipId = id;
    }
}
