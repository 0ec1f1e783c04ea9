package com.dw.edu.maths.edumall.order;

import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;

import java.util.List;

/**
 * Actions a caller can trigger on an order. The order is identified by id or passed in whole
 * (it carries its supported payment infos).
 */
public interface OrderActionListener {
    void cancel(Long orderId, Integer reason);

    void pay(EduOrder order);

    void confirmReceiver(Long orderId);

    void choosePayMethod(List<MallTradePayInfo> tradePayInfos, EduOrder order);

    void contactService();
}
