/*
 * Order and goods status checks. isFarawayLocal is true only for status 9, and false for null
 * goods or a null status. commented is true when every non-null goods item has a nonzero commented
 * flag, and also when the list is null or empty.
 */
package com.dw.edu.maths.edumall.order;

import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;

import java.util.List;

public class MallUtils {

    public static boolean isFarawayLocal(MallGoods goods) {
        if (goods != null && goods.getStatus() != null) {
            return isFarawayLocal(goods.getStatus().intValue());
        } else {
            return false;
        }
    }

    public static boolean commented(EduOrder order) {
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null) {
            for (MallGoods goods : goodsList) {
                if (goods != null && (goods.getCommented() == null || goods.getCommented() == 0)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    public static boolean isFarawayLocal(int status) {
        return status == 9;
    }

}
