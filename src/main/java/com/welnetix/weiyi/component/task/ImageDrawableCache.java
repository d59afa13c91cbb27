/*
 * Keeps one process-wide LRU cache of Drawables keyed by string, with a limit in bytes equal to an
 * eighth of the VM's maximum heap. getInstance creates the single instance lazily, and put and get
 * pass straight to the LruCache, which evicts the least recently used entries once the summed
 * sizeOf values exceed that limit.
 */
package com.welnetix.weiyi.component.task;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

public class ImageDrawableCache {
	
	private static ImageDrawableCache imageCache = null;
	
	private LruCache<String, Drawable> cache = null;
	
	private ImageDrawableCache(){
		//选取虚拟机最大内存的八分之一
		int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 8L);
		
		// sizeOf must report bytes because the limit is in bytes; for example, a bitmap of 400
		// rows with 1200 row bytes counts as 480000.
		cache = new LruCache<String, Drawable>(cacheSize){
			
			@Override
			protected int sizeOf(String key, Drawable value) {
				if(value instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable)value).getBitmap();
					if(bitmap != null) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				}
				else if(value instanceof AnimationDrawable) {
					AnimationDrawable animDraw = (AnimationDrawable)value;
					Drawable tempDraw = null;
					Bitmap tempBitmap = null;
					int numFrame = animDraw.getNumberOfFrames();
					int totalSize = 0;
					// Adds up only the frames backed by a bitmap; any other kind of frame adds
					// nothing to the total.
					for(int f = 0; f < numFrame; f++){
						tempDraw = animDraw.getFrame(f);
						if(tempDraw instanceof BitmapDrawable) {
							tempBitmap = ((BitmapDrawable)tempDraw).getBitmap();
							if(tempBitmap != null) {
								totalSize += tempBitmap.getRowBytes() * tempBitmap.getHeight();
							}
						}
					}
					
					return totalSize;
				}
				
				// Other drawable types, and BitmapDrawables with no bitmap, count as zero and so
				// never add toward the limit.
				return 0;
			}
		};	
	}
	
	public synchronized static ImageDrawableCache getInstance(){
		if(imageCache == null) {
			imageCache = new ImageDrawableCache();
		}
		return imageCache;
	}
	
    public Drawable put(String key, Drawable value){
    	return cache.put(key, value);
    }
	
    public Drawable get(String key) {
    	return cache.get(key);
	}
}
