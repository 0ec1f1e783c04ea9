/*
 * Response type extending CommonRes that adds a list of MedalCollect entries. The list is null
 * until set, so readers must handle both null and empty.
 */
package com.dw.edu.maths.edubean.medal.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

public class MedalCollectListRes extends CommonRes{

    /**
     * 符合勋章条件列表
     */
    public List<MedalCollect> medalCollectList;

    public List<MedalCollect> getMedalCollectList() {
        return medalCollectList;
    }

    public void setMedalCollectList(List<MedalCollect> medalCollectList) {
        this.medalCollectList = medalCollectList;
    }
}
