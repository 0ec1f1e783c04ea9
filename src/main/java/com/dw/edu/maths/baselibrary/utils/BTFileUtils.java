/*
 * Static file helpers built on the core FileUtils base. They delete single files and directory
 * trees, copy a LocalFileData's source path to its target path, format byte counts as megabytes,
 * and trim the files cache on a background executor. The copy and cache-trim paths call helpers
 * not defined in this class: getParentFilePath, copyFile(File, File) and deleteFileOrFolder. The
 * public static clearing flag is shared between the caller and the queued trim task, so a call
 * made while a trim is marked in progress returns at once.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.engine.BTExecutorService;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.config.FileConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class BTFileUtils extends FileUtils {

    /**
     * Returns true only when the path is non-empty, the file exists and File.delete succeeds.
     * Exceptions are printed and reported as false.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.equals("")) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The boolean result of the path overload is dropped, and a null LocalFileData does nothing.
     */
    public static void deleteFile(LocalFileData fileData) {
        if (fileData != null) {
            deleteFile(fileData.getFilePath());
        }
    }

    public static void deleteFolder(File folder) {
        deleteFolder(folder, null);
    }

    /**
     * The filter applies only to plain files directly inside this folder. Subdirectories are
     * removed through the one-argument overload, so everything in them is deleted regardless of
     * the filter.
     */
    public static void deleteFolder(File folder, FilenameFilter filter) {
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }

        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFolder(files[i]);
                    } else {
                        if (filter != null) {
                            if (filter.accept(files[i].getParentFile(), files[i].getName())) {
                                files[i].delete();
                            }
                        } else {
                            files[i].delete();
                        }
                    }
                }
            }
            // File.delete fails on a non-empty directory, so when the filter keeps any file the
            // folder itself stays.
            folder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the folder but keeps the folder itself. Subdirectories are removed whole.
     */
    public static void deleteFolderFiles(File folder) {
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }

        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFolder(files[i]);
                    } else {
                        // Each plain file is first moved under the configured delete path, named
                        // by the current time in milliseconds, and the moved copy is then deleted.
                        // The results of both steps are not checked.
                        File desPath = new File(FileConfig.getDeleteFilePath() + System.currentTimeMillis());
                        files[i].renameTo(desPath);
                        desPath.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only when the target is missing, or when the source is non-empty and the two lengths
     * differ. For example, a 100-byte source over an 80-byte target is copied, while any target
     * with the same length is left as it is. A missing source or an empty path returns silently,
     * and failures are only printed.
     */
    public static void copyFile(LocalFileData fileData) {
        if (fileData == null) {
            return;
        }
        String path = fileData.getFilePath();
        String srcPath = fileData.getSrcFilePath();
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(srcPath)) {
            String dir = getParentFilePath(path);
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                // The parent directory is created before copying, and mkdirs' result is not
                // checked.
                dirFile.mkdirs();
            }
            try {
                File source = new File(srcPath);
                if (!source.exists()) {
                    return;
                }
                File target = new File(path);
                if (!target.exists()) {
                    copyFile(source, target);
                } else if (source.length() > 0 && target.length() != source.length()) {
                    copyFile(source, target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same copy rules as copyFile(LocalFileData), but a copy that returns false raises an
     * IOException. A null argument, an empty path or a missing source still returns normally.
     */
    public static void copyFileThrowException(LocalFileData fileData) throws IOException {
        if (fileData == null) {
            return;
        }
        String path = fileData.getFilePath();
        String srcPath = fileData.getSrcFilePath();
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(srcPath)) {
            String dir = getParentFilePath(path);
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File source = new File(srcPath);
            if (!source.exists()) {
                return;
            }
            File target = new File(path);
            if (!target.exists()) {
                if (!copyFile(source, target)) {
                    throw new IOException("copyFile error");
                }
            } else if (source.length() > 0 && target.length() != source.length()) {
                if (!copyFile(source, target)) {
                    throw new IOException("copyFile error");
                }
            }
        }
    }

    /**
     * Example: 2,621,440 bytes gives mb = 2 and kb = 524,288 * 10 / 1,048,576 = 5. The remainder
     * is converted to tenths of a megabyte, so kb ranges from 0 to 9.
     */
    public static String calSize(Context context, long fileS) {
        //1mb以下直接不显示了
        if (fileS < 1024 * 1024) {
            // Sizes under 1 MiB give null, so callers must handle a missing label.
            return null;
        }
        long mb = fileS / (1024 * 1024);
        long kb = (fileS - mb * 1024 * 1024) * 10 / (1024 * 1024);
        return context.getResources().getString(R.string.str_file_size_unit_mb,
                String.valueOf(mb), String.valueOf(kb));
    }

    /**
     * Set on the caller's thread before the trim task is queued, and cleared at the end of that
     * task.
     */
    public static boolean clearing = false;

    /**
     * 文件缓存大小到达1G时，开始清理缓存文件，清理到512M以下为止
     */
    public static void clearFileCache() {
        if (clearing) {
            return;
        }
        clearing = true;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(FileConfig.getFilesCachePath());
                File[] files = cacheFile.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        // dir is the cache folder passed in as the parent, so this accepts every
                        // entry, file or folder, except one named bbmusic.
                        return dir.isFile() || (dir.isDirectory()
                                && !name.equals("bbmusic")); // 排除bbmusic文件夹
                    }
                });
                if (files != null && files.length > 0) {
                    float allFileSize = 0;
                    for (File tmpFile : files) {
                        if (tmpFile != null) {
                            // Sums raw bytes in a float. Directories are summed recursively.
                            allFileSize += tmpFile.isDirectory()
                                    ? getDirectorySize(tmpFile) : tmpFile.length();
                        }
                    }
                    BTLog.d("CLEAR_FILE", " allFileSize = " + allFileSize + " M");
                    // Converts to MiB, and trimming starts only above 1024 MiB.
                    float fileSize = allFileSize / 1024 / 1024;
                    if (fileSize > 1024) {
                        for (File tmpFile : files) {
                            if (tmpFile != null) {
                                // The size is measured before deletion because a deleted entry can
                                // no longer be sized. It is subtracted only if the delete
                                // succeeds.
                                long dirOrFileSize = getDirOrFileSize(tmpFile);
                                boolean deleteSuccess = deleteFileOrFolder(tmpFile);
                                if (deleteSuccess) {
                                    BTLog.d("CLEAR_FILE", "tmpFile = " + tmpFile.getName());
                                    allFileSize -= dirOrFileSize;
                                }
                                // 计算当前文件夹大小
                                fileSize = allFileSize / 1024 / 1024;
                                BTLog.d("CLEAR_FILE", "current allFileSize = " + fileSize + " M");
                                // For example, with 1100 MiB in total, deleting a 600 MiB entry
                                // leaves 500 MiB, and the loop stops. Entries are taken in
                                // listFiles order.
                                if (fileSize <= 512) {
                                    BTLog.d("CLEAR_FILE", "allFileSize <=512 M ,stop delete");
                                    break;
                                }
                            }
                        }
                    }
                }
                clearing = false;
            }
        });
    }

    /**
     * Returns 0 for null, the recursive total for a directory and the length for a file.
     */
    public static long getDirOrFileSize(File file) {
        if (file == null) {
            return 0;
        }
        return file.isDirectory() ? getDirectorySize(file) : file.length();
    }

    /**
     * Recursively adds up the lengths of all files below dir. An unreadable directory, where
     * listFiles returns null, counts as 0.
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        if (dir == null) {
            return size;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File tmpFile : files) {
                if (tmpFile != null) {
                    size += tmpFile.isDirectory() ? getDirectorySize(tmpFile) : tmpFile.length();
                }
            }
        }
        return size;
    }

    /**
     * Empty subclass that exposes the qbb_fun MediaType constants through this class.
     */
    public static class MediaType extends com.dw.edu.maths.baselibrary.qbb_fun.utils.FileUtils.MediaType {

    }

}
