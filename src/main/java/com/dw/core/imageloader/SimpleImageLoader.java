/*
 * Static entry point of the image loader. init stores the application context, gets the shared
 * LoadEngine with optional network and local executors, and puts a .nomedia file in the default
 * disk cache folder. The with() overloads then hand views, activities and fragments to the engine
 * as RequestManagers. They throw if init has not run.
 */
package com.dw.core.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class SimpleImageLoader {
    public static Context mApplicationContext;
    public static LoadEngine mEngine;
    public static OnThreadErrorCallBack mThreadErrorCallBack;

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static void init(@NonNull Context context){
        init(context, null, null);
    }

    public static void init(@NonNull Context context, @Nullable ExecutorService networkPool, @Nullable ExecutorService localPool){
        // Keeping the application context instead of the one passed in means an Activity given to
        // init is not held in a static field.
        mApplicationContext = context.getApplicationContext();

        mEngine = LoadEngine.getInstance(networkPool, localPool);
        File dir = DefaultCacheInterceptor.getDefaultCacheDir(context);
        // A .nomedia file makes Android's media scanner skip the folder, so cached images do not
        // show up in gallery apps. A failure to create it is only printed, and init still
        // completes.
        File nomediaFile = new File(dir, ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 默认开启log，若需关闭或开启，调用此方法
     */
    public static void logger(boolean enable) {
        // The flag is static and global, so it switches logging for every loader user at once.
        Logger.LOG_ENABLE = enable;
    }

    public static void setOnThreadErrorCallBack(OnThreadErrorCallBack callBack) {
        mThreadErrorCallBack = callBack;
    }

    public static OnThreadErrorCallBack getThreadErrorCallBack() {
        return mThreadErrorCallBack;
    }

    public static RequestManager with(View view) {
        // Each with() overload checks for the engine first, so a call before init fails with a
        // clear message.
        assertEngineNull();
        return mEngine.with(view);
    }

    public static RequestManager with(Activity act) {
        assertEngineNull();
        return mEngine.with(act);
    }

    public static RequestManager with(Fragment f) {
        assertEngineNull();
        return mEngine.with(f);
    }

    public static RequestManager with(androidx.fragment.app.Fragment f) {
        assertEngineNull();
        return mEngine.with(f);
    }

    public static void clearFileCache() {
        // Deletes the whole default disk cache folder. It depends on init having set
        // mApplicationContext.
        File dir = DefaultCacheInterceptor.getDefaultCacheDir(mApplicationContext);
        FileUtils.deleteFileOrFolder(dir);
    }

    public static void assertEngineNull() {
        if (mEngine == null){
            throw new RuntimeException("please call SimpleImageLoader.init() first in onCreate() of Application");
        }
    }
}
