/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.cache.CacheEvictor (not
 * served): decides which spans leave a full cache.
 */
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    void onStartFile(Cache cache, String key, long position, long length);

    void onSpanAdded(Cache cache, CacheSpan span);

    void onSpanRemoved(Cache cache, CacheSpan span);

    void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan);
}
