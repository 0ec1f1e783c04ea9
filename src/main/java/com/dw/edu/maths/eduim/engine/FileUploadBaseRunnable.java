package com.dw.edu.maths.eduim.engine;

import com.dw.cloudcommand.ihttp.IHttpClient2;
import com.dw.cloudcommand.impl.BTOkHttpClient2;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One file upload run by FileUploaderPost: the file, its id (the message id for IM), the listener
 * and the kind of progress reported (3 = IM). Holds the HTTP clients the upload uses and the
 * multipart parts being written, so cancel() can stop it. Block counts of IM uploads are shared
 * by id for the progress.
 */
public abstract class FileUploadBaseRunnable implements Runnable {
    private static final int TIMEOUT_CONNECTION = 20000;
    private static final int TIMEOUT_SOCKET = 90000;

    protected static ConcurrentHashMap<Long, Integer> mImUploadedBlocks = new ConcurrentHashMap<>();
    protected static ConcurrentHashMap<Long, Integer> mImTotalBlocks = new ConcurrentHashMap<>();

    protected LocalFileData mLocalFile;
    protected long mId;
    protected FileUploadListener mListener;
    protected long mParentId;
    protected long mNodeId;
    protected int mProgressType;
    protected volatile boolean mRunning;
    protected boolean mIMUpload;
    protected IHttpClient2 mOkHttpClient;
    protected String md5String;
    private HttpClient mHttpClient;
    private volatile boolean mCanceled;
    private final List<FileBodyEx> mFileBodies = new ArrayList<>();

    public FileUploadBaseRunnable(LocalFileData localFile, long id, FileUploadListener listener, long parentId,
                                  long nodeId, int progressType) {
        mLocalFile = localFile;
        mId = id;
        mListener = listener;
        mParentId = parentId;
        mNodeId = nodeId;
        mProgressType = progressType;
    }

    public LocalFileData getLocalFile() {
        return mLocalFile;
    }

    public boolean isRunning() {
        return mRunning;
    }

    protected void createOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new BTOkHttpClient2(BTEngine.singleton().getContext());
        }
    }

    protected void createHttpClient() {
        if (mHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
            mHttpClient = new DefaultHttpClient(params);
        }
    }

    protected HttpClient getHttpClient() {
        return mHttpClient;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Stops the upload: parts being written fail, the run ends at its next check. */
    public void cancel() {
        mCanceled = true;
        synchronized (mFileBodies) {
            for (FileBodyEx body : mFileBodies) {
                body.cancel();
            }
        }
    }

    protected void addFileBody(FileBodyEx body) {
        if (body == null) {
            return;
        }
        synchronized (mFileBodies) {
            mFileBodies.add(body);
        }
        if (mCanceled) {
            body.cancel();
        }
    }

    protected void removeFileBody(FileBodyEx body) {
        if (body == null) {
            return;
        }
        synchronized (mFileBodies) {
            mFileBodies.remove(body);
        }
    }
}
