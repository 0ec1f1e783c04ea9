package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.file.FileType;

/**
 * Server URLs and local cache paths of stored files (see ImageUrlImpl).
 */
public interface IImageUrl {
    String getFileUrl(long fid, String secret, FileType fileType, int size, boolean square, boolean isVideoImage);

    /** [0] url of the original, [1] its cache path. */
    String[] getFileUrl(FileData fileData);

    /** [0] url, [1] cache path, [2] "right"/"larger"/"smaller", [3]/[4] a cached other size, [5] size. */
    String[] getFitInImageUrl(FileData fileData, int width, int height, boolean isVideoImage, boolean square);

    String[] getFitinImageUrl(FileData fileData, int width, int height, boolean isVideoImage);

    String[] getLargeImageUrl(FileData fileData);
}
