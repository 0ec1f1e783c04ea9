/*
 * Holds a study suggestion: a title, the suggestion text, a Teacher from the member package and a
 * list of CourseStudySuggestionItem entries, each a title with a desc.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.member.Teacher;
import java.io.Serializable;
import java.util.List;

public class CourseStudySuggestion implements Serializable {

    public static final long serialVersionUID = 1979833491266920171L;

    public String title;
    public String suggestion;
    /**
     * Uses the member package's Teacher, not CourseTeacher from this package, and the two are not
     * interchangeable. A non-null teacher must itself be Serializable, or Java serialization of
     * this object throws NotSerializableException.
     */
    public Teacher teacher;
    public List<CourseStudySuggestionItem> suggestionItems;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public List<CourseStudySuggestionItem> getSuggestionItems() {
        return suggestionItems;
    }

    public void setSuggestionItems(List<CourseStudySuggestionItem> suggestionItems) {
        this.suggestionItems = suggestionItems;
    }
}
