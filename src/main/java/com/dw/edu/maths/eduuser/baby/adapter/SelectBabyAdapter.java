/*
 * Builds the bind-baby carousel rows. onCreateViewHolder turns each view type into a baby card, a
 * centring spacer, the create card or a divider, and onBindViewHolder fills only baby cards. A
 * baby card gets its data through BabySelectHolder.setInfo and then starts its avatar load with
 * the holder as image target. The spacer, create card and divider carry no data and are never
 * bound. The spacer's width depends on the screen width when the holder is created.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Baby cards of the bind-baby carousel: a leading spacer (so the first card can sit in the
 * middle), one card per baby, then the "create baby" card.
 */
public class SelectBabyAdapter extends BaseRecyclerAdapter {

    /**
     * Passed to ImageLoaderUtil as the context for each avatar load.
     */
    public Activity mActivity;
    public static final int TYPE_BABY = 0;
    public static final int TYPE_SPACE = 1;
    public static final int TYPE_CREATE = 2;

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
            case TYPE_SPACE: {
                // Half of the room left beside a card, so the first card can be centred.
                View spaceView = new View(context);
                int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.bind_baby_card_width);
                // For example, a 1080 px screen and a 600 px card give (1080 - 600) / 2 = 240 px.
                // A card wider than the screen gives a negative width, which Math.max clamps to 0,
                // and the spacer fills the parent's height.
                int width = (ScreenUtils.getScreenWidth(context) - cardWidth) / 2;
                spaceView.setLayoutParams(new RecyclerView.LayoutParams(Math.max(width, 0), ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new BaseRecyclerHolder(spaceView);
                break;
            }
            case TYPE_CREATE: {
                View v = inflater.inflate(R.layout.select_baby_create_item, parent, false);
                holder = new BaseRecyclerHolder(v);
                break;
            }
            // Any unknown view type becomes a divider line.
            default: {
                ImageView dividerIv = new ImageView(context);
                // A colour resource as the image, 24 dp of padding on each side and a height of 1
                // px make a thin, inset line across the full width.
                dividerIv.setImageResource(R.color.L1);
                int padding = ScreenUtils.dp2px(context, 24);
                dividerIv.setPadding(padding, 0, padding, 0);
                dividerIv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                holder = new BaseRecyclerHolder(dividerIv);
                break;
            }
        }
        return (BaseRecyclerHolder) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list, a position outside it or a null entry leaves the holder untouched.
        if (null == items || (position < 0 || position >= items.size())) {
            return;
        }
        BaseItem item = items.get(position);
        if (null == item) {
            return;
        }
        // Only a BabyItem in a BabySelectHolder is bound; spacer, create and divider rows fall
        // through here.
        if (item instanceof BabyItem) {
            BabyItem bitem = (BabyItem) item;
            if (holder instanceof BabySelectHolder) {
                BabySelectHolder babyHolder = (BabySelectHolder) holder;
                babyHolder.setInfo(bitem);
                // Called after setInfo, so the avatar's size is already set and the default image
                // that setInfo puts in place is replaced only by a loaded bitmap.
                ImageLoaderUtil.loadImage(mActivity, bitem.avatarItem, babyHolder);
            }
        }
    }
}
