/*
 * Keeps the signed-in user's babies and tracks which one is current, and maps relationship ids to
 * codes and titles. Reads try the current baby from the baby preferences first, then an in-memory
 * cache keyed by bid, then the local database, and a database hit fills the cache. Request methods
 * call the server through mRPCClient. On a zero result code they write the outcome to the
 * database, the cache or the current-baby preference, and they tell the course manager when the
 * current bid changes. Static helpers work out rights, relationship lookups and a readable age
 * string.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.dw.btime.engine.BaseMgr;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.baby.BabyDataRes;
import com.dw.edu.maths.dto.baby.BabyListRes;
import com.dw.edu.maths.dto.baby.NewBabyRes;
import com.dw.edu.maths.dto.baby.RelationshipCode;
import com.dw.edu.maths.dto.commons.CommonRes;
import com.dw.edu.maths.dto.course.api.CourseStudyBabyRes;
import com.dw.edu.maths.engine.dao.BabyDao;
import com.dw.edu.maths.util.BTDateUtils;
import com.dw.edu.maths.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BabyMgr extends BaseMgr {
    public static final String BABYINFO_GENDER_MALE = "m";
    public static final String BABYINFO_GENDER_FEMALE = "f";
    public static final String BABYINFO_GENDER_UNKNOWN = "n";

    public static final int _MOM = 0;
    public static final int _DAD = 1;
    public static final int _OTHER = 8;

    public Context mContext;

    /**
     * Cache of babies keyed by bid. The getters create it lazily, so the request callbacks check
     * it for null before using it.
     */
    public LongSparseArray<BabyData> mBabyCacheList;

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

    public void deleteAll() {

    }

    /**
     * The current baby wins when its bid matches. After that come the cache, then a database query
     * by bid alone. A hit is cached, but a miss returns null and caches nothing, so the next call
     * queries the database again.
     */
    public BabyData getBabyData(long bid) {
        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
        }
        if (bid == getCurrentBid()) {
            BabyData babyData = getCurrentBaby();
            if (babyData != null) {
                return babyData;
            }
        }
        BabyData babyData = mBabyCacheList.get(bid);
        if (babyData != null) {
            return babyData;
        }
        babyData = BabyDao.Instance().queryBaby(bid);
        if (babyData != null) {
            mBabyCacheList.put(bid, babyData);
        }
        return babyData;
    }

    /**
     * Uses the same lookup order as getBabyData(bid), but the database query is scoped to uid as
     * well. The cache is keyed by bid only, so an entry that was cached without a uid is returned
     * here too.
     */
    public BabyData getBabyData(long uid, long bid) {
        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
        }
        if (bid == getCurrentBid()) {
            BabyData babyData = getCurrentBaby();
            if (babyData != null) {
                return babyData;
            }
        }
        BabyData babyData = mBabyCacheList.get(bid);
        if (babyData != null) {
            return babyData;
        }
        babyData = BabyDao.Instance().queryBaby(uid, bid);
        if (babyData != null) {
            mBabyCacheList.put(bid, babyData);
        }
        return babyData;
    }

    /**
     * The list is always read from the database. The cache is seeded from it only when the cache
     * does not exist yet, so a later call adds nothing to an existing cache.
     */
    public ArrayList<BabyData> getBabyList(long uid) {
        ArrayList<BabyData> list = BabyDao.Instance().queryBabyList(uid);

        if (mBabyCacheList == null) {
            mBabyCacheList = new LongSparseArray<>();
            if (list != null) {
                for (BabyData babyData : list) {
                    if (babyData != null && babyData.getBID() != null) {
                        mBabyCacheList.put(babyData.getBID(), babyData);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns -1 when no current baby is stored or it has no bid. Callers compare against -1 to
     * tell "none" apart from a real id.
     */
    public long getCurrentBid() {
        BabyData babyData = BTEngine.singleton().getSpMgr().getBabySp().getCurrentBaby();
        if (babyData != null && babyData.getBID() != null) {
            return babyData.getBID();
        }
        return -1;
    }

    public BabyData getCurrentBaby() {
        return BTEngine.singleton().getSpMgr().getBabySp().getCurrentBaby();
    }

    public void setCurrentBaby(BabyData babyData) {
        BTEngine.singleton().getSpMgr().getBabySp().setCurrentBaby(babyData);
    }

    /**
     * Asks the server which baby is current. On success it stores the returned baby whenever the
     * response itself is non-null, even if that baby is null or has no bid.
     */
    public int requestCurrentBaby() {
        CloudCommand.OnResponseListener l =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int code, Object resObj) {
                        if (code == 0) {
                            CourseStudyBabyRes res = (CourseStudyBabyRes) resObj;
                            if (res != null) {
                                BabyData babyData = res.getBaby();
                                if (babyData != null && babyData.getBID() != null) {
                                    long bid = getCurrentBid();
                                    // getBID() is a Long, and != against a long unboxes it, so the
                                    // values are compared. Example: stored 5 and server 7 calls
                                    // onBidChanged, while stored -1 (none) does not.
                                    if (bid != -1 && babyData.getBID() != bid) {
                                        BTEngine.singleton().getCourseMgr().onBidChanged();
                                    }
                                }
                                setCurrentBaby(babyData);
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int what, int code, Object resObj, Bundle requestInfo) {
                    }

                };

        return mRPCClient.runGetHttps("/edu/course/study/baby/get", null,
                CourseStudyBabyRes.class, l, null);
    }

    /**
     * Returns 0 without sending anything when the baby or its bid is null.
     */
    public int requestChangeCurrentBaby(BabyData babyData) {
        if (babyData != null && babyData.getBID() != null) {
            return requestChangeCurrentBaby(babyData.getBID());
        }
        return 0;
    }

    /**
     * The response is a plain CommonRes, so on success the new current baby is read locally: the
     * cache first, then the database for the current uid. The course manager is told before the
     * preference is overwritten, because the comparison reads the old current bid.
     */
    public int requestChangeCurrentBaby(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        CloudCommand.OnResponseListener l =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int code, Object resObj) {
                        if (code == 0) {
                            long uid = BTEngine.singleton().getUserMgr().getUID();
                            BabyData babyData = getBabyData(uid, bid);
                            if (babyData != null && babyData.getBID() != null
                                    && babyData.getBID() != getCurrentBid()) {
                                BTEngine.singleton().getCourseMgr().onBidChanged();
                            }
                            // If the local lookup found nothing, null is stored as the current
                            // baby.
                            setCurrentBaby(babyData);
                        }
                    }

                    @Override
                    public void afterResponse(int what, int code, Object resObj, Bundle requestInfo) {
                        // Adds the requested bid to the request bundle under extra_bid.
                        requestInfo.putLong("extra_bid", bid);
                    }
                };

        return mRPCClient.runPostHttps("/edu/course/study/baby/change", params,
                null, CommonRes.class, l);
    }

    /**
     * Refreshes the baby list. On success it records the refresh time and keeps only the babies
     * that pass filterBabyList. It then replaces this user's database rows with them and hands the
     * same list to the temp manager.
     */
    public int requestBabyList() {
        CloudCommand.OnResponseListener l =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int code, Object resObj) {
                        if (code == 0) {
                            BTEngine.singleton().getSpMgr().getBabySp().
                                    setLastRefreshBabyListTime(System.currentTimeMillis());
                            BabyListRes res = (BabyListRes) resObj;
                            if (res != null) {
                                List<BabyData> list = res.getList();
                                ArrayList<BabyData> filterList = filterBabyList(list);
                                long uid = BTEngine.singleton().getUserMgr().getUID();
                                // The rows are deleted even when the filtered list is null or
                                // empty, so if nothing passes the filter the user's babies are
                                // cleared locally.
                                BabyDao.Instance().deleteBabyWithUid(uid);
                                if (filterList != null && !filterList.isEmpty()) {
                                    BabyDao.Instance().insertBabyList(uid, filterList);
                                    // The stored current baby is replaced by its fresh copy when
                                    // it is in the list. If it is absent, the old value stays
                                    // untouched.
                                    for (BabyData babyData : filterList) {
                                        if (babyData != null && babyData.getBID() != null) {
                                            if (babyData.getBID() == getCurrentBid()) {
                                                setCurrentBaby(babyData);
                                                break;
                                            }
                                        }
                                    }
                                }
                                BTEngine.singleton().getTempMgr().setBabyList(filterList);
                            }

                        }
                    }

                    @Override
                    public void
                    afterResponse(int what, int code, Object resObj, Bundle requestInfo) {
                    }
                };

        return mRPCClient.runGetHttps("/baby/list/get", null,
                BabyListRes.class, l, null);
    }

    /**
     * Builds the new baby from the arguments, with right fixed at 1, which isCR accepts on its
     * own. It sends the baby as the request body. On success it inserts the baby the server
     * returns into the database under uid, and leaves the cache and the current baby unchanged.
     */
    public int createBaby(final long uid, String name, String gender, long birth,
                          int relaId, String strParentName) {
        final BabyData baby = new BabyData();
        baby.setNickName(name);
        baby.setGender(gender);
        Date date = new Date();
        // birth is taken as epoch milliseconds.
        date.setTime(birth);
        baby.setBirthday(date);
        baby.setRight(1);
        baby.setRelationship(relaId);
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The parent title goes into the request parameters, URI-encoded, separately from the baby
        // body.
        param.put("title", Utils.paramURIEncode(strParentName));
        CloudCommand.OnResponseListener baseReqListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object resObj) {
                if (resultCode == 0) {
                    NewBabyRes res = (NewBabyRes) resObj;
                    if (res != null) {
                        BabyDao.Instance().insertBaby(uid, res.getBabyData());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object resObj, Bundle bundle) {

            }

        };

        return mRPCClient.runPostHttps("/baby/new", param, baby,
                NewBabyRes.class, baseReqListener);
    }

    /**
     * Sends the edited baby as the body. On success it copies nickname, gender, birthday,
     * relationship and avatar onto the existing database row, and onto the current-baby preference
     * when the bid matches. Copying onto the stored objects keeps all their other fields.
     */
    public int updateBabyInfo(BabyData babyData) {
        CloudCommand.OnResponseListener l =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int code, Object resObj) {
                        if (code == 0) {
                            BabyDataRes res = (BabyDataRes) resObj;
                            if (res != null) {
                                BabyData babyData = res.getBabyData();
                                if (babyData != null && babyData.getBID() != null) {
                                    BabyData babyCache = BabyDao.Instance()
                                            .queryBaby(babyData.getBID());
                                    if (babyCache != null) {
                                        babyCache.setNickName(babyData.getNickName());
                                        babyCache.setGender(babyData.getGender());
                                        babyCache.setBirthday(babyData.getBirthday());
                                        babyCache.setRelationship(babyData.getRelationship());
                                        babyCache.setAvatar(babyData.getAvatar());
                                        BabyDao.Instance().updateBaby(babyCache);
                                    }
                                    if (babyData.getBID() == getCurrentBid()) {
                                        BabyData tempData = getCurrentBaby();
                                        if (tempData != null) {
                                            tempData.setNickName(babyData.getNickName());
                                            tempData.setGender(babyData.getGender());
                                            tempData.setBirthday(babyData.getBirthday());
                                            tempData.setRelationship(babyData.getRelationship());
                                            tempData.setAvatar(babyData.getAvatar());
                                            setCurrentBaby(tempData);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void
                    afterResponse(int what, int code, Object resObj, Bundle requestInfo) {
                        // Here the server's baby replaces any cached copy as a whole object, but
                        // only if the cache already exists.
                        if (code == 0) {
                            BabyDataRes res = (BabyDataRes) resObj;
                            if (res != null) {
                                BabyData tempData = res.getBabyData();
                                if (mBabyCacheList != null && tempData != null && tempData.getBID() != null) {
                                    mBabyCacheList.put(tempData.getBID(), tempData);
                                }
                            }
                        }
                    }
                };

        return mRPCClient.runPostHttps("/baby/info/and/relationship/update", null,
                babyData, BabyDataRes.class, l);
    }

    /**
     * Removes the user's relationship to a baby on the server. On success the baby is deleted from
     * the database by bid and from the cache, but the current-baby preference is left as it was.
     */
    public int removeRelativeWithBaby(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        CloudCommand.OnResponseListener l =
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int code, Object resObj) {
                        if (code == 0) {
                            BabyDao.Instance().deleteBaby(bid);
                            if (mBabyCacheList != null) {
                                mBabyCacheList.remove(bid);
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int what, int code, Object resObj, Bundle requestInfo) {
                        requestInfo.putLong("extra_bid", bid);
                    }
                };

        return mRPCClient.runPostHttps("/baby/info/relationship/delete", params,
                null, BabyDataRes.class, l);
    }

    /**
     * 去除宝宝类型和权限不可用的
     */
    @Nullable
    public ArrayList<BabyData> filterBabyList(List<BabyData> list) {
        // Returns null, not an empty list, for null or empty input. Non-empty input can still
        // produce an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }
        ArrayList<BabyData> validList = new ArrayList<>();
        for (BabyData baby : list) {
            // Skips null entries, entries with no relationship and entries with babyType 1. When
            // babyType is missing, it also skips entries with no birthday or a future birthday.
            // The rest are kept only if isCR accepts them.
            if (baby == null
                    || baby.getRelationship() == null
                    || (baby.getBabyType() != null && baby.getBabyType() == 1)
                    || (baby.getBabyType() == null && (baby.getBirthday() == null || new Date().before(baby.getBirthday())))) {
                continue;
            }
            if (isCR(baby)) {
                validList.add(baby);
            }
        }
        return validList;
    }

    /**
     * 判断是不是宝宝的CR或者CR的父母
     */
    public static boolean isCR(BabyData baby) {
        if (baby != null) {
            // Right 1 qualifies on its own, and a missing right counts as 2 through getBabyRight.
            if (getBabyRight(baby) == 1) {
                return true;
            }

            if (baby.getRelationship() != null) {
                int relaCode = getRelaCode(baby.getRelationship());
                // Otherwise the relationship id is mapped to its code, and codes 0 to 3 qualify.
                // An id with no zh match maps to -1 and fails.
                if (relaCode >= 0 && relaCode <= 3) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null baby and a null right both give 2.
     */
    public static int getBabyRight(BabyData baby) {
        if (baby == null) {
            return 2;
        }
        return baby.getRight() != null ? baby.getRight() : 2;
    }

    /**
     * Reverse of getRelaCode. It returns the id of the first entry with this code whose language
     * is zh, or -1. Matching entries in other languages are passed over.
     */
    public static int getRelativeId(int relaCode) {
        int relaId = -1;
        List<RelationshipCode> relaList = BTEngine.singleton().getSpMgr()
                .getSettingSp().getRelationshipList(true);
        if (relaList != null) {
            for (int i = 0; i < relaList.size(); ++i) {
                RelationshipCode tempRela = relaList.get(i);
                if (tempRela != null && tempRela.getCode() != null
                        && tempRela.getCode() == relaCode) {
                    if ("zh".equalsIgnoreCase(tempRela.getLang())) {
                        return tempRela.getId();
                    }
                }
            }
        }
        return relaId;
    }

    /**
     * Returns the first entry whose id matches, in any language, or null when none does.
     */
    @Nullable
    public static RelationshipCode getRelativeCode(int relaId) {
        RelationshipCode relativeCode = null;
        List<RelationshipCode> relaList = BTEngine.singleton().getSpMgr()
                .getSettingSp().getRelationshipList(true);
        if (relaList != null) {
            for (int i = 0; i < relaList.size(); ++i) {
                RelationshipCode tempRela = relaList.get(i);
                if (tempRela != null && tempRela.getId() != null && relaId == tempRela.getId()) {
                    relativeCode = tempRela;
                    break;
                }
            }
        }
        return relativeCode;
    }

    /**
     * Maps a relationship id to its code using zh entries only. Entries with a null id or a null
     * code are skipped, and -1 means no match. Example: id 3 with a zh entry of code 1 returns 1.
     */
    public static int getRelaCode(int relational) {
        int relaCode = -1;
        List<RelationshipCode> relaList = BTEngine.singleton().getSpMgr()
                .getSettingSp().getRelationshipList(true);
        if (relaList != null) {
            for (int i = 0; i < relaList.size(); ++i) {
                RelationshipCode tempRela = relaList.get(i);
                if (tempRela == null || tempRela.getId() == null) {
                    continue;
                }
                if (relational == tempRela.getId()) {
                    if (tempRela.getCode() == null) {
                        continue;
                    }
                    if ("zh".equalsIgnoreCase(tempRela.getLang())) {
                        return tempRela.getCode();
                    }
                }
            }
        }
        return relaCode;
    }

    /**
     * Returns the zh title for a relationship id, or null. Unlike the other lookups, it reads the
     * list through getRelationshipList(false).
     */
    public static String getRelationShipStr(int relational) {
        List<RelationshipCode> relaList = BTEngine.singleton().getSpMgr()
                .getSettingSp().getRelationshipList(false);
        if (relaList != null) {
            for (int i = 0, size = relaList.size(); i < size; i++) {
                RelationshipCode tempRela = relaList.get(i);
                if (tempRela == null) {
                    continue;
                }
                Integer id = tempRela.getId();
                if (id == null) {
                    continue;
                }
                // id is an Integer compared with an int, so it is unboxed and the values are
                // compared.
                if (id == relational) {
                    if ("ZH".equalsIgnoreCase(tempRela.getLang())) {
                        return tempRela.getTitle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Both the birthday and today are set to midnight through getCustomTimeInMillis before they
     * are compared, so a birthday later today is not treated as future. A birthday on a later date
     * returns an empty string.
     */
    public static String getBabyAge(Context context, Date birthday) {
        long startTime = BTDateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        Calendar startCld = Calendar.getInstance();
        startCld.setTimeInMillis(startTime);

        long today = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar todayCld = Calendar.getInstance();
        todayCld.setTimeInMillis(today);

        if (startCld.getTimeInMillis() > todayCld.getTimeInMillis()) {
            return "";
        }

        // A day count of exactly 1 shows the birth text, and fewer than 100 days shows a day
        // count. From 100 days on, the age is split into years, months and days using the calendar
        // fields.
        long day = BTDateUtils.calculateDay(birthday, new Date());
        int days1 = todayCld.get(Calendar.DAY_OF_MONTH) - startCld.get(Calendar.DAY_OF_MONTH);
        int month = todayCld.get(Calendar.MONTH) - startCld.get(Calendar.MONTH);
        int year = todayCld.get(Calendar.YEAR) - startCld.get(Calendar.YEAR);
        String str = "";

        if (day == 1) {
            str = context.getResources().getString(R.string.album_age_birth);
        } else if (day < 100) {
            str = context.getResources().getString(R.string.str_timelinestatis_days, (int)day);
        } else {
            // When today's day of month is earlier than the birth day of month, one month is
            // borrowed. Example: born 20 Jan, today 5 Mar gives days1 -15 and month 2, which
            // becomes 1; February has 28 days, so days1 = 28 - 20 + 5 = 13. If the previous month
            // is not longer than the birth day, only today's day is counted.
            if (days1 < 0) {
                month = month - 1;
                todayCld.add(Calendar.MONTH, -1);
                int dayMax = todayCld.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dayMax > startCld.get(Calendar.DAY_OF_MONTH)) {
                    days1 = dayMax - startCld.get(Calendar.DAY_OF_MONTH) + todayCld.get(Calendar.DAY_OF_MONTH);
                } else {
                    days1 = todayCld.get(Calendar.DAY_OF_MONTH);
                }
            }
            // A negative month difference borrows a year, and the +12 then %12 keeps month between
            // 0 and 11. Example: born November, today February of the next year gives 1 - 10 = -9,
            // so month becomes 3 and year becomes 0.
            if (month < 0) {
                month = month + 12;
                month = month % 12;
                year = year - 1;
            }
            // Under two years the age is shown in total months (month + year * 12), plus days if
            // there are any. From two years on it shows years with months, or years with days when
            // months are 0, or else whole years.
            if (year > 0) {
                if (year < 2) {
                    if (days1 > 0) {
                        str = context.getResources().getString(R.string.str_parent_task_birth5, month + year * 12, days1);
                    } else {
                        str = context.getResources().getString(R.string.str_babylist_item_info_3, month + year * 12);
                    }
                } else {
                    if (month > 0) {
                        str = context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                    } else if (days1 > 0) {
                        str = context.getResources().getString(R.string.str_babylist_item_info_7, year, days1);
                    } else {
                        str = context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                    }
                }
            } else {
                // With no full year, text is set only when month is positive. Otherwise str stays
                // empty.
                if (month > 0 && days1 > 0) {
                    str = context.getResources().getString(R.string.str_parent_task_birth5, month, days1);
                } else if (month > 0 && days1 == 0){
                    str = context.getResources().getString(R.string.str_babylist_item_info_3, month);
                }
            }
        }

        return str;
    }

    @Nullable
    public static BabyData copyBabyData(BabyData baby) {
        if (baby == null) {
            return null;
        }
        BabyData tempData = new BabyData();
        tempData.setActiNum(baby.getActiNum());
        tempData.setAvatar(baby.getAvatar());
        tempData.setAlgorithmId(baby.getAlgorithmId());
        tempData.setBID(baby.getBID());
        tempData.setBirthday(baby.getBirthday());
        tempData.setBeans(baby.getBeans());
        tempData.setBabyOrder(baby.getBabyOrder());
        tempData.setBabyType(baby.getBabyType());
        tempData.setBlood(baby.getBlood());
        tempData.setCover(baby.getCover());
        tempData.setCreator(baby.getCreator());
        tempData.setDefAvatar(baby.getDefAvatar());
        tempData.setEdcTime(baby.getEdcTime());
        tempData.setGender(baby.getGender());
        tempData.setGrowthTime(baby.getGrowthTime());
        tempData.setHeight(baby.getHeight());
        tempData.setLastMenstrualPeriod(baby.getLastMenstrualPeriod());
        tempData.setLogTrackInfo(baby.getLogTrackInfo());
        tempData.setNickName(baby.getNickName());
        tempData.setpCareVisible(baby.getpCareVisible());
        tempData.setRelationship(baby.getRelationship());
        tempData.setRelativesNum(baby.getRelativesNum());
        tempData.setRegTime(baby.getRegTime());
        tempData.setRight(baby.getRight());
        tempData.setSecret(baby.getSecret());
        tempData.setVaccTime(baby.getVaccTime());
        tempData.setWeight(baby.getWeight());
        return tempData;
    }
}
