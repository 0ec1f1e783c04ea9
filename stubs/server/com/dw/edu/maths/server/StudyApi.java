/*
 * Serves the study endpoints of an in-memory course. register reads the course seed into lesson
 * and section maps (adding lessonId, levelId and courseId to each), loads the seeded enrolments
 * and star records, then binds each path to a handler; most handlers first call checkBaby, which
 * requires a signed-in user whose babies include the given bid. Per-baby state lives in maps keyed
 * by bid: done and started sections, star records, reports, clock-ins and medal times, with the
 * done, started and star containers created on first use by doneOf, startedOf and starsOf. The
 * current lesson, lesson locks and the Today page status are recomputed from the done set on every
 * call, so sectionDone moves the baby on at once. Videos and game packages are built from bytes
 * below 0x80 so the text answers carry them, and each package is built once and then cached by
 * name.
 */
package com.dw.edu.maths.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Stands in for the study part of the app's server (edu host: /edu/course/*, /edu/examination/*,
 * /edu/knowledge/map/get (a lesson's knowledge map, seed data/knowledge.json by lesson id),
 * /edu/course/study/map/get (the current level's study map), /edu/course/section/clock,
 * /edu/sell/home/page/get, /edu/award/star/collection/*, /edu/medal/client/list/get; seed
 * data/course.json, the medals from data/medal.json, and the course's goods from data/goods.json): one course with
 * levels, lessons and sections of every type (1 explanation, 2 interaction, 3 practice, 4 training,
 * 5 examination, 6 review examination), which babies study it from when, and the sale home page.
 *
 * <p>State per baby: the sections done and started, the stars collected (a record each) and the
 * examination reports. The Today page is computed from it: no enrolment - no course (data null);
 * before the start time - prepare (2); every section done - finish (4); else the first lesson
 * with a section left - begin (3). A section's doneStatus is 0 done, 2 started, 1 not started.
 * Lessons after the current one are locked. The first completion of a section earns its stars.
 *
 * <p>Media: section pictures and videos are paths on this server, sent as absolute urls; videos
 * and game packages are sent PwdMaker-encoded as the client decodes them. The server answers text
 * only, so both are built here from bytes below 0x80: a video (/edu/media/video/*.mp4) is an
 * MP4 header (ftyp, moov with mvhd and one track) of 30.72 s, which is what a player reads
 * for its duration and size; a game package (/edu/cocos/package/*.zip) is a zip built from
 * the examination (stored entry, its CRC made so by a counter line in the file), with its md5 in
 * the section data.
 */
public class StudyApi implements Server.Module {


    private Server server;
    private JsonObject seed;
    /** sectionId -> section (with "lessonId", "levelId", "courseId" added). */
    private final Map<Long, JsonObject> sections = new LinkedHashMap<>();
    /** lessonId -> lesson, in course order. */
    private final Map<Long, JsonObject> lessons = new LinkedHashMap<>();
    /** bid -> enrolment {courseId, startTime}. */
    public final Map<Long, JsonObject> enrollments = new ConcurrentHashMap<>();
    /** bid -> sections done. */
    private final Map<Long, Set<Long>> done = new ConcurrentHashMap<>();
    /** bid -> sections opened but not done. */
    private final Map<Long, Set<Long>> started = new ConcurrentHashMap<>();
    /** bid -> star records, newest last. */
    private final Map<Long, List<JsonObject>> stars = new ConcurrentHashMap<>();
    /** reportId -> examination report (with "bid"). */
    private final Map<Long, JsonObject> reports = new ConcurrentHashMap<>();
    /** "bid:sectionId" -> the newest report of that examination. */
    private final Map<String, Long> lastReport = new ConcurrentHashMap<>();
    /** bid -> sections clocked in (/edu/course/section/clock). */
    public final Map<Long, Set<Long>> clocks = new ConcurrentHashMap<>();
    /** What /edu/course/section/done/answer/update received. */
    public final List<JsonObject> answers = new ArrayList<>();
    /** bid -> medalId -> when the medal was first seen collected. */
    private final Map<Long, Map<Long, Date>> medalsCollected = new ConcurrentHashMap<>();
    /** package name -> zip text. */
    private final Map<String, String> packages = new ConcurrentHashMap<>();

    @Override
    public void register(Server s) {
        server = s;
        seed = s.seed("course").getAsJsonObject();
        // every picture of the seeds (/edu/media/picture/<kind>/...) is its kind's placeholder
        s.pictures("/edu/media/picture/");
        long courseId = seed.getAsJsonObject("course").get("courseId").getAsLong();
        for (JsonElement l : seed.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            for (JsonElement e : level.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                lesson.addProperty("levelId", level.get("levelId").getAsLong());
                lesson.addProperty("courseId", courseId);
                lessons.put(lesson.get("lessonId").getAsLong(), lesson);
                for (JsonElement se : lesson.getAsJsonArray("sections")) {
                    JsonObject section = se.getAsJsonObject();
                    section.addProperty("lessonId", lesson.get("lessonId").getAsLong());
                    section.addProperty("courseId", courseId);
                    sections.put(section.get("sectionId").getAsLong(), section);
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("enrollments")) {
            JsonObject en = e.getAsJsonObject();
            enrollments.put(en.get("bid").getAsLong(), en);
        }
        for (JsonElement e : seed.getAsJsonArray("starRecords")) {
            JsonObject r = e.getAsJsonObject();
            starsOf(r.get("bid").getAsLong()).add(r);
        }

        s.get("/edu/course/v2/study/page/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            return error != null ? error : Server.data(studyPage(bid));
        });

        s.get("/edu/course/v2/lesson/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject lesson = lessons.get(req.paramLong("lessonId", -1));
            if (lesson == null || enrollments.get(bid) == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.data(lessonOf(bid, lesson));
        });
        s.get("/edu/course/appopt/lesson/get", req -> {
            JsonObject lesson = lessons.get(req.paramLong("lessonId", -1));
            return lesson == null ? Server.rc(Server.RC_NOT_FOUND) : Server.data(lessonOf(-1, lesson));
        });

        s.get("/edu/course/section/get/v2", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject section = sections.get(req.paramLong("sectionId", -1));
            if (section == null || enrollments.get(bid) == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            if (!doneOf(bid).contains(id(section))) {
                startedOf(bid).add(id(section));
            }
            return Server.data(sectionOf(bid, section));
        });
        s.get("/edu/course/appopt/section/get", req -> {
            JsonObject section = sections.get(req.paramLong("sectionId", -1));
            return section == null ? Server.rc(Server.RC_NOT_FOUND) : Server.data(sectionOf(-1, section));
        });

        s.post("/edu/course/section/done/v2", req -> {
            JsonObject body = req.jsonObject();
            long bid = body.has("bid") ? body.get("bid").getAsLong() : -1;
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject section = body.has("sectionId") ? sections.get(body.get("sectionId").getAsLong()) : null;
            if (section == null || enrollments.get(bid) == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.data(sectionDone(bid, section));
        });

        s.post("/edu/course/section/done/answer/update", req -> {
            JsonObject body = req.jsonObject();
            if (!body.has("sectionId") || !body.has("question")) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            synchronized (answers) {
                answers.add(body);
            }
            return Server.ok();
        });

        s.post("/edu/examination/submit/v2", req -> {
            JsonObject body = req.jsonObject();
            long bid = body.has("bid") ? body.get("bid").getAsLong() : -1;
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject section = body.has("sectionId") ? sections.get(body.get("sectionId").getAsLong()) : null;
            if (section == null || !section.has("exam") || !body.has("examId")
                    || section.getAsJsonObject("exam").get("examId").getAsLong() != body.get("examId").getAsLong()) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            JsonObject report = report(bid, section, body.getAsJsonArray("missios"));
            JsonObject result = new JsonObject();
            result.add("examinationReport", report);
            result.add("sectionDoneResult", sectionDone(bid, section));
            return Server.data(result);
        });

        s.get("/edu/examination/report/get", req -> {
            JsonObject report = reports.get(req.paramLong("reportId", -1));
            if (report == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            Server.Res error = checkBaby(req, report.get("bid").getAsLong());
            return error != null ? error : Server.ok().with("report", report);
        });

        JsonObject knowledgeMaps = s.seed("knowledge").getAsJsonObject();
        s.get("/edu/knowledge/map/get", req -> {
            long lessonId = req.paramLong("lessonId", -1);
            if (!lessons.containsKey(lessonId)) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.ok().with("knowledgeMap", knowledgeMaps.get(String.valueOf(lessonId)));
        });

        s.get("/edu/course/v2/level/list/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            if (enrollments.get(bid) == null) {
                return Server.data(null);
            }
            return Server.data(levelList(bid));
        });
        s.get("/edu/course/appopt/level/list/get", req -> {
            if (req.paramLong("courseId", -1) != seed.getAsJsonObject("course").get("courseId").getAsLong()) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            return Server.data(levelList(-1));
        });
        s.get("/edu/course/v2/level/detail/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject level = levelOf(bid, req.paramLong("levelId", -1));
            return level == null ? Server.rc(Server.RC_NOT_FOUND) : Server.data(level);
        });
        s.get("/edu/course/level/detail/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject level = levelOf(bid, req.paramLong("levelId", -1));
            return level == null ? Server.rc(Server.RC_NOT_FOUND) : Server.ok().with("level", level);
        });

        s.get("/edu/course/purchase/page/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            return error != null ? error : Server.ok().with("purchasePage", purchasePage(bid));
        });

        s.get("/edu/sell/home/page/get", req -> {
            JsonObject page = seed.getAsJsonObject("sellHomePage").deepCopy();
            for (JsonElement e : page.getAsJsonArray("banners")) {
                media(e.getAsJsonObject(), "picture");
            }
            for (JsonElement e : page.getAsJsonArray("courses")) {
                media(e.getAsJsonObject(), "picture");
            }
            return Server.data(page);
        });

        s.get("/edu/award/star/collection/get", req -> {
            Long bid = currentBaby(req);
            if (bid == null) {
                return Server.rc(req.uid() == null ? Server.RC_NEED_SIGNIN : Server.RC_NOT_STUDY_BABY);
            }
            int amount = starAmount(bid);
            int level = 0;
            for (JsonElement e : seed.getAsJsonArray("starLevels")) {
                if (amount >= e.getAsInt()) {
                    level++;
                }
            }
            JsonObject collection = new JsonObject();
            collection.addProperty("amount", amount);
            collection.addProperty("level", level);
            collection.add("introduction", seed.get("starIntroduction"));
            return Server.data(collection);
        });

        s.get("/edu/award/star/collection/record/list/get", req -> {
            Long bid = currentBaby(req);
            if (bid == null) {
                return Server.rc(req.uid() == null ? Server.RC_NEED_SIGNIN : Server.RC_NOT_STUDY_BABY);
            }
            // newest first; the cursor is how many records the client already has
            List<JsonObject> records = new ArrayList<>(starsOf(bid));
            java.util.Collections.reverse(records);
            int from = (int) Math.max(0, req.paramLong("cursor", 0));
            int size = req.paramInt("size", 20);
            int to = Math.min(records.size(), from + size);
            JsonArray list = new JsonArray();
            for (int i = from; i < to; i++) {
                list.add(records.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("cursor", to);
            page.addProperty("isMore", to < records.size());
            return Server.data(page);
        });

        // The clock plan (older ParentingPlanActivity): a day with a section done for the first
        // time (a star record) is a clocked day (status 0); awards and introduction from data/clock.json.
        JsonObject clock = s.seed("clock").getAsJsonObject();
        s.get("/edu/course/section/clock/record/list/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            JsonObject en = enrollments.get(bid);
            if (en == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            Set<Long> days = new java.util.TreeSet<>();
            for (JsonObject r : new ArrayList<>(starsOf(bid))) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(Server.gson().fromJson(r.get("createTime"), Date.class));
                c.set(java.util.Calendar.HOUR_OF_DAY, 12);
                c.set(java.util.Calendar.MINUTE, 0);
                c.set(java.util.Calendar.SECOND, 0);
                c.set(java.util.Calendar.MILLISECOND, 0);
                days.add(c.getTimeInMillis());
            }
            JsonArray records = new JsonArray();
            for (long day : days) {
                JsonObject record = new JsonObject();
                record.add("clockDate", Server.gson().toJsonTree(new Date(day), Date.class));
                record.addProperty("status", 0);
                records.add(record);
            }
            return Server.ok().with("clockAmount", days.size()).with("records", records)
                    .with("awards", clock.get("awards"))
                    .with("introduceUrl", url(clock.get("introduceUrl").getAsString()))
                    .with("classStartDate", en.get("startTime"))
                    .with("classEndDate", new Date());
        });

        // The study map (older LearnMapNewFragment): the level of the baby's current lesson (the
        // last level when all are done) and its lessons in order, each a map item of type 0 whose
        // data is the lesson as JSON text with its lock and section counts.
        s.get("/edu/course/study/map/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            if (enrollments.get(bid) == null) {
                return Server.ok();
            }
            JsonObject current = currentLesson(bid);
            long levelId = current != null ? current.get("levelId").getAsLong() : -1;
            JsonObject level = null;
            for (JsonElement l : seed.getAsJsonArray("levels")) {
                if (current == null || l.getAsJsonObject().get("levelId").getAsLong() == levelId) {
                    level = l.getAsJsonObject();
                }
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : level.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                int amount = lesson.getAsJsonArray("sections").size();
                int doneAmount = 0;
                for (JsonElement se : lesson.getAsJsonArray("sections")) {
                    if (doneOf(bid).contains(id(se.getAsJsonObject()))) {
                        doneAmount++;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("courseId", lesson.get("courseId").getAsLong());
                data.addProperty("lessonId", lesson.get("lessonId").getAsLong());
                data.addProperty("title", lesson.get("title").getAsString());
                data.addProperty("desc", lesson.get("subhead").getAsString());
                data.addProperty("lockStatus", locked(bid, lesson) ? 1 : 0);
                data.addProperty("sectionAmount", amount);
                data.addProperty("doneSectionAmount", doneAmount);
                JsonObject item = new JsonObject();
                item.addProperty("type", 0);
                item.addProperty("data", data.toString());
                items.add(item);
            }
            JsonObject map = new JsonObject();
            map.add("level", levelOf(bid, level.get("levelId").getAsLong()));
            map.add("items", items);
            return Server.ok().with("studyMap", map);
        });

        // The clock-in of a done section (older TodayTaskDoneActivity's share): kept per baby.
        s.post("/edu/course/section/clock", req -> {
            JsonObject body = req.jsonObject();
            long bid = body.has("bid") ? body.get("bid").getAsLong() : -1;
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            long sectionId = body.has("sectionId") ? body.get("sectionId").getAsLong() : -1;
            if (!doneOf(bid).contains(sectionId)) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            clocks.computeIfAbsent(bid, k -> ConcurrentHashMap.newKeySet()).add(sectionId);
            return Server.ok();
        });

        // Medals (older MedalListActivity): data/medal.json holds the medal types the client config
        // carries; a medal is collected once every section of its lessons is done, at the time this
        // path first sees it so (status 1).
        JsonObject medalSeed = s.seed("medal").getAsJsonObject();
        s.get("/edu/medal/client/list/get", req -> {
            long bid = req.paramLong("bid", -1);
            Server.Res error = checkBaby(req, bid);
            if (error != null) {
                return error;
            }
            Map<Long, Date> collected = medalsCollected.computeIfAbsent(bid, k -> new ConcurrentHashMap<>());
            JsonArray list = new JsonArray();
            for (JsonElement t : medalSeed.getAsJsonArray("medalsTypeList")) {
                for (JsonElement m : t.getAsJsonObject().getAsJsonArray("medals")) {
                    JsonObject medal = m.getAsJsonObject();
                    boolean all = true;
                    for (JsonElement l : medal.getAsJsonArray("lessonIds")) {
                        for (JsonElement se : lessons.get(l.getAsLong()).getAsJsonArray("sections")) {
                            all &= doneOf(bid).contains(id(se.getAsJsonObject()));
                        }
                    }
                    long medalId = medal.get("medalId").getAsLong();
                    if (all) {
                        JsonObject item = new JsonObject();
                        item.addProperty("medalId", medalId);
                        item.addProperty("status", 1);
                        item.add("collectTime", Server.gson().toJsonTree(collected.computeIfAbsent(medalId, k -> new Date()), Date.class));
                        list.add(item);
                    }
                }
            }
            return Server.ok().with("medalCollectList", list);
        });

        // the media and game packages of the seed, each at its own path, without a token
        for (JsonObject section : sections.values()) {
            JsonObject data = section.getAsJsonObject("data");
            if (data.has("videoItem")) {
                String path = data.getAsJsonObject("videoItem").get("video").getAsString();
                s.open(path);
                s.get(path, req -> video());
            }
            if (section.has("exam")) {
                JsonObject exam = section.getAsJsonObject("exam");
                String name = exam.get("package").getAsString();
                int missions = exam.getAsJsonArray("missions").size();
                s.open(packagePath(name));
                s.get(packagePath(name), req -> packages.computeIfAbsent(name, n -> gamePackage(n, missions)));
            }
        }
    }

    // ---------------------------------------------------------------- for tests and other modules

    /** The medal types of data/medal.json as the client config carries them (icons as urls here). */
    public JsonArray medalTypes() {
        JsonArray types = server.seed("medal").getAsJsonObject().getAsJsonArray("medalsTypeList");
        for (JsonElement t : types) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("medals")) {
                media(m.getAsJsonObject(), "iconBright");
                media(m.getAsJsonObject(), "iconDark");
            }
        }
        return types;
    }

    /** Enrols the baby in the course from the given time (a purchase or a redeemed code). */
    public void enroll(long bid, long courseId, Date startTime) {
        JsonObject en = new JsonObject();
        en.addProperty("bid", bid);
        en.addProperty("courseId", courseId);
        en.add("startTime", Server.gson().toJsonTree(startTime, Date.class));
        enrollments.put(bid, en);
    }

    /** Stars the baby has collected. */
    public int starAmount(long bid) {
        int amount = 0;
        for (JsonObject r : starsOf(bid)) {
            amount += r.get("quantity").getAsInt();
        }
        return amount;
    }

    public boolean isDone(long bid, long sectionId) {
        return doneOf(bid).contains(sectionId);
    }

    // ---------------------------------------------------------------- pages

    private JsonObject studyPage(long bid) {
        JsonObject en = enrollments.get(bid);
        if (en == null) {
            return null;
        }
        JsonObject page = new JsonObject();
        page.addProperty("courseId", en.get("courseId").getAsLong());
        Date start = Server.gson().fromJson(en.get("startTime"), Date.class);
        JsonObject current = currentLesson(bid);
        if (start != null && start.after(new Date())) {
            page.addProperty("status", 2);
            JsonObject prepare = new JsonObject();
            prepare.addProperty("url", "qbb6url://openwebview?webinfo=prepare-" + en.get("courseId").getAsLong());
            prepare.addProperty("logTrackInfo", "prepare");
            page.add("prepare", prepare);
        } else if (current == null) {
            page.addProperty("status", 4);
            page.add("finish", finish(bid, start));
        } else {
            page.addProperty("status", 3);
            JsonObject begin = new JsonObject();
            begin.add("lesson", lessonOf(bid, current));
            if (current.has("remindBubble")) {
                JsonObject bubble = current.getAsJsonObject("remindBubble").deepCopy();
                media(bubble, "thumb");
                begin.add("remindBubble", bubble);
            }
            page.add("begin", begin);
        }
        return page;
    }

    /**
     * The course's sale page: its introduction and the SKUs of the mall's goods of the course; the
     * buy button is disabled once the baby studies it.
     */
    private JsonObject purchasePage(long bid) {
        JsonObject course = seed.getAsJsonObject("course");
        long courseId = course.get("courseId").getAsLong();
        boolean enrolled = enrollments.get(bid) != null;
        JsonObject page = new JsonObject();
        page.addProperty("introductionUrl", course.get("introductionUrl").getAsString());
        page.addProperty("buttonDisabled", enrolled);
        page.addProperty("buttonValue", enrolled ? "已购买" : "立即购买");
        page.addProperty("logTrackInfo", "purchase-" + courseId);
        JsonArray skus = new JsonArray();
        for (JsonElement e : server.seed("goods").getAsJsonObject().getAsJsonArray("goods")) {
            JsonObject goods = e.getAsJsonObject();
            if (goods.has("courseId") && goods.get("courseId").getAsLong() == courseId) {
                JsonObject sku = new JsonObject();
                sku.add("numIId", goods.get("numIId"));
                sku.add("modelId", goods.get("modelId"));
                sku.add("skuModels", new JsonArray());
                skus.add(sku);
            }
        }
        page.add("courseSkus", skus);
        return page;
    }

    private JsonObject finish(long bid, Date start) {
        JsonObject course = seed.getAsJsonObject("course");
        JsonObject finish = new JsonObject();
        finish.addProperty("courseId", course.get("courseId").getAsLong());
        finish.addProperty("title", course.get("title").getAsString());
        finish.addProperty("greetTitle", "恭喜完成全部课程");
        finish.addProperty("greetDesc", course.get("title").getAsString());
        long days = start == null ? 0 : (System.currentTimeMillis() - start.getTime()) / (24L * 3600 * 1000) + 1;
        finish.addProperty("doneDayNum", days);
        finish.addProperty("doneLessonNum", lessons.size());
        finish.addProperty("awardStarNum", starAmount(bid));
        finish.addProperty("logTrackInfo", "finish");
        JsonObject card = new JsonObject();
        card.addProperty("title", "继续学习");
        card.addProperty("desc", "看看更多课程");
        card.addProperty("buttonText", "去选课");
        card.addProperty("url", "qbb6url://edustudy/courseDetail?extra_come_from=1");
        finish.add("card", card);
        return finish;
    }

    /** The first lesson with a section the baby has not done, or null when all are done. */
    private JsonObject currentLesson(long bid) {
        for (JsonObject lesson : lessons.values()) {
            for (JsonElement e : lesson.getAsJsonArray("sections")) {
                if (!doneOf(bid).contains(id(e.getAsJsonObject()))) {
                    return lesson;
                }
            }
        }
        return null;
    }

    /** Whether the lesson comes after the baby's current lesson (bid -1: nothing is locked). */
    private boolean locked(long bid, JsonObject lesson) {
        if (bid == -1) {
            return false;
        }
        JsonObject current = currentLesson(bid);
        if (current == null) {
            return false;
        }
        for (JsonObject l : lessons.values()) {
            if (l == lesson) {
                return false;
            }
            if (l == current) {
                return true;
            }
        }
        return false;
    }

    private JsonObject lessonOf(long bid, JsonObject lesson) {
        JsonObject out = new JsonObject();
        out.addProperty("lessonId", lesson.get("lessonId").getAsLong());
        out.addProperty("title", lesson.get("title").getAsString());
        out.addProperty("logTrackInfo", "lesson-" + lesson.get("lessonId").getAsLong());
        boolean locked = locked(bid, lesson);
        JsonArray items = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("courseId", section.get("courseId").getAsLong());
            item.addProperty("lessonId", section.get("lessonId").getAsLong());
            item.addProperty("sectionId", id(section));
            item.addProperty("type", section.get("type").getAsInt());
            item.addProperty("status", status(bid, section));
            item.addProperty("lock", locked);
            item.addProperty("title", section.get("title").getAsString());
            item.addProperty("subhead", section.get("subhead").getAsString());
            item.addProperty("logTrackInfo", "section-" + id(section));
            items.add(item);
        }
        out.add("studyItems", items);
        if (lesson.has("toolIntroduction")) {
            JsonObject tool = lesson.getAsJsonObject("toolIntroduction").deepCopy();
            media(tool, "thumb");
            tool.addProperty("lock", locked);
            tool.addProperty("logTrackInfo", "tool-" + lesson.get("lessonId").getAsLong());
            out.add("toolIntroduction", tool);
        }
        return out;
    }

    private int status(long bid, JsonObject section) {
        if (doneOf(bid).contains(id(section))) {
            return 0;
        }
        return startedOf(bid).contains(id(section)) ? 2 : 1;
    }

    private JsonObject sectionOf(long bid, JsonObject section) {
        JsonObject out = new JsonObject();
        out.addProperty("courseId", section.get("courseId").getAsLong());
        out.addProperty("lessonId", section.get("lessonId").getAsLong());
        out.addProperty("sectionId", id(section));
        out.addProperty("type", section.get("type").getAsInt());
        out.addProperty("doneStatus", status(bid, section));
        JsonObject data = section.getAsJsonObject("data").deepCopy();
        data.addProperty("logTrackInfo", "section-" + id(section));
        if (data.has("videoItem")) {
            JsonObject video = data.getAsJsonObject("videoItem");
            String url = url(video.get("video").getAsString());
            // The explanation (type 1) plays the decoded text itself; the others read a FileModel.
            if (section.get("type").getAsInt() != 1) {
                JsonObject file = new JsonObject();
                file.addProperty("url", url);
                url = file.toString();
            }
            video.addProperty("video", UserApi.encode(url));
        }
        if (data.has("prepares")) {
            for (JsonElement e : data.getAsJsonArray("prepares")) {
                JsonObject prepare = e.getAsJsonObject();
                media(prepare, "picture");
                if (prepare.has("toolBox")) {
                    for (JsonElement t : prepare.getAsJsonObject("toolBox").getAsJsonArray("toolItems")) {
                        media(t.getAsJsonObject(), "picture");
                    }
                }
                if (section.has("exam")) {
                    Long reportId = lastReport.get(bid + ":" + id(section));
                    if (reportId != null) {
                        prepare.addProperty("reportId", reportId);
                    }
                }
            }
        }
        if (section.has("exam")) {
            data.add("examinationDetail", examinationDetail(section));
        }
        out.addProperty("data", data.toString());
        return out;
    }

    private JsonObject examinationDetail(JsonObject section) {
        JsonObject exam = section.getAsJsonObject("exam");
        JsonObject detail = new JsonObject();
        detail.addProperty("examId", exam.get("examId").getAsLong());
        JsonArray missions = new JsonArray();
        for (JsonElement e : exam.getAsJsonArray("missions")) {
            JsonObject m = new JsonObject();
            m.addProperty("missionId", e.getAsJsonObject().get("missionId").getAsLong());
            m.addProperty("order", e.getAsJsonObject().get("order").getAsInt());
            missions.add(m);
        }
        detail.add("missios", missions);
        detail.addProperty("knowledgeCount", exam.getAsJsonArray("knowledges").size());
        String name = exam.get("package").getAsString();
        String zip = packages.computeIfAbsent(name, n -> gamePackage(n, missions.size()));
        JsonObject file = new JsonObject();
        file.addProperty("url", server.getBaseUrl() + packagePath(name));
        detail.addProperty("cocosUrl", UserApi.encode(file.toString()));
        detail.addProperty("cocosMd5", md5(zip.getBytes(StandardCharsets.US_ASCII)));
        return detail;
    }

    private JsonObject levelList(long bid) {
        JsonArray levels = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("levels")) {
            levels.add(levelOf(bid, e.getAsJsonObject().get("levelId").getAsLong()));
        }
        JsonObject list = new JsonObject();
        list.add("levels", levels);
        return list;
    }

    private JsonObject levelOf(long bid, long levelId) {
        if (bid != -1 && enrollments.get(bid) == null) {
            return null;
        }
        for (JsonElement l : seed.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            if (level.get("levelId").getAsLong() != levelId) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("levelId", levelId);
            out.addProperty("title", level.get("title").getAsString());
            out.addProperty("logTrackInfo", "level-" + levelId);
            for (String key : new String[]{"conceptsOperations", "collectionsPatterns", "graphicsSpace", "comparisonMeasurement"}) {
                if (level.has(key)) {
                    out.add(key, level.get(key));
                }
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : level.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("courseId", lesson.get("courseId").getAsLong());
                item.addProperty("lessonId", lesson.get("lessonId").getAsLong());
                item.addProperty("title", lesson.get("title").getAsString());
                item.addProperty("subhead", lesson.get("subhead").getAsString());
                item.addProperty("picture", url(lesson.get("picture").getAsString()));
                item.addProperty("lockStatus", locked(bid, lesson) ? 1 : 0);
                item.addProperty("logTrackInfo", "lesson-" + lesson.get("lessonId").getAsLong());
                items.add(item);
            }
            out.add("lessonItems", items);
            return out;
        }
        return null;
    }

    // ---------------------------------------------------------------- section done and reports

    private JsonObject sectionDone(long bid, JsonObject section) {
        long sectionId = id(section);
        JsonObject lesson = lessons.get(section.get("lessonId").getAsLong());
        boolean first = doneOf(bid).add(sectionId);
        startedOf(bid).remove(sectionId);

        JsonObject page = new JsonObject();
        page.addProperty("title", section.get("title").getAsString() + " 完成啦");
        page.addProperty("picture", url(lesson.get("picture").getAsString()));
        page.addProperty("doneContent", "学习时长");
        page.addProperty("doneContentCount", String.valueOf(section.get("minutes").getAsInt()));
        page.addProperty("doneContentUnit", "分钟");
        page.addProperty("logTrackInfo", "done-" + sectionId);
        if (first) {
            int quantity = section.get("stars").getAsInt();
            JsonObject record = new JsonObject();
            record.addProperty("bid", bid);
            record.addProperty("title", section.get("title").getAsString());
            record.addProperty("quantity", quantity);
            record.add("createTime", Server.gson().toJsonTree(new Date(), Date.class));
            starsOf(bid).add(record);
            JsonObject remind = new JsonObject();
            remind.addProperty("title", "获得" + quantity + "颗星星");
            remind.addProperty("desc", "共" + starAmount(bid) + "颗星星");
            remind.addProperty("quantity", quantity);
            remind.addProperty("url", "qbb6url://edustudy/starCollect");
            page.add("awardStarCollectionRemind", remind);
            page.add("question", seed.get("doneQuestion"));
        }

        JsonObject result = new JsonObject();
        boolean lessonDone = true;
        for (JsonElement e : lesson.getAsJsonArray("sections")) {
            lessonDone &= doneOf(bid).contains(id(e.getAsJsonObject()));
        }
        if (lessonDone) {
            page.addProperty("buttonTitle", "查看课表");
            page.addProperty("buttonUrl", "qbb6url://edustudy/timetable");
            if (first) {
                JsonObject next = currentLesson(bid);
                JsonObject lessonDonePage = new JsonObject();
                lessonDonePage.addProperty("title", lesson.get("title").getAsString());
                lessonDonePage.addProperty("desc", next == null ? "全部课程已完成" : "下一课：" + next.get("title").getAsString());
                lessonDonePage.addProperty("buttonTitle", "好的");
                result.add("lessonDonePage", lessonDonePage);
            }
        }
        result.add("sectionDonePage", page);

        JsonObject share = new JsonObject();
        share.addProperty("day", doneOf(bid).size());
        share.addProperty("picture", url(lesson.get("picture").getAsString()));
        share.addProperty("qrcode", url(seed.get("shareQrcode").getAsString()));
        share.addProperty("qrCodeTitle", "扫码一起学");
        share.addProperty("doneContent", section.get("title").getAsString());
        share.addProperty("itemId", sectionId);
        share.addProperty("itemType", 1);
        share.addProperty("times", first ? 0 : 1);
        share.addProperty("logTrackInfo", "share-" + sectionId);
        result.add("shareData", share);
        return result;
    }

    /**
     * Scores the answers (result 1 right, 0 wrong, by mission id) per knowledge point: all right is
     * studyStatus 0, more than half 1, else 2. The cup smiles (0) when at least half is right.
     */
    private JsonObject report(long bid, JsonObject section, JsonArray missios) {
        JsonObject exam = section.getAsJsonObject("exam");
        Map<Long, Integer> results = new LinkedHashMap<>();
        if (missios != null) {
            for (JsonElement e : missios) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("missionId") && m.has("result") && !m.get("result").isJsonNull()) {
                    results.put(m.get("missionId").getAsLong(), m.get("result").getAsInt());
                }
            }
        }
        JsonArray knowledges = exam.getAsJsonArray("knowledges");
        int[] right = new int[knowledges.size()];
        int[] all = new int[knowledges.size()];
        int rightTotal = 0;
        for (JsonElement e : exam.getAsJsonArray("missions")) {
            JsonObject m = e.getAsJsonObject();
            int k = m.get("knowledge").getAsInt();
            all[k]++;
            Integer r = results.get(m.get("missionId").getAsLong());
            if (r != null && r == 1) {
                right[k]++;
                rightTotal++;
            }
        }
        JsonArray scores = new JsonArray();
        for (int k = 0; k < knowledges.size(); k++) {
            JsonObject score = new JsonObject();
            score.add("title", knowledges.get(k));
            score.addProperty("studyStatus", right[k] == all[k] ? 0 : right[k] * 2 > all[k] ? 1 : 2);
            scores.add(score);
        }
        int missions = exam.getAsJsonArray("missions").size();
        long reportId = server.nextId();
        JsonObject report = new JsonObject();
        report.addProperty("title", "答对" + rightTotal + "/" + missions + "题");
        report.addProperty("desc", section.get("title").getAsString());
        report.addProperty("cupStatus", rightTotal * 2 >= missions ? 0 : 1);
        report.addProperty("examType", section.get("type").getAsInt() == 6 ? 1 : 0);
        report.addProperty("logTrackInfo", "report-" + reportId);
        report.add("scores", scores);
        JsonObject suggestion = exam.getAsJsonObject("suggestion").deepCopy();
        media(suggestion.getAsJsonObject("teacher"), "avatar");
        report.add("studySuggestion", suggestion);
        if (rightTotal < missions) {
            JsonObject remind = new JsonObject();
            remind.addProperty("title", "记得复习");
            remind.addProperty("desc", section.get("title").getAsString());
            report.add("remind", remind);
        }
        JsonObject stored = report.deepCopy();
        stored.addProperty("bid", bid);
        reports.put(reportId, stored);
        lastReport.put(bid + ":" + id(section), reportId);
        return report;
    }

    // ---------------------------------------------------------------- helpers

    private Server.Res checkBaby(Server.Req req, long bid) {
        if (req.uid() == null) {
            return Server.rc(Server.RC_NEED_SIGNIN);
        }
        if (!server.module(UserApi.class).babiesOf(req.uid()).contains(bid)) {
            return Server.rc(Server.RC_NOT_STUDY_BABY);
        }
        return null;
    }

    private Long currentBaby(Server.Req req) {
        return req.uid() == null ? null : server.module(UserApi.class).currentBaby(req.uid());
    }

    private Set<Long> doneOf(long bid) {
        return done.computeIfAbsent(bid, k -> ConcurrentHashMap.newKeySet());
    }

    private Set<Long> startedOf(long bid) {
        return started.computeIfAbsent(bid, k -> ConcurrentHashMap.newKeySet());
    }

    private List<JsonObject> starsOf(long bid) {
        return stars.computeIfAbsent(bid, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Where a game package is downloaded from; the name ends in .zip as the client keeps it. */
    private static String packagePath(String name) {
        return "/edu/cocos/package/" + name + ".zip";
    }

    private static long id(JsonObject section) {
        return section.get("sectionId").getAsLong();
    }

    /** Media paths of the seed become urls on this server. */
    private String url(String path) {
        return path.startsWith("/") ? server.getBaseUrl() + path : path;
    }

    private void media(JsonObject o, String key) {
        if (o != null && o.has(key) && !(o.get(key) instanceof JsonNull)) {
            o.addProperty(key, url(o.get(key).getAsString()));
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A zip holding one stored file, game.json ({"missions":n}), every byte below 0x80 so the text
     * answer carries it unchanged: sizes and offsets stay small, and a counter line in the file is
     * raised until the CRC-32 has no byte of 0x80 or above.
     */
    static String gamePackage(String name, int missions) {
        String fileName = "game.json";
        for (int salt = 0; ; salt++) {
            byte[] data = ("{\"name\":\"" + name + "\",\"missions\":" + missions + ",\"salt\":" + salt + "}")
                    .getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            long c = crc.getValue();
            if (((c | c >> 8 | c >> 16 | c >> 24) & 0x80) != 0) {
                continue;
            }
            byte[] nameBytes = fileName.getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // local file header: stored, no flags, date 1980-01-01
            int4(out, 0x04034b50); int2(out, 10); int2(out, 0); int2(out, 0); int2(out, 0); int2(out, 0x21);
            int4(out, c); int4(out, data.length); int4(out, data.length); int2(out, nameBytes.length); int2(out, 0);
            out.write(nameBytes, 0, nameBytes.length);
            out.write(data, 0, data.length);
            int cdOffset = out.size();
            // central directory entry
            int4(out, 0x02014b50); int2(out, 20); int2(out, 10); int2(out, 0); int2(out, 0); int2(out, 0); int2(out, 0x21);
            int4(out, c); int4(out, data.length); int4(out, data.length); int2(out, nameBytes.length); int2(out, 0);
            int2(out, 0); int2(out, 0); int2(out, 0); int4(out, 0); int4(out, 0);
            out.write(nameBytes, 0, nameBytes.length);
            int cdSize = out.size() - cdOffset;
            // end of central directory
            int4(out, 0x06054b50); int2(out, 0); int2(out, 0); int2(out, 1); int2(out, 1);
            int4(out, cdSize); int4(out, cdOffset); int2(out, 0);
            byte[] zip = out.toByteArray();
            for (byte b : zip) {
                if (b < 0) {
                    throw new IllegalStateException("package does not fit in text");
                }
            }
            return new String(zip, StandardCharsets.US_ASCII);
        }
    }

    /** Every section video lasts 30.72 s: 3072 in a time scale of 100, each byte below 0x80. */
    private static final int VIDEO_TIMESCALE = 100;
    private static final int VIDEO_DURATION = 0x0C00;

    /**
     * An MP4 without samples: ftyp, then a 256-byte moov holding mvhd (the duration), a trak with
     * tkhd (320x256, identity matrix) and a free box that pads moov to a size written without a
     * byte of 0x80 or above.
     */
    public static String video() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int4be(out, 24); ascii(out, "ftyp"); ascii(out, "isom"); int4be(out, 0x200); ascii(out, "isom"); ascii(out, "mp41");
        int4be(out, 256); ascii(out, "moov");
        int4be(out, 108); ascii(out, "mvhd"); int4be(out, 0); int4be(out, 0); int4be(out, 0);
        int4be(out, VIDEO_TIMESCALE); int4be(out, VIDEO_DURATION); int4be(out, 0x00010000);
        out.write(0x01); out.write(0x00); zeros(out, 10); matrix(out); zeros(out, 24); int4be(out, 2);
        int4be(out, 100); ascii(out, "trak");
        int4be(out, 92); ascii(out, "tkhd"); int4be(out, 3); int4be(out, 0); int4be(out, 0); int4be(out, 1);
        int4be(out, 0); int4be(out, VIDEO_DURATION); zeros(out, 8); zeros(out, 8); matrix(out);
        int4be(out, 320 << 16); int4be(out, 256 << 16);
        int4be(out, 40); ascii(out, "free"); zeros(out, 32);
        byte[] mp4 = out.toByteArray();
        for (byte b : mp4) {
            if (b < 0) {
                throw new IllegalStateException("video does not fit in text");
            }
        }
        return new String(mp4, StandardCharsets.US_ASCII);
    }

    private static void matrix(ByteArrayOutputStream out) {
        int[] m = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : m) {
            int4be(out, v);
        }
    }

    private static void int4be(ByteArrayOutputStream out, int v) {
        out.write((v >> 24) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 8) & 0xff);
        out.write(v & 0xff);
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void zeros(ByteArrayOutputStream out, int n) {
        for (int i = 0; i < n; i++) {
            out.write(0);
        }
    }

    private static void int2(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        int2(out, (int) (v & 0xffff));
        int2(out, (int) ((v >> 16) & 0xffff));
    }
}
