package com.dw.edu.maths.baselibrary.core;

import android.content.Context;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;

/**
 * Entry point of the modules for loading a FileItem's image into a target (see ImageLoaderUtil).
 */
public class BTImageLoader {

    public static void loadImage(Context context, FileItem fileItem, ITarget target) {
        ImageLoaderUtil.loadImage(context, fileItem, target);
    }
}
