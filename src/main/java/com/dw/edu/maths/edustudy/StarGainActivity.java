/*
 * Shows the reward screen that follows a finished course section, in one of three modes: only the
 * star award, the star award followed by a course rating, or only the rating. A caller builds the
 * launch Intent with buildIntent, which first stores a blurred snapshot of the calling window in
 * the shared temp manager; onCreate then uses that snapshot as the background, reads the extras
 * and picks the panels by page type. The star panel takes the pending award reminder from the
 * course manager, animates it and then clears the reminder. The rating panel labels two emoji
 * choices from the section's question. Submitting sends only the answers that match the chosen
 * emotion.
 */
package com.dw.edu.maths.edustudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.app.BaseApplication;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRemind;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneAnswer;
import com.dw.edu.maths.edubean.course.api.CourseSectionDonePage;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneQuestion;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneReq;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：获得奖励 星星界面
 * 1、只要展示加星界面
 * 2、展示 加星界面，同时展示 课程评价界面
 * 3、只显示 课程评价界面
 */

public class StarGainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 只要展示加星界面
     */
    public static final int TYPE_ONLY_SHOW_STAR_COLLECT = 1;
    /**
     * 展示 加星界面，同时展示 课程评价界面
     */
    public static final int TYPE_SHOW_STAR_COLLECT_AND_COURSE_EVALUATION = 2;
    /**
     * 只显示 课程评价界面
     */
    public static final int TYPE_ONLY_SHOW_COURSE_EVALUATION = 3;

    private View mRootView;
    private View mStarView;
    private View mSunshineView;
    private View mGainStarView;
    private TextView mTvStarNum;
    private TextView mTvAwardTitle;
    private TextView mTvStarCollect;

    private View mEvaluateView;
    private TextView mTvStarText;
    private TextView mTvSkip;
    private View mNormalEmojiView;
    private View mLikeEmojiView;
    private TextView mTvEvaluateTips;
    private TextView mTvEmojiSubmit;
    private TextView mTvNormal;
    private TextView mTvLike;
    private TextView mTvPraiseTitle;


    /**
     * Filled from the award reminder's URL; it is only tested for emptiness when the star text is
     * tapped.
     */
    private String mStarDescUrl;

    private long mCourseId;
    private long mSectionId;
    private long mLessonId;

    /**
     * Set by showCourseEvaluationView; on submit its answer list is replaced with the filtered
     * answers before it is sent.
     */
    private CourseSectionDoneQuestion mQuestion;


    /**
     * Chosen emotion code, 0 for the normal choice and 2 for the like choice, matching the
     * answers' emotion values. It stays 0 until a choice is made, but submit is disabled until
     * then.
     */
    private int mEmotion;

    /**
     * Tip text shown once an emoji is chosen; it may be null if the question has no such text.
     */
    private String mAfterChooseTips;

    /**
     * One of the TYPE_ constants; -1 when the extra is missing, which makes updateView finish the
     * screen.
     */
    private int mPageType;


    /**
     * Null when the activity is launched through the two-argument buildIntent.
     */
    private CourseSectionDonePage mSectionDoneRes;

    private BTUrlHelper mBTUrlHelper;

    private View mEvaluatePanelView;
    private View mNormalView;
    private View mLikeView;
    private ImageView mIvEmojiDislike;
    private ImageView mIvEmojiLike;


    /**
     * The order matters here: initViews must run before updateView, which writes into the views,
     * and initData must run before updateView, which switches on mPageType. mBTUrlHelper is
     * created first because the submit click reads the current baby id from it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_gain_layout);
        mBTUrlHelper = new BTUrlHelper(this);
        initViews();
        initData();
        updateView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sunshine rotation. Its listener restarts the rotation each time it ends, so it
        // would otherwise keep running.
        clearAnim();
        mBTUrlHelper = null;

    }

    /**
     * Reads the extras under the same keys buildIntent writes. The ids default to -1 and the page
     * type to -1 when they are absent.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSectionDoneRes = (CourseSectionDonePage) intent.getSerializableExtra("extra_done_page_res");
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mPageType = intent.getIntExtra("extra_page_type", -1);
        }

    }

    /**
     * Looks up every view and wires the click listeners; this must happen before updateView writes
     * text into the views.
     */
    private void initViews() {
        mRootView = findViewById(R.id.root_view);
        Drawable drawable;
        // The blurred snapshot is stored by gaussFuzzy before launch; when it is null the layout's
        // own background is kept.
        Bitmap mBlurBmp = BTEngine.singleton().getTempMgr().getBlurBitmap();
        if (mBlurBmp != null) {
            drawable = new BitmapDrawable(getResources(), mBlurBmp);
            mRootView.setBackground(drawable);
        }

        mStarView = findViewById(R.id.start_view);
        mSunshineView = findViewById(R.id.iv_sunshine);


        /*得星*/
        mGainStarView = findViewById(R.id.start_gain_view);
        mTvStarNum = (TextView) findViewById(R.id.tv_star_num);
        mTvAwardTitle = (TextView) findViewById(R.id.tv_star_reward);
        mTvStarCollect = (TextView) findViewById(R.id.tv_star_collect);
        // Each clickable view gets a listener built by BTViewUtils that forwards to onClick, where
        // the clicked view is matched by identity.
        mTvStarCollect.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        /*课程评价*/
        mEvaluateView = findViewById(R.id.evaluate_view);
        mTvStarText = (TextView) findViewById(R.id.tv_star_text);
        mTvStarText.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mTvSkip.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mNormalEmojiView = findViewById(R.id.normal_emoji_view);
        mNormalEmojiView.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mLikeEmojiView = findViewById(R.id.like_emoji_view);
        mLikeEmojiView.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mTvEvaluateTips = (TextView) findViewById(R.id.tv_evaluate_tips);
        mTvEmojiSubmit = (TextView) findViewById(R.id.tv_emoji_submit);
        mTvEmojiSubmit.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        // Submit stays disabled until one of the two emoji views is tapped, so a rating is never
        // sent without a choice.
        mTvEmojiSubmit.setEnabled(false);
        mTvNormal = (TextView) findViewById(R.id.tv_normal);
        mTvLike = (TextView) findViewById(R.id.tv_like);
        mEvaluatePanelView = findViewById(R.id.evaluate_panel_view);
        mTvPraiseTitle = (TextView) findViewById(R.id.tv_title);

        mNormalView = findViewById(R.id.normal_view);
        mLikeView = findViewById(R.id.like_view);

        mIvEmojiDislike = (ImageView) findViewById(R.id.iv_emoji_dislike);

        mIvEmojiLike = (ImageView) findViewById(R.id.iv_emoji_like);


    }

    /**
     * Starts the sunshine rotation, then moves the star: it shrinks to half size around its centre
     * and slides down 190dp. Both parts wait 1200 ms and the set's 1500 ms duration applies to
     * both, so the motion ends about 2700 ms after start.
     */
    private void doStarAnim() {
        doSunshineAnim();
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setStartOffset(1200);
        final TranslateAnimation translateAnimation = new TranslateAnimation(mStarView.getLeft(), mStarView.getLeft(), 0, ScreenUtils.dp2px(this, 190.0f));
        translateAnimation.setStartOffset(1200);
        AnimationSet mAnimSet = new AnimationSet(true);
        mAnimSet.addAnimation(sa);
        mAnimSet.addAnimation(translateAnimation);
        mAnimSet.setDuration(1500);
        // fillAfter keeps the star at its shrunken, lowered end state instead of snapping back.
        mAnimSet.setFillAfter(true);
        mAnimSet.setInterpolator(new LinearInterpolator());
        mAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarts the sunshine at the end of the star motion; doSunshineAnim only starts
                // it while the gain panel is visible.
                doSunshineAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        mStarView.startAnimation(mAnimSet);
        // Hides the star count after 1200 ms, the same delay at which the star starts to move.
        // Invisible keeps its space, so the layout does not shift.
        mTvStarNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTViewUtils.setViewInVisible(mTvStarNum);
            }
        }, 1200);

    }

    /**
     * The rotation resource plays once, so the end listener loads a fresh copy and attaches itself
     * again. This loops the rotation until clearAnimation stops it.
     */
    private void doSunshineAnim() {
        Animation mSunshineAnim = AnimationUtils.loadAnimation(this, R.anim.edustudy_anim_sun_rotate);
        mSunshineAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后重新加载并再次旋转
                Animation mSunshineAnimEnd = AnimationUtils.loadAnimation(StarGainActivity.this, R.anim.edustudy_anim_sun_rotate);
                mSunshineAnimEnd.setAnimationListener(this);
                mSunshineView.startAnimation(mSunshineAnimEnd);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // The first rotation only starts while the gain panel is visible; a hidden panel never
        // starts the loop.
        if (BTViewUtils.isViewVisible(mGainStarView)) {
            mSunshineView.startAnimation(mSunshineAnim);
        }
    }

    /**
     * Shows the gain panel and hides the rating panel. When no award reminder is pending, the
     * panel keeps its layout text and no animation runs.
     */
    private void showGainStarView() {
        /*星星得星*/
        ViewUtils.setViewVisible(mGainStarView);
        ViewUtils.setViewGone(mEvaluateView);
        AwardStarCollectionRemind awardStarCollectionRemind = StudyEngine.singleton().getCourseMgr().getAwardStarCollectionRemind();
        if (awardStarCollectionRemind != null) {
            // A null quantity counts as one star; for example, a quantity of 3 is formatted into
            // the count string as 3.
            int num = 1;
            if (awardStarCollectionRemind.getQuantity() != null) {
                num = awardStarCollectionRemind.getQuantity().intValue();
            }
            BTViewUtils.setViewVisible(mTvStarNum);
            mTvStarNum.setText(getString(R.string.edustudy_star_num_str, num));
            String desc = awardStarCollectionRemind.getDesc();
            // The description and title replace the layout text only when they are non-empty.
            if (!TextUtils.isEmpty(desc)) {
                mTvAwardTitle.setText(desc);
            }
            String title = awardStarCollectionRemind.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTvStarText.setText(title);
            }
            mStarDescUrl = awardStarCollectionRemind.getUrl();
            doStarAnim();
            // The reminder is consumed here, so a later launch does not show the same award again.
            StudyEngine.singleton().getCourseMgr().setAwardStarCollectionRemind(null);
        }
    }

    /**
     * Fills the rating panel from the section's question and keeps the question in mQuestion for
     * submit. Nothing changes when the done page or its question is null.
     */
    private void showCourseEvaluationView() {
        /*展示课程评价*/
        if (mSectionDoneRes != null) {
            mQuestion = mSectionDoneRes.getQuestion();
            if (mQuestion != null) {
                String title = mQuestion.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTvPraiseTitle.setText(title);
                }
                String descBeforeChoosed = mQuestion.getDescBeforeChoosed();
                if (!TextUtils.isEmpty(descBeforeChoosed)) {
                    mTvEvaluateTips.setText(descBeforeChoosed);
                } else {
                    // Falls back to the default prompt string when the question has no text for
                    // before a choice.
                    mTvEvaluateTips.setText(R.string.edustudy_click_feedback);
                }
                mAfterChooseTips = mQuestion.getDescAfterChoosed();
                List<CourseSectionDoneAnswer> answers = mQuestion.getAnswers();
                if (answers != null && !answers.isEmpty()) {
                    int size = answers.size();
                    CourseSectionDoneAnswer courseSectionDoneAnswer;
                    for (int i = 0; i < size; i++) {
                        courseSectionDoneAnswer = answers.get(i);
                        if (courseSectionDoneAnswer != null) {
                            // A null emotion counts as 0, so that answer labels the normal choice.
                            // Answers with codes other than 0 and 2 are ignored, and a later
                            // answer with the same code overwrites an earlier label.
                            int emotion = courseSectionDoneAnswer.getEmotion() == null ? 0 : courseSectionDoneAnswer.getEmotion();
                            switch (emotion) {
                                case 0:
                                    String answerTitle = courseSectionDoneAnswer.getTitle();
                                    if (!TextUtils.isEmpty(answerTitle)) {
                                        mTvNormal.setText(answerTitle);
                                    } else {
                                        mTvNormal.setText(R.string.edustudy_normal);
                                    }
                                    break;
                                case 2:
                                    String answerTitle2 = courseSectionDoneAnswer.getTitle();
                                    if (!TextUtils.isEmpty(answerTitle2)) {
                                        mTvLike.setText(answerTitle2);
                                    } else {
                                        mTvLike.setText(R.string.edustudy_like);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the panels from mPageType. In mode 2, showGainStarView hides the rating panel after it
     * is filled, and the panel only appears when the collect button runs starViewHide.
     */
    private void updateView() {

        switch (mPageType) {
            case TYPE_ONLY_SHOW_STAR_COLLECT:
                showGainStarView();
                break;
            case TYPE_SHOW_STAR_COLLECT_AND_COURSE_EVALUATION:
                /*展示得星 加星 课程评价*/
                ViewUtils.setViewVisible(mTvStarText);
                showGainStarView();
                showCourseEvaluationView();
                break;
            case TYPE_ONLY_SHOW_COURSE_EVALUATION:
                /*没有星星的时候*/
                ViewUtils.setViewGone(mGainStarView);
                ViewUtils.setViewVisible(mEvaluateView);
                ViewUtils.setViewInVisible(mTvStarText);
                showCourseEvaluationView();
                break;
            default:
                // Any unknown or missing page type closes the screen at once.
                finish();
                break;
        }

    }

    private void clearAnim() {
        if (mSunshineView != null) {
            mSunshineView.clearAnimation();
        }

    }

    /**
     * Fades out the gain panel, then at the end swaps it for the rating panel, stops the sunshine
     * and plays the appear animations. If the gain panel is not visible, nothing starts and the
     * screen stays as it is.
     */
    private void starViewHide() {
        Animation.AnimationListener mAnimLis = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BTViewUtils.setViewGone(mGainStarView);
                BTViewUtils.setViewVisible(mEvaluateView);
                BTViewUtils.setViewVisible(mTvStarText);
                if (mSunshineView != null) {
                    mSunshineView.clearAnimation();
                }

                // The appear step runs only after the fade-out has ended, so the two panels are
                // never animated at once.
                starViewAppear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };


        Animation animation = AnimationUtils.loadAnimation(this, com.dw.edu.maths.baselibrary.R.anim.base_alpha_dismiss);
        animation.setAnimationListener(mAnimLis);
        if (BTViewUtils.isViewVisible(mGainStarView)) {
            mGainStarView.startAnimation(animation);
        }

    }

    /**
     * Plays the star text's appear animation and, at the same time, fades in the rating panel; its
     * listener does nothing.
     */
    private void starViewAppear() {
        Animation.AnimationListener mAnimLis = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.edustudy_star_tip_appear_anim);
        animation.setAnimationListener(mAnimLis);
        mTvStarText.startAnimation(animation);
        evaluateViewAppear();


    }

    private void evaluateViewAppear() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.edustudy_evaluation_alpha_appear);
        mEvaluatePanelView.startAnimation(animation);
    }

    /**
     * Dispatches clicks by comparing the view against the stored fields; views with no matching
     * branch are only logged.
     */
    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (v == mTvStarCollect) {
            // In star-only mode collecting closes the screen. Otherwise the screen moves to the
            // rating only when the done page has a question, and closes in every other case.
            if (mPageType == TYPE_ONLY_SHOW_STAR_COLLECT) {
                finish();
            } else {
                if (mSectionDoneRes != null) {
                    CourseSectionDoneQuestion question = mSectionDoneRes.getQuestion();
                    if (question == null){
                        finish();
                    }else {
                        starViewHide();
                    }
                }else {
                    finish();
                }
            }
        } else if (v == mTvStarText) {
            // Tapping the star text has no action, even when a description URL is present.
            if (!TextUtils.isEmpty(mStarDescUrl)) {
                // 点击星星文案暂无操作
            }
        } else if (v == mTvSkip) {
            finish();
            // Uses the same base_fake_anim resource for both the enter and exit transitions of the
            // close.
            overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
        } else if (v == mNormalEmojiView) {
            // Choosing the normal face shows the after-choice tip, enables submit and moves the
            // highlight from the like view to the normal view.
            mTvEvaluateTips.setText(mAfterChooseTips);
            mTvEmojiSubmit.setEnabled(true);
            mTvEmojiSubmit.setTextColor(Color.WHITE);
            mTvNormal.setTextColor(getResources().getColor(R.color.edustudy_evaluate_bg_color));
            mNormalView.setBackgroundResource(R.drawable.edustudy_selector_evaluate_focus);
            mTvLike.setTextColor(getResources().getColor(R.color.base_G2));
            mLikeView.setBackgroundResource(R.drawable.edustudy_selector_evaluate_unfocus);

            mEmotion = 0;
            // Swaps in a frame animation and plays it; the static icon is put back later.
            mIvEmojiDislike.setImageResource(R.drawable.edustudy_justso_animlist);

            final AnimationDrawable drawable = (AnimationDrawable) mIvEmojiDislike.getDrawable();
            drawable.start();

            // The static icon returns after the frame count times the first frame's length, which
            // assumes equal frames; for example, 12 frames of 50 ms give 600 ms. The delay is
            // posted on the application-wide handler, not on this view.
            BaseApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvEmojiDislike.setImageResource(R.drawable.edustudy_ic_course_just_so24);
                }
            }, drawable.getNumberOfFrames() * drawable.getDuration(0));
        } else if (v == mLikeEmojiView) {

            // Choosing the like face also forces the tip view visible, then mirrors the normal
            // branch with the highlight reversed.
            BTViewUtils.setViewVisible(mTvEvaluateTips);
            mTvEvaluateTips.setText(mAfterChooseTips);
            mTvEmojiSubmit.setEnabled(true);
            mTvEmojiSubmit.setTextColor(Color.WHITE);
            mTvLike.setTextColor(getResources().getColor(R.color.edustudy_evaluate_bg_color));
            mLikeView.setBackgroundResource(R.drawable.edustudy_selector_evaluate_focus);
            mTvNormal.setTextColor(getResources().getColor(R.color.base_G2));
            mNormalView.setBackgroundResource(R.drawable.edustudy_selector_evaluate_unfocus);

            mEmotion = 2;
            mIvEmojiLike.setImageResource(R.drawable.pleasant_animlist);

            // The same frame-animation swap as the normal choice, restored after frames times the
            // first frame's length.
            final AnimationDrawable drawable = (AnimationDrawable) mIvEmojiLike.getDrawable();
            drawable.start();
            BaseApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvEmojiLike.setImageResource(R.drawable.edustudy_ic_pleasant24);
                }
            }, drawable.getNumberOfFrames() * drawable.getDuration(0));

        } else if (v == mTvEmojiSubmit) {

            // Builds the rating request from the ids received at launch; any id missing from the
            // launch extras is sent as -1.
            CourseSectionDoneReq courseSectionDoneReq = new CourseSectionDoneReq();

            Long currentBabyId = mBTUrlHelper.getCurrentBabyId();
            // A null current baby id is sent as -1.
            courseSectionDoneReq.setBid(currentBabyId == null ? -1L : currentBabyId.longValue());
            courseSectionDoneReq.setSectionId(mSectionId);
            courseSectionDoneReq.setLessonId(mLessonId);
            courseSectionDoneReq.setCourseId(mCourseId);
            if (mQuestion != null) {
                List<CourseSectionDoneAnswer> answers = mQuestion.getAnswers();
                // Starts empty, so an empty or null answer list is sent as an empty list rather
                // than null.
                List<CourseSectionDoneAnswer> mResultAnswers = new ArrayList<>();
                if (answers != null && !answers.isEmpty()) {
                    CourseSectionDoneAnswer courseSectionDoneAnswer;
                    int size = answers.size();
                    // Only answers whose emotion equals the chosen code are kept. Null entries are
                    // dropped here; a null emotion counts as the normal option, as it is labelled.
                    switch (mEmotion) {
                        case 0:

                            for (int i = 0; i < size; i++) {
                                courseSectionDoneAnswer = answers.get(i);
                                if (courseSectionDoneAnswer != null && (courseSectionDoneAnswer.getEmotion() == null || courseSectionDoneAnswer.getEmotion().intValue() == 0)) {
                                    mResultAnswers.add(courseSectionDoneAnswer);
                                }
                            }
                            break;
                        case 2:
                            for (int i = 0; i < size; i++) {
                                courseSectionDoneAnswer = answers.get(i);
                                if (courseSectionDoneAnswer != null && courseSectionDoneAnswer.getEmotion() != null && courseSectionDoneAnswer.getEmotion().intValue() == 2) {
                                    mResultAnswers.add(courseSectionDoneAnswer);
                                }
                            }
                            break;
                    }
                }
                // Writes the filtered list back into the question object taken from the done page,
                // replacing its original answers.
                mQuestion.setAnswers(mResultAnswers);

                courseSectionDoneReq.setQuestion(mQuestion);
                StudyEngine.singleton().getCourseMgr().updateCourseSectionDoneAnswer(courseSectionDoneReq);
            }

            // The screen closes and the thanks toast shows even when there was no question and
            // nothing was sent.
            finish();
            ToastUtils.show(this, R.string.edustudy_feed_back_receiver);
        }
    }


    /**
     * Full form used after a section: stores the blurred snapshot first, so the new activity finds
     * it in initViews. The extra keys must match those read in initData.
     */
    public static Intent buildIntent(Context mContext, long courseId, long sectionId, long lessonId, CourseSectionDonePage courseSectionDoneRes, int type) {
        // 高斯虚化背景
        gaussFuzzy(mContext);
        Intent intent = new Intent(mContext, StarGainActivity.class);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_done_page_res", courseSectionDoneRes);
        intent.putExtra("extra_page_type", type);
        return intent;
    }

    /**
     * Carries only the page type, so the done page is null and the ids become -1. In mode 2 or 3
     * the collect button would then just close, and submit sends nothing.
     */
    public static Intent buildIntent(Context mContext, int type) {
        gaussFuzzy(mContext);
        Intent intent = new Intent(mContext, StarGainActivity.class);
        intent.putExtra("extra_page_type", type);
        return intent;
    }

    /**
     * Captures the calling activity's window, shrinks and blurs it, and stores a mutable copy in
     * the temp manager for the next screen. A context that is not an Activity stores nothing.
     */
    public static void gaussFuzzy(Context context) {
        if (!(context instanceof Activity)) {
            return;

        }
        Window window = ((Activity) context).getWindow();
        View view = window.getDecorView();
        if (view == null) {
            return;
        }

        //开启DrawingCache
        view.setDrawingCacheEnabled(true);
        // A low-quality drawing cache is enough, since the image is shrunk and blurred right
        // after.
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        //获取DrawingCache
        view.buildDrawingCache(true);
        Bitmap buildBitmap = view.getDrawingCache();
        // When no cache bitmap can be built, caching is turned off again and nothing is stored.
        if (buildBitmap == null) {
            view.setDrawingCacheEnabled(false);
            return;

        }

        try {
            //先缩小bitmap尺寸再进行模糊
            Bitmap scaledBitmap = BTBitmapUtils.doScale(buildBitmap, 0.3f, false);
            Bitmap mBlurBitmap = BTBitmapUtils.blurByRenderScript(context, scaledBitmap, 15);
            // The blurred bitmap is stored as an ARGB_8888 mutable copy. Any exception during
            // scale or blur is swallowed, so nothing new is stored.
            BTEngine.singleton().getTempMgr().setBlurBgBitmap(mBlurBitmap.copy(Bitmap.Config.ARGB_8888, true));
        } catch (Exception e) {

        }
        // The drawing cache is released and turned off on every path after the capture, including
        // after a failed blur.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

    }


}
