/*
 * Shows the single customer-service conversation as a row with the service's name, a one-line
 * summary of the last message and an unread badge, or an empty view when ImMgr holds no record.
 * onCreate asks ImMgr to fetch the conversation, updateViews redraws from ImMgr's state on each
 * resume and on either update broadcast, and a tap opens the service page with the service type of
 * the last record.
 */
package com.dw.edu.maths.eduim;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.bturl.BTUrlHelper;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.engine.ImMgr;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

/**
 * Route eduim/msgGroup: the user's conversations, i.e. the customer-service conversation with its
 * last message and unread count; a tap opens the chat. Kept up to date while shown.
 */
public class MsgGroupActivity extends BaseActivity {
    private View mServiceItem;
    private TextView mNameTv;
    private TextView mLastMsgTv;
    private TextView mUnreadTv;
    private View mEmptyTv;
    /**
     * Copied from the last record in updateViews; it stays 0 until a record has been shown, and
     * that value is what a tap sends.
     */
    private int mServiceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_msg_group);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mServiceItem = findViewById(R.id.msg_group_service_item);
        mNameTv = findViewById(R.id.msg_group_name_tv);
        mLastMsgTv = findViewById(R.id.msg_group_last_tv);
        mUnreadTv = findViewById(R.id.msg_group_unread_tv);
        mEmptyTv = findViewById(R.id.msg_group_empty_tv);
        mServiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                // Opens the service page with no question or extra info, only the service type.
                new BTUrlHelper(MsgGroupActivity.this).goServicePage(null, null, mServiceType);
            }
        });
        // Only starts the fetch; the row is filled later by updateViews from what ImMgr then
        // holds.
        IMEngine.singleton().getImMgr().requestServiceMsgList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume picks up changes made in the chat, such as a cleared unread count.
        updateViews();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener refresh = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateViews();
            }
        };
        registerMessageReceiver(Utils.IM_RECORD_UPDATE, refresh);
        registerMessageReceiver(Utils.IM_RED_COUNT_UPDATE, refresh);
    }

    private void updateViews() {
        ImMgr imMgr = IMEngine.singleton().getImMgr();
        IMServiceMessageV1 record = imMgr.getServiceRecord();
        // Without a record the row is hidden and the empty view shown, leaving the old
        // mServiceType untouched.
        if (record == null) {
            mServiceItem.setVisibility(View.GONE);
            mEmptyTv.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyTv.setVisibility(View.GONE);
        mServiceItem.setVisibility(View.VISIBLE);
        mServiceType = record.getServiceType();
        IMUserDetail service = imMgr.getServiceUser();
        // Falls back to a fixed service name when the service user or its screen name is missing.
        mNameTv.setText(service != null && !TextUtils.isEmpty(service.getScreenName())
                ? service.getScreenName() : getString(R.string.str_im_service));
        mLastMsgTv.setText(summary(record));
        int unread = imMgr.getUnReadMsgCount();
        mUnreadTv.setText(String.valueOf(unread));
        // Example: 0 unread hides the badge, 3 shows it with the text 3.
        mUnreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Images, videos and shared links get a fixed label; text, answers and every other type show
     * the message content as it is.
     */
    private String summary(IMServiceMessageV1 msg) {
        int type = msg.getType();
        if (type == MessageType.MT_IMAGE.getNumber()) {
            return getString(R.string.str_im_summary_image);
        } else if (type == MessageType.MT_VIDEO.getNumber()) {
            return getString(R.string.str_im_summary_video);
        } else if (type == MessageType.MT_SHARE.getNumber()) {
            return getString(R.string.str_im_summary_link);
        }
        return msg.getContent();
    }

    @Override
    public String getPageName() {
        return "MsgGroup";
    }
}
