/*
 * Stand-in for ExoPlayer 2.9's
 * com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor (not served): keeps
 * the cache under maxBytes by removing the spans used longest ago.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Has no onCacheInitialized or requiresCacheSpanTouches, which ExoPlayer's evictor also has.
 */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor, Comparator<CacheSpan> {
    private final long maxBytes;
    private final TreeSet<CacheSpan> leastRecentlyUsed = new TreeSet<>(this);
    private long currentSize;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        if (length > 0) {
            evictCache(cache, length);
        }
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        leastRecentlyUsed.add(span);
        currentSize += span.length;
        evictCache(cache, 0);
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
        if (leastRecentlyUsed.remove(span)) {
            currentSize -= span.length;
        }
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
        onSpanRemoved(cache, oldSpan);
        onSpanAdded(cache, newSpan);
    }

    @Override
    public int compare(CacheSpan a, CacheSpan b) {
        long diff = a.lastAccessTimestamp - b.lastAccessTimestamp;
        if (diff == 0) {
            return a.compareTo(b);
        }
        return a.lastAccessTimestamp < b.lastAccessTimestamp ? -1 : 1;
    }

    private void evictCache(Cache cache, long requiredSpace) {
        while (currentSize + requiredSpace > maxBytes && !leastRecentlyUsed.isEmpty()) {
            cache.removeSpan(leastRecentlyUsed.first());
        }
    }
}
