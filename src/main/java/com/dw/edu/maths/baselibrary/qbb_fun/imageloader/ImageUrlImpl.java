/*
 * Builds remote URLs and local cache paths for stored images from a file's id, secret and type and
 * the farm that hosts it. getFitInImageUrl fits the requested box to the source's shape and picks
 * a cache size from the farm's size list. makeFileUrlResult then builds the six-slot result,
 * looking for an exact cached file and, failing that, a larger or smaller cached size. Names
 * follow one scheme: "/fid_secret<ext>" for the original, with a "/s<size>" or "/q<size>" prefix
 * for plain and square thumbnails. All of them sit under a cache root that the farm's file scope
 * can split into subfolders.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.imageloader;

import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.qbb_fun.farm.FarmMgr;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.edubean.file.FarmData;
import com.dw.edu.maths.edubean.file.FileData;
import com.dw.edu.maths.edubean.file.FileType;
import com.dw.edu.maths.edubean.file.PhotoCacheSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageUrlImpl implements IImageUrl {
    public static ImageUrlImpl instance;

    /**
     * Lazily creates the single shared instance, taking the class lock only while it is still
     * null.
     */
    public static ImageUrlImpl getInstance() {
        if (instance == null) {
            synchronized (ImageUrlImpl.class) {
                if (instance == null) {
                    instance = new ImageUrlImpl();
                }
            }
        }
        return instance;
    }
    @Override
    public String getFileUrl(long fid, String secret, FileType fileType, int size,
                             boolean square, boolean isVideoImage) {
        // For fid 42, secret "ab", ext ".jpg" and size 240 this yields "/s240/42_ab.jpg", or
        // "/q240/42_ab.jpg" when square, and "/42_ab.jpg" when size is 0; a null fileType leaves
        // ext empty.
        String fileTypePattern = "/%d_%s%s";
        String fileUrlPattern = "/s%d/%d_%s%s";
        String fileUrlCropPattern = "/q%d/%d_%s%s";
        String fileUrl;
        String ext = "";

        if (fileType != null) {
            ext = fileType.getExt();

            // A FileType with no numeric type counts as 1000, which falls into the second branch.
            int mediaFileType = 1000;
            if (fileType.getFileType() != null) {
                mediaFileType = fileType.getFileType();
            }
            // Types 2000-2999 and 1004 switch to the thumbnail extension for any video image, even
            // at size 0; other types use it only for a sized video thumbnail and keep the full
            // extension for the original.
            if ((mediaFileType >= 2000 && mediaFileType < 3000)
                    || mediaFileType == 1004) {
                if (isVideoImage) {
                    ext = fileType.getThumbExt();
                }
            } else {
                if (isVideoImage && size != 0) {
                    ext = fileType.getThumbExt();
                }
            }
        }
        if (size == 0) {
            fileUrl = String.format(fileTypePattern, fid, secret, ext);
        } else {
            if (square) {
                fileUrl = String.format(fileUrlCropPattern, size, fid, secret, ext);
            } else {
                fileUrl = String.format(fileUrlPattern, size, fid, secret, ext);
            }
        }
        return fileUrl;
    }

    /**
     * 返回原图地址：0=url，1=本地缓存路径
     *
     * @param fileData
     * @return
     */
    @Override
    public String[] getFileUrl(FileData fileData) {
        // Returns null when the file data, its type id, its farm or its FileType is missing.
        if (fileData == null || fileData.getFileType() == null) {
            return null;
        }
        FarmData farmData = FarmMgr.getInstance().getFarm(fileData);
        if (farmData == null) {
            return null;
        }
        FileType fileType
                = FarmMgr.getInstance().getFileType(fileData.getFileType());
        if (fileType == null) {
            return null;
        }
        String ext = fileType.getExt();
        String fileName = String.format(Locale.getDefault(), "/%d_%s%s", fileData.getFid(), fileData.getSecret(), ext);
        String[] fileUrl = new String[2];
        fileUrl[0] = farmData.getUrl() + fileName;
        fileUrl[1] = getFileCacheFullPath(farmData, fileName);
        return fileUrl;
    }

    @Override
    public String[] getFitInImageUrl(FileData fileData, int width, int height, boolean isVideoImage, boolean square) {
        if (fileData == null || fileData.getFileType() == null) {
            return null;
        }
        FarmData farmData = FarmMgr.getInstance().getFarm(fileData);
        if (farmData == null) {
            return null;
        }
        // Missing source dimensions count as 0, which leaves the requested box unchanged and, for
        // non-square requests, leads to size 0 below.
        int srcFileWidth = 0;
        int srcFileHeight = 0;
        if (fileData.getWidth() != null) {
            srcFileWidth = fileData.getWidth();
        }
        if (fileData.getHeight() != null) {
            srcFileHeight = fileData.getHeight();
        }
        int[] thumbSize = checkThumbSize(width, height, srcFileWidth, srcFileHeight);
        if (thumbSize != null) {
            width = thumbSize[0];
            height = thumbSize[1];
        }
        // The longer edge of the fitted box is matched against the farm's cache sizes; a zero box
        // keeps size 0, the original.
        int size = Math.max(width, height);
        int imageSize = 0;
        if(size != 0) {
            imageSize = calculateSize(farmData, size, square, FileDataUtils.isLongImage(fileData), Math.max(srcFileHeight, srcFileWidth));
        }
        if(!square){
            // A non-square thumbnail whose area would exceed the source's falls back to the
            // original: size 800 for a 600x500 source gives 640000 > 300000, so the size becomes
            // 0.
            if(imageSize*imageSize > srcFileWidth*srcFileHeight){
                imageSize = 0;
            }
        }
        // Non-video GIFs are always requested at size 0.
        if(FileDataUtils.isGIF(fileData)){
            if(!isVideoImage){
                imageSize = 0;
            }
        }
        return makeFileUrlResult(farmData, fileData.getFid(), fileData.getSecret(),
                fileData.getFileType(), imageSize, square, isVideoImage);
    }

    @Override
    public String[] getFitinImageUrl(FileData fileData, int width, int height, boolean isVideoImage) {
        return getFitInImageUrl(fileData, width, height, isVideoImage, false);
    }

    @Override
    public String[] getLargeImageUrl(FileData fileData) {
        // Always returns an empty array.
        return new String[0];
    }

    /**
     * Scales the source to cover the target box without enlarging it, using the larger of the two
     * axis ratios capped at 1. For a 300x300 box and a 1200x600 source the ratios are 0.25 and
     * 0.5, giving 600x300; an 800x800 box over a 400x200 source is capped to 400x200. Any zero
     * dimension returns the box unchanged.
     */
    public static int[] checkThumbSize(float dsWidth, float dsHeight, int imageWidth, int imageHeight) {
        if (dsWidth == 0 || dsHeight == 0 || imageHeight == 0 || imageWidth == 0) {
            return new int[]{(int) dsWidth, (int) dsHeight};
        }
        float xScale = dsWidth / imageWidth;
        float yScale = dsHeight / imageHeight;
        xScale = Math.max(xScale, yScale);
        xScale = Math.min(1.f, xScale);
        return new int[]{(int) (imageWidth * xScale), (int) (imageHeight * xScale)};
    }

    public static String getFileCacheFullPath(FarmData farmData, String fileName) {
        // A missing farm or a file scope below 1 puts the file directly under the cache root;
        // otherwise the scope number becomes a subfolder, so scope 3 gives root/3/42_ab.jpg.
        if (farmData == null || farmData.getFileScope() == null ||
                farmData.getFileScope() < 1) {
            return FileConfig.getFilesCachePath() + fileName;
        } else {
            int fileScope = farmData.getFileScope();
            return FileConfig.getFilesCachePath() + File.separator + fileScope + fileName;
        }
    }

    /**
     * Needs a non-null farmData, since its URL and cache list are read; fileType may be null,
     * which getFileUrl treats as no extension.
     */
    public final String[] makeFileUrlResult(FarmData farmData, Long fid, String secret, Integer fileTypeId, int fileSize, boolean square, boolean isVideoImage) {
        if (fileTypeId == null || fid == null) {
            return null;
        }
        FileType fileType = FarmMgr.getInstance().getFileType(fileTypeId);
        // Creates the "/s" or "/q" size folder that result[1] lives in.
        if(fileSize != 0) {
            makeCacheFolder(farmData, fileSize, square);
        }
        String fileName
                = getFileUrl(fid, secret, fileType, fileSize, square, isVideoImage);
        //0=url，1=本地路径，2=状态(right/larger/smaller)，3=已缓存的其他尺寸的url，4=已缓存的其他尺寸的本地路径，5=size
        String[] result = new String[6];
        result[0] = farmData.getUrl() + fileName;
        result[1] = getFileCacheFullPath(farmData, fileName);
        result[2] = "right";
        result[5] = Integer.toString(fileSize);
        if(FileUtils.isFileExist(result[1])){ //如果id对应的图片已缓存,直接返回
            return result;
        }else {
            //先考虑大图
            Integer largerSize = findCachedFileSize(farmData, fid, secret, fileType, fileSize, square, isVideoImage);
            if (largerSize != null) {
                String name
                        = getFileUrl(fid, secret, fileType, largerSize, square, isVideoImage);
                result[2] = "larger";
                result[3] = farmData.getUrl() + name;
                result[4] = getFileCacheFullPath(farmData, name);
                return result;
            }
            // Only reached when no larger size is cached; if no smaller one exists either, slots 3
            // and 4 stay null and the status stays right.
            Integer smallerSize
                    = findSmallerCachedFileSize(farmData, fid, secret, fileType, fileSize, square, isVideoImage);
            if (smallerSize != null) {
                String name
                        = getFileUrl(fid, secret, fileType, smallerSize, square, isVideoImage);
                result[2] = "smaller";
                result[3] = farmData.getUrl() + name;
                result[4] = getFileCacheFullPath(farmData, name);
            }
            return result;
        }
    }

    /**
     * Walks the cache size list from last to first and returns the first size of the right shape
     * that is at least size, or 0 when none fits or the list is null. Entries with no size are
     * skipped.
     */
    public static int calculateSize(FarmData farmData, int size, boolean square, boolean isLongImage, int longEdge) {
        int retSize = 0;
        ArrayList<PhotoCacheSize> cacheSizeList = farmData.getCacheSizeList();
        if (cacheSizeList != null){
            for (int i = cacheSizeList.size() -1; i >= 0; i--) {
                PhotoCacheSize photoCacheSize = cacheSizeList.get(i);
                if (photoCacheSize == null || photoCacheSize.getSize() == null) {
                    continue;
                }
                // For non-square requests at index 0, a non-long image whose long edge exceeds
                // 2000 takes that entry whatever its size. Say the list holds 1000, 480, 240 and
                // 1200 is requested: 240 and 480 fail, so a 3000-pixel edge gets 1000, while a
                // 1500-pixel edge reaches the normal check, fails it and gets 0.
                if (square) {
                    if (photoCacheSize.isSquare()
                            && size <= photoCacheSize.getSize()) {
                        retSize = photoCacheSize.getSize();
                        break;
                    }
                } else {
                    // 长图判断
                    if (!isLongImage && longEdge > 2000 && !photoCacheSize.isSquare() && i == 0) {
                        retSize = photoCacheSize.getSize();
                        break;
                    }
                    // 正常判断
                    if (!photoCacheSize.isSquare()
                            && size <= photoCacheSize.getSize()) {
                        retSize = photoCacheSize.getSize();
                        break;
                    }
                }
            }
        }
        return retSize;
    }

    /**
     * Creates the cache folder "/q<size>" or "/s<size>" under the farm's cache root, matching the
     * prefix getFileUrl uses; size 0 needs no folder.
     */
    public static void makeCacheFolder(FarmData farmData, int fileSize, boolean square){
        if(fileSize == 0){
            return;
        }
        String cachePath = "";
        if(square) {
            cachePath = "/q" + fileSize;
        }else {
            cachePath = "/s" + fileSize;
        }
        cachePath = getFileCacheFullPath(farmData, cachePath);
        File file = new File(cachePath);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Scanning from the end of the list, returns the first cached size of the requested shape that
     * is larger than fileSize. A non-square request with no such thumbnail falls back to a cached
     * original, returned as 0. fileSize 0 already means the original, so it returns null.
     */
    public final Integer findCachedFileSize(FarmData farmData, Long fid, String secret, FileType fileType,
                                       int fileSize, boolean square, boolean isVideoImage){
        if(fileSize == 0){
            return null;
        }
        Integer sizeRet = null;
        ArrayList<PhotoCacheSize> photoCacheSizeList = farmData.getCacheSizeList();
        if(photoCacheSizeList != null){
            for(int i = photoCacheSizeList.size() -1; i >= 0; i--) {
                PhotoCacheSize photoCacheSize = photoCacheSizeList.get(i);
                if (photoCacheSize == null) {
                    continue;
                }
                //寻找大图
                if (square) {
                    if (photoCacheSize.isSquare()
                                && fileSize < photoCacheSize.getSize()) {
                        String thumb = getFileUrl(fid, secret, fileType, photoCacheSize.getSize(),
                                true, isVideoImage);
                        thumb = getFileCacheFullPath(farmData, thumb);
                        if (FileUtils.isFileExist(thumb)) {
                            sizeRet = photoCacheSize.getSize();
                            break;
                        }
                    }
                } else {
                    if (!photoCacheSize.isSquare()
                            && fileSize < photoCacheSize.getSize()) {
                        String thumb = getFileUrl(fid, secret, fileType, photoCacheSize.getSize(),
                                false, isVideoImage);
                        thumb = getFileCacheFullPath(farmData, thumb);
                        if (FileUtils.isFileExist(thumb)) {
                            sizeRet = photoCacheSize.getSize();
                            break;
                        }
                    }
                }
            }
        }
        if(sizeRet == null && !square) {
            String thumb = getFileUrl(fid, secret, fileType, 0, false, isVideoImage);
            thumb = getFileCacheFullPath(farmData, thumb);
            if (FileUtils.isFileExist(thumb)) {
                sizeRet = 0;
            }
        }
        return sizeRet;
    }

    public final Integer findSmallerCachedFileSize(FarmData farmData, Long fid, String secret, FileType fileType,
                                              int fileSize, boolean square, boolean isVideoImage){
        // Looks for a cached size of the same shape that is smaller than fileSize; with fileSize
        // 0, any cached entry of that shape qualifies. Returns null if none exists on disk.
        Integer sizeRet = null;
        ArrayList<PhotoCacheSize> photoCacheSizeList = farmData.getCacheSizeList();
        if(photoCacheSizeList != null){
            //注意：这里从前往后遍历
            for(int i = 0; i < photoCacheSizeList.size(); i++) {
                PhotoCacheSize photoCacheSize = photoCacheSizeList.get(i);
                if (photoCacheSize == null) {
                    continue;
                }
                //寻找小图
                if (square) {
                    if (photoCacheSize.isSquare() && (fileSize > photoCacheSize.getSize()
                            || fileSize == 0)) {
                        String thumb = getFileUrl(fid, secret, fileType, photoCacheSize.getSize(),
                                true, isVideoImage);
                        thumb = getFileCacheFullPath(farmData, thumb);
                        if (FileUtils.isFileExist(thumb)) {
                            sizeRet = photoCacheSize.getSize();
                            break;
                        }
                    }
                } else {
                    if (!photoCacheSize.isSquare() && (fileSize > photoCacheSize.getSize()
                            || fileSize == 0)) {
                        String thumb = getFileUrl(fid, secret, fileType, photoCacheSize.getSize(),
                                false, isVideoImage);
                        thumb = getFileCacheFullPath(farmData, thumb);
                        if (FileUtils.isFileExist(thumb)) {
                            sizeRet = photoCacheSize.getSize();
                            break;
                        }
                    }
                }
            }
        }
        return sizeRet;
    }

}
