/*
 * Hosts a LessonNewFragment for the course and lesson given in the intent extras, under a
 * transparent title bar. The title bar's left item and the back key both finish the activity.
 */
package com.dw.edu.maths.edustudy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

public class LessonActivity extends BaseActivity {

    private LessonNewFragment mLessonFragment;
    private TitleBarV1 mTitleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // Both ids stay -1 when the activity starts without the extras, and the fragment receives
        // them as they are.
        long lessonId = -1;
        long courseId = -1;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            lessonId = startIntent.getLongExtra("extra_lesson_id", -1);
            courseId = startIntent.getLongExtra("extra_course_id", -1);
        }
        FragmentManager fm = getSupportFragmentManager();
        mLessonFragment = LessonNewFragment.newInstance(courseId, lessonId);
        // replace puts a fresh fragment into root_view each time onCreate runs, including after
        // the activity is recreated.
        fm.beginTransaction().replace(R.id.root_view, mLessonFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the whole activity instead of popping
        // any fragment back stack first.
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    /**
     * Takes course before lesson, the reverse of InteractionFinishActivity.buildIntent. The keys
     * match those read in onCreate.
     */
    public static Intent buildIntent(Context context,long courseId, long lessonId) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("extra_lesson_id", lessonId);
        intent.putExtra("extra_course_id", courseId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Level_Detail";
    }

}
