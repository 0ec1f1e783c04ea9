package com.dw.edu.maths.edustudy.extension.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;

/**
 * One teaching tool picture of a practice or training section.
 */
public class ExtensionToolItem extends BaseItem {

    public ExtensionToolItem(int itemType, String url) {
        super(itemType);
        avatarItem = FileModelCreator.createFileModel(url);
    }
}
