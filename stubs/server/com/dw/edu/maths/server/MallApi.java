package com.dw.edu.maths.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the mall part of the app's server (BABY/qbb host: /mall/*, /edu/award/*,
 * /edu/redeem/*, /edu/course/order/pay/get; seeds data/goods.json - course goods, star goods,
 * banners, area items, instalment choices - and data/coupons.json - the coupons every user starts
 * with and the redeem codes). Goods and banner pictures (/mall/pic/<kind>/...) are the placeholders
 * of {@link Server#pictures}.
 *
 * <p>State per user: delivery addresses, orders and trades, the user's copy of the coupons (unused,
 * used; expired by end time), star goods exchanges (stars spent per baby, taken from the stars the
 * study part counts). Orders: 0 to pay, 1 paid and waiting for shipment, 2 shipped, 5 done, 6
 * closed. A trade of orders with something left to pay answers the pay type the user chose (2
 * Alipay, 10 WeChat, 30 instalments) and a pay url for the app's billing library; that billing
 * never reaches this server, so such orders stay unpaid. Only when nothing is left to pay (e.g. a
 * coupon covers it) does the trade answer pay type 20, and /mall/edu/trade/pay completes it here
 * (and enrols the current baby in the course of course goods). Redeem codes name a product; a
 * look-up issues a verify code that the confirm must carry (valid 30 minutes); the confirm enrols
 * the current baby.
 */
public class MallApi implements Server.Module {

    /** The look-up of a redeem code is too old (the app shows its overtime dialog). */
    public static final int RC_REDEEM_OVERTIME = 20000005;
    /** An address holds characters the server does not take. */
    public static final int RC_ILLEGAL_CHAR = 14104;
    /** Not enough stars, out of stock, or a code already used. */
    public static final int RC_NOT_AVAILABLE = 1010;

    private static final long ORDER_PAY_TIME = 30 * 60 * 1000L;
    private static final long VERIFY_TIME = 30 * 60 * 1000L;

    private Server server;
    private JsonObject goodsSeed;
    private JsonObject couponSeed;

    /** uid -> addresses (MallAddress), oldest first. */
    private final Map<Long, List<JsonObject>> addresses = new ConcurrentHashMap<>();
    /** oid -> order as EduOrder reads it, plus "uid". */
    public final Map<Long, JsonObject> orders = new ConcurrentHashMap<>();
    /** tid -> trade (EduTrade) with "uid" and "oids". */
    private final Map<Long, JsonObject> trades = new ConcurrentHashMap<>();
    /** uid -> cpid -> the user's coupon {cpid, model, used, oid}. */
    private final Map<Long, Map<Long, JsonObject>> coupons = new ConcurrentHashMap<>();
    /** code -> {code, courseId, product, usedBy}. */
    private final Map<String, JsonObject> redeemCodes = new ConcurrentHashMap<>();
    /** code -> {verifyCode, uid, time} of the last look-up. */
    private final Map<String, JsonObject> issued = new ConcurrentHashMap<>();
    /** uuid -> star goods (with "stock"). */
    private final Map<String, JsonObject> starGoods = new LinkedHashMap<>();
    /** bid -> stars spent on star goods. */
    private final Map<Long, Integer> spent = new ConcurrentHashMap<>();
    /** uid -> star goods exchanges (AwardItemRedeemRecord), oldest first. */
    private final Map<Long, List<JsonObject>> records = new ConcurrentHashMap<>();

    @Override
    public void register(Server s) {
        server = s;
        goodsSeed = s.seed("goods").getAsJsonObject();
        couponSeed = s.seed("coupons").getAsJsonObject();
        s.pictures("/mall/pic/");
        for (JsonElement e : couponSeed.getAsJsonArray("redeemCodes")) {
            redeemCodes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : goodsSeed.getAsJsonArray("starGoods")) {
            starGoods.put(e.getAsJsonObject().get("uuid").getAsString(), e.getAsJsonObject());
        }

        // ------------------------------------------------------------ areas
        s.get("/mall/area/item/get", req -> {
            JsonArray list = goodsSeed.getAsJsonArray("areaItems");
            return Server.ok().with("list", list).with("count", list.size());
        });

        // ------------------------------------------------------------ addresses
        s.get("/mall/edu/address/list/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            return Server.ok().with("list", new ArrayList<>(addressesOf(uid)));
        });
        s.post("/mall/edu/address/add", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            Server.Res error = checkAddress(str(body, "jsonData"));
            if (error != null) {
                return error;
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", server.nextId());
            a.addProperty("uid", uid);
            a.addProperty("jsonData", str(body, "jsonData"));
            List<JsonObject> list = addressesOf(uid);
            synchronized (list) {
                // the first address is the default one
                boolean isDefault = list.isEmpty() || bool(body, "isDefault");
                a.addProperty("isDefault", isDefault);
                if (isDefault) {
                    clearDefault(list);
                }
                list.add(a);
            }
            return Server.ok().with("address", a);
        });
        s.post("/mall/edu/address/update", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            JsonObject a = address(uid, lng(body, "id"));
            if (a == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            Server.Res error = checkAddress(str(body, "jsonData"));
            if (error != null) {
                return error;
            }
            List<JsonObject> list = addressesOf(uid);
            synchronized (list) {
                if (bool(body, "isDefault")) {
                    clearDefault(list);
                    a.addProperty("isDefault", true);
                }
                a.addProperty("jsonData", str(body, "jsonData"));
            }
            return Server.ok().with("address", a);
        });
        s.post("/mall/edu/address/remove", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject a = address(uid, req.paramLong("id"));
            if (a == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            List<JsonObject> list = addressesOf(uid);
            synchronized (list) {
                list.remove(a);
                if (bool(a, "isDefault") && !list.isEmpty()) {
                    list.get(0).addProperty("isDefault", true);
                }
            }
            return Server.ok().with("address", a);
        });

        // ------------------------------------------------------------ orders
        s.post("/mall/edu/orders/add", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            JsonArray goodsList = new JsonArray();
            if (body.has("goodsList") && body.get("goodsList").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("goodsList")) {
                    JsonObject g = e.getAsJsonObject();
                    JsonObject item = goods(lng(g, "numIId"), lng(g, "modelId"));
                    if (item == null) {
                        return error(Server.RC_NOT_FOUND, "商品不存在");
                    }
                    int num = g.has("num") ? g.get("num").getAsInt() : 1;
                    if (num <= 0 || num > item.get("quantity").getAsInt()) {
                        return error(RC_NOT_AVAILABLE, "商品库存不足");
                    }
                    goodsList.add(orderGoods(item, num));
                }
            }
            if (goodsList.size() == 0) {
                return error(Server.RC_BAD_PARAM, "没有商品");
            }
            JsonObject order = new JsonObject();
            long oid = server.nextId();
            Date now = new Date();
            order.addProperty("oid", oid);
            order.addProperty("uid", uid);
            order.addProperty("num", goodsList.size());
            order.add("createTime", date(now));
            order.add("endTime", date(new Date(now.getTime() + ORDER_PAY_TIME)));
            order.add("goodsList", goodsList);
            order.add("seller", goodsSeed.get("seller").deepCopy());
            order.addProperty("postFee", 0L);
            order.addProperty("payType", 2);
            order.addProperty("source", 0);
            order.addProperty("imUrl", "qbb6url://eduim/chat");
            JsonObject def = defaultAddress(uid);
            if (def != null) {
                order.add("receiver", com.google.gson.JsonParser.parseString(def.get("jsonData").getAsString()));
            }
            setStatus(order, 0);
            orders.put(oid, order);
            return ordersRes(uid, order);
        });
        s.post("/mall/edu/orders/update", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            JsonObject order = order(uid, lng(body, "oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            if (order.get("status").getAsInt() != 0) {
                return error(RC_NOT_AVAILABLE, "订单已支付或已关闭");
            }
            if (body.has("receiver") && body.get("receiver").isJsonObject()) {
                order.add("receiver", body.get("receiver"));
            }
            if (body.has("payType") && !(body.get("payType") instanceof JsonNull)) {
                order.addProperty("payType", payTypeOf(body.get("payType").getAsInt()));
            }
            if (body.has("coupon") && body.get("coupon").isJsonObject()) {
                Server.Res error = applyCoupon(uid, order, lng(body.getAsJsonObject("coupon"), "cpid"));
                if (error != null) {
                    return error;
                }
            }
            return ordersRes(uid, order);
        });
        s.get("/mall/edu/orders/list", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            int count = req.paramInt("count", 20);
            Long start = req.paramLong("startId");
            List<JsonObject> mine = ordersOf(uid);
            // newest first; startId is the last oid the app has
            Collections.reverse(mine);
            JsonArray list = new JsonArray();
            for (JsonObject o : mine) {
                if (start != null && o.get("oid").getAsLong() >= start) {
                    continue;
                }
                if (list.size() >= count) {
                    break;
                }
                list.add(view(o));
            }
            return Server.ok().with("list", list);
        });
        s.get("/mall/edu/order/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject order = order(uid, req.paramLong("oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return ordersRes(uid, order);
        });
        s.post("/mall/edu/order/confirm", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject order = order(uid, req.paramLong("oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            if (order.get("status").getAsInt() != 2) {
                return error(RC_NOT_AVAILABLE, "订单尚未发货");
            }
            order.add("confirmTime", date(new Date()));
            setStatus(order, 5);
            return ordersRes(uid, order);
        });
        s.post("/mall/edu/order/cancel", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            JsonObject order = order(uid, lng(body, "oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            int status = order.get("status").getAsInt();
            if (status != 0 && status != 1) {
                return error(RC_NOT_AVAILABLE, "订单不能取消");
            }
            order.addProperty("remark", str(body, "remark"));
            releaseCoupon(uid, order);
            setStatus(order, 6);
            return ordersRes(uid, order);
        });
        s.get("/mall/edu/order/express/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject order = order(uid, req.paramLong("oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonArray list = new JsonArray();
            if (order.has("invoiceNo")) {
                for (JsonElement e : order.getAsJsonArray("goodsList")) {
                    JsonObject express = new JsonObject();
                    express.add("mallGoods", e);
                    JsonObject info = new JsonObject();
                    info.add("oid", order.get("oid"));
                    info.add("logisticsCompany", order.get("logisticsCompany"));
                    info.add("invoiceNo", order.get("invoiceNo"));
                    info.addProperty("url", logisticsUrl(order.get("oid").getAsLong()));
                    express.add("eduExpressInfo", info);
                    express.add("tracesInfos", order.get("traces"));
                    list.add(express);
                }
            }
            return Server.ok().with("expressList", list);
        });
        s.get("/mall/edu/order/logistics/url/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            long oid = req.paramLong("oid", -1);
            JsonObject order = order(uid, oid);
            JsonObject record = record(uid, oid);
            JsonObject data = new JsonObject();
            if ((order != null && order.has("invoiceNo")) || (record != null && record.has("shipped"))) {
                data.addProperty("url", logisticsUrl(oid));
            } else if (order == null && record == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.ok().with("data", data);
        });

        // ------------------------------------------------------------ trade and pay
        s.post("/mall/edu/trade/add", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            List<JsonObject> mine = new ArrayList<>();
            if (body.has("orders") && body.get("orders").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("orders")) {
                    JsonObject sent = e.getAsJsonObject();
                    JsonObject order = order(uid, lng(sent, "oid"));
                    if (order == null) {
                        return Server.rc(Server.RC_NOT_FOUND);
                    }
                    if (order.get("status").getAsInt() != 0) {
                        return error(RC_NOT_AVAILABLE, "订单已支付或已关闭");
                    }
                    if (sent.has("receiver") && sent.get("receiver").isJsonObject()) {
                        order.add("receiver", sent.get("receiver"));
                    }
                    if (!order.has("receiver") || str(order.getAsJsonObject("receiver"), "address") == null) {
                        return error(Server.RC_BAD_PARAM, "请填写收货地址");
                    }
                    mine.add(order);
                }
            }
            if (mine.isEmpty()) {
                return error(Server.RC_BAD_PARAM, "没有订单");
            }
            if (body.has("coupon") && body.get("coupon").isJsonObject()) {
                Server.Res error = applyCoupon(uid, mine.get(0), lng(body.getAsJsonObject("coupon"), "cpid"));
                if (error != null) {
                    return error;
                }
            }
            int payType = payTypeOf(body.has("payType") && !(body.get("payType") instanceof JsonNull)
                    ? body.get("payType").getAsInt() : mine.get(0).get("payType").getAsInt());
            long payment = 0;
            JsonArray oids = new JsonArray();
            JsonArray orderViews = new JsonArray();
            for (JsonObject order : mine) {
                order.addProperty("payType", payType);
                payment += order.get("payment").getAsLong();
                oids.add(order.get("oid"));
                orderViews.add(view(order));
            }
            JsonObject trade = new JsonObject();
            long tid = server.nextId();
            trade.addProperty("tid", tid);
            trade.addProperty("uid", uid);
            trade.addProperty("status", 1);
            trade.addProperty("payment", payment);
            trade.addProperty("payType", payType);
            trade.add("createTime", date(new Date()));
            trade.addProperty("logTrackInfo", "trade-" + tid);
            trade.add("orders", orderViews);
            trades.put(tid, trade);
            trade.add("oids", oids);

            JsonObject payInfo = new JsonObject();
            if (payment == 0) {
                // nothing left to pay: the server completes the trade itself
                payInfo.addProperty("type", 20);
            } else {
                payInfo.addProperty("type", payType);
                payInfo.addProperty("url", "pay://trade/" + tid + "?type=" + payType + "&amount=" + payment);
                payInfo.addProperty("tradeTitle", mine.get(0).getAsJsonArray("goodsList").get(0).getAsJsonObject().get("title").getAsString());
                if (payType == 30 && str(body, "payExtraInfo") != null) {
                    payInfo.addProperty("data", str(body, "payExtraInfo"));
                }
            }
            JsonObject out = trade.deepCopy();
            out.remove("oids");
            return Server.ok().with("trade", out).with("payInfo", payInfo);
        });
        s.post("/mall/edu/trade/pay", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject trade = trades.get(req.paramLong("tid", -1));
            if (trade == null || trade.get("uid").getAsLong() != uid) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            List<JsonObject> mine = new ArrayList<>();
            long payment = 0;
            for (JsonElement e : trade.getAsJsonArray("oids")) {
                JsonObject order = orders.get(e.getAsLong());
                if (order.get("status").getAsInt() != 0) {
                    return error(RC_NOT_AVAILABLE, "订单已支付或已关闭");
                }
                payment += order.get("payment").getAsLong();
                mine.add(order);
            }
            if (payment > 0) {
                // only what is free is paid here; the rest goes through the billing platform
                return error(RC_NOT_AVAILABLE, "订单尚未支付");
            }
            for (JsonObject order : mine) {
                completePayment(uid, order);
            }
            trade.addProperty("status", 2);
            trade.add("payTime", date(new Date()));
            JsonObject out = trade.deepCopy();
            out.remove("oids");
            return Server.ok().with("trade", out);
        });
        s.get("/edu/course/order/pay/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject item = null;
            Long skuId = req.paramLong("skuId");
            for (JsonElement e : goodsSeed.getAsJsonArray("goods")) {
                if (skuId != null && e.getAsJsonObject().get("modelId").getAsLong() == skuId) {
                    item = e.getAsJsonObject();
                }
            }
            if (item == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonObject info = new JsonObject();
            info.addProperty("successDesc", "你已成功购买「" + item.get("title").getAsString() + "」");
            info.addProperty("addTeacherRemind", "添加老师，领取学习资料");
            info.addProperty("teacherUrl", server.getBaseUrl() + "/mall/web/teacher?skuId=" + skuId);
            return Server.ok().with("successInfo", info);
        });

        // ------------------------------------------------------------ coupons
        s.get("/mall/edu/coupons/list", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            int status = req.paramInt("status", 0);
            Long start = req.paramLong("start");
            JsonArray list = new JsonArray();
            for (JsonObject c : couponsOf(uid).values()) {
                if (couponStatus(c) != status || (start != null && c.get("cpid").getAsLong() <= start)) {
                    continue;
                }
                if (list.size() < 20) {
                    list.add(couponInfo(c));
                }
            }
            return Server.ok().with("couponItems", list);
        });
        s.get("/mall/edu/coupons/list/available", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject order = order(uid, req.paramLong("oid"));
            if (order == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : availableCoupons(uid, order)) {
                list.add(couponInfo(c));
            }
            return Server.ok().with("couponItems", list);
        });

        // ------------------------------------------------------------ redeem codes
        s.get("/edu/redeem/info/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            String code = req.param("code", "").trim();
            if (code.isEmpty()) {
                return error(Server.RC_BAD_PARAM, "请输入兑换码");
            }
            JsonObject c = redeemCodes.get(code);
            if (c == null) {
                return error(Server.RC_NOT_FOUND, "兑换码不存在");
            }
            if (c.has("usedBy")) {
                return error(RC_NOT_AVAILABLE, "兑换码已被使用");
            }
            JsonObject v = new JsonObject();
            v.addProperty("verifyCode", server.randomHex(8));
            v.addProperty("uid", uid);
            v.addProperty("time", System.currentTimeMillis());
            issued.put(code, v);
            JsonObject product = c.getAsJsonObject("product").deepCopy();
            media(product, "picture");
            return Server.ok().with("product", product).with("verifyCode", v.get("verifyCode").getAsString());
        });
        s.post("/edu/redeem/info/confirm", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            String code = str(body, "code");
            JsonObject c = code == null ? null : redeemCodes.get(code);
            JsonObject v = code == null ? null : issued.get(code);
            if (c == null || v == null || v.get("uid").getAsLong() != uid
                    || !v.get("verifyCode").getAsString().equals(str(body, "verifyCode"))) {
                return error(Server.RC_BAD_PARAM, "兑换码校验失败");
            }
            if (System.currentTimeMillis() - v.get("time").getAsLong() > VERIFY_TIME) {
                return error(RC_REDEEM_OVERTIME, "兑换超时");
            }
            JsonObject receiver = body.has("receiver") && body.get("receiver").isJsonObject()
                    ? body.getAsJsonObject("receiver") : null;
            if (receiver == null || str(receiver, "name") == null || str(receiver, "phone") == null
                    || str(receiver, "address") == null) {
                return error(Server.RC_BAD_PARAM, "请填写收货信息");
            }
            if (illegal(str(receiver, "address")) || illegal(str(receiver, "name"))) {
                return error(RC_ILLEGAL_CHAR, null);
            }
            synchronized (c) {
                if (c.has("usedBy")) {
                    return error(RC_NOT_AVAILABLE, "兑换码已被使用");
                }
                c.addProperty("usedBy", uid);
            }
            issued.remove(code);
            Long bid = server.module(UserApi.class).currentBaby(uid);
            if (bid != null) {
                server.module(StudyApi.class).enroll(bid, c.get("courseId").getAsLong(), new Date());
            }
            JsonObject result = new JsonObject();
            result.addProperty("remind", "兑换成功，课程已开通");
            result.addProperty("teachingUrl", server.getBaseUrl() + "/mall/web/teacher?code=" + code);
            result.add("receiver", receiver);
            return Server.ok().with("result", result);
        });

        // ------------------------------------------------------------ star mall
        s.get("/edu/award/mall/get", req -> {
            JsonObject mall = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement e : goodsSeed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                media(b, "picture");
                banners.add(b);
            }
            JsonArray items = new JsonArray();
            for (JsonObject g : starGoods.values()) {
                items.add(baseInfo(g));
            }
            mall.add("banners", banners);
            mall.add("items", items);
            return Server.data(mall);
        });
        s.get("/edu/award/item/detail/info/get", req -> {
            JsonObject g = starGoods.get(req.param("uuid", ""));
            if (g == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonObject d = baseInfo(g);
            d.add("desc", g.get("desc"));
            d.add("suitedDes", g.get("suitedDes"));
            d.addProperty("detailUrl", url(g.get("detailUrl").getAsString()));
            JsonArray imgs = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("itemImgs")) {
                imgs.add(url(e.getAsString()));
            }
            d.add("itemImgs", imgs);
            return Server.data(d);
        });
        s.get("/edu/award/item/redeem/verify", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            return canExchange(uid, starGoods.get(req.param("uuid", "")));
        });
        s.post("/edu/award/item/redeem/confirm", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            JsonObject body = req.jsonObject();
            JsonObject g = starGoods.get(str(body, "itemUuid") == null ? "" : str(body, "itemUuid"));
            JsonObject receiver = body.has("receiver") && body.get("receiver").isJsonObject()
                    ? body.getAsJsonObject("receiver") : null;
            if (receiver == null || str(receiver, "name") == null || str(receiver, "address") == null) {
                return error(Server.RC_BAD_PARAM, "请填写收货信息");
            }
            synchronized (starGoods) {
                Server.Res error = canExchange(uid, g);
                if (!Integer.valueOf(Server.RC_OK).equals(error.get("rc"))) {
                    return error;
                }
                long bid = server.module(UserApi.class).currentBaby(uid);
                spent.merge(bid, g.get("starPrice").getAsInt(), Integer::sum);
                g.addProperty("stock", g.get("stock").getAsInt() - 1);
            }
            JsonObject record = new JsonObject();
            record.addProperty("orderId", server.nextId());
            record.add("redeemTime", date(new Date()));
            record.add("itemInfo", baseInfo(g));
            record.add("receiver", receiver);
            recordsOf(uid).add(record);
            JsonObject result = new JsonObject();
            result.addProperty("remind", "兑换成功，礼品将在 7 个工作日内寄出");
            result.add("receiver", receiver);
            return Server.data(result);
        });
        s.get("/edu/award/item/redeem/record/list/get", req -> {
            Long uid = req.uid();
            if (uid == null) {
                return Server.rc(Server.RC_NEED_SIGNIN);
            }
            // newest first; the cursor is how many records the app already has
            List<JsonObject> list = new ArrayList<>(recordsOf(uid));
            Collections.reverse(list);
            int from = (int) Math.max(0, req.paramLong("cursor", 0));
            int to = Math.min(list.size(), from + req.paramInt("size", 20));
            JsonArray page = new JsonArray();
            for (int i = from; i < to; i++) {
                page.add(list.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("list", page);
            result.addProperty("cursor", to);
            result.addProperty("isMore", to < list.size());
            return Server.data(result);
        });
    }

    // ---------------------------------------------------------------- for tests and other modules

    /** The seller ships a paid order (status 1 to 2) with a tracking number. */
    public void ship(long oid) {
        JsonObject order = orders.get(oid);
        order.addProperty("logisticsCompany", "顺丰速运");
        order.addProperty("invoiceNo", "SF" + oid);
        order.add("expressTime", date(new Date()));
        JsonArray traces = new JsonArray();
        JsonObject t = new JsonObject();
        t.addProperty("acceptTime", Server.gson().toJsonTree(new Date(), Date.class).getAsString());
        t.addProperty("acceptStation", "【北京】已揽收");
        t.addProperty("remark", "已发货");
        traces.add(t);
        order.add("traces", traces);
        setStatus(order, 2);
    }

    /** Stars the baby can still spend in the star mall. */
    public int starBalance(long bid) {
        return server.module(StudyApi.class).starAmount(bid) - spent.getOrDefault(bid, 0);
    }

    /** The user's coupon with this id, or null. */
    public JsonObject coupon(long uid, long cpid) {
        return couponsOf(uid).get(cpid);
    }

    /** The user's orders, oldest first. */
    public List<JsonObject> ordersOf(long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (o.get("uid").getAsLong() == uid) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("oid").getAsLong(), b.get("oid").getAsLong()));
        return list;
    }

    public List<JsonObject> addressesOf(long uid) {
        return addresses.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    // ---------------------------------------------------------------- orders

    private JsonObject goods(Long numIId, Long modelId) {
        for (JsonElement e : goodsSeed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (numIId != null && g.get("numIId").getAsLong() == numIId
                    && (modelId == null || g.get("modelId").getAsLong() == modelId)) {
                return g;
            }
        }
        return null;
    }

    private JsonObject orderGoods(JsonObject item, int num) {
        JsonObject g = new JsonObject();
        g.addProperty("gid", server.nextId());
        g.add("numIId", item.get("numIId"));
        g.add("modelId", item.get("modelId"));
        g.add("title", item.get("title"));
        g.add("desc", item.get("desc"));
        g.add("propSet", item.get("propSet"));
        g.add("custom", item.get("custom"));
        g.addProperty("url", url(item.get("picture").getAsString()));
        g.addProperty("num", num);
        g.add("price", item.get("price"));
        g.addProperty("amount", item.get("price").getAsLong() * num);
        g.addProperty("logTrackInfo", "goods-" + item.get("modelId").getAsLong());
        return g;
    }

    private JsonObject order(long uid, Long oid) {
        JsonObject o = oid == null ? null : orders.get(oid);
        return o != null && o.get("uid").getAsLong() == uid ? o : null;
    }

    private static final String[] STATUS_TEXT = {"等待付款", "等待发货", "已发货", "", "", "交易完成", "交易关闭"};

    private void setStatus(JsonObject order, int status) {
        order.addProperty("status", status);
        order.addProperty("statusText", STATUS_TEXT[status]);
        order.add("updateTime", date(new Date()));
        if (status == 2) {
            JsonObject express = new JsonObject();
            express.addProperty("textLeft", order.get("logisticsCompany").getAsString());
            express.addProperty("textRight", order.get("invoiceNo").getAsString());
            express.addProperty("status", 1);
            express.addProperty("url", "qbb6url://edumall/logisticsPage");
            order.add("orderDetailExpressInfo", express);
            order.addProperty("orderTips", "商品已发出，请注意查收");
        }
    }

    /** Amount, discount (the coupon's fee when its condition is met) and payment in cents. */
    private void price(JsonObject order) {
        long amount = 0;
        for (JsonElement e : order.getAsJsonArray("goodsList")) {
            amount += e.getAsJsonObject().get("amount").getAsLong();
        }
        long discount = 0;
        if (order.has("coupon")) {
            discount = Math.min(amount, order.getAsJsonObject("coupon").getAsJsonObject("model").get("fee").getAsLong());
            order.getAsJsonObject("coupon").addProperty("discount", discount);
        }
        order.addProperty("amount", amount);
        order.addProperty("discount", discount);
        order.addProperty("payment", amount + order.get("postFee").getAsLong() - discount);
    }

    /** The order as the app reads it: priced, with its pay methods. */
    private JsonObject view(JsonObject order) {
        price(order);
        JsonObject v = order.deepCopy();
        v.remove("traces");
        int payType = order.get("payType").getAsInt();
        if (order.get("status").getAsInt() == 0) {
            JsonArray infos = new JsonArray();
            infos.add(payInfo(2, "支付宝", payType, null));
            infos.add(payInfo(10, "微信支付", payType, null));
            infos.add(payInfo(30, "花呗分期", payType, Server.gson().toJson(goodsSeed.get("huabeiFq"))));
            v.add("supportedPayInfos", infos);
        }
        return v;
    }

    private static JsonObject payInfo(int type, String des, int selectedType, String data) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("payTypeDes", des);
        p.addProperty("selected", type == selectedType);
        if (data != null) {
            p.addProperty("data", data);
        }
        return p;
    }

    private static int payTypeOf(int type) {
        // the pay methods offered; anything else falls back to Alipay
        return type == 10 || type == 11 || type == 30 ? type : 2;
    }

    private Server.Res ordersRes(long uid, JsonObject order) {
        JsonObject v = view(order);
        JsonArray list = new JsonArray();
        list.add(v);
        Server.Res res = Server.ok().with("list", list)
                .with("amount", v.get("amount"))
                .with("postfee", v.get("postFee"))
                .with("discount", v.get("discount"))
                .with("payment", v.get("payment"))
                .with("supportedPayInfos", v.get("supportedPayInfos"))
                .with("cancelReasons", goodsSeed.get("cancelReasons"));
        if (order.has("coupon")) {
            res.with("coupon", order.get("coupon"));
        }
        if (order.get("status").getAsInt() == 0) {
            JsonArray items = new JsonArray();
            for (JsonObject c : availableCoupons(uid, order)) {
                JsonObject item = new JsonObject();
                item.add("cpid", c.get("cpid"));
                items.add(item);
            }
            res.with("couponItems", items);
            v.add("couponItems", items);
            JsonObject tip = new JsonObject();
            tip.addProperty("title", "请在 30 分钟内完成支付");
            res.with("orderTip", tip);
        }
        return res;
    }

    private void completePayment(long uid, JsonObject order) {
        order.add("payTime", date(new Date()));
        if (order.has("coupon")) {
            JsonObject c = coupon(uid, order.getAsJsonObject("coupon").get("cpid").getAsLong());
            if (c != null) {
                c.addProperty("used", true);
                c.add("oid", order.get("oid"));
            }
        }
        Long bid = server.module(UserApi.class).currentBaby(uid);
        for (JsonElement e : order.getAsJsonArray("goodsList")) {
            JsonObject item = goods(e.getAsJsonObject().get("numIId").getAsLong(), null);
            if (bid != null && item != null && item.has("courseId")) {
                server.module(StudyApi.class).enroll(bid, item.get("courseId").getAsLong(), new Date());
            }
        }
        setStatus(order, 1);
    }

    // ---------------------------------------------------------------- coupons

    private Map<Long, JsonObject> couponsOf(long uid) {
        return coupons.computeIfAbsent(uid, k -> {
            Map<Long, JsonObject> m = Collections.synchronizedMap(new LinkedHashMap<>());
            for (JsonElement e : couponSeed.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("used", false);
                m.put(c.get("cpid").getAsLong(), c);
            }
            return m;
        });
    }

    /** 0 unused, 1 used, 2 expired. */
    private static int couponStatus(JsonObject c) {
        if (c.get("used").getAsBoolean()) {
            return 1;
        }
        Date end = Server.gson().fromJson(c.getAsJsonObject("model").get("endTime"), Date.class);
        return end != null && end.before(new Date()) ? 2 : 0;
    }

    private List<JsonObject> availableCoupons(long uid, JsonObject order) {
        price(order);
        long amount = order.get("amount").getAsLong();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : couponsOf(uid).values()) {
            if (couponStatus(c) == 0 && c.getAsJsonObject("model").get("condition").getAsLong() <= amount) {
                list.add(c);
            }
        }
        return list;
    }

    /** cpid null: the order takes no coupon. */
    private Server.Res applyCoupon(long uid, JsonObject order, Long cpid) {
        if (cpid == null) {
            order.remove("coupon");
            return null;
        }
        JsonObject c = coupon(uid, cpid);
        if (c == null || !availableCoupons(uid, order).contains(c)) {
            return error(RC_NOT_AVAILABLE, "优惠券不可用");
        }
        JsonObject data = new JsonObject();
        data.add("cpid", c.get("cpid"));
        data.add("oid", order.get("oid"));
        data.add("model", c.get("model"));
        order.add("coupon", data);
        return null;
    }

    private void releaseCoupon(long uid, JsonObject order) {
        if (order.has("coupon")) {
            JsonObject c = coupon(uid, order.getAsJsonObject("coupon").get("cpid").getAsLong());
            if (c != null && order.get("oid").equals(c.get("oid"))) {
                c.addProperty("used", false);
                c.remove("oid");
            }
        }
    }

    /** As EduCouponInfoDTO reads it. */
    private static JsonObject couponInfo(JsonObject c) {
        JsonObject m = c.getAsJsonObject("model");
        JsonObject info = new JsonObject();
        info.add("cpId", c.get("cpid"));
        info.add("title", m.get("title"));
        info.add("scope", m.get("des"));
        info.add("startTime", m.get("startTime"));
        info.add("endTime", m.get("endTime"));
        info.add("fee", m.get("fee"));
        info.add("condition", m.get("condition"));
        info.add("useGuides", m.get("useGuides"));
        info.add("useTitle", m.get("useTitle"));
        info.add("url", m.get("url"));
        return info;
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject address(long uid, Long id) {
        if (id == null) {
            return null;
        }
        for (JsonObject a : addressesOf(uid)) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        return null;
    }

    private JsonObject defaultAddress(long uid) {
        for (JsonObject a : addressesOf(uid)) {
            if (bool(a, "isDefault")) {
                return a;
            }
        }
        return null;
    }

    private static void clearDefault(List<JsonObject> list) {
        for (JsonObject a : list) {
            a.addProperty("isDefault", false);
        }
    }

    /** The address JSON (a Location) needs name, phone, province, city and a street address. */
    private static Server.Res checkAddress(String json) {
        JsonObject loc;
        try {
            loc = json == null ? null : com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            loc = null;
        }
        if (loc == null || str(loc, "name") == null || str(loc, "phone") == null || str(loc, "province") == null
                || str(loc, "city") == null || str(loc, "address") == null) {
            return error(Server.RC_BAD_PARAM, "请填写完整的收货地址");
        }
        if (illegal(str(loc, "address")) || illegal(str(loc, "name"))) {
            return error(RC_ILLEGAL_CHAR, "地址中包含非法字符");
        }
        return null;
    }

    private static boolean illegal(String s) {
        return s != null && (s.contains("<") || s.contains(">"));
    }

    // ---------------------------------------------------------------- star mall

    private JsonObject baseInfo(JsonObject g) {
        JsonObject b = new JsonObject();
        b.add("uuid", g.get("uuid"));
        b.add("title", g.get("title"));
        b.add("propValue", g.get("propValue"));
        b.add("starPrice", g.get("starPrice"));
        b.addProperty("cover", url(g.get("cover").getAsString()));
        b.addProperty("logTrackInfo", "star-" + g.get("uuid").getAsString());
        return b;
    }

    /** rc 0 when the user's current baby has the stars and the goods are in stock. */
    private Server.Res canExchange(long uid, JsonObject g) {
        if (g == null) {
            return Server.rc(Server.RC_NOT_FOUND);
        }
        Long bid = server.module(UserApi.class).currentBaby(uid);
        if (bid == null) {
            return Server.rc(Server.RC_NOT_STUDY_BABY);
        }
        if (g.get("stock").getAsInt() <= 0) {
            return error(RC_NOT_AVAILABLE, "礼品已兑完");
        }
        if (starBalance(bid) < g.get("starPrice").getAsInt()) {
            return error(RC_NOT_AVAILABLE, "星星不够哦，继续学习赚星星吧");
        }
        return Server.ok();
    }

    private List<JsonObject> recordsOf(long uid) {
        return records.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private JsonObject record(long uid, long orderId) {
        for (JsonObject r : recordsOf(uid)) {
            if (r.get("orderId").getAsLong() == orderId) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private String logisticsUrl(long oid) {
        return server.getBaseUrl() + "/mall/web/logistics?oid=" + oid;
    }

    private String url(String path) {
        return path.startsWith("/") ? server.getBaseUrl() + path : path;
    }

    private void media(JsonObject o, String key) {
        if (o.has(key) && !(o.get(key) instanceof JsonNull)) {
            o.addProperty(key, url(o.get(key).getAsString()));
        }
    }

    private static Server.Res error(int rc, String text) {
        Server.Res res = Server.rc(rc);
        if (text != null) {
            res.with("errorInfo", text);
        }
        return res;
    }

    private static JsonElement date(Date d) {
        return Server.gson().toJsonTree(d, Date.class);
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key) instanceof JsonNull) {
            return null;
        }
        String s = o.get(key).getAsString();
        return s.trim().isEmpty() ? null : s;
    }

    private static Long lng(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key) instanceof JsonNull) {
            return null;
        }
        try {
            return o.get(key).getAsLong();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !(o.get(key) instanceof JsonNull) && o.get(key).getAsBoolean();
    }
}
