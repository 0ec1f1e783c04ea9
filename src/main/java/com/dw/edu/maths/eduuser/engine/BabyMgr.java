/*
 * Keeps the app's view of the user's babies in three places in step: the current baby in the user
 * shared-preference store, a per-bid in-memory cache created on first use, and the BabyDao
 * database. Reads try the current baby, then the cache, then the database. Server requests made
 * through the inherited RPC client update those stores in their response callbacks, and a list
 * refresh wipes and rebuilds a user's rows and the cache. Static helpers map relationship ids,
 * codes and titles through the settings relationship list, decide which babies count as CR, format
 * a baby's age and copy baby records.
 */
package com.dw.edu.maths.eduuser.engine;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.BabyDataRes;
import com.dw.edu.maths.edubean.baby.BabyListRes;
import com.dw.edu.maths.edubean.baby.NewBabyRes;
import com.dw.edu.maths.edubean.baby.RelationshipCode;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseStudyBabyRes;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.engine.dao.BabyDao;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BabyMgr extends BaseMgr {
    /**
     * Bundle key under which a change request's bid is put in afterResponse.
     */
    public final static String EXTRA_BID = "extra_bid";

    public final static String BABYINFO_GENDER_MALE = "m"; //男
    public final static String BABYINFO_GENDER_FEMALE = "f"; //女
    public final static String BABYINFO_GENDER_UNKNOWN = "n"; //未知
    public static final int _MOM = 0;
    public static final int _DAD = 1;
    public static final int _OTHER = 8;
    /**
     * Keyed by bid. It is created lazily by the getters and cleared on a list refresh; an info
     * update writes to it only when it already exists.
     */
    private LongSparseArray<BabyData> mBabyCacheList;
    private Context mContext;

    public BabyMgr() {
        super("RPC-BabyMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.mContext = context;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    /**
     * Lookup order is current baby, then cache, then the database for this uid. A database hit is
     * cached and a miss is not, so a missing bid is queried again on each call. The current baby
     * wins over any cached copy with the same bid.
     */
    public BabyData getBabyData(final long uid, final long bid) {
        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
        }
        if (bid == getCurrentBid()) {
            BabyData currentBabyData = getCurrentBaby();
            if (currentBabyData != null) {
                return currentBabyData;
            }
        }
        BabyData cache = mBabyCacheList.get(bid);
        if (cache != null) {
            return cache;
        }
        BabyData baby = BabyDao.Instance().queryBaby(uid, bid);
        if (baby != null) {
            mBabyCacheList.put(bid, baby);
        }
        return baby;
    }

    /**
     * Same lookup as the uid overload, but the database is queried by bid alone.
     */
    public BabyData getBabyData(final long bid) {
        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
        }
        if (bid == getCurrentBid()) {
            BabyData currentBabyData = getCurrentBaby();
            if (currentBabyData != null) {
                return currentBabyData;
            }
        }
        BabyData cache = mBabyCacheList.get(bid);
        if (cache != null) {
            return cache;
        }
        BabyData baby = BabyDao.Instance().queryBaby(bid);
        if (baby != null) {
            mBabyCacheList.put(bid, baby);
        }
        return baby;
    }

    public ArrayList<BabyData> getBabyList(long uid) {
        // The database is always queried, but the cache is seeded from the result only when it has
        // not been created yet; once it exists, babies listed here are not added to it. The list
        // returned is the DAO's own result and may be null.
        ArrayList<BabyData> babyDataList = BabyDao.Instance().queryBabyList(uid);
        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
            if (babyDataList != null) {
                for (BabyData baby : babyDataList) {
                    if (baby != null && baby.getBID() != null) {
                        mBabyCacheList.put(baby.getBID(), baby);
                    }
                }
            }
        }
        return babyDataList;
    }

    public long getCurrentBid() {
        // Returns -1 both when no current baby is stored and when it has no bid, so callers cannot
        // tell those cases apart.
        BabyData data = UserEngine.singleton().getUserSpMgr().getBabySp().getCurrentBaby();
        if (data != null && data.getBID() != null) {
            return data.getBID();
        }
        return -1;
    }

    public BabyData getCurrentBaby() {
        BabyData babyData = UserEngine.singleton().getUserSpMgr().getBabySp().getCurrentBaby();
        return babyData;
    }

    public void setCurrentBaby(BabyData babyData) {
        UserEngine.singleton().getUserSpMgr().getBabySp().setCurrentBaby(babyData);
    }

    /**
     * 获取当前bid
     *
     * @return
     */
    public int requestCurrentBaby() {
        // On success the server's current baby replaces the stored one. A bid change notification
        // goes to the study provider only when the stored bid is not -1 and differs from the new
        // one, so nothing is sent on first load. The notification is sent before setCurrentBaby,
        // and the response baby is stored even if it is null or has no bid.
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resultType, int ret, Object data) {
                if (ret == 0) {
                    CourseStudyBabyRes res = (CourseStudyBabyRes) data;
                    if (res != null) {
                        BabyData baby = res.getBaby();
                        if (baby != null && baby.getBID() != null) {
                            if (getCurrentBid() != -1 && baby.getBID() != getCurrentBid()) { //bid changed
                                QbbRouter.with(mContext).setUrl("/providers/study").forProvider()
                                        .callMethod(mContext, "onBidChanged", void.class);
                            }
                        }
                        setCurrentBaby(baby);
                    }
                }
            }

            @Override
            public void afterResponse(int resultType, int ret, Object data, Bundle extraInfo) {

            }
        };
        // Returns what the RPC client returns for the queued request; the result arrives later
        // through the listener.
        return mRPCClient.runGetHttps("/edu/course/study/baby/get",
                null, CourseStudyBabyRes.class, responseListener, null);
    }

    /**
     * 切换当前baby
     *
     * @param data
     * @return
     */
    public int requestChangeCurrentBaby(BabyData data) {
        // A null baby or one without a bid sends no request and returns 0.
        if (data != null && data.getBID() != null) {
            return requestChangeCurrentBaby(data.getBID());
        }
        return 0;
    }

    /**
     * 切换当前baby
     *
     * @param bid
     * @return
     */
    public int requestChangeCurrentBaby(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resultType, int ret, Object data) {
                // The listener does not read the reply body. The new current baby is taken from
                // local data (current baby, cache or database), and if none is found locally,
                // requestCurrentBaby fetches it from the server instead. Unlike
                // requestCurrentBaby, the change notification here also fires when no baby was
                // stored before, because -1 never equals the looked-up bid.
                if (ret == 0) {
                    BabyData baby = null;
                    long uid = UserEngine.singleton().getUserMgr().getUID();
                    baby = getBabyData(uid, bid);
                    if (baby == null) {
                        requestCurrentBaby();
                        return;
                    }
                    if (baby != null && baby.getBID() != null) {
                        if (baby.getBID() != getCurrentBid()) { //bid changed
                            QbbRouter.with(mContext).setUrl("/providers/study").forProvider()
                                    .callMethod(mContext, "onBidChanged", Void.class);
                        }
                    }
                    setCurrentBaby(baby);
                }
            }

            @Override
            public void afterResponse(int resultType, int ret, Object data, Bundle extraInfo) {
                // Lets whoever handles the finished response see which bid was requested.
                extraInfo.putLong(EXTRA_BID, bid);
            }
        };
        return mRPCClient.runPostHttps("/edu/course/study/baby/change",
                params, null, CommonRes.class, responseListener);
    }

    /**
     * 更新baby数据
     *
     * @return
     */
    public int requestBabyList() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resultType, int ret, Object data) {
                // The refresh time is recorded on any successful reply, even one whose body is
                // null.
                if (ret == 0) {
                    UserEngine.singleton().getUserSpMgr().getBabySp().setLastRefreshBabyListTime(System.currentTimeMillis());
                    BabyListRes res = (BabyListRes) data;
                    if (res != null) {
                        List<BabyData> babyDataList = res.getList();
                        ArrayList<BabyData> crList = filterBabyList(babyDataList);
                        //处理low user和cr user的数据
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        // The user's rows and the whole cache are cleared before the filtered list
                        // is written. If filtering leaves nothing, the database ends with no
                        // babies for this uid. The cache is not refilled here and fills again
                        // through later lookups.
                        BabyDao.Instance().deleteBabyWithUid(uid);
                        if (mBabyCacheList != null) {
                            mBabyCacheList.clear();
                        }
                        if (crList != null && !crList.isEmpty()) {
                            BabyDao.Instance().insertBabyList(uid, crList);
                            // The stored current baby is replaced by the server copy only when its
                            // bid is in the filtered list; if it was filtered out, the old stored
                            // record stays as it is.
                            for (BabyData baby : crList) {
                                if (baby != null && baby.getBID() != null
                                        && baby.getBID() == getCurrentBid()) {
                                    BabyData curBaby = null;
                                    curBaby = baby;
                                    if (curBaby != null) {
                                        setCurrentBaby(curBaby);
                                        break;
                                    }
                                }
                            }
                        }
                        // The temp manager receives the filtered list, which is null when the
                        // server list was null or empty.
                        BTEngine.singleton().getTempMgr().setBabyList(crList);
                    }
                }
            }

            @Override
            public void afterResponse(int resultType, int ret, Object data, Bundle extraInfo) {

            }
        };
        return mRPCClient.runGetHttps("/baby/list/get", null, BabyListRes.class, responseListener, null);
    }

    /**
     * 新建宝贝
     *
     * @param uid         用户Id
     * @param nickName    宝贝名称
     * @param gender      宝贝性别m-男，f-女
     * @param birthday    宝贝出生日期
     * @param type        与宝贝的关系
     * @param title       关系名称
     * @param defAvatarId 宝贝头像
     * @return
     */
    public int createBaby(final long uid, String nickName, String gender, long birthday,
                          final int type, String title, String defAvatarId) {
        BabyData babyData = new BabyData();
        babyData.setAvatar(defAvatarId);
        babyData.setNickName(nickName);
        babyData.setGender(gender);
        Date date = new Date();
        // birthday is epoch milliseconds; for example 0 gives 1 January 1970 UTC.
        date.setTime(birthday);
        babyData.setBirthday(date);
        // The request body carries right 1, the value isCR treats as CR on its own.
        babyData.setRight(1);
        babyData.setRelationship(type);
        HashMap<String, Object> params = new HashMap<>();
        // Only the relationship title travels as a URI-encoded parameter; the rest of the baby
        // goes in the request body.
        params.put("title", Utils.paramURIEncode(title));
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resultType, int ret, Object data) {
                if (ret == 0) {
                    NewBabyRes res = (NewBabyRes) data;
                    if (res != null) {
                        BabyData newData = res.getBabyData();
                        // The server's copy is written to the database under uid; neither the
                        // cache nor the current baby is touched.
                        BabyDao.Instance().insertBaby(uid, newData);
                    }
                }
            }

            @Override
            public void afterResponse(int resultType, int ret, Object data, Bundle extraInfo) {

            }
        };
        return mRPCClient.runPostHttps("/baby/new",
                params, babyData, NewBabyRes.class, responseListener);
    }

    /**
     * 更新宝贝基本信息
     *
     * @param req
     * @return
     */
    public int updateBabyInfo(BabyData req) {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int resultType, int ret, Object data) {
                // The database row, and the stored current baby when the bid matches, get the five
                // edited fields from the response: nickname, gender, birthday, relationship and
                // avatar. Their other fields are kept.
                if (ret == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData newData = res.getBabyData();
                        if (newData != null && newData.getBID() != null) {
                            BabyData d = BabyDao.Instance().queryBaby(newData.getBID());
                            if (d != null) {
                                d.setNickName(newData.getNickName());
                                d.setGender(newData.getGender());
                                d.setBirthday(newData.getBirthday());
                                d.setRelationship(newData.getRelationship());
                                d.setAvatar(newData.getAvatar());
                                BabyDao.Instance().updateBaby(d);
                            }
                            if (newData.getBID() == getCurrentBid()) {
                                BabyData curD = getCurrentBaby();
                                if (curD != null) {
                                    curD.setNickName(newData.getNickName());
                                    curD.setGender(newData.getGender());
                                    curD.setBirthday(newData.getBirthday());
                                    curD.setRelationship(newData.getRelationship());
                                    curD.setAvatar(newData.getAvatar());
                                    setCurrentBaby(curD);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int resultType, int ret, Object data, Bundle extraInfo) {
                // Here the cache gets the whole response object, replacing any cached entry for
                // that bid; nothing is cached if the cache was never created.
                if (ret == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        BabyData newData = res.getBabyData();
                        if (mBabyCacheList != null && newData != null && newData.getBID() != null) {
                            mBabyCacheList.put(newData.getBID(), newData);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/info/and/relationship/update",
                null, req, BabyDataRes.class, responseListener);
    }

    /**
     * 根据返回的BabyList过滤出CR user或者low user的宝贝list
     *
     * @param babyDataList
     * @return
     */
    @Nullable
    public ArrayList<BabyData> filterBabyList(List<BabyData> babyDataList) {
        // Null or empty input returns null, while input with nothing kept returns an empty list;
        // callers see both cases.
        if (babyDataList == null || babyDataList.isEmpty()) {
            return null;
        }
        ArrayList<BabyData> filterList = new ArrayList<>();
        // A baby is kept only if all of these hold: it is not null, it has a relationship, its
        // type is not 1, and when its type is null it has a birthday not after now. It must then
        // still pass isCR. For example, type 2 with a future birthday skips the birthday check and
        // depends only on isCR.
        for (BabyData data : babyDataList) {
            if (data != null) {
                if (data.getRelationship() == null) {
                    continue;
                }
                if (data.getBabyType() != null && data.getBabyType() == 1) {
                    continue;
                }
                if (data.getBabyType() == null) {
                    // without a type, only babies already born are kept
                    if (data.getBirthday() == null || new Date().before(data.getBirthday())) {
                        continue;
                    }
                }
                if (isCR(data)) {
                    filterList.add(data);
                    continue;
                }
            }
        }
        return filterList;
    }


    public static int getBabyRight(BabyData baby) {
        // Defaults to 2 when the baby or its right is null.
        int ret = 2;
        if (baby == null) {
            return ret;
        }
        if (baby.getRight() != null) {
            return baby.getRight();
        }
        return ret;
    }

    /**
     * 获取关系码对应的id
     *
     * @param relationshipId
     * @return
     */
    public static int getRelativeId(int relationshipId) {
        // Returns the id of the first entry whose code equals the argument and whose language is
        // "zh" in any case, or -1 when none matches.
        List<RelationshipCode> list = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(true);
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                RelationshipCode code = list.get(index);
                if (code != null && code.getCode() != null
                        && code.getCode() == relationshipId
                        && "zh".equalsIgnoreCase(code.getLang())) {
                    return code.getId();
                }
            }
        }
        return -1;
    }

    /**
     * 获取id对应的关系码
     *
     * @param relationId
     * @return
     */
    @Nullable
    public static RelationshipCode getRelativeCode(int relationId) {
        // Matches on id only, with no language check, and returns the first such entry.
        List<RelationshipCode> list = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(true);
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                RelationshipCode code = list.get(index);
                if (code != null && code.getId() != null
                        && relationId == code.getId()) {
                    return code;
                }
            }
        }
        return null;
    }


    public static int getRelaCode(int relationshipId) {
        // Reverse of getRelativeId: the first "zh" entry with this id gives its code. The result
        // is -1 if none matches, which isCR treats as not CR.
        List<RelationshipCode> list = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(true);
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                RelationshipCode code = list.get(index);
                if (code != null && code.getId() != null
                        && relationshipId == code.getId() && code.getCode() != null && "zh".equalsIgnoreCase(code.getLang())) {
                    return code.getCode();
                }
            }
        }
        return -1;
    }

    public static String getRelationShipStr(int relationshipId) {
        // Unlike the other helpers, this lookup reads the list with false rather than true. It
        // returns the title of the first id match whose language is "zh" ignoring case, or null
        // when none matches.
        List<RelationshipCode> list = BTEngine.singleton().getSpMgr().getSettingSp().getRelationshipList(
                false);
        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                RelationshipCode relationshipCode = list.get(i);
                if (relationshipCode != null && relationshipCode.getId() != null
                        && relationshipCode.getId() == relationshipId
                        && "ZH".equalsIgnoreCase(relationshipCode.getLang())) {
                    return relationshipCode.getTitle();
                }
            }
        }

        return null;
    }

    /**
     * check if it is CR baby
     *
     * @param babyData
     * @return
     */
    private static boolean isCR(BabyData babyData) {
        if (babyData == null) {
            return false;
        }
        // A right of 1 is enough. Otherwise the relationship's code must lie in 0 to 3 inclusive,
        // so the -1 from a failed lookup returns false.
        if (getBabyRight(babyData) == 1) {
            return true;
        }
        if (babyData.getRelationship() == null) {
            return false;
        }
        int relative = getRelaCode(babyData.getRelationship());
        if (relative >= 0 && relative <= 3) {
            return true;
        }
        return false;
    }

    /**
     * 获取宝贝年龄
     *
     * @param context
     * @param birthday 生日
     * @return
     */
    public static String getBabyAge(Context context, Date birthday) {
        // Both birthday and today go through getCustomTimeInMillis with zero time fields before
        // they are compared, and a birthday later than today yields an empty string.
        long birthdayMillis = BTDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTimeInMillis(birthdayMillis);
        long currentMills = new Date().getTime();
        long todayMills = BTDateUtils.getCustomTimeInMillis(new Date(currentMills), 0, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(todayMills);
        if (birthdayCalendar.getTimeInMillis() > today.getTimeInMillis()) {
            return "";
        }
        int day = today.get(Calendar.DAY_OF_MONTH) - birthdayCalendar.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) - birthdayCalendar.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
        // calculateDay decides the early cases: 1 gives the birth text and under 100 gives a day
        // count. Only from 100 days on does the month and year breakdown below apply.
        int days = BTDateUtils.calculateDay(birthday, new Date());
        if (days == 1) {
            return context.getResources().getString(R.string.eduuser_album_age_birth);
        }
        if (days < 100) {
            return context.getResources().getString(R.string.eduuser_str_timelinestatis_days, days);
        }
        // When today's day of month is before the birth day, a month is borrowed. Example: born 20
        // March 2020, today 10 May 2021 gives day -10, month 2, year 1. Borrowing moves to April
        // (30 days, more than 20), so day = 30 - 20 + 10 = 20 and month = 1. If the previous month
        // is not longer than the birth day, day is just today's day of month.
        if (day < 0) {
            month -= 1;
            today.add(Calendar.MONTH, -1);
            if (today.getActualMaximum(Calendar.DAY_OF_MONTH) > birthdayCalendar.get(Calendar.DAY_OF_MONTH)) {
                day = today.getActualMaximum(Calendar.DAY_OF_MONTH) - birthdayCalendar.get(Calendar.DAY_OF_MONTH) +
                        today.get(Calendar.DAY_OF_MONTH);
            } else {
                day = today.get(Calendar.DAY_OF_MONTH);
            }
        }

        // A negative month borrows a year: born in October, today in March gives 2 - 9 = -7, which
        // becomes 5 with one year fewer.
        if (month < 0) {
            month = (month + 12) % 12;
            year--;
        }
        // Under two years the age is given in total months (month + 12 * year) with days if any;
        // the example above gives 13 months 20 days. From two years on it shows years with months,
        // else years with days, else full years. In the first year only months and days are shown,
        // and zero months falls through to an empty string.
        if (year > 0) {
            if (year < 2) {
                if (day > 0) {
                    return context.getResources().getString(R.string.eduuser_str_parent_task_birth5, month + year * 12, day);
                } else {
                    return context.getResources().getString(R.string.eduuser_str_babylist_item_info_3, month + year * 12);
                }
            }
            if (month > 0) {
                return context.getResources().getString(R.string.eduuser_str_babylist_item_info_9, year, month);
            } else if (day > 0) {
                return context.getResources().getString(R.string.eduuser_str_babylist_item_info_7, year, day);
            } else {
                return context.getResources().getString(R.string.eduuser_str_timelinestatis_full_year, year);
            }
        } else if (month > 0) {
            if (day > 0) {
                return context.getResources().getString(R.string.eduuser_str_parent_task_birth5, month, day);
            } else {
                return context.getResources().getString(R.string.eduuser_str_babylist_item_info_3, month);
            }
        }
        return "";
    }

    /**
     * 拷贝babydata数据
     * @param babyData
     * @return
     */
    @Nullable
    public static BabyData copyBabyData(BabyData babyData) {
        // Null in gives null out; otherwise a new BabyData has each field listed below set from
        // the source through its getter and setter.
        if (babyData == null) {
            return null;
        }
        BabyData user = new BabyData();
        user.setActiNum(babyData.getActiNum());
        user.setAvatar(babyData.getAvatar());
        user.setAlgorithmId(babyData.getAlgorithmId());
        user.setBID(babyData.getBID());
        user.setBirthday(babyData.getBirthday());
        user.setBeans(babyData.getBeans());
        user.setBabyOrder(babyData.getBabyOrder());
        user.setBabyType(babyData.getBabyType());
        user.setBlood(babyData.getBlood());
        user.setCover(babyData.getCover());
        user.setCreator(babyData.getCreator());
        user.setDefAvatar(babyData.getDefAvatar());
        user.setEdcTime(babyData.getEdcTime());
        user.setGender(babyData.getGender());
        user.setGrowthTime(babyData.getGrowthTime());
        user.setHeight(babyData.getHeight());
        user.setLastMenstrualPeriod(babyData.getLastMenstrualPeriod());
        user.setLogTrackInfo(babyData.getLogTrackInfo());
        user.setNickName(babyData.getNickName());
        user.setpCareVisible(babyData.getpCareVisible());
        user.setRelationship(babyData.getRelationship());
        user.setRelativesNum(babyData.getRelativesNum());
        user.setRegTime(babyData.getRegTime());
        user.setRight(babyData.getRight());
        user.setSecret(babyData.getSecret());
        user.setVaccTime(babyData.getVaccTime());
        user.setWeight(babyData.getWeight());
        return user;
    }

    public void deleteAll() {
    }
}
