/*
 * Manages the mall features: it sends address, order, trade and express requests through the
 * inherited RPC client, keeps short-lived order and payment-method data, and builds an in-memory
 * province, city and area lookup from area items. The area lookup is built either from
 * BTLocationUtils (on a background executor or on the caller's thread) or from a server response,
 * always while holding this instance's monitor. makeProvinces must run before makeCitiesOrAreas,
 * because the city-or-area split looks up province ids in mProvinces. needRefreshAreaItems and
 * requestMallAreaItems share the persisted last-fetch time, which gates a refresh to once every 24
 * hours.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;

import com.dw.btime.engine.BTInitExecutor;
import com.dw.btime.engine.BaseMgr;
import com.dw.edu.maths.dto.mall.MallAddress;
import com.dw.edu.maths.dto.mall.MallAddressListRes;
import com.dw.edu.maths.dto.mall.api.AreaItem;
import com.dw.edu.maths.dto.mall.api.AreaItemListRes;
import com.dw.edu.maths.dto.mall.api.MallAddressRes;
import com.dw.edu.maths.dto.mall.api.MallGoods;
import com.dw.edu.maths.dto.mall.api.MallOrderCancelRequest;
import com.dw.edu.maths.dto.mall.api.MallTradePayInfo;
import com.dw.edu.maths.dto.mall.api.edu.EduOrder;
import com.dw.edu.maths.dto.mall.api.edu.EduOrderExpressRes;
import com.dw.edu.maths.dto.mall.api.edu.EduOrderListRes;
import com.dw.edu.maths.dto.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.dto.mall.api.edu.EduTrade;
import com.dw.edu.maths.dto.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.engine.dao.MallAddressDao;
import com.dw.edu.maths.engine.dao.MallAreaItemDao;
import com.dw.edu.maths.util.BTLocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城相关接口
 */

public class MallMgr extends BaseMgr {

    public Context mContext;
    /**
     * Payment methods taken from the last successful addEduOrder response; getPayInfors replaces
     * it with a default list when it is null or empty.
     */
    public List<MallTradePayInfo> payInfors;      // 临时支付方式列表
    /**
     * Read by getTempOrderList, which returns null when this is null; cleared by
     * clearTempOrderCache and deleteAll.
     */
    public EduOrdersRes mTempOrdersRes;// 临时订单列表
    /**
     * Checked by id in getAddress before it falls back to the database.
     */
    public ArrayList<MallAddress> mAddrCache;

    /**
     * Items whose supperId is 0. Created lazily by makeProvinces, and emptied, never set back to
     * null, by clearAreaItems.
     */
    public ArrayList<AreaItem> mProvinces;
    /**
     * Keyed by province id: each list holds the items whose supperId matches an id in mProvinces.
     */
    public SparseArrayCompat<ArrayList<AreaItem>> mCities;
    /**
     * Keyed by supperId for every item with a positive supperId that is not a province id, so its
     * lists hold the children of cities.
     */
    public SparseArrayCompat<ArrayList<AreaItem>> mAreas;

    /**
     * Milliseconds of the last successful area fetch. needRefreshAreaItems overwrites it with the
     * persisted value before each check.
     */
    public long mLastRefreshAreaTime = 0;

    public MallMgr() {
        super("RPC-MallMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        // Starts building the area lookup in the background, so the area getters may return null
        // or partial data until that task finishes.
        initAreaItemsAsync();
    }

    public ArrayList<EduOrder> getTempOrderList() {
        return mTempOrdersRes != null ? mTempOrdersRes.getList() : null;
    }

    public void clearTempOrderCache() {
        if (mTempOrdersRes != null) {
            mTempOrdersRes = null;
        }
    }

    public EduOrdersRes getTempMallOrdersRes() {
        return mTempOrdersRes;
    }

    public void setTempPayInfors(List<MallTradePayInfo> infors) {
        this.payInfors = infors;
    }

    /**
     * When the stored list is null or empty, builds a default of two entries, type 2 preselected
     * and type 10, and stores it so later calls return that same list object.
     */
    public List<MallTradePayInfo> getPayInfors() {
        if (payInfors == null || payInfors.isEmpty()) {
            payInfors = new ArrayList<>();
            MallTradePayInfo aliPayInfor = new MallTradePayInfo();
            aliPayInfor.setType(2);
            aliPayInfor.setSelected(true);
            MallTradePayInfo wePayInfor = new MallTradePayInfo();
            wePayInfor.setType(10);
            payInfors.add(aliPayInfor);
            payInfors.add(wePayInfor);
        }
        return payInfors;
    }

    /**
     * Drops only the temporary orders and payment methods; the area lookup and the address cache
     * are kept.
     */
    public void deleteAll() {
        if (mTempOrdersRes != null) {
            mTempOrdersRes = null;
        }
        if (payInfors != null) {
            payInfors = null;
        }
    }

    /**
     * Runs on BTInitExecutor. It locks this instance, the same monitor as initAreaItemsSync and
     * the rebuild in requestMallAreaItems, so two builds never interleave. It clears first, so a
     * rerun replaces the lists instead of adding to them.
     */
    public final void initAreaItemsAsync() {
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MallMgr.this) {
                    List<AreaItem> itemList = BTLocationUtils.getMallAreaItems(mContext);
                    clearAreaItems();
                    makeProvinces(itemList);
                    makeCitiesOrAreas(itemList);
                }
            }
        });
    }

    /**
     * Fetches all area items. onResponse records the fetch time and replaces the database rows;
     * afterResponse rebuilds the in-memory lookup from the same list. It returns the int given
     * back by runGetHttps.
     */
    public int requestMallAreaItems() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {
                if (code == 0) {
                    // The fetch time is saved on any code 0, even when the list is empty, so
                    // needRefreshAreaItems reports no refresh for another 24 hours.
                    mLastRefreshAreaTime = System.currentTimeMillis();
                    BTEngine.singleton().getSpMgr().getPersistSp().setLastFetchAreaItemTime(mLastRefreshAreaTime);
                    AreaItemListRes res = (AreaItemListRes) response;
                    if (res != null) {
                        List<AreaItem> list = res.getList();
                        // Only a non-empty list replaces the stored rows, so an empty answer never
                        // wipes the local area table.
                        if (list != null && !list.isEmpty()) {
                            MallAreaItemDao.Instance().deleteAll();
                            MallAreaItemDao.Instance().insertList(list);
                            // A null count is stored as 0.
                            BTEngine.singleton().getSpMgr().getPersistSp().setMallAreaItemCount(
                                    res.getCount() != null ? res.getCount() : 0);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {
                if (code == 0) {
                    AreaItemListRes res = (AreaItemListRes) response;
                    if (res != null) {
                        List<AreaItem> list = res.getList();
                        if (list != null && !list.isEmpty()) {
                            // Locks the same monitor as initAreaItemsAsync so the background build
                            // and this rebuild cannot mix their items.
                            synchronized (MallMgr.this) {
                                clearAreaItems();
                                makeProvinces(list);
                                makeCitiesOrAreas(list);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/area/item/get",
                null, AreaItemListRes.class, listener, null);
    }

    /**
     * 获取收货地址
     */
    public int listReceiverAddress() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/address/list/get",
                null, MallAddressListRes.class, listener, null);
    }

    /**
     * 增加收货地址
     * @param isDefault：是否默认地址
     * @param jsonData：json字符串
     */
    public int addReceiverAddress(boolean isDefault, String jsonData) {
        // The address body carries the current user's uid and the caller's JSON string; it is sent
        // as the POST body with no query parameters.
        MallAddress address = new MallAddress();
        address.setIsDefault(isDefault);
        address.setUid(BTEngine.singleton().getUserMgr().getUID());
        address.setJsonData(jsonData);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/address/add",
                null, address, MallAddressRes.class, listener);
    }

    /**
     * 更新收货地址
     * @param isDefault：是否默认地址
     * @param addrId:收货地址id
     * @param jsonData：json字符串
     */
    public int modifyReceiverAddress(boolean isDefault, long addrId, String jsonData) {
        // Same body as addReceiverAddress plus the id of the address to update.
        MallAddress address = new MallAddress();
        address.setIsDefault(isDefault);
        address.setId(addrId);
        address.setUid(BTEngine.singleton().getUserMgr().getUID());
        address.setJsonData(jsonData);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/address/update",
                null, address, MallAddressRes.class, listener);
    }

    /**
     * 删除收货地址
     * @param addrId:收货地址id
     */
    public int deleteReceiverAddress(long addrId) {
        // Unlike add and update, the id goes in the parameter map and the POST body is null.
        Map<String, Object> params = new HashMap<>(1);
        params.put("id", addrId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/address/remove",
                params, null, MallAddressRes.class, listener);
    }

    /**
     * 增加订单
     * @param goods
     */
    public int addEduOrder(List<MallGoods> goods) {
        EduOrder eduOrder = new EduOrder();
        eduOrder.setGoodsList(goods);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {
                if (code == 0) {
                    EduOrdersRes ordersRes = (EduOrdersRes) response;
                    if (ordersRes != null) {
                        // A successful order stores the supported payment methods from the
                        // response, which getPayInfors then returns unless they are null or empty.
                        setTempPayInfors(ordersRes.getSupportedPayInfos());
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/edu/orders/add",
                null, eduOrder, EduOrdersRes.class, listener);
    }

    /**
     * 支付订单
     * @param orders
     * @param payType：支付方式
     */
    public int addEduTrade(List<EduOrder> orders, Integer payType) {
        // The trade carries the current user's uid, the orders to pay and the pay type; a null
        // payType is passed through unchanged.
        EduTrade eduTrade = new EduTrade();
        eduTrade.setUid(BTEngine.singleton().getUserMgr().getUID());
        eduTrade.setOrders(orders);
        eduTrade.setPayType(payType);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/trade/add",
                null, eduTrade, EduTradeRes.class, listener);
    }

    /**
     * 获取订单列表
     * @param count:每页数量
     * @param startId:订单开始id，-1表示不传
     */
    public int getOrderList(int count, long startId) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("count", count);
        // -1 means "from the start". getOrderList(20, -1) sends only count=20, while
        // getOrderList(20, 500) sends count=20 and startId=500.
        if (startId != -1) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/orders/list",
                params, EduOrderListRes.class, listener, null);
    }

    /**
     * 获取订单详情
     * @param oid：订单id
     */
    public int getOrderDetail(Long oid) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/order/get",
                params, EduOrdersRes.class, listener, null);
    }
    /**
     * 确认订单
     * @param oid：订单id
     */
    public int requestConfirmOrder(long oid) {
        // The order id goes as a parameter and the POST body is null.
        Map<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/order/confirm",
                params, null, EduOrdersRes.class, listener);
    }

    /**
     * 取消订单
     * @param oid
     * @param remark：取消原因
     */
    public int cancelOrder(Long oid, String remark) {
        // The id and reason travel in the request body rather than as parameters.
        MallOrderCancelRequest request = new MallOrderCancelRequest();
        request.setOid(oid);
        request.setRemark(remark);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/order/cancel",
                null, request, EduOrdersRes.class, listener);
    }

    /**
     * 获取物流信息
     * @param oid
     */
    public int getOrderExpressInfo(Long oid) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int code, Object response) {

            }

            @Override
            public void afterResponse(int reqId, int code, Object response, Bundle arg) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/order/express/get",
                params, EduOrderExpressRes.class, listener, null);
    }

    /**
     * Returns the live map, not a copy, so callers see later clears and rebuilds; this getter and
     * the next two are not synchronized.
     */
    public SparseArrayCompat<ArrayList<AreaItem>> getAreas() {
        return mAreas;
    }

    public SparseArrayCompat<ArrayList<AreaItem>> getCities() {
        return mCities;
    }

    public ArrayList<AreaItem> getProvinces() {
        return mProvinces;
    }

    /**
     * Empties the containers but keeps the same objects, so references taken earlier through the
     * getters are emptied too.
     */
    public void clearAreaItems() {
        if (mProvinces != null) {
            mProvinces.clear();
        }

        if (mCities != null) {
            mCities.clear();
        }

        if (mAreas != null) {
            mAreas.clear();
        }
    }

    /**
     * Builds the lists on the calling thread. Unlike initAreaItemsAsync, it does not clear them
     * first: items are added to whatever the lists already hold.
     */
    public synchronized void initAreaItemsSync() {
        List<AreaItem> itemList = BTLocationUtils.getMallAreaItems(mContext);
        makeProvinces(itemList);
        makeCitiesOrAreas(itemList);
    }

    /**
     * Adds every non-null item with supperId 0 to mProvinces, creating the list on first use. It
     * does not clear existing entries; callers clear first when they want a replacement.
     */
    public final void makeProvinces(List<AreaItem> areaItems) {
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }

        for (AreaItem item : areaItems) {
            // supperId is a boxed value, so it is null-checked before the comparison unboxes it.
            if (item != null && item.getSupperId() != null && item.getSupperId() == 0) {
                if (mProvinces == null) {
                    mProvinces = new ArrayList<>();
                }
                mProvinces.add(item);
            }
        }
    }

    /**
     * Sorts each item with a positive supperId into mCities or mAreas by asking isCity whether its
     * parent is a province. For example, with province id 11, an item with supperId 11 goes to
     * mCities[11], an item with supperId 1101 goes to mAreas[1101], and an item with supperId 0 is
     * skipped. It returns at once when no provinces exist, so makeProvinces must run first.
     */
    public final void makeCitiesOrAreas(List<AreaItem> areaItems) {
        if (areaItems == null || areaItems.isEmpty() || mProvinces == null || mProvinces.isEmpty()) {
            return;
        }

        for (AreaItem item : areaItems) {
            if (item != null && item.getSupperId() != null) {
                int levelId = item.getSupperId();
                if (levelId <= 0) {
                    continue;
                }

                // isCity scans all provinces for each item, so the cost grows with items times
                // provinces.
                if (isCity(levelId)) {
                    if (mCities == null) {
                        mCities = new SparseArrayCompat<>();
                    }
                    // A list is created when the key is absent; put then stores it, and for an
                    // existing key it stores the same list again.
                    ArrayList<AreaItem> citiesInside = mCities.get(levelId);
                    if (citiesInside == null) {
                        citiesInside = new ArrayList<>();
                    }
                    citiesInside.add(item);
                    mCities.put(levelId, citiesInside);
                } else {
                    if (mAreas == null) {
                        mAreas = new SparseArrayCompat<>();
                    }
                    ArrayList<AreaItem> areasInside = mAreas.get(levelId);
                    if (areasInside == null) {
                        areasInside = new ArrayList<>();
                    }
                    areasInside.add(item);
                    mAreas.put(levelId, areasInside);
                }

            }
        }
    }

    /**
     * True only when levelId equals the id of a non-null province; false for levelId 0 or below,
     * or when no provinces are loaded.
     */
    public final boolean isCity(int levelId) {
        if (mProvinces != null && levelId > 0) {
            for (AreaItem item : mProvinces) {
                if (item != null && item.getId() != null && item.getId() == levelId) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getMallAreaItemCountInDB() {
        return MallAreaItemDao.Instance().getCount();
    }

    /**
     * Matches cached addresses by id and returns the first match; otherwise queries
     * MallAddressDao, whose result is returned without being added to the cache.
     */
    public MallAddress getAddress(long addrId) {
        if (mAddrCache != null) {
            for (int i = 0; i < mAddrCache.size(); i++) {
                MallAddress address = mAddrCache.get(i);
                if (address != null && address.getId() != null && address.getId() == addrId) {
                    return address;
                }
            }
        }
        return  MallAddressDao.Instance().queryAddress(addrId);
    }

    public List<AreaItem> getMallAreaItems() {
        return MallAreaItemDao.Instance().queryList();
    }

    /**
     * Reads the persisted fetch time and counts whole hours by integer division. 23 h 59 min gives
     * 23 and so false, while 24 h gives true. A stored time later than now gives a negative count,
     * so no refresh.
     */
    public boolean needRefreshAreaItems() {
        mLastRefreshAreaTime = BTEngine.singleton().getSpMgr().getPersistSp().getLastFetchAreaItemTime();
        long currentTime = System.currentTimeMillis();
        long hours = (currentTime - mLastRefreshAreaTime) / 1000 / 60 / 60;
        return hours >= 24;
    }
}
