/*
 * Pages through one category of the user's coupons in a pull-to-refresh list. The category comes
 * from the fragment arguments. loadData asks MallMgr for the page after mStartId and keeps the
 * request id, and updateList merges the matching reply from the coupon-list channel into mItems.
 * mState tracks what is in flight: 0 idle, 1 first load, 2 pull refresh and 3 load more. Refresh
 * and load-more only start from 0, and a successful trade-add message reloads from the first page.
 */
package com.dw.edu.maths.edumall.coupon;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseFragment;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.RefreshableView;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponInfoDTO;
import com.dw.edu.maths.edubean.mall.api.edu.EduCouponItemListRes;
import com.dw.edu.maths.edumall.MallEngine;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.coupon.adapter.CouponAdapter;
import com.dw.edu.maths.edumall.coupon.adapter.CouponItem;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListMoreItem;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements RefreshableView.RefreshListener {
    /**
     * Category index from the arguments; only 0, 1 and 2 map to row types (unused, used, expired)
     * in updateList.
     */
    private int mType;
    private RefreshableView mRefreshView;
    private RecyclerListView mCouponListView;

    private int mState;
    private View mLoadingView;
    private View mEmptyView;
    private CouponAdapter mCouponAdapter;
    private List<BaseItem> mItems;
    /**
     * Paging cursor: -1 requests the first page and makes updateList drop old rows, and after each
     * page it holds the cpId of that page's last coupon.
     */
    private Long mStartId = -1L;
    /**
     * True when the last page was full, which lets scrolling to the end call onMore.
     */
    private boolean mHasMore;
    /**
     * Id of the pending list request, or 0 when none is pending; the empty view's retry only
     * reloads at 0.
     */
    private int mCouponListRequestId = 0;

    public static CouponFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("extra_coupon_type", type);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout only when the base class has no rootView yet; otherwise the existing
        // view is returned.
        if (rootView == null){
            return inflater.inflate(R.layout.fragment_coupon_list_layout,container,false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initData runs before loadData so the first request uses the category from the arguments.
        initData();
        loadData(true);
    }

    private void initData(){
        Bundle bundle = getArguments();
        if (bundle != null){
            mType = bundle.getInt("extra_coupon_type");
        }

    }

    private void initViews(){
        mRefreshView = (RefreshableView)findViewById(R.id.update_bar);
        mRefreshView.setRefreshListener(this);

        mCouponListView = (RecyclerListView)findViewById(R.id.coupon_list);
        mCouponAdapter = new CouponAdapter(mCouponListView);
        mItems = new ArrayList<>();
        mCouponAdapter.setItems(mItems);

        mCouponListView.setAdapter(mCouponAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mCouponListView.setLayoutManager(manager);
        mCouponListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // Loads more when the last row is fully visible and the previous page was full.
                // onMore ignores the call unless mState is 0, so further scroll events during a
                // load send no extra request.
                if (localLinearLayoutManager.findLastCompletelyVisibleItemPosition() == (localLinearLayoutManager.getItemCount() - 1) && mHasMore) {
                    onMore();
                }
            }
        });
        mCouponListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems != null && position >= 0 && position < mItems.size()){
                    BaseItem object = mItems.get(position);
                    // Only TYPE_UNUSED coupons open a page. When their URL cannot be handled, the
                    // fallback page is opened instead.
                    if (object.itemType == CouponAdapter.TYPE_UNUSED){
                        CouponItem item = (CouponItem)object;
                        if (getActivity() != null){
                            String url = item.getUrl();
                            if (!new BTUrlHelper(getActivity()).loadBTUrl(url)){
                                new BTUrlHelper(getActivity()).goCourseDetailPage("0");
                            }
                        }
                    }
                }
            }
        });

        // Starts in state 1, which hides the refresh view until the first reply moves the fragment
        // to state 0.
        setState(1, false, true);
        mLoadingView = findViewById(R.id.progress_view);
        mEmptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/edu/coupons/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Any reply on this channel, even one for another request, hides the loading view
                // and returns to state 0, which re-enables pulling and hides the footer spinner.
                BTViewUtils.setViewGone(mLoadingView);
                setState(0,false,false);
                int requestId = message.getData().getInt("requestId", 0);
                // Only the reply to this fragment's pending request updates the list, and clearing
                // the id marks it finished.
                if (requestId != 0 && requestId == mCouponListRequestId){
                    mCouponListRequestId = 0;
                    if (isMessageOK(message)){
                        EduCouponItemListRes res = (EduCouponItemListRes) message.obj;
                        updateList( res);
                    }else {
                        showEmptyView(true);
                        if (!TextUtils.isEmpty(getErrorInfo(message))){
                            CommonUI.showError(getContext(), getErrorInfo(message));
                        }else {
                            CommonUI.showError(getContext(), message.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/mall/edu/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // After a trade is added, the list reloads from the first page without showing the
                // loading view.
                if (isMessageOK(message)){
                    mStartId = -1L;
                    loadData(false);
                }
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull only reloads when idle. Passing true as immediatelyUpdateRefreshTime makes
        // setState skip startRefresh for state 2.
        if (mState == 0) {
            setState(2, true, false);
            mStartId = -1L;
            loadData(false);
        }
    }

    private void loadData(boolean isShowLoading){

        if (isShowLoading) {
            BTViewUtils.setViewVisible(mLoadingView);
        }

        // The returned id is what the receiver later matches the reply against.
        mCouponListRequestId = MallEngine.singleton().getMallMgr().getCouponsList(mType,mStartId);
    }

    private void updateList(EduCouponItemListRes res){
        if (res == null){
            showEmptyView(false);
        }else {
            // A cursor of -1 means this reply is a first page, so earlier rows are removed.
            if (mStartId == -1L && mItems != null){
                mItems.clear();
            }

            // drop the previous end row and "load more" footer before appending the next page
            if (mItems != null && mItems.size() > 0){
                // Walks from the end, so removing by index does not shift rows not yet visited; it
                // stops after removing the TYPE_BOTTOM row, which sits just before the footer.
                for (int i = mItems.size() -1; i >= 0; i--){
                    BaseItem object = mItems.get(i);
                    if (object != null && (object.itemType == CouponAdapter.TYPE_MORE || object.itemType == CouponAdapter.TYPE_BOTTOM)){
                        mItems.remove(i);
                        if (object.itemType == CouponAdapter.TYPE_BOTTOM){
                            break;
                        }
                    }
                }
            }

            List<EduCouponInfoDTO> lists = res.getCouponItems();
            if (lists != null){
                int size = lists.size();
                // Pages hold up to 20 coupons, so a shorter page is the last one. For example, a
                // full page of 20 adds 20 rows, a TYPE_BOTTOM row and the TYPE_MORE footer; a page
                // of 7 adds 7 rows and a TYPE_BOTTOM row, with no footer.
                mHasMore = !(size < 20);
                // The empty view shows only when the first page is empty. An empty later page
                // still appends a TYPE_BOTTOM row.
                if (size == 0 && mStartId == -1) {
                    showEmptyView(false);
                    ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
                } else {
                    BTViewUtils.setViewGone(mEmptyView);
                    for (int i=0; i<size; i++){
                        EduCouponInfoDTO infoDTO = lists.get(i);
                        if (i == size - 1){
                            // The last coupon's cpId becomes the cursor for the next request.
                            mStartId = infoDTO.getCpId();
                        }
                        CouponItem item = null;
                        // The category picks the row type; any other mType adds no coupon rows but
                        // still appends the bottom row.
                        if (mType == 0 ){
                            item = new CouponItem(CouponAdapter.TYPE_UNUSED,infoDTO);
                        }else if (mType == 1){
                            item = new CouponItem(CouponAdapter.TYPE_USED,infoDTO);
                        }else if (mType == 2){
                            item = new CouponItem(CouponAdapter.TYPE_EXPIRED,infoDTO);
                        }
                        if (item != null){
                            mItems.add(item);
                        }
                    }
                    mItems.add(new BaseItem(CouponAdapter.TYPE_BOTTOM));
                    // The footer row is added only when another page may exist; its progress view
                    // is what setIsGetMore toggles.
                    if (mHasMore && mItems != null){
                        mItems.add(new OrderListMoreItem(CouponAdapter.TYPE_MORE));
                    }
                    mCouponAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Moves to state 3, which shows the footer spinner and disables pulling, then requests the
     * page after mStartId.
     */
    private void onMore(){
        if (mState == 0) {
            setState(3, false, false);
            loadData(false);
        }
    }

    /**
     * Applies a state to the refresh view. 1 hides it, and 3 shows the load-more spinner and
     * disables pulling. 2 starts the refresh animation with the inverse of isDefaultUI unless
     * immediatelyUpdateRefreshTime is true. Any other value shows the view, hides the spinner,
     * re-enables pulling and ends the refresh.
     */
    private void setState(int state, boolean immediatelyUpdateRefreshTime, boolean isDefaultUI){
        mState = state;
        if (state == 1) {
            if (mRefreshView != null) {
                mRefreshView.setVisibility(RefreshableView.GONE);
            }
        } else if (state == 3) {
            setIsGetMore(true);
            if (mRefreshView != null) {
                mRefreshView.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            if (mRefreshView != null&&!immediatelyUpdateRefreshTime) {
                mRefreshView.startRefresh(!isDefaultUI);
            }
        } else {
            if (mRefreshView != null) {
                mRefreshView.setVisibility(RefreshableView.VISIBLE);
            }
            setIsGetMore(false);
            if (mRefreshView != null) {
                mRefreshView.setRefreshEnabled(true);
                mRefreshView.finishRefresh();
            }
        }
    }

    /**
     * Toggles the progress view inside the footer row, but only when that row is on screen; an
     * off-screen footer is left as it is.
     */
    private void setIsGetMore(boolean isGetMore) {
        if (mItems != null&& mCouponListView != null) {
            int first = 0;
            LinearLayoutManager layoutManager = (LinearLayoutManager) mCouponListView.getLayoutManager();
            first += layoutManager.findFirstVisibleItemPosition();
            int count = layoutManager.getChildCount();
            int size = mItems.size();
            for (int i = 0; i < size; i++) {
                BaseItem object = mItems.get(i);
                if (object != null && object.itemType == CouponAdapter.TYPE_MORE) {
                    // Maps the list index to a child index. For example, with the first visible
                    // position 10, eight children and the footer at 15, the footer is child 5.
                    if (i >= first && i < first + count) {
                        View itemView = layoutManager.getChildAt(i - first + 0);
                        if (itemView != null) {
                            View complete = itemView.findViewById(R.id.more_item_progress);
                            if (isGetMore) {
                                if (complete != null)
                                    complete.setVisibility(View.VISIBLE);
                            } else {
                                if (complete != null)
                                    complete.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows the empty view and swallows touches beneath it. Its tap handler reloads only when no
     * request is pending, and the reload keeps the current cursor.
     */
    private void showEmptyView(boolean isNetError) {
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView,getContext(),true,
                isNetError, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mCouponListRequestId == 0){
                            BTViewUtils.setViewGone(mEmptyView);
                            loadData(false);
                        }
                    }
                });
    }
}
