/*
 * Keeps a single process-wide bitmap cache keyed by a local file path, built from the URL's getMD5
 * string under HDARConstants.APP_CACHE_DIRECTORY. Lookups try an LruCache sized in bytes from the
 * device memory class, then a soft-reference map capped at 32 entries, then the file on disk.
 * loadNetBitmap downloads to that same path before decoding. Decoded bitmaps are put into the
 * LruCache, and lock guards access to it alongside the synchronized public methods.
 */
package zallatia.yixun.redpacketgame.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.albeno.sdk.server.ISARHttpClient;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于LRU 和软引用实现高速缓存
 * 
 */
public class GameImageLoader {

	/** 软引用缓存的最大条目数 */
	private static final int SOFT_CACHE_SIZE = 32;

	private static GameImageLoader instance;

	private LruCache<String, Bitmap> lruCache;

	private Lock lock = new ReentrantLock();

	// 实现一个简单的LRU缓存
	private LinkedHashMap<String, SoftReference<Bitmap>> softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE) {

		private static final long serialVersionUID = -3583502473393599509L;

		@Override
		public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		// Built with only a capacity, the map keeps insertion order, so this drops the earliest
		// inserted entry once a put takes it past 32.
		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, SoftReference<Bitmap>> eldest) {
			if (size() > SOFT_CACHE_SIZE) {
				Logger.LOGD("Soft Reference limit , purge one");
				return true;
			}
			return false;
		}
	};

	private GameImageLoader(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		Logger.LOGD("ImageLoader memClass=" + memClass);

		// The budget is a quarter of the memory class in bytes: memClass 64 gives 1024 * 1024 * 64
		// / 4 = 16,777,216. sizeOf counts each bitmap's getByteCount against it.
		int cacheSize = 1024 * 1024 * memClass / 4;

		lruCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				releaseEvicted(evicted, key, oldValue, newValue);
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap bmp) {
				Logger.LOGD("LruCache sizeOf:" + bmp.getByteCount());
				return bmp.getByteCount();
			}

			protected void releaseEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				if (oldValue != null && evicted && lruCache.get(key) != null) {
					lock.lock();
					Logger.LOGD("ImageLoader don't release");
					oldValue.recycle();
					oldValue = null;
					lruCache.remove(key);
					lock.unlock();
				}
				Logger.LOGD("ImageLoader remove size:" + this.size());
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};

		Logger.LOGD("memClass:" + memClass + ", cacheSize:" + cacheSize);
	}

	/**
	 * The context is used only by the first call, to read the memory class; later calls return the
	 * same instance and ignore their argument.
	 */
	public synchronized static GameImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new GameImageLoader(context);
		}
		return instance;
	}

	public synchronized Bitmap loadCacheImage(String urlString) {
		Bitmap bitmap = null;

		String imageMd5 = HDARStringUtil.getMD5(urlString);
		String bitLocalPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + imageMd5;

		bitmap = getCachedBitmap(bitLocalPath);

		// A recycled bitmap counts as a miss, so it is reloaded from the file rather than
		// returned.
		if (bitmap == null || bitmap.isRecycled()) {
			File file = new File(bitLocalPath);
			if (file.exists()) {
				bitmap = ISARBitmapUtil.decodeFile(bitLocalPath);
				if (bitmap != null) {
					// add in memory cache
					putBitmapToCache(bitLocalPath, bitmap);
				} else {
					// A file that fails to decode is deleted, so the next call reports a miss
					// instead of decoding it again.
					file.delete();
					bitmap = null;
				}
			} else {
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * Not synchronized, and the download runs on the calling thread. Only a result of 200 leads to
	 * a decode, and the downloaded file stays at the path loadCacheImage reads.
	 */
	public Bitmap loadNetBitmap(final String url) {
		Bitmap bitmap = null;

		String imageMd5 = HDARStringUtil.getMD5(url);
		String bitLocalPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + imageMd5;

		int result = ISARHttpClient.INSTANCE.downloadFile(url, bitLocalPath);

		if (result == 200) {
			bitmap = ISARBitmapUtil.decodeFile(bitLocalPath);

			if (bitmap != null) {
				// add in memory cache
				putBitmapToCache(bitLocalPath, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * 从缓存中取图片
	 * 
	 * @param url
	 *            路径
	 * @return bitmap
	 */
	private Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = null;
		// 先从LruCache中获取
		lock.lock();
		bitmap = lruCache.get(url);
		lock.unlock();

		if (bitmap != null && !bitmap.isRecycled()) {
			// if cache hit
			Logger.LOGI("load bitmap from cache");
			return bitmap;
		} else {
			// lruCache 未命中，从软引用中取
			bitmap = null;
			SoftReference<Bitmap> softBitmapRef = softCache.get(url);
			if (softBitmapRef != null) {
				bitmap = softBitmapRef.get();
				if (bitmap != null) {
					return bitmap;
				} else { // 引用实体被GC回收
					softCache.remove(url);
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 添加元素到缓存
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void putBitmapToCache(String url, Bitmap bitmap) {
		lock.lock();
		// Putting an existing key replaces its bitmap, and LruCache reports the old one to
		// entryRemoved with evicted false, so it is not recycled there.
		lruCache.put(url, bitmap);
		lock.unlock();
	}

	/**
	 * 主动回收资源
	 * 
	 * @param url
	 */
	public synchronized void release(String url) {
		if (lruCache.get(url) != null) {
			lock.lock();
			// The bitmap is recycled before removal; the removal reaches entryRemoved with evicted
			// false, so it is not recycled a second time.
			lruCache.get(url).recycle();
			lruCache.remove(url);

			System.gc();
			lock.unlock();
		}
	}

	public synchronized void release(List<String> urls) {
		if (urls != null && urls.size() > 0) {
			lock.lock();
			for (String url : urls) {
				Bitmap bitmap = lruCache.get(url);
				// Bitmaps already recycled are skipped, but their keys are still removed; a null
				// or empty list does nothing.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				lruCache.remove(url);
			}
			Logger.LOGD("size after release:" + lruCache.size());
			lock.unlock();
		}
	}

	public void release() {
	}

	/**
	 * 清空所有缓存
	 */
	public void clear() {
		if (null == lruCache) {
			return;
		}
		// Only the LruCache tier is emptied; the soft-reference map keeps its entries.
		lruCache.evictAll();
	}
}
