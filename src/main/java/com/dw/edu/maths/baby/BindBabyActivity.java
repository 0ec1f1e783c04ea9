/*
 * Lets a signed-in user pick which baby to bind as the current one, or create a new one, before
 * going on. The baby list comes in through the launch intent and is turned into `mItems`, where
 * baby rows alternate with separator rows. Taps on the list set `mSelectBaby`, and a newly created
 * baby comes back through `onActivityResult`. The ensure button sends a change request whose id is
 * stored in `mRequestId`. The "/edu/course/study/baby/change" message carrying that id then either
 * moves on or shows an error. The title bar's right item leads to a logout menu, and the
 * "/user/logout" message sends the user to login.
 */
package com.dw.edu.maths.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baby.adapter.BabyItem;
import com.dw.edu.maths.baby.adapter.SelectBabyAdapter;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dialog.BTDialogV2;
import com.dw.edu.maths.dialog.ListDialogConfig;
import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.login.LoginActivity;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.TitleBarV1;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.view.recyclerview.OnItemClickListener;
import com.dw.edu.maths.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class BindBabyActivity extends BaseActivity {
    /**
     * The baby the ensure button will bind. It stays null until a row is tapped or a baby is
     * created, and the ensure button refuses to send while it is null.
     */
    public BabyData mSelectBaby = null;
    public ArrayList<BabyData> mBabyList;

    public RecyclerListView mListView;
    public TextView mCreateTv;
    public TextView mEnsureBtn;
    public TitleBarV1 mTitleBar;

    public boolean mNewToMain;
    public SelectBabyAdapter mAdapter;
    /**
     * Rows shown by the adapter: `BabyItem` rows with `BaseItem(1)` separators between them. It is
     * changed in place and followed by `notifyDataSetChanged`.
     */
    public List<BaseItem> mItems;
    /**
     * Id of the pending change-current-baby request. 0 means none is pending. It is set on send
     * and reset when the matching reply arrives, so repeated taps cannot send a second request.
     */
    public int mRequestId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiity_select_baby);
        initViews();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from `CreateBabyActivity` carrying data is handled; a cancelled
        // create leaves the list and selection unchanged.
        if(requestCode == ACT_REQ_BABY_CREATE && resultCode == RESULT_OK && null != data){
            BabyData babyData = (BabyData)data.getSerializableExtra("extra_baby_data");
            if(mItems == null) {
                mItems = new ArrayList<>();
            }
            // The new baby becomes the only selected row, so every existing baby row is cleared
            // first.
            for(int i = 0; i < mItems.size(); i++){
                if(mItems.get(i) instanceof BabyItem){
                    BabyItem babyItem = (BabyItem) mItems.get(i);
                    babyItem.isSelected = false;
                }
            }
            BabyItem item = new BabyItem(babyData, 0);
            item.isSelected = true;
            mSelectBaby = item.baby;
            mItems.add(0,item);
            // A separator goes at index 1 only when older rows follow. For example, [A, sep, B]
            // becomes [N, A, sep, B] and then [N, sep, A, sep, B]. An empty list becomes just [N].
            if(mItems.size() > 1){
                mItems.add(1,new BaseItem(1));
            }
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
                // Scrolls to the top so the newly added, selected baby is visible.
                mListView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/edu/course/study/baby/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final int requestId = msg.getData().getInt("requestId", 0);
                // Replies for other requests (other ids, or 0) are ignored. Resetting to 0 first
                // lets the user retry after a failure.
                if(requestId != 0 && requestId == mRequestId){
                    mRequestId = 0;
                    hideWaitDialog();
                    if(isMessageOK(msg)) {
                        // The launch flag decides where success leads: opening the main tabs for
                        // the current user, or returning RESULT_OK to the caller.
                        if (mNewToMain) {
                            Intent intent =
                                    MainTabActivity.buildIntent(BindBabyActivity.this,
                                            BTEngine.singleton().getUserMgr().getUID(),false);
                            startActivity(intent);
                            BindBabyActivity.this.finish();
                        } else {
                            setResult(RESULT_OK);
                            BindBabyActivity.this.finish();
                        }
                    }else {
                        // Prefers the server's error text; when that is empty it falls back to the
                        // code in `msg.arg1`.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(BindBabyActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(BindBabyActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Sent once logout completes: every activity is cleared and only the login screen
                // is started.
                BindBabyActivity.this.hideBTWaittingDialog();
                ActivityStack.clearActivity();
                Intent intent = LoginActivity.buildIntent(BindBabyActivity.this);
                startActivity(intent);
            }
        });
    }

    public final void showLogoutDialog()  {
        ListDialogConfig.Builder dlgBuilder = new ListDialogConfig.Builder();
        dlgBuilder.withTitle(getString(R.string.str_operate));
        dlgBuilder.withCanCancel(true);
        // Type values pair with the labels below in order: 4 is the logout entry, 1 is cancel.
        dlgBuilder.withTypes(4, 1);
        dlgBuilder.withValues(getString(R.string.str_set_log_out),getString(R.string.str_cancel));
        BTDialogV2.showListDialogV2(this, dlgBuilder.build(), new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // 4 为退出登录项，1 为取消
                if(type == 4) {
                    showLogOutDialog();
                }
            }
        });
    }

    /**
     * Confirmation step before logging out. The positive button starts the logout and shows a wait
     * dialog, and the "/user/logout" receiver takes over from there.
     */
    public final void showLogOutDialog(){
        BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_set_log_out_tip,
                R.layout.bt_custom_hdialog, true,R.string.exit, R.string.think_more, new BTDialogV2.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getLoginMgr().logout();
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    public final void initViews(){
        mTitleBar = (TitleBarV1)findViewById(R.id.title_bar);
        // The title bar's right item opens the logout menu.
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                showLogoutDialog();
            }
        });

        mEnsureBtn = (TextView)findViewById(R.id.btn_ensure);
        mCreateTv = (TextView)findViewById(R.id.select_create_baby);
        mCreateTv.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                Intent intent = CreateBabyActivity.buildIntent(BindBabyActivity.this,false,false);
                // The result is handled in `onActivityResult` under `ACT_REQ_BABY_CREATE`.
                startActivityForResult(intent,ACT_REQ_BABY_CREATE);
            }
        }));
        mEnsureBtn.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                if(mSelectBaby == null) {
                    CommonUI.showFastTipInfo(BindBabyActivity.this, R.string.please_choose_baby_or_create);
                } else {
                    // Guarded by `mRequestId` so that only one change request is in flight; the
                    // message receiver clears it when the reply arrives.
                    if (mRequestId == 0) {
                        mRequestId = BTEngine.singleton().getBabyMgr().requestChangeCurrentBaby(mSelectBaby);
                        showWaitDialog();
                    }
                }
            }
        }));
        mListView = (RecyclerListView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
    }

    public final void initData(){
        Intent intent = getIntent();
        if(null != intent) {
            // May be null when the extra is missing; `updateList` then leaves the list empty.
            mBabyList = (ArrayList<BabyData>)intent.getSerializableExtra(INTENT_EXTRA_BABY_LIST);
            mNewToMain = intent.getBooleanExtra(INTENT_EXTRA_NEW_TO_MAIN,false);
        }

        // The adapter and its item list must exist before `updateList` runs, because `updateList`
        // fills `mItems` and notifies `mAdapter`.
        mAdapter = new SelectBabyAdapter(BindBabyActivity.this,mListView);
        mItems = new ArrayList<>();
        mAdapter.setItems(mItems);
        mListView.setAdapter(mAdapter);

        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Ignores positions outside the current list.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                for(int i = 0; i < mItems.size(); i++){
                    BaseItem item = mItems.get(i);
                    if(item instanceof BabyItem){
                        BabyItem babyItem = (BabyItem)item;
                        // Marks only the tapped baby row as selected and records its baby; every
                        // other baby row is deselected.
                        babyItem.isSelected = (i==position) ? true :false;
                        if (i == position) {
                            mSelectBaby = babyItem.baby;
                        }
                    }
                }
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        updateList(mBabyList);
    }

    /**
     * Rebuilds `mItems` from `babyList`, with a separator after every baby except the last. For
     * example, 3 babies give 5 rows: baby, sep, baby, sep, baby. A null or empty list gives no
     * rows, and no row starts out selected.
     */
    public final void updateList(ArrayList<BabyData> babyList){
        if(mItems == null){
            mItems = new ArrayList<>();
        }else{
            mItems.clear();
        }

        if(babyList != null){
            for(int i = 0; i < babyList.size(); i++){
                BabyData babyData = babyList.get(i);
                BabyItem item = new BabyItem(babyData, 0);
                mItems.add(item);
                // No separator after the last baby.
                if(i != babyList.size()-1){
                    mItems.add(new BaseItem(1));
                }
            }
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Intent extra keys read by `initData` and written by `buildIntent`.
     */
    public static final String INTENT_EXTRA_BABY_LIST = "extra_baby_list";
    public static final String INTENT_EXTRA_NEW_TO_MAIN = "extra_new_to_main";
    /**
     * Request code used for `CreateBabyActivity`, matched in `onActivityResult`.
     */
    public static final int ACT_REQ_BABY_CREATE = 0x0AB;

    /**
     * `newToMain` true makes a successful bind open `MainTabActivity`; false makes it finish with
     * RESULT_OK.
     */
    public static Intent buildIntent(Context context, ArrayList<BabyData> babyList, boolean newToMain) {
        Intent intent = new Intent(context, BindBabyActivity.class);
        intent.putExtra(INTENT_EXTRA_BABY_LIST,babyList);
        intent.putExtra(INTENT_EXTRA_NEW_TO_MAIN,newToMain);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Math_BindBaby";
    }
}
