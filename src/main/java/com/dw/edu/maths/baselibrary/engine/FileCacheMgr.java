/*
 * Keeps one cache-directory path, read from FileConfig when the instance is built, and resolves
 * relative names against it when writing and reading bytes or text through FileUtils. Separately,
 * addFile records a file's path and size in FileCacheDao, and deleteAll clears those records. The
 * String overloads of saveStringToFile and saveDataToFile all end in the File overload, so its
 * null checks apply to every write.
 */
package com.dw.edu.maths.baselibrary.engine;

import com.dw.core.utils.FileUtils;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.engine.dao.FileCacheDao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class FileCacheMgr {
    public static FileCacheMgr mInstance;
    public String cacheDir = null;

    public FileCacheMgr () {
        cacheDir = FileConfig.getFilesCachePath();
    }

    public static FileCacheMgr Instance() {
        if (mInstance == null) {
            mInstance = new FileCacheMgr();
        }
        return mInstance;
    }

    /**
     * Unlike the save and read methods, the name here is used as given and is not resolved against
     * cacheDir. A file that does not exist is skipped, so nothing is recorded for it.
     */
    public synchronized void addFile(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            return;
        }
        long fileSize = file.length();
        FileCacheDao.getInstance().insert(filename, fileSize);
    }

    public synchronized void deleteAll() {
        FileCacheDao.getInstance().deleteAll();
    }

    public boolean saveStringToFile(String filename, String data)
            throws IOException {
        return saveDataToFile(filename, data.getBytes(), false);
    }

    public boolean saveStringToFile(String filename, String data, boolean append)
            throws IOException {
        return saveDataToFile(filename, data.getBytes(), append);
    }

    public boolean saveDataToFile(String filename, byte[] data)
            throws IOException {
        return saveDataToFile(new File(cacheDir, filename), data, false);
    }

    public boolean saveDataToFile(String filename, byte[] data, boolean append)
            throws IOException {
        return saveDataToFile(new File(cacheDir, filename), data, append);
    }

    /**
     * A null path or null data returns false without writing anything; otherwise the result is
     * whatever FileUtils.writeFile reports.
     */
    public boolean saveDataToFile(File filePath, byte[] data, boolean append) throws IOException {
        if (filePath == null || data == null) {
            return false;
        }
        return FileUtils.writeFile(new ByteArrayInputStream(data), filePath, append);
    }

    public byte[] readDataFromFile(String filename) {
        return FileUtils.readFileData(new File(cacheDir, filename));
    }

    public String readTxtFromFile(String filePath) {
        return FileUtils.readTxtFile(new File(cacheDir, filePath).getAbsolutePath());
    }
}
