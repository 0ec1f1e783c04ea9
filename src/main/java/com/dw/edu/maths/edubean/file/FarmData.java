/*
 * Describes one file storage farm: its farm name, a url string, an Integer fileScope and the
 * PhotoCacheSize entries it lists. FileData refers to a farm through the same kind of farm string.
 */
package com.dw.edu.maths.edubean.file;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件存储: its name, url prefix, local cache folder number (fileScope) and the sizes it serves
 */
public class FarmData implements Serializable {
    public static final long serialVersionUID = 1L;

    public String farm;
    public String url;
    public Integer fileScope;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList and callers
     * cannot pass other List types.
     */
    public ArrayList<PhotoCacheSize> cacheSizeList;

    public String getFarm() {
        return farm;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getFileScope() {
        return fileScope;
    }

    public void setFileScope(Integer fileScope) {
        this.fileScope = fileScope;
    }

    public ArrayList<PhotoCacheSize> getCacheSizeList() {
        return cacheSizeList;
    }

    public void setCacheSizeList(ArrayList<PhotoCacheSize> cacheSizeList) {
        this.cacheSizeList = cacheSizeList;
    }
}
