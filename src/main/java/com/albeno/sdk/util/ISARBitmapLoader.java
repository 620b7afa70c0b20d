/*
 * Loads bitmaps for URLs through a singleton with three steps in order: memory cache, then the
 * disk file named by the URL's MD5, then a network download into that same file. Each successful
 * disk or network decode is put into memory, so the next lookup is served from memory. The network
 * path blocks, so call it off the main thread.
 */
package com.albeno.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.albeno.sdk.server.ISARHttpClient;

import java.io.File;

/**
 * 网络图片加载：内存缓存 + 磁盘缓存(APP_CACHE_DIRECTORY/md5(url)), both keyed by that file's path
 */
public class ISARBitmapLoader {

    private static ISARBitmapLoader instance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private ISARBitmapLoader() {
        // The budget is one eighth of the maximum heap in bytes. sizeOf also counts bytes, so the
        // units match. For example, a 256 MB heap gives a 32 MB cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized ISARBitmapLoader getInstance() {
        if (instance == null) {
            instance = new ISARBitmapLoader();
        }
        return instance;
    }

    /**
     * 只查内存缓存, by the picture's cache file path (APP_CACHE_DIRECTORY/md5(url))
     */
    public Bitmap loadBitmapFromCache(String path) {
        return mMemoryCache.get(path);
    }

    /**
     * 解码本地文件
     */
    public Bitmap loadBitmapFromStorage(String path) {
        return ISARBitmapUtil.decodeFile(path);
    }

    /**
     * 查内存缓存与磁盘缓存，不访问网络
     */
    public Bitmap loadBitmapByUrlNoHttp(String url) {
        String path = getCachePath(url);
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap == null) {
            // Checking that the file exists skips a decode attempt when nothing has been cached
            // yet.
            if (new File(path).exists()) {
                bitmap = ISARBitmapUtil.decodeFile(path);
                // A failed decode returns null and is not cached; LruCache does not accept null
                // values.
                if (bitmap != null) {
                    mMemoryCache.put(path, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * 缓存中没有时下载到磁盘缓存再解码(阻塞，在工作线程调用)
     */
    public Bitmap loadBitmapByUrlOnHttp(String url) {
        Bitmap bitmap = loadBitmapByUrlNoHttp(url);
        if (bitmap == null) {
            String path = getCachePath(url);
            // Only a result of 200 counts as success; any other result leaves bitmap null.
            if (200 == ISARHttpClient.INSTANCE.downloadFile(url, path)) {
                bitmap = ISARBitmapUtil.decodeFile(path);
                if (bitmap != null) {
                    mMemoryCache.put(path, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * 清空内存缓存
     */
    public void clear() {
        mMemoryCache.evictAll();
    }

    private String getCachePath(String url) {
        // The same URL always maps to the same file name, so repeat loads find the earlier
        // download.
        return HDARConstants.APP_CACHE_DIRECTORY + File.separator + HDARStringUtil.getMD5(url);
    }
}
