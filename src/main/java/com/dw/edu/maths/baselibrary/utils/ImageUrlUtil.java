package com.dw.edu.maths.baselibrary.utils;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.edu.maths.edubean.file.FileConfigRes;
import com.dw.edu.maths.edubean.file.FileData;

/**
 * Urls and cache paths of server files: index 0 is the url, index 1 the local cache path.
 */
public class ImageUrlUtil {

    /**
     * The original file.
     */
    public static String[] getFileUrl(FileData fileData) {
        return ImageUrlImpl.getInstance().getFileUrl(fileData);
    }

    /**
     * The largest size worth loading on this screen: the farm size that fits the screen, or the
     * original when no smaller size is offered.
     */
    public static String[] getLargeImageUrl(FileData fileData) {
        DisplayMetrics dm = BTEngine.singleton().getContext().getResources().getDisplayMetrics();
        return ImageUrlImpl.getInstance().getFitInImageUrl(fileData, dm.widthPixels, dm.heightPixels,
                false, false);
    }

    /**
     * Loads the file types and farms (url hosts and cached sizes) from the server into FarmMgr,
     * which every url above is built from. Called after auth.
     */
    public static int getFileConfig() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object result) {
                if (resultCode == 0 && result instanceof FileConfigRes) {
                    FileConfigRes res = (FileConfigRes) result;
                    FarmMgr.getInstance().setFileConfig(res);
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object result, Bundle bundle) {
            }
        };
        return BTEngine.singleton().getCloudCommand().runGetHttps("/file/config/get", null,
                FileConfigRes.class, listener);
    }
}
