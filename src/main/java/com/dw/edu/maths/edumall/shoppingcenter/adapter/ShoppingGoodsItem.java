/*
 * Holds the pair of award goods for one list row, left and right, either of which may be null. It
 * also keeps a refresh flag and a tracking string for each side, which ShoppingGoodsHolder does
 * not read when binding.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.award.api.AwardItemBaseInfo;

public class ShoppingGoodsItem extends BaseItem{

    private AwardItemBaseInfo left;
    private AwardItemBaseInfo right;
    private boolean mRefresh;
    private String mLogTrackInfoLeft;
    private String mLogTrackInfoRight;

    /**
     * The tracking strings are copied from each side only here. A side passed as null leaves its
     * string null.
     */
    public ShoppingGoodsItem(int viewType, AwardItemBaseInfo left, AwardItemBaseInfo right) {
        super(viewType);
        this.left = left;
        this.right = right;
        if (left != null) {
            mLogTrackInfoLeft = left.getLogTrackInfo();
        }
        if (right != null) {
            mLogTrackInfoRight = right.getLogTrackInfo();
        }
    }

    public AwardItemBaseInfo getLeft() {
        return left;
    }

    /**
     * Replacing a side does not update mLogTrackInfoLeft, so a caller that swaps goods must also
     * call setLogTrackInfoLeft to keep them matched.
     */
    public void setLeft(AwardItemBaseInfo left) {
        this.left = left;
    }

    public AwardItemBaseInfo getRight() {
        return right;
    }

    /**
     * Like setLeft, this does not refresh mLogTrackInfoRight.
     */
    public void setRight(AwardItemBaseInfo right) {
        this.right = right;
    }

    public boolean isRefresh() {
        return mRefresh;
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public String getLogTrackInfoLeft() {
        return mLogTrackInfoLeft;
    }

    public void setLogTrackInfoLeft(String logTrackInfoLeft) {
        mLogTrackInfoLeft = logTrackInfoLeft;
    }

    public String getLogTrackInfoRight() {
        return mLogTrackInfoRight;
    }

    public void setLogTrackInfoRight(String logTrackInfoRight) {
        mLogTrackInfoRight = logTrackInfoRight;
    }
}
