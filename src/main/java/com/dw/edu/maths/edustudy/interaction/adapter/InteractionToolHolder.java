/*
 * Shows one tool's picture and its needed quantity in a grid cell. setInfo writes the quantity
 * text and starts the picture load through the image loader, whose callbacks land in toolTarget. A
 * placeholder, an error and a missing picture all go to loadResult with null, which shows the
 * bundled default tool drawable.
 */
package com.dw.edu.maths.edustudy.interaction.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edustudy.R;

/**
 * Binds one tool cell: picture and quantity.
 */
public class InteractionToolHolder extends BaseRecyclerHolder {

    private ImageView mIvTool;
    private TextView mTvQuantity;

    /**
     * There is one target per holder, so a recycled cell reuses the same object for every picture
     * it loads.
     */
    private ITarget<Bitmap> toolTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            // The loader's own placeholder and error drawables are ignored; both cases show the
            // default tool drawable.
            loadResult(null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvTool.setImageBitmap(bitmap);
            } else {
                mIvTool.setImageResource(R.drawable.edustudy_ic_jioajutuozhan);
            }
        }
    };

    public InteractionToolHolder(View itemView) {
        super(itemView);
        mIvTool = itemView.findViewById(R.id.iv_tool);
        mTvQuantity = itemView.findViewById(R.id.tv_tool_quantity);
    }

    public void setInfo(InteractionToolItem item) {
        if (item == null) {
            return;
        }
        // The quantity fills the string resource's format argument; for example, a quantity of 3
        // is formatted into that text as 3.
        mTvQuantity.setText(itemView.getResources().getString(R.string.edustudy_tool_quantity, item.getQuantity()));
        if (item.avatarItem != null) {
            ImageLoader2Utils.loadImage(itemView.getContext(), item.avatarItem, toolTarget);
        } else {
            // With no picture model, the default drawable is set at once, replacing any picture a
            // recycled cell still shows.
            toolTarget.loadResult(null, 0);
        }
    }
}
