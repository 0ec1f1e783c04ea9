/*
 * Collects a device description as nullable fields: dw and dh, model, version, os, identifiers
 * (uuid, deviceID, androidId, imeiCode, oaid, macAddress), brand, channel, screen size and
 * density, device type, user agent, orientation, network type, ipHost and an operator code.
 * Several Integer fields hold codes whose meanings are listed beside them, but nothing here maps
 * or checks them, so any Integer is accepted. The accessors for dw, dh, os and uuid use upper-case
 * names. As java.beans.Introspector applies JavaBeans naming, these give the properties DW, DH, OS
 * and UUID, while a field-based mapper sees dw, dh, os and uuid.
 */
package com.dw.edu.maths.edubean.device;

import java.io.Serializable;

/**
 * 设备信息: sent as the /auth body and with device reports
 */
public class DeviceInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * dw and dh are kept apart from screenWidth and screenHeight; this class never fills one pair
     * from the other.
     */
    public Integer dw;
    public Integer dh;
    public String model;
    public String version;
    public String os;
    public String uuid;
    public String deviceID;
    /**
     * channel is an Integer code, unlike the string identifiers around it, and may be null.
     */
    public Integer channel;
    public String androidId;
    public String imeiCode;
    public String oaid;
    public String brand;
    public Integer screenWidth;
    public Integer screenHeight;
    public Integer pixelRatio;//densityDpi
    public Integer deviceType;//1 tablet, 0 phone
    public String userAgent;
    public Integer orientation;//2 landscape, 1 portrait, 0 other
    public Integer network;//1 wifi, 2/3/4 mobile generation, 0 other
    public String macAddress;
    public String ipHost;
    public Integer netOperator; // 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other

    /**
     * The property name comes from the accessor, not the field. Renaming getDW or setDW changes
     * the name written by any tool that reads bean properties.
     */
    public Integer getDW() {
        return dw;
    }

    public void setDW(Integer dw) {
        this.dw = dw;
    }

    public Integer getDH() {
        return dh;
    }

    public void setDH(Integer dh) {
        this.dh = dh;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * getOS and getUUID follow the same upper-case pattern, so their bean properties are OS and
     * UUID rather than os and uuid.
     */
    public String getOS() {
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * getDeviceID starts with a single capital after get, so its bean property decapitalizes to
     * deviceID and matches the field name.
     */
    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImeiCode() {
        return imeiCode;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Integer getPixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(Integer pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public Integer getNetwork() {
        return network;
    }

    public void setNetwork(Integer network) {
        this.network = network;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpHost() {
        return ipHost;
    }

    public void setIpHost(String ipHost) {
        this.ipHost = ipHost;
    }

    public Integer getNetOperator() {
        return netOperator;
    }

    public void setNetOperator(Integer netOperator) {
        this.netOperator = netOperator;
    }
}
