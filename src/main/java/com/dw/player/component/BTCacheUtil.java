/*
 * Caches byte ranges of a media file as they stream in, then joins them into one file once the
 * whole length is covered. cache() copies each read into a write task, queues it under its
 * request's start position and runs it on a single background thread. Each task appends its bytes
 * to a per-start block file, or extends an earlier block that already covers its position, and
 * records block lengths in a table saved as start#length lines beside the cache file. When the
 * blocks cover the total length with no gap, they are copied at their offsets into a preallocated
 * file that is renamed to the cache file.
 */
package com.dw.player.component;

import android.util.LongSparseArray;
import android.util.PrintStreamPrinter;

import androidx.annotation.NonNull;

import com.dw.player.BTVideoPlayer;
import com.dw.player.Logger;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Both block tables map a start offset to a byte count; mSpecBlocks holds the contiguous bytes
 * stored for that block and is loaded from and saved to the .bi file, while mTempBlocks counts
 * bytes received per request start since this instance was created and is never saved.
 */
public class BTCacheUtil {

    /**
     * Held around a task's completeness check and merge and around clearTask's removal; where both
     * locks are held, this one is taken before blockLock.
     */
    private final Object lock = new Object();
    /**
     * Guards both block tables and their reset by checkBi; getBlockIndex and writeBi hold it while
     * iterating.
     */
    private final Object blockLock = new Object();
    /**
     * Pending write tasks grouped by request start, guarded by synchronizing on the map itself; a
     * task removes itself when it finishes, so what remains is work that can still be cancelled.
     */
    private final LongSparseArray<LinkedBlockingQueue<CacheWriteRunnable>> mSpecTasks;
    /**
     * A single worker, so tasks run one at a time in submission order and each request's bytes are
     * appended in the order they were read.
     */
    private ExecutorService mDownloadThread;
    /**
     * The final file; once it exists cache() ignores new data and queued tasks discard theirs.
     */
    private File mCacheFile;
    //长度是MP4的长度  key是起始位置
    private LongSparseArray<AtomicLong> mSpecBlocks;
    //动态缓存数据
    private LongSparseArray<AtomicLong> mTempBlocks;

    public BTCacheUtil(File cacheFile) {
        mCacheFile = cacheFile;
        // The one thread ends after a second without work and the next task starts it again, so
        // an instance kept for a file played once leaves no thread behind.
        ThreadPoolExecutor downloadThread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        downloadThread.allowCoreThreadTimeOut(true);
        mDownloadThread = downloadThread;
        mSpecTasks = new LongSparseArray<>();
        mTempBlocks = new LongSparseArray<>();
        // With a null argument this only makes sure the cache file's parent directory exists.
        createTempFile(null);
    }

    //只管写进数据不管组装文件
    public synchronized void cache(long totalLength, DataSpec dataSpec, byte[] buffer, int offset, int readLength) {
        //发现已经有缓存文件了,就不在继续
        if (mCacheFile != null && !mCacheFile.exists()) {
            // A negative read length is dropped before the block table is loaded; a zero length
            // still queues a task with an empty array.
            if (readLength < 0) {
                return;
            }

            // Loads the block table only on the first call, or again after checkBi has reset it.
            initBlockInfo();

            byte[] array;

            // The task gets its own copy, so later reuse of buffer by the caller can't change what
            // it writes; the range is clamped to the buffer end, e.g. offset 100 and readLength 50
            // on a 120-byte buffer copies bytes 100 to 119.
            int end = offset + readLength;
            try {
                if (end >= buffer.length) {
                    //Range是前闭后开 包括头不包括尾
                    array = Arrays.copyOfRange(buffer, offset, buffer.length);
                } else {
                    array = Arrays.copyOfRange(buffer, offset, end);
                }
            } catch (Exception e) {
                // If the range is invalid, such as an offset past the buffer end, the whole buffer
                // is written instead.
                array = buffer;
                e.printStackTrace();
            }

            CacheWriteRunnable runnable = new CacheWriteRunnable(mCacheFile, totalLength, dataSpec, array);
            synchronized (mSpecTasks) {
                // Tasks are grouped by the request's start so clearTask can cancel every pending
                // write of one request.
                LinkedBlockingQueue<CacheWriteRunnable> tasks = mSpecTasks.get(dataSpec.position);
                if (tasks == null) {
                    tasks = new LinkedBlockingQueue<>();
                    mSpecTasks.put(dataSpec.position, tasks);
                }

                runnable.setContainer(tasks);
                try {
                    tasks.put(runnable);
                } catch (InterruptedException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // The queue only tracks the task; it is also handed to the executor, so a cancelled
            // task still runs but returns early.
            mDownloadThread.execute(runnable);
        }
    }

    /**
     * Ensures the cache directory exists and, if given a file, creates it empty; creation errors
     * are only logged.
     */
    private synchronized void createTempFile(File tempFile) {
        if (!mCacheFile.getParentFile().exists()) {
            mCacheFile.getParentFile().mkdirs();
        }
        if (tempFile != null && !tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the merge target at the cache path plus .tmp, preallocated to the full length so
     * blocks can be written at their own offsets; an existing target is left as it is.
     */
    private synchronized void createCompleteTempFile(long fileLength) {
        if (!mCacheFile.getParentFile().exists()) {
            mCacheFile.getParentFile().mkdirs();
        }
        File tempFile = getCompleteTempFile();
        if (!tempFile.exists()) {
            RandomAccessFile raf = null;
            try {
                tempFile.createNewFile();
                raf = new RandomAccessFile(tempFile, "rw");
                raf.setLength(fileLength);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private File getCompleteTempFile() {
        String path = mCacheFile.getAbsolutePath();
        return new File(path + ".tmp");
    }

    /**
     * Inserts _start before the extension and appends .tmp: /d/video.mp4 with start 500 gives
     * /d/video_500.mp4.tmp. A dot only in a directory name is ignored, so /d.x/video gives
     * /d.x/video_500.tmp.
     */
    private File getTempFile(long beginIndex) {
        String path = mCacheFile.getAbsolutePath();
        int end = path.lastIndexOf(".");
        if (end <= path.lastIndexOf(File.separator)) {
            end = path.length();
        }
        StringBuilder sb = new StringBuilder(path);
        sb.insert(end, "_" + beginIndex);
        return new File(sb + ".tmp");
    }

    /**
     * A missing .bi file is created empty with an empty table; if that creation fails the table
     * stays null, returns false, and tasks skip their writes.
     */
    private synchronized boolean initBlockInfo() {
        if (mSpecBlocks != null) {
            return true;
        }
        File blockFile = getBlockInfoFile();
        if (!blockFile.exists()) {
            try {
                blockFile.createNewFile();
                mSpecBlocks = new LongSparseArray<>();
                return true;
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                return false;
            }
        }

        mSpecBlocks = new LongSparseArray<>();

        FileInputStream fis = null;
        BufferedReader inputReader = null;
        try {
            fis = new FileInputStream(blockFile);
            inputReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = inputReader.readLine()) != null) {
                // Each line is start#length; lines of another shape or with bad numbers are
                // skipped, and a repeated start keeps the last length.
                String[] array = line.split("#");
                if (array.length == 2) {
                    try {
                        long start = Long.parseLong(array[0]);
                        long len = Long.parseLong(array[1]);
                        mSpecBlocks.put(start, new AtomicLong(len));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * The block table file sits beside the cache file with .bi appended.
     */
    @NonNull
    private File getBlockInfoFile() {
        String path = mCacheFile.getAbsolutePath();
        return new File(path + ".bi");
    }

    /**
     * Cancels the queued writes of the request that started at startPos, forgets that start in
     * both tables and rewrites .bi. Only the entry keyed exactly by startPos is removed and its
     * block file stays on disk; any exception is logged and swallowed.
     */
    void clearTask(long startPos) {
        try {
            if (mSpecTasks != null) {
                synchronized (mSpecTasks) {
                    LinkedBlockingQueue<CacheWriteRunnable> queue = mSpecTasks.get(startPos);
                    if (queue != null) {
                        CacheWriteRunnable task;
                        while ((task = queue.poll()) != null) {
                            task.setCancel(true);
                        }
                        mSpecTasks.remove(startPos);
                    }
                }
            }

            // Taken in the same order as a task's check and merge, so this removal can't
            // interleave with a merge.
            synchronized (lock) {
                synchronized (blockLock) {
                    if (mSpecBlocks != null) {
                        mSpecBlocks.remove(startPos);
                    }
                    if (mTempBlocks != null) {
                        mTempBlocks.remove(startPos);
                    }
                    writeBi();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every queued write and empties the task map, but keeps the block tables, so data
     * already written stays counted.
     */
    public void cancelAllTask() {
        if (mSpecTasks != null) {
            synchronized (mSpecTasks) {
                for (int i = mSpecTasks.size() - 1; i >= 0; i--) {
                    LinkedBlockingQueue<CacheWriteRunnable> value = mSpecTasks.valueAt(i);
                    CacheWriteRunnable task;
                    while ((task = value.poll()) != null) {
                        task.setCancel(true);
                    }
                }
                mSpecTasks.clear();
            }
        }
    }

    //positon是每次 DataSpec (起始位置)
    private synchronized boolean writeBufferIntoFile(byte[] array, int offset, int length, long position, long seek) {
        // Writes nothing and returns false when the block file for this start doesn't exist, so
        // callers grow a block length only after a real write.
        File dataFile = getTempFile(position);
        if (dataFile.exists()) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(dataFile, "rw");
                raf.seek(seek);
                raf.write(array, offset, length);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks blocks in ascending key order and returns the first whose range key to key+length,
     * ends included, contains pos, or -1. A block just added with length 0 matches its own start,
     * so an earlier covering block is found first only because its key is smaller.
     */
    private long getBlockIndex(long pos) {
        synchronized (blockLock) {
            if (mSpecBlocks != null) {
                int size = mSpecBlocks.size();
                for (int i = 0; i < size; i++) {
                    long key = mSpecBlocks.keyAt(i);
                    AtomicLong value = mSpecBlocks.valueAt(i);
                    if (value != null && pos >= key && pos <= (value.get() + key)) {
                        return key;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * If the table is loaded but the .bi file has been removed, drops the table so the next
     * cache() call starts a new empty one with a new .bi file.
     */
    public void checkBi() {
        synchronized (blockLock) {
            if (mSpecBlocks != null && !getBlockInfoFile().exists()) {
                mSpecBlocks = null;
                //如果不为空则表示曾经写过
                createTempFile(null);
            }
        }
    }

    /**
     * Rewrites the whole .bi file from the current table; it returns early when the file is gone,
     * so it doesn't recreate a file that merging deleted.
     */
    private void writeBi() {
        File fileBlockInfo = getBlockInfoFile();
        if (!fileBlockInfo.exists()) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        PrintStream printStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileBlockInfo, false);
            printStream = new PrintStream(fileOutputStream);
            PrintStreamPrinter printer = new PrintStreamPrinter(printStream);
            synchronized (blockLock) {
                if (mSpecBlocks != null) {
                    int size = mSpecBlocks.size();
                    for (int i = 0; i < size; i++) {
                        long startPos = mSpecBlocks.keyAt(i);
                        long len = mSpecBlocks.valueAt(i).get();
                        printer.println(startPos + "#" + len);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (printStream != null) {
                printStream.close();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ****************************************** 多线程以下 ************************************************ //
    private int taskDoneCount = 0;

    /**
     * One queued write: a copied chunk of one request, placed into block files by doAction on the
     * worker thread, after which the completeness check may start the merge.
     */
    private class CacheWriteRunnable implements Runnable {

        private File mCacheFile;
        private long mTotalLength;
        private DataSpec mDataSpec;
        private byte[] buffer;
        private boolean isCancel;
        private LinkedBlockingQueue<CacheWriteRunnable> mContainer;

        CacheWriteRunnable(File cacheFile, long contentLength, DataSpec dataSpec, byte[] array) {
            mCacheFile = cacheFile;
            mTotalLength = contentLength;
            mDataSpec = dataSpec;
            buffer = array;
        }

        void setCancel(boolean cancel) {
            isCancel = cancel;
        }

        @Override
        public void run() {
            // With no block table there is nowhere to record the write, so the chunk is dropped.
            if (mSpecBlocks == null) {
                return;
            }

            // Counts runs so the table is saved every hundredth task; only the single worker
            // thread changes it.
            taskDoneCount++;
            // When the debug flag is set, exceptions from doAction propagate out of the task;
            // otherwise they are logged and the task ends.
            if (BTVideoPlayer.isDebug) {
                this.doAction();
            } else {
                try {
                    this.doAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void doAction() {
            Logger.d("BTCacheUtil","position+" + mDataSpec.position);
            // Once the merged file exists, later chunks are discarded.
            if (mCacheFile.exists()) {
                onFinish();
                return;
            }

            if (isCancel) {
                onFinish();
                return;
            }

            AtomicLong blockInfo;
            AtomicLong tempBlockInfo;

            // The first chunk of a request creates zeroed entries for its start in both tables.
            synchronized (blockLock) {
                blockInfo = mSpecBlocks.get(mDataSpec.position);
                if (blockInfo == null) {
                    blockInfo = new AtomicLong(0);
                    mSpecBlocks.put(mDataSpec.position, blockInfo);
                }

                tempBlockInfo = mTempBlocks.get(mDataSpec.position);
                if (tempBlockInfo == null) {
                    tempBlockInfo = new AtomicLong(0);
                    mTempBlocks.put(mDataSpec.position, tempBlockInfo);
                }
            }

            // No block file for this start yet: either an earlier block already reaches this
            // position and is extended, or a new block file is started here.
            File currentFile = getTempFile(mDataSpec.position);
            if (!currentFile.exists()) {
                long index = getBlockIndex(mDataSpec.position);

                Logger.d("BTCacheUtil","writeToIndex+" + index);

                AtomicLong value;
                synchronized (blockLock) {
                    value = mSpecBlocks != null ? mSpecBlocks.get(index) : null;
                }
                if (index >= 0 && value != null && getTempFile(index).exists()) {
                    // start is the absolute end of this chunk: request start plus bytes received
                    // before it plus its length, and only the part past the block's end is
                    // appended. Example: block 0 holds 1000 bytes and a request begins at 500; a
                    // 300-byte chunk ends at 800 and writes nothing, the next 400-byte chunk ends
                    // at 1200, so its last 200 bytes go to offset 1000 and the block grows to
                    // 1200.
                    long end = (index + value.get());
                    long start = mDataSpec.position + buffer.length + tempBlockInfo.get();
                    if (start > end) {
                        long len = start - end;
                        long off = buffer.length - len;
                        boolean hasData = writeBufferIntoFile(buffer, (int) off, (int) len, index, value.get());
                        if (hasData) {
                            value.addAndGet(len);
                        }
                    }
                } else {
                    // The empty file must exist first because writeBufferIntoFile only writes into
                    // existing files.
                    createTempFile(currentFile);
                    boolean hasData = writeBufferIntoFile(buffer, 0, buffer.length, mDataSpec.position, 0);
                    if (hasData) {
                        blockInfo.addAndGet(buffer.length);
                    }
                }
            } else {
                // The block file exists, so the chunk is appended at the block's recorded length.
                long len = blockInfo.get();
                boolean hasData = writeBufferIntoFile(buffer, 0, buffer.length, mDataSpec.position, len);
                if (hasData) {
                    blockInfo.addAndGet(buffer.length);
                }
            }

            // The received counter grows even when nothing was written, because it tracks position
            // within the request, not bytes stored.
            tempBlockInfo.addAndGet(buffer.length);

            synchronized (lock) {
                // The check and merge run under lock so clearTask can't remove a block between
                // them.
                if (this.checkUnbroken()) {
                    Logger.d("BTCacheUtil","download complete!");
                    createCompleteTempFile(mTotalLength);
                    // A non-negative result is the index of a block whose file is missing;
                    // removing it from both tables means the next check no longer counts its range
                    // as covered. -1 means nothing was merged, -2 a finished merge.
                    int blockIndex = mergeBlockFiles();
                    if (blockIndex >= 0) {
                        synchronized (blockLock) {
                            if (mSpecBlocks != null) {
                                long blockKey = mSpecBlocks.keyAt(blockIndex);
                                mSpecBlocks.removeAt(blockIndex);
                                if (mTempBlocks != null) {
                                    mTempBlocks.remove(blockKey);
                                }
                            }
                        }
                    }
                    onFinish();
                    return;
                }
            }

            // The table is saved every 100 runs rather than per chunk, so in between the in-memory
            // lengths are ahead of the .bi file.
            if (taskDoneCount % 100 == 0) {
                taskDoneCount = 0;
                writeBi();
            }
            onFinish();
        }

        /**
         * Copies each block file into the target at its start offset in ascending key order,
         * renames the target and deletes the block files and .bi. Returns -1 if the target or
         * table is missing, the index of the first block with a nonzero length whose file is gone,
         * leaving the target in place, or -2 when done.
         */
        private int mergeBlockFiles() {
            File dest = getCompleteTempFile();
            if (!dest.exists()) {
                return -1;
            }

            synchronized (blockLock) {
                //处理完毕了可能任务已经跳转了,block会被清空
                if (mSpecBlocks == null) {
                    return -1;
                }
                RandomAccessFile randomAccessFile;
                try {
                    randomAccessFile = new RandomAccessFile(dest, "rw");
                } catch (FileNotFoundException e) {
                    return -1;
                }

                int blockSize = mSpecBlocks.size();
                for (int i = 0; i < blockSize; i++) {
                    long key = mSpecBlocks.keyAt(i);
                    AtomicLong blockInfo = mSpecBlocks.valueAt(i);
                    File source = getTempFile(key);
                    byte[] b = new byte[1024 * 1024];
                    int readLength;
                    //这里说明上一个分块文件没完成就直接跳过了
                    if (blockInfo != null && blockInfo.get() > 0 && !source.exists()) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return i;
                    }

                    FileInputStream fileInputStream = null;
                    try {
                        // Seeking to the block's start puts each block at its true offset;
                        // overlapping ranges are written again by the later block.
                        randomAccessFile.seek(key);
                        fileInputStream = new FileInputStream(source);
                        while ((readLength = fileInputStream.read(b)) > 0) {
                            randomAccessFile.write(b, 0, readLength);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Once renamed, the cache file's existence makes cache() and later tasks ignore
                // further data.
                dest.renameTo(mCacheFile);

                for (int i = 0; i < blockSize; i++) {
                    long key = mSpecBlocks.keyAt(i);
                    File file = getTempFile(key);
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }

                File file = getBlockInfoFile();
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception ignored) {
                    }
                }
                // The table keeps its entries, but with the cache file in place no later task
                // writes again.
                return -2;
            }
        }

        /**
         * Walks blocks in ascending key order, merging overlapping or touching ones, and sums the
         * bytes they cover, then compares that sum with the total length.
         */
        private boolean checkUnbroken() {
            synchronized (blockLock) {
                //在外层就拿全局的mSpecBlocks做判断
                if (mSpecBlocks == null) {
                    return false;
                }
                int blockSize = mSpecBlocks.size();
                Logger.d("CheckUnbroken","===================================");
                long curPos = 0;
                long continueTotal = 0;
                long startPos = 0;
                // curPos is the start of the current contiguous run, continueTotal its length so
                // far and startPos the summed lengths of earlier runs.
                for (int i = 0; i < blockSize; i++) {
                    long newStartPos = mSpecBlocks.keyAt(i);
                    long partSize = mSpecBlocks.valueAt(i).get();
                    long endPos = newStartPos + partSize;
                    // newCurPos is where the current run ends; a block ending at or before it adds
                    // nothing.
                    long newCurPos =curPos + continueTotal;
                    //1 、 startPos <= newStartPos <= newCurPos <= endPos
                    //2 、 startPos <= newCurPos <~~~~	<= newStartPos <= endPos
                    //3 、 startPos,endPos <= newStartPos
                    if (newCurPos < endPos) {
                        //新区间
                        if (newCurPos < newStartPos) {
                            // A gap before this block closes the current run into startPos and
                            // starts a new one. Example: blocks 0+1200 and 1500+500 with a total
                            // of 2000 give runs of 1200 and 500, a sum of 1700, so the file is
                            // incomplete.
                            startPos += continueTotal;
                            curPos = newStartPos;
                            continueTotal = partSize;
                        } else {//newCurPos >= newStartPos
                            // A touching or overlapping block stretches the run to its end: blocks
                            // 0+1200 and 1200+800 give one run of 2000, matching a total of 2000.
                            continueTotal = endPos - curPos;
                        }
                        Logger.d("CheckUnbroken","startPos:" + newStartPos + " partSize=" + partSize +
                                " endPos:" + endPos +
                                " continueTotal:" + continueTotal + " mTotalLength=" + mTotalLength);
                    }
                }
                Logger.d("CheckUnbroken","===================================");

                // Complete only when the covered bytes equal the total length exactly.
                if ((startPos + continueTotal) == mTotalLength) {
                    return true;
                }
                return false;
            }
        }

        /**
         * Removes this task from its request's queue so only pending work stays cancellable.
         */
        private void onFinish() {
            if (mContainer != null) {
                mContainer.remove(this);
            }
        }

        /**
         * The queue this task removes itself from in onFinish.
         */
        void setContainer(LinkedBlockingQueue<CacheWriteRunnable> container) {
            mContainer = container;
        }
    }
}
