/*
 * Shows the user's babies in a list, loads it through the baby manager and keeps it in step with
 * broadcast messages. initData reads the allow-change, allow-edit and allow-add flags, builds the
 * adapter over the shared mItems list and starts the list request. The "/baby/list/get" reply then
 * fills mItems through updateList, with the current baby first. Tapping another baby asks for
 * confirmation and sends a change-current-baby request, and the reply re-marks the selection. Both
 * requests store their id in mRequestId, so only one is tracked at a time and replies with any
 * other id are ignored.
 */
package com.dw.edu.maths.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.eduuser.baby.adapter.BabyItem;
import com.dw.edu.maths.baby.adapter.MyBabyListAdapter;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.BabyDataRes;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.baby.CreateBabyActivity;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.main.adapter.MoreBabyAdapter;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个宝宝的列表
 */
public class MyBabyListActivity extends BaseActivity {

    /**
     * Intent extra keys read by initData; each defaults to true when absent, and buildIntent sets
     * all three.
     */
    public static final String EXTRA_ALLOW_CHANGE = "EXTRA_ALLOW_CHANGE";
    public static final String EXTRA_ALLOW_EDIT = "EXTRA_ALLOW_EDIT";
    public static final String EXTRA_ALLOW_ADD = "EXTRA_ALLOW_ADD";

    public long mUid = -1;

    public TitleBarV1 mTitleBar;
    public RecyclerListView mListView;
    public MyBabyListAdapter mAdapter;
    public View mLoadingView;
    public View mEmptyView;

    /**
     * Backing list shared with mAdapter through setItems, so the in-place edits below plus a
     * notify call are what refresh the rows.
     */
    public List<BaseItem> mItems;

    /**
     * Id of the one pending baby-manager request, or 0 when none; the reply handlers compare
     * against it and reset it to 0.
     */
    public int mRequestId = 0;

    public boolean mAllowChange;
    public boolean mAllowEdit;
    public boolean mAllowAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_baby_list);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request that is still pending, with a non-zero id, is cancelled when the screen
        // is destroyed.
        if (mRequestId != 0) {
            UserEngine.singleton().getBabyMgr().cancelRequest(mRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 170 is the one used when the title bar's right item opens
        // CreateBabyActivity; the created baby comes back as the "extra_baby_data" serializable
        // extra and is appended.
        if (requestCode == 170 && resultCode == Activity.RESULT_OK) {
            BabyData babyData = (BabyData) data.getSerializableExtra("extra_baby_data");
            onAddBaby(babyData);
        } else if (requestCode == 187 && resultCode == 2748){
            long bid = data.getLongExtra("extra_bid", -1);
            onDeleteBaby(bid);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // A missing requestId reads as 0, and 0 never matches, because mRequestId is 0
                // only when nothing is pending.
                int requestId = data.getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    // The loading view is hidden on both outcomes; on success the list is read
                    // from the temp manager's cached baby list, not from the message.
                    ViewUtils.setViewGone(mLoadingView);
                    if (isMessageOK(msg)) {
                        ArrayList<BabyData> list = BTEngine.singleton().getTempMgr().getBabyList();
                        updateList(list);
                    } else {
                        // The server's error text is preferred, with the error code in arg1 as the
                        // fallback; after either one, the empty view with its retry click is
                        // shown.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MyBabyListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MyBabyListActivity.this, msg.arg1);
                        }
                        showEmptyView(true);
                    }
                }
            }
        });
        registerMessageReceiver("/edu/course/study/baby/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // Each BabyItem is re-flagged so only the one whose babyId equals bid is selected.
                // Rows keep their positions, so the new current baby is not moved to the top as
                // updateList would do.
                long bid = data.getLong("extra_bid", -1L);
                if (requestId != 0 && requestId == mRequestId) {
                    mRequestId = 0;
                    // The wait dialog opened by showChangeBabyDialog closes whatever the outcome,
                    // but the selection changes only on success.
                    hideWaitDialog();
                    if (isMessageOK(msg)) {
                        if (mItems != null) {
                            for (BaseItem item : mItems) {
                                if (item instanceof BabyItem) {
                                    ((BabyItem) item).isSelected = bid == ((BabyItem) item).babyId;
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });

        registerMessageReceiver("/baby/info/and/relationship/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Update and delete messages are not tied to mRequestId, so changes made from
                // other screens also reach this list.
                if (isMessageOK(msg)) {
                    BabyDataRes babyDataRes = (BabyDataRes) msg.obj;
                    if(babyDataRes != null && babyDataRes.getBabyData() != null){
                        BabyData babyData = babyDataRes.getBabyData();
                        onBabyInfoUpdate(babyData);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/info/relationship/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long bid = data.getLong("extra_bid", -1L);
                    onBabyDelete(bid);
                }
            }
        });
    }

    /**
     * Removes the first BabyItem whose babyId equals bid and notifies only that position; the
     * break ends the loop right after removal, so index i stays valid. Nothing happens when mItems
     * is null or no item matches.
     */
    public final void onBabyDelete(long bid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof BabyItem) {
                    BabyItem babyItem = (BabyItem) item;
                    if (babyItem.babyId == bid) {
                        mItems.remove(i);
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Finds the row by babyId, lets BabyItem.update refresh it in place and notifies that
     * position. getBID() is boxed, so it is null-checked before the comparison unboxes it.
     */
    public final void onBabyInfoUpdate(BabyData babyData) {
        if (babyData != null && babyData.getBID() != null && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof BabyItem) {
                    BabyItem babyItem = (BabyItem) item;
                    if (babyItem.babyId == babyData.getBID()) {
                        babyItem.update(babyData);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    public final void initViews() {
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                Intent intent = CreateBabyActivity.buildIntent(MyBabyListActivity.this, false, false);
                startActivityForResult(intent, 170);
            }
        });
        mListView = (RecyclerListView) findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The click position is range-checked against mItems before the item is read.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item instanceof BabyItem) {
                    BabyItem babyItem = (BabyItem) item;
                    long id = babyItem.babyId;
                    // A switch is offered only when changing is allowed and the tapped baby is not
                    // already current; tapping the current baby does nothing.
                    if (mAllowChange && id != UserEngine.singleton().getBabyMgr().getCurrentBid()) {
                        showChangeBabyDialog(id, babyItem.nickName);
                    }
                }
            }

        });
        mLoadingView = findViewById(R.id.progress);
        ViewUtils.setOnTouchListenerReturnTrue(mLoadingView);
        mEmptyView = findViewById(R.id.empty_view);
        ViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
    }

    public final void showChangeBabyDialog(final long top_bid, String topName) {
        String message = getString(R.string.set_to_current_baby_with_name, topName);
        BTDialogV2.showCommonDialog(this, getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog, true,
                getString(R.string.str_confirm), getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The change request's id replaces mRequestId, so a list load still
                        // pending at that moment has its reply ignored.
                        mRequestId = UserEngine.singleton().getBabyMgr().requestChangeCurrentBaby(top_bid);
                        showBTWaittingDialog(false);

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to true; with no intent at all, the three flags keep Java's
            // default of false.
            mAllowChange = intent.getBooleanExtra(EXTRA_ALLOW_CHANGE, true);
            mAllowEdit = intent.getBooleanExtra(EXTRA_ALLOW_EDIT, true);
            mAllowAdd = intent.getBooleanExtra(EXTRA_ALLOW_ADD, true);
        }
        mUid = UserEngine.singleton().getUserMgr().getUID();
        // The anonymous subclass supplies the edit action, opening BabyInfoEditActivity for that
        // bid under request code 187.
        mAdapter = new MyBabyListAdapter(this, mListView) {
            @Override
            public void onBabyItemEditClick(long bid) {
                Intent intent = BabyInfoEditActivity.buildIntent(MyBabyListActivity.this, bid);
                startActivityForResult(intent, 187);
            }
        };
        // mItems is created empty and handed to the adapter before the request, so no rows show
        // until the reply arrives.
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);
        mListView.setAdapter(mAdapter);
        // Without add permission, the right title item that opens the create screen is removed.
        if (!mAllowAdd) {
            mTitleBar.removeRight();
        }
        mRequestId = UserEngine.singleton().getBabyMgr().requestBabyList();
    }

    /**
     * Rebuilds mItems in place from the server list. Each BabyData becomes a BabyItem carrying
     * mAllowEdit; the current baby is inserted at index 0 and marked selected, and the others are
     * appended unselected. For example, babies [A, B, C] with B current yield [B, A, C]. A null or
     * empty list leaves mItems empty and hands over to showEmptyView.
     */
    public final void updateList(List<BabyData> list) {
        if (mItems == null) {
            mItems = new ArrayList<>();
            mAdapter.setItems(mItems);
        } else {
            mItems.clear();
        }
        if (list != null && !list.isEmpty()) {
            for (BabyData babyData : list) {
                BabyItem item = new BabyItem(babyData, MoreBabyAdapter.TYPE_BABY);
                item.allowEdit = mAllowEdit;
                long bid = item.babyId;
                if (bid == UserEngine.singleton().getBabyMgr().getCurrentBid()) {
                    mItems.add(0, item);
                    item.isSelected = true;
                } else {
                    mItems.add(item);
                    item.isSelected = false;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mItems.isEmpty()) {
            showEmptyView(false);
        }
    }

    public final void onDeleteBaby(long bid) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
            }

        }

    }

    /**
     * Appends the new baby at the end rather than the top, notifies just that position, scrolls to
     * it and hides the empty view; a null result is ignored.
     */
    public final void onAddBaby(BabyData babyData) {
        if (babyData != null) {
            BabyItem item = new BabyItem(babyData, MyBabyListAdapter.TYPE_BABY);
            mItems.add(item);
            item.allowEdit = mAllowEdit;
            if (mAdapter != null) {
                mAdapter.notifyItemInserted(mItems.size() - 1);
            }
            mListView.scrollToPosition(mItems.size() - 1);
            ViewUtils.setViewGone(mEmptyView);
        }

    }

    /**
     * The empty view's click retries the list load only when no request is pending, so repeated
     * taps cannot start a second request while one is outstanding.
     */
    public final void showEmptyView(boolean show) {
        BTViewUtils.setClickableEmptyViewVisible(mEmptyView, this, true,
                show, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AopLog.autoLog(v);
                        if (mRequestId == 0) {
                            ViewUtils.setViewGone(mEmptyView);
                            mRequestId = UserEngine.singleton().getBabyMgr().requestBabyList();
                            ViewUtils.setViewVisible(mLoadingView);
                        }
                    }
                });
    }

    /**
     * The parameter order (change, add, edit) differs from the constant order; each value goes
     * under its own key, so only call sites must follow this order.
     */
    public static Intent buildIntent(Context context, boolean allowChange, boolean allowAdd, boolean allowEdit) {
        Intent intent = new Intent(context, MyBabyListActivity.class);
        intent.putExtra(EXTRA_ALLOW_CHANGE, allowChange);
        intent.putExtra(EXTRA_ALLOW_ADD, allowAdd);
        intent.putExtra(EXTRA_ALLOW_EDIT, allowEdit);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_My_BabyList";
    }
}
