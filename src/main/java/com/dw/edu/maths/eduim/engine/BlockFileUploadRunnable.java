/*
 * Drives one block upload from a local temp copy to the server's final answer, resuming from block
 * records kept per source path. run asks the inherited helpers for a host, a session (start),
 * per-block sends and the closing call (end), and it stores each block's outcome in the block
 * table so a later run skips finished blocks. cutBlocks needs the session's file id, so it runs
 * only after start succeeds. The shared static maps hold total and finished block counts by upload
 * id for progress, and finish clears them.
 */
package com.dw.edu.maths.eduim.engine;

import com.dw.core.utils.MD5Digest;
import com.dw.edu.maths.baselibrary.engine.LocalFileData;
import com.dw.edu.maths.baselibrary.utils.BTFileUtils;
import com.dw.edu.maths.edubean.file.FileDataRes;
import com.dw.edu.maths.eduim.engine.dao.BlockUploadDBAdapter;
import com.dw.edu.maths.eduim.engine.dao.TableBlockUpload;
import com.dw.edu.maths.eduim.engine.dao.TableBlockUpload.FileBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Uploads one file in blocks: asks for the upload server, opens a session (start), cuts the file
 * into BLOCK_SIZE block files kept in the block table (so an interrupted upload goes on with the
 * blocks not yet done), sends each block (up to MAX_TRY_COUNT tries) and closes the session
 * (end), which gives the file's data. The listener gets the answer, or null when a step failed.
 * A canceled upload tells the server to drop it and reports nothing.
 */
public class BlockFileUploadRunnable extends BlockFileUploadBaseRunnable {

    public BlockFileUploadRunnable(LocalFileData localFile, long id, FileUploadListener listener, long parentId,
                                   long nodeId, int progressType) {
        super(localFile, id, listener, parentId, nodeId, progressType);
    }

    @Override
    public void run() {
        mRunning = true;
        resetLastProgressState();
        String path = mLocalFile.getUploadTempPath();
        File file = path == null ? null : new File(path);
        // A missing, non-regular or empty temp file is reported as a failure with no answer before
        // any server call is made.
        if (file == null || !file.isFile() || file.length() <= 0) {
            notifyFileUploadDone(mLocalFile, null, null);
            return;
        }
        farm = mLocalFile.getFarm();
        // The MD5 is computed once here and handed to end at the close.
        md5String = MD5Digest.getFileMD5(path);
        getServerHost();

        TableBlockUpload table = TableBlockUpload.Instance();
        BlockUploadDBAdapter db = BlockUploadDBAdapter.Instance();
        // Blocks are found by source path; a non-empty list means an earlier run already cut this
        // file, so the session's id and secret come from its first block instead of a new start.
        ArrayList<FileBlock> blocks = table.getFileBlocks(db, path);
        if (blocks.isEmpty()) {
            FileDataRes startRes = start();
            // When canceled during start, an opened session is dropped with a count of 0 because
            // no blocks exist yet; the listener hears nothing.
            if (isCanceled()) {
                if (startRes != null && startRes.getRc() == 0 && startRes.getFileData() != null
                        && startRes.getFileData().getFid() != null) {
                    mFileId = startRes.getFileData().getFid();
                    mSecret = startRes.getFileData().getSecret();
                    cancelUpload(0, path);
                }
                mRunning = false;
                return;
            }
            if (startRes == null || startRes.getRc() != 0 || startRes.getFileData() == null
                    || startRes.getFileData().getFid() == null) {
                notifyFileUploadDone(mLocalFile, startRes, null);
                return;
            }
            mFileId = startRes.getFileData().getFid();
            mSecret = startRes.getFileData().getSecret();
            // The block directory is named after mFileId, so the file id must be set before
            // cutting.
            blocks = cutBlocks(file, path);
            // Every block must be stored, or a resumed run would see only part of the file; the
            // session is dropped and failure reported.
            if (blocks == null || table.insert(db, blocks) != blocks.size()) {
                cancelUpload(0, path);
                notifyFileUploadDone(mLocalFile, null, null);
                return;
            }
        } else {
            mFileId = blocks.get(0).fileId;
            mSecret = blocks.get(0).secret;
        }

        int count = blocks.size();
        mImTotalBlocks.put(mId, count);
        // On resume the finished count starts at the blocks already marked done, so progress picks
        // up where it stopped.
        mImUploadedBlocks.put(mId, table.getuploadedBlocks(db, path));
        for (FileBlock block : blocks) {
            if (block.state == TableBlockUpload.STATE_DONE) {
                continue;
            }
            int rc = -1;
            // rc starts at -1 so at least one try runs, and the loop ends at the first rc of 0.
            for (int tryCount = 0; tryCount < MAX_TRY_COUNT && rc != 0; tryCount++) {
                if (isCanceled()) {
                    break;
                }
                rc = uploadBlock(block, tryCount);
            }
            // Checked after the tries so a cancel during or between tries ends the run without
            // marking the block.
            if (isCanceled()) {
                cancelUpload(count, path);
                finish();
                return;
            }
            if (rc != 0) {
                // Only STATE_DONE blocks are skipped, so a failed block is sent again on the next
                // run.
                table.updateBlockState(db, mFileId, block.index, TableBlockUpload.STATE_FAILED);
                finish();
                notifyFileUploadDone(mLocalFile, null, null);
                return;
            }
            // The block is marked done before progress is counted, so a resume never sends it
            // twice.
            table.updateBlockState(db, mFileId, block.index, TableBlockUpload.STATE_DONE);
            updateUploadedBlock();
        }

        FileDataRes endRes = end(false, count, BTFileUtils.getFileType(path), md5String);
        // The temp copy is removed only when end succeeds.
        if (endRes != null && endRes.getRc() == 0) {
            deleteTempFile(mLocalFile);
        }
        finish();
        notifyFileUploadDone(mLocalFile, endRes, null);
    }

    /** The file cut into block files under getTempPath(fileId); null when they cannot be written. */
    private ArrayList<FileBlock> cutBlocks(File file, String path) {
        File dir = new File(getTempPath(mFileId));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        ArrayList<FileBlock> blocks = new ArrayList<>();
        long length = file.length();
        // This rounds up: a length of 2 * BLOCK_SIZE + 10 gives 3 blocks, and the last one has a
        // size of 10.
        int count = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[] buffer = new byte[BLOCK_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            for (int i = 0; i < count; i++) {
                int size = (int) Math.min(BLOCK_SIZE, length - (long) i * BLOCK_SIZE);
                int read = 0;
                // A read may return fewer bytes, so the loop fills exactly size; an early end of
                // stream yields null.
                while (read < size) {
                    int n = in.read(buffer, read, size - read);
                    if (n < 0) {
                        return null;
                    }
                    read += n;
                }
                File blockFile = new File(dir, Integer.toString(i));
                try (FileOutputStream out = new FileOutputStream(blockFile)) {
                    out.write(buffer, 0, size);
                }
                FileBlock block = new FileBlock();
                block.srcPath = path;
                block.indexPath = blockFile.getAbsolutePath();
                block.fileId = mFileId;
                block.secret = mSecret;
                block.index = i;
                block.startPos = (int) ((long) i * BLOCK_SIZE);
                block.size = size;
                block.state = TableBlockUpload.STATE_WAITING;
                // Only the final block is flagged as last.
                block.last = i == count - 1 ? 1 : 0;
                block.host = mHost;
                blocks.add(block);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return blocks;
    }

    /**
     * Clears this id's progress counts; run calls it on each exit that comes after the counts were
     * set.
     */
    private void finish() {
        mImTotalBlocks.remove(mId);
        mImUploadedBlocks.remove(mId);
        mRunning = false;
    }
}
