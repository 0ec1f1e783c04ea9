/*
 * A list item for one cast receiver. The receiver's name, IP, types and status flags are copied
 * once at construction, and the receiver info object is kept for later use.
 */
package com.dw.edu.maths.video.lebo;

import com.dw.edu.maths.base.BaseItem;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class DeviceItem extends BaseItem {

    public String name;
    public String ip;
    public String types;
    public boolean isOnline;
    public boolean isConnect;

    public LelinkServiceInfo mDeviceInfo;

    /**
     * With a null deviceInfo, the strings stay null and the flags stay false. The copied fields do
     * not follow later changes to deviceInfo.
     */
    public DeviceItem(int type, LelinkServiceInfo deviceInfo) {
        super(type);
        mDeviceInfo = deviceInfo;
        if (deviceInfo != null) {
            name = deviceInfo.getName();
            ip = deviceInfo.getIp();
            isOnline = deviceInfo.isOnLine();
            isConnect = deviceInfo.isConnect();
            types = deviceInfo.getTypes();
        }
    }

    @Override
    public String toString() {
        // Used for logging. isConnect is not included.
        return "Name=" + name + "|Ip=" + ip + "|types=" + types + "|isOnline=" + isOnline;
    }
}
