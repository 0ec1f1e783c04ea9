/*
 * Data item for a list row of course teaching tools. It holds the tool list, which is non-null
 * after construction, and the picture string. From a non-empty picture it builds a thumbnail file
 * item.
 */
package com.dw.edu.maths.interaction;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseTool;

import java.util.ArrayList;
import java.util.List;

public class InteractTeachingToolsItem extends BaseItem {
    public List<CourseTool> mTools;
    public String toolsPicture;
    public FileItem mThumbItem;

    public InteractTeachingToolsItem(int itemViewType, List<CourseTool> tools, String toolsPicture) {
        super(itemViewType);
        // Null tools become an empty list so readers can iterate without a null check, though
        // setTools can still store null.
        mTools = tools == null ? new ArrayList<>() : tools;
        this.toolsPicture = toolsPicture;
        if (!TextUtils.isEmpty(toolsPicture)) {
            // For a null or empty picture no thumbnail is built, so mThumbItem stays null.
            mThumbItem = new FileItem(0, 0);
            // A string containing "http" anywhere counts as a URL; any other text goes into
            // gsonData.
            if (toolsPicture.contains("http")) {
                mThumbItem.url = toolsPicture;
            } else {
                mThumbItem.gsonData = toolsPicture;
            }
            mThumbItem.fitType = 2;
        }
    }

    public String getToolsPicture() {
        return toolsPicture;
    }

    /**
     * Only the string changes; the thumbnail built in the constructor is not rebuilt.
     */
    public void setToolsPicture(String toolsPicture) {
        this.toolsPicture = toolsPicture;
    }

    public List<CourseTool> getTools() {
        return mTools;
    }

    public void setTools(List<CourseTool> mTools) {
        this.mTools = mTools;
    }

    public FileItem getThumbItem() {
        return mThumbItem;
    }

    public void setThumbItem(FileItem mThumbItem) {
        this.mThumbItem = mThumbItem;
    }
}
