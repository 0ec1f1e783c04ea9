/*
 * Hosts one lesson screen. It reads the course and lesson ids from its launch intent and places a
 * LessonNewFragment built from them into the root view. buildIntent produces that intent, using
 * the same extra keys that onCreate reads.
 */
package com.dw.edu.maths.main.fragment.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.view.TitleBarV1;

public class LessonActivity extends BaseActivity {

    public LessonNewFragment mLessonFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // The transparent title bar lets the fragment content show behind it, and its left item
        // closes the activity.
        titleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // Both ids stay -1 when there is no intent or the extra is absent. The fragment then skips
        // the lesson request, because it only sends one when the lesson id is above zero.
        long lessonId = -1;
        long courseId=-1;
        Intent intent = getIntent();
        if (intent != null) {
            lessonId = intent.getLongExtra("extra_lesson_id", -1);
            courseId = intent.getLongExtra("extra_course_id", -1);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        mLessonFragment = LessonNewFragment.newInstance(courseId,lessonId);
        fragmentManager.beginTransaction().replace(R.id.root_view, mLessonFragment).commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public static Intent buildIntent(Context context,String lessonTitle, long courseId,long lessonId) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("extra_lesson_title", lessonTitle);
        intent.putExtra("extra_lesson_id", lessonId);
        intent.putExtra("extra_course_id", courseId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Level_Detail";
    }
}
