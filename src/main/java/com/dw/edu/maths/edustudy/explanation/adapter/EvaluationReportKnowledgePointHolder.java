/*
 * Builds one row per knowledge point at bind time instead of inflating them. Each row is a
 * RelativeLayout with a result badge pinned to the end and the point's title laid out to its left,
 * and the rows are added to a LinearLayout container. setInfo first empties the container, so
 * rebinding a recycled holder replaces the rows instead of appending to them. Row spacing depends
 * on each row's place in the list, which gives the block larger outer margins than the gaps
 * between rows.
 */
package com.dw.edu.maths.edustudy.explanation.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.examination.api.ExaminationReportScore;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class EvaluationReportKnowledgePointHolder extends BaseRecyclerHolder {
    public Context mContext;
    public LinearLayout mKnowledgepointContainer;

    public EvaluationReportKnowledgePointHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();
        mKnowledgepointContainer = (LinearLayout) itemView.findViewById(R.id.knowledge_point_container);
    }


    public void setInfo(EvaluationReportKnowledgePointItem item) {
        mKnowledgepointContainer.removeAllViews();
        List<ExaminationReportScore> mKnowledgeStudyResults = item.getKnowledgeStudyResults();

        // A null list is treated like an empty one and leaves the container with no rows.
        for (int i = 0; mKnowledgeStudyResults != null && i < mKnowledgeStudyResults.size(); i++) {
            ExaminationReportScore mKnowledgeStudyResult = mKnowledgeStudyResults.get(i);

            RelativeLayout mKnowledgepointLayout = new RelativeLayout(mContext);

            ImageView mResultImageView = new ImageView(mContext);
            // A freshly generated id is needed because the title's LEFT_OF rule refers to the
            // badge by id, and views built in code have no ids from XML.
            int mFrontViewId = View.generateViewId();
            mResultImageView.setId(mFrontViewId);

            Integer mStudyStatus = mKnowledgeStudyResult.getStudyStatus();
            // A missing status counts as 0 and shows the first badge, 1 shows the second, and
            // every other value, for example 2 or -1, shows the third.
            if (mStudyStatus == null) {
                mStudyStatus = 0;
            }
            if (mStudyStatus == 0) {
                //很棒
                mResultImageView.setImageResource(R.drawable.ic_very_nice);
            } else if(mStudyStatus == 1) {
                //不错
                mResultImageView.setImageResource(R.drawable.ic_nice);
            } else {
                //原来如此
                mResultImageView.setImageResource(R.drawable.ic_just_so);
            }

            RelativeLayout.LayoutParams mResultLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mResultLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            mKnowledgepointLayout.addView(mResultImageView, mResultLayoutParams);

            // The margin is set after addView, on the same params object the badge now holds, so
            // it still applies when the row is laid out.
            mResultLayoutParams.rightMargin = ScreenUtils.dp2px(mContext, 20f);

            RelativeLayout.LayoutParams mKpLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Together with ALIGN_PARENT_START, LEFT_OF limits the title to the space between the
            // start edge and the badge, so a long title does not run under the badge.
            mKpLayoutParams.addRule(RelativeLayout.LEFT_OF, mFrontViewId);

            mKpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            mKpLayoutParams.leftMargin = ScreenUtils.dp2px(mContext, 16f);
            mKpLayoutParams.rightMargin = ScreenUtils.dp2px(mContext, 24f);

            TextView mTitleTextView = new TextView(mContext);
            if (mKnowledgeStudyResult != null) {
                mTitleTextView.setText(mKnowledgeStudyResult.getTitle());
                mTitleTextView.setIncludeFontPadding(false);
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTitleTextView.setTextColor(mContext.getColor(R.color.G2));
                } else {
                    mTitleTextView.setTextColor(mContext.getResources().getColor(R.color.G2));
                }

                mKnowledgepointLayout.addView(mTitleTextView, mKpLayoutParams);

                LinearLayout.LayoutParams mKnowledgepointLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Margins are in dp and depend on position: a single row gets 24 above and below,
                // and with several rows the first gets 24 above and 16 below, the middle rows 16
                // below and the last 24 below. For three rows that gives 24, 16, 16 and 24 from
                // top to bottom.
                if (1 == mKnowledgeStudyResults.size()){
                    mKnowledgepointLayoutParams.bottomMargin = ScreenUtils.dp2px(mContext, 24f);
                    mKnowledgepointLayoutParams.topMargin = ScreenUtils.dp2px(mContext, 24f);
                    mKnowledgepointContainer.addView(mKnowledgepointLayout, mKnowledgepointLayoutParams);
                } else if (i == 0){
                    mKnowledgepointLayoutParams.bottomMargin = ScreenUtils.dp2px(mContext, 16f);
                    mKnowledgepointLayoutParams.topMargin = ScreenUtils.dp2px(mContext, 24f);
                    mKnowledgepointContainer.addView(mKnowledgepointLayout, mKnowledgepointLayoutParams);

                } else if (i == mKnowledgeStudyResults.size() - 1) {
                    mKnowledgepointLayoutParams.bottomMargin = ScreenUtils.dp2px(mContext, 24f);
                    mKnowledgepointContainer.addView(mKnowledgepointLayout, mKnowledgepointLayoutParams);

                } else {
                    mKnowledgepointLayoutParams.bottomMargin = ScreenUtils.dp2px(mContext, 16f);
                    mKnowledgepointContainer.addView(mKnowledgepointLayout, mKnowledgepointLayoutParams);
                }
            }
        }
    }
}
