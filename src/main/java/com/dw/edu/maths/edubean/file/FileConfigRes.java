/*
 * Response carrying upload or conversion settings: a list of file types and a list of FarmData
 * entries. Both lists are typed as ArrayList rather than List, so any value assigned to them must
 * be that concrete class.
 */
package com.dw.edu.maths.edubean.file;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.ArrayList;

/**
 * 文件上传或转换用Res
 */
public class FileConfigRes  extends CommonRes {
    public static final long serialVersionUID = 8563617550191760206L;

    public ArrayList<FileType> fileTypeList;

    public ArrayList<FarmData> farmDataList;

    public ArrayList<FileType> getFileTypeList() {
        return fileTypeList;
    }

    public void setFileTypeList(ArrayList<FileType> fileTypeList) {
        this.fileTypeList = fileTypeList;
    }

    public ArrayList<FarmData> getFarmDataList() {
        return farmDataList;
    }

    public void setFarmDataList(ArrayList<FarmData> farmDataList) {
        this.farmDataList = farmDataList;
    }
}
