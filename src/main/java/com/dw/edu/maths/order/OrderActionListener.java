package com.dw.edu.maths.order;

import com.dw.edu.maths.dto.mall.api.MallTradePayInfo;
import com.dw.edu.maths.dto.mall.api.edu.EduOrder;

import java.util.List;

/**
 * Actions a caller can trigger on an order. The order is identified by id or passed in whole,
 * together with its payment infos.
 */
public interface OrderActionListener {
    void cancel(Long orderId, Integer reason);

    void pay(List<MallTradePayInfo> tradePayInfos, EduOrder order);

    void confirmReceiver(Long orderId);

    void choosePayMethod(List<MallTradePayInfo> tradePayInfos, EduOrder order);

    void contactService();
}
