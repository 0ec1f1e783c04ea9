package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.file.FileType;

import java.util.Locale;

/**
 * Reading file descriptions: a server file (FileData JSON, which has a fid) or a local file not
 * yet uploaded (LocalFileData JSON), and questions about the image behind them.
 */
public class FileDataUtils {
    /** Width / height (long over short side) above which an image counts as long. */
    private static final float LONG_IMAGE_RADIO = 2.5f;

    public static FileData createFileData(String gson) {
        if (TextUtils.isEmpty(gson)) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(gson, FileData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static LocalFileData createLocalFileData(String gson) {
        if (TextUtils.isEmpty(gson)) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(gson, LocalFileData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the text describes a file stored on the server (it carries a fid). */
    public static boolean isFileData(String gson) {
        FileData fileData = createFileData(gson);
        return fileData != null && fileData.getFid() != null;
    }

    /** The image file's size packed as (width << 32) | height; 0 when unreadable. */
    public static long getFileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        return ((long) options.outWidth << 32) | options.outHeight;
    }

    public static boolean isGIF(FileData fileData) {
        if (fileData == null) {
            return false;
        }
        FileType fileType = FarmMgr.getInstance().getFileType(fileData.getFileType());
        return fileType != null && ".gif".equalsIgnoreCase(fileType.getExt());
    }

    /** For a file JSON, a path or a url. */
    public static boolean isGIF(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.trim().startsWith("{")) {
            FileData fileData = createFileData(text);
            if (fileData != null && fileData.getFid() != null) {
                return isGIF(fileData);
            }
            LocalFileData local = createLocalFileData(text);
            return local != null && isGIF(local.getSrcFilePath());
        }
        String ext = FileUtils.getFileType(text);
        return ext != null && ".gif".equals(ext.toLowerCase(Locale.US));
    }

    public static boolean isLongImage(FileData fileData) {
        if (fileData == null || fileData.getWidth() == null || fileData.getHeight() == null) {
            return false;
        }
        return BTBitmapUtils.getRadio(new int[]{fileData.getWidth(), fileData.getHeight()}) > LONG_IMAGE_RADIO;
    }

    public static boolean isLongImage(LocalFileData fileData) {
        if (fileData == null || TextUtils.isEmpty(fileData.getSrcFilePath())) {
            return false;
        }
        return BTBitmapUtils.getRadio(getFileSize(fileData.getSrcFilePath())) > LONG_IMAGE_RADIO;
    }

    public static boolean isLongImage(FileItem fileItem) {
        if (fileItem == null) {
            return false;
        }
        if (fileItem.fileData instanceof FileData) {
            return isLongImage((FileData) fileItem.fileData);
        }
        if (fileItem.fileData instanceof LocalFileData) {
            return isLongImage((LocalFileData) fileItem.fileData);
        }
        return false;
    }
}
