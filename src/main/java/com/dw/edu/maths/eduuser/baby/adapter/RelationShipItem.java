/*
 * Holds the title, code and id of one RelationshipCode for the relationship list. codeData must
 * not be null, and id is boxed, so RelationShipItemHolder checks it for null.
 */
package com.dw.edu.maths.eduuser.baby.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.baby.RelationshipCode;

public class RelationShipItem extends BaseItem {

    public String name;
    public Integer code;
    public Integer id;

    public RelationShipItem(RelationshipCode codeData, int type) {
        super(type);
        code = codeData.getCode();
        id = codeData.getId();
        name = codeData.getTitle();
    }

}
