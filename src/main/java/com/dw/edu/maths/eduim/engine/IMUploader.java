/*
 * Moves outgoing IM messages that carry files through a local state number kept on each message,
 * in a work list guarded by mLockObj. start() launches a background SyncTask pass that drops
 * canceled messages, loads pending ones from the database, copies or scales files into a temp
 * directory and hands them to a FileUploaderPost capped at one custom task. When the uploader
 * calls back, the message gets the uploaded file data as content and state 0, and a later pass
 * sends it through ImMgr. State and progress changes are posted to the main handler and forwarded
 * on the engine message looper.
 */
package com.dw.edu.maths.eduim.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.edu.maths.baselibrary.config.FileConfig;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.FileCacheMgr;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.BTBitmapUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileDataUtils;
import com.dw.edu.maths.baselibrary.qbb_fun.utils.FileUtils;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.baselibrary.utils.BTNetWorkUtils;
import com.dw.edu.maths.baselibrary.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.utils.ImageUrlUtil;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.edubean.file.FileDataRes;
import com.dw.edu.maths.eduim.engine.dao.BlockUploadDBAdapter;
import com.dw.edu.maths.eduim.engine.dao.IMServiceMsgV1Dao;
import com.dw.edu.maths.eduim.message.Message;
import com.dw.edu.maths.eduim.structv1.IMBaseMsgV1;
import com.dw.edu.maths.eduim.structv1.IMServiceMessageV1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IMUploader implements FileUploadListener {

    /**
     * Looper message name for state changes; the Android Message carries the file object and a
     * bundle with "type" (convert type), "status" (the new local state) and "id" (message id).
     */
    public static final String MSG_IM_UPLOAD = "IM.MSG.UPLOAD";

    /**
     * Looper message name for progress; the bundle holds "upload_progress" and the message id
     * under "id".
     */
    public static final String MSG_IM_UPLOAD_PROGRESS = "IM.MSG.UPLOAD.PROGRESS";

    private FileUploaderPost mFileUploader;
    private Context mContext;

    /**
     * Work list shared by the background pass, the uploader callbacks and deleteMsg; replaced
     * wholesale by loadLocalMsg and set to null when a pass ends after stop().
     */
    private ArrayList<IMBaseMsgV1> mMsgList = new ArrayList<IMBaseMsgV1>();

    /**
     * Monitor taken around the work list and message state changes in the pass steps and
     * callbacks.
     */
    private Object mLockObj = null;

    /**
     * Set by start() and cleared by loadLocalMsg once the database has been read; while it is set,
     * onPostExecute schedules another pass.
     */
    private volatile boolean mNeedCheckLocalFiles = false;

    /**
     * Checked between the pass steps, so a stop takes effect at the next step boundary; when a
     * pass ends with it set, all listed uploads are removed and the list is dropped.
     */
    private volatile boolean mStop = false;

    /**
     * True from onPreExecute until onPostExecute; startUpload ignores calls while it is set, which
     * keeps passes from overlapping.
     */
    private boolean mSyncTaskIsExecute = false;

    /**
     * Set when an upload finishes while a pass is running, so onPostExecute starts one more pass
     * to send the finished message.
     */
    private boolean mNeedRestart = false;

    /**
     * Bound to the looper of the constructing thread; callbacks and notifications are posted to
     * it, so the restart logic and looper messages run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Keeps the application context rather than the caller's, and caps the uploader's custom task
     * count at one before any pass can run.
     */
    public IMUploader(Context context) {
        mContext = context.getApplicationContext();
        BlockUploadDBAdapter.Instance(mContext);
        mFileUploader = new FileUploaderPost();
        mFileUploader.setCustomMaxUploadTask(1);
        mLockObj = new Object();
    }

    /**
     * A message still in the work list is only marked canceled (4); cancelCreatingTask later
     * removes its upload and its entry. Otherwise, if the content is still a local file
     * description rather than uploaded file data, its temp file is deleted right away.
     */
    public void deleteMsg(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }

        synchronized (mLockObj) {
            if (mMsgList != null) {
                for (IMBaseMsgV1 imMsg : mMsgList) {
                    if (imMsg != null && imMsg.getMsgId() == msg.getMsgId()) {
                        // mark as canceled; removed by the next sync pass
                        imMsg.setLocal(4);
                        return;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }

        // Uploaded file data has no local temp file to delete.
        if (FileDataUtils.isFileData(msg.getContent())) {
            return;
        }

        LocalFileData loc = FileDataUtils.createLocalFileData(msg.getContent());

        BlockFileUploadBaseRunnable.deleteTempFile(loc);
    }

    /**
     * Forces the next pass to read the database again and clears an earlier stop.
     */
    public void start() {
        mNeedCheckLocalFiles = true;
        mStop = false;
        startUpload();
    }

    /**
     * Videos are skipped because they are uploaded from their own file; other content is parsed as
     * local file data and copied by BTFileUtils.
     */
    private void copyFile(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }

        if (isVideoData(msg)) {
            return;
        }

        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }
        LocalFileData loc = FileDataUtils.createLocalFileData(msg.getContent());
        BTFileUtils.copyFile(loc);
    }

    /**
     * Moves each non-video message in state 1 to 7 and copies its file; 7 is the waiting state
     * getWaitingUploadLocalFile looks for on non-video messages, so a photo is picked only after
     * this copy ran. Example: a photo goes 1 to 7 here and 7 to 2 when picked, while a video stays
     * at 1 until picked.
     */
    private void copyingPhotoFile() {
        synchronized (mLockObj) {
            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg != null && msg.getLocal() == 1) {
                    if (!isVideoData(msg)) {
                        msg.setLocal(7);
                        copyFile(msg);
                    }
                }
            }
        }
    }

    /**
     * Starts a new SyncTask only when none is running; AsyncTask requires execute to be called on
     * the main thread.
     */
    private void startUpload() {
        if (mSyncTaskIsExecute) {
            return;
        }
        try {
            new SyncTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Only raises the flag; the running pass stops at its next check and onPostExecute removes the
     * uploads. stop itself starts nothing.
     */
    public void stop() {
        mStop = true;
    }

    /**
     * Returns the first message in state 4, or null; its caller holds mLockObj.
     */
    private IMBaseMsgV1 getCanceledMsg() {
        if (mMsgList != null && mMsgList.size() > 0) {
            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg != null
                        && msg.getLocal() == 4) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * Re-scans from the start after each removal, because removing inside a for-each over the list
     * would throw ConcurrentModificationException.
     */
    private void cancelCreatingTask() {
        synchronized (mLockObj) {
            if (mMsgList == null || mMsgList.isEmpty()) {
                return;
            }

            IMBaseMsgV1 msg = getCanceledMsg();
            while (msg != null) {
                cancelUploading(msg);
                mMsgList.remove(msg);
                msg = getCanceledMsg();
            }
        }
    }

    /**
     * Builds the descriptor tagged with the message id as act id and item index 0, the same tags
     * getWaitingUploadLocalFile gives it, and asks the uploader to remove that file.
     */
    private void cancelUploading(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }

        LocalFileData file = FileDataUtils.createLocalFileData(msg.getContent());
        if (file != null) {
            file.setActid(msg.getMsgId());
            file.setItemIndex(0);
            mFileUploader.removeFile(file);
        }
    }

    /**
     * Linear search by message id; returns the first match, or null when the list is null, empty
     * or has no match.
     */
    public IMBaseMsgV1 getMsgById(long id) {
        if (mMsgList != null && !mMsgList.isEmpty()) {
            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg == null) {
                    continue;
                }

                if (msg.getMsgId() == id) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless mNeedCheckLocalFiles is set. With an empty list, the database list
     * replaces it; with a non-empty list, only database messages in state 1 whose id is not yet
     * listed are appended.
     */
    private void loadLocalMsg() {
        synchronized (mLockObj) {
            ArrayList<IMServiceMessageV1> list = IMServiceMsgV1Dao.Instance().queryLocalList();

            ArrayList<IMBaseMsgV1> localList = new ArrayList<IMBaseMsgV1>();
            if (list != null) {
                localList.addAll(list);
            }

            if (mMsgList == null || mMsgList.size() <= 0) {
                if (!mNeedCheckLocalFiles) {
                    return;
                }

                mMsgList = localList;
                if (mMsgList == null || mMsgList.isEmpty()) {
                    mNeedCheckLocalFiles = false;
                    return;
                }

                // drop failed messages whose upload is still running in the uploader
                for (int i = mMsgList.size() - 1; i >= 0; i--) {
                    // Walks backwards so remove(i) does not shift entries that are still to be
                    // visited.
                    IMBaseMsgV1 msg = mMsgList.get(i);
                    if (msg != null && msg.getLocal() == 3) {
                        if (mFileUploader != null && mFileUploader.hasUploadingByActId(msg.getMsgId())) {
                            mMsgList.remove(i);
                        }
                    }
                }
                mNeedCheckLocalFiles = false;
            } else {
                if (!mNeedCheckLocalFiles) {
                    return;
                }

                if (!localList.isEmpty()) {
                    for (int i = 0; i < localList.size(); i++) {
                        IMBaseMsgV1 msg = localList.get(i);
                        if (msg == null) {
                            continue;
                        }

                        if (msg.getLocal() != 1) {
                            continue;
                        }

                        // Skips ids already in the work list, so a message being processed is not
                        // added a second time.
                        if (getMsgById(msg.getMsgId()) == null) {
                            mMsgList.add(msg);
                        }
                    }
                }
                mNeedCheckLocalFiles = false;
            }
        }
    }

    /**
     * Hands waiting files to the uploader one after another and stops when none is left or the
     * uploader reports it is full for the file just added; unpicked messages keep their waiting
     * state for a later pass.
     */
    private void uploadFilesTask() {
        LocalFileData localFile = getWaitingUploadLocalFile();
        while (localFile != null) {
            uploadFiles(localFile);

            if (mFileUploader.isTaskFull(localFile)) {
                break;
            }

            localFile = getWaitingUploadLocalFile();
        }
    }

    /**
     * Used when the source path is empty or the file is gone: the message stays listed with state
     * -3, which no step of the pass selects, and only a notification is posted.
     */
    private void setFileError(LocalFileData loc) {
        synchronized (mLockObj) {
            IMBaseMsgV1 msg = getMsgById(loc.getPid());
            if (msg == null) {
                return;
            }
            msg.setLocal(-3);
            postMsgUploadState(loc, -3, msg.getMsgId(), msg.getConvertType());
        }
    }

    /**
     * Marks the message failed (3) both as local and send status, records it in ImMgr's failed
     * list, persists it and takes it out of the work list before posting state 3.
     */
    private void setFileFailed(LocalFileData loc) {
        synchronized (mLockObj) {
            IMBaseMsgV1 msg = getMsgById(loc.getPid());
            if (msg == null) {
                return;
            }
            msg.setLocal(3);
            msg.setSendStatus(3);
            IMEngine.singleton().getImMgr().addFailedLocalId2List(msg);
            updateInDB(msg);
            mMsgList.remove(msg);

            postMsgUploadState(loc, 3, msg.getMsgId(), msg.getConvertType());
        }
    }

    /**
     * Fixed directory under the upload temp dir; each pass recreates it as a directory at the
     * start and deletes it when the work list is empty at the end.
     */
    private String getTempPath() {
        return new File(FileConfig.getUploadTmpFileDir(), "tmp_IM_upload").getAbsolutePath();
    }

    /**
     * Prepares a private copy of the source file and queues it. Every failure ends the call: a
     * missing source sets error -3, while a failed temp file, copy or scale marks the message
     * failed (3).
     */
    private void uploadFiles(LocalFileData locFile) {
        String srcPath = locFile.getExistFilePath();

        if (srcPath == null || srcPath.equals("")) {
            setFileError(locFile);
            return;
        }

        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            setFileError(locFile);
            return;
        }

        String tempFileDir = getTempPath();

        String extname = BTFileUtils.getFileType(srcPath);
        File dstFile = null;
        try {
            File dir = new File(tempFileDir);
            // createTempFile creates an empty file with a unique name in the temp directory, using
            // the source file type as suffix.
            dstFile = File.createTempFile("tmp", extname, dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dstFile == null) {
            IMBaseMsgV1 msg = getMsgById(locFile.getPid());
            if (msg != null) {
                setFileFailed(locFile);
                postMsgUploadState(locFile, 3, msg.getMsgId(), msg.getConvertType());
            }
            return;
        }
        // The empty placeholder is removed so the copy or the photo scaler writes a fresh file
        // under the reserved name.
        if (dstFile.exists()) {
            dstFile.delete();
        }

        boolean copyResult = true;
        // non-GIF images are scaled down before upload, other files are copied as is
        if (FileUtils.getMediaType(srcPath) == 1 && !FileDataUtils.isGIF(srcPath)) {
            try {
                int[] size = BTBitmapUtils.getImageSize(srcPath, false);
                float minWidth = Utils.calculateMinWidth(size);
                float width, height;
                // For a 4000 by 3000 image size[0] > size[1], so the width is set to minWidth and
                // Utils.getHeight derives the height; for 3000 by 4000 the height is set to
                // minWidth and Utils.getWidth derives the width.
                if (size[0] > size[1]) {
                    width = minWidth;
                    height = Utils.getHeight(size, minWidth);
                } else {
                    width = Utils.getWidth(size, minWidth);
                    height = minWidth;
                }
                copyResult = BTBitmapUtils.copyPhoto(srcPath, dstFile.getAbsolutePath(),
                        (int) width, (int) height, 85, 320, 320);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                copyResult = false;
            } catch (Exception e2) {
                e2.printStackTrace();
                copyResult = false;
            }

            if (!copyResult) {
                IMBaseMsgV1 msg = getMsgById(locFile.getPid());
                if (msg != null) {
                    setFileFailed(locFile);
                    postMsgUploadState(locFile, 3, msg.getMsgId(), msg.getConvertType());
                }
                return;
            }
        } else {
            //copy
            copyResult = BTFileUtils.copyFile(new File(srcPath), dstFile);
            if (!copyResult) {
                IMBaseMsgV1 msg = getMsgById(locFile.getPid());
                if (msg != null) {
                    setFileFailed(locFile);
                    postMsgUploadState(locFile, 3, msg.getMsgId(), msg.getConvertType());
                }
                return;
            }
        }

        // A zero-length result counts as failure, so an empty file is never queued.
        if (dstFile == null || dstFile.length() <= 0) {
            IMBaseMsgV1 msg = getMsgById(locFile.getPid());
            if (msg != null) {
                setFileFailed(locFile);
                postMsgUploadState(locFile, 3, msg.getMsgId(), msg.getConvertType());
            }
            return;
        }

        // Remembered on the descriptor so onFileUploadDone can rename or delete this copy.
        locFile.setUploadTempPath(dstFile.getAbsolutePath());

        // A null pid leaves the ids passed to the uploader at 0.
        long msgId = 0;
        if (locFile.getPid() != null) {
            msgId = locFile.getPid();
        }
        mFileUploader.addFile(mContext, locFile, dstFile.length(), this, msgId, msgId, 3, true);
    }

    /**
     * Only convert type 2 is persisted, through the service message DAO, which is why the cast is
     * needed; other types change only in memory.
     */
    private void updateInDB(IMBaseMsgV1 msg) {
        if (msg.getConvertType() == 2) {
            IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1) msg);
        }
    }

    /**
     * Picks the first message that is waiting (1 for video, 7 for others) and that the uploader
     * still accepts, moves it to 2 so it is not picked again, persists it, posts state 2 and
     * returns its descriptor tagged with the message id.
     */
    private LocalFileData getWaitingUploadLocalFile() {
        synchronized (mLockObj) {
            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg == null) {
                    continue;
                }

                if (checkTaskFullBeforeUpload(msg)) {
                    continue;
                }

                // videos are uploaded directly, other files only after copying
                int waitState = 1;
                if (!isVideoData(msg)) {
                    waitState = 7;
                }
                if (msg.getLocal() == waitState) {
                    msg.setLocal(2);

                    if (TextUtils.isEmpty(msg.getContent())) {
                        return null;
                    }
                    LocalFileData loc = FileDataUtils.createLocalFileData(msg.getContent());
                    if (loc != null) {
                        loc.setActid(msg.getMsgId());
                        loc.setItemIndex(0);
                    }
                    updateInDB(msg);
                    postMsgUploadState(loc, 2, msg.getMsgId(), msg.getConvertType());

                    return loc;
                }
            }
        }
        return null;
    }

    /**
     * Only messages in their waiting state are asked about; any other state returns false and is
     * left to the caller's own state check.
     */
    private boolean checkTaskFullBeforeUpload(IMBaseMsgV1 msg) {
        if (msg == null) {
            return false;
        }
        int waitState = 1;
        if (!isVideoData(msg)) {
            waitState = 7;
        }
        if (msg.getLocal() == waitState) {
            LocalFileData loc = FileDataUtils.createLocalFileData(msg.getContent());
            boolean result = mFileUploader.isTaskFull(loc);
            return result;
        }
        return false;
    }

    /**
     * Compares the message type with MT_VIDEO's number; null counts as not video.
     */
    private boolean isVideoData(IMBaseMsgV1 msg) {
        if (msg != null && msg.getType() == Message.MessageType.MT_VIDEO.getNumber()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first message in state 0, which is ready to be sent, or null.
     */
    private IMBaseMsgV1 getReadyForCreateMsg() {
        synchronized (mLockObj) {
            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg == null) {
                    continue;
                }

                if (msg.getLocal() == 0) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * createMsg removes each message from the list, so the loop ends once no state 0 message is
     * left.
     */
    private void createMsgTask() {
        IMBaseMsgV1 msg = getReadyForCreateMsg();
        while (msg != null) {
            createMsg(msg);
            msg = getReadyForCreateMsg();
        }
    }

    /**
     * The message leaves the work list first, so it is handled once whether it is sent or fails.
     * Without network it is marked failed (3), added to the failed list, persisted and announced,
     * and ImMgr updates its record; otherwise ImMgr sends it.
     */
    private void createMsg(IMBaseMsgV1 msg) {
        synchronized (mLockObj) {
            mMsgList.remove(msg);
        }

        if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
            if (msg != null && !TextUtils.isEmpty(msg.getContent())) {
                LocalFileData loc = FileDataUtils.createLocalFileData(msg.getContent());
                msg.setLocal(3);
                msg.setSendStatus(3);

                ImMgr im = IMEngine.singleton().getImMgr();
                im.addFailedLocalId2List(msg);
                updateInDB(msg);
                postMsgUploadState(loc, 3, msg.getMsgId(), msg.getConvertType());
                im.updateRecordAfterAdd(msg, null);
            }
            return;
        }
        IMEngine.singleton().getImMgr().sendMessage(msg);
    }

    /**
     * One pass of the pipeline on a background thread; onPreExecute and onPostExecute run on the
     * main thread and own the running and restart flags.
     */
    private class SyncTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected void onPreExecute() {
            mSyncTaskIsExecute = true;
            mNeedRestart = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Step order matters: cancels are dropped before new messages load, messages needing
            // no upload move to 0 before copying, files are copied before being picked, and state
            // 0 messages, including ones finished by earlier uploads, are sent last.
            try {
                String tempPath = getTempPath();
                File dir = new File(tempPath);
                if (dir.exists()) {
                    // A plain file at the temp path is replaced by a directory so createTempFile
                    // can use it.
                    if (dir.isFile()) {
                        dir.delete();
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }

                cancelCreatingTask();

                if (mStop) {
                    return 0;
                }

                loadLocalMsg();

                if (mStop) {
                    return 0;
                }

                checkUnNeedUploadMsg();

                if (mStop) {
                    return 0;
                }

                copyingPhotoFile();

                if (mStop) {
                    return 0;
                }

                uploadFilesTask();

                if (mStop) {
                    return 0;
                }

                createMsgTask();

                synchronized (mLockObj) {
                    // With nothing left to process, the temp directory and any leftovers in it are
                    // deleted.
                    if (mMsgList == null || mMsgList.size() <= 0) {
                        BTFileUtils.deleteFolder(dir);
                    }
                }
            } catch (RuntimeException e) {
                // A runtime exception ends the pass early, and onPostExecute still resets the
                // running flag.
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a stop, every listed upload is removed and the list is dropped; otherwise
            // another pass runs if start() asked for a database check or an upload finished
            // meanwhile.
            if (mStop) {
                synchronized (mLockObj) {
                    if (mMsgList != null) {
                        for (IMBaseMsgV1 msg : mMsgList) {
                            cancelUploading(msg);
                        }

                        mMsgList.clear();
                        mMsgList = null;
                    }
                }
            }

            mSyncTaskIsExecute = false;
            if (mStop) {
                return;
            }
            if (mNeedCheckLocalFiles || mNeedRestart) {
                startUpload();
            }
        }
    }

    /**
     * Only messages in state 1 are looked at; the others keep their state.
     */
    private void checkUnNeedUploadMsg() {

        synchronized (mLockObj) {
            if (mMsgList == null) {
                return;
            }

            for (IMBaseMsgV1 msg : mMsgList) {
                if (msg == null) {
                    continue;
                }

                if (msg.getLocal() != 1) {
                    continue;
                }

                // Text and share messages skip uploading and go straight to 0.
                if (msg.getType() != Message.MessageType.MT_TEXT.getNumber()
                        && msg.getType() != Message.MessageType.MT_SHARE.getNumber()) {
                    // content that is already uploaded file data needs no upload
                    if (!TextUtils.isEmpty(msg.getContent()) && FileDataUtils.isFileData(msg.getContent())) {
                        msg.setLocal(0);
                    }
                } else {
                    msg.setLocal(0);
                }
            }
        }
    }

    @Override
    public void onFileUploadDone(LocalFileData locFile, FileDataRes fdRes, String tmpFilePath) {
        synchronized (mLockObj) {
            IMBaseMsgV1 msg = getMsgById(locFile.getPid());
            if (msg != null) {
                ImMgr im = IMEngine.singleton().getImMgr();
                if (fdRes != null && fdRes.getRc() == 0) {
                    String content = GsonUtil.createGson().toJson(fdRes.getFileData());

                    String[] urls;

                    // Media type 1 files that are not GIFs were scaled in uploadFiles and use the
                    // large image URL; everything else uses the plain file URL.
                    if (FileUtils.getMediaType(locFile.getUploadTempPath()) == 1
                            && !FileDataUtils.isGIF(locFile.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(fdRes.getFileData());
                        BTFileUtils.deleteFile(locFile.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(fdRes.getFileData());
                        if (FileUtils.getMediaType(locFile.getUploadTempPath()) == 3) {
                            String srcPath = locFile.getSrcFilePath();
                            // A media type 3 source is deleted only when it lies under the capture
                            // temp path, so files taken from elsewhere stay.
                            if (!TextUtils.isEmpty(srcPath) && srcPath.startsWith(FileConfig.getCaptureTempPath())) {
                                File file = new File(srcPath);
                                file.delete();
                            }
                        } else if (FileDataUtils.isGIF(locFile.getUploadTempPath())) {
                            BTFileUtils.deleteFile(locFile.getFilePath());
                        }
                    }

                    if (urls != null) {
                        File tmp;
                        // The uploader's own temp path, when given, takes precedence over the copy
                        // made by uploadFiles.
                        if (!TextUtils.isEmpty(tmpFilePath)) {
                            tmp = new File(tmpFilePath);
                        } else {
                            tmp = new File(locFile.getUploadTempPath());
                        }

                        tmp.renameTo(new File(urls[1]));
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }

                    msg.setContent(content);
                    msg.setLocal(0);
                    msg.setSendStatus(0);
                    updateInDB(msg);
                    postMsgUploadState(fdRes.getFileData(), 0, msg.getMsgId(), msg.getConvertType());
                } else {
                    msg.setLocal(3);
                    msg.setSendStatus(3);
                    im.addFailedLocalId2List(msg);
                    updateInDB(msg);
                    BTFileUtils.deleteFile(locFile.getUploadTempPath());
                    postMsgUploadState(locFile, 3, msg.getMsgId(), msg.getConvertType());
                }

                im.checkRecordStatus(msg);
            } else {
                // The message was canceled or removed meanwhile, so only the upload copy is
                // deleted.
                BTFileUtils.deleteFile(locFile.getUploadTempPath());
            }
        }

        // The restart is posted so the running flag is read and startUpload runs on the handler's
        // thread; during a pass the flag makes onPostExecute start the next one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSyncTaskIsExecute) {
                    startUpload();
                } else {
                    mNeedRestart = true;
                }
            }
        });

    }

    @Override
    public void onFileUploadDone(LocalFileData locFile, int state) {
    }

    @Override
    public void onNewProgress(LocalFileData locFile, int progress, long actid) {
        postMsgUploadProgress(locFile, progress, actid);
    }

    @Override
    public void onNewActProgress(LocalFileData locFile, int progress, long actid) {
        postMsgUploadProgress(locFile, progress, actid);
    }

    @Override
    public void onTotalActProgress(int progress) {
    }

    /**
     * Posts to the handler first, so looper messages are sent from the handler's thread in the
     * order they were posted.
     */
    private void postMsgUploadProgress(final LocalFileData locFile, final int progress, final long actid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Message.obtain takes a pooled message, and getData creates its bundle when none
                // is attached.
                android.os.Message msg = android.os.Message.obtain();
                msg.obj = locFile;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                bundle.putLong("id", actid);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * obj is a LocalFileData, or the uploaded file data on success.
     */
    private void postMsgUploadState(final Object obj, final int state, final long id, final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                msg.obj = obj;
                Bundle data = msg.getData();
                data.putInt("type", type);
                data.putInt("status", state);
                data.putLong("id", id);

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD, msg);
            }
        });
    }

}
