package com.dw.core.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers used by the image cache, downloads and uploads.
 */
public class FileUtils {

    /**
     * The extension with its dot, read from the last path segment of a path or URL (query and
     * fragment dropped), e.g. ".png" for "http://h/a/b.png?x=1". Null when there is none.
     */
    public static String getFileType(String path) {
        String name = getFileNameByPath(path);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot);
    }

    /**
     * The last path segment of a path or URL, without query or fragment; null for empty input.
     */
    public static String getFileNameByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String p = path;
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /**
     * The folder part of a file path, e.g. "/a/b" for "/a/b/c.jpg"; null when there is none.
     */
    public static String getParentFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path).getParent();
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    public static void deleteFileOrFolder(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFileOrFolder(new File(path));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        try {
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies source to target, creating target's folder. Returns false on failure.
     */
    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        try (InputStream in = new java.io.FileInputStream(source)) {
            return writeFile(in, target, false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes bitmap to filePath, creating the folder. PNG for a ".png" name, WEBP for ".webp",
     * JPEG otherwise. Returns false on failure, leaving no partial file behind.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String lower = filePath.toLowerCase();
        if (lower.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (lower.endsWith(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        }
        OutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(file);
            ok = bitmap.compress(format, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            CommUtils.closeSilently(out);
        }
        if (!ok) {
            file.delete();
        }
        return ok;
    }

    /**
     * Copies in to file (appending when append is set), creating the folder, and closes in.
     */
    public static boolean writeFile(InputStream in, File file, boolean append) throws IOException {
        if (in == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            CommUtils.closeSilently(out);
            CommUtils.closeSilently(in);
        }
    }

    /**
     * The whole file, or null when it is missing or cannot be read.
     */
    public static byte[] readFileData(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommUtils.closeSilently(in);
        }
        return null;
    }

    /**
     * The file as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readTxtFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        byte[] data = readFileData(new File(path));
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
