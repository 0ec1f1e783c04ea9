/*
 * Serializable data holder for a cart tip that combines an amount with three texts: prefix,
 * delivery and suffix. Each is readable and writable both through its public field and through a
 * getter and setter pair.
 */
package com.dw.edu.maths.edubean.mall.api.sale;

import com.dw.edu.maths.edubean.base.BaseObject;

public class SaleCartAddOnTip extends BaseObject {
    public static final long serialVersionUID = 8767201733364274948L;

    /**
     * amount is a boxed Long, so it is null until set and must be checked before unboxing or doing
     * arithmetic with it.
     */
    public Long amount;//删减的金额
    public String prefixDes;//前缀文案
    public String deliveryDes;//交付文案
    public String affixDes;//后缀文案

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getPrefixDes() {
        return prefixDes;
    }

    public void setPrefixDes(String prefixDes) {
        this.prefixDes = prefixDes;
    }

    public String getDeliveryDes() {
        return deliveryDes;
    }

    public void setDeliveryDes(String deliveryDes) {
        this.deliveryDes = deliveryDes;
    }

    public String getAffixDes() {
        return affixDes;
    }

    public void setAffixDes(String affixDes) {
        this.affixDes = affixDes;
    }
}
