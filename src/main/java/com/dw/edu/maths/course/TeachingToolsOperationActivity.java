/*
 * Inflates the interaction detail layout in onCreate, then runs initData, initViews and loadData
 * in that order, so data setup comes before view setup and loading.
 */
package com.dw.edu.maths.course;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;

public class TeachingToolsOperationActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_detail_new_layout);
        initData();
        initViews();
        loadData();
    }

    public final void loadData() {
    }

    public final void initViews() {
    }

    public final void initData() {
    }
}
