package com.dw.edu.maths.setting.item;

import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseQuestionnaire;

/**
 * 问卷调查Item
 */

public class QuestionnaireItem extends BaseItem {
    public String title;
    public String url;
    public Integer status;

    /**
     * Each field stays null when the questionnaire or that value is null; a null status means none
     * was given.
     */
    public QuestionnaireItem(int itemType, CourseQuestionnaire courseQuestionnaire) {
        super(itemType);
        if (courseQuestionnaire != null) {
            if (courseQuestionnaire.getTitle() != null) {
                title = courseQuestionnaire.getTitle();
            }
            if (courseQuestionnaire.getUrl() != null) {
                url = courseQuestionnaire.getUrl();
            }
            if (courseQuestionnaire.getStatus() != null) {
                status = courseQuestionnaire.getStatus();
            }
        }
    }

}
