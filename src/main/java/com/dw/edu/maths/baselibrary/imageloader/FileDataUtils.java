/*
 * Reports whether a FileModel counts as a long image: null gives false, otherwise true only when
 * BTBitmapUtils.getRadio on its width and height returns more than 2.5.
 */
package com.dw.edu.maths.baselibrary.imageloader;

import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.edubean.imageloader.FileModel;

public class FileDataUtils {

    public static boolean isLongImage(FileModel data) {
        if (data == null) {
            return false;
        }

        float radio = BTBitmapUtils.getRadio(new int[]{data.width, data.height});
        if (radio > 2.5f) {
            return true;
        }
        return false;
    }
}
