/*
 * Serializable card data made of texts, a thumbnail, a link, a lock flag and tracking text;
 * CourseLesson holds one as its toolIntroduction.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseLessonGuidance implements Serializable {

    public static final long serialVersionUID = 8633175501731018610L;

    public String title;
    public String desc;
    public String thumb;
    public String url;
    /**
     * Boxed Boolean with three states: true, false, or null when never set; writing if (lock)
     * throws NullPointerException on null, so compare with Boolean.TRUE instead.
     */
    public Boolean lock;
    public String logTrackInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
