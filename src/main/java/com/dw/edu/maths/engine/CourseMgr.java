/*
 * Manages course data for the selected baby, sending HTTPS requests through mRPCClient and keeping
 * some results in in-memory maps backed by DAO tables. The requests cover study pages, lessons,
 * sections, course details, medals, clock-ins, questionnaires, examinations and purchase pages.
 * Reads check memory first, then the DAO, and fill the map on a hit; several listeners write fresh
 * server data to a DAO, memory or both on success. The maps are public and are set to null by
 * onBidChanged or deleteAll, so each user either recreates its map or checks for null first.
 * Finishing a section goes from requestDoneCourseSection to updateCacheStudyItems, which marks the
 * matching study item done in memory and in the DAO.
 */
package com.dw.edu.maths.engine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

import com.dw.btime.engine.BaseMgr;
import com.dw.edu.maths.dto.commons.CommonRes;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseBegin;
import com.dw.edu.maths.dto.course.api.CourseDetail;
import com.dw.edu.maths.dto.course.api.CourseDetailRes;
import com.dw.edu.maths.dto.course.api.CourseLesson;
import com.dw.edu.maths.dto.course.api.CourseLessonDonePage;
import com.dw.edu.maths.dto.course.api.CourseLessonRes;
import com.dw.edu.maths.dto.course.api.CoursePurchasePage;
import com.dw.edu.maths.dto.course.api.CoursePurchasePageRes;
import com.dw.edu.maths.dto.course.api.CourseQuestionnaireListRes;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionClockData;
import com.dw.edu.maths.dto.course.api.CourseSectionClockRecordListRes;
import com.dw.edu.maths.dto.course.api.CourseSectionDone;
import com.dw.edu.maths.dto.course.api.CourseSectionDoneRes;
import com.dw.edu.maths.dto.course.api.CourseSectionRes;
import com.dw.edu.maths.dto.course.api.CourseSku;
import com.dw.edu.maths.dto.course.api.CourseSkus;
import com.dw.edu.maths.dto.course.api.CourseStudyFlow;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;
import com.dw.edu.maths.dto.course.api.CourseStudyMapRes;
import com.dw.edu.maths.dto.course.api.CourseStudyMedalListRes;
import com.dw.edu.maths.dto.course.api.CourseStudyPage;
import com.dw.edu.maths.dto.course.api.CourseStudyPageRes;
import com.dw.edu.maths.dto.course.api.KnowledgeMapRes;
import com.dw.edu.maths.dto.examination.api.ExaminationMission;
import com.dw.edu.maths.dto.examination.api.ExaminationReportRes;
import com.dw.edu.maths.dto.examination.api.ExaminationSubmit;
import com.dw.edu.maths.engine.dao.CourseDetailDao;
import com.dw.edu.maths.engine.dao.CourseSkuDao;
import com.dw.edu.maths.engine.dao.CourseStudyItemDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseMgr extends BaseMgr {
    /**
     * Bundle keys; the afterResponse of requestDoneCourseSection stores the finished section's
     * lesson, course and section ids under the first three.
     */
    public final static String EXTRA_LESSON_ID = "extra_lessonId";
    public final static String EXTRA_COURSE_ID = "extra_courseId";
    public final static String EXTRA_SECTION_ID = "extra_section";
    public final static String EXTRA_BID = "extra_bid";

    /**
     * Last lesson-done page handed in through setCourseLessonDone; it lives only in memory and
     * neither onBidChanged nor deleteAll clears it.
     */
    public CourseLessonDonePage courseLessonDonePage;
    /**
     * Today's study page per baby id, filled lazily from CourseStudyItemDao by getCacheStudyItems;
     * onBidChanged leaves this map alone, while deleteAll sets it to null.
     */
    public LongSparseArray<CourseStudyPageRes> mStudyItemsCache = new LongSparseArray<>();
    /**
     * Section data keyed by makeKey(lessonId, courseId, sectionId); within this class only
     * requestCourseSectionDetail puts entries here.
     */
    public ArrayMap<String, CourseSection> mCourseSectionCache = new ArrayMap<>();
    /**
     * Section-done responses under the same makeKey keys, written by setShareData and read by
     * getShareData.
     */
    public ArrayMap<String, CourseSectionDoneRes> mShareDataCache = new ArrayMap<>();
    /**
     * Pending examination set through setExaminationSubmit; submitExamination writes the answers
     * into its missions before posting it.
     */
    public ExaminationSubmit examinationSubmit = null;
    /**
     * Course detail per baby id, kept in step with CourseDetailDao by getCourseDetail and
     * requestCourseDetail.
     */
    public LongSparseArray<CourseDetail> mCourseDetailCache = new LongSparseArray<>();

    public CourseMgr() {
        super("RPC-CourseMgr");
    }

    public void init(Context context) {
        super.init(context);
    }

    public void unInit() {
        super.unInit();
    }

    /**
     * Drops the detail, section and share-data maps and calls deleteAll on the course preferences
     * object, the same object that holds the refresh times set by requestTodayLesson and
     * requestCourseStudyMap; the study-items map is kept.
     */
    public void onBidChanged() {
        mCourseDetailCache = null;
        mCourseSectionCache = null;
        mShareDataCache = null;
        BTEngine.singleton().getSpMgr().getCourseSp().deleteAll();
    }

    /**
     * Only memory is cleared, not the database or preferences. Study items and course detail
     * reload from their DAOs on the next read, while section and share data stay empty until they
     * are set or requested again.
     */
    public void deleteAll() {
        mCourseDetailCache = null;
        mCourseSectionCache = null;
        mStudyItemsCache = null;
        mShareDataCache = null;
    }

    // 获取今日任务卡片信息 缓存入口
    public CourseStudyPageRes getCacheStudyItems(long bid) {
        // Recreated here because deleteAll may have set it to null.
        if (mStudyItemsCache == null) {
            mStudyItemsCache = new LongSparseArray<>();
        }
        CourseStudyPageRes studyRes = mStudyItemsCache.get(bid);
        if (studyRes != null) {
            return studyRes;
        }
        // On a memory miss the page is loaded from the database; a null result is not stored, so
        // the next call asks the DAO again.
        studyRes = CourseStudyItemDao.Instance().getCourseRes(bid);
        if (studyRes != null) {
            mStudyItemsCache.put(bid, studyRes);
        }
        return studyRes;
    }

    // 更新缓存中对应学习项的状态并写入数据库
    public final void updateCacheStudyItems(long bid, Long lessonId, Long courseId, Long sectionId) {
        if (mStudyItemsCache == null) {
            mStudyItemsCache = new LongSparseArray<>();
        }
        // Uses the same memory-then-DAO path, so the item changed below belongs to the object now
        // held in mStudyItemsCache.
        CourseStudyPageRes studyRes = getCacheStudyItems(bid);
        // Any missing level of the page, list or lesson chain ends the update with nothing
        // changed.
        if (studyRes == null) {
            return;
        }
        CourseStudyPage page = studyRes.getStudyPage();
        if (page == null) {
            return;
        }
        CourseBegin begin = page.getBegin();
        if (begin == null) {
            return;
        }
        CourseLesson lesson = begin.getLesson();
        if (lesson == null) {
            return;
        }
        CourseStudyFlow studyFlow = lesson.getStudyFlow();
        if (studyFlow == null) {
            return;
        }
        List<CourseStudyItem> studyItems = studyFlow.getStudyItems();
        if (studyItems == null) {
            return;
        }
        int size = studyItems.size();
        for (int i = 0; i < size; i++) {
            CourseStudyItem studyItem = studyItems.get(i);
            if (studyItem != null) {
                // Null item ids become -1 so they can be compared with equals; a null argument
                // equals nothing, so a call with any null id matches no item. Example: an item
                // with lessonId 5, sectionId 7 and courseId 9 matches only
                // updateCacheStudyItems(bid, 5L, 9L, 7L), since the argument order is lesson,
                // course, section.
                Long itemLessonId = studyItem.getLessonId() == null ? -1 : studyItem.getLessonId();
                Long itemSectionId = studyItem.getSectionId() == null ? -1 : studyItem.getSectionId();
                Long itemCourseId = studyItem.getCourseId() == null ? -1 : studyItem.getCourseId();
                if (itemLessonId.equals(lessonId) && itemSectionId.equals(sectionId) && itemCourseId.equals(courseId)) {
                    // Status DONE is the same value that requestDoneCourseSection sends as done.
                    // It is changed on the cached object and also written to the DAO, so the
                    // memory and database copies stay the same.
                    studyItem.setStatus(ICourse.SectionDoneStatus.DONE);
                    CourseStudyItemDao.Instance().updateStudyItem(bid, studyItem);
                    // Only the first matching item is changed; any later duplicates keep their
                    // status.
                    break;
                }
            }
        }
    }
    /**
     * 请求今日任务卡片信息
     * @param bid 宝宝id
     */
    public int requestTodayLesson(long bid) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // Only a successful response writes anything; on failure the stored page and SKUs
                // stay as they were.
                if (resultCode == 0) {
                    // 更新今日数据刷新时间
                    BTEngine.singleton().getSpMgr().getCourseSp().setLastTodayDataRefreshTime(System.currentTimeMillis());

                    CourseStudyPageRes res = (CourseStudyPageRes) data;
                    // If the baby changed while the request was pending, the response is stored
                    // under the new id.
                    long currentBid = BTEngine.singleton().getBabyMgr().getCurrentBid();
                    // The old page is deleted from the DAO and from memory before the insert, so a
                    // null body leaves this baby with no stored page. The next getCacheStudyItems
                    // call then reloads the new page from the DAO.
                    CourseStudyItemDao.Instance().deleteByBid(currentBid);
                    if (mStudyItemsCache != null) {
                        mStudyItemsCache.remove(currentBid);
                    }
                    if (res != null) {
                        CourseStudyItemDao.Instance().insertCourseRes(currentBid, res);
                        CoursePurchasePage purchasePage = res.getPurchasePage();
                        if (purchasePage != null) {
                            // 缓存商品信息
                            List<CourseSku> skuList = purchasePage.getCourseSkus();
                            if (skuList != null) {
                                // The whole SKU table is replaced whenever the list is present,
                                // even if it is empty; getCoursePurchasePage replaces it only for
                                // a non-empty list.
                                CourseSkuDao.getInstance().deleteAll();
                                CourseSkus skus = new CourseSkus();
                                skus.setCourseSkus(skuList);
                                CourseSkuDao.getInstance().insertCourseDetail(skus);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {

            }
        };
        // Returns the value of runGetHttps; the stored page is read afterwards through
        // getCacheStudyItems.
        return mRPCClient.runGetHttps("/edu/course/study/page/get", params,
                CourseStudyPageRes.class, listener, null);
    }

    /**
     * 请求课时数据
     * @param bid 宝宝id
     * @param courseId 课程id
     * @param lessonId 课时id
     */
    public int requestCourseLesson(long bid, long courseId, long lessonId) {
        // Both callbacks are empty, so lesson data is neither stored nor cached here.
        Map<String, Object> params = new HashMap<>(3);
        params.put("bid", bid);
        params.put("courseId", courseId);
        params.put("lessonId", lessonId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/course/lesson/get", params,
                CourseLessonRes.class, listener, null);
    }

    /**
     * Joins the ids in lesson, course, section order; for example lessonId 3, courseId 12 and
     * sectionId 4 give "3_12_4". Callers must pass the ids in this same order to find an entry.
     */
    public static String makeKey(long lessonId, long courseId, long sectionId) {
        return lessonId + "_" + courseId + "_" + sectionId;
    }

    @Nullable
    public CourseSectionDoneRes getShareData(long lessonId, long courseId, long sectionId) {
        // Returns null until setShareData has stored data under the same three ids.
        if (mShareDataCache == null) {
            mShareDataCache = new ArrayMap<>();
        }
        return mShareDataCache.get(makeKey(lessonId, courseId, sectionId));
    }

    /**
     * Overwrites any earlier data stored for the same key.
     */
    public void setShareData(long lessonId, long courseId, long sectionId, CourseSectionDoneRes data) {
        if (mShareDataCache == null) {
            mShareDataCache = new ArrayMap<>();
        }
        mShareDataCache.put(makeKey(lessonId, courseId, sectionId), data);
    }

    /**
     * Holds the reference as given, for later reads through getCourseLessonDonePage.
     */
    public void setCourseLessonDone(CourseLessonDonePage courseLessonDonePage) {
        this.courseLessonDonePage = courseLessonDonePage;
    }

    public CourseLessonDonePage getCourseLessonDonePage() {
        return this.courseLessonDonePage;
    }


    @Nullable
    public CourseSection getCourseSection(long lessonId, long courseId, long sectionId) {
        // Returns only what a successful requestCourseSectionDetail stored for the same three ids;
        // otherwise null.
        if (mCourseSectionCache == null) {
            mCourseSectionCache = new ArrayMap<>();
        }
        return mCourseSectionCache.get(makeKey(lessonId, courseId, sectionId));
    }

    public void setExaminationSubmit(ExaminationSubmit examinationSubmit) {
        this.examinationSubmit = examinationSubmit;
    }

    public ExaminationSubmit getExaminationSubmit() {
        return examinationSubmit;
    }
    /**
     * 拉取课程节数据，成功后存入节缓存
     */
    public int requestCourseSectionDetail(long bid, long lessonId, long courseId, long sectionId) {
        // The bid is sent, but the cache key built later leaves it out.
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("lessonId", lessonId);
        params.put("courseId", courseId);
        params.put("sectionId", sectionId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
                // The cache is written in afterResponse; a failed request, or one with no section,
                // leaves any earlier entry in place.
                if (resultCode == 0) {
                    CourseSectionRes sectionRes = (CourseSectionRes) data;
                    if (mCourseSectionCache == null) {
                        mCourseSectionCache = new ArrayMap<>();
                    }
                    if (sectionRes != null && sectionRes.getSection() != null) {
                        // The key is built from the captured arguments, not from ids in the
                        // response, so getCourseSection must be called with the same lessonId,
                        // courseId and sectionId.
                        mCourseSectionCache.put(makeKey(lessonId, courseId, sectionId), sectionRes.getSection());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/edu/course/section/get", params,
                CourseSectionRes.class, listener, null);
    }

    @Nullable
    public CourseDetail getCourseDetail(long bid) {
        if (mCourseDetailCache == null) {
            mCourseDetailCache = new LongSparseArray<>();
        }
        // A null from the DAO is put into the map as well; get returns null for it, so the DAO is
        // queried again on the next call.
        CourseDetail detail = mCourseDetailCache.get(bid);
        if (detail == null) {
            detail = CourseDetailDao.Instance().queryCourseDetail(bid);
            mCourseDetailCache.put(bid, detail);
        }
        return detail;
    }

    public int requestCourseDetail(long bid) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // Whenever a body arrives, the stored row for this bid is deleted; a new row is
                // inserted only if the body holds a detail.
                if (resultCode == 0) {
                    CourseDetailRes res = (CourseDetailRes) data;
                    if (res != null) {
                        CourseDetailDao.Instance().deleteCourse(bid);
                        if (res.getCourseDetail() != null) {
                            CourseDetailDao.Instance().insertCourseDetail(bid, res.getCourseDetail());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
                // Memory follows the same rule under the requested bid, so a body without a detail
                // clears both the DAO and the memory copies.
                if (resultCode == 0) {
                    CourseDetailRes res = (CourseDetailRes) data;
                    if (res != null) {
                        if (mCourseDetailCache == null) {
                            mCourseDetailCache = new LongSparseArray<>();
                        }
                        mCourseDetailCache.remove(bid);
                        if (res.getCourseDetail() != null) {
                            mCourseDetailCache.put(bid, res.getCourseDetail());
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/edu/course/detail/get", params,
                CourseDetailRes.class, listener, null);
    }

    /**
     * 节完成数据统计
     *
     * @param bid     宝宝id
     * @param section 上课节数据
     */
    public int requestDoneCourseSection(long bid, final CourseSection section) {
        // With a null section nothing is sent and 0 is returned.
        if (section == null) {
            return 0;
        }
        CourseSectionDone body = new CourseSectionDone();
        // Null ids are left unset in the body instead of being filled in.
        if (section.getLessonId() != null) {
            body.setLessonId(section.getLessonId());
        }
        if (section.getCourseId() != null) {
            body.setCourseId(section.getCourseId());
        }
        if (section.getSectionId() != null) {
            body.setSectionId(section.getSectionId());
        }
        // The body always reports the section as done, with the requested bid.
        body.setStatus(ICourse.SectionDoneStatus.DONE);
        body.setBid(bid);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // The cache update uses the current baby id, not the bid argument, and goes
                // through the engine's CourseMgr instance.
                long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
                // 更新缓存中对应学习项的状态
                BTEngine.singleton().getCourseMgr().updateCacheStudyItems(bid, section.getLessonId(), section.getCourseId(), section.getSectionId());
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
                // Writes the finished section's ids into the pass-through Bundle under the EXTRA_
                // keys; any id that is null is left out.
                if (section.getLessonId() != null) {
                    passThroughObject.putLong(EXTRA_LESSON_ID, section.getLessonId());
                }
                if (section.getCourseId() != null) {
                    passThroughObject.putLong(EXTRA_COURSE_ID, section.getCourseId());
                }
                if (section.getSectionId() != null) {
                    passThroughObject.putLong(EXTRA_SECTION_ID, section.getSectionId());
                }
            }
        };
        return mRPCClient.runPostHttps("/edu/course/section/done", null, body, CourseSectionDoneRes.class, listener);
    }

    public int requestCourseStudyMap(long bid) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // Only a successful response records the map refresh time.
                if (resultCode == 0) {
                    // 更新学习地图刷新时间
                    BTEngine.singleton().getSpMgr().getCourseSp().setLastMapRefreshTime(System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/course/study/map/get", params,
                CourseStudyMapRes.class, listener, null);
    }

    /**
     * Nothing is cached; both callbacks are empty.
     */
    public int requestMedalList(long bid) {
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
        return mRPCClient.runGetHttps("/edu/course/study/medal/list/get", params,
                CourseStudyMedalListRes.class, listener, null);
    }

    public int requestClockLesson(long bid, long lessonId, long courseId, long sectionId) {
        // Posts all four ids in the body rather than as query parameters; the response is parsed
        // as CommonRes.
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

    public int requestLessonClockRecord(long bid) {
        // Only the bid is sent, and the record list is not stored here.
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
        return mRPCClient.runGetHttps("/edu/course/section/clock/record/list/get", params, CourseSectionClockRecordListRes.class, listener, null);
    }

    /**
     * 获取问卷调查
     */
    public int requestQuestionnaireList() {
        // Sent with no query parameters and nothing is cached.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/course/questionnaire/list/get", null, CourseQuestionnaireListRes.class, listener, null);
    }

    public int submitExamination(int[] result) {
        // The pending examination is read through the engine singleton, not through this
        // instance's field directly.
        ExaminationSubmit submit = BTEngine.singleton().getCourseMgr().getExaminationSubmit();
        if (result != null && submit != null) {
            List<ExaminationMission> list = submit.getMissios();
            // Answers are copied by index: with result {2, 0} and three missions, missions 0 and 1
            // get 2 and 0 and mission 2 keeps its value. Answers beyond the mission count are
            // ignored, and null missions are skipped.
            for (int i = 0; list != null && i < list.size(); i++) {
                ExaminationMission m = list.get(i);
                if (i < result.length && m != null) {
                    m.setResult(result[i]);
                }
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        // The examination object is posted with the answers written above, and the response is
        // parsed as ExaminationReportRes.
        return mRPCClient.runPostHttps("/edu/examination/submit", null, submit, ExaminationReportRes.class, listener);
    }

    public int getExaminationReport(long reportId) {
        Map<String, Object> params = new HashMap<>();
        // The report is looked up by reportId alone, without a bid.
        params.put("reportId", reportId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/examination/report/get", params, ExaminationReportRes.class, listener, null);
    }

    public int getEduKnowledgeMap(Long lessonId) {
        Map<String, Object> params = new HashMap<>();
        // The lessonId is passed as a boxed Long and put into the parameters as given.
        params.put("lessonId", lessonId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/knowledge/map/get", params, KnowledgeMapRes.class, listener, null);
    }

    /**
     * 更新保存课程节完成情绪
     * @param sectionDone 课程每课完成数据
     */
    public int updateCourseSectionEmotion(CourseSectionDone sectionDone) {
        // Posts the caller's CourseSectionDone unchanged; unlike requestDoneCourseSection, it does
        // not mark any study item done.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runPostHttps("/edu/course/section/done/emotion/update",
                null,
                sectionDone,
                CourseSectionDoneRes.class,
                listener);
    }
    /**
     * 获取待购套餐信息
     *
     * @param bid 宝宝id
     */
    public int getCoursePurchasePage(long bid) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int resultCode, Object data) {
                // The SKU table is replaced only for a non-empty list, so an empty or missing list
                // keeps the SKUs stored before.
                if (resultCode == 0) {
                    CoursePurchasePageRes res = (CoursePurchasePageRes) data;
                    if (res != null) {
                        CoursePurchasePage purchasePage = res.getPurchasePage();
                        if (purchasePage != null) {
                            List<CourseSku> skuList = purchasePage.getCourseSkus();
                            if (skuList != null && !skuList.isEmpty()) {
                                // 缓存商品信息
                                CourseSkuDao.getInstance().deleteAll();
                                CourseSkus skus = new CourseSkus();
                                skus.setCourseSkus(skuList);
                                CourseSkuDao.getInstance().insertCourseDetail(skus);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int resultCode, Object data, Bundle passThroughObject) {
            }
        };
        return mRPCClient.runGetHttps("/edu/course/purchase/page/get", params, CoursePurchasePageRes.class, listener, null);
    }
}
