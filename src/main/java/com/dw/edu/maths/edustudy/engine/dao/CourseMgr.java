/*
 * Issues the app's course, examination, level, award and study-map requests through the mRPCClient
 * inherited from BaseMgr. Each request method builds a parameter map or request body, a response
 * listener and a Gson response type, then returns the request id from runGetHttps or runPostHttps.
 * Only a few listeners keep anything: the study page goes into CourseStudyItemDao, section details
 * go into an in-memory map, and some successful responses store refresh times in the engine's
 * course sp. The in-memory maps can be set to null by onBidChanged and deleteAll, so every
 * accessor recreates a map before use. Plain fields pass the examination submit, lesson-done page
 * and award remind between callers.
 */
package com.dw.edu.maths.edustudy.engine.dao;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.edubean.award.api.AwardStarCollection;
import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRecord;
import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRemind;
import com.dw.edu.maths.edubean.base.PageResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseLesson;
import com.dw.edu.maths.edubean.course.api.CourseLessonDonePage;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.edubean.course.api.CourseLevelList;
import com.dw.edu.maths.edubean.course.api.CourseLevelRes;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionClockData;
import com.dw.edu.maths.edubean.course.api.CourseSectionClockRecordListRes;
import com.dw.edu.maths.edubean.course.api.CourseSectionDone;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneReq;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneResult;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;
import com.dw.edu.maths.edubean.course.api.CourseStudyMapRes;
import com.dw.edu.maths.edubean.course.api.CourseStudyPage;
import com.dw.edu.maths.edubean.course.api.CourseStudyPageRes;
import com.dw.edu.maths.edubean.course.api.KnowledgeMapRes;
import com.dw.edu.maths.edubean.examination.api.ExaminationMission;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportRes;
import com.dw.edu.maths.edubean.examination.api.ExaminationSubmit;
import com.dw.edu.maths.edubean.examination.api.ExaminationSubmitResult;
import com.dw.edu.maths.edubean.sell.SellHomePage;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseMgr extends BaseMgr {

    public static final String EXTRA_BID = "extra_bid";
    public static final String EXTRA_COURSE_ID = "extra_courseId";
    public static final String EXTRA_LESSON_ID = "extra_lessonId";
    public static final String EXTRA_SECTION_ID = "extra_section";

    private Context mContext;
    // <bid, studyItemRes>
    private LongSparseArray<CourseStudyPageRes> mStudyItemsCache = new LongSparseArray<>();
    // <key = lessonId_courseId_sectionId, courseSection>
    private ArrayMap<String, CourseSection> mCourseSectionCache = new ArrayMap<>();
    /**
     * Keyed by makeKey(lessonId, courseId, sectionId); entries arrive only through setShareData.
     */
    private ArrayMap<String, CourseSectionShareData> mShareDataCache = new ArrayMap<>();

    /**
     * Holder only: set by setCourseLessonDone and returned by getCourseLessonDonePage, with no
     * request filling it.
     */
    private CourseLessonDonePage courseLessonDonePage;

    /**
     * Set by callers before submitExaminationV2, which writes the per-mission results and times
     * into this same object before posting it.
     */
    private ExaminationSubmit examinationSubmit = null;
    private AwardStarCollectionRemind awardStarCollectionRemind = null;

    public CourseMgr() {
        super("RPC-CourseMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
    }

    @Override
    public void unInit() {
        super.unInit();
    }

    /**
     * Section and share caches drop their entries because their keys do not contain the bid;
     * mStudyItemsCache is kept because it is already keyed by bid.
     */
    public void onBidChanged() {
        // Setting the maps to null is enough, because every getter and writer recreates a map when
        // it finds null.
        mCourseSectionCache = null;
        mShareDataCache = null;

        StudyEngine.singleton().getStudySpMgr().getCourseSp().deleteAll();
    }

    /**
     * Only the three in-memory maps are dropped; the examination submit, lesson-done page and
     * award remind fields keep their values.
     */
    public void deleteAll() {
        mCourseSectionCache = null;
        mStudyItemsCache = null;
        mShareDataCache = null;
    }

    // <editor-fold desc="首页学习页面">

    /**
     * 读取首页学习页缓存数据
     */
    public CourseStudyPageRes getCacheStudyItems(long bid) {

        // The map may have been set to null by deleteAll, so it is recreated before the lookup.
        if (mStudyItemsCache == null) {
            mStudyItemsCache = new LongSparseArray<>();
        }

        CourseStudyPageRes studyRes = mStudyItemsCache.get(bid);

        if (studyRes != null) {
            return studyRes;
        }

        // On a memory miss, the row stored by the last successful requestTodayLessonV2 for this
        // bid is read back from the database.
        studyRes = CourseStudyItemDao.Instance().getCourseRes(bid);

        // Only a found row is cached, so a missing bid is looked up in the database again on every
        // call.
        if (studyRes != null) {
            mStudyItemsCache.put(bid, studyRes);
        }

        return studyRes;
    }

    /**
     * 获取首页学习页面数据
     */
    public int requestTodayLessonV2(final long currentBabyId) {
        Map<String, Object> parameters = new HashMap<>(1);
        parameters.put("bid", currentBabyId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {
                // Only a successful response records the refresh time and replaces the stored study
                // page.
                if (code == 0) {
                    // The refresh time is taken when the response arrives, before the stored data
                    // is replaced.
                    StudyEngine.singleton().getStudySpMgr().getCourseSp().setLastTodayDataRefreshTime(System.currentTimeMillis());

                    //清除之前该宝宝的数据
                    CourseStudyItemDao.Instance().deleteByBid(currentBabyId);
                    // Dropping the memory entry makes the next getCacheStudyItems reload from the
                    // table instead of returning the old page.
                    if (mStudyItemsCache != null) {
                        mStudyItemsCache.remove(currentBabyId);
                    }
                    Response<CourseStudyPage> response = (Response<CourseStudyPage>) object;
                    // When the response has no data, the old rows are already deleted, so the bid
                    // is left with no stored study page.
                    if (response != null && response.data != null) {
                        CourseStudyPageRes studyRes = new CourseStudyPageRes();
                        studyRes.setStudyPage(response.data);
                        CourseStudyItemDao.Instance().insertCourseRes(currentBabyId, studyRes);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };

        // The anonymous TypeToken subclass keeps the generic argument, so the client can parse the
        // data as CourseStudyPage.
        Type type = new TypeToken<Response<CourseStudyPage>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/course/v2/study/page/get", parameters, type,
                listener, null);
    }

    /**
     * Nothing from the lesson response is cached here; the method only returns the request id.
     */
    public int requestCourseLessonV2(long bid, long courseId, long lessonId) {
        Map<String, Object> parameters = new HashMap<>(3);
        parameters.put("bid", bid);
        parameters.put("courseId", courseId);
        parameters.put("lessonId", lessonId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
            }
        };

        Type type = new TypeToken<Response<CourseLesson>>() {
        }.getType();

        return mRPCClient.runGetHttps("/edu/course/v2/lesson/get", parameters, type,
                listener, null);
    }
    // </editor-fold>


    // <editor-fold desc="课程内容">

    public static String makeKey(long lessonId, long courseId, long sectionId) {
        // Joins the three ids with underscores, for example lessonId 3, courseId 7 and sectionId
        // 12 give "3_7_12".
        return lessonId + "_" + courseId + "_" + sectionId;
    }

    /**
     * Same format as makeKey with bid in the first slot, for example bid 5, courseId 7 and
     * sectionId 12 give "5_7_12".
     */
    public static String makeKeyWithBId(long bid, long courseId, long sectionId) {
        return bid + "_" + courseId + "_" + sectionId;
    }

    @Nullable
    public CourseSectionShareData getShareData(long lessonId, long courseId, long sectionId) {
        // Recreated here because onBidChanged and deleteAll may have nulled the map; a new map
        // makes the lookup return null.
        if (mShareDataCache == null) {
            mShareDataCache = new ArrayMap<>();
        }
        return mShareDataCache.get(makeKey(lessonId, courseId, sectionId));
    }

    public void setShareData(long lessonId, long courseId, long sectionId, CourseSectionShareData shareData) {
        if (mShareDataCache == null) {
            mShareDataCache = new ArrayMap<>();
        }
        String key = makeKey(lessonId, courseId, sectionId);
        mShareDataCache.put(key, shareData);
    }

    public void setCourseLessonDone(CourseLessonDonePage courseLessonDonePage) {
        this.courseLessonDonePage = courseLessonDonePage;
    }

    public CourseLessonDonePage getCourseLessonDonePage() {
        return this.courseLessonDonePage;
    }



    @Nullable
    public CourseSection getCourseSection(long lessonId, long courseId, long sectionId) {
        // This map is filled only by the afterResponse of requestSectionDetailV2, so a section
        // must be requested before it can be read here.
        if (mCourseSectionCache == null) {
            mCourseSectionCache = new ArrayMap<>();
        }
        return mCourseSectionCache.get(makeKey(lessonId, courseId, sectionId));
    }

    public void setExaminationSubmit(ExaminationSubmit examinationSubmit) {
        this.examinationSubmit = examinationSubmit;
    }

    public ExaminationSubmit getExaminationSubmit() {
        return this.examinationSubmit;
    }

    /**
     * 提交复习考试结果
     */
    public int submitExaminationV2(int[] result, int[] times) {
        // The submit is read through the engine's course manager rather than this instance's field
        // directly.
        ExaminationSubmit submit = StudyEngine.singleton().getCourseMgr().getExaminationSubmit();

        if (result != null && submit != null) {
            List<ExaminationMission> missionList = submit.getMissios();

            // Missions are matched to the arrays by index, and the loop runs over the mission
            // list, not over the arrays.
            for (int i = 0; missionList != null && i < missionList.size(); i++) {
                ExaminationMission m = missionList.get(i);
                // Missions beyond either array, or null entries, keep their old values; for
                // example 3 missions with result length 2 and times length 3 update only missions
                // 0 and 1.
                if (i < result.length && m != null && i < times.length) {
                    m.setResult(result[i]);
                    m.setTimes(times[i]);
                }
            }

            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int requestId, int code, Object object) {

                }

                @Override
                public void afterResponse(int requestId, int code, Object object, Bundle extra) {

                }
            };

            Type type = new TypeToken<Response<ExaminationSubmitResult>>() {
            }.getType();
            // The same submit object that was just filled is sent as the POST body.
            return mRPCClient.runPostHttps("/edu/examination/submit/v2", null, submit, type,
                    listener);
        }
        // Returns 0 with no request sent when result or the stored submit is null.
        return 0;
    }

    /**
     * 获取复习考试报告
     */
    public int getExaminationReport(long reportId) {
        Map<String, Object> paramaters = new HashMap<>();
        paramaters.put("reportId", reportId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
            }
        };

        // A plain class is enough for the response type here because ExaminationReportRes is not
        // generic.
        return mRPCClient.runGetHttps("/edu/examination/report/get", paramaters,
                ExaminationReportRes.class, listener, null);
    }

    public int getEduKnowledgeMap(Long lessonId) {
        Map<String, Object> params = new HashMap<>();
        params.put("lessonId", lessonId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        // The lessonId is a boxed Long and goes into the parameters as given.
        return mRPCClient.runGetHttps("/edu/knowledge/map/get", params, KnowledgeMapRes.class, listener, null);
    }


    // </editor-fold>


    // <editor-fold desc="等级分享">

    /**
     * 获取等级详情
     */
    public int getLevelDetail(long bid, long levelId) {
        Map<String, Object> paramaters = new HashMap<>(2);
        paramaters.put("bid", bid);
        paramaters.put("levelId", levelId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
            }

            @Override
            public void onResponse(int requestId, int code, Object object) {
            }
        };
        // The listener keeps nothing from the level detail; only the request id is returned.
        return mRPCClient.runGetHttps("/edu/course/level/detail/get", paramaters,
                CourseLevelRes.class, listener, null);
    }

    // </editor-fold>


    // <editor-fold desc="结果上报与答案保存">

    /**
     * 提交完成的课程
     */
    public int requestDoneSectionV2(CourseSectionDone courseSectionDone) {

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };

        Type type = new TypeToken<Response<CourseSectionDoneResult>>() {
        }.getType();

        // The caller's CourseSectionDone is posted as the body with no query parameters.
        return mRPCClient.runPostHttps("/edu/course/section/done/v2", null, courseSectionDone, type,
                listener);
    }

    /**
     * 保存小节的答案数据
     */
    public int updateCourseSectionDoneAnswer(CourseSectionDoneReq courseSectionDoneReq) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
            }
        };

        // Posts the caller's answer data and expects a CommonRes reply; nothing is stored locally.
        return mRPCClient.runPostHttps("/edu/course/section/done/answer/update", null, courseSectionDoneReq,
                CommonRes.class, listener);
    }
    // </editor-fold>


    // <editor-fold desc="获取小节详情">

    public int requestSectionDetailV2(long bid, final long lessonId, final long courseId, final long sectionId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("bid", bid);
        parameters.put("lessonId", lessonId);
        parameters.put("courseId", courseId);
        parameters.put("sectionId", sectionId);
        // cocosVersion is always sent as 1.
        parameters.put("cocosVersion", 1);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
                // Only a successful, non-empty CourseSection reply is cached; on failure the
                // previous entry for this key stays.
                if (code == 0) {
                    Response<CourseSection> response = (Response<CourseSection>) object;
                    if (response != null && response.data instanceof CourseSection) {
                        CourseSection courseSection = response.data;
                        // Recreated because onBidChanged or deleteAll may have nulled the map
                        // while the request was in flight.
                        if (mCourseSectionCache == null) {
                            mCourseSectionCache = new ArrayMap<>();
                        }
                        // The key leaves out bid, matching what getCourseSection builds from the
                        // same three ids.
                        mCourseSectionCache.put(makeKey(lessonId, courseId, sectionId), courseSection);
                    }
                }
            }
        };

        Type type = new TypeToken<Response<CourseSection>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/course/section/get/v2", parameters, type,
                listener, null);
    }

    // </editor-fold>


    // <editor-fold desc="嗨学中心">

    public int requestLessonClockRecord(long bid) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        // The clock-record list is fetched by bid with no paging parameters, and nothing is
        // cached.
        return mRPCClient.runGetHttps("/edu/course/section/clock/record/list/get", params, CourseSectionClockRecordListRes.class, listener, null);
    }

    public int requestCourseStudyMap(long bid) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // Only a successful response updates the map refresh time; the map data itself is
                // not stored here.
                if (resultCode == 0) {
                    // 更新学习地图刷新时间
                    StudyEngine.singleton().getStudySpMgr().getCourseSp().setLastMapRefreshTime(System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/course/study/map/get", params,
                CourseStudyMapRes.class, listener, null);
    }

    public int requestClockLesson(long bid, long lessonId, long courseId, long sectionId) {
        // The ids are sent in a CourseSectionClockData body rather than as query parameters.
        CourseSectionClockData body = new CourseSectionClockData();
        body.setBid(bid);
        body.setLessonId(lessonId);
        body.setCourseId(courseId);
        body.setSectionId(sectionId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runPostHttps("/edu/course/section/clock", null, body, CommonRes.class, listener);
    }

    public int requestEduSellHomePage() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
                if (code == 0) {

                    // A successful sell home page response sets the same map refresh time that
                    // requestCourseStudyMap sets.
                    StudyEngine.singleton().getStudySpMgr().getCourseSp().setLastMapRefreshTime(System.currentTimeMillis());
                }
            }
        };

        Type type = new TypeToken<Response<SellHomePage>>() {
        }.getType();

        // Sends no query parameters.
        return mRPCClient.runGetHttps("/edu/sell/home/page/get", null, type,
                listener, null);
    }

    // 获取关卡列表
    public int getEduCourseLevelListV2(long bid) {
        Map<String, Object> parameters = new HashMap<>(1);
        parameters.put("bid", bid);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };

        Type type = new TypeToken<Response<CourseLevelList>>() {
        }.getType();

        // The level list is requested by bid and nothing from it is cached.
        return mRPCClient.runGetHttps("/edu/course/v2/level/list/get", parameters, type,
                listener, null);
    }

    // 获取关卡详情
    public int getEduCourseLevelDetailV2(long bid, long levelId) {
        Map<String, Object> parameters = new HashMap<>(1);
        parameters.put("bid", bid);
        parameters.put("levelId", levelId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };

        Type type = new TypeToken<Response<CourseLevel>>() {
        }.getType();

        // Sends both bid and levelId; nothing from the reply is cached.
        return mRPCClient.runGetHttps("/edu/course/v2/level/detail/get", parameters, type,
                listener, null);
    }

    /**
     * 查询勋章表
     */
    public int requestAwardStarCollection() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };
        Type type = new TypeToken<Response<AwardStarCollection>>() {
        }.getType();
        // Takes no parameters; the award collection reply is not stored, while the remind is kept
        // only through setAwardStarCollectionRemind.
        return mRPCClient.runGetHttps("/edu/award/star/collection/get", null, type, listener,
                null);
    }

    /**
     * 分页获取勋章记录
     */
    public int requestStarCollectionList(long cursor) {
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("cursor", cursor);
        // The page size is fixed at 20; the caller supplies the cursor for the next page.
        parameters.put("size", 20);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };
        Type type = new TypeToken<Response<PageResult<AwardStarCollectionRecord>>>() {
        }.getType();

        return mRPCClient.runGetHttps("/edu/award/star/collection/record/list/get", parameters, type,
                listener, null);
    }

    public AwardStarCollectionRemind getAwardStarCollectionRemind() {
        return this.awardStarCollectionRemind;
    }

    public void setAwardStarCollectionRemind(AwardStarCollectionRemind awardStarCollectionRemind) {
        this.awardStarCollectionRemind = awardStarCollectionRemind;
    }

    // </editor-fold>


    public int requestCourseLevelList(long courseId) {
        Map<String, Object> parameters = new HashMap<>(1);
        parameters.put("courseId", courseId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };
        Type type = new TypeToken<Response<CourseLevelList>>() {
        }.getType();
        // These appopt endpoints take course and lesson ids without a bid.
        return mRPCClient.runGetHttps("/edu/course/appopt/level/list/get", parameters,
                type, listener, null);
    }

    public int requestOptCourseLesson(long courseId, long lessonId) {
        Map<String, Object> parameters = new HashMap<>(2);
        parameters.put("courseId", courseId);
        parameters.put("lessonId", lessonId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {
            }
        };
        Type type = new TypeToken<Response<CourseLesson>>() {
        }.getType();
        return mRPCClient.runGetHttps("/edu/course/appopt/lesson/get", parameters, type,
                listener, null);
    }

    public int requestOptCourseSection(long courseId, long lessonId, long sectionId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("courseId", courseId);
        map.put("lessonId", lessonId);
        map.put("sectionId", sectionId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object object) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object object, Bundle extra) {

            }
        };
        Type type = new TypeToken<Response<CourseSection>>() {
        }.getType();

        // The section reply from this endpoint does not go into mCourseSectionCache, unlike
        // requestSectionDetailV2.
        return mRPCClient.runGetHttps("/edu/course/appopt/section/get", map, type,
                listener, null);
    }


}
