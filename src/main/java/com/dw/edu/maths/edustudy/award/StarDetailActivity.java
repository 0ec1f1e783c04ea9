/*
 * Shows a paged history of star records in a pull-to-refresh list with a load-more footer. Pages
 * are fetched by cursor through the study engine and answered on a registered message path. Each
 * reply is matched to the stored request id, then turned into rows by updateList, which also
 * records the next cursor and whether more pages exist. mState lets a refresh or a load-more start
 * only from STATE_NORMAL, and every reply on that path sets it back. Scrolling until the last row
 * is fully visible asks for the next page while mHasMore is set.
 */
package com.dw.edu.maths.edustudy.award;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.utils.BTDateUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.RefreshableView;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.award.api.AwardStarCollectionRecord;
import com.dw.edu.maths.edubean.base.PageResult;
import com.dw.edu.maths.edubean.base.Response;
import com.dw.edu.maths.edustudy.R;
import com.dw.edu.maths.edustudy.award.adapter.StarDetailAdapter;
import com.dw.edu.maths.edustudy.award.adapter.StarDetailItem;
import com.dw.edu.maths.edustudy.engine.StudyEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StarDetailActivity extends BaseActivity implements RefreshableView.RefreshListener {

    private RecyclerListView mStarDetailListView;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_REFRESH = 2;
    private static final int STATE_MORE = 3;

    private View mLoadingView;
    private View mEmptyView;
    private RefreshableView mUpdateBar;
    private StarDetailAdapter mStarDetailAdapter;
    /**
     * This is the list given to the adapter. Every change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<BaseItem> mItems;
    /**
     * Holds one of the STATE_ constants. onDoRefresh and onMore only act when it is STATE_NORMAL,
     * which keeps a second page request from starting while one is running.
     */
    private int mState;
    private boolean mHasMore;
    /**
     * 0 means the next request fetches the first page. It is reset by refresh and set from each
     * non-null page.
     */
    private long mCursor = 0;
    /**
     * 0 means no request is waiting; replies with another id are ignored.
     */
    private int mStarDetailListRequestId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edustudy_activity_star_detail_activity);
        initViews();
        // initViews must run first: it creates mItems and puts the screen in STATE_LOADING before
        // the first request goes out.
        loadData(true);
    }

    private void initViews() {
        mStarDetailListView = findViewById(R.id.star_detail_list);
        mStarDetailAdapter = new StarDetailAdapter(mStarDetailListView);

        mItems = new ArrayList<>();

        mStarDetailAdapter.setItems(mItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mStarDetailListView.setAdapter(mStarDetailAdapter);
        mStarDetailListView.setLayoutManager(layoutManager);

        mStarDetailListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastCompletelyVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
                // Fires only when the final row, which is the footer when more pages exist, is
                // fully on screen. For example, with 21 items, last fully visible position 20
                // triggers it. Repeated scroll events are harmless because onMore checks mState.
                if (lastCompletelyVisibleItemPosition == lm.getItemCount() - 1) {
                    if (mHasMore) {
                        onMore();
                    }
                }

            }
        });

        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        // STATE_LOADING hides the refresh bar until the first reply sets STATE_NORMAL.
        setState(STATE_LOADING, false, true);

    }

    /**
     * Item types used here: TYPE_STAR_ITEM for record rows, TYPE_BOTTOM for the single trailing item
     * after the records, TYPE_MORE for the load-more footer. A null or empty page on the first load
     * shows the empty view. On a later load it removes the footer and stops paging.
     */
    private void updateList(PageResult<AwardStarCollectionRecord> pageResult) {
        // A null page on the first load leaves mHasMore and the adapter untouched. On a later load
        // the cursor is kept, because this branch returns before the cursor update at the end.
        if (pageResult == null) {
            if (mCursor == 0) {
                showEmptyView(false);
            } else {
                setIsGetMore(false);

                if (mItems != null && mItems.size() > 0) {
                    // Scans from the end and removes only the last footer found.
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        if(item == null) {
                            continue;
                        }
                        if(item.itemType == StarDetailAdapter.TYPE_MORE) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }

                mHasMore = false;
                mStarDetailAdapter.notifyDataSetChanged();
                return;
            }

        } else {

            List<AwardStarCollectionRecord> recordList = pageResult.getList();
            if (recordList != null && recordList.size() != 0) {
                int count = recordList.size();
                // The first page, whether from the start or a refresh, replaces all existing rows.
                if (mCursor == 0) {
                    if (mItems != null) {
                        mItems.clear();
                    }
                }

                // 删除已经存在的item
                if (mItems != null && mItems.size() > 0) {
                    // Every footer and bottom marker is removed, so after the append the order is
                    // records, then one bottom marker, then the footer if needed.
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (item.itemType == StarDetailAdapter.TYPE_MORE) {
                            mItems.remove(i);
                        } else if (item.itemType == StarDetailAdapter.TYPE_BOTTOM) {
                            mItems.remove(i);
                        }
                    }
                }

                mHasMore = pageResult.isMore();

                for (int i = 0; i < count; i++) {
                    AwardStarCollectionRecord record = recordList.get(i);
                    if (record == null) {
                        continue;
                    }
                    String content = record.getTitle();
                    String time = null;
                    Date createTime = record.getCreateTime();
                    if (createTime != null) {
                        // Records with no create time get a null time string.
                        time = BTDateUtils.getDateFormat(createTime, "MM月dd日 HH:mm");
                    }

                    // A null quantity gives a null label. A negative quantity uses the negative
                    // format with its absolute value; for example -3 passes 3.
                    Integer quantityObj = record.getQuantity() == null ? -1 : record.getQuantity();
                    String quantity = null;
                    if (record.getQuantity() != null) {
                        if (quantityObj >= 0) {
                            quantity = getResources().getString(R.string.edustudy_star_number_format, quantityObj);
                        } else {
                            quantity = getResources().getString(R.string.edustudy_star_negative_number_format, -quantityObj);
                        }
                    }

                    StarDetailItem item = new StarDetailItem(StarDetailAdapter.TYPE_STAR_ITEM, content, time, quantity);
                    mItems.add(item);
                }

                BaseItem item = new BaseItem(StarDetailAdapter.TYPE_BOTTOM);
                mItems.add(item);
            } else {
                if (mCursor == 0) {
                    if (mItems != null) {
                        mItems.clear();
                    }
                    // mHasMore is cleared here, so no footer is appended below.
                    mHasMore = false;
                    showEmptyView(false);
                } else {
                    setIsGetMore(false);
                    if (mItems != null && mItems.size() > 0) {
                        for (int i = mItems.size() - 1; i >= 0; i--) {
                            BaseItem item = mItems.get(i);
                            if(item == null) {
                                continue;
                            }
                            if (item.itemType == StarDetailAdapter.TYPE_MORE) {
                                mItems.remove(i);
                                break;
                            }
                        }
                    }
                    mStarDetailAdapter.notifyDataSetChanged();
                    mHasMore = false;
                }
            }

            // The footer is added after the bottom marker, so it is always the last row while more
            // pages exist.
            if (mHasMore) {
                if (mItems != null) {
                    mItems.add(new BaseItem(StarDetailAdapter.TYPE_MORE));
                }
            }
            mStarDetailAdapter.notifyDataSetChanged();

            // A null cursor from the server becomes 0, so the next request asks for the first page
            // again.
            mCursor = pageResult.getCursor() != null ? pageResult.getCursor() : 0;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // Pull-to-refresh is ignored while any request is in flight.
        if (mState == STATE_NORMAL) {
            // silent is true, so startRefresh is not called from here.
            setState(STATE_REFRESH, true, false);
            // A reset cursor makes updateList replace the whole list with the fresh first page.
            mCursor = 0;
            loadData(false);
        }
    }

    private void setState(int state, boolean silent, boolean showLoading) {
        mState = state;
        // Only STATE_NORMAL makes the refresh bar visible again, finishes the refresh and
        // re-enables it. STATE_MORE disables refresh while a page loads.
        if (state == STATE_LOADING) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == STATE_MORE) {
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == STATE_REFRESH) {
            if (mUpdateBar != null && !silent) {
                mUpdateBar.startRefresh(!showLoading);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    private void onMore() {

        // This guard drops extra triggers from the scroll listener while a page is loading.
        if (mState == STATE_NORMAL) {
            setState(STATE_MORE, false, false);
            loadData(false);
        }

    }

    private void loadData(boolean isLoading) {
        // Reads mCursor at call time, so callers must set the cursor before calling.
        mStarDetailListRequestId = StudyEngine.singleton().getCourseMgr().requestStarCollectionList(mCursor);
        if (isLoading) {
            BTViewUtils.setViewVisible(mLoadingView);
        }
        BTViewUtils.setViewGone(mEmptyView);
    }

    private void setIsGetMore(boolean isGetMore) {
        // Does nothing until initViews has created the list and mItems.
        if (mItems == null || mStarDetailListView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mStarDetailListView.getLayoutManager();
        // The footer's view is found by its offset from the first visible position. For example,
        // first visible 5, 4 children and the footer at 7 gives child 2. An off-screen footer is
        // left alone.
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if(item == null) {
                continue;
            }
            if (item.itemType == StarDetailAdapter.TYPE_MORE) {
                if (i >= startPosition && i < startPosition + childCount) {
                    View childView = layoutManager.getChildAt(i - startPosition);
                    if (childView != null) {
                        View moreProgress = childView.findViewById(R.id.more_item_progress);
                        if (isGetMore) {
                            if (moreProgress != null) {
                                moreProgress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (moreProgress != null) {
                                moreProgress.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/award/star/collection/record/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset for every reply on this path, before the id check, so even an
                // ignored reply ends a refresh or load-more.
                setState(STATE_NORMAL, false, false);
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0 || requestId != mStarDetailListRequestId) {
                    return;
                }
                // Cleared so a repeated reply is ignored, and so the empty-view retry below can
                // tell that nothing is pending.
                mStarDetailListRequestId = 0;

                BTViewUtils.setViewGone(mLoadingView);
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Response response = (Response) msg.obj;
                    // A successful reply whose data is not a PageResult leaves the list unchanged.
                    if (response.data instanceof PageResult) {
                        PageResult<AwardStarCollectionRecord> pageResult = (PageResult<AwardStarCollectionRecord>) response.data;
                        updateList(pageResult);

                    }
                } else {
                    // On failure the empty view is shown even if rows are already listed; the
                    // error path passes true, while updateList passes false for an empty result.
                    showEmptyView(true);
                    String errorMsg = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        CommonUI.showError(StarDetailActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(StarDetailActivity.this, msg.arg1);
                    }

                }
            }
        });
    }

    private void showEmptyView(boolean isShow) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true, isShow, getString(R.string.edustudy_none_star_detail), R.drawable.ic_empty_net_error, R.drawable.edustudy_ic_star_empty, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                // A retry is allowed only when no request is waiting. It reloads with the current
                // cursor and shows the loading view.
                if (mStarDetailListRequestId == 0) {
                    BTViewUtils.setViewGone(mEmptyView);
                    loadData(true);
                }
            }
        });
    }
}
