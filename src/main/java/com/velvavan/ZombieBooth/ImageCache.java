/*
 * Keeps bitmaps in one static map shared by the whole process, so an entry lasts until it is
 * deleted or the process ends. setImage with an existing key replaces the earlier bitmap.
 */
package com.velvavan.ZombieBooth;

import android.graphics.Bitmap;
import java.util.HashMap;

// Bitmaps kept by key. Deleting does not recycle: views may still show them.
public class ImageCache {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static boolean hasImage(String key) {
		return cache.containsKey(key);
	}
	public static Bitmap getImage(String key) {
		return cache.get(key);
	}
	public static void setImage(String key, Bitmap bmp) {
		cache.put(key, bmp);
	}
	public static void deleteImage(String key) {
		cache.remove(key);
	}
}
