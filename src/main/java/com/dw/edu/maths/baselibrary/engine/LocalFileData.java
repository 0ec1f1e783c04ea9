package com.dw.edu.maths.baselibrary.engine;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A file on the device waiting for (or going through) an upload, stored as JSON in the item that
 * owns it.
 */
public class LocalFileData implements Serializable {
    public static final long serialVersionUID = 1L;

    /** id of the owning item (the IM message id) */
    public Long pid;
    public Long actid;
    public Integer itemIndex;
    public Integer fileType;
    /** server storage farm, e.g. "avatar" */
    public String farm;
    /** local copy inside the app */
    public String filePath;
    /** the picked or captured original */
    public String srcFilePath;
    /** file actually uploaded (compressed or converted copy) */
    public String uploadTempPath;
    public Integer width;
    public Integer height;
    /** media length, ms */
    public Integer duration;
    /** fid and secret of an already uploaded original */
    public Long oriFid;
    public String oriSecret;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public Integer getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(Integer itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public String getUploadTempPath() {
        return uploadTempPath;
    }

    public void setUploadTempPath(String uploadTempPath) {
        this.uploadTempPath = uploadTempPath;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getOriFid() {
        return oriFid;
    }

    public void setOriFid(Long oriFid) {
        this.oriFid = oriFid;
    }

    public String getOriSecret() {
        return oriSecret;
    }

    public void setOriSecret(String oriSecret) {
        this.oriSecret = oriSecret;
    }

    /**
     * The local copy when it exists, else the original, else null.
     */
    public String getExistFilePath() {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return filePath;
        }
        if (!TextUtils.isEmpty(srcFilePath) && new File(srcFilePath).exists()) {
            return srcFilePath;
        }
        return null;
    }
}
