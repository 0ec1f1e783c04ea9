/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.cache.CacheSpan (not served):
 * a run of cached bytes of a key in one file.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Lacks ExoPlayer's isOpenEnded and isHoleSpan helpers.
 */
public class CacheSpan implements Comparable<CacheSpan> {
    public final String key;
    public final long position;
    public final long length;
    public final boolean isCached;
    public final File file;
    public final long lastAccessTimestamp;

    public CacheSpan(String key, long position, long length, long lastAccessTimestamp, File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.isCached = file != null;
        this.file = file;
        this.lastAccessTimestamp = lastAccessTimestamp;
    }

    @Override
    public int compareTo(CacheSpan another) {
        if (!key.equals(another.key)) {
            return key.compareTo(another.key);
        }
        long diff = position - another.position;
        return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
    }
}
