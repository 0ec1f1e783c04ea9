/*
 * Shows the result screen after an interactive section. On create it reads the lesson, course and
 * section ids from the intent and asks the course manager to mark the section done. When the
 * matching "/edu/course/section/done" reply arrives, it fills in the title, description and
 * knowledge points. mDoneCourseRequest ties that reply to its request and blocks retries from the
 * empty view while one is pending. Meanwhile three emotion icons loop a teaser animation driven by
 * shared Runnable fields. Tapping an icon stops the loop, plays that icon, sends the vote and
 * swaps the vote row for a result image.
 */
package com.dw.edu.maths.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.MyApplication;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionDone;
import com.dw.edu.maths.dto.course.api.CourseSectionDonePage;
import com.dw.edu.maths.dto.course.api.CourseSectionDoneRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.TitleBarV1;

import java.util.List;

public class InteractionFinishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys for the three ids that buildIntent writes and initData reads back, with -1 when an id
     * is absent.
     */
    private static final String EXTRA_LESSON_ID = "extra_lesson_id";
    private static final String EXTRA_COURSE_ID = "extra_course_id";
    private static final String EXTRA_SECTION_ID = "extra_section_id";

    public long mLessonId;
    public long mCourseId;
    public long mSectionId;

    public View mEmptyView;
    public View mLoadingView;

    public TextView mTvTitle;
    public TextView mTvCompleteInfo;
    public LinearLayout mKnowLedgePointContainer;
    public ImageView mIvTrophy;

    public TextView mTvShow;
    public ImageView mIvUnpleasant;
    public ImageView mIvPleasant;
    public ImageView mIvJustOk;

    public View mVoteResultView;
    public View mVoteView;

    public ImageView mIvVoteResult;

    /**
     * Id of the pending section-done request, where 0 means none is pending. loadData sets it and
     * the receiver resets it when the matching reply arrives.
     */
    public int mDoneCourseRequest = 0;

    /**
     * Last chosen emotion, holding one of the VOTE_TYPE constants. The result fade-in reads it to
     * pick its icon, and the same value is sent as the emotion by vote.
     */
    public int mVoteType;

    private static final int VOTE_TYPE_UNPLEASANT = 0;
    private static final int VOTE_TYPE_JUST_SO = 1;
    private static final int VOTE_TYPE_PLEASANT = 2;

    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, InteractionFinishActivity.class);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_Interaction_Done";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_finish_layout);
        initData();
        initViews();
        loadData();
        // The first teaser cycle starts 4 s after creation, and aniRunnable reschedules itself
        // after that.
        MyApplication.mHandler.postDelayed(aniRunnable, 4000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIvTrophy != null) {
            // Stops the trophy frame animation that the delayed runnable in initViews started.
            AnimationDrawable scoreAnimation = (AnimationDrawable) mIvTrophy.getDrawable();
            scoreAnimation.stop();
        }
        // Removes pending teaser posts so none of them touch the icons after the activity is
        // destroyed.
        clearCallBack();
    }

    /**
     * Cancels every pending teaser post on the three icons and on the app handler, restores each
     * icon's still image and drops the runnable fields. It is called before a vote, so no teaser
     * frame overwrites the chosen icon, and from onDestroy.
     */
    public final void clearCallBack() {
        mIvUnpleasant.removeCallbacks(unPleasantAnim);
        unPleasantAnim = null;

        mIvUnpleasant.removeCallbacks(unPleasantRecover);
        mIvUnpleasant.setImageResource(R.drawable.ic_unpleasant);
        unPleasantRecover = null;

        mIvJustOk.removeCallbacks(justSoAnim);
        justSoAnim = null;
        mIvJustOk.removeCallbacks(justSoRecover);
        justSoRecover = null;
        mIvJustOk.setImageResource(R.drawable.ic_just_ok);

        mIvPleasant.removeCallbacks(pleasantAnim);
        pleasantAnim = null;
        mIvPleasant.removeCallbacks(pleasantRecover);
        pleasantRecover = null;
        mIvPleasant.setImageResource(R.drawable.ic_pleasant);

        MyApplication.mHandler.removeCallbacks(aniRunnable);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Replies for this path are delivered with a requestId. Only the reply whose id equals the
        // pending request is handled, and an id of 0 is ignored, so unrelated replies change
        // nothing.
        registerMessageReceiver("/edu/course/section/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mDoneCourseRequest) {
                    // Reset before handling the outcome so the empty view's retry is allowed again
                    // on both success and failure.
                    mDoneCourseRequest = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        CourseSectionDoneRes doneRes = (CourseSectionDoneRes) msg.obj;
                        if (doneRes != null) {
                            // Optional parts of the reply are cached in the course manager, with
                            // the share data keyed by lesson, course and section ids.
                            if (doneRes.getShareData() != null) {
                                BTEngine.singleton().getCourseMgr().setShareData(mLessonId, mCourseId, mSectionId, doneRes);
                            }

                            if (doneRes.getLessonDonePage() != null) {
                                BTEngine.singleton().getCourseMgr().setCourseLessonDone(doneRes.getLessonDonePage());
                            }

                            // A successful reply without a done page shows the empty view in its
                            // non-error style.
                            CourseSectionDonePage page = doneRes.getDonePage();
                            if (page != null) {
                                updateList(page);
                            } else {
                                showEmptyView(false);
                            }
                        }
                    } else {
                        // On failure the server's error text is shown if there is one, otherwise
                        // the error code in arg1, and then the empty view appears in its error
                        // style.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(InteractionFinishActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(InteractionFinishActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }

                }
            }
        });
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLessonId = intent.getLongExtra(EXTRA_LESSON_ID, -1);
            mCourseId = intent.getLongExtra(EXTRA_COURSE_ID, -1);
            mSectionId = intent.getLongExtra(EXTRA_SECTION_ID, -1);
        }
    }

    public final void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // The left title item closes the screen, and the right one goes to share, the same as
        // tapping mTvShow.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                share();
            }
        });
        mTvTitle = findViewById(R.id.tv_title);
        mTvCompleteInfo = findViewById(R.id.tv_complete_info);
        mKnowLedgePointContainer = findViewById(R.id.knowledge_point_layout);
        mTvShow = findViewById(R.id.tv_show);
        // All four click targets route to onClick, which tells them apart by comparing the clicked
        // view with each field.
        mTvShow.setOnClickListener(ViewUtils.createInternalClickListener(this));

        mIvUnpleasant = findViewById(R.id.iv_unpleasant);
        mIvUnpleasant.setOnClickListener(ViewUtils.createInternalClickListener(this));
        mIvJustOk = findViewById(R.id.iv_just_ok);
        mIvJustOk.setOnClickListener(ViewUtils.createInternalClickListener(this));
        mIvPleasant = findViewById(R.id.iv_pleasant);
        mIvPleasant.setOnClickListener(ViewUtils.createInternalClickListener(this));

        mLoadingView = findViewById(R.id.progress_view);
        // The loading and empty overlays consume touches, so the content underneath cannot be
        // tapped while either is shown.
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mVoteResultView = findViewById(R.id.vote_result_layout);
        mVoteView = findViewById(R.id.vote_layout);
        mIvVoteResult = findViewById(R.id.iv_vote_result);

        mIvTrophy = findViewById(R.id.iv_trophy);
        // Half a second after the views are bound, the trophy switches from its layout image to
        // the happy animation list and starts it.
        mIvTrophy.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvTrophy.setImageResource(R.drawable.trophy_happy_animlist);
                AnimationDrawable scoreAnim = (AnimationDrawable) mIvTrophy.getDrawable();
                scoreAnim.start();
            }
        }, 500);
    }

    /**
     * Sends a clock-in request for this section under the current baby, then opens the share
     * screen with the same three ids without waiting for a reply.
     */
    public final void share() {
        long bid = BTEngine.singleton().getBabyMgr().getCurrentBid();
        BTEngine.singleton().getCourseMgr().requestClockLesson(bid, mLessonId, mCourseId, mSectionId);
        Intent intent = TodayTaskDoneShareActivity.buildIntent(this, mLessonId, mCourseId, mSectionId);
        startActivity(intent);
    }

    /**
     * When there is no current baby, nothing is requested and the loading view stays hidden.
     * Otherwise the returned id becomes mDoneCourseRequest so the receiver can match the reply.
     */
    public final void loadData() {
        BabyData babyData = BTEngine.singleton().getBabyMgr().getCurrentBaby();
        if (babyData != null) {
            ViewUtils.setViewVisible(mLoadingView);
            CourseSection section = BTEngine.singleton().getCourseMgr().getCourseSection(mLessonId, mCourseId, mSectionId);
            mDoneCourseRequest = BTEngine.singleton().getCourseMgr().requestDoneCourseSection(babyData.getBID(), section);
        }
    }

    /**
     * Fills the page from the server reply. The description is rendered as HTML and left as it is
     * when empty, and the knowledge container shows only when there is at least one point. The
     * entry animation runs afterwards over whatever rows exist.
     */
    public final void updateList(@NonNull CourseSectionDonePage page) {
        mTvTitle.setText(page.getTitle());

        String complete = page.getDesc();
        if (!TextUtils.isEmpty(complete)) {
            mTvCompleteInfo.setText(Html.fromHtml(complete));
        }

        List<String> knowledgePoints = page.getKnowledges();
        if (knowledgePoints != null && knowledgePoints.size() != 0) {
            ViewUtils.setViewVisible(mKnowLedgePointContainer);
            renderKnowledgeItems(knowledgePoints);
        } else {
            ViewUtils.setViewGone(mKnowLedgePointContainer);
        }

        doKnowledgePointAnim();
    }

    /**
     * Builds one row per point, with a tick icon pinned to the end and the text filling from the
     * start up to the icon, 24 dp short of it. The icon needs a generated id so the text can be
     * placed LEFT_OF it. Each row except the last gets a 16 dp bottom margin, so three points put
     * margins on rows 0 and 1 only.
     */
    public final void renderKnowledgeItems(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout item = new RelativeLayout(this);
            ImageView icon = new ImageView(this);

            int iconId = View.generateViewId();
            icon.setId(iconId);
            icon.setImageResource(R.drawable.ic_knowledge_get);
            RelativeLayout.LayoutParams icParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            icParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            item.addView(icon, icParams);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.LEFT_OF, iconId);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            textParams.rightMargin = ScreenUtils.dp2px(this, 24);

            TextView txtKnow = new TextView(this);
            txtKnow.setText(list.get(i));
            txtKnow.setIncludeFontPadding(false);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 14 sp.
            txtKnow.setTextSize(2, 14);
            // Context.getColor exists only from API 23 (M), so older versions use the Resources
            // lookup.
            txtKnow.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(R.color.G2) : getResources().getColor(R.color.G2));
            item.addView(txtKnow, textParams);

            if (i != list.size() - 1) {
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.bottomMargin = ScreenUtils.dp2px(this, 16);
                mKnowLedgePointContainer.addView(item, itemParams);
            } else {
                mKnowLedgePointContainer.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (v == mTvShow) {
            share();
        } else if (v == mIvUnpleasant) {
            // Stops the teaser loop first so none of its pending posts replace the animation about
            // to play. Each vote branch then plays its icon, fades out the vote row, records the
            // choice and sends it.
            clearCallBack();
            mIvUnpleasant.setImageResource(R.drawable.dislike_animlist);
            AnimationDrawable unpleasantAnim = (AnimationDrawable) mIvUnpleasant.getDrawable();
            unpleasantAnim.start();
            hideVoteView();
            mVoteType = VOTE_TYPE_UNPLEASANT;
            vote(VOTE_TYPE_UNPLEASANT);
        } else if (v == mIvJustOk) {
            clearCallBack();
            mIvJustOk.setImageResource(R.drawable.justso_animlist);
            AnimationDrawable justSoAnim = (AnimationDrawable) mIvJustOk.getDrawable();
            justSoAnim.start();
            hideVoteView();
            mVoteType = VOTE_TYPE_JUST_SO;
            vote(VOTE_TYPE_JUST_SO);
        } else if (v == mIvPleasant) {
            clearCallBack();
            mIvPleasant.setImageResource(R.drawable.pleasant_animlist);
            AnimationDrawable pleasantAnim = (AnimationDrawable) mIvPleasant.getDrawable();
            pleasantAnim.start();
            hideVoteView();
            mVoteType = VOTE_TYPE_PLEASANT;
            vote(VOTE_TYPE_PLEASANT);
        }
    }

    /**
     * The fade-out waits 960 ms, the same delay aniRunnable uses before restoring an icon, so the
     * tapped icon's animation shows first. When the fade ends, the row is hidden and the icon
     * clicks are removed so no second vote can be sent, and then the result view fades in.
     */
    public final void hideVoteView() {
        Animation fadeOut = AnimationUtils.loadAnimation(InteractionFinishActivity.this, R.anim.alpha_dismiss);
        fadeOut.setStartOffset(960);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setViewInVisible(mVoteView);
                mIvUnpleasant.setOnClickListener(null);
                mIvJustOk.setOnClickListener(null);
                mIvPleasant.setOnClickListener(null);
                showVoteResultView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOut.setFillAfter(true);

        mVoteView.startAnimation(fadeOut);
    }

    /**
     * setAnimation only attaches the 300 ms fade-in, which begins when the view is next drawn. The
     * result view becomes visible as the fade starts, and its icon is chosen from mVoteType only
     * when the fade ends.
     */
    public final void showVoteResultView() {
        Animation fadeIn = AnimationUtils.loadAnimation(InteractionFinishActivity.this, R.anim.alpha_appear);
        fadeIn.setDuration(300);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ViewUtils.setViewVisible(mVoteResultView);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVoteResultView.setAlpha(1);
                if (mVoteType == VOTE_TYPE_UNPLEASANT) {
                    mIvVoteResult.setImageResource(R.drawable.ic_sunpleasant);
                } else if (mVoteType == VOTE_TYPE_JUST_SO) {
                    mIvVoteResult.setImageResource(R.drawable.ic_sjustok);
                } else if (mVoteType == VOTE_TYPE_PLEASANT) {
                    mIvVoteResult.setImageResource(R.drawable.ic_spleasant);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeIn.setFillAfter(true);
        mVoteResultView.setAnimation(fadeIn);
    }

    /**
     * Animates the first child of each row, which is the icon renderKnowledgeItems adds first,
     * rising from below and fading in. Each row starts 200 ms after the one before, so with three
     * rows the 200 ms animations start at 0, 200 and 400 ms.
     */
    public final void doKnowledgePointAnim() {
        int childCount = mKnowLedgePointContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            RelativeLayout item = (RelativeLayout) mKnowLedgePointContainer.getChildAt(i);
            // The cast expects every child to be a RelativeLayout, as renderKnowledgeItems builds
            // them, and rows with no children are skipped.
            if (item != null && item.getChildCount() >= 1) {
                View child = item.getChildAt(0);

                AnimationSet showAnim = new AnimationSet(true);

                Animation in = AnimationUtils.loadAnimation(InteractionFinishActivity.this, R.anim.appear_from_bottom);
                showAnim.addAnimation(in);

                Animation fadeIn = AnimationUtils.loadAnimation(InteractionFinishActivity.this, R.anim.alpha_appear);
                showAnim.addAnimation(fadeIn);

                showAnim.setDuration(200);
                showAnim.setStartOffset(i * 200);
                showAnim.setFillAfter(true);

                child.setAnimation(showAnim);
                showAnim.start();
            }
        }
    }

    /**
     * Sends the chosen emotion for this section under the current baby. Status is always sent as
     * DONE.
     */
    public final void vote(int emotion) {
        CourseSectionDone sectionDone = new CourseSectionDone();
        sectionDone.setBid(BTEngine.singleton().getBabyMgr().getCurrentBid());
        sectionDone.setLessonId(mLessonId);
        sectionDone.setCourseId(mCourseId);
        sectionDone.setSectionId(mSectionId);
        sectionDone.setStatus(ICourse.SectionDoneStatus.DONE);
        sectionDone.setEmotion(emotion);
        BTEngine.singleton().getCourseMgr().updateCourseSectionEmotion(sectionDone);
    }

    /**
     * error selects the error style of the empty view. Its click hides the view and calls loadData
     * again, but only when no request is pending.
     */
    public final void showEmptyView(boolean error) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, error, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mDoneCourseRequest == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }

    // Plays the three vote icon animations one after another, then repeats the cycle.
    public Runnable aniRunnable = new Runnable() {
        @Override
        public void run() {
            // Timing within one cycle is: unpleasant plays from 0 to 960 ms, just-ok from 1000 to
            // 1960 and pleasant from 2000 to 2960. The next cycle begins 4460 ms after this one,
            // which leaves a 1500 ms pause after the last icon is restored.
            mIvUnpleasant.post(unPleasantAnim);
            mIvUnpleasant.postDelayed(unPleasantRecover, 960);

            mIvJustOk.postDelayed(justSoAnim, 1000);
            mIvJustOk.postDelayed(justSoRecover, 1960);

            mIvPleasant.postDelayed(pleasantAnim, 2000);
            mIvPleasant.postDelayed(pleasantRecover, 2960);

            MyApplication.mHandler.postDelayed(aniRunnable, 4460);
        }
    };

    /**
     * Swaps in the unpleasant animation list and starts it. Keeping each runnable in a field lets
     * clearCallBack remove exactly the instance that was posted.
     */
    public Runnable unPleasantAnim = new Runnable() {
        @Override
        public void run() {
            mIvUnpleasant.setImageResource(R.drawable.dislike_animlist);
            AnimationDrawable unPleasantAnim = (AnimationDrawable) mIvUnpleasant.getDrawable();
            unPleasantAnim.start();
        }
    };

    /**
     * Puts back the still unpleasant icon 960 ms after its animation was posted.
     */
    public Runnable unPleasantRecover = new Runnable() {
        @Override
        public void run() {
            mIvUnpleasant.setImageResource(R.drawable.ic_unpleasant);
        }
    };

    /**
     * Swaps in the just-ok animation list and starts it, paired with justSoRecover.
     */
    public Runnable justSoAnim = new Runnable() {
        @Override
        public void run() {
            mIvJustOk.setImageResource(R.drawable.justso_animlist);
            AnimationDrawable justSoAnim = (AnimationDrawable) mIvJustOk.getDrawable();
            justSoAnim.start();
        }
    };

    public Runnable justSoRecover = new Runnable() {
        @Override
        public void run() {
            mIvJustOk.setImageResource(R.drawable.ic_just_ok);
        }
    };

    /**
     * Swaps in the pleasant animation list and starts it, paired with pleasantRecover.
     */
    public Runnable pleasantAnim = new Runnable() {
        @Override
        public void run() {
            mIvPleasant.setImageResource(R.drawable.pleasant_animlist);
            AnimationDrawable pleasantAnim = (AnimationDrawable) mIvPleasant.getDrawable();
            pleasantAnim.start();
        }
    };

    public Runnable pleasantRecover = new Runnable() {
        @Override
        public void run() {
            mIvPleasant.setImageResource(R.drawable.ic_pleasant);
        }
    };
}
