/*
 * Builds and submits a SimpleImageLoader request for a FileModel, with every overload funnelling
 * into the six-argument method. That method first lets ImageSizeUtils fill in loadUrl, qualitySize
 * and sometimes fileSize on the model, then stamps a fresh request tag onto it. It then picks a
 * RequestManager from the context's Activity or the target View. Local videos take a
 * VideoThumbnailRequest path. All other models get a BitmapRequest with a cache interceptor,
 * placeholder/error drawables and fit rules. The model is mutated by the call, so a reused model
 * keeps the URL chosen on its first load.
 */
package com.dw.edu.maths.baselibrary.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;
import com.dw.edu.maths.baselibrary.R;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.edu.maths.edubean.imageloader.FileModel;

public class ImageLoader2Utils {

    public static void loadImage(Context context, FileModel data, ITarget target) {
        // An errorImage of 0 selects the default colour drawable as placeholder and error image.
        loadImage(context, data, 0, target);
    }

    public static void loadImage(Context context, FileModel data, int errorImage, ITarget target) {
        // Cache is not restricted and no pre-draw listener is attached.
        loadImage(context, data, false, target, errorImage, null);
    }

    public static void loadImage(Context context, FileModel data, boolean onlyCache, ITarget target, int errorImage, OnPreDrawListener listener) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        // 在加载前设置图片地址
        ImageSizeUtils.getImageUrl(data);
        // 重新判断长图
        boolean isLongImg = FileDataUtils.isLongImage(data);

        // A new tag on every call; only the bitmap path passes it to setRequestTag.
        data.requestTag = Request.generateRequestTag();
        RequestManager with = null;
        if (activity == null) {
            // Without an Activity, a View target scopes the request to that view; otherwise a null
            // Activity is passed.
            if (target instanceof View) {
                with = SimpleImageLoader.with((View) target);
            } else {
                with = SimpleImageLoader.with((Activity) null);
            }
        } else {
            with = SimpleImageLoader.with(activity);
        }

        // Local videos skip the cache interceptors and fit rules and load a thumbnail instead.
        if (data.isLocal && data.isVideo) {
            VideoThumbnailRequest request = with.thumbnail(data.loadUrl);
            request.setOnPreDrawListener(listener);
            if (errorImage <= 0) {
                request.placeholder(new ColorDrawable(context.getResources().getColor(R.color.base_default_error_placeholder_error)));
            } else {
                request.placeholder(errorImage);
            }
            // In this branch the error drawable is always the default colour, even when errorImage
            // is given.
            request.error(new ColorDrawable(context.getResources().getColor(R.color.base_default_error_placeholder_error)));
            // A startPos of 0 asks for the first frame; any other value picks the frame at that
            // time.
            if (data.startPos == 0) {
                request.first();
            } else {
                request.frameAtTime(data.startPos);
            }
            request.setOnlyCache(onlyCache);
            request.into(target);
            return;
        }

        BitmapRequest request = with.load(data.loadUrl);
        // Only the plain fit type sends a size, using the fileSize set by ImageSizeUtils.
        if (data.fitType == 0) {
            request.setSize(data.fileSize);
        }
        request.setOnPreDrawListener(listener);
        request.setRequestTag(data.requestTag);
        // Local files are cached by path, while remote images get a cache key derived from the
        // model's fid, qualitySize or loadUrl.
        if (data.isLocal) {
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(data.loadUrl));
        } else {
            request.addCacheInterceptor(new NewCacheInterceptor(data));
        }

        if (errorImage <= 0) {
            request.placeholder(new ColorDrawable(context.getResources().getColor(R.color.base_default_error_placeholder_error)));
            request.error(new ColorDrawable(context.getResources().getColor(R.color.base_default_error_placeholder_error)));
        } else {
            request.placeholder(errorImage);
            request.error(errorImage);
        }

        // 超长图按fitOut规则加载
        if ((data.fitType == 2) || isLongImg) {
            if (data.displayWidth != 0 && data.displayHeight != 0) {
                request.fitOut(data.displayWidth, data.displayHeight);
            }
        } else if (data.fitType == 1) {
            if (data.displayWidth != 0 && data.displayHeight != 0) {
                request.fitIn(data.displayWidth, data.displayHeight);
            }
        }
        request.setOnlyCache(onlyCache);
        request.into(target);
    }
}
