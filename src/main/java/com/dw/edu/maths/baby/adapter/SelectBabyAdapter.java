package com.dw.edu.maths.baby.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

/**
 * Selection list mixing baby rows with thin divider rows.
 */
public class SelectBabyAdapter extends BaseRecyclerAdapter {

    public Activity mActivity;
    public static final int TYPE_BABY = 0;
    public static final int TYPE_DIVIDER = 1;
    
    public SelectBabyAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_BABY: {
                View v = inflater.inflate(R.layout.select_baby_list_item, parent, false);
                holder = new BabySelectHolder(v);
                break;
            }
            // Dividers and any unknown view type both become a divider line.
            case TYPE_DIVIDER:
            default: {
                ImageView dividerIv = new ImageView(context);
                dividerIv.setImageResource(R.color.L1);
                // A 24dp inset on each side keeps the line away from the list edges.
                int padding = ScreenUtils.dp2px(context, 24);
                dividerIv.setPadding(padding, 0, padding, 0);
                // The height is 1 pixel, not 1dp, so the line stays one pixel thick on every
                // density.
                dividerIv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                holder = new BaseRecyclerHolder(dividerIv);
                break;
            }
        }
        return (BaseRecyclerHolder) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        if (null == items || (position < 0 || position >= items.size())) {
            return;
        }
        BaseItem item = items.get(position);
        if (null == item) {
            return;
        }
        if (item instanceof BabyItem) {
            BabyItem bitem = (BabyItem) item;
            if (holder instanceof BabySelectHolder) {
                BabySelectHolder babyHolder = (BabySelectHolder) holder;
                babyHolder.setInfo(bitem);
                // Loaded after setInfo so the avatar's display size is already set. The holder
                // receives the bitmap itself.
                ImageLoaderUtil.loadImage(mActivity, item.avatarItem, babyHolder);
            }
        }
    }
}
