/*
 * Copies a questionnaire's title, link and status into a list item for the questionnaire adapter.
 */
package com.dw.edu.maths.eduuser.user.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.user.Questionnaire;

/**
 * 问卷调查Item
 */

public class QuestionnaireItem extends BaseItem {
    public String title;
    public String url;
    public Integer status;

    public QuestionnaireItem(int itemType, Questionnaire courseQuestionnaire) {
        super(itemType);
        // Only non-null values are copied, so a null source or a null getter result leaves the
        // matching field null.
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
