package com.dw.edu.maths.explanation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for the evaluation report list: a header, knowledge points, teacher suggestions and
 * study items. Each view type is a TYPE_ constant that must equal the itemType of the items it
 * shows.
 */
public class EvaluationReportAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_KNOWLEDGE_POINT = 1;
    public static final int TYPE_STUDY_SUGGESTION = 2;
    public static final int TYPE_OPERATION_ITEM = 3;

    public EvaluationReportAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_header_layout, viewGroup, false);
            return new EvaluationReportHeaderHolder(view);
        } else if (viewType == TYPE_KNOWLEDGE_POINT) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_knowledge_point_layout, viewGroup, false);
            return new EvaluationReportKnowledgePointHolder(view);
        } else if (viewType == TYPE_STUDY_SUGGESTION) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_suggestion_layout, viewGroup, false);
            return new EvaluationReportSuggestionHolder(view);
        } else if (viewType == TYPE_OPERATION_ITEM) {
            View view = mInflater.inflate(R.layout.item_evaluation_report_study_item_layout, viewGroup, false);
            return new EvaluationReportStudyHolder(view);
        }
        // An unknown view type gets an empty plain View, so creation never fails. No branch in
        // onBindViewHolder binds to it.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder viewHolder, int position) {
        // A null list or an out-of-range position binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // The cast is only made when both the itemType and the holder class agree. The
            // literals 0 to 3 mirror the TYPE_ constants, so renumbering those means changing
            // these too. On a mismatch the holder keeps whatever it showed before.
            if (item.itemType == 0 && viewHolder instanceof EvaluationReportHeaderHolder) {
                EvaluationReportHeaderItem headerItem = (EvaluationReportHeaderItem) item;
                ((EvaluationReportHeaderHolder) viewHolder).setInfo(headerItem);
            } else if (item.itemType == 1 && viewHolder instanceof EvaluationReportKnowledgePointHolder) {
                EvaluationReportKnowledgePointItem knowledgePointItem = (EvaluationReportKnowledgePointItem) item;
                ((EvaluationReportKnowledgePointHolder) viewHolder).setInfo(knowledgePointItem);
            } else if (item.itemType == 2 && viewHolder instanceof EvaluationReportSuggestionHolder) {
                EvaluationReportSuggestionItem suggestionItem = (EvaluationReportSuggestionItem) item;
                ((EvaluationReportSuggestionHolder) viewHolder).setInfo(suggestionItem);
            } else if (item.itemType == 3 && viewHolder instanceof EvaluationReportStudyHolder) {
                EvaluationReportStudyItem studyItem = (EvaluationReportStudyItem) item;
                ((EvaluationReportStudyHolder) viewHolder).setInfo(studyItem);
            }
        }
    }
}
