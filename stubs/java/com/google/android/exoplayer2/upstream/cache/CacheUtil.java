/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.cache.CacheUtil (not
 * served): the cache key of a DataSpec.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

public final class CacheUtil {
    private CacheUtil() {
    }

    /** The DataSpec's own key, else its uri. */
    public static String getKey(DataSpec dataSpec) {
        return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    }
}
