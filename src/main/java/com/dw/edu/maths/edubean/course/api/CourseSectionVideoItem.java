/*
 * Holds one video of a section: a title, a video string and the CourseSectionVideoSeek ranges that
 * belong to it.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionVideoItem implements Serializable {

    public static final long serialVersionUID = 3055012325574719631L;

    public String title;
    public String video;
    /**
     * Each seek is a startTime/endTime pair. The list is null until set and is held by reference,
     * so edits through the caller's list show here.
     */
    public List<CourseSectionVideoSeek> seeks;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public List<CourseSectionVideoSeek> getSeeks() {
        return seeks;
    }

    public void setSeeks(List<CourseSectionVideoSeek> seeks) {
        this.seeks = seeks;
    }
}
