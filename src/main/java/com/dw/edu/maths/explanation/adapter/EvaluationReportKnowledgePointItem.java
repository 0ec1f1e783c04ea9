package com.dw.edu.maths.explanation.adapter;

import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.examination.api.KnowledgeStudyResult;

import java.util.ArrayList;
import java.util.List;

public class EvaluationReportKnowledgePointItem extends BaseItem {

    public List<KnowledgeStudyResult> mKnowledgeStudyResults;

    /**
     * A null list becomes an empty one, so the getter never returns null and the holder then adds
     * no rows.
     */
    public EvaluationReportKnowledgePointItem(int itemType,List<KnowledgeStudyResult> knowledgeStudyResults) {
        super(itemType);
        mKnowledgeStudyResults = knowledgeStudyResults;
        if (null == mKnowledgeStudyResults) {
            mKnowledgeStudyResults = new ArrayList<>();
        }
    }

    public List<KnowledgeStudyResult> getKnowledgeStudyResults() {
        return mKnowledgeStudyResults;
    }

}
