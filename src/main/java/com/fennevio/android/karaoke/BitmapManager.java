/*
 * Loads remote images, optionally scales them, and caches them in memory. fetchBitmap does the
 * blocking load and caching. fetchBitmapOnThread serves cache hits at once and otherwise runs
 * fetchBitmap on a new thread, posting the result through a Handler to set the ImageView. The
 * cache holds at most 400 entries, and clear and removeIfExists let callers drop entries.
 */
package com.fennevio.android.karaoke;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.fennevio.android.utils.ExternalBitmapLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BitmapManager {

	// Synchronized: the loading threads put into it while the UI thread reads it.
	private final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new BitmapLinkedHashMap<String, Bitmap>());

	private Context context;
	/**
	 * URL fragments of default images; fetchBitmapOnThread does nothing for any URL containing
	 * one.
	 */
	ArrayList<String> defaultImages = new ArrayList<String>();


	public BitmapManager(Context context) {
		this.context = context;
		defaultImages.add("90000001_50.jpg");
		defaultImages.add("90000001_75.jpg");
		defaultImages.add("90000001_120.jpg");



	}

	/**
	 * Runs on the calling thread. The cache key is the URL with the size appended, so "a.jpg" and
	 * 50 give "a.jpg50"; a size of 0 keeps the original dimensions. A failed load returns null and
	 * is not cached, so a later call tries again.
	 */
	public Bitmap fetchBitmap(String bitUrl,int newSize) {

		Bitmap bitmap;

		if (bitmapMap.containsKey(bitUrl + newSize)) {

			bitmap = bitmapMap.get(bitUrl + newSize);

		} else {
			bitmap = ExternalBitmapLoader.get(bitUrl);
			

			if (bitmap == null) {
				Log.d("BitmapManager", "Invalid Bitmap received: " + bitUrl);
			} else {
				if (newSize > 0) {

					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					// newSize is in dp: px = newSize * densityDpi / 160, so 50 at 240 dpi gives 75
					// px. Both sides get that value, making the result square whatever the source
					// shape.
					float logicalDensity = metrics.densityDpi /160f;
					int px = (int) (newSize * logicalDensity);
					bitmap = Bitmap.createScaledBitmap(bitmap, px, px, true);
				}
				
				bitmapMap.put(bitUrl + newSize, bitmap);
			}
		}
		return bitmap;
	}

	public void fetchBitmapOnThread(String bitUrl, ImageView imageView) {
		fetchBitmapOnThread(bitUrl, imageView, 0);
	}

	public void fetchBitmapOnThread(final String bitUrl, final ImageView imageView,final int newSize) {


		boolean isDefaultImage = false;

		// A matching URL is skipped entirely: nothing is loaded and the view keeps what it shows.
		for (String defaultImage : defaultImages) {
			if(bitUrl.contains(defaultImage)){
				isDefaultImage = true;				
			}
		} 

		if (!isDefaultImage) {

			if (bitmapMap.containsKey(bitUrl + newSize)) {

				imageView.setImageBitmap(bitmapMap.get(bitUrl + newSize)); 

			} else {

				// The handler binds to the calling thread's Looper, normally the UI thread, so
				// handleMessage sets the image there; a null result leaves the view unchanged.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Bitmap bitmap = (Bitmap) message.obj;
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {
				
						Bitmap bm = fetchBitmap(bitUrl,newSize);
						Message message = handler.obtainMessage(1, bm);
						handler.sendMessage(message); 
					}
				};
			
				thread.start();
			}
		}
	}

	public void clear() {  
		bitmapMap.clear();
	}

	/**
	 * Removes every entry whose key starts with mapId. Because keys are the URL plus the size,
	 * passing a URL drops all of its cached sizes.
	 */
	public void removeIfExists(String mapId){

		// The keys are copied first because removing entries while iterating keySet would throw
		// ConcurrentModificationException. The copy holds the map's lock against the loading threads.
		Set<String> keys = bitmapMap.keySet();
		ArrayList<String> stringList = new ArrayList<String>();

		synchronized (bitmapMap) {
			for (String key:keys) {
				stringList.add(key);
			}
		}

		for (String key:stringList) {

			if (key.startsWith(mapId))
				bitmapMap.remove(key);

		}

	}

	/**
	 * The map keeps insertion order, so once the size passes 400 the entry dropped is the one
	 * inserted earliest, not the one least recently read.
	 */
	private class BitmapLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

		private static final int MAX_ENTRIES = 400;

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAX_ENTRIES;
		}
	}
}
