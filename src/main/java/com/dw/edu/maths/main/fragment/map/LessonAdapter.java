/*
 * Maps item types to rows: type 0 gets a header holder, type 1 a section holder, and any other
 * type an empty placeholder view, so the list never receives a null holder. Binding checks both
 * the item type and the holder class before casting. For sections it then starts a cover image
 * load into the holder when mContext is set.
 */
package com.dw.edu.maths.main.fragment.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.core.BTImageLoaderUtil;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

public class LessonAdapter extends BaseRecyclerAdapter{
    public Context mContext;

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType==0) {
            View view = inflater.inflate(R.layout.item_today_course_head, parent, false);
            return new HeadHolder(view);
        } else if(viewType==1){
            View view = inflater.inflate(R.layout.item_today_course_section, parent, false);
            return new CourseSectionHolder(view,parent.getContext());
        }
        else {
            // A bare View keeps unknown types from failing. It shows nothing, and binding leaves
            // it untouched.
            return new BaseRecyclerHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item.itemType == 0 && holder instanceof HeadHolder) {
            ((HeadHolder)holder).setInfo((HeadItem) item);
        } else if (item.itemType == 1 && holder instanceof CourseSectionHolder) {
            CourseSectionHolder sectionHolder = (CourseSectionHolder) holder;
            CourseSectionItem course = (CourseSectionItem) item;
            sectionHolder.setInfo(course);
            // Without mContext the text is still bound, but no cover load starts, so the image
            // stays as it was.
            if (mContext == null) {
                return;
            }
            // One dimension resource sets both the requested width and the requested height.
            int displayWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.default_learn_map_img_size);
            new BTImageLoaderUtil.ImageBuilder()
                    .setData(course.getCoverData())
                    .setDisplayWidth(displayWidth)
                    .setDisplayHeight(displayWidth)
                    .setTarget(sectionHolder)
                    .setSquare(false)
                    .build().loadImage(mContext);
        }
    }

    /**
     * The adapter starts with a null item list, and onBindViewHolder returns early until items are
     * set.
     */
    protected LessonAdapter() {
        super(null);
    }


}
