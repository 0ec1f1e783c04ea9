/*
 * Result of the update check: whether a newer build exists, its version number and name, a
 * description, a download link with its signature and checksum, and the texts and flags for the
 * update dialog. All members are public fields with plain accessors. The class adds no logic to
 * the common result fields it inherits.
 */
package com.dw.edu.maths.edubean.commons;

/**
 * 版本更新检查结果 (/commons/check/app/update/v2)
 */
public class AppVersionRes extends CommonRes {
    public static final long serialVersionUID = 1L;

    /**
     * The getter returns a boxed Boolean, so JavaBeans introspection does not treat isNewVersion()
     * as a getter. The setter alone yields a write-only property named newVersion, while
     * field-based mappers see the name isNewVersion.
     */
    public Boolean isNewVersion;
    public Integer versionCode;
    public String version;
    public String des;
    public String downloadUrl;
    public String downloadUrlSign;//BTEngine.native_getSignedUrl(downloadUrl)
    public String encryptionCode;//md5 of the apk
    public String updateTitle;
    public String updateButtonText;
    /**
     * Both dialog flags are boxed. Comparing one with == 1 unboxes it and throws
     * NullPointerException when it is null.
     */
    public Integer forceShowDialog;//1 = show the dialog even after it was shown
    public Integer canCancel;//1 = the dialog can be closed
    /**
     * This class extends CommonRes, not BaseObject, so it declares its own track info field.
     */
    public String logTrackInfo;

    public Boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(Boolean newVersion) {
        this.isNewVersion = newVersion;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrlSign() {
        return downloadUrlSign;
    }

    public void setDownloadUrlSign(String downloadUrlSign) {
        this.downloadUrlSign = downloadUrlSign;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public void setUpdateButtonText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
    }

    public Integer getForceShowDialog() {
        return forceShowDialog;
    }

    public void setForceShowDialog(Integer forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
    }

    public Integer getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(Integer canCancel) {
        this.canCancel = canCancel;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
