/*
 * Acts as the shop's client-side manager for several server features: the region tree used by
 * delivery addresses, delivery addresses, orders and trades, coupons, course purchase SKUs, and
 * redeeming reward items. Each public request method builds its query map or body object and hands
 * it to the inherited mRPCClient. Each returns the int that mRPCClient returns. Only a few
 * listeners do any work: the region response is saved to MallAreaItemDao and then rebuilt in
 * memory, a trade response replaces the cached pay options, and the SKU response replaces the
 * CourseSkuDao cache. The region lists are built in two steps, provinces first and then cities and
 * districts. All writers hold the MallMgr monitor while they do this.
 */
package com.dw.edu.maths.edumall.engine;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.SparseArrayCompat;

import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BTInitExecutor;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.utils.BTLocationUtils;
import com.dw.edu.maths.edubean.award.api.AwardItemDetailInfo;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemRecord;
import com.dw.edu.maths.edubean.award.api.AwardItemRedeemResult;
import com.dw.edu.maths.edubean.award.api.AwardMall;
import com.dw.edu.maths.edubean.base.PageResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CoursePurchasePage;
import com.dw.edu.maths.edubean.course.api.CoursePurchasePageRes;
import com.dw.edu.maths.edubean.course.api.CourseSku;
import com.dw.edu.maths.edubean.course.api.CourseSkus;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.MallAddressListRes;
import com.dw.edu.maths.edubean.mall.api.AreaItem;
import com.dw.edu.maths.edubean.mall.api.AreaItemListRes;
import com.dw.edu.maths.edubean.mall.api.MallAddressRes;
import com.dw.edu.maths.edubean.mall.api.MallCouponData;
import com.dw.edu.maths.edubean.mall.api.MallGoods;
import com.dw.edu.maths.edubean.mall.api.MallOrderCancelRequest;
import com.dw.edu.maths.edubean.mall.api.MallTradePayInfo;
import com.dw.edu.maths.edubean.mall.api.MallTradeRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponItemListRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrderExpressRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrderListRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrdersRes;
import com.dw.edu.maths.edubean.mall.api.edu.EduTrade;
import com.dw.edu.maths.edubean.mall.api.edu.EduTradeRes;
import com.dw.edu.maths.edubean.mall.api.edu.MallLogisticsRes;
import com.dw.edu.maths.edubean.redeem.AwardItemRedeemConfirm;
import com.dw.edu.maths.edumall.engine.dao.CourseSkuDao;
import com.dw.edu.maths.edumall.engine.dao.MallAreaItemDao;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallMgr extends BaseMgr {

    /**
     * Top-level regions, meaning items whose supperId is 0. This list is created on first use and
     * cleared in place afterwards, so a reference from getProvinces stays the same object across
     * reloads.
     */
    private ArrayList<AreaItem> mProvinces;

    /**
     * Regions whose parent is a province, grouped by that province's id. For example,
     * mCities.get(11) holds every item whose supperId is 11, when 11 is the id of an entry in
     * mProvinces.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> mCities;

    /**
     * Regions whose parent id is positive but matches no province id, grouped by that parent id.
     * In practice these are the items under a city.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> mAreas;

    /**
     * Order response read by getTempOrderList and getTempMallOrdersRes. Only clearTempOrderCache
     * and deleteAll touch it here, and both only null it.
     */
    private EduOrdersRes mTempOrdersRes;

    /**
     * Pay options offered at checkout. Null or empty means getPayInfors falls back to its built-in
     * defaults. The trade listener in addEduTrade replaces it with the options the server reports.
     */
    private List<MallTradePayInfo> payInfors;

    /**
     * Reward item detail held between screens. It is set and read only through its setter and
     * getter, and deleteAll leaves it alone.
     */
    private AwardItemDetailInfo awardItemDetailInfo;

    /**
     * Epoch milliseconds of the last successful region fetch. It is mirrored in the persistent
     * preferences and reloaded from them by needRefreshAreaItems.
     */
    private long mLastRefreshAreaTime = 0;

    /**
     * Context kept from init. It is used to read the stored region items and to build BTUrlHelper
     * for the user id, so init must run before any method that needs it.
     */
    private Context mContext;

    /**
     * Passes a fixed name to BaseMgr, which provides mRPCClient for every request below.
     */
    public MallMgr() {
        super("RPC-MallMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);

        mContext = context;

        // Starts the background region load only after mContext is set, because the background
        // task reads mContext through BTLocationUtils.
        initAreaItemsAsync();
    }

    /**
     * Returns null when no order response is cached. Otherwise it returns the list held by that
     * response, not a copy.
     */
    public ArrayList<EduOrder> getTempOrderList() {
        ArrayList<EduOrder> orderList = null;
        if (mTempOrdersRes != null) {
            orderList = mTempOrdersRes.getList();
        }
        return orderList;
    }

    /**
     * Only drops the reference. Lists already handed out by getTempOrderList stay valid for their
     * callers.
     */
    public void clearTempOrderCache() {
        if (mTempOrdersRes != null) {
            mTempOrdersRes = null;
        }
    }

    /**
     * 获取临时缓存的 EduOrdersRes
     *
     * @return {@link EduOrdersRes}
     */
    public EduOrdersRes getTempMallOrdersRes() {
        return mTempOrdersRes;
    }

    /**
     * 设置临时tradePayinforList
     *
     * @param payInfors
     */
    public void setTempPayInfors(List<MallTradePayInfo> payInfors) {
        this.payInfors = payInfors;
    }

    /**
     * 获取支付方式列表，为空时使用默认的两种支付方式
     *
     * @return
     */
    public List<MallTradePayInfo> getPayInfors() {
        // Built lazily and then stored in the field, so later calls return the same list until
        // setTempPayInfors or deleteAll replaces it. An empty list from a caller is also replaced
        // by the defaults.
        if (payInfors == null || payInfors.isEmpty()) {
            payInfors = new ArrayList<>();
            MallTradePayInfo aliPay = new MallTradePayInfo();
            // The type-2 entry comes first and starts selected. The type-10 entry is added second
            // and left unselected.
            aliPay.setType(2);
            aliPay.setSelected(true);

            MallTradePayInfo weChatPay = new MallTradePayInfo();
            weChatPay.setType(10);

            payInfors.add(aliPay);
            payInfors.add(weChatPay);
        }
        return payInfors;
    }

    /**
     * 清除缓存
     */
    public void deleteAll() {
        // Resets the order cache and the pay options, so the next getPayInfors call rebuilds the
        // defaults. The award detail and the region lists are kept.
        if (mTempOrdersRes != null) {
            mTempOrdersRes = null;
        }
        if (payInfors != null) {
            payInfors = null;
        }
    }

    /**
     * 临时第三方 礼品兑换商品信息
     *
     * @param detailInfo
     */
    public void setTempAwardDetailInfo(AwardItemDetailInfo detailInfo) {
        awardItemDetailInfo = detailInfo;
    }

    /**
     * 获取第三方礼品兑换信息
     */
    public AwardItemDetailInfo getAwardItemDetailInfo() {
        return awardItemDetailInfo;
    }

    /**
     * 获取地区信息并初始化地区数据
     */
    private void initAreaItemsAsync() {
        // Loading the stored items happens outside the lock, and only the rebuild runs under it.
        // This keeps a slow read from blocking the other rebuild paths.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {

                List<AreaItem> items = BTLocationUtils.getMallAreaItems(mContext);
                // Takes the same monitor as initAreaItemsSync and the rebuild in
                // requestMallAreaItems, so two rebuilds never interleave. The order matters:
                // clearAreaItems empties the old data, then makeProvinces refills mProvinces,
                // which makeCitiesOrAreas needs in order to tell cities from districts.
                synchronized (MallMgr.this) {
                    clearAreaItems();
                    makeProvinces(items);
                    makeCitiesOrAreas(items);
                }
            }
        });
    }

    /**
     * 请求商城中地区信息
     *
     * @return requestId
     */
    public int requestMallAreaItems() {
        // onResponse saves the server list to the database and preferences, while afterResponse
        // rebuilds the in-memory tree from the same response.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object responseData) {

                // A status of 0 is treated as success here, as it is in the other
                // listeners in this class.
                if (status == 0) {
                    // The fetch time is recorded on every successful status, even when the list is
                    // empty. needRefreshAreaItems therefore treats an empty reply as a fresh fetch
                    // for the next 24 hours.
                    mLastRefreshAreaTime = System.currentTimeMillis();

                    BTEngine.singleton().getSpMgr().getPersistSp().setLastFetchAreaItemTime(mLastRefreshAreaTime);
                    AreaItemListRes areaItemListRes = (AreaItemListRes) responseData;
                    if (areaItemListRes != null) {

                        List<AreaItem> items = areaItemListRes.getList();
                        // The table is replaced only when the reply has items, by deleting
                        // everything and then inserting the new list. An empty or missing list
                        // leaves the earlier stored regions in place.
                        if (items != null && !items.isEmpty()) {
                            // 插入数据库
                            MallAreaItemDao.Instance().deleteAll();
                            MallAreaItemDao.Instance().insertList(items);

                            // Stores the count reported by the server, not the size of the list,
                            // and uses 0 when that count is null.
                            BTEngine.singleton().getSpMgr().getPersistSp().setMallAreaItemCount(areaItemListRes.getCount() == null ? 0 : areaItemListRes.getCount());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int which, int status, Object responseData, Bundle requestBundle) {
                if (status == 0) {
                    AreaItemListRes areaItemListRes = (AreaItemListRes) responseData;
                    if (areaItemListRes != null) {

                        List<AreaItem> items = areaItemListRes.getList();
                        if (items != null && !items.isEmpty()) {
                            // 更新内存
                            synchronized (MallMgr.this) {
                                // Same clear-then-rebuild order as the background load, and done
                                // under the same monitor, so the two cannot mix items from
                                // different lists.
                                clearAreaItems();
                                makeProvinces(items);
                                makeCitiesOrAreas(items);
                            }
                        }
                    }
                }
            }
        };

        // Plain GET with no query. AreaItemListRes tells the RPC client which class to parse the
        // body into.
        return mRPCClient.runGetHttps("/mall/area/item/get", null, AreaItemListRes.class, responseListener, null);
    }

    /**
     * 收货地址列表查询
     *
     * @return
     */
    public int listReceiverAddress() {

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // Fetches the address list as MallAddressListRes. The listener does nothing with it.
        return mRPCClient.runGetHttps("/mall/edu/address/list/get", null, MallAddressListRes.class, responseListener, null);
    }

    /**
     * 新增收货地址
     *
     * @param isDefault
     * @param address
     * @return
     */
    public int addReceiverAddress(boolean isDefault, String address) {
        MallAddress mallAddress = new MallAddress();
        mallAddress.setIsDefault(isDefault);
        // The address text goes into jsonData exactly as the caller passes it, and the uid comes
        // from BTUrlHelper using the stored context.
        mallAddress.setUid(new BTUrlHelper(mContext).getUserId());
        mallAddress.setJsonData(address);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // Sends the MallAddress object as the request body with no query map.
        return mRPCClient.runPostHttps("/mall/edu/address/add", null, mallAddress, MallAddressRes.class, responseListener);
    }

    /**
     * 修改地址信息
     *
     * @param isDefault
     * @param addressId
     * @param address
     * @return
     */
    public int modifyReceiverAddress(boolean isDefault, long addressId, String address) {
        MallAddress mallAddress = new MallAddress();
        mallAddress.setIsDefault(isDefault);
        // Same body as addReceiverAddress plus the id of the address to change. The server
        // endpoint is the only difference between the two calls.
        mallAddress.setId(addressId);
        mallAddress.setUid(new BTUrlHelper(mContext).getUserId());
        mallAddress.setJsonData(address);

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/address/update", null, mallAddress, MallAddressRes.class, responseListener);
    }

    public int deleteReceiverAddress(long addressId) {

        Map<String, Object> query = new HashMap<>(1);
        // The address id is sent in the query of a POST, and the body is null.
        query.put("id", addressId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/address/remove", query, null, MallAddressRes.class, responseListener);
    }

    /**
     * 进入商城下订单
     *
     * @param goodsList
     * @return
     */
    public int addEduOrder(List<MallGoods> goodsList) {
        // The order carries only the goods list. The price and the other fields are left for the
        // server to fill in.
        EduOrder eduOrder = new EduOrder();
        eduOrder.setGoodsList(goodsList);

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };

        // The reply is parsed as EduOrdersRes. Nothing here stores it in mTempOrdersRes.
        return mRPCClient.runPostHttps("/mall/edu/orders/add", null, eduOrder, EduOrdersRes.class, responseListener);
    }

    /**
     * @param orderList          EduOder集合
     * @param tradePayInfoCode   支付方式代码
     * @param couponCode         代金券id，不使用代金券传-1
     * @param priceAndProductIds 支付方式为30时的附加信息
     * @return
     */
    public int addEduTrade(List<EduOrder> orderList, Integer tradePayInfoCode, Long couponCode, String priceAndProductIds) {

        EduTrade eduTrade = new EduTrade();
        // Builds one trade over all the given orders for the current user, with the chosen pay
        // type.
        eduTrade.setUid(new BTUrlHelper(mContext).getUserId());
        eduTrade.setOrders(orderList);
        eduTrade.setPayType(tradePayInfoCode);
        // Extra pay info is attached only for pay type 30. A null code skips this check because of
        // the null test, and the string is ignored for every other type.
        if (tradePayInfoCode != null && tradePayInfoCode == 30) {
            eduTrade.setPayExtraInfo(priceAndProductIds);
        }
        // -1 means no coupon. Any other id is wrapped in MallCouponData as cpid.
        if (-1 != couponCode) {
            MallCouponData couponData = new MallCouponData();
            couponData.setCpid(couponCode);
            eduTrade.setCoupon(couponData);
        }

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {
                // After a successful trade, the pay options come from the first order only. For
                // example, if orders[0] supports types 2 and 30, getPayInfors then returns exactly
                // those two. A missing or empty list leaves the previous options.
                if (status == 0) {
                    EduTradeRes eduTradeRes = (EduTradeRes) data;
                    if (eduTradeRes != null) {
                        EduTrade eduTrade = eduTradeRes.getTrade();
                        if (eduTrade != null) {
                            List<EduOrder> orderList = eduTrade.getOrders();
                            if (orderList != null && !orderList.isEmpty()) {
                                // 取第一个订单支持的支付方式
                                EduOrder eduOrder = orderList.get(0);
                                if (eduOrder != null) {
                                    List<MallTradePayInfo> payInfos = eduOrder.getSupportedPayInfos();
                                    if (payInfos != null && !payInfos.isEmpty()) {
                                        setTempPayInfors(payInfos);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // Posts the trade body and parses the reply as EduTradeRes, which the cast in
        // afterResponse relies on.
        return mRPCClient.runPostHttps("/mall/edu/trade/add", null, eduTrade, EduTradeRes.class, responseListener);
    }

    /**
     * 获取订单列表
     * @param limit 返回个数
     * @param start 下一页游标, 传递-1表示不取此游标
     * @return
     */
    public int getOrderList(int limit, long start) {

        Map<String, Object> query = new HashMap<>(1);
        query.put("count", limit);
        // Page size is always sent. The cursor is added only when start is not -1, so -1 asks for
        // the first page.
        if (start != -1) {
            query.put("startId", start);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // GET on the order list, parsed as EduOrderListRes.
        return mRPCClient.runGetHttps("/mall/edu/orders/list", query, EduOrderListRes.class, responseListener, null);
    }

    /**
     * 获取订单详情
     */
    public int getOrderDetail(Long orderId) {
        Map<String, Object> query = new HashMap<>(1);
        // The order id is sent as oid. A null id is still put into the map as null.
        query.put("oid", orderId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/order/get", query, EduOrdersRes.class, responseListener, null);
    }

    /**
     * 确认收货
     *
     * @param orderId
     * @return
     */
    public int requestConfirmOrder(long orderId) {
        // Confirming receipt posts oid in the query with no body and parses the reply as
        // EduOrdersRes.
        Map<String, Object> query = new HashMap<>();
        query.put("oid", orderId);

        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/order/confirm", query, null, EduOrdersRes.class, responseListener);
    }

    /**
     * 取消订单--全部
     *
     * @param id
     * @param reason
     * @return
     */
    public int cancelOrder(Long id, String reason) {
        MallOrderCancelRequest mallOrderCancelRequest = new MallOrderCancelRequest();
        // The cancel reason is sent as the remark next to the order id in the request body.
        mallOrderCancelRequest.setOid(id);
        mallOrderCancelRequest.setRemark(reason);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runPostHttps("/mall/edu/order/cancel", null, mallOrderCancelRequest, EduOrdersRes.class, responseListener);
    }

    /**
     * @param orderId 订单id
     */
    public int getOrderExpressInfo(Long orderId) {
        Map<String, Object> query = new HashMap<>(1);
        // Express details for one order are requested by oid and parsed as EduOrderExpressRes.
        query.put("oid", orderId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/order/express/get", query, EduOrderExpressRes.class, responseListener, null);
    }

    /**
     * Returns the live map, so its contents change when a rebuild runs. Callers see empty data
     * between clearAreaItems and the refill.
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
     * Empties the collections but keeps the objects, so references held from the getters stay
     * valid. A field that was never created stays null.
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
     * 同步地区信息
     */
    public synchronized void initAreaItemsSync() {
        // This runs on the calling thread. Unlike the async load, it appends to the current
        // lists without clearing them.
        List<AreaItem> items = BTLocationUtils.getMallAreaItems(mContext);
        // Uses the same monitor as the async rebuilds because the method is synchronized.
        // Provinces must be built before cities and districts here too.
        makeProvinces(items);
        makeCitiesOrAreas(items);
    }

    /**
     * 创建省级地名列表, 注意判空问题
     * @param items
     */
    private void makeProvinces(List<AreaItem> items) {

        // Null or empty input leaves mProvinces as it was, which may still be null if nothing was
        // ever loaded.
        if (items != null && !items.isEmpty()) {
            for (AreaItem item : items) {
                // Items with no parent id cannot be placed anywhere in the tree, so they are
                // skipped in both building steps.
                if (item == null || item.getSupperId() == null) {
                    continue;
                }

                // A parent id of 0 marks a top-level region. Negative parent ids are not added
                // here and are skipped by makeCitiesOrAreas too.
                if (item.getSupperId() == 0) {
                    if (mProvinces == null) {
                        mProvinces = new ArrayList<>();
                    }

                    mProvinces.add(item);
                }
            }
        }
    }

    /**
     * 创建市级和区级地名信息，注意判空问题
     */
    private void makeCitiesOrAreas(List<AreaItem> items) {

        // Nothing is grouped until at least one province exists, because isCity needs mProvinces
        // to classify each item.
        if (items != null && !items.isEmpty() && mProvinces != null && !mProvinces.isEmpty()) {
            for (AreaItem item : items) {

                if (item == null || item.getSupperId() == null) {
                    continue;
                }
                int supperId = item.getSupperId();
                // Items with parent id 0 are provinces already handled by makeProvinces, so they
                // are left out of both maps.
                if (supperId <= 0) {
                    continue;
                }

                // Worked example: a province has id 11. Item A has supperId 11, so isCity(11) is
                // true and A goes into mCities under key 11. Item B has supperId 1101, which
                // matches no province, so B goes into mAreas under key 1101.
                if (isCity(supperId)) {
                    if (mCities == null) {
                        mCities = new SparseArrayCompat<>();
                    }
                    // Fetches or creates the bucket for this parent. The put that follows is
                    // needed only when the bucket is new, and it is harmless otherwise.
                    ArrayList<AreaItem> citiesInside = mCities.get(supperId);
                    if (citiesInside == null) {
                        citiesInside = new ArrayList<>();
                    }
                    citiesInside.add(item);
                    mCities.put(supperId, citiesInside);
                } else {
                    if (mAreas == null) {
                        mAreas = new SparseArrayCompat<>();
                    }
                    ArrayList<AreaItem> areasInside = mAreas.get(supperId);
                    if (areasInside == null) {
                        areasInside = new ArrayList<>();
                    }
                    areasInside.add(item);
                    mAreas.put(supperId, areasInside);
                }

            }
        }
    }

    /**
     * Tells whether id belongs to a loaded province, which means an item with this parent is a
     * city. Provinces with a null id never match. The scan is linear, so grouping costs items
     * times provinces.
     */
    private boolean isCity(int id) {
        if (mProvinces != null && id > 0) {
            for (AreaItem area : mProvinces) {
                if (area != null && area.getId() != null && area.getId().intValue() == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Row count of the region table, taken from the DAO rather than from the count saved in the
     * preferences.
     */
    public int getMallAreaItemCountInDB() {
        return MallAreaItemDao.Instance().getCount();
    }

    /**
     * Reads the stored region rows straight from the DAO. The in-memory lists are not touched.
     */
    public List<AreaItem> getMallAreaItems() {
        return MallAreaItemDao.Instance().queryList();
    }

    /**
     * 判断地区信息是否需要刷新（距上次拉取满24小时）
     */
    public boolean needRefreshAreaItems() {
        // Reloads the last fetch time from the preferences, so the check also works after a
        // restart before any new fetch.
        mLastRefreshAreaTime = BTEngine.singleton().getSpMgr().getPersistSp().getLastFetchAreaItemTime();
        long deltaTime = System.currentTimeMillis() - mLastRefreshAreaTime;
        // Integer division rounds down to whole hours. An elapsed 23 h 59 min gives 23 and no
        // refresh, while 24 h 0 min gives 24 and triggers one. If the clock has moved back, the
        // difference is negative and no refresh happens.
        deltaTime = deltaTime / 1000 / 60 / 60;

        return deltaTime >= 24;
    }

    /**
     * 查询商品sku
     *
     * @param chapterId
     * @return
     */
    public int getCoursePurchasePage(long chapterId) {
        Map<String, Object> query = new HashMap<>(1);
        // The chapter id is sent under the key bid.
        query.put("bid", chapterId);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
                if (status == 0) {
                    CoursePurchasePageRes coursePurchasePageRes = (CoursePurchasePageRes) data;
                    if (coursePurchasePageRes != null) {
                        CoursePurchasePage coursePurchasePage = coursePurchasePageRes.getPurchasePage();
                        if (coursePurchasePage != null) {
                            List<CourseSku> courseSkuList = coursePurchasePage.getCourseSkus();
                            if (courseSkuList != null && !courseSkuList.isEmpty()) {
                                // The SKU cache is replaced only when the reply has SKUs. The list
                                // is wrapped in CourseSkus because that is what insertCourseDetail
                                // takes. An empty reply keeps the old cache.
                                CourseSkuDao.getInstance().deleteAll();
                                CourseSkus skus = new CourseSkus();
                                skus.setCourseSkus(courseSkuList);
                                CourseSkuDao.getInstance().insertCourseDetail(skus);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }

        };
        // The reply must be CoursePurchasePageRes, since onResponse casts to that type.
        return mRPCClient.runGetHttps("/edu/course/purchase/page/get", query, CoursePurchasePageRes.class, responseListener, null);
    }

    /**
     * 订单优惠券列表
     *
     * @param status 状态
     * @param start  下一页游标，第一页传 -1
     * @return
     */
    public int getCouponsList(int status, Long start) {
        // Both keys are allowed for in the initial capacity, but the cursor is optional.
        Map<String, Object> query = new HashMap<>(2);
        query.put("status", status);
        // A null cursor and -1 are treated the same way: no start key is sent, which asks for the
        // first page. This key is start, while getOrderList uses startId.
        if (start != null && start != -1) {
            query.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int resultStatus, Object data) {

            }

            @Override
            public void afterResponse(int which, int resultStatus, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/coupons/list", query, EduCouponItemListRes.class, listener, null);
    }

    /**
     * 可用优惠券列表
     *
     * @param oid
     * @return
     */
    public int getAvailableCouponList(long oid) {
        Map<String, Object> query = new HashMap<>(1);
        // Lists the coupons that can apply to one order, identified by oid.
        query.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/coupons/list/available", query, EduCouponItemListRes.class, listener, null);
    }

    /**
     * 订单减免优惠券
     *
     * @param order
     * @return
     */
    public int updateEduOrders(EduOrder order) {
        // Sends the whole caller-built order as the body. The applied coupon travels inside that
        // order, since no other field is set here.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {


            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // The reply is parsed as EduOrdersRes, the same class the order add, get, confirm and
        // cancel calls use.
        return mRPCClient.runPostHttps("/mall/edu/orders/update", null, order, EduOrdersRes.class, responseListener);
    }

    /**
     * 物流信息
     *
     * @param oid 订单编号
     * @return
     */
    public int getOrderLogisticsUrl(long oid) {
        Map<String, Object> query = new HashMap<>(1);
        // Asks for the logistics link of one order and parses it as MallLogisticsRes.
        query.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/edu/order/logistics/url/get", query, MallLogisticsRes.class, listener, null);
    }

    /**
     * pay
     *
     * @param tradeId 交易编号
     * @return
     */
    public int payEduTrade(long tradeId) {
        Map<String, Object> query = new HashMap<>(1);
        // The trade id goes in the query as tid, and the POST body is null.
        query.put("tid", tradeId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {

            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // The reply is parsed as MallTradeRes rather than EduTradeRes, and nothing here reads it.
        return mRPCClient.runPostHttps("/mall/edu/trade/pay", query, null, MallTradeRes.class, listener);
    }

    /**
     * eduAwardmall
     *
     */
    public int getEduAwardMall() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // An anonymous TypeToken subclass keeps the generic argument AwardMall, which a plain
        // class literal would lose, so the body can be parsed as Response of AwardMall.
        Type type = new TypeToken<Response<AwardMall>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/award/mall/get", null, type, listener, null);
    }

    /**
     * 获取第三方兑换商品详情
     *
     * @param uuid 第三方兑换商品码
     */
    public int getAwardItemDetailInfo(String uuid) {
        Map<String, Object> params = new HashMap<>(1);
        // The reward item code is sent as uuid. The fetched detail is not stored through
        // setTempAwardDetailInfo here.
        params.put("uuid", uuid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        Type type = new TypeToken<Response<AwardItemDetailInfo>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/award/item/detail/info/get", params, type, listener, null);
    }

    /**
     * 第三方兑换，兑换前，验证uuid合法性
     *
     * @param uuid 第三方兑换码
     */
    public int verifyRedeemAwardItem(String uuid) {
        Map<String, Object> params = new HashMap<>(1);
        // Checks the code before redeeming. The reply is only a CommonRes status body, and the
        // call takes the same uuid parameter as the detail request.
        params.put("uuid", uuid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/edu/award/item/redeem/verify", params, CommonRes.class, listener, null);
    }

    /**
     * 第三方奖励兑换, 确认兑换
     *
     * @param redeemConfirm 兑换objs
     */
    public int confirmAwardRedeemItem(AwardItemRedeemConfirm redeemConfirm) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // Keeps the generic type AwardItemRedeemResult so the confirm reply can be parsed as a
        // wrapped Response.
        Type type = new TypeToken<Response<AwardItemRedeemResult>>() {
        }.getType();
        // The confirm object is posted as the body with no query map.
        return mRPCClient.runPostHttps("/edu/award/item/redeem/confirm", null, redeemConfirm, type, listener);
    }

    /**
     * 第三方奖励兑换记录列表
     *
     * @param cursor 拉取游标
     * @param count  数量
     */
    public int getAwardRedeemRecordList(long cursor, int count) {
        Map<String, Object> params = new HashMap<>(2);
        // Paging here uses the keys cursor and size, unlike the order and coupon lists above. Both
        // keys are always sent, with no sentinel for the first page.
        params.put("cursor", cursor);
        params.put("size", count);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int which, int status, Object data) {
            }

            @Override
            public void afterResponse(int which, int status, Object data, Bundle bundle) {

            }
        };
        // Two levels of generics, Response around PageResult of AwardItemRedeemRecord, need the
        // TypeToken so the record class stays known when the body is parsed.
        Type type = new TypeToken<Response<PageResult<AwardItemRedeemRecord>>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/award/item/redeem/record/list/get", params, type, listener, null);
    }
}
