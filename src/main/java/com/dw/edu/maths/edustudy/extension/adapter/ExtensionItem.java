/*
 * Plain data for one target card, built once through the constructor and read by ExtensionHolder
 * through its getters. There are no setters, but the practice list is kept as given.
 */
package com.dw.edu.maths.edustudy.extension.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

import java.util.List;

/**
 * One practice/training target card: its order label, title, practice count, the practice lines
 * and the target's content (shown when showContent is set).
 */
public class ExtensionItem extends BaseItem {

    private String mOrder;
    private String mTitle;
    private String mItemNumber;
    /**
     * The list is stored as passed in, not copied, so later changes by the caller show the next
     * time the card is bound.
     */
    private List<String> mPracticeItems;
    private String mContent;
    /**
     * When false, ExtensionHolder hides the content even if it has text.
     */
    private boolean mShowContent;

    public ExtensionItem(int itemType, String order, String title, String itemNumber, List<String> practiceItems,
                         String content, boolean showContent) {
        super(itemType);
        mOrder = order;
        mTitle = title;
        mItemNumber = itemNumber;
        mPracticeItems = practiceItems;
        mContent = content;
        mShowContent = showContent;
    }

    public String getOrder() {
        return mOrder;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getItemNumber() {
        return mItemNumber;
    }

    public List<String> getPracticeItems() {
        return mPracticeItems;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isShowContent() {
        return mShowContent;
    }
}
