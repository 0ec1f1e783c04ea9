package com.dw.edu.maths.eduim.engine;

import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.edubean.file.FileDataRes;

/**
 * What an upload reports to its owner (IMUploader).
 */
public interface FileUploadListener {
    /** The upload ended; fdRes is the server's answer (null when it failed on the way). */
    void onFileUploadDone(LocalFileData locFile, FileDataRes fdRes, String tmpFilePath);

    void onFileUploadDone(LocalFileData locFile, int state);

    /** progress 0..99 of the file uploaded for actid. */
    void onNewProgress(LocalFileData locFile, int progress, long actid);

    void onNewActProgress(LocalFileData locFile, int progress, long actid);

    void onTotalActProgress(int progress);
}
