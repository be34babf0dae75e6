/*
 * Fetches bitmaps over HTTP, keeps every decoded one in a map keyed by URL, and hands them to
 * image views or widget code. Downloads run on a two-thread pool, and results reach views through
 * a handler on the main looper. The map is only touched inside synchronized blocks, because pool
 * threads write it while the main thread reads it. Entries stay until clearCache.
 */
package ch.six.mobilecoupon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the main thread and keeps them in a memory cache.
 */
public class ImageLoader {

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the image in the view; a cached image at once, else when it has been loaded, if the
	 * view has not been given another URL meanwhile.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		// The tag records the URL this view wants now. A later call for a recycled view overwrites
		// it, and the posted callback checks it before setting the bitmap.
		imageView.setTag(url);
		Bitmap cached = getCached(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Cleared before loading so a reused view does not keep showing its previous image; a null
		// or empty URL leaves it blank.
		imageView.setImageDrawable(null);
		if (url == null || "".equals(url)) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the image on the calling thread; null when it cannot be had.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = getCached(url);
		if (bitmap != null || url == null || "".equals(url)) {
			return bitmap;
		}
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failed decodes are not cached, so the next call tries the network again.
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Returns the cached image scaled to fit maxDimen, or null while it is still loading. The load
	 * is started in the background, so a later widget run finds the image.
	 */
	public Bitmap getScaledBitmap(final String url, RemoteViews remoteViews, int viewId, int maxDimen) {
		Bitmap bitmap = getCached(url);
		if (bitmap == null) {
			if (url != null && !"".equals(url)) {
				executor.execute(new Runnable() {
					public void run() {
						getBitmap(url);
					}
				});
			}
			return null;
		}
		// E.g. 400x200 with maxDimen 100 gives scale 0.25 and a 100x50 result. An 80x40 image
		// keeps scale 1, since images are never enlarged.
		float scale = Math.min(1f, (float) maxDimen / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Each side is kept at least 1 px; e.g. 1000x2 at scale 0.1 would otherwise round its
		// height to 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private Bitmap getCached(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}
}
