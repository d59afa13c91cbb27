/*
 * Holds one LruCache of bitmaps for the whole process, with a byte budget of an eighth of the VM's
 * maximum heap; once the budget is exceeded, the least recently used bitmaps are evicted first.
 */
package com.welnetix.weiyi.component.task;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide LRU of the chat's decoded pictures keyed by path, bounded by bytes.
 */
public class ImageTaskCache {

	private static ImageTaskCache imageCache = null;

	private LruCache<String, Bitmap> cache = null;

	private ImageTaskCache() {
		//选取虚拟机最大内存的八分之一
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each bitmap's pixel memory in bytes to match the budget; e.g. a 100x100
				// ARGB_8888 bitmap has 400-byte rows, so it counts 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public synchronized static ImageTaskCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageTaskCache();
		}
		return imageCache;
	}

	public Bitmap put(String key, Bitmap value) {
		return cache.put(key, value);
	}
}
