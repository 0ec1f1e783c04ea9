/*
 * Adapter for the my-baby list. A row of view type 0 gets a MyBabyItemHolder, and any other type
 * gets an empty placeholder View. Binding fills a BabyItem into its holder and wires the holder's
 * edit button to the abstract onBabyItemEditClick. It then starts the avatar load with the holder
 * as target. Subclasses supply the edit action.
 */
package com.dw.edu.maths.baby.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.eduuser.baby.adapter.BabyItem;

public abstract class MyBabyListAdapter extends BaseRecyclerAdapter {
    
    /**
     * Passed to ImageLoaderUtil as the context for each avatar load.
     */
    public Activity mActivity;
    public static final int TYPE_BABY = 0;

    public MyBabyListAdapter(Activity activity, RecyclerView recyclerView) {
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
                View v = inflater.inflate(R.layout.item_my_baby_list, parent, false);
                holder = new MyBabyItemHolder(v);
                break;
            }
            default: {
                // Unknown view types get a bare View so creation never returns null; such rows
                // have nothing to bind.
                View v = new View(context);
                holder = new BaseRecyclerHolder(v);
                break;
            }
        }
        return (BaseRecyclerHolder) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list, an out-of-range position or a null entry leaves the holder as it is rather
        // than throwing.
        if (null == items || (position < 0 || position >= items.size())) {
            return;
        }
        BaseItem item = items.get(position);
        if (null == item) {
            return;
        }
        if (item instanceof BabyItem) {
            BabyItem bitem = (BabyItem) item;
            if (holder instanceof MyBabyItemHolder) {
                MyBabyItemHolder babyHolder = (MyBabyItemHolder) holder;
                // setInfo runs before loadImage, so the gender flag used by the default avatar and
                // the avatar's display size are set before the load is started.
                babyHolder.setInfo(bitem);
                // A fresh listener on each bind replaces the previous one and forwards whatever
                // bid the holder reports.
                babyHolder.setOnEditClickListener(new MyBabyItemHolder.OnBabyEditClickListener() {
                    @Override
                    public void onBabyEditClick(long bid) {
                        onBabyItemEditClick(bid);
                    }
                });
                ImageLoaderUtil.loadImage(mActivity, bitem.avatarItem, babyHolder);
            }
        }
    }

    public abstract void onBabyItemEditClick(long bid);
}
