/*
 * Recycler adapter for the today study list. It maps each view-type constant to a layout and a
 * holder, and binds each BaseItem to the holder made for its type. Binding checks both
 * item.itemType and the holder's class before casting, so an item's itemType must match its class,
 * for example TYPE_FINISH_INFO for a TodayFinishItem. When section and teaching-tool rows are
 * attached to the window, the adapter registers the row view for analytics exposure, using the
 * item last bound to that holder.
 */
package com.dw.edu.maths.edustudy.today;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

import java.util.HashMap;

public class TodayNewAdapter extends BaseRecyclerAdapter {

    /**
     * These values are the view types the items carry. Types 1 to 4 have no branch in
     * onCreateViewHolder and fall through to its final else.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TOOLS = 5;
    public static final int TYPE_MSG = 6;
    public static final int TYPE_SECTION_ITEM = 7;
    public static final int TYPE_TEACHING_TOOLS = 8;
    public static final int TYPE_EMPTY_BOTTOM = 9;
    public static final int TYPE_FINISH_INFO = 10;
    public static final int TYPE_FINISH_BOTTOM = 11;


    public TodayNewAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Each branch inflates with attachToRoot false, because RecyclerView adds the row view to
        // the parent itself.
        if (viewType == TYPE_TITLE) {
            itemView = layoutInflater
                    .inflate(R.layout.item_course_begin_title_layout, parent, false);
            return new TodayBeginHeaderHolder(itemView);
        } else if (viewType == TYPE_TOOLS) {
            itemView = layoutInflater
                    .inflate(R.layout.item_course_begin_tools_layout, parent, false);
            return new TodayBeginToolsHolder(itemView);
        } else if (viewType == TYPE_MSG) {
            itemView = layoutInflater.inflate(R.layout.item_course_msg_layout, parent, false);
            return new TodayBubbleHolder(itemView);
        } else if (viewType == TYPE_SECTION_ITEM) {
            itemView = layoutInflater.inflate(R.layout.item_course_section_layout, parent, false);
            return new TodaySectionHolder(itemView);
        } else if (viewType == TYPE_TEACHING_TOOLS) {
            itemView = layoutInflater
                    .inflate(R.layout.item_today_teach_tool_layout, parent, false);
            return new TodayTeachToolHolder(itemView);
        } else if (viewType == TYPE_EMPTY_BOTTOM) {
            // The empty-bottom row carries no data, so a plain BaseRecyclerHolder is enough and
            // onBindViewHolder has no branch for it.
            itemView = layoutInflater
                    .inflate(R.layout.item_today_teach_bottom_layout, parent, false);
            return new BaseRecyclerHolder(itemView);
        } else if (viewType == TYPE_FINISH_INFO) {
            itemView = layoutInflater
                    .inflate(R.layout.item_today_finish_layout, parent, false);
            return new TodayFinishHolder(itemView);
        } else if (viewType == TYPE_FINISH_BOTTOM) {
            itemView = layoutInflater
                    .inflate(R.layout.item_today_finish_bottom_layout, parent, false);
            return new TodayFinishBottomHolder(itemView);
        } else {
            return new BaseRecyclerHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Binding before items is set, or with a position outside the list, returns early and
        // leaves the holder untouched.
        if (null == items || position < 0 || position >= items.size()) return;

        BaseItem item = items.get(position);
        // The holder check guards the holder cast, but the item cast still relies on the item's
        // class matching its itemType. A TYPE_TITLE item that is not a TodayBeginHeaderItem throws
        // ClassCastException here.
        if (item.itemType == TYPE_TITLE && holder instanceof TodayBeginHeaderHolder) {
            TodayBeginHeaderItem headerItem = (TodayBeginHeaderItem) item;
            TodayBeginHeaderHolder headerHolder = (TodayBeginHeaderHolder) holder;
            headerHolder.setInfo(headerItem);
        } else if (item.itemType == TYPE_TOOLS && holder instanceof TodayBeginToolsHolder) {
            TodayBeginToolsItem toolsItem = (TodayBeginToolsItem) item;
            TodayBeginToolsHolder toolsHolder = (TodayBeginToolsHolder) holder;
            toolsHolder.setInfo(toolsItem);
        } else if (item.itemType == TYPE_MSG && holder instanceof TodayBubbleHolder) {
            TodayBubbleHolder bubbleHolder = (TodayBubbleHolder) holder;
            TodayBubbleItem bubbleItem = (TodayBubbleItem) item;
            bubbleHolder.setInfo(bubbleItem);
        } else if (item.itemType == TYPE_SECTION_ITEM && holder instanceof TodaySectionHolder) {
            TodaySectionHolder sectionHolder = (TodaySectionHolder) holder;
            TodaySectionItem sectionItem = (TodaySectionItem) item;
            sectionHolder.setInfo(sectionItem);
        } else if (item.itemType == TYPE_TEACHING_TOOLS &&
                holder instanceof TodayTeachToolHolder) {
            TodayTeachToolHolder teachToolHolder = (TodayTeachToolHolder) holder;
            TodayTeachToolItem teachToolItem = (TodayTeachToolItem) item;
            teachToolHolder.setInfo(teachToolItem);
        } else if (item.itemType == TYPE_FINISH_INFO && holder instanceof TodayFinishHolder) {
            TodayFinishHolder finishHolder = (TodayFinishHolder) holder;
            TodayFinishItem finishItem = (TodayFinishItem) item;
            finishHolder.setInfo(finishItem);
        } else if (item.itemType == TYPE_FINISH_BOTTOM && holder instanceof TodayFinishBottomHolder) {
            TodayFinishBottomHolder bottomHolder = (TodayFinishBottomHolder) holder;
            TodayFinishBottomItem bottomItem = (TodayFinishBottomItem) item;
            bottomHolder.setInfo(bottomItem);
        }
    }

    /**
     * This runs each time a row is attached, not only on the first bind. getItem returns the item
     * from the holder's last non-null setInfo, or null if it never had one, and a null item skips
     * the analytics call.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof TodaySectionHolder) {
            TodaySectionItem item = ((TodaySectionHolder) holder).getItem();
            if (item != null) {
                // Section rows pass the track info copied from their CourseStudyItem and no extra
                // arguments.
                AliAnalytics.monitorStudyView(holder.itemView, item.getPageName(), item.getLogTrackInfoV2(), null);
            }
        } else if (holder instanceof TodayTeachToolHolder) {
            TodayTeachToolItem item = ((TodayTeachToolHolder) holder).getItem();
            if (item != null) {
                // Teaching-tool rows add two fixed arguments; the initial capacity of 2 matches
                // the two entries.
                HashMap<String, String> args = new HashMap<>(2);
                args.put("Type2", "fixedType");
                args.put("Id2", "Expand_play");
                AliAnalytics.monitorStudyView(holder.itemView, item.getPageName(), item.logTrackInfoV2, args);
            }
        }

    }
}
