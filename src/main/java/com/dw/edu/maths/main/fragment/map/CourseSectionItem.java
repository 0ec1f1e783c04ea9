/*
 * Turns one CourseStudyItem into plain fields for a section row. When data is present, each
 * missing value is replaced by a default, so the getters do not hand back null strings or unbox
 * null numbers. The raw item stays reachable through getCourse.
 */
package com.dw.edu.maths.main.fragment.map;

import android.text.TextUtils;

import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;

public class CourseSectionItem extends BaseItem {
    public boolean finish;
    public String title;
    public int type;
    public long lessonId;
    public long courseId;
    // DONE: finished
    public int status;
    public String coverData;
    public long sectionId;
    public CourseStudyItem course;

    /**
     * With null data every field keeps its Java default (false, null or 0) and course is null.
     * Example: a null status gives finish false and status UNDO, a missing type becomes 3, and a
     * missing lesson, course or section id becomes 0.
     */
    public CourseSectionItem(int itemType, CourseStudyItem data) {
        super(itemType);
        if (data != null) {
            // Finished only when status is present and equals DONE. A missing status counts as not
            // finished, which matches the status default of UNDO below.
            finish = data.getStatus()!=null&&data.getStatus()==ICourse.SectionDoneStatus.DONE;
            title = TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle();
            type = data.getType() == null ? 3 : data.getType();
            lessonId = data.getLessonId()==null? 0 : data.getLessonId();
            courseId = data.getCourseId()==null? 0 : data.getCourseId();
            status = data.getStatus()== null?ICourse.SectionDoneStatus.UNDO : data.getStatus();
            coverData = TextUtils.isEmpty(data.getCover()) ? "" : data.getCover();
            sectionId = data.getSectionId()!=null?data.getSectionId():0;
        }
        this.course = data;
    }

    public boolean isFinish() {
        return finish;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getCourseId() {
        return courseId;
    }

    public int getStatus() {
        return status;
    }

    public String getCoverData() {
        return coverData;
    }

    public CourseStudyItem getCourse() {
        return course;
    }

    /**
     * Changes finish only. status keeps the value read in the constructor, so the two can disagree
     * afterwards.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public long getSectionId() {
        return sectionId;
    }
}
