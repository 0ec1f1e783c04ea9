package com.dw.player.component;

import com.dw.player.Logger;
import com.dw.player.cache.BTSimpleCache;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Loads the first bytes of a video (the DataSpec's range) into the cache before it is played, so
 * playback starts at once. It leaves the task map when done; cancel() stops it between reads.
 */
public class PreCacheRunnable implements Runnable {
    private final Map<String, PreCacheRunnable> mTasks;
    private final DataSpec mDataSpec;
    private final BTSimpleCache mCache;
    private final String mUserAgent;
    private volatile boolean mCanceled;

    public PreCacheRunnable(Map<String, PreCacheRunnable> tasks, DataSpec dataSpec, BTSimpleCache cache, String userAgent) {
        mTasks = tasks;
        mDataSpec = dataSpec;
        mCache = cache;
        mUserAgent = userAgent;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void run() {
        String key = CacheUtil.getKey(mDataSpec);
        try {
            long length = mDataSpec.length;
            if (length != C.LENGTH_UNSET && mCache.isCached(key, mDataSpec.position, length)) {
                return;
            }
            CacheDataSource dataSource = new CacheDataSource(mCache,
                    new BTHttpDataSourceFactory(mUserAgent).createDataSource());
            byte[] buffer = new byte[16 * 1024];
            try {
                dataSource.open(mDataSpec);
                while (!mCanceled && dataSource.read(buffer, 0, buffer.length) != -1) {
                    // the bytes go into the cache as they are read
                }
            } finally {
                dataSource.close();
            }
        } catch (IOException e) {
            Logger.w("PreCache", "precache failed: " + e.getMessage());
        } finally {
            if (mTasks != null && mTasks.get(key) == this) {
                mTasks.remove(key);
            }
        }
    }
}
