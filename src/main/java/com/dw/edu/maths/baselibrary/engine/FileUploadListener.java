package com.dw.edu.maths.baselibrary.engine;

import com.dw.edu.maths.edubean.file.FileData;

/**
 * Result of a file upload: rc 0 with the server's FileData, otherwise an error code and null.
 */
public interface FileUploadListener {
    void onFileUpload(int rc, int requestId, FileData fileData);
}
