/*
 * Builds the rows of a RecyclerView page from BaseItem entries whose itemType picks the row kind:
 * header picture, teacher card, or a title-and-content block. onCreateViewHolder inflates one
 * layout per view type and sizes the header to the screen width. onBindViewHolder checks both the
 * item's type and the holder's class before casting, then fills text and starts image loads. The
 * items list and recyclerView come from BaseRecyclerAdapter.
 */
package com.dw.edu.maths.extension;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.base.StringItem;
import com.dw.edu.maths.interaction.ButtonHolder;
import com.dw.edu.maths.interaction.TeacherHolder;
import com.dw.edu.maths.interaction.TeacherItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.HeadSpringRecyclerView;

/**
 * 课外拓展页面adapter
 */
public class ExtensionAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_HEAD = 0;
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_TOOL = 2;
    public static final int TYPE_INTRODUCTION = 3;

    /**
     * Used to resolve title strings and as the context for teacher avatar loads during binding.
     */
    public Activity mActivity;

    public ExtensionAdapter(Activity activity, RecyclerView recyclerView){
        super(recyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseRecyclerHolder recyclerHolder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        RecyclerView.LayoutParams layoutParams;
        if(viewType == TYPE_HEAD){
            recyclerHolder = new HeadPicHolder(view = inflater.inflate(R.layout.item_extension_item_head, parent, false));
            // Keeps a 375:462 width-to-height ratio, multiplying before dividing to keep integer
            // precision; a 750 px wide screen gives 462*750/375 = 924 px.
            int height = 462 * ScreenUtils.getScreenWidth(context) / 375;

            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(layoutParams);
            // Only a HeadSpringRecyclerView receives the header as its zoom view; with any other
            // RecyclerView the header is a plain fixed-height row.
            if(recyclerView instanceof HeadSpringRecyclerView){
                ((HeadSpringRecyclerView) recyclerView).setZoomView(view);
            }
        }else if(viewType == TYPE_TEACHER){
            recyclerHolder = new TeacherHolder(view = inflater.inflate(R.layout.item_teacher, parent, false));
        }else if(viewType == TYPE_TOOL || viewType == TYPE_INTRODUCTION){
            // Tool and introduction rows share one layout, and binding tells them apart by
            // itemType.
            recyclerHolder = new ExtensionContentHolder(view = inflater.inflate(R.layout.item_extension_item_content, parent, false));
        }else{
            // Unknown view types get a bare empty View, so null is never returned; no bind branch
            // matches this holder, so it stays blank.
            recyclerHolder = new BaseRecyclerHolder(new View(context));
        }
        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder untouched.
        if(items != null && position >= 0 && position < items.size()){
            BaseItem item = items.get(position);
            if(item.itemType == TYPE_HEAD && holder instanceof HeadPicHolder){
                // Assumes every TYPE_HEAD item is an ExtensionHeadItem; another class with that
                // type would throw ClassCastException here.
                ExtensionHeadItem headItem = (ExtensionHeadItem) item;
                ((HeadPicHolder) holder).setInfo(headItem);
                ImageLoaderUtil.loadImage(headItem.picItem, ((HeadPicHolder) holder).getImageView());
            }else if(item.itemType == TYPE_TEACHER && holder instanceof TeacherHolder){
                TeacherItem teacherItem = (TeacherItem) item;
                ((TeacherHolder) holder).setInfo(teacherItem);
                ImageLoaderUtil.loadImage(mActivity, teacherItem.avatarItem, (TeacherHolder)holder);
            }else if(holder instanceof ExtensionContentHolder){
                if(item instanceof StringItem){
                    // Only tool rows show the divider and all other StringItems hide it, which is
                    // needed because a recycled holder keeps its last visibility.
                    if(item.itemType == TYPE_TOOL){
                        ((ExtensionContentHolder) holder).setTitle(mActivity.getString(R.string.str_practise_tool));
                        ((ExtensionContentHolder)holder).showDivider();
                    }else{
                        ((ExtensionContentHolder) holder).setTitle(mActivity.getString(R.string.str_practise_introduction));
                        ((ExtensionContentHolder)holder).hideDivider();
                    }
                    ((ExtensionContentHolder) holder).setContent(((StringItem)item).mTitle);
                }
            }else if(holder instanceof ButtonHolder){
                if(item instanceof StringItem){
                    ((ButtonHolder) holder).setText(((StringItem) item).mTitle);
                }
            }
        }
    }
}
