/*
 * Shows a learning map as a vertical list: it asks StudyEngine's course manager for the current
 * baby's study map, and the reply comes back as a message matched by request id, which is turned
 * into list items one map entry at a time. renderMapItem turns each entry into a unit header, a
 * left or right lesson, a review or a medal item, using counters on the fragment that must be
 * reset before each rebuild. After the rebuild, a header with progress totals goes at the top and
 * the avatar is placed on the furthest item with finished work. Scrolling fades in the title bar,
 * slides a reminder view in or out, and shows an unlock button when a locked lesson or review is
 * on screen.
 */
package com.dw.edu.maths.main.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edubean.course.api.CourseLevel;
import com.dw.edu.maths.edubean.course.api.CourseStudyMap;
import com.dw.edu.maths.edubean.course.api.CourseStudyMapItem;
import com.dw.edu.maths.edubean.course.api.CourseStudyMapRes;
import com.dw.edu.maths.edubean.medal.api.Medal;
import com.dw.edu.maths.edubean.medal.api.MedalCollect;
import com.dw.edu.maths.edubean.member.IMember;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.CourseDetailActivity;
import com.dw.edu.maths.main.fragment.adapter.newmap.MapHeaderItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.MapNewAdapter;
import com.dw.edu.maths.main.fragment.adapter.newmap.MedalItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.ReviewCourseItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.SectionItem;
import com.dw.edu.maths.main.fragment.adapter.newmap.UnitHeaderItem;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.baselibrary.view.recyclerview.ScrollYLinearLayoutManager;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class LearnMapNewFragment extends BaseFragment {
    public static final String EXTRA_COURSE_ID = "extra_course_id";
    public static final String EXTRA_LESSON_ID = "extra_lesson_id";
    public View mLoadingView;
    public View mEmptyView;
    public RecyclerListView mListView;
    public ScrollYLinearLayoutManager mLayoutManager;
    public MapNewAdapter mMapNewAdapter;
    /**
     * Id of the map request in flight, as returned by requestCourseStudyMap; the response listener
     * sets it back to 0, so 0 means no request is pending, and onResume and the empty-view retry
     * both test for that.
     */
    public int mRequestId = 0;
    /**
     * Baby id the map was last requested for; onResume compares it with the current baby to decide
     * whether to reload.
     */
    public long mBid;

    public int mSnowIndex = 0;//雪花索引
    public int mSectionIndex = 0;//科目索引 一个科目索引加一
    public int mDecorateIndex = 0;//leftRight视图装饰索引
    public int mAllCourseNum = 0;//课程课数量
    public int mDoneCourseNum = 0;//学完的课程数量

    /**
     * Backing list for the adapter, created in onActivityCreated and cleared and refilled by
     * updateList; indices in it are the adapter positions used by displayAvatar and
     * checkDisplayPurchaseBtn.
     */
    public List<BaseItem> mItems;
    /**
     * Index in mItems of the item that shows the avatar, recomputed after each rebuild.
     */
    public int mAvatarPosition = 0;

    //TitlleBar设置
    public TextView mCompleteStatusTv;
    public TitleBarV1 mTitleBar;
    /**
     * Shared title-bar background whose alpha follows the scroll offset; it starts at 0, so the
     * bar is transparent at the top of the list.
     */
    public ColorDrawable mTitleBarBgDrawable;

    public TextView mTvUnlockAllCourse;
    public View mRemindView;
    /**
     * Together with showAnimation, these flags make each slide animation start once per direction
     * change instead of on every scroll callback.
     */
    public boolean hideAnimating;
    public boolean showAnimation;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static LearnMapNewFragment newInstance() {
        Bundle args = new Bundle();

        LearnMapNewFragment fragment = new LearnMapNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout only when the base class holds no rootView; otherwise the existing
        // view is returned as is.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_new_learnmap_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onViewCreated has already run initViews, so mMapNewAdapter and mListView exist here;
        // mItems is created at this point, so any method that reads mItems assumes this step has
        // run.
        super.onActivityCreated(savedInstanceState);
        mItems = new ArrayList<>();
        mMapNewAdapter.setItems(mItems);
        mListView.setAdapter(mMapNewAdapter);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        //切换宝贝时对地图进行刷新
        boolean reload = false;
        // A different current baby means the map on screen belongs to someone else, so everything
        // is reloaded with the loading view.
        long curBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
        if (mBid != curBid) {
            mBid = curBid;
            reload = true;
            loadData();
            BTEngine.singleton().getTempMgr().setMapReLoad(false);
        } else {
            // Without a baby switch, the map is refreshed quietly once five minutes (300000 ms)
            // have passed since the stored last refresh time, and only if no request is pending.
            // For example, a gap of 299999 ms does nothing, while 300000 ms refreshes. Counters
            // are reset first so the coming rebuild starts from zero.
            if (mBid != -1L && System.currentTimeMillis() - StudyEngine.singleton().getStudySpMgr().getCourseSp().getLastMapRefreshTime() >= 5 * 60 * 1000
                    && mRequestId == 0) {
                reload = true;
                initData();
                BTEngine.singleton().getTempMgr().setMapReLoad(false);
                refresh();
            }
        }

        // The temp manager's reload flag is used only when neither branch above already sent a
        // request; each path clears the flag so it cannot cause a second request later.
        if (isVisible() && !reload && BTEngine.singleton().getTempMgr().isMapReLoad()) {
            BTEngine.singleton().getTempMgr().setMapReLoad(false);
            refresh();
        }
    }

    //重置地图计数
    public final void initData() {
        mSnowIndex = 0;
        mSectionIndex = 0;
        mAllCourseNum = 0;
        mDoneCourseNum = 0;
        mAvatarPosition = 0;
    }

    //在指定位置显示头像
    public final void showNewAvatar(int mAvatarPosition) {
        displayAvatar(mAvatarPosition, true);
    }

    /**
     * The parameter has the same name as the field and hides it, so the position passed in is the
     * one used. Out-of-range positions are ignored, each item type has its own avatar setter, and
     * only that one row is redrawn.
     */
    public final void displayAvatar(int mAvatarPosition, boolean display) {
        if (mAvatarPosition < 0 || mAvatarPosition >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(mAvatarPosition);
        if (item instanceof MapHeaderItem) {
            MapHeaderItem item1 = (MapHeaderItem) item;
            item1.setShowAvatar(display);
        } else if (item instanceof SectionItem) {
            SectionItem item1 = (SectionItem) item;
            item1.setShowAvatar(display);
        } else if (item instanceof MedalItem) {
            MedalItem item1 = (MedalItem) item;
            item1.setShowAvatarContainer(display);
        } else if (item instanceof UnitHeaderItem) {
            UnitHeaderItem item1 = (UnitHeaderItem) item;
            item1.setShowAvatarContainer(display);
        } else if (item instanceof ReviewCourseItem) {
            ReviewCourseItem item1 = (ReviewCourseItem) item;
            item1.setShowAvatarContainer(display);
        }

        if (mMapNewAdapter != null) {
            mMapNewAdapter.notifyItemChanged(mAvatarPosition);
        }
    }

    /**
     * Scans from the end and returns the last lesson, unit header or review whose done count is
     * above 0. Header and medal items are skipped. With no progress it returns 0, which is the map
     * header when a level exists. For example, [header, unit(done 2), section(done 1),
     * section(done 0)] gives 2.
     */
    public final int newFindAvatarPosition() {
        int position = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item instanceof SectionItem) {
                boolean courseLearn = ((SectionItem) item).getCourseDoneSum() > 0;
                if (courseLearn) {
                    return i;
                }
            } else if (item instanceof UnitHeaderItem) {
                boolean courseLearn = ((UnitHeaderItem) item).getCourseLearnSum() > 0;
                if (courseLearn) {
                    return i;
                }
            } else if (item instanceof ReviewCourseItem) {
                boolean courseLearn = ((ReviewCourseItem) item).courseDoneSum > 0;
                if (courseLearn) {
                    return i;
                }
            }
        }
        return position;
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/edu/course/study/map/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply is handled only if its requestId is non-zero and equals the pending one,
                // so replies to older, replaced requests are dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    if (isMessageOK(msg)) {
                        ViewUtils.setViewGone(mLoadingView);
                        CourseStudyMapRes studyMapRes = (CourseStudyMapRes) msg.obj;
                        // A successful reply with no body shows the empty view in its non-error
                        // form.
                        if (studyMapRes != null) {
                            updateList(studyMapRes);
                        } else {
                            showEmptyView(false);
                        }
                    } else {
                        ViewUtils.setViewGone(mLoadingView);
                        // The server's error text is shown when there is one; otherwise the code
                        // in arg1 is used.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });

        registerMessageReceiver("/edu/course/section/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // arg1 of 0 is treated as success; a new map request replaces mRequestId, so any
                // earlier reply still in flight is ignored.
                if (msg.arg1 == 0) {
                    //重新加载map
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestCourseStudyMap(mBid);
                }
            }
        });
        // Baby profile changes redraw only the avatar row; the check guards only the upper bound
        // of mAvatarPosition.
        registerMessageReceiver("/baby/info/and/relationship/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                //刷新头像所在项
                if (mMapNewAdapter != null && mAvatarPosition < mItems.size()) {
                    mMapNewAdapter.notifyItemChanged(mAvatarPosition);
                }
            }
        });

        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A paid order may unlock lessons, so on success (arg1 of 0) the map is requested
                // again, replacing mRequestId.
                if (msg.arg1 == 0) {
                    //重新加载map
                    mRequestId = StudyEngine.singleton().getCourseMgr().requestCourseStudyMap(mBid);
                }
            }
        });
    }

    public final void initViews() {
        mLoadingView = findViewById(R.id.progress_view);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mListView = (RecyclerListView) findViewById(R.id.list_learn_map);
        // The adapter is built here but gets its list and is attached to mListView only in
        // onActivityCreated.
        mMapNewAdapter = new MapNewAdapter(mListView, this);
        mLayoutManager = new ScrollYLinearLayoutManager(getContext());
        mListView.setLayoutManager(mLayoutManager);

        mRemindView = findViewById(R.id.view_right_remind);
        mCompleteStatusTv = (TextView) findViewById(R.id.tv_complete_status);
        mTvUnlockAllCourse = (TextView) findViewById(R.id.tv_unlock_all_course);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.main_color));

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The title bar reaches full opacity after one sixth of the screen height. For
                // example, with a 1920 px screen the limit is 320, so scrollY 160 gives
                // 160*255/320 = 127 and anything from 320 up gives 255; a negative scrollY is
                // clamped to 0.
                int scrollY = mLayoutManager.getScrollY();
                int limit = ScreenUtils.getScreenHeight(getContext()) / 6;
                int alpha = 255;
                if (scrollY <= limit) {
                    alpha = scrollY * 255 / limit;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                onScrollAlphaChanged(mTitleBar, alpha);
                changeRemindView(dy, scrollY);
                //检测是否展示购买按钮
                checkDisplayPurchaseBtn();
            }
        });

        // mutate() keeps the alpha changes on this drawable instead of on state shared with other
        // drawables; this drawable replaces the solid color set just above.
        mTitleBarBgDrawable = new ColorDrawable(Color.parseColor("#E7EDFF"));
        mTitleBarBgDrawable.mutate().setAlpha(0);
        mTitleBar.setTitleBarBackgroundDrawable(mTitleBarBgDrawable);
    }

    /**
     * 检查是否显示付费按钮
     */
    public final void checkDisplayPurchaseBtn() {
        // When nothing is laid out these positions are -1, so the loop below does not run and the
        // button is hidden.
        final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        boolean hasLocked = false;
        if (mItems != null) {
            for (int i = firstVisibleItemPosition; i >= 0 && i <= lastVisibleItemPosition; i++) {
                if (i < mItems.size()) {
                    BaseItem item = mItems.get(i);
                    if (item instanceof SectionItem) {
                        // hasLocked is overwritten by each lesson, unit header or review in view,
                        // and the loop stops at the first locked one, so the result is whether any
                        // visible one of them is locked; other item types leave it unchanged.
                        hasLocked = ((SectionItem) item).isLock();
                    } else if (item instanceof UnitHeaderItem) {
                        hasLocked = ((UnitHeaderItem) item).isLock();
                    } else if (item instanceof ReviewCourseItem) {
                        hasLocked = ((ReviewCourseItem) item).lock;
                    }
                    if (hasLocked) {
                        break;
                    }
                }
            }
            showPurchaseBtn(hasLocked);
        }
    }

    /**
     * Full reload: resets counters, takes the current baby id, sends the request, then shows the
     * loading view over the list and hides any empty view.
     */
    public final void loadData() {
        initData();
        mBid = UserEngine.singleton().getBabyMgr().getCurrentBid();
        refresh();
        ViewUtils.setViewVisible(mLoadingView);
        ViewUtils.setViewGone(mEmptyView);
        ViewUtils.setViewVisible(mListView);
    }

    public final void refresh() {
        mRequestId = StudyEngine.singleton().getCourseMgr().requestCourseStudyMap(mBid);
    }

    public final void onScrollAlphaChanged(TitleBarV1 titleBarV1, int alpha) {
        mTitleBarBgDrawable.mutate().setAlpha(alpha);
        titleBarV1.setTitleBarBackgroundDrawable(mTitleBarBgDrawable);
        // The title text fades in with the background, in a dark gray (51, 51, 51) whose alpha
        // matches the bar's.
        titleBarV1.setTitleTextColor(Color.argb(alpha, 51, 51, 51));
    }

    public final void changeRemindView(int dy, int scrollY) {
        // Near the top (within one sixth of the screen) and moving back up, the reminder slides
        // out; past that point and moving down, it slides in. The view is left visible in both
        // cases, and setFillAfter keeps it in the animation's end position.
        if (dy < 0 && scrollY < (ScreenUtils.getScreenHeight(getContext()) / 6)) {
            //向上滑动
            if (!hideAnimating) {
                hideAnimating = true;
                showAnimation = false;
                ViewUtils.setViewVisible(mRemindView);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                // Cancels any slide still running so the new one starts from a clean state.
                mRemindView.clearAnimation();
                mRemindView.startAnimation(animation);
            }
        } else if (dy > 0 && scrollY > (ScreenUtils.getScreenHeight(getContext()) / 6)) {
            //向下滑动
            if (!showAnimation) {
                showAnimation = true;
                hideAnimating = false;

                ViewUtils.setViewVisible(mRemindView);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                mRemindView.clearAnimation();
                mRemindView.startAnimation(animation);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Math_Tab_Map";
    }

    public final void updateList(@androidx.annotation.NonNull CourseStudyMapRes studyMapRes) {
        // Totals and the snow and section counters restart for each rebuild; mDecorateIndex is not
        // reset here.
        this.mAllCourseNum = 0;
        this.mDoneCourseNum = 0;
        this.mSnowIndex = 0;
        this.mSectionIndex = 0;
        CourseStudyMap studyMap = studyMapRes.getStudyMap();
        if (studyMap != null) {
            if (mItems != null) {
                mItems.clear();
            }
            List<CourseStudyMapItem> items = studyMap.getItems();
            if (items != null) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    boolean isFirst = i == 0;
                    boolean isLast = i == size - 1;
                    // isFirst decides whether the first unit header gets a spacer before it, and
                    // isLast is passed to review and medal items.
                    renderMapItem(items.get(i), isFirst, isLast);
                }
            }
            CourseLevel level = studyMap.getLevel();
            if (level != null) {
                mTitleBar.setTitleText(level.getTitle());
                //地图头部
                MapHeaderItem headerItem = new MapHeaderItem(MapNewAdapter.TYPE_MAP_HEADER, level, false);
                headerItem.setCompleteNum(this.mDoneCourseNum);
                headerItem.setCourseSum(this.mAllCourseNum);
                if (mItems != null) {
                    mItems.add(0, headerItem);
                }
            }
            // Places the avatar on the furthest item with progress; with no level, there is no
            // header, and position 0 is the first map item.
            mAvatarPosition = newFindAvatarPosition();
            showNewAvatar(mAvatarPosition);

            if (mMapNewAdapter != null) {
                mMapNewAdapter.notifyDataSetChanged();
            }

            //检测是否展示购买按钮
            checkDisplayPurchaseBtn();
            // Progress text is built from the same done and total counts given to the header.
            String headerInfo = getString(R.string.course_progress,
                    mDoneCourseNum, mAllCourseNum);
            mCompleteStatusTv.setText(headerInfo);
        } else {
            showEmptyView(false);
        }
    }


    public final void showPurchaseBtn(boolean show) {
        if (show) {
            ViewUtils.setViewVisible(mTvUnlockAllCourse);
            // A new click listener replaces the old one each time the button is shown; a tap opens
            // course details if the fragment still has a context.
            mTvUnlockAllCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AopLog.autoLog(v);
                    if (getContext() != null) {
                        getContext().startActivity(CourseDetailActivity.buildIntent(getContext(), CourseDetailActivity.FROM_COURSE_OTHER));
                    }
                }
            });
        } else {
            ViewUtils.setViewGone(mTvUnlockAllCourse);
        }
    }

    /**
     * type = 0;是课程
     * type = 1;是勋章
     * type = 2;复习课
     */
    public final void renderMapItem(CourseStudyMapItem studyMapItem, boolean isFirst, boolean isLast) {
        // Entries with a null type or a type other than 0, 1 or 2 add nothing.
        Integer type = studyMapItem.getType();
        if (type != null) {
            String data = studyMapItem.getData();
            if (type == 0) {
                //渲染课程数据
                CourseLessonItem courseLessonItem = null;
                try {
                    // Bad JSON is swallowed and leaves the item null, so that entry is skipped
                    // with no counter changed.
                    courseLessonItem = GsonUtil.createGson().fromJson(data, CourseLessonItem.class);
                } catch (JsonSyntaxException e) {
                }
                if (null == courseLessonItem) {
                    return;
                }

                // A missing lock status counts as locked; only status 1 is locked otherwise.
                boolean lock = courseLessonItem.getLockStatus() == null ? true : courseLessonItem.getLockStatus() == 1;
                // A mSectionIndex of 0 means this is the first lesson on the map or the first
                // after a review or medal, so it becomes a unit header. Later lessons alternate by
                // parity: 1 goes right (TYPE_SECTION_RIGHT), 2 left (TYPE_SECTION_LEFT), 3 right,
                // and so on.
                if (mSectionIndex == 0) {
                    //第一节课 展示title
                    if (!isFirst) {
                        //在每个UnitHeaderItem的前方添加一个间隔
                        mItems.add(new BaseItem(MapNewAdapter.TYPE_NOT_FIRST_UNIT_HEADER));
                    }
                    // After the unit header mSectionIndex becomes 1, so the next lesson goes to
                    // the right branch below.
                    mItems.add(new UnitHeaderItem(MapNewAdapter.TYPE_UNIT_FIRST_HEADER, mSnowIndex, lock, isFirst, courseLessonItem, false));
                    mSectionIndex += 1;
                } else {
                    boolean isLeft = mSectionIndex % 2 == 0;
                    if (isLeft) {
                        //左转
                        mItems.add(new SectionItem(MapNewAdapter.TYPE_SECTION_LEFT, mSnowIndex, true, lock, courseLessonItem, false, mDecorateIndex));
                    } else {
                        //右转
                        mItems.add(new SectionItem(MapNewAdapter.TYPE_SECTION_RIGHT, mSnowIndex, false, lock, courseLessonItem, false, mDecorateIndex));
                    }
                    // mDecorateIndex counts only left and right lessons and keeps growing across
                    // units.
                    mDecorateIndex++;
                    mSectionIndex += 1;
                }
                mAllCourseNum++;
                // A lesson counts as done when its done-section amount is non-null and equals its
                // section amount; for example, 3 of 3 counts, while 2 of 3 or a null amount does
                // not.
                if (courseLessonItem.getDoneSectionAmount() != null && courseLessonItem.getDoneSectionAmount().equals(courseLessonItem.getSectionAmount())) {
                    mDoneCourseNum++;
                }
            } else if (2 == type) {
                //Review课程
                //渲染课程数据
                CourseLessonItem courseLessonItem = null;
                try {
                    courseLessonItem = GsonUtil.createGson().fromJson(data, CourseLessonItem.class);
                } catch (JsonSyntaxException e) {
                }
                if (null == courseLessonItem) {
                    return;
                }

                // Same rule as for lessons: a null lock status or a status of 1 both give true.
                // The result goes to ReviewCourseItem as its isLock argument.
                boolean lock = courseLessonItem.getLockStatus() == null ? true : courseLessonItem.getLockStatus() == 1;
                // The snow index goes up before the lessons that follow; the review item itself is
                // not given it.
                mSnowIndex++;
                // The side flag is true when mSectionIndex is odd. For example, a unit header
                // (index 1) then one right lesson (index 2) gives false. Setting mSectionIndex to
                // 0 afterwards makes the next lesson start a new unit header.
                ReviewCourseItem reviewCourseItem = new ReviewCourseItem(MapNewAdapter.TYPE_NEW_SECTION_TAIL, mSectionIndex % 2 == 0 ? false : true, isLast, courseLessonItem, lock, false);
                mItems.add(reviewCourseItem);
                this.mSectionIndex = 0;
                // Reviews count toward the map totals just like lessons.
                mAllCourseNum++;
                if (courseLessonItem.getDoneSectionAmount() != null && courseLessonItem.getDoneSectionAmount().equals(courseLessonItem.getSectionAmount())) {
                    mDoneCourseNum++;
                }
            } else if (1 == type) {
                MedalCollect medalCollect = null;
                try {
                    medalCollect = GsonUtil.createGson().fromJson(data, MedalCollect.class);
                } catch (JsonSyntaxException e) {
                }
                //渲染勋章数据
                if (medalCollect != null && medalCollect.getMedalId() != null) {
                    // A medal is added only when its id is present and the medal manager knows it;
                    // otherwise the snow and section counters are left as they were, so following
                    // lessons continue the current unit.
                    Medal medal = StudyEngine.singleton().getMedalMgr().getMedal(medalCollect.getMedalId());
                    if (medal != null) {
                        // A missing status is treated as 0, and only status 1 marks the medal as
                        // collected. Medals are not counted in the course totals.
                        int status = medalCollect.getStatus() == null ? 0 : medalCollect.getStatus();
                        MedalItem medalItem = new MedalItem(MapNewAdapter.TYPE_MAP_SECTION_TAIL, mSectionIndex % 2 != 0, isLast, medal, status, false);
                        medalItem.collectTime = medalCollect.getCollectTime();
                        medalItem.setCollect(status == 1);
                        mItems.add(medalItem);
                        mSnowIndex++;
                        // As with reviews, resetting mSectionIndex makes the next lesson open a
                        // new unit.
                        this.mSectionIndex = 0;
                    }
                }
            }
        }
    }

    public final void showEmptyView(boolean error) {
        // The unlock button is hidden with the list so it cannot point at a map that is not shown.
        ViewUtils.setViewGone(mListView);
        ViewUtils.setViewGone(mTvUnlockAllCourse);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, getContext(), true, error, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Retry runs only while no request is pending, so repeated taps do not send
                // duplicate requests.
                if (mRequestId == 0) {
                    ViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }
}
