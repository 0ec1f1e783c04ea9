/*
 * Shows the screen a child sees after finishing a study section. It takes a done result passed in
 * the intent, or else asks the course manager to mark the section done and waits for the reply on
 * the section-done message path. updateView stores the share and lesson-done data in the course
 * manager and hands the page part to updateList, which fills the header, avatar, date, buttons and
 * star reminder and may open StarGainActivity. A local broadcast sets mShowStarView, which onStart
 * checks half a second later. Finishing the page sends a close-page broadcast.
 */
package com.dw.edu.maths.edustudy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.core.BTImageLoader;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.imageloader.ImageLoader2Utils;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRemind;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CommonShareResult;
import com.dw.edu.maths.edubean.course.api.CourseSectionDone;
import com.dw.edu.maths.edubean.course.api.CourseSectionDonePage;
import com.dw.edu.maths.edubean.course.api.CourseSectionDoneResult;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;
import com.dw.edu.maths.edubean.imageloader.FileModel;
import com.dw.edu.maths.edubean.user.UserData;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

public class InteractionFinishActivity extends BaseActivity implements View.OnClickListener {
    private View mEmptyView;
    private View mLoadingView;

    private ImageView mIvTopImage;
    private ImageView mIvShare;
    private TextView mTvTitle;
    private ImageView mIvUserAvatar;
    private TextView mTvUserName;
    private TextView mTvTime;
    private View mStarView;
    private TextView mTvStarText;
    private TextView mTvNext;
    private TextView mTvLearnLater;
    private TextView mTvLearnTimeTitle;
    private TextView mTvLearnTime;
    private ImageView mIvShareTips;
    private TextView mTvDoneUnit;

    /**
     * Ids of the finished section's lesson, course and section, -1 when the extras are absent.
     * They go into the done request and are passed on to the share and star screens.
     */
    private long mLessonId;
    private long mCourseId;
    private long mSectionId;

    /**
     * Result handed over in the intent. When it is non-null, loadData shows it at once and sends
     * no request.
     */
    private CourseSectionDoneResult mCourseSectionDoneResult;
    /**
     * Tracking string attached to every analytics event on this page. It is null or empty until a
     * page carrying track info has been shown.
     */
    private String mLogTrackInfo;
    /**
     * True between onResume and onPause. updateView reads it to decide whether it must log the
     * first view itself.
     */
    private boolean mResumed = false;
    /**
     * Target of the next button. When it is empty, the next button is hidden and learn-later
     * becomes a full-width back button.
     */
    private String mBtnUrl;
    /**
     * Opened when the star view is clicked. It is set by the last page or share-upload reply that
     * carried a reminder.
     */
    private String mStarDescUrl;
    /**
     * Set by StarBroadCastReceiver, then consumed and cleared by the delayed check in onStart.
     */
    private boolean mShowStarView = false;
    private BTUrlHelper mBTUrlHelper;
    /**
     * Id of the pending done request, 0 when none is pending. Replies with any other id are
     * ignored, and the empty-view retry reloads only while this is 0.
     */
    private int mDoneCourseRequest = 0;
    /**
     * Server time from the done reply if one arrived. Otherwise updateList fills it from the
     * course preferences or the device clock.
     */
    private Date mCurrentTime;
    private StarBroadCastReceiver showStarReceiver;
    /**
     * The date string and the done content, count and unit are kept so the share button can pass
     * them to the share screen.
     */
    private String mCurrentDateStr;
    private String mDoneContent;
    private String mDoneContentCount;
    private String mDoneUnit;

    /**
     * Sending this local broadcast makes the next onStart of this page open the star collection
     * screen, if a reminder is stored.
     */
    public static final String ACTION_SHOW_STAR_PAGE = "action_show_star_page";

    /**
     * Holds the page only weakly, so the registered receiver does not keep a destroyed activity
     * reachable. It only sets the flag and opens nothing itself.
     */
    static class StarBroadCastReceiver extends BroadcastReceiver{

        private WeakReference<InteractionFinishActivity> currentPage;
        public StarBroadCastReceiver(InteractionFinishActivity page){
            currentPage = new WeakReference<>(page);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            InteractionFinishActivity page = currentPage.get();
            if(page != null){
                page.setShowStarView(true);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction_finish_layout);
        // initData must run before loadData, because loadData reads the ids, the passed-in result
        // and mBTUrlHelper. initViews must also precede it, because updateView writes straight
        // into the views.
        initData();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initData.
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(showStarReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is read when the delayed runnable runs, not when the broadcast arrives. A
        // broadcast received while another screen is on top therefore takes effect once this page
        // starts again. The star screen opens only if the course manager still holds a reminder,
        // and the flag is cleared either way.
        findViewById(R.id.title_bar).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mShowStarView){
                    AwardStarCollectionRemind remind = StudyEngine.singleton().getCourseMgr().getAwardStarCollectionRemind();
                    if(remind != null){
                        startActivity(StarGainActivity.buildIntent(InteractionFinishActivity.this, StarGainActivity.TYPE_ONLY_SHOW_STAR_COLLECT));
                    }
                    mShowStarView = false;
                }
            }
        },500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // mLogTrackInfo stays empty until the first page data arrives. updateView logs that first
        // view itself only while the page is resumed, so this call covers every other display.
        if(!TextUtils.isEmpty(mLogTrackInfo)){
            AliAnalytics.logStudyEventV3(getPageName(),"View",mLogTrackInfo,null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    public void finish() {
        // Every way of leaving this page goes through here, so the close-page broadcast follows
        // the title-bar back, learn-later and next actions alike.
        super.finish();
        Intent intent = new Intent(SectionConstants.ACTION_CLOSE_PAGE);
        BTEngine.singleton().getBroadcastMgr().sendLocalBroadcast(intent);
    }

    public void setShowStarView(boolean showStarView) {
        this.mShowStarView = showStarView;
    }

    private void initData() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Each id falls back to -1 when its extra is missing.
            mLessonId = startIntent.getLongExtra("extra_lesson_id", -1);
            mCourseId = startIntent.getLongExtra("extra_course_id", -1);
            mSectionId = startIntent.getLongExtra("extra_section_id", -1);
            mCourseSectionDoneResult = (CourseSectionDoneResult) startIntent.getSerializableExtra("extra_section_done_result");
        }
        mBTUrlHelper = new BTUrlHelper(this);
        showStarReceiver = new StarBroadCastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_STAR_PAGE);
        // Registered on the engine's local broadcast manager and removed again in onDestroy.
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(showStarReceiver,filter);
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mTvTitle = findViewById(R.id.tv_title);
        mLoadingView = findViewById(R.id.progress_view);
        // The loading and empty overlays get a touch listener that returns true, so touches stop
        // at them and do not reach the views underneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mIvShare = findViewById(R.id.iv_share);
        // Every click goes through createInternalClickListener to onClick, which tells the views
        // apart by identity.
        mIvShare.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        mIvUserAvatar = findViewById(R.id.iv_user_avatar);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvTime = findViewById(R.id.tv_study_time);
        mIvTopImage = findViewById(R.id.iv_bg);
        mTvStarText = findViewById(R.id.tv_star_text);

        mTvNext = findViewById(R.id.tv_next);
        mTvNext.setOnClickListener(BTViewUtils.createInternalClickListener(this));

        mTvLearnLater = findViewById(R.id.tv_learn_later);
        mTvLearnLater.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mStarView = findViewById(R.id.star_view);
        mStarView.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mTvLearnTimeTitle = findViewById(R.id.tv_learn_time_title);
        mTvLearnTime = findViewById(R.id.tv_learn_time);
        mIvShareTips = findViewById(R.id.iv_share_tips);
        mTvDoneUnit = findViewById(R.id.tv_learn_unit);
    }

    /**
     * Without a current baby, no request is sent and the loading view stays hidden. The returned
     * request id is kept so the reply handler can match it.
     */
    private void loadData() {
        if (mCourseSectionDoneResult != null) {
            updateView(mCourseSectionDoneResult);
        }else{
            BabyData babyData = mBTUrlHelper.getCurrentBaby();
            if(babyData!= null) {
                ViewUtils.setViewVisible(mLoadingView);
                CourseSectionDone courseSectionDone = new CourseSectionDone();
                courseSectionDone.setBid(babyData.getBID());
                courseSectionDone.setCourseId(mCourseId);
                courseSectionDone.setLessonId(mLessonId);
                courseSectionDone.setSectionId(mSectionId);
                courseSectionDone.setStatus(0);
                mDoneCourseRequest = StudyEngine.singleton().getCourseMgr().requestDoneSectionV2(courseSectionDone);
            }
        }
    }

    /**
     * Fills the screen from one done page, then may open StarGainActivity. The reminder it stores
     * in the course manager is what onStart later reads.
     */
    private void updateList(@NonNull CourseSectionDonePage page) {
        if(page != null){
            String title = page.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTvTitle.setText(title);
            }
            FileModel fileModel = FileModelCreator.createFileModel(page.getPicture());
            if(fileModel != null){
                fileModel.fitType = 0;
                ImageLoader2Utils.loadImage(this,fileModel,bgTarget);
            }
            UserData userData = mBTUrlHelper.getUserData();
            if(userData != null){
                String userAvatar = userData.getAvatar();
                FileItem fileItem = new FileItem(0,0);
                if (!TextUtils.isEmpty(userAvatar)) {
                    // An avatar starting with "http" is used as a direct URL; any other non-empty
                    // value is stored as gsonData for the loader. An empty avatar sets neither,
                    // and avatarTarget then shows the default image.
                    if (userAvatar.startsWith("http")) {
                        fileItem.url = userAvatar;
                    } else {
                        fileItem.gsonData = userAvatar;
                    }
                }
                fileItem.displayWidth = fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.edustudy_user_avatar_size);
                fileItem.fitType = 2;
                BTImageLoader.loadImage(this, fileItem, avatarTarget);
                String userName = userData.getScreenName();
                if (!TextUtils.isEmpty(userName)) {
                    mTvUserName.setText(userName);
                }
                // A time already set by the done reply is kept. Otherwise the stored course time
                // is used, and if that is null, the device's current date. It is formatted with
                // the pattern yyyy.MM.dd.
                if(mCurrentTime == null){
                    mCurrentTime = StudyEngine.singleton().getStudySpMgr().getCourseSp().getCurrentTime();
                    if(mCurrentTime == null){
                        mCurrentTime = new Date();
                    }
                }
                mCurrentDateStr = BTDateUtils.getDateFormat(mCurrentTime, "yyyy.MM.dd");
                mTvTime.setText(mCurrentDateStr);
            }
            mBtnUrl = page.getButtonUrl();
            // With no button URL, next is hidden and learn-later turns into a white-on-blue back
            // button filling the width, with 36dp side margins. With a URL, next shows and
            // learn-later becomes a white wrap-content button in the main colour.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvLearnLater.getLayoutParams();
            if(TextUtils.isEmpty(mBtnUrl)){
                BTViewUtils.setViewGone(mTvNext);
                mTvLearnLater.setTextColor(Color.WHITE);
                mTvLearnLater.setBackgroundResource(R.drawable.btn_blue_bg);
                mTvLearnLater.setText(R.string.edustudy_back);
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = ScreenUtils.dp2px(this,36);
                layoutParams.rightMargin = ScreenUtils.dp2px(this,36);
            }else{
                BTViewUtils.setViewVisible(mTvNext);
                mTvLearnLater.setTextColor(getResources().getColor(R.color.base_main_color));
                mTvLearnLater.setBackgroundColor(Color.WHITE);
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            mTvLearnLater.setLayoutParams(layoutParams);
            String buttonTitle = page.getButtonTitle();
            if(!TextUtils.isEmpty(buttonTitle)){
                mTvNext.setText(buttonTitle);
            }

            mDoneContent = page.getDoneContent();
            if(!TextUtils.isEmpty(mDoneContent)){
                mTvLearnTimeTitle.setText(mDoneContent);
            }
            String doneContent = page.getDoneContent();
            if(!TextUtils.isEmpty(doneContent)){
                mTvLearnTimeTitle.setText(doneContent);
            }

            mDoneContentCount = page.getDoneContentCount();
            if(!TextUtils.isEmpty(mDoneContentCount)){
                mTvLearnTime.setText(mDoneContentCount);
            }
            mDoneUnit = page.getDoneContentUnit();
            if(!TextUtils.isEmpty(mDoneUnit)){
                mTvDoneUnit.setText(mDoneUnit);
            }
            // The reminder is written to the course manager even when null, which clears any
            // earlier one. The onStart check then opens nothing.
            AwardStarCollectionRemind awardStarCollectionRemind = page.getAwardStarCollectionRemind();
            StudyEngine.singleton().getCourseMgr().setAwardStarCollectionRemind(awardStarCollectionRemind);
            if (awardStarCollectionRemind != null) {
                BTViewUtils.setViewVisible(mStarView);
                String remind = awardStarCollectionRemind.getTitle();
                mStarDescUrl = awardStarCollectionRemind.getUrl();
                if (!TextUtils.isEmpty(remind)) {
                    mTvStarText.setText(remind);
                }
            } else {
                BTViewUtils.setViewGone(mStarView);
            }
            // With a reminder, the combined star-and-evaluation screen always opens. Without one,
            // the evaluation-only screen opens only if the page has a question; otherwise no
            // screen opens.
            int type = StarGainActivity.TYPE_SHOW_STAR_COLLECT_AND_COURSE_EVALUATION;
            if(awardStarCollectionRemind == null){
                type = StarGainActivity.TYPE_ONLY_SHOW_COURSE_EVALUATION;
            }
            if(type == StarGainActivity.TYPE_ONLY_SHOW_COURSE_EVALUATION){
                if(page.getQuestion() != null){
                    startActivity(StarGainActivity.buildIntent(this, mCourseId,mSectionId,mLessonId,page,type));
                    overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
                }
            }else{
                startActivity(StarGainActivity.buildIntent(this,mCourseId,mSectionId,mLessonId,page,type));
                overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
            }
        }

    }

    /**
     * The retry click hides the empty view and calls loadData again. It does this only when no
     * done request is pending, so repeated taps cannot send duplicate requests.
     */
    private void showEmptyView(boolean isShow){
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isShow, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if (mDoneCourseRequest == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }

    /**
     * The placeholder callback does nothing, so the current image stays while loading. An error
     * goes through loadResult with null and shows the default share background.
     */
    private ITarget<Bitmap> bgTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {

        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null,i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if(bitmap != null){
                mIvTopImage.setImageBitmap(bitmap);
            }else{
                mIvTopImage.setImageResource(R.drawable.edustudy_bg_default_share);
            }
        }
    };

    /**
     * Both the placeholder and the error callbacks show the default avatar until a bitmap arrives.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            loadResult(null, i);
        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvUserAvatar.setImageBitmap(bitmap);
            } else {
                Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_avatar, getTheme());
                mIvUserAvatar.setImageDrawable(defaultDrawable);
            }
        }
    };

    /**
     * Parameters come in lesson, course, section order, and the extra keys match the ones initData
     * reads. A null result makes the page request the done data itself.
     */
    public static Intent buildIntent(Context context, long lessonId, long courseId, long sectionId, CourseSectionDoneResult courseSectionDoneResult) {
        Intent intent = new Intent(context, InteractionFinishActivity.class);
        intent.putExtra("extra_lesson_id", lessonId);
        intent.putExtra("extra_course_id", courseId);
        intent.putExtra("extra_section_id", sectionId);
        intent.putExtra("extra_section_done_result", courseSectionDoneResult);
        return intent;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/section/done/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // A reply with id 0, or one for a request other than the pending one, is dropped.
                // Clearing the id first lets the empty-view retry work afterwards.
                if (requestId == 0 || requestId != mDoneCourseRequest) {
                    return;
                }
                mDoneCourseRequest = 0;
                BTViewUtils.setViewGone(mLoadingView);
                if (BaseActivity.isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    if (response != null) {
                        // Stored before updateView so that updateList formats the server date
                        // rather than the local one.
                        mCurrentTime = response.getServerTime() == null ? new Date() : response.getServerTime();
                        if (response.data instanceof CourseSectionDoneResult) {
                            CourseSectionDoneResult result = (CourseSectionDoneResult) response.data;
                            updateView(result);
                        }
                    }
                } else {
                    // The error text is preferred; otherwise the error is shown by the code in
                    // arg1. The empty view then offers a retry, and a monitor event records that
                    // same code.
                    if(!TextUtils.isEmpty(getErrorInfo(msg))){
                        CommonUI.showError(InteractionFinishActivity.this,getErrorInfo(msg));
                    }else{
                        CommonUI.showError(InteractionFinishActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                    HashMap<String,String> paramMap = new HashMap<>();
                    paramMap.put("monitorType","Section_Done_Fail");
                    paramMap.put("monitorId",String.valueOf(msg.arg1));
                    AliAnalytics.logStudyEventV3(getPageName(),"selfMonitor",null,paramMap);
                }
            }
        });
        // On a successful share upload, the share tip is hidden. A CommonShareResult with a
        // reminder stores it and shows the star view. One without a reminder leaves the star view
        // as it is. Data of any other type hides the star view.
        registerMessageReceiver("/edu/common/share/updload", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(BaseActivity.isMessageOK(msg)){
                    BTViewUtils.setViewGone(mIvShareTips);
                    Response response = (Response) msg.obj;
                    if(response != null){
                        if(response.data instanceof CommonShareResult){
                            AwardStarCollectionRemind awardStarCollectionRemind = ((CommonShareResult)response.data).getAwardStarCollectionRemind();
                            if(awardStarCollectionRemind != null){
                                StudyEngine.singleton().getCourseMgr().setAwardStarCollectionRemind(awardStarCollectionRemind);
                                BTViewUtils.setViewVisible(mStarView);
                                String remind = awardStarCollectionRemind.getTitle();
                                mStarDescUrl = awardStarCollectionRemind.getUrl();
                                if(!TextUtils.isEmpty(remind)){
                                    mTvStarText.setText(remind);
                                }
                            }
                        }else{
                            BTViewUtils.setViewGone(mStarView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Share data is saved in the course manager under this page's ids. The share tip shows when
     * the share count is null or at most 0: times 0 shows it, times 3 hides it. A result without a
     * page hides the empty view.
     */
    private void updateView(@Nullable CourseSectionDoneResult result) {
        if (result == null) {
            return;
        }

        CourseSectionShareData courseSectionShareData = result.getShareData();
        if(courseSectionShareData != null){
            StudyEngine.singleton().getCourseMgr().setShareData(mLessonId,mCourseId,mSectionId,courseSectionShareData);
            int shareTime = 0;
            if(courseSectionShareData.getTimes() == null){
                shareTime = 0;
            }else{
                shareTime = courseSectionShareData.getTimes();
            }
            if(shareTime <= 0){
                BTViewUtils.setViewVisible(mIvShareTips);
            }else{
                BTViewUtils.setViewGone(mIvShareTips);
            }
        }
        CourseSectionDonePage page = result.getSectionDonePage();
        if(page != null){
            // Track info is taken only for the first page received, and the view is logged here
            // if the page is resumed. Later results keep that first value.
            if(TextUtils.isEmpty(mLogTrackInfo)){
                mLogTrackInfo = page.getLogTrackInfo();
                if(mResumed){
                    AliAnalytics.logStudyEventV3(getPageName(),"View",mLogTrackInfo,null);
                }
            }
            updateList(page);
        }else{
            showEmptyView(false);
        }
        if(result.getLessonDonePage() != null){
            StudyEngine.singleton().getCourseMgr().setCourseLessonDone(result.getLessonDonePage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if(v == mIvShare){
            AliAnalytics.logStudyEventV3(getPageName(),"Click_Share",mLogTrackInfo,null);
            startActivity(TodayTaskDoneShareActivity.buildIntent(this, mLessonId,mCourseId,mSectionId,
                    mDoneContentCount, mTvTitle.getText().toString(), mCurrentDateStr, mDoneContent, mDoneUnit));
            overridePendingTransition(R.anim.base_fake_anim, R.anim.base_fake_anim);
        }else if(v == mStarView){
            if(!TextUtils.isEmpty(mStarDescUrl)){
                mBTUrlHelper.loadBTUrl(mStarDescUrl);
            }
        }else if(v == mTvLearnLater){
            finish();
            AliAnalytics.logStudyEventV3(getPageName(),"Study_Later",mLogTrackInfo,null);
        }else if(v == mTvNext){
            AliAnalytics.logStudyEventV3(getPageName(),"Next_Study",mLogTrackInfo,null);
            if(!TextUtils.isEmpty(mBtnUrl)){
                mBTUrlHelper.loadBTUrl(mBtnUrl);
                finish();
            }
        }
    }

    @Override
    public String getPageName() {
        return "Math_Section_Done";
    }
}
