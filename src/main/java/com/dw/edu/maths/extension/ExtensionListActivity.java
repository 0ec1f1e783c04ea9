/*
 * Shows one practice-type course section. On create it reads four ids from the launching intent,
 * asks the course manager for the section detail and shows a loading view. It waits for a
 * "/edu/course/section/get" message that carries the matching request id. The reply's JSON payload
 * becomes header texts, a header image and a flat list of rows that PracticeAdapter renders.
 * mRequestId is shared state: it is nonzero while a request is in flight and is cleared when the
 * reply arrives, and both the empty view's retry and onDestroy's cancel check it. Scrolling past a
 * fixed offset fades in a white title bar, and the bottom button returns the ids as a result and
 * opens the finish screen.
 */
package com.dw.edu.maths.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.course.KnowledgePathActivity;
import com.dw.edu.maths.course.adapter.CourseDetailHeadItem;
import com.dw.edu.maths.course.adapter.CourseKnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.CourseStudyItem;
import com.dw.edu.maths.course.adapter.CourseTitleItem;
import com.dw.edu.maths.course.adapter.ExerciseBookItem;
import com.dw.edu.maths.course.adapter.KnowledgePathItem;
import com.dw.edu.maths.course.adapter.KnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.PracticeAdapter;
import com.dw.edu.maths.course.adapter.TeacherItem;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionPractice;
import com.dw.edu.maths.dto.course.api.CourseSectionRes;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestion;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestionItem;
import com.dw.edu.maths.dto.course.api.CourseTeacher;
import com.dw.edu.maths.dto.course.api.KnowledgeMap;
import com.dw.edu.maths.dto.course.api.KnowledgePath;
import com.dw.edu.maths.dto.course.api.KnowledgePracticeItem;
import com.dw.edu.maths.dto.course.api.KnowledgeTarget;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.explanation.adapter.EvaluationReportStudyItem;
import com.dw.edu.maths.main.InteractionFinishActivity;
import com.dw.edu.maths.util.BTViewUtils;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.util.GsonUtil;
import com.dw.edu.maths.util.bturl.BTUrlHelper;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.HeadSpringRecyclerView;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.ScrollYLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ExtensionListActivity extends BaseActivity{

    /**
     * The id fields stay -1 when the launching intent lacks the matching extra; they are sent
     * unchanged with every section request and result.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    public int mCourseStatus = ICourse.SectionDoneStatus.UNDO;
    /**
     * The one background drawable shared by all title bar states; onScrollAlphaChanged changes
     * only its alpha and sets it again on the bar.
     */
    public ColorDrawable whiteBgDrawable;
    public ImageView mTitleLeftImage;
    public TitleBarV1 mTitleBar;
    public ScrollYLinearLayoutManager mScrollLayoutManager;
    public PracticeAdapter mAdapter;
    /**
     * The list handed to the adapter in initViews. updateList clears and refills it in place and
     * makes a new list only if it is null, so the adapter keeps seeing the current rows.
     */
    public List<BaseItem> mItems;
    public View mEmptyView;
    public View mLoadingView;
    /**
     * Zero means no section request is pending; any other value is the id of the request whose
     * reply is awaited.
     */
    public int mRequestId = 0;
    public CourseSection mSection;
    public long mBid = -1;
    public ImageView mIvTopImage;
    public TextView mTvTitle;
    public TextView mTvSubTitle;
    public TextView mBottomBtn;
    public ImageView mIvComplete;
    public View mBottomView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);
        initViews();
        initData();
        // initData must run before this call, because the request is built from the ids it reads.
        mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A nonzero id means no reply has arrived yet, so the pending request is cancelled; after
        // a reply the id is already 0 and nothing is cancelled.
        if (mRequestId != 0) {
            BTEngine.singleton().getCourseMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key or the title bar's back item sets no result, so the caller sees
        // no RESULT_OK.
        back(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies to requests from elsewhere carry other ids and are ignored; a message
                // without an id reads as 0 and is ignored too.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    // The id is cleared before any handling, so a retry from the empty view can
                    // start a new request even when this reply fails.
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        CourseSectionRes courseSectionRes = (CourseSectionRes) msg.obj;
                        if (courseSectionRes != null) {
                            mSection = courseSectionRes.getSection();
                            // Only a section whose type is PRACTICE is rendered. A null section, a
                            // null type or any other type falls through to the empty view without
                            // a toast.
                            if (mSection != null && mSection.getType() != null && mSection.getType() == ICourse.SectionType.PRACTICE) {
                                // Puts the title bar into its top-of-list look, with a transparent
                                // background, transparent title text and a white back icon.
                                onScrollAlphaChanged(mTitleBar, true, 0);
                                // A missing done status counts as UNDO. Status DONE hides the
                                // bottom button and shows the completion mark; every other value
                                // does the reverse.
                                mCourseStatus = mSection.getDoneStatus() != null ? mSection.getDoneStatus() : ICourse.SectionDoneStatus.UNDO;
                                if (mCourseStatus == ICourse.SectionDoneStatus.DONE){
                                    ViewUtils.setViewGone(mBottomView);
                                    ViewUtils.setViewVisible(mIvComplete);
                                }else {
                                    ViewUtils.setViewVisible(mBottomView);
                                    ViewUtils.setViewGone(mIvComplete);
                                }
                                updateList(mSection.getData());
                            }else {
                                // A section of any type other than PRACTICE is treated like an
                                // empty reply.
                                showEmptyView(false);
                            }
                        }else {
                            showEmptyView(false);
                        }

                    } else {
                        // A server error text is shown when present; otherwise the error is chosen
                        // from the code in msg.arg1. Either way the empty view follows with its
                        // toast enabled.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))){
                            CommonUI.showError(ExtensionListActivity.this, getErrorInfo(msg));
                        }else {
                            CommonUI.showError(ExtensionListActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }

            }
        });
    }

    /**
     * Rebuilds every row from the section's JSON. The order is header, teacher suggestion and its
     * items, practice items, exercise book, then knowledge targets each followed by its paths.
     * Null or empty JSON shows the empty view and leaves the list untouched.
     */
    public final void updateList(String jsonData){
        if (TextUtils.isEmpty(jsonData)){
            showEmptyView(false);
            return;
        }
        // A null list is only possible if initViews has not run; the new list is then handed to
        // the adapter so both share it.
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }

        CourseSectionPractice practice = null;
        // Any parse exception is printed and swallowed, leaving practice null. The list, already
        // cleared, then stays empty and the method ends in the empty view.
        try {
            practice = GsonUtil.createSimpleGson().fromJson(jsonData, CourseSectionPractice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (practice != null){
            // The title goes to both the header text and the title bar; a missing title keeps
            // whatever text those views already hold.
            if (!TextUtils.isEmpty(practice.getTitle())){
                mTvTitle.setText(practice.getTitle());
                mTitleBar.setTitleText(practice.getTitle());
            }
            if (!TextUtils.isEmpty(practice.getSubhead())){
                mTvSubTitle.setText(practice.getSubhead());
            }

            String buttonValue = practice.getButtonValue();
            if (!TextUtils.isEmpty(buttonValue)){
                mBottomBtn.setText(buttonValue);
            }

            String picture = practice.getPicture();
            if (!TextUtils.isEmpty(picture)){
                FileItem fileItem = new FileItem(0, 0);
                // A value containing "http" anywhere is loaded as a URL; any other value is passed
                // to the loader as gsonData.
                if (picture.contains("http")){
                    fileItem.url = picture;
                }else {
                    fileItem.gsonData = picture;
                }
                fileItem.fitType = 2;
                // The loaded bitmap, placeholder or error state is delivered to thumbTarget, which
                // draws it into the header image.
                ImageLoaderUtil.loadImage(ExtensionListActivity.this, fileItem, thumbTarget);
            }

            // The header row is always added once parsing succeeds, so the list can only end up
            // empty when parsing failed.
            mItems.add(new CourseDetailHeadItem(PracticeAdapter.TYPE_HEADER));

            setTeacherItem(practice.getStudySuggestion());

            List<KnowledgePracticeItem> practiceItems = practice.getPracticeItems();
            if (practiceItems != null && !practiceItems.isEmpty()){
                // The section title row is added only when at least one practice item exists, so
                // an empty list adds no title without rows.
                mItems.add(new CourseTitleItem(PracticeAdapter.TYPE_MODULE_TITLE, getString(R.string.practice_help)));
                for (int i = 0; i < practiceItems.size(); i++) {
                    KnowledgePracticeItem knowledgePracticeItem = practiceItems.get(i);
                    mItems.add(new CourseStudyItem(PracticeAdapter.TYPE_STUDY_ITEM, knowledgePracticeItem));
                }
            }

            if (!TextUtils.isEmpty(practice.getPage())){
                mItems.add(new ExerciseBookItem(PracticeAdapter.TYPE_EXERCISE_BOOK, practice.getPage()));
            }

            KnowledgeMap knowledgeMap = practice.getKnowledgeMap();
            if (knowledgeMap != null){
                List<KnowledgeTarget> targets = knowledgeMap.getTargets();
                if (targets != null){
                    // This title row is added whenever targets is non-null, even if it is empty;
                    // tapping it opens KnowledgePathActivity for the lesson.
                    mItems.add(new CourseKnowledgePathTitleItem(PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE));
                    for (int i = 0; i < targets.size(); i++) {
                        KnowledgeTarget target = targets.get(i);
                        if (target != null){
                            // The last argument marks the first target by index. A null target is
                            // skipped but still uses up its index, so if index 0 is null no row
                            // gets the mark.
                            KnowledgePathTitleItem parentItem = new KnowledgePathTitleItem(PracticeAdapter.TYPE_PATH_TITLE, target.getTitle(), target.getTagType(), target.getTag(), i == 0);
                            mItems.add(parentItem);
                            List<KnowledgePath> paths = target.getPaths();

                            if (paths != null){
                                for (int j = 0; j < paths.size(); j++) {
                                    KnowledgePath knowledgePath = paths.get(j);
                                    if (knowledgePath != null){
                                        // The last argument marks the final path by index. If the
                                        // last path is null it is skipped, so no row in that group
                                        // gets the mark.
                                        KnowledgePathItem knowledgePathItem = new KnowledgePathItem(PracticeAdapter.TYPE_PATH_ITEM,knowledgePath.getTitle() , null, j == paths.size() - 1);
                                        mItems.add(knowledgePathItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // One full refresh after the rebuild, because rows may have been removed, added or
        // reordered.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // Reached only when parsing failed, since a parsed practice always adds the header row.
        if (mItems.isEmpty()) {
            showEmptyView(false);
        }
    }

    /**
     * Appends rows to mItems, so mItems must be non-null. A null suggestion adds nothing.
     * Otherwise a teacher row is always added, with null avatar, name and desc when there is no
     * teacher, and the suggestion's tag serves as its consult link. One row follows for each
     * non-null suggestion item.
     */
    public final void setTeacherItem(CourseStudySuggestion studySuggestion){
        if (studySuggestion != null) {
            String avatar = null;
            String name = null;
            String desc = null;
            CourseTeacher teacher = studySuggestion.getTeacher();
            if (teacher != null) {
                avatar = teacher.getAvatar();
                name = teacher.getName();
                desc = teacher.getDesc();
            }

            String content = studySuggestion.getSuggestion();
            String consultUrl = studySuggestion.getTag();
            TeacherItem item = new TeacherItem(PracticeAdapter.TYPE_TEACHER, avatar, name, desc, content, consultUrl);
            mItems.add(item);

            List<CourseStudySuggestionItem> suggestionItems = studySuggestion.getSuggestionItems();
            if (suggestionItems != null) {
                for (int i = 0; i < suggestionItems.size(); i++) {
                    CourseStudySuggestionItem sItem = suggestionItems.get(i);
                    if (sItem != null) {
                        mItems.add(new EvaluationReportStudyItem(PracticeAdapter.TYPE_OPERATE, this, sItem.getCover(), sItem.getTitle(), sItem.getDesc(), sItem.getUrl(), false));
                    }
                }
            }
        }
    }

    public final void initViews(){
        mEmptyView = findViewById(R.id.empty_view);
        // Touch listeners that return true make the empty and loading overlays swallow touches, so
        // the list beneath cannot be used while they show.
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mBottomBtn = findViewById(R.id.tv_item_button);
        // back(true) sets RESULT_OK with the ids and calls finish(). finish() only schedules the
        // close, so the activity can still start the finish screen right after.
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                back(true);
                Intent intent = InteractionFinishActivity.buildIntent(ExtensionListActivity.this, mLessonId, mCourseId, mSectionId);
                startActivity(intent);
            }
        });

        HeadSpringRecyclerView mRecyclerView = findViewById(R.id.list_extension);

        mScrollLayoutManager = new ScrollYLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mScrollLayoutManager);
        // The scroll offset, in pixels, where the title bar starts to turn opaque; for example
        // 325dp is 975px at density 3.
        int maxScroll = ScreenUtils.dp2px(this, 325);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll position comes from the layout manager's own tracking, not from the dy of
                // this callback.
                int scrollY = mScrollLayoutManager.getScrollY();
                // past the header, fade the title bar in over the next 10dp
                if(scrollY >= maxScroll){
                    // Example at density 3: the fade span is 30px, so a scrollY of maxScroll + 15
                    // gives 15 / 30 × 255 = 127. Beyond 30px the alpha is clamped to 255.
                    int alpha = (int) ((scrollY - maxScroll) * 1.0f / ScreenUtils.dp2px(ExtensionListActivity.this, 10) * 0xff);
                    if(alpha >= 0xff){
                        alpha = 0xff;
                    }
                    onScrollAlphaChanged(mTitleBar, false, alpha);
                }else{
                    onScrollAlphaChanged(mTitleBar, true, 0);
                }

            }
        });
        // The scroll listener reads mTitleBar only when a scroll happens, by which point this
        // assignment has run.
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                back(false);
            }
        });

        mTitleBar.setTitleText(getString(R.string.str_extension_practise));
        mTitleLeftImage = mTitleBar.getLeftImage();
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        // Until the first section reply or scroll, the bar shows this drawable at full alpha,
        // which means a solid white background.
        mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);

        // The adapter is created with the list it displays, and the same instance stays in mItems
        // for later rebuilds.
        mAdapter = new PracticeAdapter(this, mRecyclerView);
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions. Only item types TYPE_KNOWLEDGE_PATH_TITLE and
                // TYPE_OPERATE react to a tap; all other rows are ignored.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    // Both the item type and the class are checked before the cast, so a row whose
                    // type value matches but whose class differs is ignored.
                    if (item.itemType == PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE && item instanceof CourseKnowledgePathTitleItem) {
                        Intent intent = KnowledgePathActivity.getIntent(ExtensionListActivity.this, mLessonId);
                        startActivity(intent);
                    }else if (item.itemType == PracticeAdapter.TYPE_OPERATE && item instanceof EvaluationReportStudyItem) {
                        EvaluationReportStudyItem studyItem = (EvaluationReportStudyItem) item;
                        BTUrlHelper btUrlHelper = new BTUrlHelper(ExtensionListActivity.this);
                        // The row's URL is opened through BTUrlHelper.
                        btUrlHelper.loadBTUrl(studyItem.getUrl());
                    }

                }
            }
        });

        mIvTopImage = (ImageView) findViewById(R.id.iv_header_image);

        int screenWidth = ScreenUtils.getScreenWidth(ExtensionListActivity.this);
        int screenHeight = ScreenUtils.getScreenHeight(ExtensionListActivity.this);
        // The header image is scaled to 430/667 of the screen height; for example, a 1334px-tall
        // screen gives 1334 × 430 / 667 = 860px.
        int imgHeight = screenHeight * 430 / 667;
        // The layout params are changed in place with no requestLayout call, and the cast expects
        // the image's parent to be a FrameLayout.
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) mIvTopImage.getLayoutParams();
        imgParams.width = screenWidth;
        imgParams.height = imgHeight;
        mTvTitle = (TextView) findViewById(R.id.tv_header_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_header_desc);

        mIvComplete = findViewById(R.id.iv_complete);
        mBottomView = findViewById(R.id.bottom_btn);


    }

    /**
     * A missing extra reads as -1, and a null intent leaves every id at its -1 default.
     */
    public final void initData(){
        Intent intent = getIntent();
        if (intent != null){
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }
    }

    @Override
    public String getPageName() {
        // The page name this screen reports to its BaseActivity parent.
        return "Math_Strengthen";
    }


    /**
     * In the top state, justShowBtn true, the background and title are fully transparent and the
     * back icon is white, and value is ignored. Otherwise the background takes alpha value from 0
     * to 255, the title is opaque dark grey and the back icon is the dark one.
     */
    public final void onScrollAlphaChanged(TitleBarV1 titleBarV1, boolean justShowBtn, int value) {
        if(justShowBtn){
            // mutate() gives the drawable its own state, so this alpha change does not affect
            // other drawables that share the same color state.
            whiteBgDrawable.mutate().setAlpha(0);
            titleBarV1.setTitleTextColor(Color.argb(0, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back_white);
        }else{
            whiteBgDrawable.mutate().setAlpha(value);
            titleBarV1.setTitleTextColor(Color.argb(0xff, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back);
        }
        // The drawable is set again after each alpha change, so the bar picks up the new alpha.
        titleBarV1.setTitleBarBackgroundDrawable(whiteBgDrawable);
    }

    /**
     * Switches to the dark back icon and shows a clickable empty view, showing a toast only when
     * showToast is true.
     */
    public final void showEmptyView(boolean showToast) {
        mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, showToast, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // A retry is allowed only while no request is pending, so repeated taps
                        // cannot start parallel requests.
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
                            ViewUtils.setViewVisible(mLoadingView);
                        }
                    }
                });
    }

    /**
     * When bFinished is true, the activity returns RESULT_OK with the three ids under the same
     * keys buildIntent uses; otherwise it closes with no result set.
     */
    public final void back(boolean bFinished) {
        if (bFinished) {
            Intent intent = new Intent();
            intent.putExtra("extra_lessonId", mLessonId);
            intent.putExtra("extra_courseId", mCourseId);
            intent.putExtra("extra_section", mSectionId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The extras use the same keys that initData reads, so the ids reach this screen unchanged.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, ExtensionListActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }

    /**
     * Placeholder and error both fill the header with flat grey. A null result bitmap leaves the
     * current drawable in place.
     */
    public ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int tag) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffE0E0E0));
        }

        @Override
        public void loadError(Drawable drawable, int tag) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffE0E0E0));
        }

        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            if (bitmap != null) {
                mIvTopImage.setImageBitmap(bitmap);
            }
        }
    };





}
