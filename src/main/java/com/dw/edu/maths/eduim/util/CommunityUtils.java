/*
 * Builds, from one list of FileItem, lists of the same length and order, with one entry per item,
 * so an index means the same picture in each. fileData parses an item's JSON once and keeps the
 * result on the item, so later calls for the same items reuse it. An item with no parsed data gets
 * a null path and a width and height of 0.
 */
package com.dw.edu.maths.eduim.util;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.edubean.file.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The parallel lists the large-picture screen takes, made from the chat's file items in order.
 */
public class CommunityUtils {

    private CommunityUtils() {
    }

    /** Each file's local path: the device file of a local item, the cache path of a server file. */
    public static ArrayList<String> getFiles(List<FileItem> items) {
        ArrayList<String> files = new ArrayList<>();
        for (FileItem item : items) {
            Object data = fileData(item);
            // Stays null when there is no data, so the list stays in step with the items.
            String path = null;
            if (data instanceof LocalFileData) {
                path = ((LocalFileData) data).getExistFilePath();
            } else if (data instanceof FileData) {
                String[] urls = ImageUrlUtil.getFileUrl((FileData) data);
                // urls[1] is the cache path; IMLargeViewActivity reads urls[0] as the url.
                path = urls == null ? null : urls[1];
            }
            files.add(path);
        }
        return files;
    }

    /** Each file's JSON (FileData, or LocalFileData for a file not sent yet). */
    public static ArrayList<String> getGsonList(List<FileItem> items) {
        ArrayList<String> list = new ArrayList<>();
        for (FileItem item : items) {
            // gsonData goes in as it is, null or empty included.
            list.add(item.gsonData);
        }
        return list;
    }

    /** The files whose sizes decide the screen's ratio: the local paths, as getFiles. */
    public static ArrayList<String> getRadioFiles(List<FileItem> items) {
        return getFiles(items);
    }

    public static ArrayList<Integer> getWidths(List<FileItem> items) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FileItem item : items) {
            Object data = fileData(item);
            Integer w = null;
            if (data instanceof LocalFileData) {
                w = ((LocalFileData) data).getWidth();
            } else if (data instanceof FileData) {
                w = ((FileData) data).getWidth();
            }
            // A missing width becomes 0, so the list holds no null.
            list.add(w == null ? 0 : w);
        }
        return list;
    }

    public static ArrayList<Integer> getHeights(List<FileItem> items) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FileItem item : items) {
            Object data = fileData(item);
            Integer h = null;
            if (data instanceof LocalFileData) {
                h = ((LocalFileData) data).getHeight();
            } else if (data instanceof FileData) {
                h = ((FileData) data).getHeight();
            }
            // A missing height becomes 0, as with the widths.
            list.add(h == null ? 0 : h);
        }
        return list;
    }

    public static ArrayList<Integer> getFitType(List<FileItem> items) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FileItem item : items) {
            // Taken straight from the item, with no parsing.
            list.add(item.fitType);
        }
        return list;
    }

    private static Object fileData(FileItem item) {
        // Parses only when nothing is kept yet, and stores the result in item.fileData, so the
        // items passed in are changed. item.local chooses LocalFileData or FileData. An item with
        // empty gsonData keeps null.
        if (item.fileData == null && !TextUtils.isEmpty(item.gsonData)) {
            item.fileData = item.local ? FileDataUtils.createLocalFileData(item.gsonData)
                    : FileDataUtils.createFileData(item.gsonData);
        }
        return item.fileData;
    }
}
