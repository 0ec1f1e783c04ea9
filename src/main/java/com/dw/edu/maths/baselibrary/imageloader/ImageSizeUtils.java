/*
 * Picks the URL to load from a FileModel's list of quality variants, based on the size the image
 * will be shown at. It writes loadUrl and qualitySize, and for the plain fit type also fileSize.
 * It does nothing when loadUrl is already set.
 */
package com.dw.edu.maths.baselibrary.imageloader;

import com.dw.edu.maths.edubean.imageloader.FileModel;

import java.util.List;

public class ImageSizeUtils {

    public static void getImageUrl(FileModel model) {
        if (model == null || model.loadUrl != null) {
            return;
        }
        // Float division, so a zero height gives Infinity or NaN rather than an exception.
        float widthHeightRadio = (float) model.width / (float) model.height;
        int wanted = 0;
        float displayRadio = (float) model.displayWidth / (float) model.displayHeight;
        // Both arms work out to the larger display side, up to int truncation. For example,
        // 300x600 gives 600 whatever the image ratio.
        if (model.fitType == 2) { // 整幅显示
            if (displayRadio > widthHeightRadio) {
                wanted = model.displayWidth;
                if ((displayRadio < 1)) {
                    wanted = (int) (model.displayWidth / displayRadio);
                }
            } else {
                wanted = model.displayHeight;
                if (displayRadio > 1) {
                    wanted = (int) (model.displayHeight * displayRadio);
                }
            }
        } else if (model.fitType == 1) { // 填充
            // For a 600x300 display (ratio 2.0) and a square image, the display is wider, so
            // wanted is 300.
            if (displayRadio > widthHeightRadio) {
                wanted = model.displayHeight;
            } else {
                wanted = model.displayWidth;
            }
        } else {
            // With no display size, the larger image side is used.
            if (model.displayWidth == 0 && model.displayHeight == 0) {
                wanted = model.width > model.height ? model.width : model.height;
                model.fileSize = wanted;
            } else {
                // 重绘
                wanted = model.displayWidth > model.displayHeight ? model.displayWidth : model.displayHeight;
                model.fileSize = wanted;
            }
        }

        List<FileModel.QualityModel> list = model.imageList;
        if (list != null && list.size() > 0) {
            // Takes the first entry of at most 2000 that reaches wanted. On meeting an entry over
            // 2000, it takes the one before. For example, sizes 200, 800, 2400 with wanted 1000
            // pick 800.
            for (int i = 0; i < list.size(); i++) {
                FileModel.QualityModel qm = list.get(i);
                if (qm.size <= 2000) {//尺寸合理
                    if (qm.size >= wanted) {
                        model.loadUrl = list.get(i).url;
                        model.qualitySize = list.get(i).size;
                        break;
                    }
                } else {
                    if (i > 0) {
                        model.loadUrl = list.get(i - 1).url;
                        model.qualitySize = list.get(i - 1).size;
                        break;
                    }
                }
            }
            // If nothing qualified, the last entry is used even if it is over 2000.
            if (model.loadUrl == null) {
                model.loadUrl = list.get(list.size() - 1).url;
                model.qualitySize = list.get(list.size() - 1).size;
            }
        } else {
            // Without a list, loadUrl becomes the literal "test".
            model.loadUrl = "test";
        }

    }
}
