/*
 * Shows the text of one course level. The caller passes a CourseLevel as a serializable extra, and
 * the screen fills a title and four description fields from it. Views are bound before the data is
 * read because initData writes into them. Closing goes through finish, which adds a
 * slide-out-to-top exit animation.
 */
package com.dw.edu.maths.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.edubean.course.api.CourseLevel;

public class LevelDetailsActivity extends BaseActivity {

    public static final String EXTRA_COURSE_LEVEL = "EXTRA_COURSE_LEVEL";

    public TextView tvTitle;
    public TextView tvConcept;
    public TextView tvCollections;
    public TextView tvGrapics;
    public TextView tvMeasure;

    public static Intent buildIntent(Context context, CourseLevel courseLevel) {
        Intent intent = new Intent(context, LevelDetailsActivity.class);
        intent.putExtra(EXTRA_COURSE_LEVEL, courseLevel);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_details);
        initViews();
        initData();
    }

    public final void initViews() {
        tvTitle = findViewById(R.id.tv_level_title);
        tvConcept = findViewById(R.id.tv_description_concept);
        tvCollections = findViewById(R.id.tv_description_map);
        tvGrapics = findViewById(R.id.tv_description_shape);
        tvMeasure = findViewById(R.id.tv_description_measure);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                finish();
            }
        });
    }

    public final void initData() {
        Intent intent = getIntent();
        // CourseLevel must be Serializable for buildIntent's putExtra to compile. If the extra is
        // missing, the layout's own texts stay in place.
        CourseLevel courseLevel = (CourseLevel) intent.getSerializableExtra(EXTRA_COURSE_LEVEL);
        if (courseLevel != null) {
            tvTitle.setText(courseLevel.getTitle());
            tvConcept.setText(courseLevel.getConceptsOperations());
            tvCollections.setText(courseLevel.getCollectionsPatterns());
            tvGrapics.setText(courseLevel.getGraphicsSpace());
            tvMeasure.setText(courseLevel.getComparisonMeasurement());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation is used for the screen underneath, and this screen slides out to the
        // top. Placing this in finish gives the same exit to every close path that calls finish,
        // including the back icon.
        overridePendingTransition(0, R.anim.slide_out_top);
    }
}
