/*
 * A scroll view that inflates its own layout holding title, subtitle and body text views, and
 * fills those three views from an explanation detail through setInfo.
 */
package com.dw.edu.maths.explanation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.course.api.CourseSectionExplanationDetail;
import com.dw.edu.maths.baselibrary.widget.emoji.MonitorTextView;

public class ExplanationContentView extends ScrollView {

    public MonitorTextView mTitleTv;
    public MonitorTextView mSubTitleTv;
    public MonitorTextView mContentTv;

    public ExplanationContentView(Context context) {
        this(context, null);
    }

    public ExplanationContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is attached to this view, so the three text views can be found right after
     * inflation.
     */
    public ExplanationContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_explanation_content, this, true);

        mTitleTv = (MonitorTextView) findViewById(R.id.tv_operate_title);
        mSubTitleTv = (MonitorTextView) findViewById(R.id.tv_operate_subtitle);
        mContentTv = (MonitorTextView) findViewById(R.id.tv_operate_content);
    }

    /**
     * The detail must not be null. Its title, subhead and desc go into the matching text views as
     * they are.
     */
    public void setInfo(CourseSectionExplanationDetail detail) {
        mTitleTv.setBTText(detail.getTitle());
        mSubTitleTv.setBTText(detail.getSubhead());
        mContentTv.setBTText(detail.getDesc());
    }

}
