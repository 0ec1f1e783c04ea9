/*
 * Runs the customer-service chat screen. onCreate reads the extras, fills mItems from the
 * conversation ImMgr keeps, builds the adapter on that list, marks everything read and connects,
 * then sends an opening question if one was given. Text, camera captures and shared links go out
 * through ImMgr's send methods, and each returned message is handed to the adapter; broadcasts
 * registered in onRegisterMessageReceiver then update send status, upload progress, revocations
 * and newly arrived replies. viewType and the current uid decide which side of the list a message
 * sits on.
 */
package com.dw.edu.maths.eduim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;
import com.dw.edu.maths.baselibrary.view.recyclerview.RecyclerListView;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.eduim.adapter.ImMessageItem;
import com.dw.edu.maths.eduim.adapter.ImTimeTipItem;
import com.dw.edu.maths.eduim.adapter.MessageRecyclerAdapter;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.engine.IMUploader;
import com.dw.edu.maths.eduim.engine.ImMgr;
import com.dw.edu.maths.eduim.media.camera.SimpleCameraActivity;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduim.structv1.IMBaseMsgV1;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;
import com.dw.player.activity.SimpleVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Route eduim/chat: the chat with customer service (room type 2). Extras: "type" (room type),
 * "im_service_type" (the kind of service), "qContent" (a question sent on opening) and "extInfo"
 * (sent along with every message). Shows the kept conversation, sends text and camera pictures or
 * videos, and adds the service's replies as they arrive; an empty text is not sent.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Matched in onActivityResult so that results from other started activities are ignored.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    private RecyclerListView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EditText mInputEt;
    private MessageRecyclerAdapter mAdapter;
    /**
     * Rows in display order, time tips mixed with messages; the adapter is built on this list, and
     * later arrivals are appended here before the adapter is told the inserted range.
     */
    private final List<BaseItem> mItems = new ArrayList<>();

    /**
     * Room type defaults to 2 and service type to 0 when the extras are absent; mServiceType and
     * mExtInfo go along with every send.
     */
    private int mRoomType;
    private int mServiceType;
    private String mExtInfo;
    /**
     * Stays 0 when ImMgr has no service user or that user's uid is null.
     */
    private long mServiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mRoomType = intent.getIntExtra("type", 2);
        mServiceType = intent.getIntExtra("im_service_type", 0);
        mExtInfo = intent.getStringExtra("extInfo");
        String qContent = intent.getStringExtra("qContent");

        setContentView(R.layout.activity_im_chat);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mInputEt = findViewById(R.id.chat_input_et);
        findViewById(R.id.chat_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                sendText();
            }
        });
        findViewById(R.id.chat_camera_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AopLog.autoLog(v);
                SimpleCameraActivity.startCameraActivity(ChatActivity.this, REQUEST_CODE_CAMERA, 1, false,
                        SimpleCameraActivity.LAUNCH_TYPE_PHOTO, true, false, true);
            }
        });

        mRecyclerView = findViewById(R.id.chat_list);
        mLayoutManager = new LinearLayoutManager(this);
        // Stacks rows from the bottom, so a short conversation sits just above the input instead
        // of at the top.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ImMgr imMgr = IMEngine.singleton().getImMgr();
        IMUserDetail service = imMgr.getServiceUser();
        if (service != null && service.getUid() != null) {
            mServiceId = service.getUid();
        }
        // Kept messages are added before the adapter exists, so no change notification is needed
        // for them.
        for (IMServiceMessageV1 msg : imMgr.getServiceMsgList()) {
            addMessageItem(msg);
        }
        mAdapter = new MessageRecyclerAdapter(mRecyclerView, mItems);
        mAdapter.setRoomType(mRoomType);
        mAdapter.setCurRoomType(mRoomType, mServiceId, mServiceId);
        mRecyclerView.setAdapter(mAdapter);
        scrollToBottom();

        // Opening the chat counts as reading it; connect is asked for before the opening question
        // is sent through the same ImMgr.
        imMgr.clearUnread();
        imMgr.connect();
        if (!TextUtils.isEmpty(qContent)) {
            IMServiceMessageV1 msg = imMgr.sendServiceText(qContent, mServiceType, mExtInfo);
            // A null return means nothing was sent, so no row is added.
            if (msg != null) {
                mAdapter.updateAfterAddMedia(msg, msg.getType());
                scrollToBottom();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver(IMUploader.MSG_IM_UPLOAD, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int state = data.getInt("status");
                // uploading and uploaded files are still being sent; -3 (no file) fails like 3
                mAdapter.updateItemState(data.getLong("id"), state == 3 || state == -3 ? 3 : 0);
            }
        });
        registerMessageReceiver(IMUploader.MSG_IM_UPLOAD_PROGRESS, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // Progress is matched to its row by message id; upload_progress is passed on
                // unchanged.
                mAdapter.updateItemProgress(data.getLong("id"), data.getInt("upload_progress"));
            }
        });
        registerMessageReceiver(ImMgr.MSG_IM_SEND, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // Unlike the upload broadcast, the send status is passed through as reported.
                mAdapter.updateItemState(data.getLong("id"), data.getInt("status"));
            }
        });
        registerMessageReceiver(Utils.IM_MSG_ARRIVED, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any payload other than a List is ignored.
                if (!(msg.obj instanceof List)) {
                    return;
                }
                // Worked case: with 10 rows, two new replies where the first starts a new time
                // group add 3 rows, so the range is (10, 3); row counts, not message counts, drive
                // the notify.
                int start = mItems.size();
                for (Object o : (List<?>) msg.obj) {
                    // Replies already shown are skipped by msgId, and only IMServiceMessageV1
                    // entries are taken; findItem scans every row, so each check is linear in the
                    // list length.
                    if (o instanceof IMServiceMessageV1 && findItem(((IMServiceMessageV1) o).getMsgId()) == null) {
                        addMessageItem((IMServiceMessageV1) o);
                    }
                }
                if (mItems.size() > start) {
                    mAdapter.notifyItemRangeInserted(start, mItems.size() - start);
                    scrollToBottom();
                }
                // Cleared on every arrival, even when nothing new was added, since the chat is on
                // screen.
                IMEngine.singleton().getImMgr().clearUnread();
            }
        });
        registerMessageReceiver(Utils.IM_MSG_REVOKE, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // arg1 0 means the revoke succeeded and the row gets the revoke tip; any other
                // value is an error code handed to CommonUI.
                if (msg.arg1 == 0) {
                    mAdapter.revokeItem(msg.getData().getLong("id"), getString(R.string.str_im_revoke_tip));
                } else {
                    CommonUI.showError(ChatActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * A null return is reported as an empty message; the box is cleared only after a message comes
     * back, so the typed text is kept otherwise.
     */
    private void sendText() {
        IMServiceMessageV1 msg = IMEngine.singleton().getImMgr()
                .sendServiceText(mInputEt.getText().toString(), mServiceType, mExtInfo);
        if (msg == null) {
            CommonUI.showTipInfo(this, R.string.str_im_send_empty);
            return;
        }
        mInputEt.setText("");
        mAdapter.updateAfterAddMedia(msg, msg.getType());
        scrollToBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result with data continues; a cancel or another request code
        // does nothing.
        if (requestCode != REQUEST_CODE_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("filename");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The captured path serves as both file path and source path; width and height default to
        // 0 when the camera leaves them out.
        LocalFileData file = new LocalFileData();
        file.setFilePath(path);
        file.setSrcFilePath(path);
        file.setWidth(data.getIntExtra("width", 0));
        file.setHeight(data.getIntExtra("height", 0));
        int type = MessageType.MT_IMAGE.getNumber();
        // media_type 3 selects video and records its duration; any other value, including the
        // default 1, is sent as an image.
        if (data.getIntExtra("media_type", 1) == 3) {
            type = MessageType.MT_VIDEO.getNumber();
            file.setDuration(data.getIntExtra("duration", 0));
        }
        IMServiceMessageV1 msg = IMEngine.singleton().getImMgr().sendServiceFile(file, type, mServiceType, mExtInfo);
        if (msg != null) {
            mAdapter.updateAfterAddMedia(msg, type);
            scrollToBottom();
        }
    }

    /** Plays a video message: a file not sent yet from the device, else from its url. */
    public void playVideo(ImMessageItem item) {
        if (item == null || item.fileItemsList == null || item.fileItemsList.isEmpty()) {
            return;
        }
        // Only the first file item counts; for server data the first url from ImageUrlUtil is
        // played, and when neither branch yields a non-empty path no player is started.
        String gson = item.fileItemsList.get(0).gsonData;
        if (TextUtils.isEmpty(gson)) {
            return;
        }
        String url = null;
        if (FileDataUtils.isFileData(gson)) {
            FileData fileData = FileDataUtils.createFileData(gson);
            String[] urls = fileData == null ? null : ImageUrlUtil.getFileUrl(fileData);
            if (urls != null) {
                url = urls[0];
            }
        } else {
            LocalFileData local = FileDataUtils.createLocalFileData(gson);
            if (local != null) {
                url = local.getExistFilePath();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            startActivity(SimpleVideoActivity.buildIntent(this, url, true));
        }
    }

    /** Sends a card's link to the service as a shared page. */
    public void sendLink(ImMessageItem item) {
        if (item == null || item.shareData == null) {
            return;
        }
        // shareData is turned back into JSON, the same shape ImMessageItem parses for shared rows.
        IMServiceMessageV1 msg = IMEngine.singleton().getImMgr().sendServiceShare(
                GsonUtil.createGson().toJson(item.shareData), mServiceType, mExtInfo);
        if (msg != null) {
            mAdapter.updateAfterAddMedia(msg, msg.getType());
            scrollToBottom();
        }
    }

    /**
     * Compared with each message's uid in viewType to decide which side it is drawn on.
     */
    public long getCurUid() {
        return IMEngine.singleton().getUId();
    }

    /** A kept or arrived message as its rows: the time above a new group, then the message. */
    private void addMessageItem(IMServiceMessageV1 msg) {
        if (msg.getTimeStatus() == 1) {
            mItems.add(new ImTimeTipItem(this, MessageRecyclerAdapter.TYPE_TIP_TIME, msg.getCreateDate()));
        }
        mItems.add(new ImMessageItem(viewType(msg), msg));
    }

    /**
     * Worked case: a text from the current uid maps to TYPE_TEXT_ME and one from the service to
     * TYPE_TEXT_OTHER; an answer is drawn only for the other side, so an answer from the current
     * uid, like any unlisted type, falls back to TYPE_UNIDENTI.
     */
    private int viewType(IMBaseMsgV1 msg) {
        boolean mine = msg.getUid() == getCurUid();
        int type = msg.getType();
        if (type == MessageType.MT_TEXT.getNumber()) {
            return mine ? MessageRecyclerAdapter.TYPE_TEXT_ME : MessageRecyclerAdapter.TYPE_TEXT_OTHER;
        } else if (type == MessageType.MT_IMAGE.getNumber()) {
            return mine ? MessageRecyclerAdapter.TYPE_IMG_ME : MessageRecyclerAdapter.TYPE_IMG_OTHER;
        } else if (type == MessageType.MT_VIDEO.getNumber()) {
            return mine ? MessageRecyclerAdapter.TYPE_VIDEO_ME : MessageRecyclerAdapter.TYPE_VIDEO_OTHER;
        } else if (type == MessageType.MT_SHARE.getNumber()) {
            return mine ? MessageRecyclerAdapter.TYPE_SHARE_ME : MessageRecyclerAdapter.TYPE_SHARE_OTHER;
        } else if (type == MessageType.MT_ANSWER.getNumber() && !mine) {
            return MessageRecyclerAdapter.TYPE_QA_OTHER;
        }
        return MessageRecyclerAdapter.TYPE_UNIDENTI;
    }

    /**
     * Returns the first message row with that id, skipping time tips, or null; a linear scan over
     * all rows.
     */
    private ImMessageItem findItem(long msgId) {
        for (BaseItem item : mItems) {
            if (item instanceof ImMessageItem && ((ImMessageItem) item).mid == msgId) {
                return (ImMessageItem) item;
            }
        }
        return null;
    }

    private void scrollToBottom() {
        // With no rows there is no last position to scroll to.
        if (!mItems.isEmpty()) {
            mRecyclerView.scrollToPosition(mItems.size() - 1);
        }
    }

    @Override
    public String getPageName() {
        return "Chat";
    }
}
