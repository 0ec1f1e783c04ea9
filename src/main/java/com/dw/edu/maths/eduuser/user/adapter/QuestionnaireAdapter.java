/*
 * Binds questionnaire entries to RecyclerView rows. onCreateViewHolder inflates one row layout and
 * wraps it in a QuestionnaireHolder. onBindViewHolder takes the item at the position from the
 * inherited items list and hands it to that holder, which writes the item's title into the row's
 * text view.
 */
package com.dw.edu.maths.eduuser.user.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 问卷调查适配器
 */

public class QuestionnaireAdapter extends BaseRecyclerAdapter {


    public QuestionnaireAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questionnaire, parent, false);
        return new QuestionnaireHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder recyclerHolder, int position) {
        // A null list or an out-of-range position binds nothing, so the row keeps whatever it
        // showed before.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Only a QuestionnaireItem in a QuestionnaireHolder is bound; any other pairing leaves the
        // row unchanged.
        if (item instanceof QuestionnaireItem && recyclerHolder instanceof QuestionnaireHolder) {
            ((QuestionnaireHolder) recyclerHolder).setInfo((QuestionnaireItem) item);
        }
    }

    private class QuestionnaireHolder extends BaseRecyclerHolder {
        public TextView mQuestionnaireTitle;

        public QuestionnaireHolder(View itemView) {
            super(itemView);
            // Looked up once per row view so that binding does not search the view hierarchy
            // again.
            mQuestionnaireTitle = itemView.findViewById(R.id.tv_questionnaire_title);
        }

        public final void setInfo(QuestionnaireItem info) {
            // A null item, a null or empty title, or a missing text view returns without touching
            // the text.
            if (info == null || TextUtils.isEmpty(info.title) || mQuestionnaireTitle == null) {
                return;
            }
            mQuestionnaireTitle.setText(info.title);
        }
    }
}
