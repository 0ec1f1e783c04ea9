/*
 * Shows the result screen after a payment succeeds. It reads the sku and order id from the intent,
 * asks the member manager for the teacher assigned to that sku, and fills in the course date and
 * mWeChatId from the reply. Three buttons open the order details, open the main tab screen, or
 * copy the id to the clipboard and launch another app by package name. If the copy button is
 * tapped before the id has arrived, it repeats the request and sets mAutoJumpWeChat, so the reply
 * handler does the jump itself.
 */
package com.dw.edu.maths.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseActivity;
import com.dw.edu.maths.dto.member.IMember;
import com.dw.edu.maths.dto.member.Teacher;
import com.dw.edu.maths.dto.member.TeacherRes;
import com.dw.edu.maths.engine.BTEngine;
import com.dw.edu.maths.main.MainTabActivity;
import com.dw.edu.maths.util.CommonUI;
import com.dw.edu.maths.view.TitleBarV1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    public Long mSku;
    public Long mOrderId;

    public String mWeChatId;

    public TextView mTvTeacherWeChat;
    public TextView mTvCourseTime;

    public TextView mTvGoWeChat;
    public TextView mTvViewOrder;
    public TextView mTvBackToMain;

    /**
     * Id of the pending teacher request; it is 0 when none is pending, and the reply handler
     * resets it to 0.
     */
    public int mTeacherInfoRequestId = 0;
    /**
     * Set only when the copy button is tapped before the id is known; it makes the next reply that
     * carries an id call goWeChat.
     */
    public boolean mAutoJumpWeChat = false;

    public static Intent buildIntent(Context context, Long sku, Long orderId) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("extra_sku", sku);
        // The key "extra_order_od" must match the one read in initData.
        intent.putExtra("extra_order_od", orderId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_layout);
        initData();
        // initViews must run before loadData, since the reply handler writes into the TextViews it
        // looks up.
        initViews();
        loadData();
    }

    @Override
    public String getPageName() {
        return "Math_Pay_Result";
    }

    public final void initViews() {
        mTvTeacherWeChat = (TextView) findViewById(R.id.tv_teacher_weChat);
        mTvCourseTime = (TextView) findViewById(R.id.tv_course_time);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                onBackPressed();
            }
        });

        mTvGoWeChat = (TextView) findViewById(R.id.tv_go_weChat);
        mTvGoWeChat.setOnClickListener(this);

        mTvViewOrder = (TextView) findViewById(R.id.tv_view_order);
        mTvViewOrder.setOnClickListener(this);

        mTvBackToMain = (TextView) findViewById(R.id.tv_back_main);
        mTvBackToMain.setOnClickListener(this);
    }

    /**
     * The id is copied before the launch so the user can paste it in the opened app.
     * getLaunchIntentForPackage returns null when the package is not installed. A missing
     * clipboard service, or any exception thrown here, shows the go_weChat_error toast.
     */
    public final void goWeChat() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                //COPY
                ClipData myClip = ClipData.newPlainText("simple_text", mWeChatId);
                cm.setPrimaryClip(myClip);
                //JUMP WX
                Intent weChatIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                startActivity(weChatIntent);
            } else {
                ToastUtils.show(PaySuccessActivity.this, R.string.go_weChat_error);
            }
        } catch (Exception e) {
            ToastUtils.show(PaySuccessActivity.this, R.string.go_weChat_error);
        }
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1 for the sku or the order id.
            mSku = intent.getLongExtra("extra_sku", -1);
            mOrderId = intent.getLongExtra("extra_order_od", -1);
        }
    }

    public final void loadData() {
        showBTWaittingDialog();
        // The waiting dialog shown above is closed by the reply handler that matches this id.
        mTeacherInfoRequestId = BTEngine.singleton().getMemberMgr().getDistributionTeacher(mSku);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver(IMember.APIPATH_EDU_COURSE_ORDER_PAY_GET, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Replies carrying another request id, or none, are ignored.
                if (requestId != 0 && requestId == mTeacherInfoRequestId) {
                    mTeacherInfoRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        TeacherRes teacherRes = (TeacherRes) msg.obj;
                        if (teacherRes != null) {
                            Teacher teacher = teacherRes.getTeacher();
                            if (teacher != null) {
                                Date courseDate = teacherRes.getStartTime();
                                if (courseDate != null) {
                                    String simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(courseDate);
                                    mTvCourseTime.setText(getString(R.string.course_time, simpleDate));
                                }
                                mWeChatId = teacher.getWeChatId();
                                // An empty id leaves the label and skips the jump, and
                                // mAutoJumpWeChat stays true for a later reply.
                                if (!TextUtils.isEmpty(mWeChatId)) {
                                    mTvTeacherWeChat.setText(mWeChatId);
                                    if (mAutoJumpWeChat) {
                                        goWeChat();
                                    }
                                }
                            }
                        }
                    } else {
                        // Server error text is shown when present; otherwise the numeric code in
                        // arg1 is shown.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(PaySuccessActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(PaySuccessActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (v == mTvViewOrder) {
            // Both navigation buttons finish this screen, so Back does not return to it.
            startActivity(OrderDetailActivity.buildIntent(this, mOrderId));
            finish();
        } else if (v == mTvBackToMain) {
            startActivity(MainTabActivity.buildIntent(this, BTEngine.singleton().getUserMgr().getUID(), false));
            finish();
        } else if (v == mTvGoWeChat) {
            // With no id yet, a tap re-requests the teacher and jumps once the reply arrives; with
            // an id, it jumps at once.
            if (TextUtils.isEmpty(mWeChatId)) {
                mAutoJumpWeChat = true;
                loadData();
            } else {
                goWeChat();
            }
        }
    }
}
