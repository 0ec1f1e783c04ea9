/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.cache.CacheDataSource (not
 * served): reads a key's bytes from the cache's spans where it has them, else from upstream,
 * writing what comes from upstream into a new span (committed on close, and the content length
 * set when upstream reached its end).
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NavigableSet;

/**
 * Takes no flags, event listener or data sink, and writes go straight to a file from startFile
 * with no read/write lock on the range, unlike ExoPlayer's, which takes one through
 * startReadWrite.
 */
public final class CacheDataSource implements DataSource {
    private final Cache cache;
    private final DataSource upstream;
    private DataSpec dataSpec;
    private String key;
    private long readPosition;
    private long bytesRemaining;
    private RandomAccessFile cacheReader;
    private long cacheReaderEnd;
    private boolean readingUpstream;
    private File writeFile;
    private FileOutputStream writer;

    public CacheDataSource(Cache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        key = CacheUtil.getKey(dataSpec);
        readPosition = dataSpec.position;
        long contentLength = cache.getContentLength(key);
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = contentLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : contentLength - readPosition;
        }
        openNext();
        return bytesRemaining;
    }

    /** Opens the span holding readPosition, or upstream from there. */
    private void openNext() throws IOException {
        closeCacheReader();
        CacheSpan span = spanAt(readPosition);
        if (span != null) {
            cacheReader = new RandomAccessFile(span.file, "r");
            cacheReader.seek(readPosition - span.position);
            cacheReaderEnd = span.position + span.length;
            return;
        }
        long contentLength = cache.getContentLength(key);
        if (contentLength != C.LENGTH_UNSET && readPosition >= contentLength) {
            return;
        }
        long length = bytesRemaining;
        // Upstream is opened for all remaining bytes, so it also reads over ranges cached after
        // readPosition; ExoPlayer stops upstream at the next cached span and goes back to the
        // cache.
        upstream.open(new DataSpec(dataSpec.uri, readPosition, length, key));
        readingUpstream = true;
        try {
            writeFile = cache.startFile(key, readPosition, length);
            writer = new FileOutputStream(writeFile);
        } catch (IOException e) {
            writeFile = null;
            writer = null;
        }
    }

    private CacheSpan spanAt(long position) {
        NavigableSet<CacheSpan> spans = cache.getCachedSpans(key);
        if (spans == null) {
            return null;
        }
        for (CacheSpan span : spans) {
            if (span.isCached && span.position <= position && position < span.position + span.length) {
                return span;
            }
        }
        return null;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            readLength = (int) Math.min(readLength, bytesRemaining);
        }
        int n;
        if (cacheReader != null) {
            n = cacheReader.read(buffer, offset, (int) Math.min(readLength, cacheReaderEnd - readPosition));
            if (n <= 0) {
                throw new Cache.CacheException("cached span shorter than recorded: " + key);
            }
            advance(n);
            if (readPosition >= cacheReaderEnd) {
                openNext();
            }
            return n;
        } else if (readingUpstream) {
            n = upstream.read(buffer, offset, readLength);
            if (n > 0 && writer != null) {
                writer.write(buffer, offset, n);
            }
            if (n < 0) {
                if (dataSpec.length == C.LENGTH_UNSET) {
                    cache.setContentLength(key, readPosition);
                }
                return -1;
            }
        } else {
            return -1;
        }
        if (n > 0) {
            advance(n);
        }
        return n;
    }

    private void advance(int n) {
        readPosition += n;
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() throws IOException {
        closeCacheReader();
        if (readingUpstream) {
            readingUpstream = false;
            upstream.close();
        }
        if (writer != null) {
            writer.close();
            writer = null;
            if (writeFile != null && writeFile.length() > 0) {
                cache.commitFile(writeFile);
            } else if (writeFile != null) {
                writeFile.delete();
            }
            writeFile = null;
        }
    }

    private void closeCacheReader() throws IOException {
        if (cacheReader != null) {
            cacheReader.close();
            cacheReader = null;
        }
    }
}
