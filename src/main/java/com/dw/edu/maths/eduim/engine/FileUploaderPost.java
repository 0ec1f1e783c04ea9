package com.dw.edu.maths.eduim.engine;

import android.content.Context;

import com.dw.edu.maths.baselibrary.engine.LocalFileData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file uploads (block uploads) on background threads, at most a set number at once. A file
 * is known by its actid (the message id) and item index.
 */
public class FileUploaderPost {
    private static final int DEFAULT_MAX_UPLOAD_TASK = 2;

    private final List<FileUploadBaseRunnable> mTasks = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private int mMaxUploadTask = DEFAULT_MAX_UPLOAD_TASK;

    public void setCustomMaxUploadTask(int max) {
        mMaxUploadTask = Math.max(1, max);
    }

    /**
     * Starts uploading the file's upload temp copy. id and parentId are the owner's ids (the
     * message id twice for IM), progressType 3 reports IM progress, im sends it to the IM file
     * paths.
     */
    public void addFile(Context context, LocalFileData file, long size, FileUploadListener listener, long id,
                        long parentId, int progressType, boolean im) {
        if (file == null) {
            return;
        }
        final BlockFileUploadRunnable task = new BlockFileUploadRunnable(file, id, listener, parentId, 0, progressType);
        task.mIMUpload = im;
        synchronized (mTasks) {
            mTasks.add(task);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (mTasks) {
                        mTasks.remove(task);
                    }
                }
            }
        });
    }

    /** Cancels the upload of this file (same actid and item index). */
    public void removeFile(LocalFileData file) {
        if (file == null) {
            return;
        }
        synchronized (mTasks) {
            for (FileUploadBaseRunnable task : new ArrayList<>(mTasks)) {
                if (sameFile(task.getLocalFile(), file)) {
                    task.cancel();
                    mTasks.remove(task);
                }
            }
        }
    }

    public boolean hasUploadingByActId(long actId) {
        synchronized (mTasks) {
            for (FileUploadBaseRunnable task : mTasks) {
                LocalFileData f = task.getLocalFile();
                if (f != null && f.getActid() != null && f.getActid() == actId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when as many uploads run as allowed, so this file has to wait. */
    public boolean isTaskFull(LocalFileData file) {
        synchronized (mTasks) {
            return mTasks.size() >= mMaxUploadTask;
        }
    }

    private static boolean sameFile(LocalFileData a, LocalFileData b) {
        if (a == null || b == null) {
            return false;
        }
        return equal(a.getActid(), b.getActid()) && equal(a.getItemIndex(), b.getItemIndex());
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
