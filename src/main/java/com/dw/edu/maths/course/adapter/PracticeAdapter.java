/*
 * Builds a mixed RecyclerView list for a practice screen. Each item's itemType picks a layout and
 * holder class in onCreateViewHolder, and onBindViewHolder passes the item at that position to the
 * matching holder's setInfo. The list lives in the inherited items field, and this class maps type
 * constants to views and data. For the teaching-tool row it also starts a thumbnail load with the
 * stored Activity, using the holder as the load target.
 */
package com.dw.edu.maths.course.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTitleHolder;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTitleItem;
import com.dw.edu.maths.explanation.adapter.EvaluationReportStudyHolder;
import com.dw.edu.maths.explanation.adapter.EvaluationReportStudyItem;
import com.dw.edu.maths.interaction.InteractTeachingToolsItem;
import com.dw.edu.maths.interaction.InteractionTeachingToolsHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class PracticeAdapter extends BaseRecyclerAdapter {
    /**
     * View-type constants: each value must match the itemType given to items and is handled in
     * both onCreateViewHolder and onBindViewHolder, so a new type needs a branch in each.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_EXERCISE_BOOK = 2;
    public static final int TYPE_KNOWLEDGE_PATH_TITLE = 3;
    public static final int TYPE_OPERATE = 4;
    public static final int TYPE_MODULE_TITLE = 5;
    public static final int TYPE_STUDY_ITEM = 6;
    public static final int TYPE_PATH_TITLE = 7;
    public static final int TYPE_PATH_ITEM = 8;
    public static final int TYPE_TEACHING_TOOL = 9;
    public static final int TYPE_CLASS_PREVIEW = 10;

    /**
     * In this class it serves as the context for the teaching-tool thumbnail load in
     * onBindViewHolder.
     */
    public Activity mActivity;
    public PracticeAdapter(Activity activity, RecyclerView mRecyclerView) {
        super(mRecyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context mContext = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Each branch inflates with attachToRoot false because RecyclerView attaches holder views
        // itself; the parent is still passed so the layout's root layout params are kept.
        // TYPE_OPERATE reuses the evaluation-report study holder and TYPE_MODULE_TITLE the course
        // title holder from other packages.
        if (viewType == TYPE_HEADER) {
            View header = layoutInflater.inflate(R.layout.item_course_header_layout, parent, false);
            return new CourseDetailHeadHolder(header);
        } else if (viewType == TYPE_TEACHER) {
            View header = layoutInflater.inflate(R.layout.item_teacher_layout, parent, false);
            return new TeacherHolder(header);
        } else if (viewType == TYPE_EXERCISE_BOOK) {
            View header = layoutInflater.inflate(R.layout.item_exercise_book_item, parent, false);
            return new ExerciseBookHolder(header);
        } else if (viewType == TYPE_KNOWLEDGE_PATH_TITLE) {
            View header = layoutInflater.inflate(R.layout.item_course_knowledge_title_layout, parent, false);
            return new CourseKnowledgePathTitleHolder(header);
        } else if (viewType == TYPE_OPERATE) {
            View header = layoutInflater.inflate(R.layout.item_practice_operation_layout, parent, false);
            return new EvaluationReportStudyHolder(header);
        } else if (viewType == TYPE_MODULE_TITLE) {
            View header = layoutInflater.inflate(R.layout.item_course_module_title_layout, parent, false);
            return new CourseTitleHolder(header);
        } else if (viewType == TYPE_STUDY_ITEM) {
            View header = layoutInflater.inflate(R.layout.item_course_study_item_layout, parent, false);
            return new CourseStudyHolder(header);
        } else if (viewType == TYPE_PATH_TITLE) {
            View header = layoutInflater.inflate(R.layout.item_knowledge_path_title_layout, parent, false);
            return new KnowledgePathTitleHolder(header);
        } else if (viewType == TYPE_PATH_ITEM) {
            View header = layoutInflater.inflate(R.layout.item_course_practice_knowledge_path_layout, parent, false);
            return new KnowledgePathItemHolder(header);
        } else if (viewType == TYPE_TEACHING_TOOL) {
            View header = layoutInflater.inflate(R.layout.item_interaction_item_teaching_tools, parent, false);
            return new InteractionTeachingToolsHolder(header);
        } else if (viewType == TYPE_CLASS_PREVIEW) {
            View header = layoutInflater.inflate(R.layout.item_course_preview_layout, parent, false);
            return new CoursePreviewHolder(header);
        } else {
            // Any type outside 0 to 10 gets a bare empty View, so an unknown itemType shows
            // nothing instead of failing.
            View view = new View(mContext);
            return new BaseRecyclerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Reads the inherited list once into a local for the checks and lookup below.
        List<BaseItem> items = this.items;
        // A null list or a position outside it binds nothing, so a bind call after the list has
        // shrunk is ignored.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);

            // A branch runs only when both the item type and the created holder class agree; the
            // item cast then relies on each type being built as the matching item class, e.g.
            // itemType 1 must be a TeacherItem or the cast throws ClassCastException. Types 0 and
            // 3 have no branch here, so their holders keep their inflated content.
            if (item.itemType== TYPE_TEACHER && holder instanceof TeacherHolder) {
                TeacherItem teacherItem = (TeacherItem) item;
                TeacherHolder teacherHolder = (TeacherHolder)holder;
                teacherHolder.setInfo(teacherItem);
            } else if(item.itemType == TYPE_EXERCISE_BOOK && holder instanceof ExerciseBookHolder) {
                ExerciseBookItem exerciseBookItem = (ExerciseBookItem) item;
                ExerciseBookHolder exerciseBookHolder = (ExerciseBookHolder)holder;
                exerciseBookHolder.setInfo(exerciseBookItem);
            } else if(item.itemType == TYPE_OPERATE && holder instanceof EvaluationReportStudyHolder) {
                EvaluationReportStudyItem operateItem = (EvaluationReportStudyItem) item;
                EvaluationReportStudyHolder evaluationReportStudyHolder = (EvaluationReportStudyHolder)holder;
                evaluationReportStudyHolder.setInfo(operateItem);
            } else if(item.itemType == TYPE_MODULE_TITLE && holder instanceof CourseTitleHolder) {
                CourseTitleItem courseTitleItem = (CourseTitleItem) item;
                CourseTitleHolder courseTitleHolder = (CourseTitleHolder)holder;
                courseTitleHolder.setInfo(courseTitleItem);
            } else if(item.itemType == TYPE_STUDY_ITEM && holder instanceof CourseStudyHolder) {
                CourseStudyItem courseStudyItem = (CourseStudyItem) item;
                CourseStudyHolder courseStudyHolder = (CourseStudyHolder)holder;
                courseStudyHolder.setInfo(courseStudyItem);
            } else if(item.itemType == TYPE_PATH_TITLE && holder instanceof KnowledgePathTitleHolder) {
                KnowledgePathTitleItem pathTitleItem = (KnowledgePathTitleItem) item;
                KnowledgePathTitleHolder knowledgePathTitleHolder = (KnowledgePathTitleHolder)holder;
                knowledgePathTitleHolder.setInfo(pathTitleItem);
            } else if(item.itemType ==  TYPE_PATH_ITEM && holder instanceof KnowledgePathItemHolder) {
                KnowledgePathItem pathItem = (KnowledgePathItem) item;
                KnowledgePathItemHolder pathItemHolder = (KnowledgePathItemHolder)holder;
                pathItemHolder.setInfo(pathItem);
            } else if(item instanceof InteractTeachingToolsItem  &&  holder instanceof InteractionTeachingToolsHolder) {
                InteractTeachingToolsItem teachingToolsItem = (InteractTeachingToolsItem)item;
                InteractionTeachingToolsHolder interactionHolder = (InteractionTeachingToolsHolder)holder;
                interactionHolder.setInfo(teachingToolsItem);
                // After the text is bound, the thumbnail load gets the holder as the target that
                // receives the image.
                ImageLoaderUtil.loadImage(mActivity, teachingToolsItem.getThumbItem(), interactionHolder);
            }else if(item instanceof CoursePreviewItem && holder instanceof CoursePreviewHolder) {
                CoursePreviewItem coursePreviewItem = (CoursePreviewItem) item;
                CoursePreviewHolder coursePreviewHolder = (CoursePreviewHolder)holder;
                coursePreviewHolder.setInfo(coursePreviewItem);
            }
        }
    }
}
