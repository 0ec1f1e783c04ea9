/*
 * Keeps per-key registries of player cache objects and, on a background thread, tracks recorded
 * cache file paths and deletes their stale companion files. Shared BTSimpleCache instances are
 * reference-counted: each putSimpleCache raises a key's count, and releaseSimpleCache lowers it
 * and calls release only when it reaches zero or when forced. autoCacheMgr has to run first: it
 * starts the handler thread, loads the recorded path list from SharedPreferences and queues one
 * clearing pass, after which recordCache queues paths to append. Entries are added to and removed
 * from the path list only inside handler messages, so appends and clearing passes run one after
 * another on that thread.
 */
package com.dw.player.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.player.cache.BTSimpleCache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class BTCacheManager {

    /**
     * Three days in milliseconds, 259,200,000, which still fits in an int; a recorded file's
     * companions are deleted once the first of them is at least this old.
     */
    private static final int CACHE_TIME_OUT = 3 * 24 * 60 * 60 * 1000;
    private static final String CACHE_STORE_SP = "BTVideo_Cache";
    private static final String RECORD_CACHE_LIST_KEY = "key_cache_file_list";

    private ArrayMap<String, BTCacheUtil> cacheUtilArrayMap = new ArrayMap<>();
    private ArrayMap<String, BTSimpleCache> simpleCacheMap = new ArrayMap<>();
    /**
     * Number of putSimpleCache calls per key still awaiting a non-forced release;
     * releaseSimpleCache compares it against zero.
     */
    private ArrayMap<String, AtomicInteger> simpleInstanceCounts = new ArrayMap<>();
    private JSONArray mCacheRecordList;
    private static BTCacheManager instance;
    private SharedPreferences mSp;
    private Handler handler;
    private HandlerThread handlerThread;

    private BTCacheManager() {

    }

    /**
     * Checks instance again inside the class lock so a thread that waited on the lock does not
     * create a second manager.
     */
    public static BTCacheManager getInstance() {
        if (instance == null) {
            synchronized (BTCacheManager.class) {
                if (instance == null) {
                    instance = new BTCacheManager();
                }
            }
        }
        return instance;
    }

    public BTCacheUtil getCacheUtil(String cacheKey) {
        if (cacheUtilArrayMap != null) {
            return cacheUtilArrayMap.get(cacheKey);
        }
        return null;
    }

    public void putCacheUtil(String cacheKey, BTCacheUtil cacheUtil) {
        if (cacheUtilArrayMap != null) {
            cacheUtilArrayMap.put(cacheKey, cacheUtil);
        }
    }

    public BTCacheUtil removeCacheUtil(String cacheKey) {
        if (cacheUtilArrayMap != null) {
            return cacheUtilArrayMap.remove(cacheKey);
        }
        return null;
    }

    public BTSimpleCache getSimpleCache(String cacheKey) {
        if (simpleCacheMap != null) {
            return simpleCacheMap.get(cacheKey);
        }
        return null;
    }

    /**
     * A key with no count starts from 0, so the first put yields 1; putting again under the same
     * key replaces the stored cache but raises the count to 2.
     */
    public void putSimpleCache(String cacheKey, BTSimpleCache simpleCache) {
        if (simpleCacheMap != null) {
            simpleCacheMap.put(cacheKey, simpleCache);
            if (simpleInstanceCounts != null) {
                AtomicInteger instanceCount = getSimpleCacheInstanceCount(cacheKey);
                if (instanceCount == null) {
                    instanceCount = new AtomicInteger(0);
                }
                instanceCount.incrementAndGet();
                simpleInstanceCounts.put(cacheKey, instanceCount);
            }
        }
    }

    /**
     * Drops the count together with the entry, so a later put for this key starts counting from 1
     * again.
     */
    public BTSimpleCache removeSimpleCache(String cacheKey) {
        if (simpleInstanceCounts != null) {
            simpleInstanceCounts.remove(cacheKey);
        }
        if (simpleCacheMap != null) {
            return simpleCacheMap.remove(cacheKey);
        }
        return null;
    }

    /**
     * Matches by object identity rather than by key, scanning from the end so removeAt does not
     * shift indices still to be visited; only the first match found is removed and the count map
     * is left unchanged.
     */
    public BTSimpleCache removeSimpleCache(BTSimpleCache simpleCache) {
        if (simpleCacheMap != null) {
            for (int i = simpleCacheMap.size() -1; i >= 0; i--) {
                try {
                    BTSimpleCache temp = simpleCacheMap.valueAt(i);
                    if (temp == simpleCache) {
                        simpleCacheMap.removeAt(i);
                        break;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * With force the cache is released whatever its count. Otherwise, after two puts under key
     * "a", the first call lowers the count to 1 and keeps the cache, and the second lowers it to
     * 0, removes it and releases it. A key with no count entry is released at once. Exceptions
     * from release are swallowed so the map is still cleaned up.
     */
    public void releaseSimpleCache(String cacheKey, boolean force) {
        BTSimpleCache simpleCache = getSimpleCache(cacheKey);
        if (simpleCache != null) {
            if (force) {
                removeSimpleCache(simpleCache);
                try {
                    simpleCache.release();
                } catch (Exception e) {
                    //ignore
                }
                if (simpleInstanceCounts != null) {
                    simpleInstanceCounts.remove(cacheKey);
                }
            } else {
                AtomicInteger instanceCount = getSimpleCacheInstanceCount(cacheKey);
                if (instanceCount != null) {
                    if (instanceCount.decrementAndGet() <=0) {
                        removeSimpleCache(simpleCache);
                        try {
                            simpleCache.release();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                } else {
                    removeSimpleCache(simpleCache);
                    try {
                        simpleCache.release();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
    }

    /**
     * Keys are kept but mapped to null, so afterwards getSimpleCache returns null for them and
     * releaseSimpleCache does nothing; every count is then cleared.
     */
    public void releaseAllSimpleCache() {
        if (simpleCacheMap != null) {
            for (int i = simpleCacheMap.size() -1; i >= 0; i--) {
                try {
                    String cacheKey = simpleCacheMap.keyAt(i);
                    // put returns the previous value, fetching and emptying the slot in one call.
                    BTSimpleCache simpleCache = simpleCacheMap.put(cacheKey, null);
                    if (simpleCache != null) {
                        simpleCache.release();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        if (simpleInstanceCounts != null) {
            simpleInstanceCounts.clear();
        }
    }

    /**
     * Each call starts a new HandlerThread and replaces handler; messages sent to this handler are
     * handled in order on that thread.
     */
    public void autoCacheMgr(@NonNull Context context) {
        handlerThread = new HandlerThread("bt-video-cache-mgr");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    // clear expired cache files
                    case 170:
                        // Runs the pass synchronously on the handler thread, then saves the pruned
                        // list so deleted entries are not checked again on the next start.
                        try {
                            new CacheClearTask(mCacheRecordList).run();
                            if (mSp != null && mCacheRecordList != null) {
                                mSp.edit().putString(RECORD_CACHE_LIST_KEY, mCacheRecordList.toString()).apply();
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                        break;
                    // record a cache file path
                    case 187:
                        Object obj = msg.obj;
                        if (obj instanceof String) {
                            String cacheFilePath = (String) obj;
                            recordCacheImpl(cacheFilePath);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler already exists, but nothing is sent to it until the list below is loaded, so
        // the first pass sees the stored records.
        mSp = context.getSharedPreferences(CACHE_STORE_SP, Context.MODE_PRIVATE);
        String cacheListStr = mSp.getString(RECORD_CACHE_LIST_KEY, null);
        if (!TextUtils.isEmpty(cacheListStr)) {
            try {
                // If the stored text fails to parse, mCacheRecordList keeps its previous value,
                // null on a first call, and both recording and clearing then do nothing.
                mCacheRecordList = new JSONArray(cacheListStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mCacheRecordList = new JSONArray();
        }
        // One clearing pass per call; no later pass is scheduled here.
        handler.sendEmptyMessage(170);
    }

    /**
     * Paths sent before autoCacheMgr has created the handler are dropped. Empty paths are filtered
     * here and again in recordCacheImpl.
     */
    public void recordCache(String cacheFilePath) {
        if (handler != null && !TextUtils.isEmpty(cacheFilePath)) {
            handler.sendMessage(Message.obtain(handler, 187, cacheFilePath));
        }
    }

    /**
     * JSONArray.put appends, so recording the same path twice stores it twice; apply writes the
     * whole list asynchronously.
     */
    private void recordCacheImpl(String cacheFilePath) {
        if (!TextUtils.isEmpty(cacheFilePath) && mSp != null && mCacheRecordList != null) {
            mCacheRecordList.put(cacheFilePath);
            String cacheResultStr = mCacheRecordList.toString();
            if (!TextUtils.isEmpty(cacheResultStr)) {
                mSp.edit().putString(RECORD_CACHE_LIST_KEY, cacheResultStr).apply();
            }
        }
    }

    @Nullable
    private AtomicInteger getSimpleCacheInstanceCount(String cacheKey) {
        if (simpleInstanceCounts != null) {
            return simpleInstanceCounts.get(cacheKey);
        }
        return null;
    }

    /**
     * Removes entries from the array passed in, so the caller can persist that same array
     * afterwards.
     */
    private static class CacheClearTask implements Runnable {
        private JSONArray mList;

        CacheClearTask(JSONArray jsonArray) {
            mList = jsonArray;
        }

        @Override
        public void run() {
            final ArrayList<Integer> clearList = new ArrayList<>();
            if (mList != null && mList.length() > 0) {
                int size = mList.length();
                // Walks from the last index so the collected indices come out in descending order.
                for (int i = size - 1; i >=0; i--) {
                    String cacheFilePath = null;
                    try {
                        cacheFilePath = mList.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(cacheFilePath)) {
                        File cacheFile = new File(cacheFilePath);
                        File parentFile = cacheFile.getParentFile();
                        if (parentFile.exists()) {
                            // Matches siblings named like the recorded file up to its first dot
                            // and ending in .tmp or .bi.
                            File[] files = parentFile.listFiles(new TempFileNameFilter(cacheFile.getName()));
                            if (files.length > 0) {
                                // Only the first listed match's modification time decides whether
                                // the whole group expires; listFiles gives no ordering guarantee.
                                File compareFile = files[0];
                                long lastModified = compareFile.lastModified();
                                // A file modified 4 days ago gives an age of about 345,600,000 ms,
                                // at least the timeout, so every non-directory match is deleted
                                // and the index marked. An entry with no matching files or a
                                // younger first match stays in the list.
                                if ((System.currentTimeMillis() - lastModified) >= CACHE_TIME_OUT) {
                                    for (File file : files) {
                                        if (!file.isDirectory()) {
                                            try {
                                                file.delete();
                                            } catch (Exception e) {
                                                //ignore
                                            }
                                        }
                                    }
                                    clearList.add(i);
                                }
                            }
                        }
                    }
                }
            }
            if (clearList.size() > 0) {
                // Descending indices keep earlier ones valid: with clearList [2, 0], removing
                // index 2 does not move index 0. Each Integer is unboxed to call
                // JSONArray.remove(int).
                for (Integer integer : clearList) {
                    try {
                        mList.remove(integer);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
    }

    private static class TempFileNameFilter implements FilenameFilter {

        private String mFileName;

        TempFileNameFilter(String fileName) {
            // For "clip42.mp4" the prefix is "clip42", so "clip42.mp4.tmp" and "clip42_0.bi"
            // match. A name with no dot makes substring throw, which ends the current clearing
            // pass in handleMessage's catch before the list is saved.
            mFileName = fileName.substring(0, fileName.indexOf("."));
        }
        @Override
        public boolean accept(File dir, String name) {
            return !TextUtils.isEmpty(name) && name.startsWith(mFileName) && (name.endsWith(".tmp") || name.endsWith(".bi"));
        }
    }
}
