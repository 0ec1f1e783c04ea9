package com.dw.edu.maths.eduim.structv1;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message. msgId is given by the client for its own messages and by the server for the
 * others. local: 0 ready (sent or received), 1 new, 2 uploading, 3 failed, 4 canceled, 7 file
 * copied, -3 file error. sendStatus: 0 sending, 2 sent, 3 failed. type: Message.MessageType
 * number. convertType: 0 own, 1 room, 2 customer service. content: the text, or the file's JSON
 * (LocalFileData before upload, FileData after). timeStatus 1 starts a new time group.
 */
public class IMBaseMsgV1 implements Serializable {
    public static final long serialVersionUID = 1L;

    private long msgId;
    private long uid;
    private int type;
    private String content;
    private int local;
    private int sendStatus;
    private int convertType;
    private int timeStatus;
    private Date createDate;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getConvertType() {
        return convertType;
    }

    public void setConvertType(int convertType) {
        this.convertType = convertType;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
