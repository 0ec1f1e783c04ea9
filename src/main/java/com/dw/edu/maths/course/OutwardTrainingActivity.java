/*
 * Shows one training section of a course as a scrolling page. It reads ids from the launching
 * intent, asks the course manager for the section detail, and on the matching reply parses the
 * section's JSON into a flat list of header, teacher, suggestion, exercise-book and knowledge-path
 * rows for a PracticeAdapter. mRequestId links the pending request to its reply: it is nonzero
 * while a request is outstanding, cleared when the reply arrives, cancelled in onDestroy, and
 * checked before the empty view's retry sends another. Scrolling fades in a white title-bar
 * background, and the bottom button finishes with RESULT_OK and opens the completion screen.
 */
package com.dw.edu.maths.course;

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
import com.dw.edu.maths.course.adapter.CourseDetailHeadItem;
import com.dw.edu.maths.course.adapter.CourseKnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.ExerciseBookItem;
import com.dw.edu.maths.course.adapter.KnowledgePathItem;
import com.dw.edu.maths.course.adapter.KnowledgePathTitleItem;
import com.dw.edu.maths.course.adapter.PracticeAdapter;
import com.dw.edu.maths.course.adapter.TeacherItem;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseSection;
import com.dw.edu.maths.dto.course.api.CourseSectionRes;
import com.dw.edu.maths.dto.course.api.CourseSectionTraining;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestion;
import com.dw.edu.maths.dto.course.api.CourseStudySuggestionItem;
import com.dw.edu.maths.dto.course.api.CourseTeacher;
import com.dw.edu.maths.dto.course.api.KnowledgeMap;
import com.dw.edu.maths.dto.course.api.KnowledgePath;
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

public class OutwardTrainingActivity extends BaseActivity {
    /**
     * All four ids default to -1 when the intent lacks them. They are passed unchanged to the
     * detail request, to InteractionFinishActivity and to the result intent.
     */
    public long mLessonId = -1;
    public long mCourseId = -1;
    public long mSectionId = -1;
    public long mBid = -1;
    public CourseSection mSection;
    public View mEmptyView;
    public View mLoadingView;
    public TextView mBottomBtn;
    public TitleBarV1 mTitleBar;
    public ScrollYLinearLayoutManager mScrollLayoutManager;
    public List<BaseItem> mItems;
    public PracticeAdapter mAdapter;
    /**
     * Replaced from each successful reply. Only DONE hides the bottom button.
     */
    public int mCourseStatus = ICourse.SectionDoneStatus.UNDO;
    public ImageView mIvComplete;
    public View mBottomView;

    public TextView mTvTitle;
    public TextView mTvSubTitle;
    public ImageView mIvTopImage;
    /**
     * A single drawable that onScrollAlphaChanged re-alphas and installs again on the title bar
     * after every scroll step.
     */
    public ColorDrawable whiteBgDrawable;
    public ImageView mTitleLeftImage;
    /**
     * Zero means no request is pending; any other value is the id of the outstanding detail
     * request.
     */
    public int mRequestId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outward_training_layout);
        initViews();
        // initData must run before the request below, because the request reads the ids that
        // initData fills in. initViews runs first so that the adapter, the list and the title bar
        // already exist when a reply arrives.
        initData();
        // The returned id is kept so that the listener accepts only this request's reply and
        // onDestroy can cancel it.
        mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
        ViewUtils.setViewVisible(mLoadingView);
    }

    @Override
    public String getPageName() {
        return "Math_Stretch";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only while a request is still outstanding; after a reply the id has already been
        // reset to zero.
        if (mRequestId != 0) {
            BTEngine.singleton().getCourseMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onBackPressed() {
        // System back finishes without setting a result.
        back(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/edu/course/section/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies for other requests are ignored. The nonzero check keeps a reply that
                // carries no id from matching while nothing is pending.
                if (requestId != 0 && requestId == mRequestId) {
                    // Clearing the id marks that nothing is pending, which allows the empty view's
                    // retry to send a new request.
                    mRequestId = 0;
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)){
                        CourseSectionRes courseRes = (CourseSectionRes) msg.obj;
                        if (courseRes != null) {
                            mSection = courseRes.getSection();
                            // Only TRAINING sections are shown. Any other type, or a null section,
                            // falls through to the empty view.
                            if (mSection != null && mSection.getType() != null &&
                                    mSection.getType() == ICourse.SectionType.TRAINING) {
                                // Puts the title bar into its transparent top-of-page state before
                                // the rows appear.
                                onScrollAlphaChanged(mTitleBar, true, 0);
                                updateList(mSection.getData());
                                // A missing done status counts as UNDO. Only DONE hides the bottom
                                // button and shows the completion badge.
                                mCourseStatus = mSection.getDoneStatus() != null ? mSection.getDoneStatus() : ICourse.SectionDoneStatus.UNDO;
                                if (mCourseStatus == ICourse.SectionDoneStatus.DONE) {
                                    ViewUtils.setViewGone(mBottomView);
                                    ViewUtils.setViewVisible(mIvComplete);
                                } else {
                                    ViewUtils.setViewVisible(mBottomView);
                                    ViewUtils.setViewGone(mIvComplete);
                                }
                            }else {
                                showEmptyView(false);
                            }
                        }else {
                            // A successful reply with no payload is shown as plain empty content,
                            // not as a network error.
                            showEmptyView(false);
                        }
                    } else {
                        // Prefers the server's error text and falls back to the code in arg1;
                        // either way the empty view is shown in its network-error form.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(OutwardTrainingActivity.this, getErrorInfo(msg));
                        }else {
                            CommonUI.showError(OutwardTrainingActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }

                }
            }
        });
    }

    /**
     * Rebuilds mItems from the section's JSON in display order: header, teacher and suggestions,
     * exercise book, then a knowledge-path title followed by each target and its paths. It works
     * on the same list the adapter holds, so one notifyDataSetChanged refreshes the whole page.
     */
    public final void updateList(String json) {
        if (TextUtils.isEmpty(json)) {
            showEmptyView(false);
            return;
        }
        // The adapter gets the list again only when the list has to be created here. Otherwise it
        // already holds this same list, which is cleared so that a repeated reply replaces the
        // rows instead of appending to them.
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        CourseSectionTraining content = null;
        // A parse failure leaves content null. No rows are then added, and the empty check at the
        // end shows the empty view.
        try {
            content = GsonUtil.createSimpleGson().fromJson(json, CourseSectionTraining.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null) {
            // Blank fields leave whatever text the layout already shows. The title goes to both
            // the header and the title bar.
            if (!TextUtils.isEmpty(content.getTitle())) {
                mTvTitle.setText(content.getTitle());
                mTitleBar.setTitleText(content.getTitle());
            }
            if (!TextUtils.isEmpty(content.getSubhead())) {
                mTvSubTitle.setText(content.getSubhead());
            }
            String buttonValue = content.getButtonValue();
            if (!TextUtils.isEmpty(buttonValue)) {
                mBottomBtn.setText(buttonValue);
            }
            String picture = content.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(0, 0);
                // A picture string that contains "http" is loaded as a URL; any other string is
                // handed to the image loader as gsonData.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                fileItem.fitType = 2;
                ImageLoaderUtil.loadImage(this, fileItem, thumbTarget);
            }
            // The header row is added whenever the JSON parsed. That makes mItems non-empty, so
            // the final empty check fires only for unparsable JSON.
            CourseDetailHeadItem headItem = new CourseDetailHeadItem(PracticeAdapter.TYPE_HEADER);
            mItems.add(headItem);
            setTeacherItem(content.getStudySuggestion());
            if (!TextUtils.isEmpty(content.getPage())){
                ExerciseBookItem exerciseBookItem = new ExerciseBookItem(PracticeAdapter.TYPE_EXERCISE_BOOK, content.getPage());
                mItems.add(exerciseBookItem);
            }
            if (content.getKnowledgeMap() != null) {
                KnowledgeMap knowledgeMap = content.getKnowledgeMap();
                List<KnowledgeTarget> targets = knowledgeMap.getTargets();
                if (targets != null) {

                    // The section title row is added whenever the targets list is non-null, even
                    // if the list is empty.
                    CourseKnowledgePathTitleItem titleItem = new CourseKnowledgePathTitleItem(PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE);
                    mItems.add(titleItem);
                    for (int i = 0; i < targets.size(); i++) {
                        KnowledgeTarget knowledgeTarget = targets.get(i);
                        if (knowledgeTarget != null) {
                            // The final flag is true only for the first target (i == 0).
                            KnowledgePathTitleItem item = new KnowledgePathTitleItem(PracticeAdapter.TYPE_PATH_TITLE, knowledgeTarget.getTitle(),
                                    knowledgeTarget.getTagType(), knowledgeTarget.getTag(), i == 0 ? true : false);
                            mItems.add(item);
                            List<KnowledgePath> paths = knowledgeTarget.getPaths();
                            if (paths != null) {
                                for (int j = 0; j < paths.size(); j++) {
                                    KnowledgePath path = paths.get(j);
                                    if (path != null) {
                                        // The final flag marks the last path of each target. With
                                        // three paths, only j == 2 passes true.
                                        KnowledgePathItem knowledgePathItem = new KnowledgePathItem(PracticeAdapter.TYPE_PATH_ITEM,
                                                path.getTitle(), null, j == paths.size() - 1 ? true : false);
                                        mItems.add(knowledgePathItem);
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // Only possible when content was null, because a parsed content always adds the header
        // row.
        if (mItems.isEmpty()){
            showEmptyView(false);
        }
    }


    /**
     * Appends one teacher row and then one row per non-null suggestion item. A null suggestion
     * adds nothing, and a null teacher still adds the teacher row with null avatar, name and
     * description.
     */
    public final void setTeacherItem(CourseStudySuggestion studySuggestion) {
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
            String suggestion = studySuggestion.getSuggestion();
            String tag = studySuggestion.getTag();
            TeacherItem teacherItem = new TeacherItem(PracticeAdapter.TYPE_TEACHER, avatar, name, desc,
                    suggestion, tag);
            mItems.add(teacherItem);
            List<CourseStudySuggestionItem> items = studySuggestion.getSuggestionItems();
            if(items != null){
                for (int i = 0; i < items.size(); i++) {
                    CourseStudySuggestionItem courseStudySuggestionItem = items.get(i);
                    if (courseStudySuggestionItem != null) {
                        EvaluationReportStudyItem studyItem = new EvaluationReportStudyItem(
                                4,this,
                                courseStudySuggestionItem.getCover(), courseStudySuggestionItem.getTitle(),
                                courseStudySuggestionItem.getDesc(), courseStudySuggestionItem.getUrl(), false);
                        mItems.add(studyItem);
                    }
                }
            }
        }
    }

    public final void initViews() {
        mEmptyView = this.findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mLoadingView = this.findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mBottomBtn = (TextView) this.findViewById(R.id.tv_item_button);
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // back(true) stores RESULT_OK with the ids and finishes. The finish takes effect
                // after this handler returns, so the completion screen below is still started.
                back(true);
                Intent intent = InteractionFinishActivity.buildIntent(OutwardTrainingActivity.this, mLessonId, mCourseId, mSectionId);
                startActivity(intent);
            }
        });
        HeadSpringRecyclerView headSpringRecylerView = (HeadSpringRecyclerView) this.findViewById(R.id.list_extension);
        mScrollLayoutManager = new ScrollYLinearLayoutManager(this);
        headSpringRecylerView.setLayoutManager(mScrollLayoutManager);
        // The title bar stays transparent until the list has scrolled 325dp.
        int maxScroll = ScreenUtils.dp2px(this, 325);
        headSpringRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollY = mScrollLayoutManager.getScrollY();
                if (scrollY >= maxScroll) {
                    // The alpha rises from 0 to 255 over the 10dp after the threshold. For
                    // example, if maxScroll is 650px and 10dp is 20px, scrollY 660 gives (10 / 20)
                    // * 255 = 127, and any scrollY of 670 or more is capped at 255.
                    int alpha = (int) (((scrollY - maxScroll) * 1.0f /
                            ScreenUtils.dp2px(OutwardTrainingActivity.this, 10)) * 255);
                    if (alpha >= 255) {
                        alpha = 255;
                    }
                    onScrollAlphaChanged(mTitleBar, false, alpha);
                } else {
                    // Above the threshold the top state is applied again on every scroll event.
                    onScrollAlphaChanged(mTitleBar, true, 0);
                }
            }
        });
        headSpringRecylerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against positions outside the current rows, for example during a rebuild.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    // Both the type and the class are checked before casting.
                    if (item.itemType == PracticeAdapter.TYPE_KNOWLEDGE_PATH_TITLE
                            && item instanceof CourseKnowledgePathTitleItem) {
                        // The knowledge-path title row opens the full knowledge path for this
                        // lesson.
                        startActivity(KnowledgePathActivity.getIntent(OutwardTrainingActivity.this, mLessonId));
                    } else if (item.itemType == PracticeAdapter.TYPE_OPERATE
                            && item instanceof EvaluationReportStudyItem) {
                        EvaluationReportStudyItem reportStudyItem = (EvaluationReportStudyItem) item;
                        BTUrlHelper helper = new BTUrlHelper(OutwardTrainingActivity.this);
                        // A suggestion row opens its own URL through BTUrlHelper.
                        helper.loadBTUrl(reportStudyItem.getUrl());
                    }
                }
            }
        });
        // mTitleBar is assigned after the scroll listener is registered. This is fine because the
        // listener reads the field only when it is called.
        mTitleBar = (TitleBarV1) this.findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(android.R.color.transparent);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back(false);
            }
        });
        mTitleBar.setTitleText(getString(R.string.outward_traing));
        mTitleLeftImage = mTitleBar.getLeftImage();
        whiteBgDrawable = new ColorDrawable(Color.WHITE);
        // The white drawable starts at full alpha and is made transparent by the first reply or
        // scroll event.
        mTitleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);

        mAdapter = new PracticeAdapter(this, headSpringRecylerView);
        mItems = new ArrayList<>();
        // The adapter and the activity share one list, so updateList changes what the adapter
        // shows directly.
        mAdapter.setItems(mItems);
        headSpringRecylerView.setAdapter(mAdapter);

        mIvTopImage = (ImageView) findViewById(R.id.iv_header_image);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // The header height scales screen height by 430/667, multiplying first to keep integer
        // precision. A 1334px-tall screen gives 860px.
        int imageHeight = 430 * screenHeight / 667;
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mIvTopImage.getLayoutParams();
        linearParams.width = screenWidth;
        linearParams.height = imageHeight;
        mTvTitle = (TextView) findViewById(R.id.tv_header_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_header_desc);
        mIvComplete = (ImageView) findViewById(R.id.iv_complete);
        mBottomView = findViewById(R.id.bottom_btn);
    }

    /**
     * Missing extras fall back to -1, and a null intent leaves the field defaults, which are also
     * -1.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBid = intent.getLongExtra("extra_bid", -1);
            mLessonId = intent.getLongExtra("extra_lessonId", -1);
            mCourseId = intent.getLongExtra("extra_courseId", -1);
            mSectionId = intent.getLongExtra("extra_section", -1);
        }
    }


    /**
     * Receives the header picture requested in updateList. The placeholder and the error case both
     * show the same fixed colour, and a null bitmap leaves the current image as it is.
     */
    public ITarget<Bitmap> thumbTarget = new ITarget<Bitmap>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));

        }

        @Override
        public void loadError(Drawable drawable, int i) {
            mIvTopImage.setImageDrawable(new ColorDrawable(0xffe0e0e0));

        }

        @Override
        public void loadResult(Bitmap bitmap, int i) {
            if (bitmap != null) {
                mIvTopImage.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * At the top, the background is fully transparent, the title text is transparent and the back
     * icon is white. Otherwise the background takes the given alpha, the title text is opaque dark
     * and the back icon is dark. mutate() keeps the alpha change from affecting other drawables
     * that share the same state.
     */
    public final void onScrollAlphaChanged(TitleBarV1 titleBar, boolean isAtTop, int alpha) {
        if (isAtTop) {
            whiteBgDrawable.mutate().setAlpha(0);
            titleBar.setTitleTextColor(Color.argb(0, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back_white);

        } else {
            whiteBgDrawable.mutate().setAlpha(alpha);
            titleBar.setTitleTextColor(Color.argb(255, 24, 24, 24));
            mTitleLeftImage.setImageResource(R.drawable.ic_nav_back);
        }
        // The drawable is installed again so that the title bar picks up the new alpha.
        titleBar.setTitleBarBackgroundDrawable(whiteBgDrawable);
    }

    public final void showEmptyView(boolean isNetErr) {
        // Switches to the dark back icon, because the empty view replaces the picture behind the
        // title bar.
        mTitleBar.getLeftImage().setImageResource(R.drawable.ic_nav_back);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isNetErr, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        // A retry is sent only when no request is pending, so repeated taps cannot
                        // start parallel requests.
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            mRequestId = BTEngine.singleton().getCourseMgr().requestCourseSectionDetail(mBid, mLessonId, mCourseId, mSectionId);
                            ViewUtils.setViewVisible(mLoadingView);
                        }
                    }
                });
    }

    /**
     * When complete is true, the lesson, course and section ids are returned with RESULT_OK; when
     * it is false, the activity just finishes.
     */
    public final void back(boolean complete) {
        if (complete) {
            Intent intent = new Intent();
            intent.putExtra("extra_lessonId", mLessonId);
            intent.putExtra("extra_courseId", mCourseId);
            intent.putExtra("extra_section", mSectionId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The extra keys here match the ones initData reads.
     */
    public static Intent buildIntent(Context context, long bid, long lessonId, long courseId, long sectionId) {
        Intent intent = new Intent(context, OutwardTrainingActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_lessonId", lessonId);
        intent.putExtra("extra_courseId", courseId);
        intent.putExtra("extra_section", sectionId);
        return intent;
    }
}
