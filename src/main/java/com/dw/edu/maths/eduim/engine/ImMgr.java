package com.dw.edu.maths.eduim.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.BaseMgr;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.eduim.bean.im.IMServiceMsgListRes;
import com.dw.edu.maths.eduim.bean.im.IMServiceMsgRes;
import com.dw.edu.maths.eduim.bean.im.IMUserDetail;
import com.dw.edu.maths.eduim.engine.dao.IMServiceMsgV1Dao;
import com.dw.edu.maths.eduim.engine.dao.IMUserDetailDao;
import com.dw.edu.maths.eduim.message.Message.MessageType;
import com.dw.edu.maths.eduim.structv1.IMBaseMsgV1;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The customer-service chat. Messages are kept in IMServiceMsgV1Dao: a new message is stored
 * (local 1), IMUploader uploads its file if it has one and then hands it to sendMessage, which
 * posts it to the IM host; the conversation (the service's replies) is fetched from the IM host
 * after each send and on connect. Messages that could not be sent wait in the failed list and are
 * sent again on the next connect. The conversation record (its last message) and the unread count
 * are kept for the message-group list. Changes go out on the engine's message looper:
 * MSG_IM_SEND (bundle id, status), Utils.IM_MSG_ARRIVED (obj: the new messages),
 * Utils.IM_RED_COUNT_UPDATE (arg1: unread), Utils.IM_RECORD_UPDATE, Utils.IM_MSG_REVOKE (bundle
 * id, arg1 rc) and Utils.IM_CONNECT_STATUS_CHANGED (arg1: 1 connected).
 */
public class ImMgr extends BaseMgr {
    public static final String MSG_IM_SEND = "IM.MSG.SEND";

    public static final String PATH_SERVICE_MSG_LIST = "/im/service/message/list/get";
    public static final String PATH_SERVICE_MSG_SEND = "/im/service/message/send";
    public static final String PATH_SERVICE_MSG_REVOKE = "/im/service/message/revoke";
    public static final String PATH_SERVICE_HUMAN = "/im/service/human/apply";

    /** The kind of service a question asked through aiService goes to. */
    public static final int SERVICE_TYPE_AI = 1;

    /** A message more than five minutes after the one before starts a new time group. */
    private static final long TIME_GROUP_GAP = 5 * 60 * 1000L;

    private IMUploader mUploader;
    private final Set<Integer> mFailedLocalIds = new HashSet<>();
    private volatile boolean mConnected;
    private long mLastClientMsgId;

    public ImMgr() {
        super("IM");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mUploader = new IMUploader(context);
    }

    public IMUploader getUploader() {
        return mUploader;
    }

    /* ------------------------- connection ------------------------- */

    /** (Re)connects: sends again what failed, fetches the conversation, resumes the uploads. */
    public void connect() {
        mConnected = true;
        postConnectStatus();
        List<Integer> failed;
        synchronized (mFailedLocalIds) {
            failed = new ArrayList<>(mFailedLocalIds);
        }
        for (Integer localId : failed) {
            IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().queryByLocalId(localId);
            if (msg != null) {
                reUploadMsg(msg);
            } else {
                removeFailedLocalId(localId);
            }
        }
        requestServiceMsgList();
        mUploader.start();
    }

    /** Closes the link at once: uploads stop, nothing more is fetched until connect. */
    public void disconnect() {
        mConnected = false;
        mUploader.stop();
        postConnectStatus();
    }

    public boolean isConnected() {
        return mConnected;
    }

    private void postConnectStatus() {
        Message msg = Message.obtain();
        msg.arg1 = mConnected ? 1 : 0;
        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_CONNECT_STATUS_CHANGED, msg);
    }

    /* ------------------------- sending ------------------------- */

    /**
     * Stores a text message to the service and queues it for sending; null (nothing sent) when the
     * text is empty or only blanks.
     */
    public IMServiceMessageV1 sendServiceText(String content, int serviceType, String extInfo) {
        if (content == null || TextUtils.isEmpty(content.trim())) {
            return null;
        }
        IMServiceMessageV1 msg = newServiceMsg(MessageType.MT_TEXT.getNumber(), serviceType, extInfo);
        msg.setContent(content);
        return queue(msg);
    }

    /**
     * Stores a picture or video message (type MT_IMAGE or MT_VIDEO) to the service and queues its
     * file for upload; null when there is no file.
     */
    public IMServiceMessageV1 sendServiceFile(LocalFileData file, int type, int serviceType, String extInfo) {
        if (file == null || TextUtils.isEmpty(file.getExistFilePath())) {
            return null;
        }
        IMServiceMessageV1 msg = newServiceMsg(type, serviceType, extInfo);
        file.setPid(msg.getMsgId());
        file.setActid(msg.getMsgId());
        file.setItemIndex(0);
        msg.setContent(GsonUtil.createGson().toJson(file));
        return queue(msg);
    }

    /** Stores a shared page (its JSON: title, shareQBBData) to the service and queues it. */
    public IMServiceMessageV1 sendServiceShare(String shareJson, int serviceType, String extInfo) {
        if (TextUtils.isEmpty(shareJson)) {
            return null;
        }
        IMServiceMessageV1 msg = newServiceMsg(MessageType.MT_SHARE.getNumber(), serviceType, extInfo);
        msg.setContent(shareJson);
        return queue(msg);
    }

    private IMServiceMessageV1 queue(IMServiceMessageV1 msg) {
        msg.setLocal(1);
        msg.setSendStatus(0);
        IMServiceMsgV1Dao.Instance().insert(msg);
        updateRecordAfterAdd(msg, null);
        mUploader.start();
        return msg;
    }

    private IMServiceMessageV1 newServiceMsg(int type, int serviceType, String extInfo) {
        IMServiceMessageV1 msg = new IMServiceMessageV1();
        msg.setMsgId(nextClientMsgId());
        msg.setUid(IMEngine.singleton().getUId());
        msg.setType(type);
        msg.setServiceType(serviceType);
        msg.setExtInfo(extInfo);
        IMUserDetail service = getServiceUser();
        if (service != null && service.getUid() != null) {
            msg.setServiceId(service.getUid());
        }
        msg.setRead(true);
        Date now = new Date();
        msg.setCreateDate(now);
        msg.setTimeStatus(startsTimeGroup(now) ? 1 : 0);
        return msg;
    }

    /** Ids of own messages: the time in ms, always above the last one given. */
    private synchronized long nextClientMsgId() {
        long id = System.currentTimeMillis();
        if (id <= mLastClientMsgId) {
            id = mLastClientMsgId + 1;
        }
        mLastClientMsgId = id;
        return id;
    }

    private boolean startsTimeGroup(Date date) {
        IMServiceMessageV1 last = IMServiceMsgV1Dao.Instance().queryLast();
        return last == null || last.getCreateDate() == null || date == null
                || date.getTime() - last.getCreateDate().getTime() > TIME_GROUP_GAP;
    }

    /**
     * Posts a ready message to the IM host. Sent: local 0, status 2 and the conversation is
     * fetched for the reply. Not sent: local 3, status 3 and it waits in the failed list.
     */
    public void sendMessage(final IMBaseMsgV1 msg) {
        if (!(msg instanceof IMServiceMessageV1)) {
            return;
        }
        final IMServiceMessageV1 serviceMsg = (IMServiceMessageV1) msg;
        mRPCClient.runImPostHttps(PATH_SERVICE_MSG_SEND, null, serviceMsg, IMServiceMsgRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int resultCode, Object retObj) {
                        if (resultCode == 0 && retObj instanceof IMServiceMsgRes) {
                            IMServiceMessageV1 stored = ((IMServiceMsgRes) retObj).getMsg();
                            if (stored != null && stored.getCreateDate() != null) {
                                serviceMsg.setCreateDate(stored.getCreateDate());
                            }
                            serviceMsg.setLocal(0);
                            serviceMsg.setSendStatus(2);
                            removeFailedLocalId(serviceMsg.getLocalId());
                        } else {
                            serviceMsg.setLocal(3);
                            serviceMsg.setSendStatus(3);
                            addFailedLocalId2List(serviceMsg);
                        }
                        IMServiceMsgV1Dao.Instance().update(serviceMsg);
                    }

                    @Override
                    public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {
                        postSendStatus(serviceMsg);
                        checkRecordStatus(serviceMsg);
                        if (serviceMsg.getSendStatus() == 2) {
                            requestServiceMsgList();
                        }
                    }
                });
    }

    private void postSendStatus(IMBaseMsgV1 msg) {
        Message message = Message.obtain();
        message.obj = msg;
        Bundle data = message.getData();
        data.putLong("id", msg.getMsgId());
        data.putInt("status", msg.getSendStatus());
        BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_SEND, message);
    }

    /** Sends a failed message again (its file too, unless it was uploaded already). */
    public void reUploadMsg(IMBaseMsgV1 msg) {
        if (!(msg instanceof IMServiceMessageV1)) {
            return;
        }
        IMServiceMessageV1 serviceMsg = (IMServiceMessageV1) msg;
        removeFailedLocalId(serviceMsg.getLocalId());
        serviceMsg.setLocal(1);
        serviceMsg.setSendStatus(0);
        IMServiceMsgV1Dao.Instance().update(serviceMsg);
        // the uploader may still hold this message from an earlier pass
        IMBaseMsgV1 queued = mUploader.getMsgById(serviceMsg.getMsgId());
        if (queued != null) {
            queued.setLocal(1);
            queued.setSendStatus(0);
        }
        postSendStatus(serviceMsg);
        mUploader.start();
    }

    /** A local-only message is sent again like any other failed message. */
    public void resendYouPinMsg(IMServiceMessageV1 msg) {
        reUploadMsg(msg);
    }

    /** Asks a question of the robot service (the answer comes back as MT_ANSWER). */
    public IMServiceMessageV1 aiService(String content, String extInfo) {
        return sendServiceText(content, SERVICE_TYPE_AI, extInfo);
    }

    /** Asks for a human agent; the service's reply comes with the conversation. */
    public int humanService(String extInfo) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (extInfo != null) {
            params.put("extInfo", extInfo);
        }
        return mRPCClient.runImPostHttps(PATH_SERVICE_HUMAN, params, null, CommonRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int resultCode, Object retObj) {
                    }

                    @Override
                    public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {
                        if (resultCode == 0) {
                            requestServiceMsgList();
                        }
                    }
                });
    }

    /* ------------------------- receiving ------------------------- */

    /**
     * Fetches the conversation; messages not kept yet are stored (unread unless they are own) and
     * posted as Utils.IM_MSG_ARRIVED, then the unread count as Utils.IM_RED_COUNT_UPDATE.
     */
    public int requestServiceMsgList() {
        final ArrayList<IMServiceMessageV1> arrived = new ArrayList<>();
        return mRPCClient.runImGetHttps(PATH_SERVICE_MSG_LIST, null, IMServiceMsgListRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int resultCode, Object retObj) {
                        if (resultCode != 0 || !(retObj instanceof IMServiceMsgListRes)) {
                            return;
                        }
                        IMServiceMsgListRes res = (IMServiceMsgListRes) retObj;
                        saveServiceUser(res.getServiceUser());
                        if (res.getList() == null) {
                            return;
                        }
                        long me = IMEngine.singleton().getUId();
                        IMServiceMsgV1Dao dao = IMServiceMsgV1Dao.Instance();
                        for (IMServiceMessageV1 msg : res.getList()) {
                            if (msg == null || dao.queryByMsgId(msg.getMsgId()) != null) {
                                continue;
                            }
                            msg.setConvertType(2);
                            msg.setLocal(0);
                            msg.setSendStatus(2);
                            msg.setRead(msg.getUid() == me);
                            msg.setTimeStatus(startsTimeGroup(msg.getCreateDate()) ? 1 : 0);
                            dao.insert(msg);
                            arrived.add(msg);
                        }
                    }

                    @Override
                    public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {
                        if (arrived.isEmpty()) {
                            return;
                        }
                        updateRecordAfterAdd(arrived.get(arrived.size() - 1), null);
                        Message msg = Message.obtain();
                        msg.obj = arrived;
                        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_MSG_ARRIVED, msg);
                        postUnreadCount();
                    }
                });
    }

    private void saveServiceUser(IMUserDetail user) {
        if (user == null || user.getUid() == null) {
            return;
        }
        IMUserDetailDao dao = IMUserDetailDao.Instance();
        if (dao.query(user.getUid()) == null) {
            dao.insert(user);
        } else {
            dao.update(user);
        }
    }

    /** The service account, once the conversation has been fetched; else null. */
    public IMUserDetail getServiceUser() {
        List<IMUserDetail> users = IMUserDetailDao.Instance().queryList();
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    public IMUserDetail getIMUserDetail(long uid) {
        return IMUserDetailDao.Instance().query(uid);
    }

    /** The kept conversation, oldest first. */
    public ArrayList<IMServiceMessageV1> getServiceMsgList() {
        ArrayList<IMServiceMessageV1> list = IMServiceMsgV1Dao.Instance().queryList();
        return list == null ? new ArrayList<IMServiceMessageV1>() : list;
    }

    /** The message with this msgId, or else with this localId; null when there is none. */
    public IMServiceMessageV1 getServiceMsgById(long id) {
        IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().queryByMsgId(id);
        if (msg == null) {
            msg = IMServiceMsgV1Dao.Instance().queryByLocalId(id);
        }
        return msg;
    }

    /* ------------------------- unread ------------------------- */

    public int getUnReadMsgCount() {
        return IMServiceMsgV1Dao.Instance().queryUnreadCount();
    }

    /** Marks the whole conversation read. */
    public void clearUnread() {
        IMServiceMsgV1Dao dao = IMServiceMsgV1Dao.Instance();
        ArrayList<IMServiceMessageV1> unread = dao.queryUnreadList();
        if (unread == null || unread.isEmpty()) {
            return;
        }
        for (IMServiceMessageV1 msg : unread) {
            msg.setRead(true);
            dao.update(msg);
        }
        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_CHAT_RED_COUNT_CLEAR, Message.obtain());
        postUnreadCount();
    }

    private void postUnreadCount() {
        Message msg = Message.obtain();
        msg.arg1 = getUnReadMsgCount();
        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_RED_COUNT_UPDATE, msg);
    }

    /* ------------------------- revoke / delete ------------------------- */

    /**
     * Takes back one of the user's messages (type 3: service room); on success it leaves the
     * kept conversation. The answer comes as Utils.IM_MSG_REVOKE (bundle id, arg1 rc).
     */
    public int requestRevokeMsg(final long msgId, int type, long fromId, long toUid) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("msgId", msgId);
        params.put("type", type);
        params.put("serviceId", fromId);
        return mRPCClient.runImPostHttps(PATH_SERVICE_MSG_REVOKE, params, null, CommonRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestID, int resultCode, Object retObj) {
                        if (resultCode == 0) {
                            IMServiceMsgV1Dao.Instance().deleteByMsgId(msgId);
                        }
                    }

                    @Override
                    public void afterResponse(int requestID, int resultCode, Object retObj, Bundle bundle) {
                        Message msg = Message.obtain();
                        msg.arg1 = resultCode;
                        msg.getData().putLong("id", msgId);
                        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_MSG_REVOKE, msg);
                        if (resultCode == 0) {
                            updateRecordAfterDelete(2, IMEngine.singleton().getUId(), 0, 0);
                        }
                    }
                });
    }

    /** Removes a message from the kept conversation (room type 2) and stops its upload. */
    public void deleteMsgInDB(long msgId, int roomType) {
        if (roomType != 2) {
            return;
        }
        IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().queryByMsgId(msgId);
        if (msg == null) {
            return;
        }
        mUploader.deleteMsg(msg);
        removeFailedLocalId(msg.getLocalId());
        IMServiceMsgV1Dao.Instance().deleteByMsgId(msgId);
    }

    /* ------------------------- record ------------------------- */

    /**
     * The conversation record becomes this message (service messages only); toUser is the other
     * party when it changed, else null.
     */
    public void updateRecordAfterAdd(IMBaseMsgV1 msg, IMUserDetail toUser) {
        if (!(msg instanceof IMServiceMessageV1)) {
            return;
        }
        saveServiceUser(toUser);
        IMEngine.singleton().getImSpMgr().getIMSp().setServiceRecord((IMServiceMessageV1) msg);
        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_RECORD_UPDATE, Message.obtain());
    }

    /** After a delete the record becomes the newest message left (none when empty). */
    public void updateRecordAfterDelete(int roomType, long curUid, long toUid, long roomId) {
        if (roomType != 2) {
            return;
        }
        IMEngine.singleton().getImSpMgr().getIMSp().setServiceRecord(IMServiceMsgV1Dao.Instance().queryLast());
        BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_RECORD_UPDATE, Message.obtain());
    }

    /** Keeps the record's send status in step when the record is this message. */
    public void checkRecordStatus(IMBaseMsgV1 msg) {
        if (!(msg instanceof IMServiceMessageV1)) {
            return;
        }
        IMServiceMessageV1 record = IMEngine.singleton().getImSpMgr().getIMSp().getServiceRecord();
        if (record != null && record.getMsgId() == msg.getMsgId()) {
            IMEngine.singleton().getImSpMgr().getIMSp().setServiceRecord((IMServiceMessageV1) msg);
            BTEngine.singleton().getMessageLooper().sendMessage(Utils.IM_RECORD_UPDATE, Message.obtain());
        }
    }

    public IMServiceMessageV1 getServiceRecord() {
        return IMEngine.singleton().getImSpMgr().getIMSp().getServiceRecord();
    }

    /** Service rooms never show the members' baby birthdays. */
    public int getImRoomShowBabyBirth(long roomId) {
        return 0;
    }

    /* ------------------------- failed list ------------------------- */

    /** The message waits to be sent again on the next connect. */
    public void addFailedLocalId2List(IMBaseMsgV1 msg) {
        if (msg instanceof IMServiceMessageV1) {
            synchronized (mFailedLocalIds) {
                mFailedLocalIds.add(((IMServiceMessageV1) msg).getLocalId());
            }
        }
    }

    public boolean isInFailedList(int localId) {
        synchronized (mFailedLocalIds) {
            return mFailedLocalIds.contains(localId);
        }
    }

    private void removeFailedLocalId(int localId) {
        synchronized (mFailedLocalIds) {
            mFailedLocalIds.remove(localId);
        }
    }

    /* ------------------------- cache ------------------------- */

    /** Wipes everything IM keeps for the user (logout), unsent files' upload blocks too. */
    public void deleteAll() {
        mUploader.stop();
        synchronized (mFailedLocalIds) {
            mFailedLocalIds.clear();
        }
        ArrayList<IMServiceMessageV1> unsent = IMServiceMsgV1Dao.Instance().queryLocalList();
        if (unsent != null) {
            for (IMServiceMessageV1 msg : unsent) {
                boolean file = msg.getType() == MessageType.MT_IMAGE.getNumber() || msg.getType() == MessageType.MT_VIDEO.getNumber();
                if (file && !FileDataUtils.isFileData(msg.getContent())) {
                    BlockFileUploadBaseRunnable.deleteTempFile(FileDataUtils.createLocalFileData(msg.getContent()));
                }
            }
        }
        IMServiceMsgV1Dao.Instance().deleteAll();
        IMUserDetailDao.Instance().deleteAll();
        IMEngine.singleton().getImSpMgr().getIMSp().deleteAll();
        IMEngine.singleton().getImSpMgr().getmImCommonSp().deleteAll();
    }
}
