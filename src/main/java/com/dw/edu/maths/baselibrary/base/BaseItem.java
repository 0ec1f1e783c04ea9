package com.dw.edu.maths.baselibrary.base;

import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.edubean.imageloader.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row; itemType picks its view type. Rows with pictures keep them as avatarItem
 * (FileModel), avatarOldItem (FileItem) or fileItemList; logTrackInfoV2 is the row's log info.
 */
public class BaseItem {
    public int itemType;
    public FileModel avatarItem;
    public FileItem avatarOldItem;
    public List<FileModel> fileItemList;
    public String logTrackInfoV2;

    public BaseItem(int itemType) {
        this.itemType = itemType;
    }

    public String getLogTrackInfoV2() {
        return logTrackInfoV2;
    }

    /**
     * Adds the picture at url (a link or FileModel JSON) to item's fileItemList, with fitType.
     */
    protected void addFileItem(String url, BaseItem item, int fitType) {
        FileModel fileModel = FileModelCreator.createFileModel(url);
        fileModel.fitType = fitType;
        if (item.fileItemList == null) {
            item.fileItemList = new ArrayList<>();
        }
        item.fileItemList.add(fileModel);
    }
}
