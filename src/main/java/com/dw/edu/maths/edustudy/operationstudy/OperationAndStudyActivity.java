/*
 * Shows the first prepare entry of a course section (title, subtitle, explanation count, video
 * length) and lets the learner start its video. onCreate binds views, reads the ids and registers
 * a local video-complete receiver, then loadData requests the section detail. The
 * "/edu/course/section/get/v2" handler fills the screen through updateList, and only for sections
 * of type 1. The start button checks storage permissions; startWatchVideos then plays the raw
 * address or first asks "/auc/geturl" for a signed one. A video-complete broadcast opens the
 * finish screen, and request ids set back to 0 make late or repeated responses be ignored.
 */
package com.dw.edu.maths.edustudy.operationstudy;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CommonMgr;
import com.dw.edu.maths.baselibrary.permission.PermissionObj;
import com.dw.edu.maths.baselibrary.permission.PermissionTool;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.RSAEncrypt;
import com.dw.edu.maths.baselibrary.video.SimpleVideoActivity;
import com.dw.edu.maths.edubean.auc.AucRes;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.course.api.CourseSection;
import com.dw.edu.maths.edubean.course.api.CourseSectionExplanation;
import com.dw.edu.maths.edubean.course.api.CourseSectionExplanationPrepare;
import com.dw.edu.maths.edubean.course.api.CourseSectionVideoItem;
import com.dw.edu.maths.edustudy.InteractionFinishActivity;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作讲授
 */
public class OperationAndStudyActivity extends BaseActivity {

    /**
     * Both overlays are given touch listeners in initViews; mLoadingView is shown while a section
     * request is pending and hidden when its response arrives.
     */
    private View mEmptyView;
    private View mLoadingView;

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private TextView mTvOperationNumber;
    private TextView mTvVideoDuration;
    private TextView mTvStart;

    /**
     * Ids default to -1, the same default initData uses when an extra is missing. They are passed
     * unchanged to the section request and to the finish screen.
     */
    private long mLessonId = -1;
    private long mCourseId = -1;
    private long mSectionId = -1;
    private long mBid = -1;

    /**
     * Rebuilt before each check and then replaced by what PermissionTool.checkPermissions returns;
     * the code treats a null result as nothing missing.
     */
    private List<PermissionObj> needPermissions;
    private PermissionObj writePer;
    private PermissionObj readPer;
    /**
     * Id of the pending section-detail request, 0 when none is pending; the empty-view retry
     * reloads only while this is 0.
     */
    private int mRequestId = 0;
    /**
     * Id of the pending AUC address request; only the response carrying this id is handled.
     */
    private int mRequestAucUrlId = 0;
    private String mOperationAndTalkLogTrackInfo;
    /**
     * Video address read from the section data. While it is empty the start button does nothing;
     * mAucVideoUrl holds the address actually played.
     */
    private String mFakePrepareVideoUrl;
    private String mAucVideoUrl;

    @Override
    public String getPageName() {
        return "Math_Explanation_Prepare";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_and_study_layout);

        // initViews must run before loadData because both response handlers and updateList write
        // to these views; initData must run before loadData so the request carries the intent ids.
        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver cannot start the finish screen
        // after this activity is gone.
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(videoCompleteReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_fake_anim, R.anim.base_dismiss_from_top);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 170 is the request code the start button passes to requestPermissions; on RESULT_OK the
        // returned data is forwarded to the caller and this screen closes.
        if (requestCode == 170) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 65503) {
            if (null == needPermissions) {
                needPermissions = new ArrayList<>();
            } else {
                needPermissions.clear();
            }
            if (writePer != null) {
                needPermissions.add(writePer);
            }
            if (readPer != null) {
                needPermissions.add(readPer);
            }

            needPermissions = PermissionTool.checkPermissions(OperationAndStudyActivity.this, needPermissions);
            if (needPermissions == null) {
                startWatchVideos();
            }
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Every requested permission was granted, so playback can continue.
        startWatchVideos();
    }

    @Override
    public String getPageItemId() {
        // The section id doubles as the page item id sent with the Click_Video analytics event.
        return String.valueOf(mSectionId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/section/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int rId = b.getInt("requestId", 0);
                // Drops responses for other requests, and all responses when nothing is pending
                // (mRequestId is 0).
                if (rId == 0 || rId != mRequestId) {
                    return;
                }
                // Cleared before handling so the empty-view retry can issue a new request.
                mRequestId = 0;
                BTViewUtils.setViewGone(mLoadingView);
                if (OperationAndStudyActivity.isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    if (response != null) {
                        // A CourseSection of type 1 is rendered; any other or null type shows the
                        // empty view. If data is some other class, neither the content nor the
                        // empty view is updated.
                        if (response.data instanceof CourseSection) {
                            CourseSection sectionDetail = (CourseSection) response.data;
                            Integer type = sectionDetail.getType();
                            if (type != null && type == 1) {
                                updateList(sectionDetail);
                            } else {
                                showEmptyView(false);
                            }
                        }
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    // Prefers the server's error text and falls back to the error code in arg1;
                    // the empty view then shows in its error form.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OperationAndStudyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OperationAndStudyActivity.this, msg.arg1);
                    }
                    showEmptyView(true);
                }
            }
        });
        registerMessageReceiver("/auc/geturl", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden before the id check, so a response for another
                // request also hides it.
                OperationAndStudyActivity.this.hideBTWaittingDialog();
                Bundle b = msg.getData();
                int rId = b.getInt("requestId", 0);
                if (rId == 0 || rId != mRequestAucUrlId) {
                    return;
                }

                mRequestAucUrlId = 0;
                if (OperationAndStudyActivity.isMessageOK(msg)) {
                    AucRes aucRes = (AucRes) msg.obj;
                    if (aucRes == null) {
                        return;
                    }
                    BTUrlHelper urlHelper = new BTUrlHelper(OperationAndStudyActivity.this);
                    Long temp = urlHelper.getUserId();
                    // A missing user id becomes -1, which then goes into the signed text.
                    long userId = temp == null ? -1 : temp.longValue();
                    String url = null;
                    String encryptSign = null;
                    try {
                        // The address is URL-decoded; if decoding fails or yields empty text, the
                        // raw address is used.
                        url = URLDecoder.decode(aucRes.getUrl(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = aucRes.getUrl();
                    }
                    // Cuts from the last "?" so the old query is replaced: "a/v.mp4?x=1" becomes
                    // "a/v.mp4", and "a?b?c" becomes "a?b".
                    if (!TextUtils.isEmpty(url) && -1 != url.lastIndexOf("?")) {
                        url = url.substring(0, url.lastIndexOf("?"));
                    }
                    String key = aucRes.getKey();
                    String token = aucRes.getToken();
                    try {
                        // Encrypts "<userId>_<token>" with the returned key; for user 42 and token
                        // T the plain text is "42_T".
                        encryptSign = RSAEncrypt.encrypt(userId + "_" + token, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Result has the form "<path>?sign=<encrypted>&token=<token>", which
                        // watchPrepareVideo then opens.
                        mAucVideoUrl = url + "?sign=" + encryptSign + "&token=" + token;
                        watchPrepareVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(OperationAndStudyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(OperationAndStudyActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Parses the section's JSON data into a CourseSectionExplanation. A null section, empty JSON
     * or failed parse shows the empty view, and the parse exception is only printed.
     */
    private void updateList(CourseSection courseSection) {
        if (null == courseSection) {
            showEmptyView(false);
            return;
        }
        String json = courseSection.getData();
        if (TextUtils.isEmpty(json)) {
            showEmptyView(false);
            return;
        }
        CourseSectionExplanation courseSectionExplanation = null;
        try {
            courseSectionExplanation = GsonUtil.createSimpleGson().fromJson(json, CourseSectionExplanation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (courseSectionExplanation != null) {
            List<CourseSectionExplanationPrepare> prepareItems = courseSectionExplanation.getPrepares();
            if (prepareItems != null && !prepareItems.isEmpty()) {
                // Only the first prepare entry is shown; null entries are skipped.
                CourseSectionExplanationPrepare prepareItem = prepareItems.get(0);
                if (null != prepareItem) {
                    String title = prepareItem.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        mTvTitle.setText(title);
                    }

                    String subhead = prepareItem.getSubhead();
                    if (!TextUtils.isEmpty(subhead)) {
                        mTvSubTitle.setText(subhead);
                    }

                    // Missing duration or count counts as 0.
                    long duration = null == prepareItem.getDuration() ? 0 : prepareItem.getDuration();
                    int count = null == prepareItem.getExplanationCount() ? 0 : prepareItem.getExplanationCount();
                    // Pads to two digits: 7 becomes "07", 12 stays "12".
                    String countStr = count < 10 ? "0" + count : String.valueOf(count);
                    mTvOperationNumber.setText(countStr);

                    // Milliseconds are rounded down to whole minutes: 150000 ms is 2.5 minutes,
                    // giving 2 and the text "02".
                    int durationMin = (int) Math.floor(duration * 1.0f / (60 * 1000));
                    String durationStr = "";
                    if (durationMin < 10) {
                        durationStr = "0" + durationMin;
                    } else {
                        durationStr = String.valueOf(durationMin);
                    }
                    mTvVideoDuration.setText(durationStr);
                }

                // The button label is updated only when the prepare list is non-empty, since this
                // sits inside that check.
                String button = courseSectionExplanation.getButtonValue();
                if (!TextUtils.isEmpty(button)) {
                    mTvStart.setText(button);
                }
            }

            //视频实体类
            CourseSectionVideoItem videoItem = courseSectionExplanation.getVideoItem();
            // The video address is read whether or not there are prepare entries.
            if (null != videoItem) {
                mFakePrepareVideoUrl = videoItem.getVideo();
            }

            // Kept for the Click_Video analytics event and passed on to the video screen.
            mOperationAndTalkLogTrackInfo = courseSectionExplanation.getLogTrackInfo();
        } else {
            showEmptyView(false);
        }
    }

    private void watchPrepareVideo() {
        // Opens the video screen on mAucVideoUrl with the log track info and the
        // operate-explanation title, so mAucVideoUrl must be set first.
        startActivity(SimpleVideoActivity.buildIntent(this, mAucVideoUrl, true, true, 1, mOperationAndTalkLogTrackInfo, getString(R.string.edustudy_base_str_operate_explanation)));
    }

    private void initViews() {
        int height = ScreenUtils.getStatusBarHeight(OperationAndStudyActivity.this);
        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
        // The close button's top margin is the status bar height plus 10dp, keeping it below the
        // status bar.
        lp.topMargin = height + ScreenUtils.dp2px(OperationAndStudyActivity.this, 10);
        closeView.requestLayout();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                OperationAndStudyActivity.this.finish();
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_desc);
        mTvOperationNumber = (TextView) findViewById(R.id.tv_operation_number);
        mTvVideoDuration = (TextView) findViewById(R.id.tv_video_duration_value);
        mTvStart = (TextView) findViewById(R.id.tv_start_study);
        mTvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // Without a video address the click also skips the analytics event.
                if (TextUtils.isEmpty(mFakePrepareVideoUrl)) {
                    return;
                }
                if (isWritePermissionGranted()) {
                    startWatchVideos();
                } else {
                    // isWritePermissionGranted has just left only the missing permissions in
                    // needPermissions, so only those are requested, with code 170.
                    PermissionTool.requestPermissions(OperationAndStudyActivity.this, 170, needPermissions);
                }
                AliAnalytics.logStudyEventV3(getPageName(), "Click_Video", mOperationAndTalkLogTrackInfo, null, getPageItemId());
            }
        });
    }

    /**
     * Builds the write permission and, from API 16, the read permission, and keeps them in
     * writePer and readPer for the re-check in onActivityResult. Returns true only when
     * checkPermissions returns null.
     */
    private boolean isWritePermissionGranted() {
        if (needPermissions == null) {
            needPermissions = new ArrayList<>();
        } else {
            needPermissions.clear();
        }

        writePer = new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_des));
        needPermissions.add(writePer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            readPer = new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, "");
            needPermissions.add(readPer);
        }
        needPermissions = PermissionTool.checkPermissions(this, needPermissions);
        return needPermissions == null;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Keys match those written by buildIntent.
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }

        IntentFilter filter = new IntentFilter();
        // The receiver listens for "action_video_complete" on the engine's local broadcast manager
        // and is removed in onDestroy.
        filter.addAction("action_video_complete");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(videoCompleteReceiver, filter);
    }

    private void loadData() {
        // The returned id is what the section handler compares responses against.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestSectionDetailV2(mBid, mLessonId, mCourseId, mSectionId);
        BTViewUtils.setViewVisible(mLoadingView);
    }

    private void startWatchVideos() {
        if (!TextUtils.isEmpty(mFakePrepareVideoUrl)) {
            //是否需要调取AUC授权
            boolean needAuc = CommonMgr.needAuc(mFakePrepareVideoUrl);
            if (needAuc) {
                getRealUrl(mFakePrepareVideoUrl);
            } else {
                hideBTWaittingDialog();
                mAucVideoUrl = mFakePrepareVideoUrl;
                watchPrepareVideo();
            }
        }
    }

    private void getRealUrl(String url) {
        // Stores the id so the "/auc/geturl" handler accepts only this response; playback starts
        // from that handler.
        mRequestAucUrlId = BTEngine.singleton().getCommonMgr().getAucUrl(url);
    }

    /**
     * isError is passed on to the empty view. Its retry click hides the view and reloads only
     * while no section request is pending.
     */
    private void showEmptyView(boolean isError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, OperationAndStudyActivity.this,
                true, isError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AopLog.autoLog(view);
                        if (mRequestId == 0) {
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData();
                        }
                    }
                });
    }

    /**
     * When a video completes, opens InteractionFinishActivity with the lesson, course and section
     * ids and closes this screen.
     */
    private BroadcastReceiver videoCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(InteractionFinishActivity.buildIntent(OperationAndStudyActivity.this, mLessonId, mCourseId, mSectionId, null));
            finish();
        }
    };

    /**
     * Puts the four ids under the extra keys that initData reads back; missing extras default to
     * -1 there.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, OperationAndStudyActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }
}
