/*
 * Data for the extension page's header row: title, type name and a FileItem built from the picture
 * string for the adapter's image load.
 */
package com.dw.edu.maths.extension;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 拓展页的头图
 */

public class ExtensionHeadItem extends BaseItem {
    public FileItem picItem;
    public String mTypeName;
    public String mTitle;

    public ExtensionHeadItem(int itemType, String title, String typeName, String url) {
        super(itemType);
        mTitle = title;
        mTypeName = typeName;
        // A null or empty url leaves picItem null.
        if(!TextUtils.isEmpty(url)){
            picItem = new FileItem(0, 0);
            // Any string containing "http" anywhere is stored as a URL; anything else goes into
            // gsonData instead.
            if(url.contains("http")){
                picItem.url = url;
            }else{
                picItem.gsonData = url;
            }
            picItem.fitType = 2;
        }
    }
}
