/*
 * Adapter for the medal list screen, with a child header row, medal-type title rows and medal
 * cells. The view type comes unchanged from the base adapter's getItemViewType, and bound items
 * come from its items list. When the RecyclerView is a HeadSpringRecyclerView, the header's
 * background top margin follows the pull distance, and on release it animates back to the hidden
 * offset over 200 ms.
 */
package com.dw.edu.maths.setting.medal.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.setting.item.MedalBabyItem;
import com.dw.edu.maths.setting.item.MedalItem;
import com.dw.edu.maths.setting.item.MedalTypeItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.HeadSpringRecyclerView;

import java.util.List;

public class MedalListAdapter extends BaseRecyclerAdapter {

    /**
     * These values are compared against the base adapter's view types in both create and bind.
     * They are static but not final, so reassigning one changes the mapping for every instance.
     */
    public static int TYPE_HEAD = 0;
    public static int TYPE_TYPE_TITLE = 1;
    public static int TYPE_MEDAL = 2;
    public Context context;
    public int maxMargin;
    public int maxHeadHeight;
    public int defaultHeadHeight;

    public MedalListAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
        // Stored as a positive value whatever sign the dimension has. The background's resting top
        // margin is -maxMargin.
        maxMargin = Math.abs(this.context.getResources().getDimensionPixelOffset(R.dimen.max_margin_medal_head));
        maxHeadHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.max_height_medal_head);
        defaultHeadHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.default_height_medal_head);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            View itemView = inflater.inflate(R.layout.item_medal_head, parent, false);
            final ImageView ivMedalBg = itemView.findViewById(R.id.iv_medal_bg);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivMedalBg.getLayoutParams();
            // The header starts at defaultHeadHeight; HeadSpringRecyclerView receives
            // maxHeadHeight as the limit to zoom it to.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeadHeight));
            if (recyclerView instanceof HeadSpringRecyclerView) {
                ((HeadSpringRecyclerView) recyclerView).setZoomView(itemView);
                ((HeadSpringRecyclerView) recyclerView).setMaxHeight(maxHeadHeight);
                ((HeadSpringRecyclerView) recyclerView).setOnDistanceChangedListener(new HeadSpringRecyclerView.OnDistanceChangedListener() {
                    @Override
                    public void onDistanceChanged(int distance) {
                        // With maxMargin 100: distance 0 gives -100, distance 40 gives -60, and
                        // distance 100 or more gives 0, so the background is fully revealed.
                        if (distance > maxMargin) {
                            lp.topMargin = 0;
                        } else {
                            lp.topMargin = -maxMargin + distance;
                        }
                        ivMedalBg.setLayoutParams(lp);
                    }
                });
                ((HeadSpringRecyclerView) recyclerView).setOnActionUpListener(new HeadSpringRecyclerView.OnActionUpListener() {
                    @Override
                    public void onActionUp() {
                        // Captures the margin at release so each animation frame interpolates from
                        // this value.
                        final int originalMargin = lp.topMargin;
                        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(new float[]{0, 1}).setDuration(200);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (float) animation.getAnimatedValue();
                                // With originalMargin -60 and maxMargin 100: fraction 0 gives -60
                                // and fraction 1 gives -60 - 40 = -100. The animation therefore
                                // ends at -maxMargin, and the upper clamp of +maxMargin is only
                                // reached if the margin started at or above it.
                                int targetMargin = originalMargin - (int) (fraction * (originalMargin + maxMargin));
                                if (targetMargin < maxMargin) {
                                    lp.topMargin = targetMargin;
                                } else {
                                    lp.topMargin = maxMargin;
                                }
                                ivMedalBg.setLayoutParams(lp);
                            }
                        });
                        valueAnimator.start();
                    }
                });
            }

            return new MedalBabyHolder(itemView);
        } else if (viewType == TYPE_TYPE_TITLE) {
            View titleView = inflater.inflate(R.layout.item_medal_type, parent, false);
            TextView tvMedalType = titleView.findViewById(R.id.tv_medal_type);
            // Caps the type title at the screen width minus 100 dp.
            tvMedalType.setMaxWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 100));
            return new MedalTypeHolder(titleView);
        } else if (viewType == TYPE_MEDAL) {
            View itemView = inflater.inflate(R.layout.item_medal, parent, false);
            return new MedalItemHolder(itemView);
        }
        // An unrecognised view type gets a bare empty view, and onBindViewHolder binds nothing for
        // that type.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        int viewType = getItemViewType(position);
        List<BaseItem> itemList = items;
        // Positions outside the list are skipped. Each cast below assumes the item's class matches
        // its view type; a mismatch throws ClassCastException.
        if (itemList != null && (position >= 0 && position < itemList.size())) {
            Object object = itemList.get(position);
            if (viewType == TYPE_HEAD) {
                MedalBabyItem medalBabyItem = (MedalBabyItem) object;
                MedalBabyHolder medalBabyHolder = (MedalBabyHolder) holder;
                medalBabyHolder.setInfo(medalBabyItem);
            } else if (viewType == TYPE_TYPE_TITLE) {
                MedalTypeItem medalTypeItem = (MedalTypeItem) object;
                ((MedalTypeHolder) holder).setTypeInfo(medalTypeItem);
            } else if (viewType == TYPE_MEDAL) {
                MedalItem medal = (MedalItem) object;
                ((MedalItemHolder) holder).setInfo(medal);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base adapter, which decides each item's type.
        return super.getItemViewType(position);
    }

}
