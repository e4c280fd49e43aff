/*
 * Pairs an in-memory LruCache of bitmaps keyed by URL with a DiskLruCache keyed by the URL's file
 * name, one pair per folder name. findOrCreateCache hands out the shared instance. ImageWorker
 * reads and fills the memory side, and ImageFetcher the disk side.
 */
package com.baseproject.image;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Images by URL: decoded bitmaps in memory (an eighth of the app's memory class), the
 * downloaded files on disk in a folder of the app's cache folder.
 */
public class ImageCache {

    /**
     * 20 MiB, that is 20971520 bytes, for the disk folder.
     */
    private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;

    /** folder path -> its cache, so every worker on one folder shares one cache */
    private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

    private final LruCache<String, Bitmap> memoryCache;
    private final DiskLruCache diskCache;

    private ImageCache(Context context, File directory) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes: with 64 the budget is 64 * 1024 * 1024 / 8 = 8388608
        // bytes, and without an ActivityManager the 16 gives 2 MiB.
        int memoryClass = activityManager == null ? 16 : activityManager.getMemoryClass();
        memoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts bytes, matching the byte budget above, so eviction starts once the
                // bitmaps' total byte count passes it.
                return bitmap.getByteCount();
            }
        };
        diskCache = new DiskLruCache(directory, DISK_CACHE_SIZE);
    }

    /** The cache kept in the folder uniqueName of the application's cache folder. */
    public static synchronized ImageCache findOrCreateCache(Application application, String uniqueName) {
        File directory = new File(application.getCacheDir(), uniqueName);
        // Keyed by absolute path, so equal names give the same instance; being static and
        // synchronized keeps two threads from creating two caches for one folder.
        ImageCache cache = CACHES.get(directory.getAbsolutePath());
        if (cache == null) {
            cache = new ImageCache(application, directory);
            CACHES.put(directory.getAbsolutePath(), cache);
        }
        return cache;
    }

    Bitmap getBitmapFromMemCache(String url) {
        return memoryCache.get(url);
    }

    void addBitmapToMemCache(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    /** The downloaded file of url, or null when it is not on disk. */
    File getDiskCacheFile(String url) {
        return diskCache.get(Utils.urlToFileName(url));
    }

    /** Stores the download of url on disk and returns its file. */
    File addToDiskCache(String url, InputStream in) throws IOException {
        return diskCache.put(Utils.urlToFileName(url), in);
    }
}
