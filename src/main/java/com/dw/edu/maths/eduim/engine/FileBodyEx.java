package com.dw.edu.maths.eduim.engine;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A multipart file part: the whole file, or blockSize bytes of it from position (one block of a
 * block upload read straight from the source file). cancel() stops a write in progress.
 */
public class FileBodyEx extends FileBody {
    private final long mPosition;
    private final long mBlockSize;
    private volatile boolean mCanceled;

    public FileBodyEx(File file) {
        this(file, 0, -1);
    }

    public FileBodyEx(File file, long position, long blockSize) {
        super(file);
        mPosition = position;
        mBlockSize = blockSize;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public long getContentLength() {
        if (mBlockSize < 0) {
            return super.getContentLength();
        }
        return Math.max(0, Math.min(mBlockSize, getFile().length() - mPosition));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long remaining = getContentLength();
        byte[] buffer = new byte[8 * 1024];
        try (RandomAccessFile raf = new RandomAccessFile(getFile(), "r")) {
            raf.seek(mPosition);
            while (remaining > 0) {
                if (mCanceled) {
                    throw new IOException("upload canceled");
                }
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                remaining -= n;
            }
        }
        out.flush();
    }
}
