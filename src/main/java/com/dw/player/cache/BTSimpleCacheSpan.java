package com.dw.player.cache;

import com.google.android.exoplayer2.upstream.cache.CacheSpan;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A cached span of BTSimpleCache: its file is named "&lt;content id&gt;.&lt;position&gt;.&lt;time&gt;.v3.exo".
 */
public final class BTSimpleCacheSpan extends CacheSpan {
    static final String SUFFIX = ".v3.exo";
    private static final Pattern NAME = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)\\.v3\\.exo$");

    final int id;

    BTSimpleCacheSpan(int id, String key, long position, long length, long lastAccessTimestamp, File file) {
        super(key, position, length, lastAccessTimestamp, file);
        this.id = id;
    }

    static File getCacheFile(File dir, int id, long position, long timestamp) {
        return new File(dir, id + "." + position + "." + timestamp + SUFFIX);
    }

    /** The span a cache file stands for, or null when the name is not a span's. */
    static BTSimpleCacheSpan fromFile(File file, BTCachedContentIndex index) {
        Matcher m = NAME.matcher(file.getName());
        if (!m.matches()) {
            return null;
        }
        int id = Integer.parseInt(m.group(1));
        String key = index.getKeyForId(id);
        if (key == null) {
            return null;
        }
        return new BTSimpleCacheSpan(id, key, Long.parseLong(m.group(2)), file.length(), Long.parseLong(m.group(3)), file);
    }
}
