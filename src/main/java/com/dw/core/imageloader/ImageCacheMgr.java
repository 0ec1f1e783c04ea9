/*
 * Keeps decoded bitmaps in memory under string keys, with an LRU byte limit, and keeps a capped
 * pool of bitmaps that can be reused for decoding. The limit comes from screen width, total ROM
 * and heap size, and is set by init. setBitmap adds an entry and evicts from the least recently
 * used end until the total fits. getBitmap's lookups refresh recency. Display counts are raised
 * and lowered per bitmap by CachedImageView. Two locks keep the cache map and the reuse list
 * apart.
 */
package com.dw.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.dw.core.utils.StorageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * cache for bitmap
 * 用于显示缓存以及 对象复用处理（Bitmap的{@link #reuseableBmps}）
 */
public class ImageCacheMgr {
    private static final String TAG = "ImageCacheMgr";
    public static ImageCacheMgr mInstance;

    /**
     * The third argument, true, makes the map access-ordered, so iteration starts at the least
     * recently accessed entry, and both get and put move an entry to the newest end.
     */
    public LinkedHashMap<String, CachedBitmap> lruCache= new LinkedHashMap<>(50, 0.75f, true);
    /**
     * In bytes. It stays 0 until setMaxCacheSize runs, and with 0 each setBitmap evicts entries
     * until the map is empty.
     */
    public long maxCacheSize = 0;
    /**
     * Sum of getByteCount over the cached bitmaps. calculateSize recomputes it from scratch.
     */
    public long totalCachedSize = 0;
    /**
     * Guards lruCache and totalCachedSize. The reuse list has its own reuseLock.
     */
    public final Object lock = new Object();
    //Bitmap 的复用List,size <= 30
    public List<SoftReference<Bitmap>> reuseableBmps = new Vector<>(30);
    /**
     * Static and set by init. While it is false, addToReuseList refuses every bitmap.
     */
    public static boolean reuseBitmap = true;
    public final Object reuseLock = new Object();
    /**
     * Disk cache folder of the loader; when null, DefaultCacheInterceptor uses "ImageCache" under
     * the app's cache dir.
     */
    public String mImageCacheDirPath;

    static class CachedBitmap {
        public Bitmap bitmap;
        public int displayCount;

        public CachedBitmap(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        public void increaseCount() {
            displayCount++;
        }

        public void decreaseCount() {
            displayCount--;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Creates the single instance lazily. The class lock keeps two threads from creating two
     * caches.
     */
    public static synchronized ImageCacheMgr getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheMgr();
        }
        return mInstance;
    }

    /**
     * 获取Bitmap的大小
     */
    public int getBitmapCacheSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // getByteCount is the pixel data size, which may be smaller than the bitmap's allocation.
        return bitmap.getByteCount();
    }

    /**
     * @param screenWidth 手机显示屏分辨率水平大小
     */
    public void init(boolean reuseObject, int screenWidth) {
        setMaxCacheSize(screenWidth);
        reuseBitmap = reuseObject;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Combines three limits in megabytes. Screen and ROM take the smaller when both are positive,
     * then that value and the heap limit take the smaller again. For example, width 1080 gives
     * 192, ROM of 1536 MB gives 96, and a 256 MB heap gives 64, so the limit is 64 MB.
     * getMaxCacheSizeByScreen always returns at least 4, so one of the first two runtime branches
     * always sets maxCacheSize.
     */
    public final void setMaxCacheSize(int screenWidth) {
        int cacheSizeByScreen = getMaxCacheSizeByScreen(screenWidth);
        int cacheSizeByRom = getMaxCacheSizeByRom();
        int cacheSizeByRuntime = getMaxCacheSizeByRuntime();
        //综合分析rom info
        if (cacheSizeByScreen > 0 && cacheSizeByRom > 0){
            cacheSizeByScreen = Math.min(cacheSizeByScreen,cacheSizeByRom);
        } else if (cacheSizeByScreen <= 0 && cacheSizeByRom <= 0){
            cacheSizeByScreen = 0;
        }
        //综合分析runtime info
        if (cacheSizeByScreen > 0 && cacheSizeByRuntime > 0){
            maxCacheSize = Math.min(cacheSizeByRuntime,cacheSizeByScreen) * 1024 * 1024;
        } else if (cacheSizeByScreen > 0){
            maxCacheSize = cacheSizeByScreen * 1024 * 1024;
        } else if (cacheSizeByRuntime > 0){
            maxCacheSize = cacheSizeByRuntime * 1024 * 1024;
        }
        Logger.d(TAG, "maxCacheSize = " + maxCacheSize);
    }

    /**
     * 基于系统ROM空间计算最大空间
     */
    public final int getMaxCacheSizeByRom() {
        // StorageUtils' total is divided down to megabytes. A value of 0 or less means unknown,
        // and the caller then ignores it.
        long romSize = StorageUtils.getRomTotalSize() / 1024 / 1024; //unit M
        if (romSize <= 0){
            return 0;
        }
        if (romSize >= 2048)
            return 192;
        else if (romSize >= 1024)
            return 96;
        else if (romSize >= 512)
            return 16;
        else if (romSize >= 256)
            return 4;
        else
            return 2;
    }

    /**
     * 基于当前运行时内存大小决定图片缓存大小
     * 4 表示占当前运行时最大内存的1/4
     */
    public final int getMaxCacheSizeByRuntime(){
        // A quarter of the heap limit in megabytes, for example 128 for a 512 MB heap.
        return (int)(Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4);
    }

    /**
     * 释放一半缓存
     */
    public void releaseHalfCache() {
        // The amount to remove is taken before the lock, from the total as it is then. Entries are
        // removed oldest first until that many bytes are gone. For example, entries of 30, 30 and
        // 40 MB out of 100 MB: needRemoveSize 50 drops to 20, then to -10, so the 40 MB entry
        // stays.
        long needRemoveSize = totalCachedSize / 2;
        synchronized (lock) {
            while (needRemoveSize > 0 && !lruCache.isEmpty()) {
                try {
                    Set<Map.Entry<String, CachedBitmap>> entryList = lruCache.entrySet(); //lruCache is LinkedHashMap
                    Map.Entry<String, CachedBitmap> node = entryList.iterator().next();
                    if (node == null) {
                        continue;
                    }
                    String key = node.getKey();
                    CachedBitmap cachedBitmap = node.getValue();
                    lruCache.remove(key);
                    int size = getBitmapCacheSize(cachedBitmap.getBitmap());
                    totalCachedSize -= size;
                    needRemoveSize -= size;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        synchronized (lock) {
            // Because the map is access-ordered, a hit also marks this entry as most recently
            // used, which delays its eviction.
            CachedBitmap cachedBitmap = lruCache.get(key);
            if (cachedBitmap != null) {
                return cachedBitmap.getBitmap();
            } else {
                return null;
            }
        }
    }

    public final void calculateSize() {
        synchronized (lock) {
            long totalSize = 0;
            // Summing a copy of the values keeps the running total correct even after entries were
            // dropped without adjusting it, as clearCache does.
            List<CachedBitmap> entry = new ArrayList<>(lruCache.values());
            for (CachedBitmap kv : entry) {
                if (kv == null) {
                    continue;
                }
                totalSize += getBitmapCacheSize(kv.getBitmap());
            }
            totalCachedSize = totalSize;
        }
    }

    public void increaseDisplayCount(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        List<CachedBitmap> entry;
        synchronized (lock) {
            // Only the snapshot of the values is taken under the lock. The identity search and
            // count change then run without holding it.
            entry = new ArrayList<>(lruCache.values());
        }
        for (CachedBitmap kv : entry) {
            if (kv == null) {
                continue;
            }

            // Matching is by reference, and only the first matching entry is counted. A bitmap
            // that is not cached changes nothing.
            if (kv.getBitmap() == bitmap) {
                kv.increaseCount();
                break;
            }
        }
    }

    public void decreaseDisplayCount(Bitmap bitmap) {
        List<CachedBitmap> entry;
        synchronized (lock) {
            entry = new ArrayList<>(lruCache.values());
        }
        for (CachedBitmap kv : entry) {
            if (kv == null) {
                continue;
            }

            if (kv.getBitmap() == bitmap) {
                kv.decreaseCount();
                break;
            }
        }
    }

    public void setBitmap(String key, Bitmap value) {
        // Recomputing first corrects any drift in totalCachedSize before the new entry's size is
        // added.
        calculateSize();
        synchronized (lock) {
            CachedBitmap cachedBitmap = new CachedBitmap(value);
            // put moves an existing key to the newest end. The replaced bitmap's bytes are taken
            // off the total so they are not counted twice.
            CachedBitmap replaced = lruCache.put(key, cachedBitmap);
            if (replaced != null) {
                totalCachedSize -= getBitmapCacheSize(replaced.getBitmap());
            }
            totalCachedSize += getBitmapCacheSize(value);

            long excessSize = totalCachedSize - maxCacheSize;
            // Eviction starts at the least recently used end and does not look at displayCount.
            // The new entry sits at the newest end, so it goes last, and it is removed too if it
            // alone exceeds maxCacheSize.
            while (excessSize > 0 && !lruCache.isEmpty()) {
                try {
                    Set<Map.Entry<String, CachedBitmap>> entryList = lruCache.entrySet();//lruCache is LinkedHashMap
                    Map.Entry<String, CachedBitmap> eldestEntry = entryList.iterator().next();
                    if (eldestEntry == null) {
                        break;
                    }
                    String eldestKey = eldestEntry.getKey();
                    CachedBitmap eldestCachedBitmap = eldestEntry.getValue();
                    lruCache.remove(eldestKey);
                    int size = getBitmapCacheSize(eldestCachedBitmap.getBitmap());
                    totalCachedSize -= size;
                    excessSize -= size;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Bitmap getBitmapFromReusableList(BitmapFactory.Options options) {
        synchronized (reuseLock) {
            Bitmap bitmap = null;

            if (reuseableBmps != null && !reuseableBmps.isEmpty()) {
                final Iterator<SoftReference<Bitmap>> iterator = reuseableBmps.iterator();
                Bitmap item;

                // References that were cleared or point to immutable bitmaps are dropped on the
                // way. The first bitmap that fits is taken out of the list so it goes to only one
                // caller. null means no bitmap fits.
                while (iterator.hasNext()) {
                    item = iterator.next().get();

                    if (null != item && item.isMutable()) {
                        if (canUseForInBitmap(item, options)) {
                            bitmap = item;

                            // Remove from reusable set so it can't be used again
                            iterator.remove();
                            break;
                        }
                    } else {
                        // Remove from the set if the reference has been cleared.
                        iterator.remove();
                    }
                }
                Log.d(TAG, "getBitmapFromReusableList: bitmap = " + bitmap + ", size = " + reuseableBmps.size());
            }

            return bitmap;
        }
    }

    /**
     * 若接受此Bitmap对象，并加入复用List.
     * @return 是否已经加入复用列表.
     */
    public boolean addToReuseList(Bitmap bitmap) {
        // The list holds at most 30 references. When it is full, the bitmap is refused and false
        // is returned, so the caller still owns it.
        if (bitmap != null && reuseBitmap) {
            synchronized (reuseLock) {
                if (reuseableBmps == null){
                    reuseableBmps = new Vector<>(30);
                }
                if (reuseableBmps.size() < 30) {
                    reuseableBmps.add(new SoftReference<>(bitmap));
                    Log.d(TAG, "addToReuseList: bitmap = " + bitmap + ", size = " + reuseableBmps.size());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param candidate - Bitmap to check
     * @param targetOptions - Options that have the out* value populated
     * @return true if <code>candidate</code> can be used for inBitmap re-use with
     *      <code>targetOptions</code>
     */
    public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of the new bitmap
            // is smaller than the reusable bitmap candidate allocation byte count.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }

        // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize == 1;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        // A null or unlisted config counts as 1 byte per pixel. RGBA_F16 is checked only on API 26
        // and above.
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
            return 8;
        }
        return 1;
    }

    public void clearCache() {
        synchronized (lock) {
            // totalCachedSize is not reset here. The calculateSize call at the start of the next
            // setBitmap brings it back in line.
            lruCache.clear();
        }
        // System.gc is only a request, so memory may not be freed right away.
        System.gc();
    }

    public final int getMaxCacheSizeByScreen(int screenWidth) {
        // Screen width in pixels maps to a limit in megabytes, from 4 for narrow screens up to 192
        // at 1080 and above.
        if (screenWidth >= 1080)
            return 192;
        else if (screenWidth >= 720)
            return 96;
        else if (screenWidth >= 480)
            return 16;
        else if (screenWidth >= 320)
            return 8;
        else
            return 4;
    }

    /**
     * Returns null unless mImageCacheDirPath has been assigned.
     */
    public String getImageCacheDirPath() {
        return mImageCacheDirPath;
    }
}
