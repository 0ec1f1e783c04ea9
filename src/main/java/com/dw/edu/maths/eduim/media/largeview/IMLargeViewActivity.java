package com.dw.edu.maths.eduim.media.largeview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.media.BaseLargeViewActivity;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.edubean.file.FileData;

import java.io.File;
import java.util.ArrayList;

/**
 * The chat's pictures full screen, opened from a picture message at its position. The chat hands
 * the files' JSON ("gson_list"); each becomes the picture to show: a file not sent yet from the
 * device, a sent file from the cache when it is there, else from its url.
 */
public class IMLargeViewActivity extends BaseLargeViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ArrayList<String> gsonList = getIntent().getStringArrayListExtra("gson_list");
        if (gsonList != null && !getIntent().getBooleanExtra("gson_list_converted", false)) {
            ArrayList<String> pictures = new ArrayList<>();
            for (String gson : gsonList) {
                pictures.add(toPicture(gson));
            }
            getIntent().putStringArrayListExtra("gson_list", pictures);
            getIntent().putExtra("gson_list_converted", true);
        }
        super.onCreate(savedInstanceState);
    }

    private static String toPicture(String gson) {
        if (TextUtils.isEmpty(gson)) {
            return null;
        }
        if (FileDataUtils.isFileData(gson)) {
            FileData fileData = FileDataUtils.createFileData(gson);
            String[] urls = fileData == null ? null : ImageUrlUtil.getFileUrl(fileData);
            if (urls == null) {
                return null;
            }
            if (urls[1] != null && new File(urls[1]).isFile()) {
                return Uri.fromFile(new File(urls[1])).toString();
            }
            return urls[0];
        }
        LocalFileData local = FileDataUtils.createLocalFileData(gson);
        String path = local == null ? null : local.getExistFilePath();
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }

    @Override
    public String getPageName() {
        return "IMLargeView";
    }
}
