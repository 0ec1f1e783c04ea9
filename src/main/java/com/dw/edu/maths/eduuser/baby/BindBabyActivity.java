/*
 * Lets the user pick the current child from a horizontal list of snapping cards and confirm that
 * choice with a server request. The list comes from the launching intent or, if that has none,
 * from a baby-list request whose reply arrives through a registered message receiver.
 * CardScaleHelper is attached only after the items are filled, and its callbacks drive the
 * selected baby, a fade-in marker and a row of page dots. Items run from a leading space card,
 * through one card per baby, to a trailing create card, so dot i belongs to item i + 1. Request
 * ids kept in fields pair each reply with the request this screen sent.
 */
package com.dw.edu.maths.eduuser.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.dialog.BTDialogV2;
import com.dw.edu.maths.baselibrary.dialog.ListDialogConfig;
import com.dw.edu.maths.baselibrary.utils.AliAnalytics;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.baselibrary.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.baby.BabyListRes;
import com.dw.edu.maths.eduuser.R;
import com.dw.edu.maths.eduuser.baby.adapter.BabyItem;
import com.dw.edu.maths.eduuser.baby.adapter.CardScaleHelper;
import com.dw.edu.maths.eduuser.baby.adapter.SelectBabyAdapter;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.eduuser.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class BindBabyActivity extends BaseActivity {
    private RecyclerListView mListView;
    private SelectBabyAdapter mAdapter;
    /**
     * Adapter items: index 0 is the TYPE_SPACE placeholder, the last item is TYPE_CREATE, and the
     * babies sit between them, so n babies give n + 2 items.
     */
    private List<BaseItem> mItems;
    private ArrayList<BabyData> mBabyList;
    private boolean mNewToMain;
    /**
     * Baby the confirm button will submit, or null when none is chosen. It is also null after
     * snapping to the create card, because that card is a BabyItem with a null baby.
     */
    private BabyData mSelectBaby = null;
    private LinearLayout dotsLL;
    private ImageView mIvBabySelect;
    /**
     * Index of the highlighted dot in dotsLL, which equals the selected item position minus 1; it
     * is -1 until the first dot is added.
     */
    private int selectIndex = -1;
    /**
     * Id of the pending change-current-baby request, or 0 when none is pending. This lets the
     * confirm button send only one request at a time, and lets the receiver drop replies to other
     * requests.
     */
    private int mRequestId = 0;
    /**
     * Id of the pending baby-list request, or 0 when none is pending; it is matched against the
     * requestId in /baby/list/get replies.
     */
    private int mBabyListRequestId = 0;
    /**
     * True while the selection marker fades in, so repeated onSelected calls do not restart the
     * fade.
     */
    private boolean mBabySelectAniming = false;
    private CardScaleHelper helper = new CardScaleHelper();
    /**
     * Largest number of babies for which dots are shown; with more babies the dot row is hidden
     * and addDot adds nothing.
     */
    private final int MAX_DOT = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eduuser_actiity_select_baby);
        initViews();
        initData();
        AliAnalytics.loginUser(getApplication());
    }

    /**
     * Bottom list with a log-out entry and a cancel entry; only type 4 leads anywhere, to the
     * confirmation dialog below.
     */
    private void showLogoutDialog() {
        ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
        builder.withTitle(getString(R.string.base_str_operate));
        builder.withCanCancel(true);
        // 4: log out item, 1: cancel item
        builder.withTypes(4, 1);
        builder.withValues(getString(R.string.eduuser_str_set_log_out),
                getString(R.string.base_str_cancel));

        BTDialogV2.showListDialogV2(this, builder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 1:
                        break;
                    case 4:
                        showLogOutDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Confirmation step: the positive button starts logout and shows a wait dialog, and the
     * /user/logout receiver registered below handles the outcome.
     */
    private void showLogOutDialog() {
        BTDialogV2.showCommonDialog(this, R.string.base_str_prompt,
                R.string.eduuser_str_set_log_out_tip, R.layout.bt_custom_hdialog,
                true, R.string.eduuser_exit, R.string.eduuser_think_more, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        UserEngine.singleton().getLoginMgr().logout();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View rightItem) {
                showLogoutDialog();
            }
        });
        TextView btnEnsure = findViewById(R.id.btn_ensure);
        dotsLL = findViewById(R.id.dots_parent);
        btnEnsure.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                AliAnalytics.logUserEventV3("Math_BindBaby", "Ensure", null, null);
                // Snapping to the create card, or having no babies, leaves mSelectBaby null, so
                // the user is asked to choose or create a baby instead.
                if (mSelectBaby == null) {
                    CommonUI.showFastTipInfo(BindBabyActivity.this, R.string.eduuser_please_choose_baby_or_create);
                    return;
                }
                // A non-zero id means a change request is still in flight; further taps do nothing
                // until the receiver resets it.
                if (mRequestId == 0) {
                    mRequestId = UserEngine.singleton().getBabyMgr().requestChangeCurrentBaby(mSelectBaby);
                    showWaitDialog();
                }
            }
        }));

        mListView = findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BindBabyActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(layoutManager);

        // CardScaleHelper reports the snapped position, the scroll state and the current position
        // while scrolling; these callbacks keep mSelectBaby, the marker image and the dots in
        // step.
        helper.setListener(new CardScaleHelper.OnScrollListener() {
            @Override
            public void onSelected(int position) {
                if (mItems == null) {
                    return;
                }

                int size = mItems.size();
                // Position 0 is the space card and has no baby; positions out of range are ignored
                // as well.
                if (position < 1 || position >= size) {
                    return;
                }

                BaseItem item = mItems.get(position);
                // The create card is also a BabyItem, so snapping to it sets mSelectBaby to null.
                if (item instanceof BabyItem) {
                    mSelectBaby = ((BabyItem) item).baby;
                    if (!mBabySelectAniming) {
                        // Fades the marker in over 500 ms and keeps it opaque afterwards through
                        // setFillAfter; the listener sets mBabySelectAniming for the length of the
                        // run.
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mBabySelectAniming = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mBabySelectAniming = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        mIvBabySelect.clearAnimation();
                        mIvBabySelect.setAnimation(animation);
                    }
                }
            }

            @Override
            public void onScroll(int state) {
                switch (state) {
                    // 1: dragging
                    case 1:
                        // While the user drags, the marker fades out over 500 ms and stays hidden
                        // until the next snap fades it back in.
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        mIvBabySelect.clearAnimation();
                        mIvBabySelect.setAnimation(animation);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolling(int lastSelectedPosition) {
                // Dots are offset by one from items. For example, when position 3 becomes current
                // and selectIndex is 1, dot 1 goes back to the default drawable and dot 2 gets the
                // selected one. Position 0 is skipped, and nothing changes while the dot row is
                // hidden.
                if (lastSelectedPosition != selectIndex + 1 && lastSelectedPosition >= 1) {
                    if (BTViewUtils.isViewVisible(dotsLL)) {
                        if (dotsLL.getChildAt(selectIndex) != null) {
                            dotsLL.getChildAt(selectIndex).setBackground(getResources().getDrawable(R.drawable.eduuser_dots_default));
                        }
                        int currentIndex = lastSelectedPosition - 1;
                        if (dotsLL.getChildAt(currentIndex) != null) {
                            dotsLL.getChildAt(currentIndex).setBackground(getResources().getDrawable(R.drawable.eduuser_dots_select));
                        }
                        selectIndex = lastSelectedPosition - 1;
                    }
                }
            }
        });


        mIvBabySelect = findViewById(R.id.iv_baby_select);
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // Unchecked cast of the list put in by buildIntent; a missing extra leaves mBabyList
            // null, which starts a network fetch below.
            mBabyList = (ArrayList<BabyData>) data.getSerializableExtra("extra_baby_list");
            mNewToMain = data.getBooleanExtra("extra_new_to_main", false);
        }
        mAdapter = new SelectBabyAdapter(this, mListView);
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);

        mListView.setAdapter(mAdapter);
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Request code 171 is the one onActivityResult handles.
                AliAnalytics.logUserEventV3("Math_BindBaby", "Click_AddBaby", null, null);
                // The analytics event above fires for any tapped card, but only the create card
                // opens CreateBabyActivity.
                if (mItems.get(position) != null && mItems.get(position).itemType == SelectBabyAdapter.TYPE_CREATE) {
                    Intent intent = CreateBabyActivity.buildIntent(BindBabyActivity.this, false, false);
                    BindBabyActivity.this.startActivityForResult(intent, 171);
                }
            }
        });


        // Without a list from the intent, a waiting dialog is shown and the /baby/list/get
        // receiver later fills the items and attaches the helper. With a list, the same two steps
        // run 300 ms later through the list view's queue.
        if (mBabyList == null) {
            showBTWaittingDialog();
            mBabyListRequestId = UserEngine.singleton().getBabyMgr().requestBabyList();
        } else {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateList(mBabyList);
                    helper.attachToRecyclerView(mListView);
                }
            }, 300L);
        }
    }

    /**
     * Rebuilds the items as the space card, one card per baby, then the create card, adds one dot
     * per baby and preselects the first entry. With a null or empty list, item 1 is the create
     * card, so mSelectBaby becomes null.
     */
    private void updateList(ArrayList<BabyData> babyList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        BabyItem space = new BabyItem(null, SelectBabyAdapter.TYPE_SPACE);
        mItems.add(space);

        if (babyList != null) {
            // More than MAX_DOT babies hides the dot row before any dot is added, so addDot then
            // adds none; for example, 11 babies give no dots.
            if (babyList.size() > MAX_DOT) {
                BTViewUtils.setViewGone(dotsLL);
            }
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                BabyItem item = new BabyItem(baby, SelectBabyAdapter.TYPE_BABY);
                mItems.add(item);
                addDot(i);
            }
        }

        BabyItem create = new BabyItem(null, SelectBabyAdapter.TYPE_CREATE);
        mItems.add(create);
        // Always true: the space card and at least the create card are present, so index 1 exists
        // and holds a BabyItem.
        if (mItems.get(1) instanceof BabyItem) {
            mSelectBaby = ((BabyItem) mItems.get(1)).baby;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mListView.smoothScrollToPosition(0);
    }

    /**
     * Appends a 6 dp square dot to dotsLL, but only while the row is visible. Dot 0 is drawn
     * selected and sets selectIndex to 0; later dots get a 12 dp start margin and the default
     * drawable. The layout params are read after addView so that the parent's LinearLayout params
     * exist to be edited.
     */
    private void addDot(int i) {
        if (BTViewUtils.isViewVisible(dotsLL)) {
            View childView = new View(this);
            dotsLL.addView(childView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            params.width = ScreenUtils.dp2px(this, 6f);
            params.height = ScreenUtils.dp2px(this, 6f);
            if (i != 0) {
                params.setMarginStart(ScreenUtils.dp2px(this, 12f));
                childView.setBackground(getResources().getDrawable(R.drawable.eduuser_dots_default));
            } else {
                childView.setBackground(getResources().getDrawable(R.drawable.eduuser_dots_select));
                selectIndex = 0;
            }
        }
    }

    /**
     * Builds the extras that initData reads. A null list makes the screen fetch the babies itself,
     * and newToMain decides whether a successful bind opens the main tab page or just returns
     * RESULT_OK.
     */
    public static Intent buildIntent(Context context, ArrayList<BabyData> babyJsonList, boolean newToMain) {
        Intent intent = new Intent(context, BindBabyActivity.class);
        intent.putExtra("extra_baby_list", babyJsonList);
        intent.putExtra("extra_new_to_main", newToMain);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the create card (request 171) that carry data are handled.
        if (requestCode == 171 && resultCode == RESULT_OK && data != null) {
            BabyData babyData = (BabyData) data.getSerializableExtra("extra_baby_data");
            // 列表为空时，重新添加占位item和添加宝宝item
            if (mItems == null || mItems.isEmpty()) {
                mItems = new ArrayList<>();
                mItems.add(new BabyItem(null, SelectBabyAdapter.TYPE_SPACE));
                mItems.add(new BabyItem(null, SelectBabyAdapter.TYPE_CREATE));
            }

            BabyItem babyItem = new BabyItem(babyData, SelectBabyAdapter.TYPE_BABY);
            mSelectBaby = babyItem.baby;
            // The new baby goes in at index 1, right after the space card, and becomes the
            // selected baby.
            mItems.add(1, babyItem);
            // The size counts the space and create cards, so more than MAX_DOT + 2 items means
            // more than 10 babies; for example, 11 babies make 13 items and hide the dots.
            if (mItems.size() > MAX_DOT + 2) {
                BTViewUtils.setViewGone(dotsLL);
            }

            // Passing 1 appends an unselected dot with a start margin at the end of the row;
            // nothing is added while the dots are hidden.
            addDot(1);

            if (mAdapter != null) {
                mListView.smoothScrollToPosition(0);
                // The adapter refresh runs 100 ms after the scroll back to the start is requested.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "Math_BindBaby";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/study/baby/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies are matched by requestId, so 0 or an id that is not this screen's
                // pending one is dropped. A match clears mRequestId, so the confirm button can
                // send again.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                mRequestId = 0;
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // On success, the first-time flow opens the main tab page for the current user
                    // id; otherwise the caller receives RESULT_OK. Both paths close this screen.
                    if (mNewToMain) {
                        long uid = UserEngine.singleton().getUserMgr().getUID();
                        BTUrlHelper btUrlHelper = new BTUrlHelper(BindBabyActivity.this);
                        btUrlHelper.goToMainTabPage(uid, false, -1);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Server error text is shown when present; otherwise the error shown comes
                    // from the code in arg1.
                    if (!TextUtils.isEmpty(BindBabyActivity.this.getErrorInfo(msg))) {
                        CommonUI.showError(BindBabyActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(BindBabyActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // Clears the whole activity stack before starting the login screen with the math
                // login type.
                ActivityStack.clearActivity();
                Intent intent = LoginActivity.buildIntent(BindBabyActivity.this, LoginActivity.LOGIN_TYPE_MATH);
                startActivity(intent);
            }
        });

        registerMessageReceiver("/baby/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Same request-id matching as the change receiver, applied to the pending
                // baby-list request.
                if (requestId == 0 || requestId != mBabyListRequestId) {
                    return;
                }
                mBabyListRequestId = 0;
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    BabyListRes babyListRes = (BabyListRes) msg.obj;
                    if (babyListRes != null) {
                        ArrayList<BabyData> res = babyListRes.getList();
                        // The baby manager narrows the fetched list. If nothing remains, the user
                        // is sent to create a baby and this screen closes. A failed reply or a
                        // null body only hides the dialog.
                        mBabyList = UserEngine.singleton().getBabyMgr().filterBabyList(res);
                        if (mBabyList == null || mBabyList.isEmpty()) {
                            Intent intent = CreateBabyActivity.buildIntent(BindBabyActivity.this, true, true);
                            startActivity(intent);
                            finish();
                        } else {
                            updateList(mBabyList);
                            helper.attachToRecyclerView(mListView);
                        }
                    }
                }
            }
        });
    }
}
