/*
 * Answer carrying a list of baby profiles. The list is typed as ArrayList and is null until set.
 */
package com.dw.edu.maths.edubean.baby;

import com.dw.edu.maths.edubean.commons.CommonRes;
import java.util.ArrayList;

public class BabyListRes extends CommonRes {

    private ArrayList<BabyData> list;

    public ArrayList<BabyData> getList() {
        return list;
    }

    public void setList(ArrayList<BabyData> list) {
        this.list = list;
    }
}
