/*
 * Builds one FileItem and a target from the builder's settings and hands both to ImageLoaderUtil,
 * with a Context or a Fragment. ImageBuilder only stores values; the FileItem is made once in the
 * constructor and reused by every loadImage call on the same object. Sizes that are never set stay
 * 0, square stays false and the target stays null.
 */
package com.dw.edu.maths.baselibrary.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dw.core.imageloader.request.target.ITarget;
import com.dw.edu.maths.baselibrary.qbb_fun.FileItem;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageLoaderUtil;

/**
 * One image load set up step by step: {@code new ImageBuilder().setData(urlOrFileJson)
 * .setDisplayWidth(w).setDisplayHeight(h).setSquare(true).setTarget(t).build().loadImage(ctx)}.
 */
public class BTImageLoaderUtil {
    private final FileItem mFileItem;
    private final ITarget mTarget;

    private BTImageLoaderUtil(ImageBuilder builder) {
        mFileItem = new FileItem(0, 0);
        // A file description (JSON) goes to gsonData, anything else is taken as the url.
        if (!TextUtils.isEmpty(builder.data) && builder.data.trim().startsWith("{")) {
            mFileItem.gsonData = builder.data;
        } else {
            // Null or empty data also lands here, so url is then null or empty; data such as "
            // {...}" counts as JSON because it is trimmed before the check.
            mFileItem.url = builder.data;
        }
        mFileItem.displayWidth = builder.displayWidth;
        mFileItem.displayHeight = builder.displayHeight;
        mFileItem.isSquare = builder.square;
        // This is passed on as is, so it is null when setTarget was never called.
        mTarget = builder.target;
    }

    public void loadImage(Context context) {
        ImageLoaderUtil.loadImage(context, mFileItem, mTarget);
    }

    public void loadImage(Fragment fragment) {
        ImageLoaderUtil.loadImage(fragment, mFileItem, mTarget);
    }

    public static class ImageBuilder {
        private String data;
        private int displayWidth;
        private int displayHeight;
        private boolean square;
        private ITarget target;

        /** A url, a path, or a file description (JSON). */
        public ImageBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public ImageBuilder setDisplayWidth(int displayWidth) {
            this.displayWidth = displayWidth;
            return this;
        }

        public ImageBuilder setDisplayHeight(int displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public ImageBuilder setSquare(boolean square) {
            this.square = square;
            return this;
        }

        public ImageBuilder setTarget(ITarget target) {
            this.target = target;
            return this;
        }

        /**
         * Each build makes a new FileItem from the builder's current values, so a builder can be
         * reused after changing one setter.
         */
        public BTImageLoaderUtil build() {
            return new BTImageLoaderUtil(this);
        }
    }
}
