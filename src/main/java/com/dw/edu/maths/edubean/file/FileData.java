/*
 * Describes a server file by its Long fid, a secret string, an Integer fileType and a farm string
 * of the kind FarmData.farm holds, plus width and height.
 */
package com.dw.edu.maths.edubean.file;

import java.io.Serializable;

/**
 * 服务器上的文件: id (fid) and secret, type, farm (storage) and, for images and videos, size
 */
public class FileData implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long fid;
    public String secret;
    public Integer fileType;
    public String farm;
    /**
     * width and height may be null. An aspect ratio needs both: 640 by 480 gives 4:3, but a null
     * or 0 height cannot be divided.
     */
    public Integer width;
    public Integer height;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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
}
