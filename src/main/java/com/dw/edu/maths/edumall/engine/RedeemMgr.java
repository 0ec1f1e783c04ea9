/*
 * Starts the two redeem code requests on the shared RPC client and returns the request id that the
 * client hands back. Callers match a reply to its request by that id. CouponExchangeActivity does
 * this for the lookup by listening on the same "/edu/redeem/info/get" path and comparing the
 * message's requestId.
 */
package com.dw.edu.maths.edumall.engine;

import android.os.Bundle;

import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoConfirm;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoConfirmRes;
import com.dw.edu.maths.edubean.redeem.api.RedeemInfoRes;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换码相关: look up a redeem code, then confirm the exchange with a receiver.
 */
public class RedeemMgr extends BaseMgr {
    public RedeemMgr() {
        super("RPC-RedeemMgr");
    }

    /**
     * 查询兑换码对应的商品
     *
     * @param code 兑换码
     */
    public int getRedeemInfo(String code) {
        // Capacity 1 fits the single "code" query parameter.
        Map<String, Object> params = new HashMap<>(1);
        params.put("code", code);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // GET call. The reply is parsed as RedeemInfoRes, and the returned id is the value a
        // screen keeps in order to recognise its own reply message.
        return mRPCClient.runGetHttps("/edu/redeem/info/get", params, RedeemInfoRes.class, listener, null);
    }

    /**
     * 确认兑换
     *
     * @param confirm 收货人, 校验码和兑换码
     */
    public int confirmExchange(RedeemInfoConfirm confirm) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // POST call with no parameter map. The confirm object carries the receiver and both codes,
        // and the reply type is RedeemInfoConfirmRes. The returned id again identifies the reply.
        return mRPCClient.runPostHttps("/edu/redeem/info/confirm", null, confirm, RedeemInfoConfirmRes.class, listener);
    }
}
