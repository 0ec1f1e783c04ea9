/*
 * Runs the course tab. onViewCreated builds the list and sends the home page request through the
 * course manager, keeping the returned id in mRequestId. The answer arrives as a message on the
 * receiver registered for the request path. Only the message whose id matches the pending one is
 * handled: it clears the id, hides the loading view and rebuilds mItems through updateList.
 * Failures show an error and, when no rows are shown, a retry empty view that reloads only while
 * no request is pending.
 */
package com.dw.edu.maths.edustudy.tabcourse;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edubean.sell.SellHomePage;
import com.dw.edu.maths.edubean.sell.SellHomePageCourse;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.engine.StudyEngine;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTabBannerHolder;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTabBannerItem;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTabCourseItem;
import com.dw.edu.maths.edustudy.tabcourse.adapter.CourseTitleItem;
import com.dw.edu.maths.edustudy.tabcourse.adapter.TabCourseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Course" tab: the course sale home from /edu/sell/home/page/get, shown as a title, the
 * banners, a sub title, one row per course and a bottom row. A course row opens its page.
 */
public class CourseFragment extends BaseFragment {

    private RecyclerListView mListView;
    private View mLoadingView;
    private View mEmptyView;
    private TabCourseAdapter mAdapter;
    private List<BaseItem> mItems;
    private CourseTabBannerHolder mBannerHolder;
    private BTUrlHelper mBtUrlHelper;

    /**
     * Id of the pending home page request; 0 means none.
     */
    private int mRequestId = 0;

    public static CourseFragment newInstance() {
        Bundle bundle = new Bundle();
        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A root view already held by the base class is returned instead of inflating a new one.
        if (rootView == null) {
            return inflater.inflate(R.layout.fragment_course_tab, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtUrlHelper = new BTUrlHelper(this);
        mLoadingView = findViewById(R.id.progress_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);

        mListView = (RecyclerListView) findViewById(R.id.list_view_course_tab);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TabCourseAdapter(mListView, this);
        mItems = new ArrayList<>();
        // The list is handed to the adapter once here; updateList later clears and refills this
        // same list in place rather than calling setItems again.
        mAdapter.setItems(mItems);
        mListView.setAdapter(mAdapter);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Rejects positions outside mItems, such as -1 for a row the list no longer
                // tracks.
                if (position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item instanceof CourseTabCourseItem) {
                    CourseTabCourseItem courseItem = (CourseTabCourseItem) item;
                    // A course without a url still logs the click but opens nothing.
                    if (!TextUtils.isEmpty(courseItem.getUrl())) {
                        mBtUrlHelper.loadBTUrl(courseItem.getUrl());
                    }
                    AliAnalytics.logStudyEventV3(getPageName(), "Click", courseItem.getLogTrackInfoV2(), null);
                }
            }
        });
        // The first request starts as soon as the views exist; the receiver from
        // onRegisterMessageReceiver handles the answer.
        loadData();
    }

    private void loadData() {
        BTViewUtils.setViewVisible(mLoadingView);
        // The returned id lets the receiver match the answer. It stays non-zero until that answer
        // arrives, and this blocks retries from the empty view.
        mRequestId = StudyEngine.singleton().getCourseMgr().requestEduSellHomePage();
    }

    /**
     * The adapter hands over every banner holder it binds, so the latest one follows the page's
     * pause and resume.
     */
    public void setBannerListener(CourseTabBannerHolder bannerHolder) {
        mBannerHolder = bannerHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The holder only exists after the adapter has handed over a bound banner row, so it can
        // be null here, for example on the first resume.
        if (mBannerHolder != null) {
            mBannerHolder.startAutoScroll();
        }
        if (mAdapter != null) {
            // Passed on to the adapter on every resume, including the first, when the list may
            // still be empty.
            mAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner scrolling stops while the page is paused; onResume starts it again.
        if (mBannerHolder != null) {
            mBannerHolder.stopAutoScroll();
        }
    }

    @Override
    public String getPageName() {
        return "Math_Tab_Course";
    }

    private void updateList(SellHomePage homePage) {
        // Rows are rebuilt in display order: title, banner, sub title with course rows, then the
        // bottom row. For example, a page with a title, no banners, two courses and no course
        // title gives title, course, course, bottom.
        mItems.clear();
        if (homePage != null) {
            if (!TextUtils.isEmpty(homePage.getTitle())) {
                mItems.add(new CourseTitleItem(TabCourseAdapter.TYPE_TITLE, homePage.getTitle()));
            }
            if (homePage.getBanners() != null && !homePage.getBanners().isEmpty()) {
                mItems.add(new CourseTabBannerItem(TabCourseAdapter.TYPE_BANNER, homePage.getBanners()));
            }
            List<SellHomePageCourse> courses = homePage.getCourses();
            if (courses != null && !courses.isEmpty()) {
                if (!TextUtils.isEmpty(homePage.getCourseTitle())) {
                    mItems.add(new CourseTitleItem(TabCourseAdapter.TYPE_SUB_TITLE, homePage.getCourseTitle()));
                }
                for (SellHomePageCourse course : courses) {
                    // Null courses are skipped, so there can be fewer course rows than entries in
                    // the list.
                    if (course != null) {
                        mItems.add(new CourseTabCourseItem(TabCourseAdapter.TYPE_COURSE_ITEM, getContext(), course));
                    }
                }
            }
            // The bottom row is added for any non-null page. Even a page with no title, banners or
            // courses yields one row, so the empty view stays hidden.
            mItems.add(new BaseItem(TabCourseAdapter.TYPE_BOTTOM_EMPTY));
        }
        mAdapter.notifyDataSetChanged();
        // Only a null page leaves mItems empty here; it shows the empty view in its non-network
        // variant.
        if (mItems.isEmpty()) {
            showEmptyView(false);
        } else {
            BTViewUtils.setViewGone(mEmptyView);
        }
    }

    /**
     * netError selects the empty view's network error variant; the click handler retries the
     * request.
     */
    private void showEmptyView(boolean netError) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, getContext(), true, netError, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // A tap while a request is pending does nothing, so repeated taps never send a
                // second request.
                if (mRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    loadData();
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/sell/home/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The request id travels in the message data; a message without one reads as 0.
                int requestId = message.getData().getInt("requestId", 0);
                // Answers without an id, or for a request other than the pending one, are ignored.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Clearing the id first re-enables the empty view's retry.
                mRequestId = 0;
                BTViewUtils.setViewGone(mLoadingView);
                if (isMessageOK(message)) {
                    Response response = (Response) message.obj;
                    // A successful answer without SellHomePage data is treated as a null page,
                    // which empties the list and shows the empty view.
                    if (response != null && response.data instanceof SellHomePage) {
                        updateList((SellHomePage) response.data);
                    } else {
                        updateList(null);
                    }
                } else {
                    // The message's error text is used when present; otherwise message.arg1 is
                    // passed to showError.
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(getContext(), getErrorInfo(message));
                    } else {
                        CommonUI.showError(getContext(), message.arg1);
                    }
                    // Rows from an earlier load stay on screen after a failed reload; the retry
                    // view only appears when nothing is shown.
                    if (mItems.isEmpty()) {
                        showEmptyView(true);
                    }
                }
            }
        });
    }
}
