/*
 * Describes a sales home page: a page title, a banner list, a heading for the course section and
 * the course list, in public fields that the bean accessors also read and write.
 */
package com.dw.edu.maths.edubean.sell;

import java.io.Serializable;
import java.util.List;

public class SellHomePage implements Serializable {

    /**
     * Fixed serialVersionUID; changing it makes pages serialized under the old value fail to
     * deserialize.
     */
    public static final long serialVersionUID = 1271457551591214655L;

    public String title;
    /**
     * Both lists may be null when unset, so check them before iterating.
     */
    public List<SellHomePageBanner> banners;
    public String courseTitle;
    public List<SellHomePageCourse> courses;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SellHomePageBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<SellHomePageBanner> banners) {
        this.banners = banners;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public List<SellHomePageCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<SellHomePageCourse> courses) {
        this.courses = courses;
    }
}
