/*
 * Holds one tool for the tool grid: the quantity needed and a file model built from the picture
 * address. When a model is created, its display width and height are both set to the square tool
 * size dimension, so the loader gets the size the cell shows.
 */
package com.dw.edu.maths.edustudy.interaction.adapter;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edustudy.R;

/**
 * One tool of the interaction's tool box: its picture and how many are needed.
 */
public class InteractionToolItem extends BaseItem {

    private int mQuantity;

    public InteractionToolItem(int itemType, Context context, String picture, int quantity) {
        super(itemType);
        mQuantity = quantity;
        avatarItem = FileModelCreator.createFileModel(picture);
        // The size is only set when a model exists; without one, the holder falls back to its
        // default drawable.
        if (avatarItem != null) {
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.edustudy_interaction_tool_size);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.edustudy_interaction_tool_size);
        }
    }

    public int getQuantity() {
        return mQuantity;
    }
}
