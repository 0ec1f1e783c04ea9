package com.dw.player.cache;

import com.google.android.exoplayer2.C;

import java.util.TreeSet;

/**
 * The cached spans of one key (ordered by position) and the key's whole length when known.
 */
public final class BTCachedContent {
    final int id;
    final String key;
    long length = C.LENGTH_UNSET;
    private final TreeSet<BTSimpleCacheSpan> spans = new TreeSet<>();

    BTCachedContent(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public TreeSet<BTSimpleCacheSpan> getSpans() {
        return spans;
    }

    /** Cached bytes from position, contiguous, up to length. */
    long getCachedBytes(long position, long length) {
        long end = position;
        for (BTSimpleCacheSpan span : spans) {
            if (span.position > end) {
                break;
            }
            end = Math.max(end, span.position + span.length);
            if (end >= position + length) {
                break;
            }
        }
        return Math.min(end - position, length);
    }
}
