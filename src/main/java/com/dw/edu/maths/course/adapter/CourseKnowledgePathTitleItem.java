/*
 * Row model for the knowledge path title; it stores only the view type.
 */
package com.dw.edu.maths.course.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class CourseKnowledgePathTitleItem extends BaseItem {
    public CourseKnowledgePathTitleItem(int itemType) {
        super(itemType);
    }
}
