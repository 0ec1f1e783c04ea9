/*
 * The player's ExoPlayer cache keeps span files in one folder and keeps the index that maps their
 * ids to keys. The constructor locks the folder, then loads the index and rebuilds every span from
 * the files' names. startFile names a new file after the key's id, and commitFile parses that name
 * back into a span and stores the index. Each addition and removal updates totalSpace and tells
 * the evictor. release frees the folder for a new instance. All instance methods lock on the
 * instance, and the static folder set locks on the class.
 */
package com.dw.player.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * The player's ExoPlayer cache: a folder of span files and an index of keys, one instance per
 * folder at a time (the folder is locked until release). The evictor keeps it under its size.
 */
public class BTSimpleCache implements Cache {
    /**
     * Absolute paths are stored, so a relative and an absolute path to one folder count as the
     * same lock.
     */
    private static final HashSet<File> lockedCacheDirs = new HashSet<>();

    private final File cacheDir;
    private final CacheEvictor evictor;
    private final BTCachedContentIndex index;
    private long totalSpace;
    private boolean released;

    public BTSimpleCache(File cacheDir, CacheEvictor evictor) {
        // The lock is taken first, so a refused second instance reads or deletes nothing in the
        // folder.
        if (!lockFolder(cacheDir)) {
            throw new IllegalStateException("Another BTSimpleCache instance uses the folder: " + cacheDir);
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        this.index = new BTCachedContentIndex(cacheDir);
        initialize();
    }

    public static synchronized boolean isCacheFolderLocked(File cacheFolder) {
        return cacheFolder != null && lockedCacheDirs.contains(cacheFolder.getAbsoluteFile());
    }

    private static synchronized boolean lockFolder(File cacheDir) {
        return lockedCacheDirs.add(cacheDir.getAbsoluteFile());
    }

    private static synchronized void unlockFolder(File cacheDir) {
        lockedCacheDirs.remove(cacheDir.getAbsoluteFile());
    }

    private void initialize() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            return;
        }
        // The index must be loaded before the files are listed, because fromFile needs it to turn
        // the id in a name into a key.
        index.load();
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The index file is skipped here, because it does not match the span name and would
            // otherwise be deleted.
            if (BTCachedContentIndex.isIndexFile(file.getName())) {
                continue;
            }
            BTSimpleCacheSpan span = file.length() > 0 ? BTSimpleCacheSpan.fromFile(file, index) : null;
            if (span == null) {
                // Empty files, and files whose name or id cannot be resolved, are deleted rather
                // than kept as spans.
                file.delete();
                continue;
            }
            addSpan(span);
        }
        // This runs after all spans are added, so only keys left with no file and no length are
        // dropped.
        index.removeEmpty();
    }

    private void addSpan(BTSimpleCacheSpan span) {
        index.getOrAdd(span.key).getSpans().add(span);
        totalSpace += span.length;
        if (evictor != null) {
            // The span is already in its content's set, so an evictor that calls removeSpan from
            // here will find it.
            evictor.onSpanAdded(this, span);
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("The cache was released");
        }
    }

    @Override
    public synchronized NavigableSet<CacheSpan> getCachedSpans(String key) {
        checkNotReleased();
        BTCachedContent content = index.get(key);
        // A copy is returned, so later adds and removes do not change a set the caller is
        // iterating.
        return content == null ? new TreeSet<CacheSpan>() : new TreeSet<CacheSpan>(content.getSpans());
    }

    public synchronized BTCachedContent getCahedContent(String key) {
        checkNotReleased();
        return index.get(key);
    }

    @Override
    public synchronized long getCacheSpace() {
        checkNotReleased();
        return totalSpace;
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        checkNotReleased();
        BTCachedContent content = index.get(key);
        // With spans [0,100) and [100,250), asking for position 50 and length 150 gets 150
        // contiguous bytes, so the answer is true.
        return content != null && content.getCachedBytes(position, length) >= length;
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        BTCachedContent content = index.get(span.key);
        // A span that is not in the set is ignored, so totalSpace and the evictor are never
        // updated twice for it.
        if (content == null || !content.getSpans().remove(span)) {
            return;
        }
        totalSpace -= span.length;
        if (span.file != null) {
            span.file.delete();
        }
        if (evictor != null) {
            evictor.onSpanRemoved(this, span);
        }
    }

    @Override
    public synchronized File startFile(String key, long position, long maxLength) throws CacheException {
        checkNotReleased();
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new CacheException("Cannot create the cache folder " + cacheDir);
        }
        if (evictor != null) {
            // The evictor is told before the file exists, so it can free space ahead of the write.
            evictor.onStartFile(this, key, position, maxLength);
        }
        // getOrAdd gives the key its id now, so commitFile can map the file name back to the key.
        BTCachedContent content = index.getOrAdd(key);
        return BTSimpleCacheSpan.getCacheFile(cacheDir, content.id, position, System.currentTimeMillis());
    }

    @Override
    public synchronized void commitFile(File file) throws CacheException {
        checkNotReleased();
        BTSimpleCacheSpan span = BTSimpleCacheSpan.fromFile(file, index);
        if (span == null) {
            throw new CacheException("Not a span file of this cache: " + file);
        }
        // The name is checked before the content: a foreign name throws, while an empty or missing
        // file of this cache is only discarded.
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return;
        }
        addSpan(span);
        // The index is stored after every commit, so a restart still maps the new file's id to its
        // key.
        storeIndex();
    }

    @Override
    public synchronized long getContentLength(String key) {
        BTCachedContent content = index.get(key);
        return content == null ? C.LENGTH_UNSET : content.length;
    }

    @Override
    public synchronized void setContentLength(String key, long length) throws CacheException {
        checkNotReleased();
        index.getOrAdd(key).length = length;
        storeIndex();
    }

    private void storeIndex() throws CacheException {
        try {
            index.store();
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @Override
    public synchronized void release() throws CacheException {
        if (released) {
            return;
        }
        // The flag and the unlock come before storeIndex, so the folder is freed even if writing
        // the index throws.
        released = true;
        unlockFolder(cacheDir);
        index.removeEmpty();
        storeIndex();
    }
}
