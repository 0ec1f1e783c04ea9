package com.dw.edu.maths.eduim.structv1;

/**
 * A message of the customer-service conversation (convertType 2): the service account, the kind
 * of service asked for (serviceType), the caller's extra info, the local row id, whether it has
 * been read, and whether it is a local-only (fake) message.
 */
public class IMServiceMessageV1 extends IMBaseMsgV1 {
    public static final long serialVersionUID = 1L;

    private long serviceId;
    private int serviceType;
    private String extInfo;
    private int localId;
    private boolean read;
    private boolean fakeMsg;

    public IMServiceMessageV1() {
        setConvertType(2);
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isFakeMsg() {
        return fakeMsg;
    }

    public void setFakeMsg(boolean fakeMsg) {
        this.fakeMsg = fakeMsg;
    }
}
