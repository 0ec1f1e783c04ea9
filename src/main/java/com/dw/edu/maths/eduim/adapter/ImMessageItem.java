/*
 * Turns an IM message into the fields one chat row draws. update copies ids, status and time,
 * reads service-message extras, then splits on type: images and videos become a single FileItem,
 * shared links are parsed from JSON into ShareData, and everything else keeps its text. The
 * sender's name and avatar are looked up through ImMgr.
 */
package com.dw.edu.maths.eduim.adapter;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.dw.edu.maths.eduim.engine.IMEngine;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduim.structv1.IMBaseMsgV1;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

import java.util.ArrayList;
import java.util.List;

/**
 * One message row of the chat list, made from an IMBaseMsgV1: ids, send status (0 sending, 2
 * sent, 3 failed) and upload progress, the text, the file to show (images and videos), the shared
 * link (type 7) and the sender.
 */
public class ImMessageItem extends BaseItem {

    /** A shared page: its title and the qbb6url it opens. */
    public static class ShareData {
        public String title;
        public String shareQBBData;
    }

    public long uid;
    public long mid;
    public int localId;
    public long roomId;
    public int status;
    public int progress;
    public String content;
    public String key;
    public int convertType;
    public long createTime;
    public boolean fakeMsg;
    public boolean isInFailedList;
    public List<FileItem> fileItemsList;
    public ImUserItem userItem;
    public ShareData shareData;

    public ImMessageItem(int viewType, IMBaseMsgV1 msg) {
        super(viewType);
        update(msg);
    }

    /**
     * Null is ignored and the old values stay. Fields set only in some branches, such as
     * fileItemsList, shareData and userItem, keep what an earlier call set.
     */
    public void update(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        uid = msg.getUid();
        mid = msg.getMsgId();
        status = msg.getSendStatus();
        convertType = msg.getConvertType();
        // 0 when the message has no date.
        createTime = msg.getCreateDate() != null ? msg.getCreateDate().getTime() : 0;
        if (msg instanceof IMServiceMessageV1) {
            IMServiceMessageV1 serviceMsg = (IMServiceMessageV1) msg;
            localId = serviceMsg.getLocalId();
            roomId = serviceMsg.getServiceId();
            fakeMsg = serviceMsg.isFakeMsg();
            // Looked up from ImMgr by localId, so it reflects the failed list at the time of this
            // call.
            isInFailedList = IMEngine.singleton().getImMgr().isInFailedList(localId);
        }
        key = String.valueOf(mid);
        int type = msg.getType();
        if (type == MessageType.MT_IMAGE.getNumber() || type == MessageType.MT_VIDEO.getNumber()) {
            content = null;
            FileItem fileItem = new FileItem(itemType, 0);
            fileItem.gsonData = msg.getContent();
            // Non-empty content that is not FileData JSON names a file still on the device.
            fileItem.local = !TextUtils.isEmpty(msg.getContent()) && !FileDataUtils.isFileData(msg.getContent());
            fileItem.isVideo = type == MessageType.MT_VIDEO.getNumber();
            fileItem.key = key;
            fileItemsList = new ArrayList<>();
            fileItemsList.add(fileItem);
        } else if (type == MessageType.MT_SHARE.getNumber()) {
            content = null;
            // Missing or malformed JSON leaves shareData null, and ChatActivity.sendLink then does
            // nothing for the row.
            try {
                shareData = GsonUtil.createGson().fromJson(msg.getContent(), ShareData.class);
            } catch (Exception e) {
                shareData = null;
            }
        } else {
            content = msg.getContent();
        }
        // When ImMgr knows no such user, userItem is not built.
        IMUserDetail user = IMEngine.singleton().getImMgr().getIMUserDetail(uid);
        if (user != null) {
            userItem = new ImUserItem(uid);
            userItem.nickName = user.getScreenName();
            if (!TextUtils.isEmpty(user.getAvatar())) {
                userItem.avatarItem = new FileItem(itemType, 0);
                userItem.avatarItem.gsonData = user.getAvatar();
                // Both avatar fields point at the same FileItem.
                userItem.avatarOldItem = userItem.avatarItem;
            }
        }
    }
}
