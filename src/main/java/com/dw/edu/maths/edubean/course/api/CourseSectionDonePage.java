/*
 * Serializable page model that CourseSectionDoneResult carries as sectionDonePage. It joins
 * display texts and a picture, a count kept as text with its unit, a button with its link,
 * tracking text, an optional follow-up question and an AwardStarCollectionRemind. Nested objects
 * are held by reference, so one question or remind object can be shared with other holders.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRemind;
import java.io.Serializable;

public class CourseSectionDonePage implements Serializable {

    public static final long serialVersionUID = 3553792102280144284L;

    public String title;
    public String picture;
    public String doneContent;
    /**
     * A count kept as text; for arithmetic, parse it, e.g. Integer.parseInt("12") gives 12, while
     * a non-numeric or null value throws NumberFormatException.
     */
    public String doneContentCount;
    public String doneContentUnit;
    public String buttonTitle;
    public String buttonUrl;
    public String logTrackInfo;
    /**
     * Same CourseSectionDoneQuestion type that CourseSectionDoneReq carries, so a question read
     * here fits a request without conversion.
     */
    public CourseSectionDoneQuestion question;
    public AwardStarCollectionRemind awardStarCollectionRemind;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDoneContent() {
        return doneContent;
    }

    public void setDoneContent(String doneContent) {
        this.doneContent = doneContent;
    }

    public String getDoneContentCount() {
        return doneContentCount;
    }

    public void setDoneContentCount(String doneContentCount) {
        this.doneContentCount = doneContentCount;
    }

    public String getDoneContentUnit() {
        return doneContentUnit;
    }

    public void setDoneContentUnit(String doneContentUnit) {
        this.doneContentUnit = doneContentUnit;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public CourseSectionDoneQuestion getQuestion() {
        return question;
    }

    public void setQuestion(CourseSectionDoneQuestion question) {
        this.question = question;
    }

    public AwardStarCollectionRemind getAwardStarCollectionRemind() {
        return awardStarCollectionRemind;
    }

    public void setAwardStarCollectionRemind(AwardStarCollectionRemind awardStarCollectionRemind) {
        this.awardStarCollectionRemind = awardStarCollectionRemind;
    }
}
