/*
 * Request body that reports a share: the shared item's id and an integer item type. Both are
 * boxed, so each is null when not set, and nothing checks that the two match.
 */
package com.dw.edu.maths.edubean.commons;

import java.io.Serializable;

/**
 * /edu/common/share/updload: what was shared
 */
public class CommonShareReq implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long itemId;
    public Integer itemType;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }
}
