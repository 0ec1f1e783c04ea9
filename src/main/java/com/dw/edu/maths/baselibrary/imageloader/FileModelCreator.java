/*
 * Turns a string into a FileModel. Empty input gives a blank model, and input starting with "http"
 * becomes the model's loadUrl. Anything else is parsed as FileModel JSON, with a blank model as
 * the fallback.
 */
package com.dw.edu.maths.baselibrary.imageloader;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.edubean.imageloader.FileModel;

public class FileModelCreator {

    public static FileModel createFileModel(String loadUrl) {
        FileModel fileModel = null;
        if (TextUtils.isEmpty(loadUrl)) {
            fileModel = new FileModel();
        } else if (loadUrl.startsWith("http")) {
            fileModel = new FileModel();
            fileModel.loadUrl = loadUrl;
        } else {
            try {
                fileModel = GsonUtil.createGson().fromJson(loadUrl, FileModel.class);
                // Gson can return null, for example on empty JSON, and a parse exception also
                // yields a blank model, so callers never get null.
                if (fileModel == null) {
                    fileModel = new FileModel();
                }
            } catch (Exception e) {
                return new FileModel();
            }
        }
        return fileModel;
    }
}
