/*
 * Turns a list of BaseItem rows into the evaluation report screen: onCreateViewHolder inflates one
 * of five layouts and wraps it in the matching holder class, and onBindViewHolder casts each item
 * to its concrete item class and hands it to that holder's setInfo. The two methods are linked
 * only through the integer view type, so a TYPE_ value, its layout, its holder class and its item
 * class have to be changed together. The items list is inherited from BaseRecyclerAdapter and is
 * only read here, never modified.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for the evaluation report list: a header, knowledge points, teacher suggestions and
 * suggestion titles and texts. Each view type is a TYPE_ constant that must equal the itemType of the items it
 * shows.
 */
public class EvaluationReportAdapter extends BaseRecyclerAdapter {
    /**
     * Values run from 0 to 4, and each is compared both with the viewType given to
     * onCreateViewHolder and with an item's itemType in onBindViewHolder, so a new type needs a
     * branch in both methods.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_KNOWLEDGE_POINT = 1;
    public static final int TYPE_STUDY_SUGGESTION = 2;
    public static final int TYPE_SUGGESTION_TITLE = 3;
    public static final int TYPE_SUGGESTION_TEXT = 4;

    /**
     * The RecyclerView is handed straight to BaseRecyclerAdapter; this class stores nothing of its
     * own.
     */
    public EvaluationReportAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            // attachToRoot is false because RecyclerView attaches the row itself, while passing
            // the parent still lets the layout root's XML layout params be resolved.
            View view = mInflater.inflate(R.layout.item_evaluation_report_header_layout, viewGroup, false);
            return new EvaluationReportHeaderHolder(view);
        } else if (viewType == TYPE_KNOWLEDGE_POINT) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_knowledge_point_layout, viewGroup, false);
            return new EvaluationReportKnowledgePointHolder(view);
        } else if (viewType == TYPE_STUDY_SUGGESTION) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_suggestion_layout, viewGroup, false);
            return new EvaluationReportSuggestionHolder(view);
        } else if (viewType == TYPE_SUGGESTION_TITLE) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_suggestion_title_layout, viewGroup, false);
            return new EvaluationReportSuggestionTitleHolder(view);
        } else if (viewType == TYPE_SUGGESTION_TEXT) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_suggestion_text_layout, viewGroup, false);
            return new EvaluationReportSuggestionTextHolder(view);
        }
        // A viewType outside 0..4 gets a holder around an empty View, so nothing is drawn and
        // every instanceof check in onBindViewHolder fails for it.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder viewHolder, int position) {
        // A null list or an out-of-range position is ignored instead of throwing; for example,
        // position 5 with 5 items binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // The cast is only made when both the itemType and the holder class agree. On a
            // mismatch the holder keeps whatever it showed before.
            if (item.itemType == TYPE_HEADER && viewHolder instanceof EvaluationReportHeaderHolder) {
                EvaluationReportHeaderItem headerItem = (EvaluationReportHeaderItem) item;
                ((EvaluationReportHeaderHolder) viewHolder).setInfo(headerItem);
            } else if (item.itemType == TYPE_KNOWLEDGE_POINT && viewHolder instanceof EvaluationReportKnowledgePointHolder) {
                EvaluationReportKnowledgePointItem knowledgePointItem = (EvaluationReportKnowledgePointItem) item;
                ((EvaluationReportKnowledgePointHolder) viewHolder).setInfo(knowledgePointItem);
            } else if (item.itemType == TYPE_STUDY_SUGGESTION && viewHolder instanceof EvaluationReportSuggestionHolder) {
                EvaluationReportSuggestionItem suggestionItem = (EvaluationReportSuggestionItem) item;
                ((EvaluationReportSuggestionHolder) viewHolder).setInfo(suggestionItem);
            } else if (item.itemType == TYPE_SUGGESTION_TITLE && viewHolder instanceof EvaluationReportSuggestionTitleHolder) {
                EvaluationReportSuggestionTitleItem titleItem = (EvaluationReportSuggestionTitleItem) item;
                ((EvaluationReportSuggestionTitleHolder) viewHolder).setInfo(titleItem);
            } else if (item.itemType == TYPE_SUGGESTION_TEXT && viewHolder instanceof EvaluationReportSuggestionTextHolder) {
                EvaluationReportSuggestionTextItem textItem = (EvaluationReportSuggestionTextItem) item;
                ((EvaluationReportSuggestionTextHolder) viewHolder).setInfo(textItem);
            }
        }
    }
}
