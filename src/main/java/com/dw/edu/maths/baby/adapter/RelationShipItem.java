package com.dw.edu.maths.baby.adapter;

import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.baby.RelationshipCode;

public class RelationShipItem extends BaseItem {

    public String name;
    public Integer code;
    public Integer id;

    /**
     * codeData must be non-null. code and id stay boxed and may be null.
     */
    public RelationShipItem(RelationshipCode codeData, int type) {
        super(type);
        code = codeData.getCode();
        id = codeData.getId();
        name = codeData.getTitle();
    }

}
