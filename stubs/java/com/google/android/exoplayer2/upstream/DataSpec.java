/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSpec (not served): which
 * bytes of which uri to read, and the cache key.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET, null);
    }

    /**
     * Unlike ExoPlayer, this stub checks no arguments, so a negative position or a zero length is
     * kept rather than rejected.
     */
    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = absoluteStreamPosition;
        this.length = length;
        this.key = key;
    }

    public DataSpec subrange(long offset) {
        return new DataSpec(uri, absoluteStreamPosition + offset, length == C.LENGTH_UNSET ? C.LENGTH_UNSET : length - offset, key);
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
