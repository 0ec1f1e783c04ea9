/*
 * Builds the learning map list. onCreateViewHolder maps each of the seven TYPE_ constants to a
 * layout and a holder class. onBindViewHolder pairs each holder with the item class it understands
 * and calls its setInfo. The Fragment passed in is handed to most holders, which use it for
 * resources, image loading and starting activities. A view type outside the constants yields an
 * empty plain View.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class MapNewAdapter extends BaseRecyclerAdapter {

    /**
     * These values are the viewType numbers that onCreateViewHolder switches on, so each must stay
     * distinct.
     */
    public static final int TYPE_MAP_HEADER = 0;
    public static final int TYPE_UNIT_FIRST_HEADER = 1;
    public static final int TYPE_SECTION_LEFT = 2;
    public static final int TYPE_SECTION_RIGHT = 3;
    public static final int TYPE_MAP_SECTION_TAIL = 4;
    public static final int TYPE_NOT_FIRST_UNIT_HEADER = 5;
    public static final int TYPE_NEW_SECTION_TAIL = 6;

    /**
     * Shared with every holder created here except NotFirstUnitHeaderHolder.
     */
    public Fragment mFragment;

    public MapNewAdapter(RecyclerView recyclerView, Fragment fragment) {
        super(recyclerView);
        mFragment = fragment;

    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MAP_HEADER) {
            View headerView = layoutInflater.inflate(R.layout.item_learn_map_header_layout, parent, false);
            return new MapNewHeaderHolder(headerView, mFragment);
        } else if (viewType == TYPE_UNIT_FIRST_HEADER) {
            View headerView = layoutInflater.inflate(R.layout.item_learn_map_unit_header_layout, parent, false);
            return new UnitHeaderHolder(headerView, mFragment);
        } else if (viewType == TYPE_SECTION_LEFT) {
            View sectionView = layoutInflater.inflate(R.layout.item_learn_map_unit_left_layout, parent, false);
            return new SectionHolder(sectionView, mFragment);
        } else if (viewType == TYPE_SECTION_RIGHT) {
            View sectionView = layoutInflater.inflate(R.layout.item_learn_map_unit_right_layout, parent, false);
            return new SectionHolder(sectionView, mFragment);
        } else if (viewType == TYPE_MAP_SECTION_TAIL) {
            View sectionTailView = layoutInflater.inflate(R.layout.item_learn_map_medal_layout, parent, false);
            return new MedalHolder(sectionTailView, mFragment);
        } else if (viewType == TYPE_NOT_FIRST_UNIT_HEADER) {
            View notFistHeaderView = layoutInflater.inflate(R.layout.item_learn_map_unit_not_first_header, parent, false);
            return new NotFirstUnitHeaderHolder(notFistHeaderView);
        } else if (viewType == TYPE_NEW_SECTION_TAIL) {
            View tailView = layoutInflater.inflate(R.layout.item_learn_map_new_section_tail_layout, parent, false);
            return new ReviewCourselHolder(tailView, mFragment);
        }
        // Fallback for unknown view types, so creation never returns null.
        View itemView = new View(parent.getContext());
        return new BaseRecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder as it is.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Each branch checks both the holder class and the item class, so a mismatched pair is
        // skipped instead of throwing a ClassCastException.
        if (holder instanceof MapNewHeaderHolder && baseItem instanceof MapHeaderItem) {
            ((MapNewHeaderHolder)holder).setInfo((MapHeaderItem)baseItem);
        } else if (holder instanceof UnitHeaderHolder && baseItem instanceof UnitHeaderItem) {
            ((UnitHeaderHolder)holder).setInfo((UnitHeaderItem) baseItem);
        } else if (holder instanceof SectionHolder && baseItem instanceof SectionItem) {
            ((SectionHolder)holder).setInfo((SectionItem) baseItem);
        } else if (holder instanceof MedalHolder && baseItem instanceof MedalItem) {
            ((MedalHolder)holder).setInfo((MedalItem) baseItem);
        } else if (holder instanceof ReviewCourselHolder && baseItem instanceof ReviewCourseItem) {
            ((ReviewCourselHolder) holder).setInfo((ReviewCourseItem) baseItem);
        }
    }

}
