/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.cache.Cache (not served): a
 * cache of media bytes by key, kept as spans (files) at byte positions. The members the app's
 * cache (BTSimpleCache) and the stand-in's CacheDataSource use.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.NavigableSet;

public interface Cache {

    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable cause) {
            super(cause);
        }
    }

    /** The cached spans of the key, ordered by position (empty when none). */
    NavigableSet<CacheSpan> getCachedSpans(String key);

    /** Bytes held. */
    long getCacheSpace();

    /** Whether the bytes position..position+length of the key are all cached. */
    boolean isCached(String key, long position, long length);

    void removeSpan(CacheSpan span);

    /** A new file to write the key's bytes from position into; commitFile adds it. */
    File startFile(String key, long position, long maxLength) throws CacheException;

    void commitFile(File file) throws CacheException;

    /** The key's whole length, or C.LENGTH_UNSET when not known. */
    long getContentLength(String key);

    void setContentLength(String key, long length) throws CacheException;

    void release() throws CacheException;
}
