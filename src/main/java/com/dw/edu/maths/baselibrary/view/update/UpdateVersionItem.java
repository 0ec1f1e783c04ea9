/*
 * Holds the result of a version check together with the settings for how the upgrade prompt is
 * shown. Every field is public and also has a plain getter and setter, so both paths read and
 * write the same value with no checks. It holds data only; nothing here loads, validates or acts
 * on it.
 */
package com.dw.edu.maths.baselibrary.view.update;

public class UpdateVersionItem {
    /**
     * Only flags that a newer version exists; the other fields are filled independently and are
     * not cleared when it is false.
     */
    public boolean hasNewVersion; // 是否有新版本
    public String version; // 版本名称
    public long updateTime; // 上传时间
    public String downloadUrl;
    public String des;
    public String encryptionCode;
    public int lastVersionCode; // 最新版本号
    /**
     * If passed to BTUpgradeDialog.setTitle, a null or empty value leaves the dialog's default
     * title.
     */
    public String upgradeTitle; // 升级提示标题
    /**
     * If passed to BTUpgradeDialog.setBtnStr, a null or empty value leaves the default button
     * label.
     */
    public String updateButtonText; // 按钮文案
    public boolean forceShowDialog; // 是否强制显示对话框
    /**
     * Kept apart from forceShowDialog, so a prompt can be forced to show and still be closable, or
     * the reverse.
     */
    public boolean canCancel; // 升级对话框是否可取消
    public String logTrackInfo; // 日志跟踪信息
    /**
     * Starts false; nothing here sets it, so whoever shows the prompt must record it.
     */
    public boolean shown; // 是否显示过

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public void setUpdateButtonText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
    }

    public boolean isForceShowDialog() {
        return forceShowDialog;
    }

    public void setForceShowDialog(boolean forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Only stores the flag; repeat prompts are not prevented here.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
