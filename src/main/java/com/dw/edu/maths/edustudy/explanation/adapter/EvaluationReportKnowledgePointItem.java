/*
 * Carries the list of knowledge point scores for one report row; the constructor swaps a null list
 * for an empty ArrayList, so a freshly built item hands EvaluationReportKnowledgePointHolder a
 * non-null list.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportScore;

import java.util.ArrayList;
import java.util.List;

public class EvaluationReportKnowledgePointItem extends BaseItem {

    public List<ExaminationReportScore> mKnowledgeStudyResults;

    public EvaluationReportKnowledgePointItem(int itemType,List<ExaminationReportScore> knowledgeStudyResults) {
        super(itemType);
        mKnowledgeStudyResults = knowledgeStudyResults;
        if (null == mKnowledgeStudyResults) {
            mKnowledgeStudyResults = new ArrayList<>();
        }
    }

    public List<ExaminationReportScore> getKnowledgeStudyResults() {
        return mKnowledgeStudyResults;
    }

}
